/*
 * Holds one public constant: a fixed array of three integers.
 */
package widget.autosize;

public final class AutoSizeAttributes {
	
    public static final int[] autoSizeAttrs 		= new int[] { 2130969183, 2130969258, 2130969318 };

	
}
