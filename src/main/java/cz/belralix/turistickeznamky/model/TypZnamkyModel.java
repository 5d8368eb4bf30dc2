/*
 * Immutable description of one typ that can be used as a FilterDataItem, where getTitle and
 * getNazev both return nazev. It bundles display values such as nazev, obrCesta and www, an export
 * file name, webItem and webCountry numbers, an order value, a propojenyTypId value, and the
 * switches aktualizovat, lzeTvoritPostupky and zobrazitUvodniPrehled. No field is null-checked,
 * and no equals is defined, so instances compare by identity.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.filters.FilterDataItem;

public class TypZnamkyModel implements FilterDataItem {
    private final long id;
    private final String nazev;
    private final boolean aktualizovat;
    private final String exportFileName;
    private final int webItem;
    private final int webCountry;
    private final String obrCesta;
    /**
     * Kept as given; this class neither sorts nor compares by it.
     */
    private final int order;
    private final String www;
    private final boolean lzeTvoritPostupky;
    private final long propojenyTypId;
    private final boolean zobrazitUvodniPrehled;

    /**
     * The parameter order differs from the field order: aktualizovat comes sixth, after webItem
     * and webCountry, so positional calls must follow this signature and not the field list.
     */
    public TypZnamkyModel(long id, String nazev, String exportFileName, int webItem, int webCountry, boolean aktualizovat,
                          String obrCesta, int order, String www, boolean lzeTvoritPostupky, long propojenyTypId,
                          boolean zobrazitUvodniPrehled) {
        this.id = id;
        this.nazev = nazev;
        this.exportFileName = exportFileName;
        this.webItem = webItem;
        this.webCountry = webCountry;
        this.aktualizovat = aktualizovat;
        this.obrCesta = obrCesta;
        this.order = order;
        this.www = www;
        this.lzeTvoritPostupky = lzeTvoritPostupky;
        this.propojenyTypId = propojenyTypId;
        this.zobrazitUvodniPrehled = zobrazitUvodniPrehled;
    }

    public boolean getAktualizovat() {
        return this.aktualizovat;
    }

    public String getExportFileName() {
        return this.exportFileName;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public boolean getLzeTvoritPostupky() {
        return this.lzeTvoritPostupky;
    }

    public String getNazev() {
        return this.nazev;
    }

    public String getObrCesta() {
        return this.obrCesta;
    }

    public int getOrder() {
        return this.order;
    }

    public long getPropojenyTypId() {
        return this.propojenyTypId;
    }

    /**
     * Returns the same value as getNazev, provided for the FilterDataItem interface.
     */
    @Override
    public String getTitle() {
        return this.nazev;
    }

    public int getWebCountry() {
        return this.webCountry;
    }

    public int getWebItem() {
        return this.webItem;
    }

    public String getWww() {
        return this.www;
    }

    public boolean getZobrazitUvodniPrehled() {
        return this.zobrazitUvodniPrehled;
    }
}
