package app.ui;

/**
 * Holds theme attribute ids as raw int literals, which do not follow regenerated resources.
 */
public final class ThemeAttrs {

    // Theme attribute resource ids
    public static final int[] attrIds = { 2130968669, 2130969478 };

}
