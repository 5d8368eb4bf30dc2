/*
 * Adds the classic-item rows to the detail table: a semicolon-joined list of category titles and,
 * for the two classic types whose sticker collection is switched on in settings, a sticker
 * summary. The summary is a plural title taken from count index 5 of the sticker array, followed
 * by a bracketed "+"-joined list of the non-zero counts. Each count is coloured with its state
 * colour through spans whose offsets are built in the same order as the text.
 */
package cz.belralix.turistickeznamky.view;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import cz.belralix.turistickeznamky.AttrResources;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SettingsActivity;
import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.KategorieModel;
import cz.belralix.turistickeznamky.model.ZnamkaKlasickaModel;

import java.util.ArrayList;

public class ViewZnamkaKlasicka extends ViewPredmet {
    private final ZnamkaKlasickaModel znamkaKlasicka;

    public ViewZnamkaKlasicka(ZnamkaDetailFragment fragment, ZnamkaKlasickaModel znamkaKlasicka) {
        super(fragment, znamkaKlasicka);
        this.znamkaKlasicka = znamkaKlasicka;
    }

    @Override
    public void addInfoRows() {
        // With no categories the join and trim are skipped, which also keeps substring from
        // getting a negative end index.
        if (znamkaKlasicka.getKategorie().size() > 0) {
            String katogorie = "";
            for (KategorieModel kategorieModel : znamkaKlasicka.getKategorie()) {
                katogorie += kategorieModel.getTitle() + "; ";
            }

            // odstranim posledni dva znaky ("; ")
            katogorie = katogorie.substring(0, katogorie.length() - 2);
            //Pokud je řetězec prázdný, neukazuju nic
            if (!katogorie.equals(""))
                addInfoTableRow(R.string.detail_kategorie, katogorie);
        }

        //pouze pro typy 1 a 3, pokud je v nastaveni zapnuto sbirani prislusnych predmetu
        if ((znamkaKlasicka.getTypId() == TblTypZnamky.KLASICKA_CZ_ID && SettingsActivity.getSbiramZnamky(activity, TblTypZnamky.NALEPKA_CZ_ID)) || (znamkaKlasicka.getTypId() == TblTypZnamky.KLASICKA_SK_ID && SettingsActivity.getSbiramZnamky(activity, TblTypZnamky.NALEPKA_SK_ID))) {
            CharSequence value;

            int[] poctyNalepek = znamkaKlasicka.getNalepekKeZnamce();
            // Indexes 0 to 4 of the array hold the count for each state and index 5 is the
            // quantity for the plural title; when the total is 0, a fixed text is shown instead.
            if (znamkaKlasicka.getNalepekKeZnamceCelkem() > 0) {

                //obarvim si texty podle nastaveni
                int[] colorNalepek = new int[5];
                int[] orderNalepek = new int[5];

                AttrResources attr = new AttrResources(activity);

                // Display order of the states: index 2 first, then 1, 3 and 4, and 0 last; the
                // colour array uses the same indexes.
                orderNalepek[0] = 2; orderNalepek[1] = 1;orderNalepek[2] = 3;
                orderNalepek[3] = 4;orderNalepek[4] = 0 ;

                colorNalepek[0] = attr.colorVychozi;colorNalepek[1] = attr.colorPlan;colorNalepek[2] = attr.colorSbirka;
                colorNalepek[3] = attr.colorChybiPredmet; colorNalepek[4] = attr.colorNeziskanoMamPredmet;

                ArrayList<Pair<Integer,Integer>> ziskaneNalepky = new ArrayList<>();
                String celkemZiskane = "";

                // States are walked in display order and zero counts are skipped, so the pair list
                // and the text hold the same numbers in the same order; for example, counts
                // {1,0,2,0,0} give "2+1".
                for (int i=0; i<5;i++) {
                    int orderNalepka = orderNalepek[i];
                    if (poctyNalepek[orderNalepka]>0) {
                        ziskaneNalepky.add( new Pair<>(poctyNalepek[orderNalepka],colorNalepek[orderNalepka]));
                        if (!celkemZiskane.equals("")) celkemZiskane += "+";
                        celkemZiskane += poctyNalepek[orderNalepka];
                    }
                }

                String title = activity.getResources().getQuantityString(R.plurals.detail_nalepka_existuje, poctyNalepek[5], poctyNalepek[5]);
                // Offset of the first number: the title length plus the two characters " (".
                int delka = title.length()+2;

                SpannableString ss = new SpannableString(title + " (" + celkemZiskane + ')');


                //obarvuju
                for (Pair<Integer,Integer> nalepka : ziskaneNalepky) {
                    int delkaPoc = String.valueOf(nalepka.first).length();
                    // Each number spans its digit count, and the next one starts one character
                    // later to skip the "+"; for example, title "X" with "2+1" colours 3..4 and
                    // then 5..6 of "X (2+1)".
                    int pos = delka+delkaPoc;

                    // A colour of 0 adds no span, so that number keeps the default text colour,
                    // but the offsets still advance.
                    if (nalepka.second!=0)  ss.setSpan(new ForegroundColorSpan(nalepka.second), delka, pos,  android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    delka=pos+1;
                }

                value = ss;

            } else  {
                value = activity.getResources().getString(R.string.detail_nalepka_neexistuje);
            }

            addInfoTableRow(R.string.detail_nalepka_title, value);
        }
    }
}
