/*
 * Extends PredmetSimpleModel with text fields, address parts, a linked BjzItem, and mutable lists
 * of ObrazekModel and ProdejniMistoModel. getDetailView picks the view, and subclasses override it
 * to return their own view class. The constructor turns null address parts into empty strings and
 * resets typNazev and typImagesDir to empty, so the getters for those never return null. popis,
 * link and www are stored as given.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.BjzItem;
import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.view.ViewPredmet;

import java.util.ArrayList;

public class PredmetModel extends PredmetSimpleModel {
    private final String popis;
    private final String link;
    private final String www;
    private final long uverejneno;
    private final String okres;
    private final String oblast;
    private final String mesto;
    private final String ulice;
    /**
     * Null until setBjzItem is called, so getBjzItem can return null.
     */
    private BjzItem bjzItem = null;
    /**
     * getObrazky returns this list itself rather than a copy, so changes a caller makes to the
     * returned list change this model.
     */
    private ArrayList<ObrazekModel> obrazky = new ArrayList<>();
    /**
     * Like obrazky, this list is handed out and replaced by reference, not copied.
     */
    private ArrayList<ProdejniMistoModel> prodejniMista = new ArrayList<>();
    private String typImagesDir;

    public PredmetModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, int ziskano, long ziskanoDatum,
                        String poznamka, long poznamkaDatum, float mojeHodnoceni, boolean zruseno, boolean dukaz,
                        double latitude, double longitude, String popis, String link, String www, long uverejneno,
                        String okres, String oblast, String mesto, String ulice) {
        super(id, typId, cisloPropojeni, cislo, nazev, ziskano, ziskanoDatum, poznamka, poznamkaDatum, mojeHodnoceni,
                zruseno, dukaz, latitude, longitude);
        this.popis = popis;
        this.link = link;
        this.www = www;
        this.uverejneno = uverejneno;
        // okres, oblast, mesto and ulice are normalised to empty strings, so their getters return
        // "" rather than null.
        this.okres = okres == null ? "" : okres;
        this.oblast = oblast == null ? "" : oblast;
        this.mesto = mesto == null ? "" : mesto;
        this.ulice = ulice == null ? "" : ulice;
        // Repeats the empty typNazev already set by the superclass; a real name comes only from a
        // later setTypNazev call.
        setTypNazev("");
        typImagesDir = "";
    }

    public BjzItem getBjzItem() {
        return this.bjzItem;
    }

    /**
     * Base detail view; ZnamkaKlasickaModel, ZnamkaPutovniModel, ZnamkaVyrocniModel,
     * NalepkaKlasickaModel and NalepkaVyrocniModel override it with their own view classes.
     */
    public ViewPredmet getDetailView(ZnamkaDetailFragment parent) {
        return new ViewPredmet(parent, this);
    }

    public String getLink() {
        return this.link;
    }

    public String getMesto() {
        return this.mesto;
    }

    public String getOblast() {
        return this.oblast;
    }

    public ArrayList<ObrazekModel> getObrazky() {
        return this.obrazky;
    }

    public String getOkres() {
        return this.okres;
    }

    public String getPopis() {
        return this.popis;
    }

    public ArrayList<ProdejniMistoModel> getProdejniMista() {
        return this.prodejniMista;
    }

    public String getTypImagesDir() {
        return this.typImagesDir;
    }

    public String getUlice() {
        return this.ulice;
    }

    public long getUverejneno() {
        return this.uverejneno;
    }

    public String getWWW() {
        return this.www;
    }

    public void setBjzItem(BjzItem bjz) {
        this.bjzItem = bjz;
    }

    /**
     * Stores the given list by reference, so passing null makes getObrazky return null.
     */
    public void setObrazky(ArrayList<ObrazekModel> obrazky) {
        this.obrazky = obrazky;
    }

    public void setProdejniMista(ArrayList<ProdejniMistoModel> prodejniMista) {
        this.prodejniMista = prodejniMista;
    }

    public void setTypImagesDir(String dir) {
        // Null becomes "", which keeps the guarantee that getTypImagesDir never returns null.
        this.typImagesDir = dir == null ? "" : dir;
    }
}
