/*
 * Contract for one multi-select filter choice: the title is shown, and the id is stored as text.
 */
package cz.belralix.turistickeznamky.filters;

public interface FilterDataItem {
    long getId();
    String getTitle();
}
