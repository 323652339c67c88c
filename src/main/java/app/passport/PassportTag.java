/*
 * Empty marker interface; PassportHandler stores its passport under this type.
 */
package app.passport;

public interface PassportTag {}
