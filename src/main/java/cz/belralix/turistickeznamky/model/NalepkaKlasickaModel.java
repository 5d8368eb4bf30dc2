/*
 * A PredmetModel variant that passes empty strings for okres, oblast, mesto and ulice and supplies
 * ViewNalepkaKlasicka as its detail view. It adds two mutable fields, nazevZnamka and
 * ziskanoZnamka, that the constructor leaves alone and only the setters fill in.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.view.ViewNalepkaKlasicka;
import cz.belralix.turistickeznamky.view.ViewPredmet;

public class NalepkaKlasickaModel extends PredmetModel {
    /**
     * Not set by the constructor, so it stays null until setNazevZnamka is called.
     */
    private String nazevZnamka;
    /**
     * Defaults to 0 until setZiskanoZnamka is called.
     */
    private int ziskanoZnamka;

    public NalepkaKlasickaModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, int ziskano,
                                long ziskanoDatum,
                                String poznamka, long poznamkaDatum, float mojeHodnoceni, boolean zruseno, boolean dukaz,
                                double latitude, double longitude, String popis, String link, String www,
                                long uverejneno) {
        super(id, typId, cisloPropojeni, cislo, nazev, ziskano, ziskanoDatum, poznamka, poznamkaDatum, mojeHodnoceni,
                zruseno, dukaz, latitude, longitude, popis, link, www, uverejneno, "", "", "", "");
    }

    @Override
    public ViewPredmet getDetailView(ZnamkaDetailFragment parent) {
        return new ViewNalepkaKlasicka(parent, this);
    }

    public String getNazevZnamka() {
        return this.nazevZnamka;
    }

    public int getZiskanoZnamka() {
        return this.ziskanoZnamka;
    }

    public void setNazevZnamka(String nazev) {
        this.nazevZnamka = nazev;
    }

    public void setZiskanoZnamka(int ziskano) {
        this.ziskanoZnamka = ziskano;
    }
}
