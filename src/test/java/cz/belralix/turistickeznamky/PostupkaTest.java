/*
 * Robolectric tests for postupky: whether the drawer shows the entry for the chosen types, and how
 * PostupkaFragment's grid builds, changes and removes them through the action mode a long press
 * opens. They also cover a joker in a postupka, how back is handled in the selection below API 33,
 * and PostupkaDetailActivity with its premium item. select() opens the action mode whose menu each
 * step then uses, and postupka() reads the stored result back from the database.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import cz.belralix.turistickeznamky.adapters.PostupkaGridViewAdapter;
import cz.belralix.turistickeznamky.db.TblPostupka;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetPostupkaSimpleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;


/** Postupky: the drawer item, the grid of PostupkaFragment with its action mode, PostupkaDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class PostupkaTest {
    /**
     * Application context for preferences and the database.
     */
    private final Context context = Host.app();

    @Test
    public void theDrawerShowsPostupkyOnlyForTheirTypes() throws Exception {
        // From a reset state, the drawer entry shows with type 16 among the chosen types, and not
        // with types 2 and 19 alone.
        Host.reset();
        assertFalse(drawerItem("2;19").isVisible());
        assertTrue(drawerItem("2;16").isVisible());
    }

    @Test
    public void tenChosenNumbersMakeAPostupkaThatTheGridShows() throws Exception {
        Host.loadCatalogue().stop();
        PostupkaFragment fragment = openFromDrawer();
        GridView grid = fragment.requireView().findViewById(R.id.postupkaGridView);
        // A long press at position 0 selects ten cells in a row, numbers 1 to 10.
        ActionMode mode = select(fragment, grid, 0);
        assertEquals(10, ((PostupkaGridViewAdapter) grid.getAdapter()).getSelectedCount());
        mode.getMenu().performIdentifierAction(R.id.menu_postupka_pridat_sbirka, 0);

        // The first postupka stores numbers 1 to 10, and every cell of the grid shows its id and
        // state.
        PostupkaItem postupka = postupka(1);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, postupka.getCisla());
        assertEquals(PredmetBaseModel.ZISKANO_VE_SBIRCE, postupka.getZiskano());
        for (int i = 0; i < 10; i++) {
            assertEquals(postupka.getId(), item(grid, i).getIdPostupka());
            assertEquals(PredmetBaseModel.ZISKANO_VE_SBIRCE, item(grid, i).getZiskanoPostupka());
        }
        HomeActivity home = (HomeActivity) fragment.requireActivity();
        // The collection filter entry hides the collected cells; a second use shows them again.
        home.getToolbar().getMenu().performIdentifierAction(R.id.postupka_menu_filtr_sbirka, 0);
        assertEquals(0, grid.getCount());
        home.getToolbar().getMenu().performIdentifierAction(R.id.postupka_menu_filtr_sbirka, 0);
        assertEquals(10, grid.getCount());

        // taken out again; from number 2 only nine numbers are left before the end of the type
        select(fragment, grid, 0).getMenu().performIdentifierAction(R.id.menu_postupka_odebrat, 0);
        assertEquals(0, item(grid, 0).getIdPostupka());
        // From position 1 only the numbers 2 to 10 are left before the type ends, so nine are
        // selected and the tenth slot is stored as 0.
        mode = select(fragment, grid, 1);
        assertEquals(9, ((PostupkaGridViewAdapter) grid.getAdapter()).getSelectedCount());
        mode.getMenu().performIdentifierAction(R.id.menu_postupka_pridat_plan, 0);
        assertArrayEquals(new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 0}, postupka(2).getCisla());
        assertEquals(PredmetBaseModel.NEZISKANO_V_PLANU, postupka(2).getZiskano());
    }

    @Test
    public void aJokerStandsInForANumberAndIsTakenOutAgain() throws Exception {
        Host.loadCatalogue().stop();
        PostupkaFragment fragment = openFromDrawer();
        GridView grid = fragment.requireView().findViewById(R.id.postupkaGridView);
        select(fragment, grid, 0).getMenu().performIdentifierAction(R.id.menu_postupka_pridat_chybi, 0);

        // Position 3 holds number 4, so the stored joker is 4.
        select(fragment, grid, 3).getMenu().performIdentifierAction(R.id.menu_postupka_pridat_zolika, 0);
        assertTrue(item(grid, 3).jeZolik());
        assertEquals(4, postupka(1).getZolik());
        // one joker a postupka: another number offers neither joker action
        ActionMode mode = select(fragment, grid, 4);
        assertFalse(mode.getMenu().findItem(R.id.menu_postupka_pridat_zolika).isVisible());
        assertFalse(mode.getMenu().findItem(R.id.menu_postupka_odebrat_zolika).isVisible());
        // Ends the open action mode before the next long press.
        mode.finish();

        // Removing the joker stores 0 again.
        select(fragment, grid, 3).getMenu().performIdentifierAction(R.id.menu_postupka_odebrat_zolika, 0);
        assertFalse(item(grid, 3).jeZolik());
        assertEquals(0, postupka(1).getZolik());
    }

    @Test
    public void backInTheSelectionBelowApi33IsPassedOnOnce() throws Exception {
        Host.loadCatalogue().stop();
        // the AndroidX back dispatcher that HomeActivity uses below API 33
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to API 32 by reflection; the finally block restores the real value for the
        // other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            PostupkaFragment fragment = openFromDrawer();
            select(fragment, fragment.requireView().findViewById(R.id.postupkaGridView), 0);
            // A back press with the selection open must finish the activity.
            fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            assertTrue(fragment.requireActivity().isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void theDetailShowsThePremiumItemOfThePostupka() throws Exception {
        Host.loadCatalogue().stop();
        PostupkaFragment fragment = openFromDrawer();
        GridView grid = fragment.requireView().findViewById(R.id.postupkaGridView);
        select(fragment, grid, 0).getMenu().performIdentifierAction(R.id.menu_postupka_pridat_sbirka, 0);
        // a date and a note stored while Pro was on, e.g. from a backup
        ZnamkyDB.getInstance(context).updatePostupkaZiskanoPoznamka(postupka(1).getId(), 1700000000000L, "Sněžka v mlze");
        // The menu entry opens the detail of the postupka the cell belongs to.
        select(fragment, grid, 0).getMenu().performIdentifierAction(R.id.menu_postupka_zobrazit_postupku, 0);
        PostupkaDetailActivity detail = (PostupkaDetailActivity) Host.nextActivity(fragment.requireActivity());
        Host.idle(500);
        assertEquals(10, ((GridView) detail.findViewById(R.id.predmetyGrid)).getCount());

        detail.getToolbar().getMenu().performIdentifierAction(R.id.menu_edit, 0);
        // the date-and-note block stays behind the Pro check
        assertEquals(View.GONE, detail.findViewById(R.id.pro_layout).getVisibility());
        ((EditText) detail.findViewById(R.id.premiovka_cislo)).setText("1");
        detail.findViewById(R.id.ulozit).performClick();
        Host.idle(500);

        // Saving stores premium item 1 and keeps the stored date and note unchanged.
        assertEquals(1, postupka(1).getPremiovka());
        assertEquals(1700000000000L, postupka(1).getZiskanoDatum());
        assertEquals("Sněžka v mlze", postupka(1).getPoznamka());
        // The premium text is the number label followed by "1 - " and the premium item's name.
        assertEquals(context.getString(R.string.number) + "1 - Prémiový odznak Hory",
                ((TextView) detail.findViewById(R.id.premiovka_text)).getText().toString());
        assertEquals("Prémiový předmět za postupku\ndeseti známek; číslo 1.",
                ((TextView) detail.findViewById(R.id.popis)).getText().toString());
        assertTrue(detail.getToolbar().getMenu().findItem(R.id.menu_zobrazit_web).isVisible());
        // With a premium item set, the web entry opens its page with a view intent.
        detail.getToolbar().getMenu().performIdentifierAction(R.id.menu_zobrazit_web, 0);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://web.example/premiove/1", web.getDataString());
    }


    /**
     * Saves the types setting, then builds a HomeActivity, not made visible, and returns its
     * drawer's postupka entry.
     */
    private android.view.MenuItem drawerItem(String types) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.settings_typy_sbiram_key), types).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_postupka);
    }

    private static PostupkaFragment openFromDrawer() {
        // a phone's screen is in touch mode once the user has touched it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_postupka));
        Host.idle(500);
        return (PostupkaFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A long press on the grid's cell at the position; gives the action mode it opens. */
    private static ActionMode select(PostupkaFragment fragment, GridView grid, int position) throws Exception {
        // Calls the grid's long-click listener with a null view, then reads the fragment's private
        // mActionMode; the result is null if no action mode started.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, grid.getItemIdAtPosition(position));
        Field mode = PostupkaFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(fragment);
    }

    private static PredmetPostupkaSimpleModel item(GridView grid, int position) {
        return (PredmetPostupkaSimpleModel) grid.getItemAtPosition(position);
    }

    /**
     * Reads postupka cislo from the database: 1 is the first one made in a test, 2 the second.
     */
    private PostupkaItem postupka(int cislo) {
        return TblPostupka.getItem(ZnamkyDB.getInstance(context).getDatabase(), 1, cislo);
    }
}
