/*
 * A full PredmetModel that keeps the address parts passed to it, as ZnamkaVyrocniModel does,
 * whereas NalepkaKlasickaModel, NalepkaVyrocniModel and ZnamkaPutovniModel pass empty strings. It
 * adds a replaceable list of KategorieModel and a six-slot count array, and supplies
 * ViewZnamkaKlasicka as its detail view.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.view.ViewPredmet;
import cz.belralix.turistickeznamky.view.ViewZnamkaKlasicka;

import java.util.ArrayList;

public class ZnamkaKlasickaModel extends PredmetModel {
    /**
     * Starts empty. setKategorie replaces it by reference, and getKategorie returns it without
     * copying.
     */
    private ArrayList<KategorieModel> kategorie = new ArrayList<>();
    /**
     * Indices 0 to 4 hold pocet0 to pocet4, and index 5 holds celkem; all six are zero until
     * setNalepekKeZnamce is called.
     */
    private int[] poctyNalepekKeZnamce = { 0, 0, 0, 0, 0, 0 };

    public ZnamkaKlasickaModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, int ziskano,
                               long ziskanoDatum, String poznamka, long poznamkaDatum, float mojeHodnoceni,
                               boolean zruseno, boolean dukaz, double latitude, double longitude, String popis,
                               String link, String www, long uverejneno, String okres, String oblast, String mesto,
                               String ulice) {
        super(id, typId, cisloPropojeni, cislo, nazev, ziskano, ziskanoDatum, poznamka, poznamkaDatum,
                mojeHodnoceni, zruseno, dukaz, latitude, longitude, popis, link, www, uverejneno, okres, oblast,
                mesto, ulice);
    }

    @Override
    public ViewPredmet getDetailView(ZnamkaDetailFragment parent) {
        return new ViewZnamkaKlasicka(parent, this);
    }

    public ArrayList<KategorieModel> getKategorie() {
        return this.kategorie;
    }

    /**
     * Returns the internal array itself, so writes into it change this model's counts.
     */
    public int[] getNalepekKeZnamce() {
        return this.poctyNalepekKeZnamce;
    }

    /**
     * Reads index 5, the celkem slot: after setNalepekKeZnamce(1, 2, 0, 0, 0, 3) it returns 3. The
     * stored celkem is taken as given, not summed from the other five.
     */
    public int getNalepekKeZnamceCelkem() {
        return this.poctyNalepekKeZnamce[5];
    }

    public void setKategorie(ArrayList<KategorieModel> kategorie) {
        this.kategorie = kategorie;
    }

    public void setNalepekKeZnamce(int pocet0, int pocet1, int pocet2, int pocet3,
                                   int pocet4, int celkem) {
        // Builds a new array instead of writing into the old one, so an array obtained earlier
        // from getNalepekKeZnamce keeps the old counts.
        this.poctyNalepekKeZnamce = new int[] {pocet0, pocet1, pocet2, pocet3, pocet4, celkem};
    }
}
