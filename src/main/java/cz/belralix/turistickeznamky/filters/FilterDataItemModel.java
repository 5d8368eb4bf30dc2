package cz.belralix.turistickeznamky.filters;

/**
 * Filter item with an id and a title, both kept as given.
 */
public class FilterDataItemModel implements FilterDataItem {
    private final long id;
    private final String title;

    public FilterDataItemModel(long id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
