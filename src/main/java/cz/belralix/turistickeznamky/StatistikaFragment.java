/*
 * Shows collection statistics per year for the stamp types the user picks from an options menu.
 * The picked type ids are stored in shared preferences as a semicolon-separated list, and every
 * change to them rebuilds the menu and recomputes the view. `updateStatistiku` fetches per-year
 * counts and feeds the same data both to a year list, newest first, and to a bar chart that leaves
 * out undated entries and fills in empty years. Tapping a year row shows or hides that year's
 * items, grouped by type. The types offered are loaded once in `onCreate`, and the statistics are
 * reloaded on every `onResume`.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class StatistikaFragment extends Fragment {

    /**
     * Preference key holding the picked type ids, for example "1;2;3".
     */
    private static final String TYP_CHECKED_PREF = "typCheckedPref";
    /**
     * Used when nothing has been stored yet; an empty stored string means no type is picked.
     */
    private static final String TYP_CHECKED_PREF_DEF = "1;2;3";

    private BaseSimpleActivity activity;
    private Context context;

    /**
     * Types offered in the menu, loaded in `onCreate`; the menu item ids are these type ids.
     */
    private ArrayList<TypZnamkyModel> znamkySbiram;
    private LinearLayout prehledLayout;
    private LinearLayout chartLayout;
    private TextView empty;
    private ScrollView statistika;

    /**
     * Builds the type submenu: item id 0 is "all", followed by one checkable item per type, with
     * the type id used as both item id and order.
     */
    private void createProviderMenu(@NonNull Menu menu,
                                    @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.activity_statistika_menu, menu);

        Menu menuTyp = menu.findItem(R.id.menu_typ_znamky).getSubMenu();
        List<Long> checkedTyp = getTypCheckedList();

        MenuItem item = menuTyp.add(R.id.menu_typ_znamky_group, 0, 0, R.string.vse);
        item.setCheckable(true);
        // "All" shows as checked when the number of picked ids equals the number of offered types.
        item.setChecked(checkedTyp.size() == znamkySbiram.size());
        for(TypZnamkyModel tzm : znamkySbiram) {
            item = menuTyp.add(R.id.menu_typ_znamky_group, (int) tzm.getId(), (int) tzm.getId(), tzm.getNazev());
            item.setCheckable(true);
            item.setChecked(checkedTyp.contains(tzm.getId()));
        }
    }

    /**
     * Parses the stored list. An empty or blank value gives an empty list. A part that is not a
     * number makes `Long.valueOf` throw.
     */
    private List<Long> getTypCheckedList() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String checked = sharedPref.getString(TYP_CHECKED_PREF, TYP_CHECKED_PREF_DEF).trim();
        List<Long> typy = new ArrayList<>();
        if(!checked.equals("")) {
            for(String s : checked.split(";")) {
                typy.add(Long.valueOf(s));
            }
        }
        return typy;
    }

    /**
     * Toggles one type or, for item id 0, every type at once. After either change the menu is
     * rebuilt and the statistics are recomputed.
     */
    private boolean providerMenuItemSelected(@NonNull MenuItem menuItem) {
        if(menuItem.getItemId() != 0) {
            int typId = -1;
            for (TypZnamkyModel tzm : znamkySbiram) {
                if (tzm.getId() == menuItem.getItemId()) {
                    typId = (int) tzm.getId();
                    break;
                }
            }
            // An id that matches no offered type is not handled here, so false lets other handlers
            // see it.
            if (typId <= 0) return false;
            if (!menuItem.isChecked()) {
                putTypCheckedList(typId);
                menuItem.setChecked(true);
            } else {
                removeTypCheckedList(typId);
                menuItem.setChecked(false);
            }
        } else {
            // Picking "all" stores every offered id; unpicking it stores an empty string, which
            // `getTypCheckedList` reads as an empty list.
            if(!menuItem.isChecked()) {
                List<Long> typy = new ArrayList<>();
                for (TypZnamkyModel tzm : znamkySbiram) {
                    typy.add(tzm.getId());
                }
                saveTypCheckedPref(TextUtils.join(";", typy));
                menuItem.setChecked(true);
            } else {
                saveTypCheckedPref("");
                menuItem.setChecked(false);
            }
        }

        // Rebuilding the menu runs `createProviderMenu` again, so the "all" check mark is
        // recomputed from the new list after a single type is toggled.
        activity.invalidateOptionsMenu();

        updateStatistiku();
        return true;
    }

    /**
     * Adds an id only if it is absent, so the stored list never holds the same id twice.
     */
    private void putTypCheckedList(long typId) {
        List<Long> typCheckedList = getTypCheckedList();
        if(typCheckedList.contains(typId)) return;

        typCheckedList.add(typId);
        saveTypCheckedPref(TextUtils.join(";", typCheckedList));
    }

    private void removeTypCheckedList(long typId) {
        List<Long> typCheckedList = getTypCheckedList();
        if(!typCheckedList.contains(typId)) return;

        // Boxing to `Long` makes this remove the element, not the index; `remove(int)` would
        // remove by position.
        typCheckedList.remove(Long.valueOf(typId));
        saveTypCheckedPref(TextUtils.join(";", typCheckedList));
    }

    /**
     * Replaces the whole stored value in a single edit.
     */
    private void saveTypCheckedPref(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(TYP_CHECKED_PREF);
        editor.putString(TYP_CHECKED_PREF, value);
        editor.apply();
    }

    /**
     * Counts are keyed by year. With no counts, the empty view replaces the statistics view, and
     * the list and chart are not touched.
     */
    private void updateStatistiku() {
        ZnamkyDB db = ZnamkyDB.getInstance(context);
        SparseIntArray roky = db.getSbirkaPrehledRoky(getTypCheckedList());
        db.closeDatabase();

        if(roky.size() > 0) {
            empty.setVisibility(View.GONE);
            statistika.setVisibility(View.VISIBLE);

            zobrazPrehled(roky);
            zobrazGraf(roky);
        } else {
            empty.setVisibility(View.VISIBLE);
            statistika.setVisibility(View.GONE);

        }
    }
    
    /**
     * Each call flips the row's detail area: a visible one is cleared and hidden, a hidden one is
     * filled from the database for that year and shown.
     */
    private void zobrazDetail(LinearLayout detailLayout,
                              int rok) {
        if(detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.removeAllViews();
            detailLayout.setVisibility(View.GONE);
        } else {
            ZnamkyDB db = ZnamkyDB.getInstance(context);
            HashMap<TypZnamkyModel, ArrayList<PredmetSimpleModel>> map = db.getSbirkaPrehledDetail(getTypCheckedList(), rok);
            db.closeDatabase();

            List<TypZnamkyModel> list = new ArrayList<>(map.keySet());
            // Types are shown in the order given by their `getOrder` value, not in the map's
            // order.
            Collections.sort(list, new Comparator<TypZnamkyModel>() {
                @Override
                public int compare(TypZnamkyModel tzm1, TypZnamkyModel tzm2) {
                    return Integer.compare(tzm1.getOrder(), tzm2.getOrder());
                }
            });
            for(int i = 0; i < list.size(); i++) {
                TypZnamkyModel typzm = list.get(i);
                // Types with no items that year get no header.
                if(map.get(typzm).size() == 0) continue;
                LinearLayout topLayout = (LinearLayout) View.inflate(context, R.layout.statistika_typ_detail, null);
                TextView liNazev = topLayout.findViewById(R.id.typ);
                // Header shows the type name and its item count, for example "Name (4)".
                liNazev.setText(typzm.getNazev() + " (" + map.get(typzm).size() + ")");
                liNazev.setTextColor(activity.attrResources.textColorPrimary);
                detailLayout.addView(topLayout);

                for(PredmetSimpleModel psm : map.get(typzm)) {
                    if(psm == null) continue;
                    LinearLayout znamkaLayout = (LinearLayout) View.inflate(context, R.layout.statistika_znamka_detail, null);

                    TextView liCislo = znamkaLayout.findViewById(R.id.liCislo);
                    liCislo.setText(String.valueOf(psm.getCislo()));
                    liCislo.setTextColor(activity.attrResources.textColorPrimary);

                    TextView liNazevPredmet = znamkaLayout.findViewById(R.id.liNazev);
                    liNazevPredmet.setText(psm.getNazev());
                    liNazevPredmet.setTextColor(activity.attrResources.textColorPrimary);

                    detailLayout.addView(znamkaLayout);
                }
            }
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps only years after 1970, which drops the bucket of undated entries, and fills gaps with
     * zero so every year in the range gets a bar. For example, counts {0:2, 2018:3, 2021:5} become
     * {2018:3, 2019:0, 2020:0, 2021:5}.
     */
    private void zobrazGraf(SparseIntArray roky) {
        chartLayout.removeAllViews();
        chartLayout.setVisibility(View.GONE);

        // roky bez datumu se vynechaji, chybejici roky se doplni nulou
        SparseIntArray modifiedRoky = new SparseIntArray();
        int min = -1;
        for(int i = 0; i < roky.size(); i++) {
            int key = roky.keyAt(i);
            if(key > 1970) {
                modifiedRoky.append(key, roky.get(key));
                // `min` is -1 until the first real year has been added, so no zeros are placed
                // before the first year.
                if(min > 0) {
                    while (min < key) {
                        // A key lower than the last one makes `SparseIntArray.append` fall back to
                        // `put`, so the keys stay sorted.
                        modifiedRoky.append(min, 0);
                        min++;
                    }
                }
                min = key + 1;
            }
        }
        // Only undated entries remain, so the chart stays hidden.
        if(modifiedRoky.size() == 0) return;

        GraphView.GraphViewData[] data = new GraphView.GraphViewData[modifiedRoky.size()];
        int max = 0;
        for(int i = 0; i < modifiedRoky.size(); i++) {
            int key = modifiedRoky.keyAt(i);
            data[i] = new GraphView.GraphViewData(key, modifiedRoky.get(key));
            if(modifiedRoky.get(key) > max) {
                max = modifiedRoky.get(key);
            }
        }

        int lastRok = modifiedRoky.keyAt(modifiedRoky.size() - 1);

        // Number of bars that fit across the screen at 60dp each. For example, 1080 px at density
        // 3 gives 1080 / 180 = 6.
        int sirka = Utils.convertDpToPixels(60, context);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int size = metrics.widthPixels / sirka;

        BarGraphView graphView = new BarGraphView(context, "");
        graphView.setDrawValuesOnTop(true);
        graphView.setVerticalLabels(new String[] {});
        graphView.getGraphViewStyle().setGridColor(Color.TRANSPARENT);
        graphView.getGraphViewStyle().setVerticalLabelsWidth(1);
        graphView.getGraphViewStyle().setHorizontalLabelsColor(activity.attrResources.textColorPrimary);
        graphView.setValuesOnTopColor(activity.attrResources.textColorPrimary);
        graphView.setManualYAxisBounds(max, 0);
        // When there are more years than fit, the chart scrolls, with a window of `size - 2` years
        // ending at the last year. With size 6 and last year 2024, the window starts at 2020 with
        // width 4.
        if (size < modifiedRoky.size()) {
            graphView.setScrollable(true);
            graphView.setViewPort(lastRok - size + 2, size - 2);
            graphView.getGraphViewStyle().setNumHorizontalLabels(size);
            graphView.setShowSipcicky(true);
        } else {
            graphView.getGraphViewStyle().setNumHorizontalLabels(modifiedRoky.size());
        }
        // X labels are printed as whole years; returning null for Y leaves those labels to the
        // library's default.
        graphView.setCustomLabelFormatter((value, isValueX) -> {
            if (isValueX) {
                return String.valueOf((int) value);
            }

            return null;
        });

        final int finalMax = max;
        GraphViewSeries.GraphViewSeriesStyle graphViewSeriesStyle = new GraphViewSeries.GraphViewSeriesStyle();
        // Bar color moves from grey toward red with the bar's share of the maximum: 0 gives
        // rgb(150,150,150), the maximum gives rgb(250,0,0), and half gives rgb(200,75,75).
        graphViewSeriesStyle.setValueDependentColor(dataItem -> {
            double value = dataItem.getY() / finalMax * 100;
            return Color.rgb((int) (150 + value), (int) (150 - dataItem.getY() / finalMax * 150), (int) (150 - dataItem.getY() / finalMax * 150));
        });

        GraphViewSeries series = new GraphViewSeries("", graphViewSeriesStyle, data);

        graphView.addSeries(series); // data
        chartLayout.addView(graphView);
        chartLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Goes through the keys backwards because `SparseIntArray` keeps them ascending, so the newest
     * year comes first.
     */
    private void zobrazPrehled(SparseIntArray roky) {
        prehledLayout.removeAllViews();

        for(int i = roky.size() - 1; i >= 0; i--) {
            int rok = roky.keyAt(i);

            LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.statistika_rok_prehled, null);
            // The detail area is looked up inside the tapped row, so each year toggles only its
            // own details.
            layout.setOnClickListener(view -> {
                LinearLayout detailLayout = view.findViewById(R.id.detailLayout);
                zobrazDetail(detailLayout, rok);
            });
            TextView liRok = layout.findViewById(R.id.rok);
            // Years up to 1970 hold undated entries and are labelled with the "no year" text
            // instead of a number.
            liRok.setText(rok > 1970
                           ? rok + " (" + roky.get(rok) + ")"
                : getResources().getString(R.string.statistika_bez_roku) + " (" + roky.get(rok) + ")"
            );
            prehledLayout.addView(layout);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept so that preference and database access do not hold on to
        // the activity; the activity is kept separately for its window, theme colors and menu.
        context = getActivity().getApplicationContext();
        activity = (BaseSimpleActivity) getActivity();
        ZnamkyDB db = ZnamkyDB.getInstance(context);
        znamkySbiram = db.getTypyZnamkySbiram();
        db.closeDatabase();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_statistika, container, false);

        chartLayout = view.findViewById(R.id.chart);
        prehledLayout = view.findViewById(R.id.prehled);
        empty = view.findViewById(R.id.empty);
        statistika = view.findViewById(R.id.statistika);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, so changes made elsewhere show up when the user returns.
        updateStatistiku();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The menu provider is tied to the view's lifecycle and the RESUMED state, so the menu is
        // shown only while this fragment is resumed and is removed along with the view.
        activity.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createProviderMenu(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return providerMenuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

}
