/*
 * Holds one list row: its ID, display text, stored value and whether the row is a category header.
 */
package cz.belralix.turistickeznamky;

public class EntryItem {
    public String entry;    // Text stamp/category
    public String entryValue;
    public boolean isCategory;
    public int entryId;

    public EntryItem(int entryId, String str, String val, boolean category) {
        this.entryId = entryId;
        entry = str;
        entryValue = val;
        isCategory = category;
    }
}
