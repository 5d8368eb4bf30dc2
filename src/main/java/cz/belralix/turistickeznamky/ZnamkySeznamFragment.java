/*
 * Shows the items of one stamp type, chosen by the activity's "typId" intent extra and loaded from
 * ZnamkyDB with the current search query and location, and lets the user move each item between
 * collection states through a per-row context menu. Each state change goes through insertDoSbirky,
 * updateSbirka or deleteZeSbirky, which write to the database, show a toast, rebuild the list at
 * the same scroll position and refresh the detail pane when a right column exists. updateList
 * builds a new adapter on every call and recounts the header totals per state. A multi-select
 * action mode, started from the context menu of a row that has a proof, mails or deletes proofs in
 * bulk through TZApi. The toolbar filter item opens SeznamFiltersDialog, whose fragment result
 * updates the filter icon and reloads the list.
 */
package cz.belralix.turistickeznamky;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.getbase.floatingactionbutton.ScrollViewHelper;

import cz.belralix.turistickeznamky.adapters.ZnamkySeznamAdapter;
import cz.belralix.turistickeznamky.db.TblBjz;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;

import java.util.ArrayList;
import java.util.Calendar;

public class ZnamkySeznamFragment extends Fragment implements ListView.OnItemClickListener,
        SimpleViewPredmet.PredmetSimpleViewListener {
    public final static int DUKAZ_MAX_VZDALENOST = 500;
    /**
     * Context menu item ids: onCreateContextMenu adds them and onContextItemSelected switches on
     * them, so each value must stay distinct.
     */
    private final static int CONT_MENU_DO_SBIRKY_DNES = 0;
    private final static int CONT_MENU_DO_PLANU = 2;
    private final static int CONT_MENU_ZE_SBIRKY = 3;
    private final static int CONT_MENU_Z_PLANU = 4;
    private final static int CONT_MENU_Z_PLANU_DO_SBIRKY_DNES = 5;
    private final static int CONT_MENU_DO_CHYBI_ZNAMKA_DNES = 8;
    private final static int CONT_MENU_Z_CHYBI_ZNAMKA = 9;
    private final static int CONT_MENU_Z_CHYBI_ZNAMKA_DO_SBIRKY_DNES = 10;
    private final static int CONT_MENU_PORIDIT_DUKAZ = 11;
    private final static int CONT_MENU_Z_PLANU_DO_CHYBI_ZNAMKA = 12;
    private final static int CONT_MENU_ODEBRAT_DUKAZ = 14;
    private final static int CONT_MENU_START_ACTION_MODE = 13;
    private final static int CONT_MENU_DO_NEZISKANO_MAM_PREDMET = 15;
    private final static int CONT_MENU_Z_NEZISKANO_MAM_PREDMET = 16;
    private final static int CONT_MENU_Z_NEZISKANO_MAM_PREDMET_DO_SBIRKY = 17;
    private final static int CONT_MENU_DO_NECHCI = 18;
    private final static int CONT_MENU_Z_NECHCI = 19;
    /**
     * Recipient of the bulk proof mail built in createStartMailIntent.
     */
    private static final String TZCZ_MAIL_OBCHOD = "orders@shop.example";
    private ZnamkySeznamActivity activity;
    private TextView info_pocetZaznamu;
    private ListView list;
    private TextView empty;
    private TextView info_pocetZaznamuSbirka;
    /**
     * Scroll state: index is the first visible position, top is the pixel offset of that row's
     * view, and selected is the row to mark as checked; updateList restores them, skipping index
     * -1 and ListView.INVALID_POSITION.
     */
    private int index;
    private int top;
    private int selected;
    /**
     * True when the activity layout contains R.id.right_column, so a detail fragment sits beside
     * the list.
     */
    private boolean dualPane;
    /**
     * Last location from onLocationUpdate; it is passed into the database query and served to row
     * views through getLocation, and stays null until the first update.
     */
    private Location currentLocation = null;
    /**
     * Read from the intent in onCreateView, defaulting to 1; it selects the item table, the filter
     * defaults and the API type for every action.
     */
    private int typZnamkyId;
    /**
     * Replaced by a new instance on every updateList, so code holding selection positions must
     * read them from this field at the time of use.
     */
    private ZnamkySeznamAdapter seznamAdapter;
    /**
     * Non-null while bulk selection is active; onItemClick uses it to turn a click into a
     * selection toggle instead of opening the detail.
     */
    private ActionMode mActionMode;
    private TextView info_pocetZaznamuPlan;
    /**
     * Ids of the listed items in display order, rebuilt by updateList and handed to the activity
     * on click.
     */
    private ArrayList<Integer> itemsIds;
    /**
     * Stays null until the menu provider creates the menu; updateMenuFiltersIcon returns early
     * until then.
     */
    private MenuItem menuFilters;

    /**
     * Collects the proof record of every selected row through TblBjz.getItemProApi and sends them
     * in one TZApi delete request; rows with no record are skipped. The callback ends the action
     * mode and reloads the list.
     */
    private void bjzSmazat() {
        SparseBooleanArray selected = seznamAdapter.getSelectedIds();
        ZnamkyDB dbh = ZnamkyDB.getInstance(getActivity());
        SQLiteDatabase db = dbh.getDatabase();
        ArrayList<RequestItem> requestItemList = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                PredmetSimpleModel predmet = seznamAdapter.getItem(selected.keyAt(i)).getPredmet();
                RequestItem item = TblBjz.getItemProApi(db, predmet.getTypId(), predmet.getCislo());
                if (item != null) {
                    requestItemList.add(item);
                }
            }
        }
        // The database is closed before the network call, since only the collected request items
        // are needed from here on.
        dbh.closeDatabase();
        // With nothing to send, no request is made and the action mode stays open.
        if (requestItemList.size() == 0) return;  // teoreticky by sem nemělo dojít
        TZApi api = new TZApi(activity, activity);
        api.smazDukazyONavsteve(typZnamkyId, requestItemList, () -> {
            if (mActionMode != null) {
                mActionMode.finish();
            }
            reloadView();
        });
    }

    private void createProviderMenu(Menu menu, MenuInflater menuInflater) {
        // Keeps the filter item so its icon can show whether filters differ from the defaults.
        menuFilters = menu.findItem(R.id.filters);
        updateMenuFiltersIcon();
    }

    /**
     * Otevře odeslání mailu s označenými předměty, které mají důkaz
     */
    private void createStartMailIntent() {
        SparseBooleanArray selected = seznamAdapter.getSelectedIds();
        // pole párů typ a země
        ArrayList<Pair<Integer, Integer>> zemeATypy = TblTypZnamky.getAppWebPairs();
        String userInfo = TZApi.getUserPref(getContext());
        String emailInfo = TZApi.getEmailPref(getContext());
        userInfo += ", " + emailInfo;
        String zpravy = "";
        // Only selected rows with a proof add a block to the mail body, each block followed by a
        // newline; with none, the body gets an empty list.
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                PredmetSimpleModel model = seznamAdapter.getItem(selected.keyAt(i)).getPredmet();
                if (model.isDukaz()) {
                    // The type id is used directly as an index into getAppWebPairs, so that list's
                    // order must match the type ids.
                    String zprava = predmetToMailString(model, zemeATypy.get((int) model.getTypId()));
                    zpravy = zpravy + zprava + "\n";
                }
            }
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", TZCZ_MAIL_OBCHOD, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.bjz_mail_subj));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.bjz_mail_body, zpravy, userInfo));
        Intent choser = Intent.createChooser(emailIntent, getResources().getString(R.string.odeslat_emailem));
        choser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(choser);
    }

    /**
     * Removes the item's collection record by its link number; on success the list reloads at the
     * current scroll position and the detail pane is refreshed. The database is closed on both
     * paths.
     */
    private void deleteZeSbirky(PredmetModel predmetModel) {
        ZnamkyDB dbh = ZnamkyDB.getInstance(activity);
        if (dbh.deleteZeSbirky(predmetModel.getCisloPropojeni(), typZnamkyId)) {
            Toast.makeText(activity, R.string.seznam_kolekce_odebrano_ok, Toast.LENGTH_SHORT).show();
            updateList(activity.getSearchQuery(), true);
            updateRightFrameIfExists();
        } else {
            Toast.makeText(activity, R.string.seznam_kolekce_odebrano_no, Toast.LENGTH_SHORT).show();
        }
        dbh.closeDatabase();
    }

    private ListView getListView() {
        return list;
    }

    /**
     * Adds a collection record with the given state and date; any result above -1 counts as
     * success, followed by the same reload and detail refresh as the other writers.
     */
    private void insertDoSbirky(PredmetModel predmetModel, int stav, long datum) {
        ZnamkyDB dbh = ZnamkyDB.getInstance(activity);
        if (dbh.insertDoSbirky(predmetModel.getCisloPropojeni(), typZnamkyId, stav, datum) > -1) {
            Toast.makeText(activity, R.string.seznam_kolekce_pridano_ok, Toast.LENGTH_SHORT).show();
            updateList(activity.getSearchQuery(), true);
            updateRightFrameIfExists();
        } else {
            Toast.makeText(activity, R.string.seznam_kolekce_pridano_no, Toast.LENGTH_SHORT).show();
        }
        dbh.closeDatabase();
    }

    /**
     * Toggles one row. The first selected row starts the action mode and deselecting the last one
     * finishes it; finishing runs onDestroyActionMode, which clears the selection and nulls
     * mActionMode.
     */
    private void onListItemSelect(int position) {
        seznamAdapter.toggleSelection(position);// Toggle the selection
        boolean hasCheckedItems = seznamAdapter.getSelectedCount() > 0;// Check if any items are selected
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = activity.startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();// there no selected items, finish the actionMode

        // The title uses a plurals resource, so the count both picks the grammatical form and
        // fills the placeholder.
        if (mActionMode != null)
            mActionMode.setTitle(activity.getResources().getQuantityString(R.plurals.selected,
                    seznamAdapter.getSelectedCount(), seznamAdapter.getSelectedCount()));
    }

    /**
     * pair.first indexes WEB_TYPY and pair.second indexes WEB_ZEME; the result is two lines, the
     * type and country, then the item number.
     */
    private String predmetToMailString(PredmetSimpleModel predmet, Pair<Integer, Integer> pair) {
        String typ = TblTypZnamky.WEB_TYPY[pair.first];
        String zeme = TblTypZnamky.WEB_ZEME[pair.second];
        String ret = getResources().getString(R.string.bjz_mail_body_typ, typ, zeme);
        ret += "\n";
        ret += getResources().getString(R.string.bjz_mail_body_cislo, predmet.getCislo());
        ret += "\n";
        return ret;
    }

    /**
     * Returning false for other items lets the activity or other menu providers handle them.
     */
    private boolean providerMenuItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.filters) {
            // zobrazit dialog filtrů seznamu
            SeznamFiltersDialog dialog = SeznamFiltersDialog.newInstance(typZnamkyId);
            dialog.show(getParentFragmentManager(), "seznamFiltersDialog");
            return true;
        }
        return false;
    }

    private void updateList(boolean saveScrollPosition) {
        updateList(activity.getSearchQuery(), saveScrollPosition);
    }

    private void updateRightFrameIfExists() {
        if (dualPane) {
            // The cast assumes whatever fragment sits in the right column implements
            // ZnamkaDetailFragmentInterface.
            ZnamkaDetailFragmentInterface frag = (ZnamkaDetailFragmentInterface)
                    activity.getSupportFragmentManager().findFragmentById(R.id.right_column);
            if (frag != null) {
                frag.updateZnamkaView();
            }
        }
    }

    /**
     * Changes the state and date of an existing collection record; a returned count above zero
     * counts as success.
     */
    private void updateSbirka(PredmetModel predmetModel, int stav, long datum) {
        ZnamkyDB dbh = ZnamkyDB.getInstance(activity);
        if (dbh.updateSbirka(predmetModel.getCisloPropojeni(), typZnamkyId, stav, datum, null) > 0) {
            Toast.makeText(activity, R.string.seznam_kolekce_pridano_ok, Toast.LENGTH_SHORT).show();
            updateList(activity.getSearchQuery(), true);
            updateRightFrameIfExists();
        } else {
            Toast.makeText(activity, R.string.seznam_kolekce_pridano_no, Toast.LENGTH_SHORT).show();
        }
        dbh.closeDatabase();
    }

    @Override
    public Location getLocation() {
        return currentLocation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context menu is bound to the list here, once the view from onCreateView exists.
        registerForContextMenu(getListView());
        dualPane = activity.findViewById(R.id.right_column) != null;
        // Restored values are not overwritten by onResume, because its updateList(false) restores
        // the scroll position without saving it first.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", -1);
            top = savedInstanceState.getInt("top", 0);
            selected = savedInstanceState.getInt("selected", ListView.INVALID_POSITION);
        }
    }

    /**
     * Loads the full item detail by the row id of the pressed item, then switches on the menu item
     * id. The database opened here is closed on every path, including the default.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        ZnamkyDB dbh = ZnamkyDB.getInstance(activity);
        TZApi api = new TZApi(activity, activity);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        PredmetModel predmetModel = dbh.getPredmetTable(typZnamkyId).getPredmetDetail(info.id);
        switch (item.getItemId()) {
            case CONT_MENU_Z_PLANU_DO_CHYBI_ZNAMKA:
                // Uses the current time only when the item has no positive acquisition date yet,
                // and -1 otherwise, the same rule as the move-to-collection cases below.
                updateSbirka(predmetModel, PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA,
                        predmetModel.getZiskanoDatum() > 0 ? -1 : Calendar.getInstance().getTimeInMillis());
                break;

            case CONT_MENU_DO_SBIRKY_DNES:
                insertDoSbirky(predmetModel, PredmetBaseModel.ZISKANO_VE_SBIRCE, Calendar.getInstance().getTimeInMillis());
                break;

            case CONT_MENU_DO_PLANU:
                // Plan, owned-item and do-not-want entries are inserted with date 0, while
                // collection and missing-stamp entries get the current time.
                insertDoSbirky(predmetModel, PredmetBaseModel.NEZISKANO_V_PLANU, 0L);
                break;

            // Every removal case deletes the whole collection record, whatever state the item was
            // in.
            case CONT_MENU_Z_PLANU:
            case CONT_MENU_ZE_SBIRKY:
            case CONT_MENU_Z_CHYBI_ZNAMKA:
            case CONT_MENU_Z_NECHCI:
            case CONT_MENU_Z_NEZISKANO_MAM_PREDMET:
                deleteZeSbirky(predmetModel);
                break;

            case CONT_MENU_Z_PLANU_DO_SBIRKY_DNES:
            case CONT_MENU_Z_CHYBI_ZNAMKA_DO_SBIRKY_DNES:
            case CONT_MENU_Z_NEZISKANO_MAM_PREDMET_DO_SBIRKY:
                updateSbirka(predmetModel, PredmetBaseModel.ZISKANO_VE_SBIRCE,
                        predmetModel.getZiskanoDatum() > 0 ? -1 : Calendar.getInstance().getTimeInMillis());
                break;

            case CONT_MENU_DO_CHYBI_ZNAMKA_DNES:
                insertDoSbirky(predmetModel, PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA, Calendar.getInstance().getTimeInMillis());
                break;

            case CONT_MENU_PORIDIT_DUKAZ:
                // jen když ještě neexistuje
                if (!predmetModel.isDukaz()) {
                    // reloadView runs once the API call finishes, so the row shows the new proof
                    // state.
                    api.vytvorDukazONavsteve(dbh.getTypZnamky(typZnamkyId), predmetModel, this::reloadView);
                }
                break;

            // The braces scope the database variable to this case; the request holds just this one
            // item.
            case CONT_MENU_ODEBRAT_DUKAZ: {
                SQLiteDatabase db = dbh.getDatabase();
                RequestItem requestItem = TblBjz.getItemProApi(db, predmetModel.getTypId(), predmetModel.getCislo());
                ArrayList<RequestItem> requestItemList = new ArrayList<>();
                requestItemList.add(requestItem);
                api.smazDukazyONavsteve(predmetModel.getTypId(), requestItemList, this::reloadView);
            }
            break;

            case CONT_MENU_START_ACTION_MODE:
                // Starts bulk selection with the long-pressed row already selected.
                onListItemSelect(info.position);
                break;

            case CONT_MENU_DO_NEZISKANO_MAM_PREDMET:
                insertDoSbirky(predmetModel, PredmetBaseModel.NEZISKANO_MAM_ZNAMKU, 0L);
                break;

            case CONT_MENU_DO_NECHCI:
                insertDoSbirky(predmetModel, PredmetBaseModel.NECHCI_ZISKAT, 0L);
                break;

            default:
                // Ids not handled here go to the superclass, after the database is closed.
                dbh.closeDatabase();
                return super.onContextItemSelected(item);
        }
        dbh.closeDatabase();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so a result from SeznamFiltersDialog arrives even before the view
        // exists; it updates the icon and then reloads the list.
        getParentFragmentManager().setFragmentResultListener("result_show_filters_dialog_seznam", this,
                (requestKey, result) -> {
                    updateMenuFiltersIcon();
                    reloadView();
                });
        // The host must be a ZnamkySeznamActivity, since the search query, action mode and click
        // handling all go through it.
        activity = (ZnamkySeznamActivity) getActivity();
        // An empty adapter until the first updateList replaces it.
        seznamAdapter = new ZnamkySeznamAdapter(activity, new ArrayList<SimpleViewPredmet>());
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.seznam_context_title);
        ListView listView = (ListView) v;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        SimpleViewPredmet item = (SimpleViewPredmet) listView.getItemAtPosition(info.position);
        PredmetSimpleModel predmet = item.getPredmet();
        // Menu entries depend on the item's state. Proof entries are offered only when
        // lzeZobrazitNaMape is true, and the collection and do-not-want states offer only removal.
        if (predmet.getZiskano() == PredmetBaseModel.NEZISKANO) {
            menu.add(0, CONT_MENU_DO_SBIRKY_DNES, 0, R.string.context_add_sbirka);
            menu.add(1, CONT_MENU_DO_CHYBI_ZNAMKA_DNES, 1, R.string.context_add_chybiZnamka);
            menu.add(2, CONT_MENU_DO_PLANU, 2, R.string.context_add_plan);
            menu.add(3, CONT_MENU_DO_NECHCI, 3, R.string.context_add_nechci);
            menu.add(4, CONT_MENU_DO_NEZISKANO_MAM_PREDMET, 4, R.string.context_add_neziskano_mam_predmet);
            if (predmet.lzeZobrazitNaMape()) {
                if (predmet.isDukaz()) {
                    menu.add(5, CONT_MENU_ODEBRAT_DUKAZ, 5, R.string.bjz_smazat_dukaz);
                } else {
                    menu.add(5, CONT_MENU_PORIDIT_DUKAZ, 5, R.string.nav_bjz);
                }
            }
        } else if (predmet.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
            menu.add(0, CONT_MENU_ZE_SBIRKY, 0, R.string.context_remove);
        } else if (predmet.getZiskano() == PredmetBaseModel.NEZISKANO_V_PLANU) {
            menu.add(0, CONT_MENU_Z_PLANU_DO_CHYBI_ZNAMKA, 0, R.string.context_add_chybiZnamka);
            menu.add(1, CONT_MENU_Z_PLANU_DO_SBIRKY_DNES, 1, R.string.context_add_sbirka);
            menu.add(2, CONT_MENU_Z_PLANU, 2, R.string.context_remove);
            if (predmet.lzeZobrazitNaMape()) {
                if (predmet.isDukaz()) {
                    menu.add(3, CONT_MENU_ODEBRAT_DUKAZ, 2, R.string.bjz_smazat_dukaz);
                } else {
                    menu.add(3, CONT_MENU_PORIDIT_DUKAZ, 3, R.string.nav_bjz);
                }
            }
        } else if (predmet.getZiskano() == PredmetBaseModel.NECHCI_ZISKAT) {
            menu.add(0, CONT_MENU_Z_NECHCI, 0, R.string.context_remove);
        } else if (predmet.getZiskano() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
            menu.add(0, CONT_MENU_Z_CHYBI_ZNAMKA_DO_SBIRKY_DNES, 0, R.string.context_add_sbirka);
            menu.add(1, CONT_MENU_Z_CHYBI_ZNAMKA, 1, R.string.context_remove);
            if (predmet.lzeZobrazitNaMape()) {
                if (!predmet.isDukaz()) {
                    menu.add(2, CONT_MENU_PORIDIT_DUKAZ, 2, R.string.nav_bjz);
                } else {
                    menu.add(2, CONT_MENU_ODEBRAT_DUKAZ, 2, R.string.bjz_smazat_dukaz);
                }
            }
        } else if (predmet.getZiskano() == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) {
            menu.add(0, CONT_MENU_Z_NEZISKANO_MAM_PREDMET_DO_SBIRKY, 0, R.string.context_add_sbirka);
            menu.add(1, CONT_MENU_Z_NEZISKANO_MAM_PREDMET, 1, R.string.context_remove);
            if (predmet.lzeZobrazitNaMape()) {
                if (!predmet.isDukaz()) {
                    menu.add(2, CONT_MENU_PORIDIT_DUKAZ, 2, R.string.nav_bjz);
                } else {
                    menu.add(2, CONT_MENU_ODEBRAT_DUKAZ, 2, R.string.bjz_smazat_dukaz);
                }
            }
        }
        // Bulk selection is offered only for rows with a proof, matching the mail action, which
        // sends only such rows.
        if (predmet.isDukaz()) {
            menu.add(5, CONT_MENU_START_ACTION_MODE, 10, R.string.context_hromadny_vyber);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.seznam_znamek, container, false);
        // The intent extra overrides any value set earlier through setTypZnamkyId.
        typZnamkyId = activity.getIntent().getIntExtra("typId", 1);
        empty = rootView.findViewById(android.R.id.empty);
        list = rootView.findViewById(android.R.id.list);
        // The footer is added before updateList ever calls setAdapter and is passed as not
        // selectable, so clicks on it reach no handler.
        list.addFooterView(View.inflate(activity, R.layout.seznam_znamek_footer_view, null), null, false);
        list.setOnItemClickListener(this);
        // patička a její výchozí okraj
        LinearLayout paticka = rootView.findViewById(R.id.paticka);
        int defMargin = getResources().getDimensionPixelOffset(R.dimen.paticka_margin);
        // vazba scrolleru na změnu pro scrolling knihovny FAB
        ScrollViewHelper scroller = new ScrollViewHelper(paticka, defMargin);
        scroller.attachToListView(list);
        ImageButton www = rootView.findViewById(R.id.btn_www);
        www.setOnClickListener(v -> {
            ZnamkyDB instance = ZnamkyDB.getInstance(activity);
            TblTypZnamky tblTypZnamky = new TblTypZnamky(instance.getReadableDatabase(), activity);
            TypZnamkyModel itemTypZnamky = tblTypZnamky.getItem(typZnamkyId);
            instance.closeDatabase();
            String url = itemTypZnamky.getWww();
            if (TextUtils.isEmpty(url))
                return;
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://" + url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        });

        info_pocetZaznamu = rootView.findViewById(R.id.info_pocetZaznamu);
        info_pocetZaznamuSbirka = rootView.findViewById(R.id.info_pocetZaznamuSbirka);
        info_pocetZaznamuPlan = rootView.findViewById(R.id.info_pocetZaznamuPlan);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In action mode a click only toggles the row; otherwise the scroll position is saved so
        // the list comes back to the same place on return.
        if (mActionMode != null) {
            onListItemSelect(position);
        } else {
            index = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
            selected = position;
            if (dualPane) {
                view.setSelected(true);
            }
            // The activity gets the clicked id together with the ids of all listed items in order.
            activity.onStampClicked(id, typZnamkyId, itemsIds);
        }
    }

    /**
     * Null locations are ignored. The isAdded check guards the reload, which needs the fragment's
     * resources and views.
     */
    public void onLocationUpdate(Location location) {
        if (location != null) {
            // uloží si aktuální polohu
            currentLocation = location;
            if (isAdded()) {
                updateList(true);   // true udržuje aktuální scroll pozici
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads without saving the scroll position, so it restores what onActivityCreated or the
        // last click stored.
        updateList(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // pokud nenastavím aktuální pozici, vrátí to fragment na začátek seznamu
        outState.putInt("index", getListView().getFirstVisiblePosition());
        View v = getListView().getChildAt(0);
        outState.putInt("top", (v == null) ? 0 : v.getTop());
        outState.putInt("selected", getListView().getSelectedItemPosition());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle at RESUMED, so the filter item shows only while the fragment
        // is resumed and is removed with its view.
        requireActivity().addMenuProvider(new MenuProvider() {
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

    /**
     * Reloads without saving the current scroll position, restoring the last saved one instead.
     */
    public void reloadView() {
        updateList(activity.getSearchQuery());
    }

    public void setTypZnamkyId(int typZnamkyId) {
        this.typZnamkyId = typZnamkyId;
    }

    public void updateList(String searchQuery) {
        updateList(searchQuery, false);
    }

    /**
     * Optionally saves the scroll state, queries the items with the search query and current
     * location, installs a new adapter, swaps between the list and the empty view, restores scroll
     * and checked row, then fills the three header counters.
     */
    public void updateList(String searchQuery, boolean saveScrollPosition) {
        if (saveScrollPosition) {
            index = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
            selected = getListView().getSelectedItemPosition();
        }
        ZnamkyDB dbh = ZnamkyDB.getInstance(activity);
        ArrayList<SimpleViewPredmet> data = dbh.getPredmetTable(typZnamkyId)
                .getSeznamPredmetuView(this, searchQuery, currentLocation);
        dbh.closeDatabase();

        // itemsIds is rebuilt in the same order as data, so list positions map onto it directly.
        itemsIds = new ArrayList<>();
        int sbirkaZnamkySeznam = 0;
        int chybiSeznam = 0;
        int planSeznam = 0;
        int neziskanoMamPredmetSeznam = 0;
        for (SimpleViewPredmet item : data) {
            itemsIds.add((int) item.getPredmet().getId());
        }
        seznamAdapter = new ZnamkySeznamAdapter(activity, data);
        list.setAdapter(seznamAdapter);
        if (seznamAdapter.getCount() > 0) {
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        // nastavení pozice scrollbaru, zvýraznění aktivního prvku
        if (index != -1) {
            getListView().setSelectionFromTop(index, top);
        }
        if (selected != ListView.INVALID_POSITION) {
            getListView().setItemChecked(selected, true);
        }
        info_pocetZaznamu.setText(String.valueOf(data.size()));

        // Only four states are counted; NEZISKANO and NECHCI_ZISKAT rows appear only in the total.
        for (SimpleViewPredmet model : data) {
            if (model.getPredmet().getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
                sbirkaZnamkySeznam++;
            } else if (model.getPredmet().getZiskano() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
                chybiSeznam++;
            } else if (model.getPredmet().getZiskano() == PredmetBaseModel.NEZISKANO_V_PLANU) {
                planSeznam++;
            } else if (model.getPredmet().getZiskano() == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) {
                neziskanoMamPredmetSeznam++;
            }
        }

        // Span offsets rely on the separators " " and " + ": for a 10-character label with counts
        // 12 and 3 the text is label + " 12 + 3", the first span covers 11 to 13 and the second 16
        // to 17. Changing either separator shifts the colors.
        String sbirkaText = String.valueOf(sbirkaZnamkySeznam);
        String chybiText = String.valueOf(chybiSeznam);
        String info = getResources().getString(R.string.info_pocetSbirka);
        SpannableString infoSpan = new SpannableString(info + " " + sbirkaText + " + " + chybiText);
        infoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorSbirka),
                info.length() + 1, (info + sbirkaText).length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoSpan.setSpan(new ForegroundColorSpan(activity.attrResources.colorChybiPredmet),
                (info + sbirkaText).length() + 4, (info + sbirkaText + chybiText).length() + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info_pocetZaznamuSbirka.setText(infoSpan);

        // Same layout and offset arithmetic as the collection line, for plan and owned-item
        // counts.
        String planText = String.valueOf(planSeznam);
        String neziskanoMamPredmetText = String.valueOf(neziskanoMamPredmetSeznam);
        String infoPlan = getResources().getString(R.string.info_pocetPlan);
        SpannableString infoSpanPlan = new SpannableString(infoPlan + " " + planText + " + " + neziskanoMamPredmetText);
        infoSpanPlan.setSpan(new ForegroundColorSpan(activity.attrResources.colorPlan),
                infoPlan.length() + 1, (infoPlan + planText).length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoSpanPlan.setSpan(new ForegroundColorSpan(activity.attrResources.colorNeziskanoMamPredmet),
                (infoPlan + planText).length() + 4, (infoPlan + planText + neziskanoMamPredmetText).length() + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info_pocetZaznamuPlan.setText(infoSpanPlan);
    }

    /**
     * Shows the alert icon whenever the filters of this stamp type differ from their defaults.
     */
    public void updateMenuFiltersIcon() {
        if (menuFilters == null)
            return;
        if (SeznamFiltersDialog.isDefaults(getContext(), typZnamkyId)) {
            menuFilters.setIcon(R.drawable.ic_filter_list_white_24dp);
        } else {
            menuFilters.setIcon(R.drawable.ic_filter_list_alert_white_24dp);
        }
    }

    /**
     * Kontextové menu Actionbaru pro hromadné označování bojovek.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Sharing ends the mode at once; deleting leaves it open until the API callback in
            // bjzSmazat finishes it and reloads.
            if (item.getItemId() == R.id.menu_bjz_sdilet) {
                createStartMailIntent();
                mode.finish(); // Action picked, so close the CAB
                return true;
            } else if (item.getItemId() == R.id.menu_bjz_smazat) {
                bjzSmazat();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.activity_seznam_selected, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection and the field, so the next selection starts a fresh action
            // mode.
            seznamAdapter.removeSelection();
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode its menu needs no update.
            return false;
        }
    }
}
