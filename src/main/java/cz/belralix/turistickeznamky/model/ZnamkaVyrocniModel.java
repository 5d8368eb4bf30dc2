/*
 * A PredmetModel that keeps the address parts passed in, adds an immutable datumOd/datumDo pair,
 * and supplies ViewZnamkaVyrocni as its detail view. lzeZobrazitNaMape is overridden to return
 * false, so even a model with non-zero coordinates reports that it cannot be shown on the map.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.view.ViewPredmet;
import cz.belralix.turistickeznamky.view.ViewZnamkaVyrocni;

public class ZnamkaVyrocniModel extends PredmetModel {
    private final long datumDo;
    private final long datumOd;

    /**
     * The two dates come last, in the order datumOd, datumDo, and nothing checks that datumOd
     * comes before datumDo.
     */
    public ZnamkaVyrocniModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, int ziskano,
                              long ziskanoDatum, String poznamka, long poznamkaDatum, float mojeHodnoceni,
                              boolean zruseno,
                              boolean dukaz, double latitude, double longitude, String popis, String link, String www,
                              long uverejneno, String okres, String oblast, String mesto, String ulice, long datumOd,
                              long datumDo) {
        super(id, typId, cisloPropojeni, cislo, nazev, ziskano, ziskanoDatum, poznamka, poznamkaDatum, mojeHodnoceni,
                zruseno, dukaz, latitude, longitude, popis, link, www, uverejneno, okres, oblast, mesto, ulice);
        this.datumDo = datumDo;
        this.datumOd = datumOd;
    }

    public long getDatumDo() {
        return this.datumDo;
    }

    public long getDatumOd() {
        return this.datumOd;
    }

    @Override
    public ViewPredmet getDetailView(ZnamkaDetailFragment parent) {
        return new ViewZnamkaVyrocni(parent, this);
    }

    @Override
    public boolean lzeZobrazitNaMape() {
        return false;
    }
}
