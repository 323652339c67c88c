/*
 * Holds a shared integer constant, zero, for use as a default.
 */
package app.sidemenu;

public class Constants
{
    public static final int DEFAULT_VALUE = 0;
}
