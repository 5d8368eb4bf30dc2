/*
 * Gives FilterDataItemModel a distinct type by passing id and nazev straight to its constructor.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.filters.FilterDataItemModel;

public class OblastModel extends FilterDataItemModel {
    public OblastModel(long id, String nazev) {
        super(id, nazev);
    }
}
