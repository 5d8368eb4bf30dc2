/*
 * Declares attribute-set arrays of resource identifiers, filled once when the class loads, plus
 * index constants that give positions inside the RecyclerView array. A caller reads a styled
 * attribute by passing one of these constants as the position in the array obtained from that set.
 * The index constants and the order of entries in the static block must stay in step.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    /**
     * This array has twelve entries, and the RecyclerView_ constants below cover positions 0
     * through 11 with no gaps or repeats.
     */
    public static final int[] RecyclerView;
    public static final int RecyclerView_android_clipToPadding = 0x1;
    public static final int RecyclerView_android_descendantFocusability = 0x2;
    /**
     * It is declared after the indexes 1 and 2 because the constants follow name order, but it
     * selects the first entry.
     */
    public static final int RecyclerView_android_orientation = 0x0;
    public static final int RecyclerView_fastScrollEnabled = 0x3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x7;
    public static final int RecyclerView_layoutManager = 0x8;
    public static final int RecyclerView_reverseLayout = 0x9;
    /**
     * 0xA is 10, so this selects the eleventh of the twelve entries.
     */
    public static final int RecyclerView_spanCount = 0xA;
    /**
     * 0xB is 11, the last valid position, so any added entry would need a new index after it.
     */
    public static final int RecyclerView_stackFromEnd = 0xB;

    static {
        // These first five arrays hold the same values as the matching arrays in
        // androidx.drawerlayout.R$styleable.
        ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968628, 2130969274};
        FontFamily = new int[]{2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174};
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969166, 2130969175, 2130969176, 2130969177, 2130969886};
        GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        GradientColorItem = new int[]{16843173, 16844052};
        // Reordering these values would silently shift every RecyclerView_ index above onto a
        // different attribute.
        RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969288, 2130969600, 2130969667, 2130969678};
    }
}
