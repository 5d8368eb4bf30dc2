/*
 * Detail view for a classic sticker that adds one info row linking to its related item. The row
 * text is the number and the name of the related item, or "-" when that name is empty, underlined
 * and coloured by the related item's collection state through AttrResources. On tap it finds the
 * type linked to this sticker's type, looks up the item with the same number in that type's table
 * and opens ZnamkaDetailActivity for it; nothing happens when no such item is found.
 */
package cz.belralix.turistickeznamky.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import cz.belralix.turistickeznamky.AttrResources;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.ZnamkaDetailActivity;
import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.ZnamkyDB;
import cz.belralix.turistickeznamky.model.NalepkaKlasickaModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;

public class ViewNalepkaKlasicka extends ViewPredmet {

    private final NalepkaKlasickaModel nalepkaKlasicka;

    public ViewNalepkaKlasicka(ZnamkaDetailFragment fragment, NalepkaKlasickaModel nalepkaKlasicka) {
        super(fragment, nalepkaKlasicka);
        this.nalepkaKlasicka = nalepkaKlasicka;
    }

    /**
     * The row is inflated with a null parent, which is why InflateParams is suppressed, and it is
     * then handed to addInfoTableRow.
     */
    @SuppressLint("InflateParams")
    @Override
    public void addInfoRows() {
        String prislusnaZnamka;

        // Calling equals requires getNazevZnamka to be non-null. Example: number 12 with the name
        // Ab gives "No. 12 - Ab".
        if (nalepkaKlasicka.getNazevZnamka().equals("")) {
            prislusnaZnamka = "-";
        } else {
            prislusnaZnamka = "No. " + nalepkaKlasicka.getCislo() + " - " + nalepkaKlasicka.getNazevZnamka();
        }

        TableRow row = (TableRow) activity.getLayoutInflater().inflate(R.layout.znamka_detail_info_row_clickable,
                null);

        TextView nazev = row.findViewById(R.id.infoZnamka_row_nazev);
        nazev.setText(R.string.detail_nazevPrislusneZnamky);

        // The underline covers the full text and marks it as tappable.
        SpannableString spanStr = new SpannableString(prislusnaZnamka);
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);

        AttrResources ar = new AttrResources(activity);
        TextView clickable = row.findViewById(R.id.infoZnamka_row_text);
        clickable.setText(spanStr);
        clickable.setId(-155972920);
        clickable.setTextColor(ar.getTextColor(nalepkaKlasicka.getZiskanoZnamka()));
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // zde chci zobrazit detail soucasti
                ZnamkyDB znamkyDB = ZnamkyDB.getInstance(activity);
                // Chain: the sticker's type id, then that type's linked type id, then the table
                // for that type, then the item with the sticker's number. The database is closed
                // right after the lookup and before the activity starts.
                PredmetSimpleModel propojenaZnamka = znamkyDB.getPredmetTable(znamkyDB.getTypZnamky((int) nalepkaKlasicka.getTypId())
                        .getPropojenyTypId())
                        .getPredmetDetailZCisla(nalepkaKlasicka.getCislo());
                znamkyDB.closeDatabase();

                if (propojenaZnamka != null) {
                    Intent i = new Intent(activity, ZnamkaDetailActivity.class);
                    // The detail screen gets the linked item's own id and type, not the sticker's.
                    i.putExtra("itemId", propojenaZnamka.getId());
                    i.putExtra("itemTypeId", (int) propojenaZnamka.getTypId());
                    activity.startActivity(i);
                }
            }
        });
        addInfoTableRow(row);
    }
}
