/*
 * A PredmetModel variant that carries an immutable datumOd/datumDo pair, is built with empty
 * okres, oblast, mesto and ulice, and supplies ViewNalepkaVyrocni as its detail view. It reports
 * that it cannot be shown on the map, whatever its coordinates.
 */
package cz.belralix.turistickeznamky.model;

import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.view.ViewNalepkaVyrocni;
import cz.belralix.turistickeznamky.view.ViewPredmet;

public class NalepkaVyrocniModel extends PredmetModel {
    private final long datumDo;
    private final long datumOd;

    /**
     * datumOd comes before datumDo at the end of the parameter list, which is the reverse of the
     * field declaration order.
     */
    public NalepkaVyrocniModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, int ziskano, long ziskanoDatum,
                               String poznamka, long poznamkaDatum, float mojeHodnoceni, boolean zruseno, boolean dukaz,
                               double latitude, double longitude, String popis, String link, String www,
                               long uverejneno, long datumOd, long datumDo) {
        super(id, typId, cisloPropojeni, cislo, nazev, ziskano, ziskanoDatum, poznamka, poznamkaDatum,
                mojeHodnoceni, zruseno, dukaz, latitude, longitude, popis, link, www, uverejneno, "", "", "", "");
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
        return new ViewNalepkaVyrocni(parent, this);
    }

    @Override
    public boolean lzeZobrazitNaMape() {
        return false;
    }
}
