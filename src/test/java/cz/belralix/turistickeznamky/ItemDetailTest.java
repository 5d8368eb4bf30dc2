/*
 * Robolectric tests for ZnamkaDetailActivity, opened on item 101 of type 1 with the ids 101, 102
 * and 103 to page through. They check the field texts, pictures that load only after a button
 * press, paging to the next item, collecting and rating the item from the floating menu, the
 * note-and-date dialog, and the intents the toolbar menu starts. setUp gives each test a fresh
 * catalogue and tearDown stops it. A test must call open() before it uses the detail field or the
 * helpers menu(), stored() and texts().
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import standin.DataServer;

/** The item detail, opened with the list's intent for Sněžka (id 101) among the first three items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
public class ItemDetailTest {
    /**
     * Server handle from Host.loadCatalogue; tearDown stops it after every test.
     */
    private DataServer data;
    /**
     * Set only by open(), so it stays null in a test until that call.
     */
    private ZnamkaDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        data = Host.loadCatalogue();
    }

    @After
    public void tearDown() {
        data.stop();
    }

    /**
     * Sets itemId as a long and itemTypeId as an int, plus the Integer id list that the pager
     * pages through; a test reads back the same extras from a list row, with these types.
     */
    private void open() {
        Intent intent = new Intent(Host.app(), ZnamkaDetailActivity.class)
                .putExtra("itemId", 101L).putExtra("itemTypeId", 1)
                .putIntegerArrayListExtra("items", new ArrayList<>(Arrays.asList(101, 102, 103)));
        // setup().visible() takes the activity through its lifecycle and attaches its window, so
        // the clicks and view lookups below act on a laid-out screen.
        detail = Robolectric.buildActivity(ZnamkaDetailActivity.class, intent).setup().visible().get();
        Host.idle(500);
    }

    @Test
    public void showsFieldsAndPicturesAndPagesToTheNextItem() throws Exception {
        open();
        // Flattens every visible text in the scroll layout, in screen order, into one "a | b | "
        // string, so one assertion can check both the labels and their values.
        String texty = texts(detail.findViewById(R.id.scrollViewLayout));
        // startsWith, because the description and sales-point blocks checked next follow this
        // header; coordinates show five decimals with N/E.
        assertTrue(texty, texty.startsWith("Sněžka | Není ve sbírce | Informace | Typ předmětu | Turistické známky (Česko) | "
                + "Kategorie | Hory a rozhledny | Nálepka | 1 nálepka (1) | Oblast | Krkonoše | Okres | Trutnov | "
                + "Město | Pec pod Sněžkou | GPS | 50.73600°N, 15.73990°E |"));
        // The \n inside the description shows that a line break in the text stays within one
        // TextView rather than splitting it into two.
        assertTrue(texty, texty.contains("Popis | Nejvyšší hora Česka (1603 m n. m.).\nZnámku prodává poštovna na vrcholu; "
                + "v zimě jen o víkendech. | Prodejní místa | Infocentrum Pec pod Sněžkou | GPS | 50.69240°N, 15.73300°E | "
                + "Adresa | Pec pod Sněžkou 172; 542 21 Pec pod Sněžkou | Po–Ne 8:00–17:00 |"));

        // on the host's mobile data with "only over Wi-Fi" set (the default), pictures wait for the button
        assertEquals(View.GONE, detail.findViewById(R.id.znamkaImagesGrid).getVisibility());
        // Clicking the preview button brings the grid's first picture into the adapter as an
        // ImageView.
        detail.findViewById(R.id.zobrazitNahledy).performClick();
        ImageView obrazek = (ImageView) ((GridView) detail.findViewById(R.id.znamkaImagesGrid)).getAdapter().getItem(0);
        // Polls at most 100 times, with a 50 ms sleep and a 50 ms idle each, so roughly 10 s at
        // most; it stops as soon as the loaded bitmap replaces the placeholder drawable.
        for (int i = 0; i < 100 && !(obrazek.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            Host.idle(50);
        }
        assertTrue(obrazek.getDrawable() instanceof BitmapDrawable);
        // With the Wi-Fi-only key set to false, Utils.stahovatObrazek allows the download on the
        // current connection too.
        PreferenceManager.getDefaultSharedPreferences(detail).edit()
                .putBoolean(detail.getString(R.string.settings_stahovat_obrazky_wifi_key), false).commit();
        assertTrue(Utils.stahovatObrazek(detail));

        ((ViewPager) detail.findViewById(R.id.tabanim_viewpager)).setCurrentItem(1);
        Host.idle(500);
        assertEquals("Číslo 2", detail.getSupportActionBar().getTitle());
        // A pager page's fragment is found by the tag that makeFragmentName builds from the pager
        // id and the position.
        ViewGroup stranka = (ViewGroup) detail.getSupportFragmentManager()
                .findFragmentByTag(MyFragmentPagerAdapter.makeFragmentName(R.id.tabanim_viewpager, 1)).getView();
        assertEquals("Hrad Karlštejn", ((TextView) stranka.findViewById(R.id.nazev)).getText().toString());
    }

    @Test
    public void actionMenuCollectsTheItemThenRatingAndNoteAreStored() {
        open();
        FloatingActionsMenu fab = detail.findViewById(R.id.fab_menu);
        // Before collecting, the add-to-plan button shows; after collecting it is gone and the
        // remove-from-collection button shows instead.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab_add_plan).getVisibility());
        // The sub-buttons are clicked with the menu expanded, as a user would click them.
        fab.expand();
        detail.findViewById(R.id.fab_add_sbirka).performClick();
        Host.idle(300);
        assertEquals("Ve sbírce", ((TextView) detail.findViewById(R.id.ziskanoText)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab_remove_sbirka).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.fab_add_plan).getVisibility());

        RatingBar hodnoceni = detail.findViewById(R.id.ratingBar);
        // The bar has three stars, so a rating of 2 lies inside its range.
        assertEquals(3, hodnoceni.getNumStars());
        // setRating alone calls the listener with fromUser false, so the listener is also called
        // directly with fromUser true, as a touch would call it.
        hodnoceni.setRating(2);
        hodnoceni.getOnRatingBarChangeListener().onRatingChanged(hodnoceni, 2, true);
        // The rating button stores the value; stored() then reads it back from the database, not
        // from the screen.
        detail.findViewById(R.id.ratingBar_btn).performClick();
        Host.idle(300);
        assertEquals(PredmetBaseModel.ZISKANO_VE_SBIRCE, stored().getZiskano());
        assertEquals(2f, stored().getMojeHodnoceni(), 0f);

        // the edit entry is Pro-only; the dialog itself is started past that check
        assertFalse(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_sbirka_edit).isVisible());
        // The same id and type as the opened item, so the dialog edits the row that stored()
        // reads.
        EditSbirkaDialogFragment.newInstance(101, 1).show(detail.getSupportFragmentManager(), "editSbirkaDialogFragment");
        Host.idle(300);
        // The dialog fragment shows an AlertDialog, which Robolectric reports as the latest
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.poznamka)).setText("Mlha, ale razítko mám.");
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2024, Calendar.JULY, 14);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        // Only year, month and day are compared, so the time of day saved with the date does not
        // matter.
        Calendar datum = Calendar.getInstance();
        datum.setTimeInMillis(stored().getZiskanoDatum());
        assertEquals("Mlha, ale razítko mám.", stored().getPoznamka());
        assertEquals(Arrays.asList(2024, Calendar.JULY, 14),
                Arrays.asList(datum.get(Calendar.YEAR), datum.get(Calendar.MONTH), datum.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void menuIntentsCarryTheLinkPositionAndText() {
        // Registers one app that answers a geo: view intent before the detail opens; the
        // navigation intent must then target that app's package.
        ResolveInfo mapy = new ResolveInfo();
        mapy.activityInfo = new ActivityInfo();
        mapy.activityInfo.packageName = "cz.seznam.mapy";
        mapy.activityInfo.name = "cz.seznam.mapy.MapActivity";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:1,1")), mapy);
        open();

        // Each web entry starts a view intent whose data is the item's page or the place's page.
        assertEquals(Uri.parse("https://web.example/znamky/klasicke/1"), menu(R.id.menu_zobrazit_web_znamky).getData());
        assertEquals(Uri.parse("https://www.example.org/snezka"), menu(R.id.menu_zobrazit_web_mista).getData());

        // The started intent carries the real navigation intent in EXTRA_INTENT.
        Intent navigace = menu(R.id.menu_navigovat).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("cz.seznam.mapy", navigace.getPackage());
        // The coordinates appear twice with six decimals, once as the point and once as the q
        // parameter.
        assertEquals(Uri.parse("geo:50.736000,15.739900?q=50.736000,15.739900"), navigace.getData());

        Intent mapa = menu(R.id.menu_zobrazit_na_mape);
        assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
        // The map intent carries the coordinates as doubles and the start id and type id as longs.
        assertEquals(50.736, mapa.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(15.7399, mapa.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(101L, mapa.getLongExtra("startId", 0));
        assertEquals(1L, mapa.getLongExtra("startTypId", 0));

        Intent sdileni = menu(R.id.menu_sdilet_url_znamky).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sdileni.getAction());
        // The subject is the item's number and name joined by " - "; the text is the stamp's web
        // link.
        assertEquals("1 - Sněžka", sdileni.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://web.example/znamky/klasicke/1", sdileni.getStringExtra(Intent.EXTRA_TEXT));

        // a picture goes to the other app as a content URI that it may read
        Utils.share(detail, "1 - Sněžka", "https://web.example/znamky/klasicke/1",
                new File(Environment.getExternalStorageDirectory(), "Android/data/" + detail.getPackageName() + "/files/1.png").getPath());
        sdileni = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) sdileni.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((sdileni.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Runs a toolbar menu action and returns the next intent the activity started, or null if it
     * started none; each call removes that intent from Robolectric's queue.
     */
    private Intent menu(int id) {
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(id, 0);
        return shadowOf(detail).getNextStartedActivity();
    }

    /**
     * Opens the database, reads item 101 from the type 1 table and closes it again, so each call
     * sees the latest writes.
     */
    private PredmetModel stored() {
        ZnamkyDB db = ZnamkyDB.getInstance(detail);
        PredmetModel predmet = db.getPredmetTable(1).getPredmetDetail(101);
        db.closeDatabase();
        return predmet;
    }

    /**
     * Depth-first walk: a view that is not VISIBLE adds nothing, and neither do its children; a
     * TextView with empty text is skipped. A visible TextView holding "Sněžka" adds "Sněžka | ".
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
