/*
 * Adds the location row for a travelling item. The constructor finds the item in the linked type's
 * table whose number equals this item's location number. If none is found, the row shows "?".
 * Otherwise it shows that item's underlined name, coloured by its collection state, and a tap
 * opens that item's detail screen.
 */
package cz.belralix.turistickeznamky.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TableRow;
import android.widget.TextView;

import cz.belralix.turistickeznamky.AttrResources;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.ZnamkaDetailActivity;
import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.ZnamkyDB;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.model.ZnamkaPutovniModel;

public class ViewZnamkaPutovni extends ViewPredmet {
    /**
     * Set once in the constructor, together with the type and the linked item, and read only by
     * addInfoRows.
     */
    ZnamkaPutovniModel model;
    TypZnamkyModel typ;
    PredmetModel propojeni;

    public ViewZnamkaPutovni (ZnamkaDetailFragment fragment, ZnamkaPutovniModel model) {
        super(fragment, model);
        this.model  = model;
        ZnamkyDB db = ZnamkyDB.getInstance(activity);
        typ = db.getTypZnamky((int) this.model.getTypId());

        // The linked type id from the type record chooses the table to search, so both lookups
        // have to finish before the database is closed.
        propojeni =  db.getPredmetTable(typ.getPropojenyTypId()).getPredmetDetailZCisla(this.model.getCisloUmisteni());

        db.closeDatabase();
    }


    /**
     * Maps a collection state to its theme colour; any other state gives 0, which the caller
     * treats as "keep the layout's colour".
     */
    private int getSbirkaTextColor(int ziskano) {
        int color;
        AttrResources attr = activity.getAttrResources();

        if (ziskano == PredmetBaseModel.NEZISKANO_V_PLANU)       color = attr.colorPlan;
        else if (ziskano == PredmetBaseModel.NECHCI_ZISKAT)      color = attr.colorNechci;
        else if (ziskano == PredmetBaseModel.ZISKANO_VE_SBIRCE)  color = attr.colorSbirka;
        else if (ziskano == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA)  color = attr.colorChybiPredmet;
        else if (ziskano == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU)  color = attr.colorNeziskanoMamPredmet;
        else  color = 0;

        return color;
    }

    @Override
    @SuppressLint("InflateParams")
    public void addInfoRows() {
        if (propojeni==null) {
            addInfoTableRow(R.string.detail_putovni_umisteni, "?");
        } else {
            // The row is inflated without a parent and is attached later by addInfoTableRow.
            TableRow row = (TableRow) activity.getLayoutInflater().inflate(R.layout.znamka_detail_info_row_clickable, null);


            //nazev
            TextView textView = row.findViewById(R.id.infoZnamka_row_nazev);
            textView.setText(R.string.detail_putovni_umisteni);

            //obsah
            SpannableString ss = new SpannableString(propojeni.getNazev());
            // The underline covers the whole name and marks the text as tappable.
            ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);

            textView = row.findViewById(R.id.infoZnamka_row_text);
            textView.setText(ss);
            textView.setId(-155972860);

            int vlastniBarva = getSbirkaTextColor(propojeni.getZiskano());
            // A colour of 0 leaves the colour from the clickable row layout unchanged.
            if (vlastniBarva !=0) textView.setTextColor(vlastniBarva);

            textView.setOnClickListener(view -> {
                if (propojeni != null) {
                    Intent i = new Intent(activity, ZnamkaDetailActivity.class);
                    // The same two extras, id and int type id, are what the widget's detail
                    // intents pass to the detail screen.
                    i.putExtra("itemId", propojeni.getId());
                    i.putExtra("itemTypeId", (int) propojeni.getTypId());
                    activity.startActivity(i);
                }
            });

            addInfoTableRow(row);
        }
    }
}
