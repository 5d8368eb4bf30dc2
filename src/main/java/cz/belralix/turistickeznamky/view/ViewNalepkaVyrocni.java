/*
 * Detail view for an anniversary sticker that adds an event-date row, showing a range from the
 * start date to the end date when the end is later, and the start date alone otherwise.
 */
package cz.belralix.turistickeznamky.view;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.model.NalepkaVyrocniModel;

public class ViewNalepkaVyrocni extends ViewPredmet {

    NalepkaVyrocniModel nalepkaVyrocni;

    public ViewNalepkaVyrocni(ZnamkaDetailFragment fragment, NalepkaVyrocniModel nalepkaVyrocni) {
        super(fragment, nalepkaVyrocni);
        this.nalepkaVyrocni = nalepkaVyrocni;
    }

    @Override
    public void addInfoRows() {
        // datum akce
        String datum;
        // An end date equal to or earlier than the start, such as both being equal, collapses to
        // the single start date; each date is formatted by Utils.formatujDatumDb.
        if (nalepkaVyrocni.getDatumDo() > nalepkaVyrocni.getDatumOd()) {
            datum = Utils.formatujDatumDb(nalepkaVyrocni.getDatumOd()) + " - " + Utils.formatujDatumDb(nalepkaVyrocni.getDatumDo());
        } else {
            datum = Utils.formatujDatumDb(nalepkaVyrocni.getDatumOd());
        }
        addInfoTableRow(R.string.detail_datum_akce, datum);
    }
}
