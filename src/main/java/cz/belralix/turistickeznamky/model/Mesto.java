/*
 * Holds an immutable id and nazev pair as a FilterDataItem; getTitle returns nazev unchanged, so a
 * null nazev comes back as null.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.filters.FilterDataItem;

public class Mesto implements FilterDataItem {
    private final long id;
    private final String nazev;

    public Mesto(long id, String nazev) {
        this.id = id;
        this.nazev = nazev;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.nazev;
    }
}
