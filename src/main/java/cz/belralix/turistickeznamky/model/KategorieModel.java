/*
 * Gives FilterDataItemModel a distinct type by passing id and nazev straight to its constructor.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.filters.FilterDataItemModel;

public class KategorieModel extends FilterDataItemModel {
    public KategorieModel(long id, String nazev) {
        super(id, nazev);
    }
}
