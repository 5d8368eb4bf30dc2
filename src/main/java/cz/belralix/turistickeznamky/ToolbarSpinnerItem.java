package cz.belralix.turistickeznamky;

/**
 * One entry of the toolbar spinner; the spinner shows toString(), the title.
 */
public class ToolbarSpinnerItem {
    private final int id;
    private final String title;

    public ToolbarSpinnerItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
