/*
 * Robolectric tests for ZnamkySeznamActivity, which setUp reaches by clicking the first progress
 * bar in the home screen's collection layout. They check the rows of a type, switching types with
 * the toolbar spinner, the intent a row opens, search, sorting, the region filter, and the context
 * menu that moves an item into the collection, the plan and back. A separate test checks the
 * region filter on a stamp table straight through the database. contextMenu() fills the menuDialog
 * and menuTitles fields that pick() then uses, so pick() must follow a contextMenu() call.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.belralix.turistickeznamky.db.Tbl2_abstract_base_predmet;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.filters.FilterItem;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import standin.DataServer;

/** The item list of a type, from the home screen's progress bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
public class ItemListTest {
    /**
     * Catalogue server for the test, stopped in tearDown.
     */
    private DataServer data;
    /**
     * The list activity started by the progress-bar click in setUp.
     */
    private ZnamkySeznamActivity seznam;
    /**
     * The activity's ListView, which may hold footer rows after its items.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        data = Host.loadCatalogue();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Idles a full second so the home screen has built its progress bars before they are
        // searched.
        Host.idle(1000);
        ViewGroup sbirka = home.findViewById(R.id.mojeSbirkaLayout);
        // Stops at the first TextProgressBar, as soon as clicking it has given an activity.
        for (int i = 0; seznam == null && i < sbirka.getChildCount(); i++) {
            if (sbirka.getChildAt(i) instanceof TextProgressBar) {
                sbirka.getChildAt(i).performClick();
                seznam = (ZnamkySeznamActivity) Host.nextActivity(home);
            }
        }
        Host.idle(500);
        // The list is found by the framework's android.R.id.list id.
        list = seznam.findViewById(android.R.id.list);
    }

    @After
    public void tearDown() {
        data.stop();
    }

    @Test
    public void typeListShowsItsItemsAndARowOpensTheDetail() {
        // Ten items of type 1, ordered by number; rows() joins each item's number and name.
        assertEquals("1 Sněžka, 2 Hrad Karlštejn, 3 Praděd, 4 Pravčická brána, 5 Propast Macocha, "
                + "6 Stezka korunami stromů Lipno, 7 Hrad Bouzov, 8 Ještěd, 9 Zámek Lednice, 10 Radhošť", rows());
        assertEquals("10", text(R.id.info_pocetZaznamu));

        AppCompatSpinner spinner = findSpinner(seznam.findViewById(R.id.toolbar));
        // The spinner's entry 1 is the annual stamps type; selecting it reloads the list with that
        // type's two items.
        assertEquals("Výroční turistické známky (Česko)", spinner.getItemAtPosition(1).toString());
        spinner.setSelection(1);
        Host.idle(500);
        assertEquals("1 Slavnosti pětilisté růže 2025, 2 Výstup na Praděd – jubilejní ročník", rows());

        // Clicking row 1 sends its id, 202, and the type id, and passes every listed id in list
        // order, here 201 and 202, for paging in the detail.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent detail = shadowOf(seznam).getNextStartedActivity();
        assertEquals(ZnamkaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(202L, detail.getLongExtra("itemId", -1));
        assertEquals(TblTypZnamky.VYROCNI_CZ_ID, detail.getIntExtra("itemTypeId", -1));
        assertEquals(new ArrayList<>(Arrays.asList(201, 202)), detail.getIntegerArrayListExtra("items"));
    }

    @Test
    public void searchFilterAndSortChangeTheList() {
        Menu menu = ((Toolbar) seznam.findViewById(R.id.toolbar)).getMenu();
        MenuItem hledat = menu.findItem(R.id.action_search);
        hledat.expandActionView();
        SearchView searchView = (SearchView) hledat.getActionView();
        // "kar" matches Hrad Karlštejn, so the match ignores case; "10" matches by number, and 10
        // Radhošť is the only row left.
        searchView.setQuery("kar", false);
        assertEquals("2 Hrad Karlštejn", rows());
        searchView.setQuery("10", false);
        assertEquals("10 Radhošť", rows());
        // This query also sets the show_backup_db_btn preference to true, yet the list keeps the
        // previous result.
        searchView.setQuery("zobrazzalohudb", false);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(seznam).getBoolean("show_backup_db_btn", false));
        assertEquals("10 Radhošť", rows());
        // Collapsing the search shows all ten rows again.
        hledat.collapseActionView();
        assertEquals("10", text(R.id.info_pocetZaznamu));

        // the Pro-only sort by acquisition date stays hidden
        assertTrue(!menu.findItem(R.id.sort_by_datum_ziskani).isVisible());
        // Sorting by name, then switching descending on, puts Zámek Lednice first and Stezka
        // before Sněžka, since "Sn" sorts below "St".
        menu.performIdentifierAction(R.id.sort_by_nazev, 0);
        menu.performIdentifierAction(R.id.sort_desc_on, 0);
        assertTrue(rows().startsWith("9 Zámek Lednice, 6 Stezka korunami stromů Lipno, 1 Sněžka, 10 Radhošť"));
        // The chosen column and direction are saved for type 1, where SeznamFiltersHelper reads
        // them back.
        assertEquals(1, SeznamFiltersHelper.getOrderByColumnId(seznam, 1));
        assertTrue(SeznamFiltersHelper.getOrderDesc(seznam, 1));

        menu.performIdentifierAction(R.id.filters, 0);
        Host.idle(300);
        androidx.appcompat.app.AlertDialog filtry = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup polozky = filtry.findViewById(R.id.filters);
        // Clicks the filter row whose label is the region filter's name, which opens the list of
        // regions.
        for (int i = 0; i < polozky.getChildCount(); i++) {
            TextView nazev = polozky.getChildAt(i).findViewById(R.id.text1);
            if (nazev.getText().toString().equals(seznam.getString(R.string.filtr_oblast))) nazev.performClick();
        }
        Host.idle(300);
        androidx.appcompat.app.AlertDialog oblasti = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView volby = oblasti.getListView();
        // Entry 1 is Beskydy; with entries 0 and 1 both checked, only Radhošť is left after OK.
        assertEquals("Beskydy", volby.getAdapter().getItem(1));
        volby.performItemClick(null, 0, 0);
        volby.performItemClick(null, 1, 0);
        oblasti.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertEquals("10 Radhošť", rows());
        // Once a region is set, the filters for type 1 no longer count as defaults.
        assertTrue(!SeznamFiltersDialog.isDefaults(seznam, 1));

        // Clicking the first row's label brings the count back to all ten items.
        polozky.getChildAt(0).findViewById(R.id.text1).performClick();
        Host.idle(300);
        assertEquals("10", text(R.id.info_pocetZaznamu));
    }

    @Test
    public void aRegionFilterNarrowsAStampList() {
        // Writes two stamp lines whose last fields are 2 and 3; the region preference for the
        // stamp type is set to "3", so only the second line may pass.
        ZnamkyDB zdb = ZnamkyDB.getInstance(seznam);
        Tbl2_abstract_base_predmet stamps = zdb.getPredmetTable(TblTypZnamky.STAMP_STITEK_ID);
        stamps.lineToDb("1;25;1;Razítko Sněžka;50.7359;15.7399;2");
        stamps.lineToDb("2;25;2;Razítko Radhošť;49.4934;18.2201;3");
        PreferenceManager.getDefaultSharedPreferences(seznam).edit()
                .putString(FilterItem.createKey(seznam, R.string.pref_filtr_oblast_key, TblTypZnamky.STAMP_STITEK_ID), "3").commit();
        // An empty query with a null second argument still applies the region preference stored
        // for that type.
        List<PredmetSimpleModel> filtered = stamps.getSeznamPredmetu("", null);
        zdb.closeDatabase();
        assertEquals(1, filtered.size());
        assertEquals("Razítko Radhošť", filtered.get(0).getNazev());
    }

    @Test
    public void contextMenuPutsAnItemInTheCollectionAndTakesItOut() {
        // Row 1 is Hrad Karlštejn, id 102; an item not yet acquired gets these six actions.
        assertEquals(Arrays.asList("Přidat do sbírky", "Navštíveno, chybí známka", "Přidat do plánu", "Nechci získat",
                "Nenavštíveno, mám předmět", "Byl jsem zde"), contextMenu(1));
        pick("Přidat do sbírky");
        assertEquals(PredmetBaseModel.ZISKANO_VE_SBIRCE, item(1).getPredmet().getZiskano());
        // Adding to the collection updates the collection counter and the database row for id 102.
        assertEquals("Ve sbírce: 1 + 0", text(R.id.info_pocetZaznamuSbirka));
        ZnamkyDB db = ZnamkyDB.getInstance(seznam);
        assertEquals(PredmetBaseModel.ZISKANO_VE_SBIRCE, db.getPredmetTable(1).getPredmetDetail(102).getZiskano());
        db.closeDatabase();

        // An item in the collection offers only removal.
        assertEquals(Arrays.asList("Odebrat ze sbírky"), contextMenu(1));
        pick("Odebrat ze sbírky");
        assertEquals(PredmetBaseModel.NEZISKANO, item(1).getPredmet().getZiskano());

        contextMenu(1);
        pick("Přidat do plánu");
        // After adding to the plan, the plan counter shows it, and the menu changes to these four
        // actions.
        assertEquals("V plánu: 1 + 0", text(R.id.info_pocetZaznamuPlan));
        assertEquals(Arrays.asList("Navštíveno, chybí známka", "Přidat do sbírky", "Odebrat ze sbírky", "Byl jsem zde"),
                contextMenu(1));
        pick("Přidat do sbírky");
        assertEquals(PredmetBaseModel.ZISKANO_VE_SBIRCE, item(1).getPredmet().getZiskano());
        // Collecting from the plan also stores an acquisition time above zero.
        assertTrue(item(1).getPredmet().getZiskanoDatum() > 0);
    }

    /**
     * The latest context menu and its titles, kept for pick().
     */
    private AlertDialog menuDialog;
    private List<String> menuTitles;

    /**
     * Opens the context menu of the row at the position and returns its titles in adapter order;
     * Robolectric shows the menu as a dialog.
     */
    private List<String> contextMenu(int position) {
        list.showContextMenuForChild(list.getChildAt(position));
        Host.idle(300);
        menuDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        menuTitles = new ArrayList<>();
        for (int i = 0; i < menuDialog.getListView().getAdapter().getCount(); i++)
            menuTitles.add(menuDialog.getListView().getAdapter().getItem(i).toString());
        return menuTitles;
    }

    private void pick(String title) {
        // Clicks the entry by its index in menuTitles; a title not in the menu gives index -1.
        menuDialog.getListView().performItemClick(null, menuTitles.indexOf(title), 0);
        Host.idle(300);
    }

    private SimpleViewPredmet item(int position) {
        return (SimpleViewPredmet) list.getAdapter().getItem(position);
    }

    private String rows() {
        StringBuilder out = new StringBuilder();
        // Leaves out footer rows, so only items are read, as "number name" joined by ", ".
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (i > 0) out.append(", ");
            out.append(item(i).getPredmet().getCislo()).append(' ').append(item(i).getPredmet().getNazev());
        }
        return out.toString();
    }

    private String text(int id) {
        return ((TextView) seznam.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first spinner among the toolbar's direct children, or null when there is none;
     * deeper levels are not searched.
     */
    private static AppCompatSpinner findSpinner(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof AppCompatSpinner) return (AppCompatSpinner) child;
        }
        return null;
    }
}
