/*
 * Robolectric tests for MapaFragment, opened from HomeActivity's drawer, and for MapaActivity,
 * opened from an item's detail. Native graphics mode lets a test compare marker icon pixels with a
 * drawable. Each test loads the catalogue, opens the map, lets the marker loading settle, gets the
 * GoogleMap through map(), and reads its markers by reflection. The tests check markers only
 * inside the visible bounds, the type filter, search with the info window that opens the detail,
 * and the camera starting on the detail's item.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;


/** The map of the items, from HomeActivity's drawer and from an item's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    /**
     * Application context, shared by the preferences, the database and the resources used here.
     */
    private final Context context = Host.app();

    @Test
    public void onlyItemsInsideTheBoundsGetMarkersWithTheStateIcon() throws Exception {
        // The server returned by loadCatalogue is stopped at once; nothing later in these tests
        // calls it.
        Host.loadCatalogue().stop();
        // Puts one item into the collection, so its marker must show the collection image.
        ZnamkyDB.getInstance(context).insertDoSbirky(2, 1, PredmetBaseModel.ZISKANO_VE_SBIRCE, 0);
        // With the marker-size setting at "0", the icon checked below must be 30 dp times 1.25
        // wide.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.settings_mapa_velikost_znacek_key), "0").commit();
        // Grants fine location and simulates a GPS fix at 49.95, 14.2; the camera centres on it
        // and my-location turns on.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.95);
        here.setLongitude(14.2);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        GoogleMap map = map(openFromDrawer());

        assertEquals(49.95, map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(map.isMyLocationEnabled());
        List<Marker> markers = markers(map);
        // Only Hrad Karlštejn lies inside the visible region around that fix, so it gets the only
        // marker.
        assertEquals(1, markers.size());
        assertEquals("Hrad Karlštejn", markers.get(0).getSnippet());
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(markers.get(0).getPosition()));
        Bitmap icon = markers.get(0).getIcon().getBitmap();
        assertEquals((int) (Utils.convertDpToPixels(30, context) * 1.25), icon.getWidth());
        Bitmap sbirka = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mapa_sbirka);
        // The centre pixel of the collection drawable must equal the icon's pixel at three
        // quarters of its height, where the state image sits.
        assertEquals(sbirka.getPixel(sbirka.getWidth() / 2, sbirka.getHeight() / 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() * 3 / 4));
    }

    @Test
    public void aTypeFilterRemovesThatTypesMarkers() throws Exception {
        Host.loadCatalogue().stop();
        MapaFragment fragment = openFromDrawer();
        GoogleMap map = map(fragment);
        // Praděd is on the map as a stamp (type 1, zIndex 100) and as a sticker (type 19, zIndex 80)
        assertEquals(2, markers(map).size());

        ((HomeActivity) fragment.requireActivity()).getToolbar().getMenu().performIdentifierAction(R.id.filters, 0);
        Host.idle(500);
        ViewGroup rows = dialog(fragment.requireActivity(), "mapFiltersDialog").findViewById(R.id.filters);
        rows.getChildAt(1).findViewById(R.id.text1).performClick();
        Host.idle(500);
        AlertDialog types = dialog(fragment.requireActivity(), "listFiltersDialog");
        ListView list = types.getListView();
        String stamps = context.getString(TblOfiTyp.getNazevRes(context, TblOfiTyp.TYP_TZ));
        for (int i = 0; i < list.getCount(); i++) {
            if (stamps.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // The stamp marker at z-index 100 is gone; the sticker marker at 80 remains.
        assertEquals(1, markers(map).size());
        assertEquals(80f, markers(map).get(0).getZIndex(), 0f);
    }

    @Test
    public void aSearchMovesTheCameraAndTheInfoWindowOpensTheDetail() throws Exception {
        Host.loadCatalogue().stop();
        MapaFragment fragment = openFromDrawer();
        GoogleMap map = map(fragment);
        HomeActivity home = (HomeActivity) fragment.requireActivity();
        home.getToolbar().getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) home.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Sněž", false);
        // "Sněž" gives two suggestions; the first is chosen through the text field's item
        // listener, as a tap would choose it.
        assertEquals(2, search.getSuggestionsAdapter().getCount());
        ((SearchView.SearchAutoComplete) search.findViewById(androidx.appcompat.R.id.search_src_text))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
        settle();

        // The camera moves to Sněžka's coordinates, and its info window opens the detail for id
        // 101 of type 1.
        assertEquals(50.7360, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15.7399, map.getCameraPosition().target.longitude, 1e-9);
        map.performInfoWindowClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ZnamkaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra(ZnamkaDetailActivity.EXTRA_ID, 0));
        assertEquals(1, detail.getIntExtra(ZnamkaDetailActivity.EXTRA_TYP_ID, 0));
    }

    @Test
    public void mapaActivityOpensOnTheItemOfTheDetail() throws Exception {
        Host.loadCatalogue().stop();
        // Opens the detail of item 105 and starts the map from its menu.
        Intent intent = new Intent(context, ZnamkaDetailActivity.class)
                .putExtra(ZnamkaDetailActivity.EXTRA_ID, 105L).putExtra(ZnamkaDetailActivity.EXTRA_TYP_ID, 1);
        Activity detail = Robolectric.buildActivity(ZnamkaDetailActivity.class, intent).setup().visible().get();
        Host.idle(500);
        shadowOf(detail).clickMenuItem(R.id.menu_zobrazit_na_mape);
        MapaActivity mapa = (MapaActivity) Host.nextActivity(detail);
        Host.idle(500);
        // With the permission refused, the map must not show my location.
        Host.answerPermissions(mapa, false);
        settle();

        GoogleMap map = map((MapaFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(49.3731, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16.7297, map.getCameraPosition().target.longitude, 1e-9);
        assertFalse(map.isMyLocationEnabled());
        // The item from the detail gets the first marker, and its info window is open.
        Marker start = markers(map).get(0);
        assertEquals("Propast Macocha", start.getSnippet());
        assertTrue(start.isInfoWindowShown());
    }


    /**
     * Selects the map entry in the drawer, answers the permission request with yes, waits for the
     * markers and returns the fragment in the frame container.
     */
    private static MapaFragment openFromDrawer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_mapa));
        Host.idle(500);
        Host.answerPermissions(home, true);
        settle();
        return (MapaFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Lets the map's marker loads (a worker thread, then the main looper) finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Host.idle(200);
            Thread.sleep(50);
        }
    }

    /**
     * getMapAsync hands over the map in a callback; the one-element array lets the lambda store
     * it, and idling runs that callback. The result is null if the callback has not run.
     */
    private static GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        Host.idle(0);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws Exception {
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map);
    }

    /**
     * Gets the dialog of the dialog fragment shown under the tag; a tag with no fragment throws a
     * NullPointerException.
     */
    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
