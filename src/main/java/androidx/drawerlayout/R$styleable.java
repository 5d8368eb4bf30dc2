/*
 * Declares attribute-set arrays of resource identifiers and one index constant into them. The
 * arrays are built once, when the class is loaded.
 */
package androidx.drawerlayout;

public abstract class R$styleable {
    public static final int[] ColorStateListItem;
    /**
     * This is an index into the DrawerLayout array, not a resource ID, and 0 picks its only entry.
     */
    public static final int DrawerLayout_elevation = 0x0;
    public static final int[] DrawerLayout;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;

    static {
        // Array fields cannot be compile-time constants, so they are filled here. The position of
        // each value fixes the index that callers read it by.
        int[] color = {16843173, 16843551, 16844359, 2130968628, 2130969274};
        ColorStateListItem = color;
        // This array has a single entry, so DrawerLayout_elevation is the only valid index into
        // it.
        DrawerLayout = new int[]{2130969040};
        FontFamily = new int[]{2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174};
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969166, 2130969175, 2130969176, 2130969177, 2130969886};
        GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        GradientColorItem = new int[]{16843173, 16844052};
    }
}
