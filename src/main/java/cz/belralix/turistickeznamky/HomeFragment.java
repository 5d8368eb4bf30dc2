/*
 * Builds the home screen from three blocks: a progress bar for each collected stamp type, a table
 * of the most recently acquired items, and one table per selected source of recently released or
 * anniversary stamps. Each onResume queues one task on a single background thread. That task reads
 * all three data sets from ZnamkyDB and posts each result to the main thread. There,
 * createSbirkaView, createNaposledyZiskaneList and createPrehledyView each clear their container
 * and rebuild it. The containers are found in onCreateView and the context is set in onCreate,
 * both before onResume, which the background task relies on. Tapping a bar or a row opens another
 * activity, and a long press on a bar opens that type's web page.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.belralix.turistickeznamky.db.TblOfiStat;
import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Úvodní fragment
 */
public class HomeFragment extends Fragment {

    /**
     * Holds the application context, so the background task and the click handlers do not keep the
     * activity itself; it stays null if the fragment had no activity in onCreate.
     */
    private Context context;
    /**
     * Host activity, used for its theme and for the colors in attrResources; the cast throws
     * ClassCastException if the host is any other activity type.
     */
    private BaseSimpleActivity baseSimpleActivity;

    // vlákno
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Views may only be touched on the main thread, so every result the background executor
     * produces is posted through this handler; the single-thread executor runs the loads one at a
     * time, in resume order.
     */
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    /**
     * Each container is cleared before it is refilled, so repeated resumes replace rows instead of
     * adding duplicates.
     */
    private LinearLayout mojeSbirkaLayout, uvodniPrehledneInfoLayout, naposledyZiskaneLayout;

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseSimpleActivity = ((BaseSimpleActivity) getActivity());

        Context context = getActivity();
        this.context = context != null ? context.getApplicationContext() : context;

        ZnamkyDB zdb = ZnamkyDB.getInstance(this.context);
        zdb.test();
        zdb.closeDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_main_fragment, container, false);

        mojeSbirkaLayout = root.findViewById(R.id.mojeSbirkaLayout);
        uvodniPrehledneInfoLayout = root.findViewById(R.id.uvodniPrehledneInfoLayout);
        naposledyZiskaneLayout = root.findViewById(R.id.naposledyZiskaneLayout);

        // The recently acquired block keeps the visibility set in its layout unless unlocked;
        // onResume loads its data only under the same check.
        if (BaseSimpleActivity.isUnlocked(context)) {
            naposledyZiskaneLayout.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // data se načtou na pozadí, zobrazí se na hlavním vlákně
        executor.execute(
                () -> {
                    // A single database instance serves all three reads and is closed at the end.
                    // Each list is posted as soon as it is ready, so the screen fills in three
                    // steps, and each posted lambda works on its own list.
                    ZnamkyDB zdb = ZnamkyDB.getInstance(context);

                    ArrayList<ZnamkyDB.UvodniSbirkaViewModel> sbirka = zdb.getUvodniSbirka();
                    mainLooperHandler.post(
                        () -> createSbirkaView(sbirka)
                    );

                    if (BaseSimpleActivity.isUnlocked(context)) {
                        ArrayList<ZnamkyDB.UvodniPrehledViewModel> naposledyZiskane =
                                zdb.getNaposledyZiskane(
                                        SettingsActivity.getUvodniPrehledPocetZaznamu(context)
                                );
                        mainLooperHandler.post(
                                () -> createNaposledyZiskaneList(
                                        naposledyZiskane
                                )
                        );
                    }

                    ArrayList<Pair<TypZnamkyModel, ArrayList<ZnamkyDB.UvodniPrehledViewModel>>> prehledy =
                            getPrehledyItems(zdb);
                    mainLooperHandler.post(
                        () -> createPrehledyView(prehledy)
                    );

                    // Closed only after the last read; the posted UI work uses the lists already
                    // loaded and never touches the database.
                    zdb.closeDatabase();
                }
        );
    }

    @Override
    public void onDestroy() {
        // Lets an already queued load finish but accepts no new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Hlavní metoda pro zobrazení sbírek, vytvoření {@link TextProgressBar} s počty, info atd.
     */
    public void createSbirkaView(ArrayList<ZnamkyDB.UvodniSbirkaViewModel> uvodniPrehledSbirkaArray) {
        // Clearing comes first, so an empty list leaves the container empty rather than showing
        // stale bars.
        mojeSbirkaLayout.removeAllViews();

        if (uvodniPrehledSbirkaArray.size() <= 0)
            return;

        int[] attrs = new int[]{R.attr.progress_background};
        // The theme attribute progress_background supplies the bar drawable; because of the early
        // return above, the array is obtained only for a non-empty list, and it is recycled after
        // the loop.
        TypedArray ta = baseSimpleActivity.getTheme().obtainStyledAttributes(attrs);

        boolean zobrazitVlajkyUvodniPrehled = SettingsActivity.getZobrazitVlajkyUvodniPrehled(context);

        // způsob třídění úvodního přehledu
        int uvodniTrideniIndex = SettingsActivity.getUvodniTrideniIndex(context);
        // Last group key seen. A category header is added only when the current row's key differs,
        // so rows must arrive sorted by that key or a group shows up more than once. Starting at 0
        // gives the first row a header unless its key is 0.
        long lastTypId = 0;
        int lastCountryId = 0;

        for (ZnamkyDB.UvodniSbirkaViewModel item : uvodniPrehledSbirkaArray) {
            TextProgressBar pb = null;
            TextView tmpTV = null;

            boolean zobrazitVlajku;
            String label;
            // Index 1: a header for each type from TblOfiTyp, with each bar labelled by its
            // country name and flagged if flags are enabled.
            if (uvodniTrideniIndex == 1) { // seskupení dle typu
                if (item.getId() != lastTypId) {
                    lastTypId = item.getId();
                    String typCat = context.getResources().getString(
                            TblOfiTyp.getNazevRes(context, item.getId()));
                    tmpTV = createSbirkaViewCategory(typCat, false, item.getTypCountryId());
                    mojeSbirkaLayout.addView(tmpTV);
                }

                zobrazitVlajku = zobrazitVlajkyUvodniPrehled;
                int stat = TblOfiStat.getNazevRes(context, item.getTypCountryId());
                label = context.getResources().getString(stat);
            } else if (uvodniTrideniIndex == 2) { // typ zeme
                // pokud byly zvoleny vlajky jako zontroval, tak tady dat neschovavat, pokud
                // byl zvolen typ znamky, tak schovat
                int countryId = 0;
                // With flags on, -1 is passed to getNazev as the country; with flags off, the
                // row's own country id is passed. Index 2 adds no headers at all.
                if (zobrazitVlajkyUvodniPrehled) {
                    countryId = -1;
                } else {
                    countryId = item.getTypCountryId();
                }
                label = TblTypZnamky.getNazev(context, item.getId(), countryId);
                zobrazitVlajku = zobrazitVlajkyUvodniPrehled;
            } else { // seskupení dle státu
                // Any other index (0 included) groups by country: the header carries the flag when
                // enabled, and the bars are labelled by type name with no flag of their own.
                if (item.getTypCountryId() != lastCountryId) {
                    lastCountryId = item.getTypCountryId();
                    String statCat = context.getResources().getString(
                            TblOfiStat.getNazevRes(context, item.getTypCountryId()));

                    tmpTV = createSbirkaViewCategory(statCat, zobrazitVlajkyUvodniPrehled,
                            item.getTypCountryId());
                    mojeSbirkaLayout.addView(tmpTV);
                }

                label = context.getResources().getString(TblOfiTyp.getNazevRes(context, item.getId()));
                zobrazitVlajku = false;
            }

            // Passes item.getTypId(), not item.getId(), so the click handlers work with the stamp
            // type id even when getId holds the grouping type.
            pb = createSbirkaViewPB(ta, item.getTypId(), label, item.getPocetPredmetu(), 
                    item.getPocetPlan(), item.getPocetSbirka(), item.getPocetChybi(), 
                    item.getPocetNenavstivenoMamPredmet(), item.getTypCountryId(),
                    zobrazitVlajku);

            mojeSbirkaLayout.addView(pb);
        }

        ta.recycle();
    }

    /**
     * Inflates a category header; a flag is drawn on its left only when requested and when the
     * resource lookup returns a positive id, so a missing flag leaves plain text.
     */
    private TextView createSbirkaViewCategory(String label, boolean zobrazitVlajku,
                                              int typZnamkyCountryId) {
        TextView tmpTV = (TextView) View.inflate(context, R.layout.main_category, null);

        tmpTV.setText(label);
        tmpTV.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

        // zkontrolujeme, zda se mají zobrazit vlajky
        if (zobrazitVlajku) {
            // načteme resource id i vlajky
            int resource = TblOfiStat.getVlajkaRes(context, typZnamkyCountryId);

            // zkontrolujeme, že byl validní
            if (resource > 0) {
                tmpTV.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
            }
        }

        return  tmpTV;
    }

    /**
     * typId is the stamp type id. It is stored on the bar as extra id 1 and read back by both
     * click handlers.
     */
    private TextProgressBar createSbirkaViewPB(TypedArray typedArray, long typId, String text,
                                               int pocetVsech, int pocetPlan, int pocetSbirka,
                                               int pocetChybi, int pocetNenavstivenoMamPredmet,
                                               int typZnamkyCountryId, boolean zobrazitVlajku) {
        Drawable drawable = typedArray.getDrawable(0);

        TextProgressBar pb = (TextProgressBar) View.inflate(context, R.layout.main_progress_bar,
                null);
        pb.setProgressDrawable(drawable);
        pb.setClickable(true);
        // The maximum is 1000 while the value set below is a whole percent times 10, so the bar
        // moves in steps of one percent.
        pb.setMax(1000);

        // vlajka
        if (zobrazitVlajku) {
            // načteme resource id i vlajky
            int resource = TblOfiStat.getVlajkaRes(context, typZnamkyCountryId);
            // zkontrolujeme, že byl validní
            if (resource > 0) {
                pb.setIcon(resource);
            }
        }

        // Worked example: 37 of 120 gives 0.3083, then 30.83, which rounds to 31 and sets progress
        // 310, while the text shows 30.8 %. With pocetVsech 0, progress stays 0 and no division
        // happens.
        float progress = 0F;
        if (pocetVsech > 0) {
            progress = (float) pocetSbirka / (float) pocetVsech;
            progress = progress * 100F;
        }
        pb.setProgress(Math.round(progress) * 10);

        // text na progress bar
        ArrayList<Pair<String, Integer>> args = new ArrayList<>();
        // The text is made of colored segments: label and pocetSbirka first, then pocetChybi,
        // pocetPlan and pocetNenavstivenoMamPredmet, each prefixed by " + " only when above 0,
        // then the total and the percent. With only pocetChybi at 2, this gives "label 37 + 2/120
        // (30.8 %)".
        args.add(new Pair<>(text + " " + pocetSbirka,
                baseSimpleActivity.attrResources.textColorPrimary));
        if(pocetChybi > 0) {
            args.add(new Pair<>(" + ", baseSimpleActivity.attrResources.textColorPrimary));
            args.add(new Pair<>(String.valueOf(pocetChybi),
                    baseSimpleActivity.attrResources.colorChybiPredmet));
        }
        if(pocetPlan > 0) {
            args.add(new Pair<>(" + ",baseSimpleActivity.attrResources.textColorPrimary));
            args.add(new Pair<>(String.valueOf(pocetPlan),
                    baseSimpleActivity.attrResources.colorPlan));
        }
        if(pocetNenavstivenoMamPredmet>0) {
            args.add(new Pair<>(" + ", baseSimpleActivity.attrResources.textColorPrimary));
            args.add(new Pair<>(String.valueOf(pocetNenavstivenoMamPredmet),
                    baseSimpleActivity.attrResources.colorNeziskanoMamPredmet));
        }
        // String.format without a locale uses the default locale, so the decimal separator can be
        // a comma.
        args.add(new Pair<>(
                "/" + pocetVsech + " (" + String.format("%.1f", progress) + " %)",
                baseSimpleActivity.attrResources.textColorPrimary));

        pb.setText(args);

        // The cast keeps only the low 32 bits of the long typId.
        pb.setExtraId1((int) typId);

        // klik na item
        pb.setOnClickListener((View v) -> {
            // Reads the id back from the view instead of capturing typId, and sends it as the int
            // extra "typId".
            TextProgressBar progressB = (TextProgressBar) v;

            Intent i = new Intent(context, ZnamkySeznamActivity.class);
            i.putExtra("typId", progressB.getExtraId1());
            startActivity(i);
        });

        // otevřít www
        pb.setOnLongClickListener((View v) -> {
            TextProgressBar progressB = (TextProgressBar) v;

            // Loads the type row synchronously on the main thread on every long press, then closes
            // the database.
            ZnamkyDB zdb = ZnamkyDB.getInstance(context);
            TblTypZnamky tblTypZnamky = new TblTypZnamky(zdb.getReadableDatabase(), context);
            TypZnamkyModel typZnamky = tblTypZnamky.getItem(progressB.getExtraId1());
            zdb.closeDatabase();

            String www = typZnamky.getWww();

            // Without an address the press is still consumed, but nothing opens.
            if (TextUtils.isEmpty(www)) {
                return true;
            }

            if(! www.startsWith("https://") && ! www.startsWith("http://")) {
                www = "http://" + www;
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(www));
            startActivity(i);
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });

        return pb;
    }

    /**
     * Opens the detail of one item, with predmetId sent as a long under "itemId" and typId as an
     * int under "itemTypeId".
     */
    private void zobrazDetailZnamky(int typId, long predmetId) {
        Intent i = new Intent(context, ZnamkaDetailActivity.class);
        i.putExtra("itemId", predmetId);
        i.putExtra("itemTypeId", typId);
        startActivity(i);
    }

    /**
     * Vytvoří výpis naposledy získaných známek
     */
    public void createNaposledyZiskaneList(ArrayList<ZnamkyDB.UvodniPrehledViewModel> uvodniPrehledniInfoArray) {
        // Rebuilds one inflated block made of a header, a table and an empty-text view; the table
        // is shown when the list has rows, and otherwise only the empty text.
        naposledyZiskaneLayout.removeAllViews();
        String typCat = context.getResources().getString(R.string.main_naposledyZiskane);

        LinearLayout vNaposledyZiskaneContent = (LinearLayout) View.inflate(
                context, R.layout.main_prehledy_layout, null);

        TableLayout tNaposledyZiskaneTab = vNaposledyZiskaneContent.findViewById(
                R.id.prehled_table);
        TextView tvNaposledyZiskaneEmpty = vNaposledyZiskaneContent.findViewById(
                R.id.prehled_empty);
        tvNaposledyZiskaneEmpty.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

        TextView tvNaposledyZiskaneNadpis = vNaposledyZiskaneContent.findViewById(
                R.id.prehled_nadpis);
        tvNaposledyZiskaneNadpis.setText(typCat);
        tvNaposledyZiskaneNadpis.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

        if (uvodniPrehledniInfoArray.size() > 0) {
            // A single Calendar is reused for every row; only its time is reset each time.
            Calendar calendar = Calendar.getInstance();

            for (ZnamkyDB.UvodniPrehledViewModel item : uvodniPrehledniInfoArray) {
                TableRow row = (TableRow) View.inflate(context, R.layout.main_prehledy_table_row,
                        null);
                row.setOnClickListener(
                        (View v) -> {
                            // Each row's listener captures its own item, so a tap opens that row's
                            // detail.
                            zobrazDetailZnamky((int) item.getTypId(), item.getId());
                        }
                );

                TextView tv1 = row.findViewById(R.id.textView1);
                tv1.setText(String.valueOf(item.getCislo()));
                // Items not yet acquired use the primary text color, while other states get their
                // own color from attrResources.getTextColor.
                tv1.setTextColor(item.getZiskano() == PredmetBaseModel.NEZISKANO
                        ? baseSimpleActivity.attrResources.textColorPrimary
                        : baseSimpleActivity.attrResources.getTextColor(item.getZiskano()));

                TextView tv2 = row.findViewById(R.id.textView2);
                // The name goes on the first line and the type name, looked up by web item and
                // country, in parentheses on the second.
                tv2.setText(item.getNazev() + "\n("
                        + TblTypZnamky.getNazev(
                        context, item.getTypWebItem(), item.getTypCountryId()) + ")"
                );
                tv2.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

                TextView tv3 = row.findViewById(R.id.textView3);

                // Printed as "day. month. year"; Calendar months start at 0, so a March timestamp
                // yields 2 and is shown as 3.
                calendar.setTimeInMillis(item.getDatum());
                tv3.setText(calendar.get(Calendar.DAY_OF_MONTH) + ". "
                        + (calendar.get(Calendar.MONTH) + 1)
                        + ". " + calendar.get(Calendar.YEAR));

                tv3.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

                tNaposledyZiskaneTab.addView(row);
            }
            tNaposledyZiskaneTab.setVisibility(View.VISIBLE);
            tvNaposledyZiskaneEmpty.setVisibility(View.GONE);
        } else {
            tvNaposledyZiskaneEmpty.setVisibility(View.VISIBLE);
            tNaposledyZiskaneTab.setVisibility(View.GONE);
        }

        naposledyZiskaneLayout.addView(vNaposledyZiskaneContent);
    }

    /**
     * Vytvoří výpis naposledy uveřejněných nebo výročních známek
     */
    public void createPrehledyView(ArrayList<Pair<TypZnamkyModel,
            ArrayList<ZnamkyDB.UvodniPrehledViewModel>>> prehledArray) {
        // Adds one block per pair, in list order; an empty list leaves the container empty.
        uvodniPrehledneInfoLayout.removeAllViews();

        for (Pair<TypZnamkyModel, ArrayList<ZnamkyDB.UvodniPrehledViewModel>> item : prehledArray) {
            TypZnamkyModel webItem = item.first;

            String webDomain = context.getResources().getString(
                    TblOfiTyp.getNazevRes(context, webItem.getWebItem()));

            // The header stays "-" for any web item other than TYP_TZ and TYP_VTZ;
            // getPrehledyItems only produces those two.
            String headerTitle = "-";
            switch (webItem.getWebItem()) {
                case TblOfiTyp.TYP_TZ:
                    headerTitle = context.getString(R.string.items_last_released, webDomain);
                    break;
                case TblOfiTyp.TYP_VTZ:
                    headerTitle = context.getString(R.string.items_last_released, webDomain);
            }

            // Passed without a check; a value of 0 means setCompoundDrawablesWithIntrinsicBounds
            // draws no icon.
            int vlajka = TblOfiStat.getVlajkaRes(context, webItem.getWebCountry());

            LinearLayout vPrehledContent = (LinearLayout) View.inflate(
                    context, R.layout.main_prehledy_layout, null);

            TableLayout tPrehledTab = vPrehledContent.findViewById(
                    R.id.prehled_table);
            TextView tvPrehledEmpty = vPrehledContent.findViewById(
                    R.id.prehled_empty);
            tvPrehledEmpty.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

            TextView tvPrehledNadpis = vPrehledContent.findViewById(
                    R.id.prehled_nadpis);
            tvPrehledNadpis.setText(headerTitle);
            tvPrehledNadpis.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);
            tvPrehledNadpis.setCompoundDrawablesWithIntrinsicBounds(vlajka, 0, 0, 0);

            ArrayList<ZnamkyDB.UvodniPrehledViewModel> uvodniArray = item.second;

            if (uvodniArray.size() > 0) {
                Calendar calendar = Calendar.getInstance();

                for (ZnamkyDB.UvodniPrehledViewModel domainItem : uvodniArray) {
                    TableRow row = (TableRow) View.inflate(context, R.layout.main_prehledy_table_row,
                            null);

                    row.setOnClickListener(
                            (View v) -> {
                                zobrazDetailZnamky((int) domainItem.getTypId(), domainItem.getId());
                            }
                    );

                    TextView tv1 = row.findViewById(R.id.textView1);
                    tv1.setText(String.valueOf(domainItem.getCislo()));
                    // Unlike the recently acquired list, items not yet acquired here use
                    // colorVychozi.
                    tv1.setTextColor(domainItem.getZiskano() == PredmetBaseModel.NEZISKANO
                            ? baseSimpleActivity.attrResources.colorVychozi
                            : baseSimpleActivity.attrResources.getTextColor(domainItem.getZiskano()));

                    TextView tv2 = row.findViewById(R.id.textView2);
                    // Only the name is shown, since the block header already names the source.
                    tv2.setText(domainItem.getNazev());
                    tv2.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

                    TextView tv3 = row.findViewById(R.id.textView3);

                    calendar.setTimeInMillis(domainItem.getDatum());
                    tv3.setText(calendar.get(Calendar.DAY_OF_MONTH) + ". "
                            + (calendar.get(Calendar.MONTH) + 1)
                            + ". " + calendar.get(Calendar.YEAR));

                    tv3.setTextColor(baseSimpleActivity.attrResources.textColorPrimary);

                    tPrehledTab.addView(row);
                }
                tPrehledTab.setVisibility(View.VISIBLE);
                tvPrehledEmpty.setVisibility(View.GONE);
            } else {
                tvPrehledEmpty.setVisibility(View.VISIBLE);
                tPrehledTab.setVisibility(View.GONE);
            }

            uvodniPrehledneInfoLayout.addView(vPrehledContent);
        }
    }

    /**
     * Builds (source type, rows) pairs for the overview blocks; it runs on the background thread
     * inside onResume and uses the caller's open database, which it does not close.
     */
    public ArrayList<Pair<TypZnamkyModel, ArrayList<ZnamkyDB.UvodniPrehledViewModel>>>
        getPrehledyItems(ZnamkyDB zdb) {
        ArrayList<Pair<TypZnamkyModel, ArrayList<ZnamkyDB.UvodniPrehledViewModel>>> prehledArray =
                new ArrayList<>();

        int pocetZaznamuKterychSeNac = SettingsActivity.getUvodniPrehledPocetZaznamu(context);

        String ktereZnamkAZdrojeZobrazit = SettingsActivity.getUvodniKtereZaznamyZobrazit(context);

        // An empty setting means no overview blocks at all.
        if (ktereZnamkAZdrojeZobrazit.equals("")) {
            return prehledArray;
        }

        ArrayList<Long> vybraneZdrojeId = new ArrayList<>();

        // 0 = zobrazit všechny zdroje
        if (ktereZnamkAZdrojeZobrazit.equals("0")) {
            // "0" adds the wildcard here, and the split loop below adds 0 a second time, which has
            // no effect because the list is only queried with contains.
            vybraneZdrojeId.add(0L);
        }

        // The setting is a ";"-separated id list, so "3;7" gives [3, 7]; a token that is not a
        // number is logged and skipped.
        for (String mojeZnamkySbiramId : ktereZnamkAZdrojeZobrazit.split(";")) {
            try {
                vybraneZdrojeId.add(Long.valueOf(mojeZnamkySbiramId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        for (TypZnamkyModel item : zdb.getTypyZnamkyUvodniPrehled()) {
            // A type is kept when its id is listed or when the wildcard 0 is present.
            if (!(vybraneZdrojeId.contains(item.getId())
                    || vybraneZdrojeId.contains(0L))) {
                continue;
            }

            Pair<TypZnamkyModel, ArrayList<ZnamkyDB.UvodniPrehledViewModel>> tmpItem = null;

            // TYP_TZ reads recently released stamps and TYP_VTZ reads anniversary stamps, both
            // limited to the configured row count; any other web item leaves tmpItem null and is
            // dropped.
            switch (item.getWebItem()) {
                case TblOfiTyp.TYP_TZ:
                    tmpItem = new Pair<>(item,
                            zdb.getNaposledyUverejneneKlasickeZnamky(item.getId(),
                                    pocetZaznamuKterychSeNac));
                    break;
                case TblOfiTyp.TYP_VTZ:
                    tmpItem = new Pair<>(item,
                            zdb.getVyrocniZnamkyBlizkeAkce(item.getId(), pocetZaznamuKterychSeNac));
                    break;
            }

            if (tmpItem != null) {
                prehledArray.add(tmpItem);
            }
        }

        return prehledArray;
    }
}
