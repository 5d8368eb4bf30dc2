/*
 * Adds a single event-date row, showing a range, only the start date, or "?".
 */
package cz.belralix.turistickeznamky.view;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.model.ZnamkaVyrocniModel;

public class ViewZnamkaVyrocni extends ViewPredmet {
    ZnamkaVyrocniModel predmet;

    public ViewZnamkaVyrocni(ZnamkaDetailFragment fragment, ZnamkaVyrocniModel predmet) {
        super(fragment, predmet);
        this.predmet  = predmet;
    }


    @Override
    public void addInfoRows() {
        //datum konání
        String datum = "?";
        // Both dates must be positive; otherwise the row shows "?".
        if (predmet.getDatumDo()>0 && predmet.getDatumOd() > 0) {

            //pokud datum do neni po datu od, ukazu jen datum od
            if (predmet.getDatumDo()>predmet.getDatumOd()) {
                datum = Utils.formatujDatumDb(predmet.getDatumOd()) + " - " + Utils.formatujDatumDb(predmet.getDatumDo());
            } else {
                datum = Utils.formatujDatumDb(predmet.getDatumOd());
            }
        }

        addInfoTableRow(R.string.detail_datum_akce, datum);
    }
}
