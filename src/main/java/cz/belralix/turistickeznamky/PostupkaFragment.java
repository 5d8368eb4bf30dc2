/*
 * Shows a grid of items for one type selected in a toolbar spinner, filtered by four boolean
 * preferences, with colour-coded counts above the grid. onCreate restores typZnamkyId. onResume
 * first runs initSpinner, which can turn the -1 placeholder into a real type id, and then runs
 * updateList, which reads that id from the database. Tapping an item opens its detail, or toggles
 * its selection while an action mode is open. Long-press selection starts an ActionModeCallback.
 * onListItemSelect decides which menu items are visible from what is selected, and
 * onActionItemClicked writes the change to ZnamkyDB and rebuilds the grid. The fields typZnamkyId,
 * customGridAdapter and mActionMode are shared by the listeners, the menu provider and the action
 * mode.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.adapters.PostupkaGridViewAdapter;
import cz.belralix.turistickeznamky.db.TblPostupka;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetPostupkaSimpleModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Depends on two hosts: onCreate casts the activity to BaseSimpleActivity, and ActionModeCallback
 * casts it to HomeActivity. Either cast throws ClassCastException in any other host.
 */
public class PostupkaFragment extends Fragment {

    /**
     * Bundle key that onSaveInstanceState writes typZnamkyId under and that onCreate reads it back
     * from.
     */
    public static final String KEY_STATE_TYP_ID = "typId";
    /**
     * Holds the same object as context, cast once in onCreate so getToolbar, getSupportActionBar,
     * attrResources and startSupportActionMode can be called without casting each time.
     */
    private BaseSimpleActivity activity;
    private Context context;
    /**
     * A value of -1 means no type has been chosen yet. initSpinner replaces it, and it is then
     * passed to every query and to the detail intent.
     */
    private int typZnamkyId;
    private TextView info_pocetZaznamu, info_pocetZaznamuSbirka, info_pocetZaznamuPlan;
    /**
     * The no-argument Handler binds to the looper of the thread running onCreate. The same handler
     * is given to every new grid adapter that updateList builds.
     */
    private Handler handler;
    private GridView gridView;

    // data z postupky budou v adapteru
    private PostupkaGridViewAdapter customGridAdapter;

    // Pro prepinani typu známky, zadan v menu a drzen v Toolbaru
    private AppCompatSpinner spinnerTypy = null;
    /**
     * Maps a spinner position back to a ToolbarSpinnerItem, whose getId becomes typZnamkyId when
     * the user picks an item.
     */
    private ArrayAdapter<ToolbarSpinnerItem> spinnerArrayAdapter;

    // Mod menu v pripade oznaceni radky pro zobrazeni kontextoveho menu
    private ActionMode mActionMode = null;

    /**
     * These four preference keys share one rule: a key that was never written reads as true in the
     * getChecked helpers, so every filter starts out enabled.
     */
    public static final String POSTUPKA_CHECKED_SBIRKA = "postupka_checked_sbirka";
    public static final String POSTUPKA_CHECKED_PLAN = "postupka_checked_plan";
    public static final String POSTUPKA_CHECKED_NENI = "postupka_checked_neni";
    public static final String POSTUPKA_CHECKED_CHYBI = "postupka_checked_chybi";

    // konstruktor, ktery musi existovat
    public PostupkaFragment() { }

    /**
     * The arguments bundle is empty, and nothing in this class reads from it.
     */
    public static PostupkaFragment newInstance() {
        Bundle args = new Bundle();
        PostupkaFragment fragment = new PostupkaFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are kept because the static preference helpers and ZnamkyDB need a Context
        // long after onCreate has returned.
        this.context = getActivity();
        this.activity = (BaseSimpleActivity) getActivity();

        // handler pro adapter
        handler = new Handler();

        // pri prvnim spusteni neni typ zadan
        if (savedInstanceState == null) {
            // The -1 placeholder makes initSpinner choose the default type, or the first type, on
            // the first run.
            typZnamkyId = -1;
        } else {
            // jinak nactu posledni typId
            typZnamkyId = savedInstanceState.getInt(KEY_STATE_TYP_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container. The three TextViews and the grid
        // are looked up once here and stay in fields, and each updateList call rewrites them.
        View rootView = inflater.inflate(R.layout.activity_postupka, container, false);

        // Ziskani zobrazovanych informaci (jsou v layoutu)
        info_pocetZaznamu = rootView.findViewById(R.id.info_pocetZaznamu);
        info_pocetZaznamuSbirka = rootView.findViewById(R.id.info_pocetZaznamuSbirka);
        info_pocetZaznamuPlan = rootView.findViewById(R.id.info_pocetZaznamuPlan);

        // Sloupce tabulky v layoutu
        gridView = rootView.findViewById(R.id.postupkaGridView);

        // Pri kliku na prvek gridView
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            // While an action mode is open, a tap adds the item to the selection or removes it,
            // instead of navigating away.
            if (mActionMode != null) {
                onListItemSelect(position);
            } else {
                // zavolani aktivity
                Intent intent = new Intent(v.getContext(), ZnamkaDetailActivity.class);
                // The id is the adapter's item id for the tapped position, sent as a long. The
                // current type is sent as an int.
                intent.putExtra("itemId", id);
                intent.putExtra("itemTypeId", this.typZnamkyId);
                startActivity(intent);
            }
        });

        // Pri dlouhem kliku na prvek gridView
        gridView.setOnItemLongClickListener((parent, v, position, id) -> {
            // Always consumes the long press, so the plain click listener does not fire as well.
            // The first long press starts the action mode through onListItemSelect.
            onListItemSelect(position);
            return true;
        });

        return rootView;
    }

    /** Dvě metody zde nahrazují onCreateOptionsMenu a onOptionsItemSelected (pres MenuProvider). **/
    private void createProviderMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.postupka_menu, menu);
        // nastaveni checkbox, podle pref
        menu.findItem(R.id.postupka_menu_filtr_sbirka).setChecked(getCheckedSbirka(context));
        // Each filter checkbox mirrors its stored preference. A checkbox shows checked when the
        // preference was never saved.
        menu.findItem(R.id.postupka_menu_filtr_plan).setChecked(getCheckedPlan(context));
        menu.findItem(R.id.postupka_menu_filtr_neniSbirka).setChecked(getCheckedNeni(context));
        menu.findItem(R.id.postupka_menu_filtr_chybi).setChecked(getCheckedChybi(context));
    }

    /**
     * Returns false for any id other than the four filters, so other menu handlers still get those
     * items.
     */
    private boolean providerMenuItemSelected(@NonNull MenuItem item) {
        String key;
        boolean checked;

        // Ziska aktualni stav podle zvoleneho vstupu
        if (item.getItemId() == R.id.postupka_menu_filtr_sbirka) {
            // The new value is the inverse of the checkbox's current state. For example, a checked
            // sbirka filter becomes false here.
            checked = !item.isChecked();
            key = POSTUPKA_CHECKED_SBIRKA;
        } else if (item.getItemId() == R.id.postupka_menu_filtr_plan) {
            checked = !item.isChecked();
            key = POSTUPKA_CHECKED_PLAN;
        } else if (item.getItemId() == R.id.postupka_menu_filtr_neniSbirka) {
            checked = !item.isChecked();
            key = POSTUPKA_CHECKED_NENI;
        } else if (item.getItemId() == R.id.postupka_menu_filtr_chybi) {
            checked = !item.isChecked();
            key = POSTUPKA_CHECKED_CHYBI;
        } else {
            return false;
        }

        // Ulozi novy stav
        putCheckedPref(key, checked);

        // The checkbox is flipped after the preference is stored, so both hold the same value.
        // updateList without an argument keeps the current scroll position.
        item.setChecked(!item.isChecked());
        updateList();
        return true;
    }

    // podle typu známky vytvoří Rozbalovací nabídku (spinner) v Toolbar
    private void initSpinner() {

        // With no toolbar, no spinner is created and typZnamkyId keeps whatever value it already
        // had, including -1.
        ViewGroup toolbar = activity.getToolbar();
        if (toolbar == null) { return; }

        // aby se spinner zbytecne nepridaval
        // kdyz neexistuje, co uz zbylo z minula
        // ale pokud existuje, musi se zkontrolovat, zda jiz je nekde pridan
        if (spinnerTypy != null) {
            // A spinner left over from an earlier pass is re-added rather than rebuilt, keeping
            // its items and selection. Calling addView on a view that already has a parent throws
            // IllegalStateException, so an attached spinner is left alone.
            if (spinnerTypy.getParent() != null) {
                return;
            }
            toolbar.addView(spinnerTypy);
            return;
        }

        // Prevezmu sbirane typy znamek
        ZnamkyDB myDB = ZnamkyDB.getInstance(context);
        // The database is opened only for this read and closed right after it.
        ArrayList<TypZnamkyModel> typy = myDB.getTypyZnamkySbiram();
        myDB.closeDatabase();

        // Vytvorim prvky pro spinner
        List<ToolbarSpinnerItem> listSpinner = new ArrayList<>();
        // current is the spinner position of typZnamkyId, hodnota is the next free position, and
        // defaultni is the position of the default type, or -1 if that type is not listed.
        int current = 0;
        int hodnota = 0;
        int defaultni = -1;
        int defTypZnamky = SettingsActivity.getDefTypZnamky(context);

        for (TypZnamkyModel item : typy) {
            // Types that fail getLzeTvoritPostupky get no position, so positions count only the
            // listed types. Example: with ids 3 (skipped), 5 and 7, a default of 5 and typZnamkyId
            // 7, id 5 lands at position 0 (defaultni = 0) and id 7 at position 1 (current = 1).
            if (!item.getLzeTvoritPostupky()) {
                continue;
            }

            // najdu aktualni hodnotu - podle typZnamkyId
            if (item.getId() == typZnamkyId) {
                current = hodnota;
            }
            // najdu oznaceni pro defaultni hodnotu
            if (item.getId() == defTypZnamky) {
                defaultni = hodnota;
            }

            listSpinner.add(hodnota, new ToolbarSpinnerItem((int)item.getId(), item.getNazev()));
            hodnota = hodnota + 1;
        }

        // Only runs when no type is chosen yet. It uses the default type if that type was listed,
        // otherwise the first listed type. With an empty list, get(0) throws
        // IndexOutOfBoundsException. If typZnamkyId is set but not listed, current stays 0 and the
        // id is kept.
        if (typZnamkyId < 0) {             // pokud nemám zadánu hodnotu, dám defaultní
            if (defaultni >=0) {
                current = defaultni;
                typZnamkyId = defTypZnamky;
            } else {
                current = 0;
                typZnamkyId = listSpinner.get(0).getId();
            }
        }

        // bar spinner bude ukazovat 'current'
        Context toolbarContext = activity.getSupportActionBar().getThemedContext();
        spinnerArrayAdapter = new ArrayAdapter<>(toolbarContext, R.layout.my_layout_drop_title, listSpinner);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.my_layout_drop_list);
        spinnerTypy = new AppCompatSpinner(toolbarContext);
        spinnerTypy.setDropDownVerticalOffset(0);
        spinnerTypy.setAdapter(spinnerArrayAdapter);
        spinnerTypy.setSelection(current, true);
        spinnerTypy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new type means entirely different rows, so the list is rebuilt and scrolled
                // back to the top with updateList(true).
                typZnamkyId = spinnerArrayAdapter.getItem(position).getId();
                updateList(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> ignoredParent) { // Nic nedělat :-)
            }

        });
        toolbar.addView(spinnerTypy);
    }

    /**
     * initSpinner must run before updateList, because it may resolve typZnamkyId from -1 before
     * the query uses it.
     */
    public void onResume() {
        super.onResume();

        // po obnoveni aktivity toto
        initSpinner();

        updateList();
    }

    /**
     * The provider is bound to the view lifecycle and to the RESUMED state. The filter items are
     * therefore shown only while the fragment is resumed, and are removed when its view is
     * destroyed.
     */
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createProviderMenu(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                return providerMenuItemSelected(item);
            }

        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * The spinnerTypy field is kept. Because removeView clears the spinner's parent, the reuse
     * branch in initSpinner can add it to the toolbar again.
     */
    public void onDetach(){
        // pro spravne fungovani spinneru pri otoceni obrazovky
        // uvolnim spinner pripadne jiz nekde zavedeny, aby se nebil
        if (spinnerTypy != null && activity != null) {
            ViewGroup toolbar = activity.getToolbar();
            if (toolbar != null) {
                // The spinner is removed before super.onDetach while activity is still set.
                toolbar.removeView(spinnerTypy);
            }
        }
        super.onDetach();
    }

    /**
     * Storing the type lets a recreated fragment restore it in onCreate instead of falling back to
     * -1.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(KEY_STATE_TYP_ID, typZnamkyId);
        super.onSaveInstanceState(savedInstanceState);
    }

    // obnoveni seznamu podle filtru
    private void updateList() { updateList(false); }
    /**
     * Each call builds a new adapter, so any selection held by the old adapter is dropped.
     * zacit_vzdy true scrolls to the first row; false returns to the first row that was visible
     * before.
     */
    private void updateList(boolean zacit_vzdy) {

        // pozice zobrazeneho zacatku
        int top = zacit_vzdy ? 0 : gridView.getFirstVisiblePosition();

        // data z postupky budou v adapteru
        ZnamkyDB myDB = ZnamkyDB.getInstance(context);

        // Naplnim radky
        ArrayList<PredmetPostupkaSimpleModel> listRadky = myDB.getPrehledZnamekPostupka(typZnamkyId,
                getCheckedSbirka(context), getCheckedPlan(context), getCheckedNeni(context), getCheckedChybi(context));

        // Informace
        int[] info = TblPostupka.getPocetZaznamuZiskano(myDB.getDatabase(), typZnamkyId);

        // The database is closed before any UI work, once both the rows and the counts have been
        // read.
        myDB.closeDatabase();

        // adapter
        customGridAdapter = new PostupkaGridViewAdapter(context, handler, listRadky);
        gridView.setAdapter(customGridAdapter);
        // Restores the scroll position chosen at the start of this method.
        gridView.setSelection(top);

        // Pocitadlo
        int cSbirka = 0;
        int cChybi = 0;
        int cPlan = 0;
        for (PredmetPostupkaSimpleModel item: listRadky) {
            if (item.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
                cSbirka++;
            } else if (item.getZiskano() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
                cChybi++;
            } else if (item.getZiskano() == PredmetBaseModel.NEZISKANO_V_PLANU) {
                cPlan++;
            }
        }

        Spannable WordtoSpan;

        String csb = String.valueOf(cSbirka);
        String cch = String.valueOf(cChybi);
        String cpl = String.valueOf(cPlan);
        String clk = String.valueOf(listRadky.size());
        int ssbStart, schStart, splStart;
        int ssbEnd, schEnd, splEnd;

        // Builds the text "total (sbirka + chybi + plan)". Example: 12 rows with 5, 2 and 3 gives
        // "12 (5 + 2 + 3)". The sbirka span covers 4..5 ("12" plus " (").
        WordtoSpan = new SpannableString(clk + " (" + csb + " + " + cch + " + " + cpl + ")");
        ssbStart = clk.length() + 2;
        ssbEnd = ssbStart + csb.length();
        WordtoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorSbirka), ssbStart, ssbEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each following number starts 3 characters after the previous one ends, skipping " + ".
        // In the example, chybi covers 8..9 and plan covers 12..13.
        schStart = ssbEnd + 3;
        schEnd = schStart + cch.length();
        WordtoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorChybiPredmet), schStart, schEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        splStart = schEnd + 3;
        splEnd= splStart + cpl.length();
        WordtoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorPlan), splStart, splEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        info_pocetZaznamu.setText(WordtoSpan);

        // A disabled filter shows 0 in place of the database count. Note that cpl takes info[1]
        // and cch takes info[2].
        csb = String.valueOf(getCheckedSbirka(context) ? info[0] : 0);
        cpl = String.valueOf(getCheckedPlan(context) ? info[1] : 0);
        cch = String.valueOf(getCheckedChybi(context) ? info[2] : 0);

        clk = getResources().getString(R.string.info_pocetSbirka);
        // The number starts one character after the label because of the single space. The chybi
        // number again starts 3 characters after the sbirka number ends.
        WordtoSpan = new SpannableString(clk + " " + csb + " + " + cch);
        ssbStart = clk.length() + 1;
        ssbEnd = ssbStart + csb.length();
        WordtoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorSbirka), ssbStart, ssbEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        schStart = ssbEnd + 3;
        schEnd = schStart + cch.length();
        WordtoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorChybiPredmet), schStart, schEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        info_pocetZaznamuSbirka.setText(WordtoSpan);

        clk = getResources().getString(R.string.info_pocetPlan);
        // A one-number line, so a single span colours the plan count after the label and its
        // space.
        WordtoSpan = new SpannableString(clk + " " + cpl);
        splStart = clk.length() + 1;
        splEnd = splStart + cpl.length();
        WordtoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorPlan), splStart, splEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        info_pocetZaznamuPlan.setText(WordtoSpan);
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once. The
     * getChecked helpers that updateList calls next therefore already see the new value.
     */
    private void putCheckedPref(String key, boolean val) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.remove(key);
        prefs.putBoolean(key, val);
        prefs.apply();
    }

    /**
     * Rewrites each key with the value it currently reads as. A missing key is stored as true, and
     * a key that exists keeps its value. Being static, it needs only a Context, not a fragment.
     */
    public static void deleteFilters(Context context){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

        prefs.remove(POSTUPKA_CHECKED_SBIRKA);
        prefs.putBoolean(POSTUPKA_CHECKED_SBIRKA, getCheckedSbirka(context));

        prefs.remove(POSTUPKA_CHECKED_PLAN);
        prefs.putBoolean(POSTUPKA_CHECKED_PLAN, getCheckedPlan(context));

        prefs.remove(POSTUPKA_CHECKED_NENI);
        prefs.putBoolean(POSTUPKA_CHECKED_NENI, getCheckedNeni(context));

        prefs.remove(POSTUPKA_CHECKED_CHYBI);
        prefs.putBoolean(POSTUPKA_CHECKED_CHYBI, getCheckedChybi(context));

        prefs.apply();
    }

    /**
     * The default of true means an unset filter counts as enabled, here and in the menu
     * checkboxes.
     */
    private static boolean getCheckedSbirka(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean(POSTUPKA_CHECKED_SBIRKA, true);
    }

    private static boolean getCheckedPlan(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean(POSTUPKA_CHECKED_PLAN, true);
    }

    private static boolean getCheckedNeni(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean(POSTUPKA_CHECKED_NENI, true);
    }

    private static boolean getCheckedChybi(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean(POSTUPKA_CHECKED_CHYBI, true);
    }

    /** ActionMode.Callback je interface zajistujici vytvoreni akcniho modu, pouzity v onListItemSelect(). **/
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ((HomeActivity) activity).setBackFromFragment(true);
            // inflate a menu resource providing context menu items
            mode.getMenuInflater().inflate(R.menu.postupka_menu_selected, menu);
            return true;
        }

        /**
         * Returning false tells the framework the menu is unchanged. Item visibility is set in
         * onListItemSelect instead.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // return false if nothing is done
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Selected rows are collected in SparseBooleanArray key order, which is ascending
            // position. selectedValue is the lowest selected position. The mode exists only while
            // something is selected, so keyAt(0) has an entry.
            SparseBooleanArray sba = customGridAdapter.getSelectedIds();
            ArrayList<PredmetPostupkaSimpleModel> mSelected = new ArrayList<>();
            for (int i = 0; i < sba.size(); i++) {
                PredmetPostupkaSimpleModel predmet = customGridAdapter.getItem(sba.keyAt(i));
                mSelected.add(predmet);
            }

            PredmetPostupkaSimpleModel selectedValue = customGridAdapter.getItem(sba.keyAt(0));
            ZnamkyDB myDB = ZnamkyDB.getInstance(context);

            long retval;
            Toast toast;
            // Opens the detail screen, starting from the number and type of the first selected
            // row.
            if (item.getItemId() == R.id.menu_postupka_zobrazit_postupku) {
                Intent intent = new Intent(context, PostupkaDetailActivity.class);
                intent.putExtra("startCislo", selectedValue.getCislo());
                intent.putExtra("startTypId", selectedValue.getTypId());
                startActivity(intent);
            } else if (item.getItemId() == R.id.menu_postupka_pridat_chybi) {
                // A first row with NEZISKANO status means the selection is inserted as a new
                // record. Otherwise the existing record named by getIdPostupka is updated.
                if (selectedValue.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO) {
                    // Vložení celé rady nebo zadnu jednu známku
                    retval = myDB.insertDoPostupky(mSelected, selectedValue.getTypId(), PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA, 0);
                    if (retval > -1) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_ok, Toast.LENGTH_SHORT);
                        toast.show();
                        updateList();
                    } else if (retval == -2) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no_existuje, Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (retval == -3) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no_neni_rada, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    if (myDB.updatePostupka(selectedValue.getIdPostupka(), PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) > 0) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_ok, Toast.LENGTH_SHORT);
                        toast.show();
                        updateList();
                    } else {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            } else if (item.getItemId() == R.id.menu_postupka_pridat_plan) {
                // Vložení celé rady nebo zadnu jednu známku
                retval = myDB.insertDoPostupky(mSelected, selectedValue.getTypId(), PredmetBaseModel.NEZISKANO_V_PLANU, 0);
                if (retval > -1) {
                    toast = Toast.makeText(context, R.string.postupka_pridano_ok, Toast.LENGTH_SHORT);
                    toast.show();
                    updateList();
                } else if (retval == -2) {
                    toast = Toast.makeText(context, R.string.postupka_pridano_no_existuje, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (retval == -3) {
                    toast = Toast.makeText(context, R.string.postupka_pridano_no_neni_rada, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast = Toast.makeText(context, R.string.postupka_pridano_no, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (item.getItemId() == R.id.menu_postupka_pridat_sbirka) {
                if (selectedValue.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO) {
                    // Vložení celé rady nebo zadnu jednu známku
                    Calendar calendar = Calendar.getInstance();
                    // Only the sbirka insert passes a timestamp: the current time in epoch
                    // milliseconds. The other inserts pass 0.
                    retval = myDB.insertDoPostupky(mSelected, selectedValue.getTypId(), PredmetBaseModel.ZISKANO_VE_SBIRCE, calendar.getTimeInMillis());
                    if (retval > -1) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_ok, Toast.LENGTH_SHORT);
                        toast.show();
                        updateList();
                    } else if (retval == -2) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no_existuje, Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (retval == -3) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no_neni_rada, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    if (myDB.updatePostupka(selectedValue.getIdPostupka(), PredmetBaseModel.ZISKANO_VE_SBIRCE) > 0) {
                        toast = Toast.makeText(context, R.string.postupka_pridano_ok, Toast.LENGTH_SHORT);
                        toast.show();
                        updateList();
                    } else {
                        toast = Toast.makeText(context, R.string.postupka_pridano_no, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            } else if (item.getItemId() == R.id.menu_postupka_odebrat) {
                // Deletes by the first selected row's record id. The list is rebuilt only when
                // deleteInTheDatabase reports success through this boolean.
                if (myDB.deletePostupku(selectedValue.getIdPostupka())) {
                    toast = Toast.makeText(context, R.string.postupka_odebrano_ok, Toast.LENGTH_SHORT);
                    toast.show();
                    updateList();
                } else {
                    toast = Toast.makeText(context, R.string.postupka_odebrano_no, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (item.getItemId() == R.id.menu_postupka_pridat_zolika) {
                // Passes the row's number together with the record id. Success and failure each
                // get their own toast.
                if (myDB.postupkaZolikVlozit(selectedValue.getIdPostupka(), selectedValue.getCislo())) {
                    toast = Toast.makeText(context, R.string.postupka_zolik_vlozit_ok, Toast.LENGTH_SHORT);
                    toast.show();
                    updateList();
                } else {
                    toast = Toast.makeText(context, R.string.postupka_zolik_vlozit_no, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (item.getItemId() == R.id.menu_postupka_odebrat_zolika) {
                if (myDB.postupkaZolikOdebrat(selectedValue.getIdPostupka())) {
                    toast = Toast.makeText(context, R.string.postupka_zolik_odebrat_ok, Toast.LENGTH_SHORT);
                    toast.show();
                    updateList();
                } else {
                    toast = Toast.makeText(context, R.string.postupka_zolik_odebrat_no, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (item.getItemId() == R.id.menu_postupka) {
                // jen podmenu, mode zustava otevreny
                myDB.closeDatabase();
                return true;
            } else {
                // Unknown ids end the mode and return false, after closing the database like every
                // other branch.
                myDB.closeDatabase();
                mode.finish();
                return false;
            }

            myDB.closeDatabase();

            // Every handled action ends the mode, so onDestroyActionMode then clears the selection
            // and the mActionMode field.
            mode.finish(); // Akce se provede a mode se zavre
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((HomeActivity)activity).setBackFromFragment(false);
            customGridAdapter.removeSelection();
            mActionMode = null;
        }
    }

    /** Metoda se provola pri oznaceni polozky uzivatelem.
     * Následně zobrazi ActionMode rozsireni s informacemi.
     **/
    private void onListItemSelect(int position) {
        // The selection is toggled first, so the count below already includes this tap.
        customGridAdapter.toggleSelection(position);        // Toggle selection
        boolean hasCheckedItems = customGridAdapter.getSelectedCount() > 0;    // Check if any items are already selected

        boolean kontinualni = false;
        // kontinualni is true only when this tap opened the mode, which means exactly one item is
        // selected.
        if (hasCheckedItems && mActionMode == null)// If user selects items and context menu is hidden
            // show the context menu.
            // ActionModeCallback je ActionMode.Callback, viz vnitrni trida
        {
            mActionMode = activity.startSupportActionMode(new ActionModeCallback());
            kontinualni = true;
        } else if (!hasCheckedItems && mActionMode != null)// If user did not select any items and context
            // menu is shown, hide the context menu.
        {
            // Finishing the mode triggers onDestroyActionMode, which clears mActionMode.
            mActionMode.finish();
        }

        if (mActionMode != null) {
            if (kontinualni)  {
                // Pri prvnim vyberu neziskane znamky se oznaci i nasledujici
                // neziskane znamky v rade (nejvyse 10 celkem)
                SparseBooleanArray sba = customGridAdapter.getSelectedIds();
                // Only one item is selected at this point, so keyAt(0) is the position that was
                // just tapped.
                PredmetPostupkaSimpleModel predmet = customGridAdapter.getItem(sba.keyAt(0));
                if (predmet.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO) {
                    int posledniCislo = predmet.getCislo();
                    int prvniPozice = sba.keyAt(0);
                    // Checks at most the 9 following positions, so no more than 10 are selected,
                    // and stops at the adapter's end. Example: tapping position 4 (number 20) when
                    // 5 and 6 hold 21 and 22, both NEZISKANO, and 7 holds 24 selects positions 4
                    // to 6.
                    for (int ci=prvniPozice+1; ci < prvniPozice + 10 && ci < customGridAdapter.getCount(); ci++) {
                        predmet = customGridAdapter.getItem(ci);
                        if ((predmet.getCislo() == posledniCislo + 1) && (predmet.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO)) {
                            customGridAdapter.toggleSelection(ci);
                            posledniCislo++;
                        } else {
                            break;
                        }
                    }
                }
            }

            // Nastaví Title
            mActionMode.setTitle(activity.getResources().getQuantityString(R.plurals.selected, customGridAdapter.getSelectedCount(), customGridAdapter.getSelectedCount()));

            // Zviditelnit položky podle výhradního výběru
            MenuItem menu_postupka = mActionMode.getMenu().findItem(R.id.menu_postupka);
            MenuItem menu_postupka_pridat_sbirka = mActionMode.getMenu().findItem(R.id.menu_postupka_pridat_sbirka);
            MenuItem menu_postupka_pridat_chybi = mActionMode.getMenu().findItem(R.id.menu_postupka_pridat_chybi);
            MenuItem menu_postupka_pridat_plan = mActionMode.getMenu().findItem(R.id.menu_postupka_pridat_plan);
            MenuItem menu_postupka_odebrat = mActionMode.getMenu().findItem(R.id.menu_postupka_odebrat);
            // Every item starts hidden. The checks below turn on only those that suit the current
            // selection.
            menu_postupka.setVisible(false);
            menu_postupka_pridat_sbirka.setVisible(false);
            menu_postupka_pridat_chybi.setVisible(false);
            menu_postupka_pridat_plan.setVisible(false);
            menu_postupka_odebrat.setVisible(false);

            // 1) Z výběru spocitam neziskane a zjistim spolecnou postupku
            SparseBooleanArray sba = customGridAdapter.getSelectedIds();
            // Takes the first row's record id. Once any row differs it becomes -1, and it stays -1
            // because later rows are compared against -1.
            long postupkaId = -1;
            int neziskano = 0;
            for (int i = 0; i < sba.size(); i++) {
                PredmetPostupkaSimpleModel predmet = customGridAdapter.getItem(sba.keyAt(i));
                if (predmet.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO) {
                    neziskano++;
                }
                // Zjistim, zda jsou položky ze stejne postupky
                if (i == 0) {
                    postupkaId = predmet.getIdPostupka();
                } else {
                    if (predmet.getIdPostupka() != postupkaId) {
                        postupkaId = -1;
                    }
                }
            }

            // 2) Zajistim menu podle toho, jaké vybrané položky jsou
            // pokud je zvolena cela rada 9 nebo 10 neziskanych znamek, lze ji pridat
            if ((customGridAdapter.getSelectedCount() != 9) || neziskano != 9) {
                if ((customGridAdapter.getSelectedCount() != 10) || neziskano != 10) {
                    // Pokud patri vsechny vybrane do stejne postupky, menu podle jejiho stavu
                    if (postupkaId > 0) {
                        PredmetPostupkaSimpleModel predmet = customGridAdapter.getItem(sba.keyAt(0));
                        menu_postupka.setVisible(true);

                        if (predmet.getZiskanoPostupka() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
                            menu_postupka_odebrat.setVisible(true);
                        } else if (predmet.getZiskanoPostupka() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
                            menu_postupka_pridat_sbirka.setVisible(true);
                            menu_postupka_odebrat.setVisible(true);
                        } else if (predmet.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO_V_PLANU) {
                            menu_postupka_pridat_sbirka.setVisible(true);
                            menu_postupka_pridat_chybi.setVisible(true);
                            menu_postupka_odebrat.setVisible(true);
                        }
                    }
                } else {
                    menu_postupka.setVisible(true);
                    menu_postupka_pridat_sbirka.setVisible(true);
                    menu_postupka_pridat_chybi.setVisible(true);
                    menu_postupka_pridat_plan.setVisible(true);
                }
            } else {
                menu_postupka.setVisible(true);
                menu_postupka_pridat_sbirka.setVisible(true);
                menu_postupka_pridat_chybi.setVisible(true);
                menu_postupka_pridat_plan.setVisible(true);
            }

            // The variable now refers to the show item, which is visible only when every selected
            // row has the same record id above 0.
            menu_postupka = mActionMode.getMenu().findItem(R.id.menu_postupka_zobrazit_postupku);
            menu_postupka.setVisible((postupkaId > 0));

            // 3) Zvolena jedna znamka - zajistim menu pro zolika
            MenuItem menu_postupka_pridat_zolika = mActionMode.getMenu().findItem(R.id.menu_postupka_pridat_zolika);
            MenuItem menu_postupka_odebrat_zolika = mActionMode.getMenu().findItem(R.id.menu_postupka_odebrat_zolika);

            // Both zolik items stay hidden unless exactly one row is selected.
            menu_postupka_pridat_zolika.setVisible(false);
            menu_postupka_odebrat_zolika.setVisible(false);
            if (customGridAdapter.getSelectedCount() == 1) {
                SparseBooleanArray sba1 = customGridAdapter.getSelectedIds();
                // indexOfValue(true) finds the entry marked as selected, and keyAt turns that
                // entry's index into its grid position.
                int rowNumber = sba1.keyAt(sba1.indexOfValue(true));
                PredmetPostupkaSimpleModel selectedValue = customGridAdapter.getItem(rowNumber);

                // pro zjisteni informaci o postupce
                ZnamkyDB myDB = ZnamkyDB.getInstance(context);
                // A null result, meaning no record for this type and number, leaves both zolik
                // items hidden.
                PostupkaItem postupkaItem = TblPostupka.getItem(myDB.getDatabase(), (int)selectedValue.getTypId(), selectedValue.getCislo());
                myDB.closeDatabase();

                // jen pro postupku s 10 cisly a pokud je znamka v postupce
                if (postupkaItem != null) {
                    int c = 0;
                    // Counts the positive numbers in the record. Zolik items are offered only when
                    // there are exactly 10 and the row's status is numerically above NEZISKANO.
                    for (int i = 0; i < postupkaItem.getCisla().length; i++) {
                        if (postupkaItem.getCisla()[i] > 0) {
                            c++;
                        }
                    }
                    if ((c == 10) && (selectedValue.getZiskanoPostupka() > PredmetBaseModel.NEZISKANO)) {
                        // A positive getZolikCislo means the record already has a zolik. Removal
                        // is offered only if jeZolik holds for this row; with no zolik, adding one
                        // is offered.
                        if (selectedValue.getZolikCislo() > 0) {
                            // pokud je žolik, můžu jej odebrat
                            if (selectedValue.jeZolik()) {
                                menu_postupka_odebrat_zolika.setVisible(true);
                            }
                        } else {
                            // není žolik, můžu jej přidat
                            menu_postupka_pridat_zolika.setVisible(true);
                        }
                    }
                }
            }
        }
    }
}
