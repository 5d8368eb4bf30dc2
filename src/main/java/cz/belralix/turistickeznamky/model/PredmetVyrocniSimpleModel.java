/*
 * Adds an immutable datumOd/datumDo pair to PredmetSimpleModel. Equality still depends only on id
 * and typId, so the dates play no part in equals or hashCode.
 */
package cz.belralix.turistickeznamky.model;

public class PredmetVyrocniSimpleModel extends PredmetSimpleModel {
    private final long datumDo;
    private final long datumOd;

    /**
     * The primitive arguments are autoboxed into the superclass constructor's Integer, Long and
     * Float parameters, so they can never be null there.
     */
    public PredmetVyrocniSimpleModel(long id, long typId, int cisloPropojeni, int cislo, String nazev, int ziskano,
                                     long ziskanoDatum, String poznamka, long poznamkaDatum, float mojeHodnoceni,
                                     boolean zruseno, boolean dukaz, double latitude, double longitude, long datumOd,
                                     long datumDo) {
        super(id, typId, cisloPropojeni, cislo, nazev, ziskano, ziskanoDatum, poznamka, poznamkaDatum, mojeHodnoceni,
                zruseno, dukaz, latitude, longitude);
        this.datumDo = datumDo;
        this.datumOd = datumOd;
    }

    public long getDatumDo() {
        return this.datumDo;
    }

    public long getDatumOd() {
        return this.datumOd;
    }
}
