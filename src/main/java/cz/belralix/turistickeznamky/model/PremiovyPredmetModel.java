/*
 * Holds one premiovy predmet, with fixed identity and text fields and a mutable image list. The
 * list can be filled one item at a time with addObrazek, emptied with clearObrazky, or replaced
 * whole with setObrazky. IMAGES_DIR is a shared constant string.
 */
package cz.belralix.turistickeznamky.model;

import java.util.ArrayList;

public class PremiovyPredmetModel {
    public static final String IMAGES_DIR = "premiovePredmety";
    private final long id;
    private final long typId;
    private final long propojenyTypId;
    private final int cislo;
    private final int cislo2;
    private final String nazev;
    private final String link;
    /**
     * Starts as an empty list. getObrazky hands out this same list, so outside changes show up
     * here, and after setObrazky, addObrazek and clearObrazky act on the new list.
     */
    private ArrayList<ObrazekModel> obrazky = new ArrayList<>();
    private final String popis;
    private final long uverejneno;

    public PremiovyPredmetModel(long id, long typId, long propojenyTypId, int cislo, int cislo2, String nazev, String popis,
                                long uverejneno, String link) {
        this.id = id;
        this.typId = typId;
        this.propojenyTypId = propojenyTypId;
        this.cislo = cislo;
        this.cislo2 = cislo2;
        this.nazev = nazev;
        this.popis = popis;
        this.uverejneno = uverejneno;
        this.link = link;
    }

    /**
     * Appends without checking for duplicates or null, so the same ObrazekModel can appear more
     * than once.
     */
    public void addObrazek(ObrazekModel obrazekModel) {
        obrazky.add(obrazekModel);
    }

    public void clearObrazky() {
        obrazky.clear();
    }

    public int getCislo() {
        return cislo;
    }

    public int getCislo2() {
        return cislo2;
    }

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getNazev() {
        return this.nazev;
    }

    public ArrayList<ObrazekModel> getObrazky() {
        return this.obrazky;
    }

    public String getPopis() {
        return this.popis;
    }

    public long getPropojenyTypId() {
        return this.propojenyTypId;
    }

    public long getTypId() {
        return this.typId;
    }

    public long getUverejneno() {
        return this.uverejneno;
    }

    /**
     * Stores the list by reference; passing null makes later addObrazek and clearObrazky calls
     * throw NullPointerException.
     */
    public void setObrazky(ArrayList<ObrazekModel> obrazky) {
        this.obrazky = obrazky;
    }
}
