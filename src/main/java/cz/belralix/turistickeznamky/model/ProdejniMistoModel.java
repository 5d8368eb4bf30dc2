/*
 * Immutable record of one prodejni misto, holding text fields, a coordinate pair and a zlateMisto
 * flag. Its getters return the constructor arguments unchanged, including null strings.
 */
package cz.belralix.turistickeznamky.model;

public class ProdejniMistoModel {
    private final long id;
    private final String nazev;
    private final String www;
    private final String adresa;
    private final String prodej;
    private final double latitude;
    private final double longitude;
    private final boolean zlateMisto;

    /**
     * Unlike PredmetSimpleModel, this constructor turns no nulls into empty strings, and the class
     * defines no equals, so two instances with the same id are still unequal.
     */
    public ProdejniMistoModel(long id, String nazev, String www, String adresa, String prodej,
                              double latitude, double longitude, boolean zlateMisto) {
        this.id = id;
        this.nazev = nazev;
        this.www = www;
        this.adresa = adresa;
        this.prodej = prodej;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zlateMisto = zlateMisto;
    }

    public String getAdresa() {
        return this.adresa;
    }

    public long getId() {
        return this.id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getNazev() {
        return this.nazev;
    }

    public String getProdej() {
        return this.prodej;
    }

    public String getWWW() {
        return this.www;
    }

    public boolean getZlateMisto() {
        return this.zlateMisto;
    }
}
