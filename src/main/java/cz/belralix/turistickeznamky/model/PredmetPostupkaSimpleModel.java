/*
 * Immutable flat record that extends PredmetBaseModel with its own id, typId, cislo and nazev,
 * plus postupka fields and a jeZolik flag worked out once in the constructor. Unlike
 * PredmetSimpleModel it does not override equals or hashCode, so instances compare by identity.
 */
package cz.belralix.turistickeznamky.model;

public class PredmetPostupkaSimpleModel extends PredmetBaseModel {
    private final long id;
    private final long typId;
    private final int cislo;
    private final String nazev;
    private final int zolikCislo;
    private final boolean jeZolik;
    private final int ziskanoPostupka;
    private final long idPostupka;
    private final int ziskano;
    private final int premiovka;

    /**
     * ziskano is an Integer that is unboxed into the int field, so passing null throws
     * NullPointerException during construction.
     */
    public PredmetPostupkaSimpleModel(long id, long typId, int cislo, String nazev, int zolikCislo,
                                  int ziskanoPostupka, long idPostupka, Integer ziskano, int premiovka) {
        this.id = id;
        this.typId = typId;
        this.cislo = cislo;
        this.nazev = nazev;
        this.zolikCislo = zolikCislo;
        // True only when zolikCislo is positive and equal to cislo. With zolikCislo 5 and cislo 5
        // it is true; with 5 and cislo 4 it is false; with 0 and cislo 0 it is false.
        this.jeZolik = zolikCislo > 0 && zolikCislo == cislo;
        this.ziskanoPostupka = ziskanoPostupka;
        this.idPostupka = idPostupka;
        this.ziskano = ziskano;
        this.premiovka = premiovka;
    }

    public int getCislo() {
        return this.cislo;
    }

    public long getId() {
        return this.id;
    }

    public long getIdPostupka() {
        return this.idPostupka;
    }

    public String getNazev() {
        return this.nazev;
    }

    public int getPremiovka() {
        return this.premiovka;
    }

    public long getTypId() {
        return this.typId;
    }

    public int getZiskano() {
        return this.ziskano;
    }

    public int getZiskanoPostupka() {
        return this.ziskanoPostupka;
    }

    public int getZolikCislo() {
        return this.zolikCislo;
    }

    public boolean jeZolik() {
        return this.jeZolik;
    }
}
