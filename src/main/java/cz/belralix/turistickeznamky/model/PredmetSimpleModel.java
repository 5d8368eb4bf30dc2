/*
 * Core data of a predmet, shared by list and detail models: ids, numbers, nazev, ziskano state,
 * poznamka, rating, flags and coordinates. typNazev is the only mutable field. equals and hashCode
 * use only the (id, typId) pair, so two models with the same pair are equal even when other fields
 * differ, and they can act as keys in hash sets and maps. lzeZobrazitNaMape decides from the
 * coordinates, and NalepkaVyrocniModel and ZnamkaVyrocniModel override it.
 */
package cz.belralix.turistickeznamky.model;

public class PredmetSimpleModel extends PredmetBaseModel {
    private final long id;
    private final long typId;
    private final int cislo;
    private final int cisloPropojeni;
    private final String nazev;
    private final int ziskano;
    private final long ziskanoDatum;
    private final String poznamka;
    private final long poznamkaDatum;
    private final float mojeHodnoceni;
    private final boolean zruseno;
    private final boolean dukaz;
    private final double latitude;
    private final double longitude;
    private String typNazev;

    /**
     * The boxed Integer, Long and Float parameters are unboxed into primitive fields, so a null
     * ziskano, ziskanoDatum, poznamkaDatum or mojeHodnoceni throws NullPointerException. A null
     * nazev or poznamka instead becomes an empty string.
     */
    public PredmetSimpleModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, Integer ziskano,
                              Long ziskanoDatum, String poznamka, Long poznamkaDatum,
                              Float mojeHodnoceni, boolean zruseno, boolean dukaz, double latitude, double longitude) {
        this.id = id;
        this.typId = typId;
        this.cisloPropojeni = cisloPropojeni;
        this.cislo = cislo;
        this.nazev = nazev == null ? "" : nazev;
        this.ziskano = ziskano;
        this.ziskanoDatum = ziskanoDatum;
        this.poznamka = poznamka == null ? "" : poznamka;
        this.poznamkaDatum = poznamkaDatum;
        this.mojeHodnoceni = mojeHodnoceni;
        this.zruseno = zruseno;
        this.dukaz = dukaz;
        this.latitude = latitude;
        this.longitude = longitude;
        this.typNazev = "";
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        // instanceof accepts subclasses, so a PredmetModel and a PredmetSimpleModel with the same
        // id and typId are equal.
        if (!(o instanceof PredmetSimpleModel))
            return false;

        PredmetSimpleModel other = (PredmetSimpleModel) o;
        return this.id == other.getId() && this.typId == other.getTypId();
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its high and low halves, as Long.hashCode does,
        // then combines the two: id 1 and typId 2 give 31*1+2 = 33. It uses the same two fields as
        // equals, so equal models always share a hash.
        return 31 * (int) (this.id ^ (this.id >>> 32)) + (int) (this.typId ^ (this.typId >>> 32));
    }

    public int getCislo() {
        return this.cislo;
    }

    public int getCisloPropojeni() {
        return this.cisloPropojeni;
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

    public float getMojeHodnoceni() {
        return this.mojeHodnoceni;
    }

    public String getNazev() {
        return this.nazev;
    }

    public String getPoznamka() {
        return this.poznamka;
    }

    public long getPoznamkaDatum() {
        return this.poznamkaDatum;
    }

    public long getTypId() {
        return this.typId;
    }

    public String getTypNazev() {
        return this.typNazev;
    }

    public int getZiskano() {
        return this.ziskano;
    }

    public long getZiskanoDatum() {
        return this.ziskanoDatum;
    }

    public boolean isDukaz() {
        return this.dukaz;
    }

    public boolean isZruseno() {
        return this.zruseno;
    }

    public boolean lzeZobrazitNaMape() {
        // Treats (0, 0) as no position. Latitude 0 with longitude 14.4 still counts as mappable;
        // only both coordinates zero returns false.
        return (this.latitude != 0 || this.longitude != 0);
    }

    /**
     * Null becomes "", so getTypNazev never returns null.
     */
    public void setTypNazev(String nazev) {
        this.typNazev = nazev == null ? "" : nazev;
    }
}
