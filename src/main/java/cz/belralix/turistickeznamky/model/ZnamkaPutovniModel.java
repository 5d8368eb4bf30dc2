/*
 * A PredmetModel with empty address parts and one extra immutable int, cisloUmisteni, that
 * supplies ViewZnamkaPutovni as its detail view. Whether it can be shown on the map still follows
 * the inherited coordinate check.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.view.ViewPredmet;
import cz.belralix.turistickeznamky.view.ViewZnamkaPutovni;

public class ZnamkaPutovniModel extends PredmetModel {
    private final int cisloUmisteni;

    public ZnamkaPutovniModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, int ziskano,
                              long ziskanoDatum,
                              String poznamka, long poznamkaDatum, float mojeHodnoceni, boolean zruseno, boolean dukaz,
                              double latitude, double longitude, String popis, String link, String www,
                              long uverejneno, int cisloUmisteni) {
        // okres, oblast, mesto and ulice are fixed to empty strings, so getOkres, getOblast,
        // getMesto and getUlice always return "" for this type.
        super(id, typId, cisloPropojeni, cislo, nazev, ziskano, ziskanoDatum, poznamka, poznamkaDatum, mojeHodnoceni,
                zruseno, dukaz, latitude, longitude, popis, link, www, uverejneno, "", "", "", "");
        this.cisloUmisteni = cisloUmisteni;
    }

    public int getCisloUmisteni() {
        return this.cisloUmisteni;
    }

    @Override
    public ViewPredmet getDetailView(ZnamkaDetailFragment parent) {
        return new ViewZnamkaPutovni(parent, this);
    }
}
