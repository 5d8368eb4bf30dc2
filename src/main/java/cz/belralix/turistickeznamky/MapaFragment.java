/*
 * Shows a Google map of collectible items from the local database, drawing only items inside the
 * visible region and never more than a configured count per loading pass. onCreate reads settings
 * and start values, then initMap waits for the map, asks for fine-location permission if needed,
 * and setUpMap moves the camera and registers this fragment as the map's listeners. Each camera
 * idle runs addMarkersToMap: it prunes off-screen markers, queries the database on a single
 * background thread, then adds a random visible subset on the main thread. The selected marker is
 * tracked across reloads and saved state so its info window can be reopened. Marker icons are
 * drawn once per item category, cached, and recycled on destroy or low memory. A search action
 * feeds database matches into a suggestion list, and picking a suggestion centres the map on that
 * item.
 */
package cz.belralix.turistickeznamky;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.MenuProvider;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for camera idle, which reloads markers; marker clicks, which record the selection; info
 * window clicks, which open the detail screen; and map clicks, which clear the selection.
 */
public class MapaFragment extends SupportMapFragment implements
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener {
    /**
     * Bundle keys written by onSaveInstanceState and read back by initStartValues: the selected
     * marker's id, type and state, and the camera target and zoom.
     */
    private static final String CUR_INFO_ID = "curInfoId";
    private static final String CUR_INFO_TYP_ID = "curInfoTypId";
    private static final String CUR_INFO_ZISKANO = "curInfoZiskano";
    private static final String CUR_LAT = "curLat";
    private static final String CUR_LON = "curLon";
    private static final String CUR_ZOOM = "curZoom";
    /**
     * Fallback centre, used when there are no start coordinates or both are exactly 0.
     */
    private static final double DEF_LATITUDE = 50.068;
    private static final double DEF_LONGITUDE = 17.233;
    /**
     * Column names of the suggestion cursor built in giveSuggestions and read by onSuggestionClick
     * and the suggestions adapter.
     */
    private static final String ITEM_ID = "item_id";
    private static final String ITEM_NAME = "item_name";
    private static final String ITEM_NO = "item_no";
    private static final String ITEM_TYPE = "item_type";
    private static final String ITEM_ZISKANO = "item_ziskano";
    /**
     * Keys in the default shared preferences for the keep-screen-on choice and the chosen map
     * type.
     */
    private static final String MAPA_SCREEN_LOCKED = "mapa_screen_locked";
    private static final String MAPA_TYP = "mapa_typ";
    /**
     * Argument keys written by newInstance and read by initStartValues.
     */
    private static final String START_ID = "startId";
    private static final String START_LATITUDE = "startLatitude";
    private static final String START_LONGITUDE = "startLongitude";
    private static final String START_TYP = "startTyp";
    private static final String START_ZISKANO = "startZiskano";
    /**
     * Indices into iconsRes and so into every cached icon list, so each value must match the
     * position of its drawable there, e.g. TYP_IKONY_CHYBI = 4 picks the fifth entry,
     * ic_mapa_chybi.
     */
    private static final int TYP_IKONY_CHYBI = 4;
    private static final int TYP_IKONY_NECHCI_ZISKAT = 6;
    private static final int TYP_IKONY_NEZISKANO_MAM_ZNAMKU = 5;
    private static final int TYP_IKONY_OSTATNI = 0;
    private static final int TYP_IKONY_PLAN = 2;
    private static final int TYP_IKONY_SBIRKA = 3;
    private static final int TYP_IKONY_VYCHOZI = 1;
    private BaseSimpleActivity activity;
    /**
     * Indexed by item type id in the suggestions adapter; a null entry there yields an empty
     * abbreviation.
     */
    private ArrayList<Pair<Integer, Integer>> appWebPairs;
    private Context context;
    private LatLng coordinate;
    private SimpleCursorAdapter mAdapter;
    private GoogleMap mMap;
    private boolean mSearchCheck;
    private MenuItem menuFilters;
    private MenuItem menuLock;
    private MenuItem menuUnlock;
    /**
     * Marker whose info window is reopened after each camera idle and reload; set by marker clicks
     * and by addMarker when it is asked to show info, and cleared by map clicks.
     */
    private Marker nakliknuto;
    /**
     * Identity of the selected item, kept separately so the marker can be recreated after
     * clearHiddenMarkers or refreshMap removes it.
     */
    private ZnamkaMarkerInfo nakliknutoInfo;
    private boolean screenLocked;
    private TextView pocetPredmetuText;
    /**
     * vychoziTypZnamky comes from settings and gets the top z-index and its own icon when not yet
     * obtained; znamekMax comes from settings and limits both pruning and how many markers one
     * pass adds.
     */
    private int vychoziTypZnamky, znamekMax;

    /**
     * Order must match the TYP_IKONY_* constants, because getIkonaZnacky takes a cached descriptor
     * by that constant as list index.
     */
    private final int[] iconsRes = {
            R.drawable.ic_mapa_ostatni,
            R.drawable.ic_mapa_vychozi,
            R.drawable.ic_mapa_plan,
            R.drawable.ic_mapa_sbirka,
            R.drawable.ic_mapa_chybi,
            R.drawable.ic_mapa_koupeno,
            R.drawable.ic_mapa_nechci
    };
    /**
     * Opened lazily by getDb and closed and set to null in onPause, so every access must go
     * through getDb.
     */
    private ZnamkyDB db = null;
    /**
     * Camera zoom for setUpMap and search jumps; it stays 10 unless a saved state supplies the
     * last zoom.
     */
    private float zoom = 10;

    /**
     * Icon caches, one pair per item category; initIcons fills each on first use with one
     * descriptor per iconsRes entry, and the Zruseno variants carry struck-through text for
     * cancelled items.
     */
    private final ArrayList<BitmapDescriptor> znamkyIcons = new ArrayList<>();
    private final ArrayList<BitmapDescriptor> znamkyIconsZruseno = new ArrayList<>();
    private final ArrayList<BitmapDescriptor> nalepkyIcons = new ArrayList<>();
    private final ArrayList<BitmapDescriptor> nalepkyIconsZruseno = new ArrayList<>();
    private final ArrayList<BitmapDescriptor> stitkyIcons = new ArrayList<>();
    private final ArrayList<BitmapDescriptor> stitkyIconsZruseno = new ArrayList<>();
    private final ArrayList<BitmapDescriptor> medaileIcons = new ArrayList<>();
    private final ArrayList<BitmapDescriptor> medaileIconsZruseno = new ArrayList<>();
    /**
     * Every bitmap behind a cached descriptor, kept so clearIcons can recycle them.
     */
    private final ArrayList<Bitmap> icons = new ArrayList<>();

    /**
     * Maps each marker on the map to its item identity; addMarker checks the values with
     * ZnamkaMarkerInfo.equals so the same item in the same state is never added twice.
     */
    private final HashMap<Marker, ZnamkaMarkerInfo> mMarkersList = new HashMap<>();
    /**
     * Selection waiting to be restored from arguments or saved state; the first addMarker call
     * that adds a matching item makes it the selection and clears this field.
     */
    private ZnamkaMarkerInfo nakliknutoVychozi = null;
    /**
     * One worker thread, so database queries from overlapping camera idles run one after another;
     * once onDestroy shuts it down, addMarkersToMap returns at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used to bring query results back to the main thread, where markers and views are changed.
     */
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

//    A permission launcher that can be used to launch the runtime permission dialog
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new RequestPermission(), isGranted -> {
        // If granted, the map is requested when not ready yet, otherwise configured and filled; if
        // denied, an existing map is still configured but without the my-location layer, and no
        // markers are requested here.
        if (isGranted) {
            if (mMap == null) {
                initMap();
            } else {
                setUpMap();
                addMarkersToMap();
            }
        } else if (mMap != null) setUpMap();
    });

    private final SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Suggestions are queried only after the search action item set mSearchCheck;
            // submitting turns it off again. Returning false leaves the SearchView's default
            // handling in place.
            if (mSearchCheck) giveSuggestions(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            mSearchCheck = false;
            return false;
        }
    };

    private final SearchView.OnSuggestionListener onQuerySuggestion = new SearchView.OnSuggestionListener() {

        @Override
        public boolean onSuggestionClick(int position) {
            // Reads type and id from the tapped row, loads that item, adds its marker as the
            // selection, centres on it at the stored zoom field (not the map's current zoom), then
            // reloads the visible markers around it. Returning true tells the SearchView the tap
            // was handled, so its default action does not run.
            Cursor c = mAdapter.getCursor();
            if (c.moveToPosition(position)) {
                long typ = c.getLong(c.getColumnIndex(ITEM_TYPE));
                long id = c.getLong(c.getColumnIndex(ITEM_ID));
                PredmetSimpleModel znamka = getDb().getPredmetTable(typ).getPredmetDetail(id);
                addMarker(znamka, true);
                coordinate = new LatLng(znamka.getLatitude(), znamka.getLongitude());
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(coordinate, zoom);
                mMap.moveCamera(center);
                addMarkersToMap();
            }
            return true;
        }

        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }
    };

    public MapaFragment() {
    }

    /**
     * Opens centred on the default coordinate with no preselected marker.
     */
    public static MapaFragment newInstance() {
        return newInstance(DEF_LATITUDE, DEF_LONGITUDE);
    }

    public static MapaFragment newInstance(double startLatitude, double startLongitude) {
        // Id 0 and type 0 mean no preselected item, since initStartValues needs both to be above
        // 0; -1 is the state passed with them.
        return newInstance(startLatitude, startLongitude, 0, 0, -1);
    }

    /**
     * Packs the start position and optional preselected item into arguments that initStartValues
     * reads on a fresh start.
     */
    public static MapaFragment newInstance(double startLatitude, double startLongitude, long startId, long startTyp, int startZiskano) {
        Bundle args = new Bundle();
        args.putDouble(START_LATITUDE, startLatitude);
        args.putDouble(START_LONGITUDE, startLongitude);
        args.putLong(START_ID, startId);
        args.putLong(START_TYP, startTyp);
        args.putInt(START_ZISKANO, startZiskano);
        MapaFragment fragment = new MapaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing for null or for an identity already on the map, so with a duplicate the
     * selection is left unchanged even when zobrazitInfo is true. The default type gets z-index
     * 100 and other types 99 minus their type id, so lower type ids draw above higher ones, e.g.
     * type 3 gets 96. Cancelled items get a suffix in the title.
     */
    private void addMarker(PredmetSimpleModel predmet, boolean zobrazitInfo) {
        if (predmet == null) return;
        ZnamkaMarkerInfo mi = new ZnamkaMarkerInfo(predmet.getId(), predmet.getTypId(), predmet.getZiskano());
        if (!mMarkersList.containsValue(mi)) {
            float zIndex;
            if (predmet.getTypId() == vychoziTypZnamky) zIndex = 100;
            else zIndex = 99 - predmet.getTypId();
            Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(predmet.getLatitude(), predmet.getLongitude()))
                            .title(predmet.getCislo() + ""
                                    + (predmet.isZruseno() ? " - " + (activity == null ? "" : activity.getString(R.string.filter_menu_zruseno_title)) : ""))
                            .snippet(predmet.getNazev())
                            .zIndex(zIndex)
                            .icon(getIkonaZnacky(predmet.getTypId(), predmet.getZiskano(), predmet.isZruseno()))
            );
            mMarkersList.put(marker, mi);
            // The marker becomes the selection when asked to, or when it matches the pending
            // selection, which is consumed here so it is applied only once.
            if (zobrazitInfo || mi.equals(nakliknutoVychozi)) {
                nakliknuto = marker;
                nakliknutoInfo = mi;
                nakliknutoVychozi = null;
            }
        }
    }

    /**
     * The visible bounds are read on the calling thread, and the worker uses only that captured
     * copy. An item counts as visible only when strictly inside the bounds and with neither
     * coordinate exactly 0, which excludes items without a position.
     */
    private void addMarkersToMap() {
        if (mMap == null || executor.isShutdown()) return;
        final LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        clearHiddenMarkers(bounds);
        executor.execute(() -> {
            ArrayList<PredmetSimpleModel> znamkyAll = getDb().getPredmetyMapa(null, true, MapFiltersHelper.getFilterSbirka(context));
            ArrayList<PredmetSimpleModel> znamkyVeVyrezu = new ArrayList<>();
            for (PredmetSimpleModel predmet : znamkyAll) {
                if (predmet.getLatitude() > bounds.southwest.latitude && predmet.getLatitude() < bounds.northeast.latitude
                        && predmet.getLatitude() != 0 &&
                        predmet.getLongitude() > bounds.southwest.longitude && predmet.getLongitude() < bounds.northeast.longitude
                        && predmet.getLongitude() != 0) {
                    znamkyVeVyrezu.add(predmet);
                }
            }
            // Shuffling makes a random subset appear when more items are visible than znamekMax,
            // instead of the same leading rows of the query result.
            Collections.shuffle(znamkyVeVyrezu);
            mainLooperHandler.post(() -> {
                // The count shown is of every item the filtered query returned, not only those in
                // view.
                pocetPredmetuText.setText(context.getResources().getQuantityString(R.plurals.items, znamkyAll.size(), znamkyAll.size()));
                // Markers left from earlier passes stay and duplicates are skipped, so the map can
                // hold more than znamekMax markers until the next prune.
                for (int i = 0; i < znamekMax && i < znamkyVeVyrezu.size(); i++) {
                    addMarker(znamkyVeVyrezu.get(i), false);
                }
                if (nakliknutoVychozi != null) {
                    addMarker(getDb().getPredmetTable(nakliknutoVychozi.getZnamkaTyp()).getPredmetDetail(nakliknutoVychozi.getZnamkaId()), true);
                }
                // If pruning dropped the selected item's marker, it is recreated, which also
                // points nakliknuto at the new marker before its info window opens.
                if (nakliknuto != null && nakliknutoInfo != null) {
                    if (!mMarkersList.containsValue(nakliknutoInfo)) {
                        PredmetSimpleModel znamka = getDb().getPredmetTable(nakliknutoInfo.getZnamkaTyp()).getPredmetDetail(nakliknutoInfo.getZnamkaId());
                        addMarker(znamka, true);
                    }
                    nakliknuto.showInfoWindow();
                }
            });
        });
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Prunes only when there are more markers than znamekMax: first those outside the bounds,
     * then, if still above the limit, all of them. Example: limit 50, 80 markers, 60 in view, 20
     * go, 60 is still above 50, so the map is cleared. Removing through the iterator keeps the map
     * consistent while iterating.
     */
    private void clearHiddenMarkers(LatLngBounds bounds) {
        if (mMarkersList.size() > znamekMax) {
            Iterator<Marker> iterator = mMarkersList.keySet().iterator();
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                if (!bounds.contains(marker.getPosition())) {
                    marker.remove();
                    iterator.remove();
                }
            }
        }
        if (mMarkersList.size() > znamekMax) {
            mMap.clear();
            mMarkersList.clear();
        }
        // After a full clear the selected item is put back at once, so its marker survives until
        // the background query finishes.
        if (mMarkersList.size() == 0 && nakliknutoInfo != null) {
            PredmetSimpleModel znamka = getDb().getPredmetTable(nakliknutoInfo.getZnamkaTyp()).getPredmetDetail(nakliknutoInfo.getZnamkaId());
            addMarker(znamka, true);
        }
    }

    /**
     * Empties every cache so initIcons rebuilds it on next use, and recycles the bitmaps behind
     * the old descriptors.
     */
    private void clearIcons() {
        znamkyIcons.clear();
        znamkyIconsZruseno.clear();
        nalepkyIcons.clear();
        nalepkyIconsZruseno.clear();
        stitkyIcons.clear();
        stitkyIconsZruseno.clear();
        medaileIcons.clear();
        medaileIconsZruseno.clear();
        for (Bitmap b : icons) b.recycle();
        icons.clear();
    }

    /**
     * Checks the map-type item that matches the stored type; a stored value matching no case
     * checks none. Only one of the lock and unlock items is visible, matching screenLocked;
     * setScreenLocked later swaps them, so these fields must be set first.
     */
    private void createProviderMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_mapa_menu, menu);
        initSearchView(menu);
        switch (getTypMapy()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                menu.findItem(R.id.mapa_menu_typ_obecna).setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                menu.findItem(R.id.mapa_menu_typ_teren).setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                menu.findItem(R.id.mapa_menu_typ_satelitni).setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                menu.findItem(R.id.mapa_menu_typ_hybridni).setChecked(true);
        }
        menuLock = menu.findItem(R.id.mapa_menu_screen_lock);
        menuUnlock = menu.findItem(R.id.mapa_menu_screen_unlock);
        if (screenLocked) {
            menuLock.setVisible(false);
            menuUnlock.setVisible(true);
        } else {
            menuLock.setVisible(true);
            menuUnlock.setVisible(false);
        }
        menuFilters = menu.findItem(R.id.filters);
        updateMenuFiltersIcon();
    }

    /**
     * Renders the drawable into a new 30 x 50 dp ARGB bitmap; returns null when the resource
     * cannot be loaded.
     */
    private Bitmap getBitmap(int iconId) {
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, iconId);
        if (vectorDrawable == null) return null;
        int h = Utils.convertDpToPixels(50, context); //The height of the image
        int w = Utils.convertDpToPixels(30, context); //The width of the image
        vectorDrawable.setBounds(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return bm;
    }

    /**
     * Reopens the database after onPause has closed it.
     */
    private ZnamkyDB getDb() {
        if (db == null) db = ZnamkyDB.getInstance(context);
        return db;
    }

    /**
     * First maps the item's state to an icon index; the default-type icon applies only to items
     * not yet obtained, and unknown states get the generic icon. Then the type and cancelled flag
     * pick the cache, filled on first use. Example: a label-type item in the collection, not
     * cancelled, gets stitkyIcons index 3.
     */
    private BitmapDescriptor getIkonaZnacky(long typ, int ziskano, boolean zruseno) {
        int i;
        if (ziskano == PredmetBaseModel.NEZISKANO) {
            if (typ == vychoziTypZnamky) i = TYP_IKONY_VYCHOZI;
            else i = TYP_IKONY_OSTATNI;
        } else if (ziskano == PredmetBaseModel.ZISKANO_VE_SBIRCE)
            i = TYP_IKONY_SBIRKA;
        else if (ziskano == PredmetBaseModel.NEZISKANO_V_PLANU)
            i = TYP_IKONY_PLAN;
        else if (ziskano == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA)
            i = TYP_IKONY_CHYBI;
        else if (ziskano == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU)
            i = TYP_IKONY_NEZISKANO_MAM_ZNAMKU;
        else if (ziskano == PredmetBaseModel.NECHCI_ZISKAT)
            i = TYP_IKONY_NECHCI_ZISKAT;
        else
            i = TYP_IKONY_OSTATNI;
        final ArrayList<BitmapDescriptor> list;
        // Both sticker types share one cache and one label.
        if (typ == TblTypZnamky.NALEPKA_CZ_ID || typ == TblTypZnamky.NALEPKA_SK_ID) {
            if (zruseno) {
                initIcons(nalepkyIconsZruseno, TblOfiTyp.TYP_TN, true);
                list = nalepkyIconsZruseno;
            } else {
                initIcons(nalepkyIcons, TblOfiTyp.TYP_TN, false);
                list = nalepkyIcons;
            }
        } else if (typ == TblTypZnamky.STAMP_MEDAILE_ID) {
            if (zruseno) {
                initIcons(medaileIconsZruseno, TblOfiTyp.TYP_STM, true);
                list = medaileIconsZruseno;
            } else {
                initIcons(medaileIcons, TblOfiTyp.TYP_STM, false);
                list = medaileIcons;
            }
        } else if (typ == TblTypZnamky.STAMP_STITEK_ID) {
            if (zruseno) {
                initIcons(stitkyIconsZruseno, TblOfiTyp.TYP_STS, true);
                list = stitkyIconsZruseno;
            } else {
                initIcons(stitkyIcons, TblOfiTyp.TYP_STS, false);
                list = stitkyIcons;
            }
        } else {
            if (zruseno) {
                initIcons(znamkyIconsZruseno, TblOfiTyp.TYP_TZ, true);
                list = znamkyIconsZruseno;
            } else {
                initIcons(znamkyIcons, TblOfiTyp.TYP_TZ, false);
                list = znamkyIcons;
            }
        }
        return list.get(i);
    }

    /**
     * Defaults to false, so the screen stays on only after the user chose the lock item.
     */
    private static boolean getScreenLockedPreference(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(MAPA_SCREEN_LOCKED, false);
    }

    /**
     * Defaults to the normal map type when nothing was stored.
     */
    private int getTypMapy() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(MAPA_TYP, GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * The query runs on the calling thread. CursorAdapter needs an _id column, so rows are
     * numbered from 1 in result order. changeCursor swaps in the new cursor and closes the
     * previous one.
     */
    private void giveSuggestions(String text) {
        final String[] cols = {BaseColumns._ID, ITEM_TYPE, ITEM_ID, ITEM_NO, ITEM_NAME, ITEM_ZISKANO};
        MatrixCursor c = new MatrixCursor(cols);
        int id = 0;
        ArrayList<PredmetSimpleModel> list = getDb().getPredmetyMapaSearch(text);
        for (PredmetSimpleModel znamka : list) {
            id++;
            c.addRow(new Object[]{id, znamka.getTypId(), znamka.getId(), znamka.getCislo(), znamka.getNazev(), znamka.getZiskano()});
        }
        mAdapter.changeCursor(c);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a cache only when it is empty, so each category is drawn once until clearIcons. The
     * label is the category's map abbreviation, and a drawable that fails to load is skipped.
     */
    private void initIcons(ArrayList<BitmapDescriptor> icons, int ofiTyp, boolean zruseno) {
        if (icons.isEmpty()) {
            String zk = context.getResources().getString(TblOfiTyp.getZkratkaMapaRes(context, ofiTyp));
            for (int iconRes : iconsRes) {
                BitmapDescriptor bd = nactiBitmapu(iconRes, zk, zruseno);
                if (bd != null) icons.add(bd);
            }
        }
    }

    /**
     * Called from onCreate and from the permission callback while the map is not ready; without
     * permission, the callback launches the request and its result finishes setup.
     */
    private void initMap() {
        getMapAsync(googleMap -> {
            mMap = googleMap;
            if (checkPermission()) {
                setUpMap();
                addMarkersToMap();
            } else {
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
    }

    /**
     * Suggestion rows use the action bar's themed context when there is an action bar, else the
     * fragment context. mSearchCheck starts false, so typing produces suggestions only after the
     * search item was selected.
     */
    private void initSearchView(Menu menu) {
        Context supportActionBarThemedContext = activity.getSupportActionBar() != null ? activity.getSupportActionBar().getThemedContext() : context;
        mAdapter = new SearchViewSuggestionsAdapter(supportActionBarThemedContext);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setQueryHint(context.getResources().getString(R.string.queryHint));
        mSearchView.setSuggestionsAdapter(mAdapter);
        mSearchView.setOnQueryTextListener(onQuerySearchView);
        mSearchView.setOnSuggestionListener(onQuerySuggestion);
        mSearchCheck = false;
    }

    /**
     * Needs context and activity set, since it reads settings and may set the keep-screen-on flag.
     * On a fresh start, missing arguments or 0/0 coordinates fall back to the default centre, and
     * a preselected item is read only with real coordinates and needs both id and type above 0. On
     * restore, the camera keys exist only if the map was ready when saving; otherwise the Bundle
     * yields 0 for coordinates and zoom.
     */
    private void initStartValues(Bundle savedInstanceState) {
        vychoziTypZnamky = SettingsActivity.getDefTypZnamky(context);
        znamekMax = SettingsActivity.getPocetZnamekMapaMax(context);
        screenLocked = getScreenLockedPreference(context);
        if (screenLocked) lockScreen(true);
        long id, typ;
        int ziskano;
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            double latitude = arguments == null ? 0 : arguments.getDouble(START_LATITUDE, DEF_LATITUDE);
            double longitude = arguments == null ? 0 : arguments.getDouble(START_LONGITUDE, DEF_LONGITUDE);
            if ((latitude == 0 && longitude == 0)) coordinate = new LatLng(DEF_LATITUDE, DEF_LONGITUDE);
            else {
                coordinate = new LatLng(latitude, longitude);
                id = getArguments().getLong(START_ID, 0);
                typ = getArguments().getLong(START_TYP, 0);
                ziskano = getArguments().getInt(START_ZISKANO, -1);
                if (id > 0 && typ > 0) nakliknutoVychozi = new ZnamkaMarkerInfo(id, typ, ziskano);
            }
        } else {
            zoom = savedInstanceState.getFloat(CUR_ZOOM);
            coordinate = new LatLng(savedInstanceState.getDouble(CUR_LAT), savedInstanceState.getDouble(CUR_LON));
            id = savedInstanceState.getLong(CUR_INFO_ID, 0);
            typ = savedInstanceState.getLong(CUR_INFO_TYP_ID, 0);
            ziskano = savedInstanceState.getInt(CUR_INFO_ZISKANO);
            if (id > 0 && typ > 0) nakliknutoVychozi = new ZnamkaMarkerInfo(id, typ, ziskano);
        }
    }

    /**
     * Sets or clears the keep-screen-on flag on the activity window, so it lasts only while that
     * window shows.
     */
    private void lockScreen(boolean lock) {
        if (lock) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Draws the labelled icon and scales it by the marker-size setting, e.g. factor 1.5 turns 90 x
     * 150 px into 135 x 225 px. After scaling, the unscaled bitmap is recycled and only the final
     * one is recorded for clearIcons.
     */
    private BitmapDescriptor nactiBitmapu(int iconRes, String typZnamkyZkratka, boolean zruseno) {
        Bitmap bitmap = writeTextOnDrawable(iconRes, typZnamkyZkratka, zruseno);
        if (bitmap == null) return null;
        double factor = SettingsActivity.getMapaVelikostZnacek(context);
        if (factor != 1) {
            Bitmap b = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor), true);
            bitmap.recycle();
            bitmap = b;
        }
        icons.add(bitmap);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Returns true for every item it handles; selecting search only enables suggestions, because
     * the SearchView itself handles the typing.
     */
    private boolean providerMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filters) {
            MapFiltersDialog.newInstance().show(getParentFragmentManager(), "mapFiltersDialog");
            return true;
        } else if (item.getItemId() == R.id.mapa_menu_typ_obecna) {
            setMapTypeItemSelected(item, GoogleMap.MAP_TYPE_NORMAL);
            return true;
        } else if (item.getItemId() == R.id.mapa_menu_typ_satelitni) {
            setMapTypeItemSelected(item, GoogleMap.MAP_TYPE_SATELLITE);
            return true;
        } else if (item.getItemId() == R.id.mapa_menu_typ_hybridni) {
            setMapTypeItemSelected(item, GoogleMap.MAP_TYPE_HYBRID);
            return true;
        } else if (item.getItemId() == R.id.mapa_menu_typ_teren) {
            setMapTypeItemSelected(item, GoogleMap.MAP_TYPE_TERRAIN);
            return true;
        } else if (item.getItemId() == R.id.mapa_menu_screen_lock) {
            setScreenLocked(true);
            return true;
        } else if (item.getItemId() == R.id.mapa_menu_screen_unlock) {
            setScreenLocked(false);
            return true;
        } else if (item.getItemId() == R.id.action_search) {
            mSearchCheck = true;
            return true;
        }
        return false;
    }

    /**
     * Stored with apply, so the write finishes in the background.
     */
    private static void putScreenLockedPreference(Context c, boolean locked) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().remove(MAPA_SCREEN_LOCKED).putBoolean(MAPA_SCREEN_LOCKED, locked).apply();
    }

    private void putTypMapy(int typ) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(MAPA_TYP).putInt(MAPA_TYP, typ).apply();
    }

    /**
     * Removes every marker and reloads, so items whose state changed get new identities and icons;
     * used after the filter dialog and after returning from the detail screen.
     */
    private void refreshMap() {
        if (mMap != null) {
            mMap.clear();
            mMarkersList.clear();
            addMarkersToMap();
        }
    }

    /**
     * Ignores the tap while the map is not ready or when the type is already checked; otherwise
     * stores the type, checks the item and applies it.
     */
    private void setMapTypeItemSelected(MenuItem item, int typ) {
        if (mMap == null || item.isChecked()) return;
        putTypMapy(typ);
        item.setChecked(true);
        mMap.setMapType(typ);
    }

    /**
     * Persists the choice, swaps the menu items, shows a toast and sets the window flag; the menu
     * items must exist, which createProviderMenu ensures.
     */
    private void setScreenLocked(boolean locked) {
        putScreenLockedPreference(context, locked);
        screenLocked = locked;
        if (locked) {
            menuLock.setVisible(false);
            menuUnlock.setVisible(true);
            Toast.makeText(context, R.string.mapa_menu_screen_locked, Toast.LENGTH_SHORT).show();
        } else {
            menuLock.setVisible(true);
            menuUnlock.setVisible(false);
            Toast.makeText(context, R.string.mapa_menu_screen_unlocked, Toast.LENGTH_SHORT).show();
        }
        lockScreen(locked);
    }

    /**
     * Needs mMap and coordinate set. The my-location layer is enabled only with fine-location
     * permission, and the listeners registered here make camera idle drive marker loading.
     */
    private void setUpMap() {
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setMapType(getTypMapy());
        if (checkPermission()) mMap.setMyLocationEnabled(true);
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(coordinate, zoom);
        mMap.moveCamera(center);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnMapClickListener(this);
    }

    /**
     * Shows the alert variant whenever the stored filters differ from their defaults.
     */
    private void updateMenuFiltersIcon() {
        if (MapFiltersDialog.isDefaults(context)) menuFilters.setIcon(R.drawable.ic_filter_list_white_24dp);
        else menuFilters.setIcon(R.drawable.ic_filter_list_alert_white_24dp);
    }

    /**
     * Write the given text on the image, centered horizontally.
     *
     * @param textToWrite to write
     * @param zruseno strike the text through
     * @return the image with text
     */
    private Bitmap writeTextOnDrawable(int drawableId, String textToWrite, boolean zruseno) {
        // Draws in place on the bitmap from getBitmap: bold black text centred one pixel left of
        // the middle, baseline 20 dp from the top, white shadow one pixel below, struck through
        // for cancelled items.
        Bitmap bm = getBitmap(drawableId);
        if (bm == null) return null;
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(tf);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(Utils.convertDpToPixels(14, context));
        if (zruseno) paint.setStrikeThruText(true);
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect rectText = new Rect();
        paint.getTextBounds(textToWrite, 0, textToWrite.length(), rectText);
        Canvas canvas = new Canvas(bm);
        canvas.drawText(textToWrite, canvas.getWidth() / 2 - 1, Utils.convertDpToPixels(20, context), paint);
        return bm;
    }

    @Override
    public void onCameraIdle() {
        // The info window is reopened after the reload so a camera move keeps the selected
        // marker's details on screen.
        addMarkersToMap();
        if (nakliknuto != null) nakliknuto.showInfoWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context and activity must be set before initStartValues and initMap use them. The filter
        // dialog's result refreshes the filter icon and rebuilds all markers with the new filter.
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = (BaseSimpleActivity) getActivity();
        getParentFragmentManager().setFragmentResultListener("result_show_filters_dialog_map", this, (requestKey, result) -> {
            updateMenuFiltersIcon();
            refreshMap();
        });
        initStartValues(savedInstanceState);
        appWebPairs = TblTypZnamky.getAppWebPairs();
        initMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view goes in at index 0, so the layout's other children, such as the item count
        // text, draw over the map.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.mapa_fragment, container, false);
        rootView.addView(v, 0);
        pocetPredmetuText = rootView.findViewById(R.id.text1);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Shutting down the executor makes later addMarkersToMap calls return without queuing
        // work.
        super.onDestroy();
        clearIcons();
        executor.shutdown();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Clicks on markers not in mMarkersList are ignored. The detail screen gets the item id
        // and the type as int, and the map is rebuilt on return because the item's state may have
        // changed.
        ZnamkaMarkerInfo znamkaMarkerInfo = mMarkersList.get(marker);
        if (znamkaMarkerInfo == null) return;
        Intent intent = new Intent(context, ZnamkaDetailActivity.class);
        intent.putExtra("itemId", znamkaMarkerInfo.getZnamkaId());
        intent.putExtra("itemTypeId", (int) znamkaMarkerInfo.getZnamkaTyp());
        activity.activityLauncher.launch(intent, result -> refreshMap());
    }

    @Override
    public void onLowMemory() {
        // Caches are rebuilt lazily the next time a marker needs an icon.
        super.onLowMemory();
        clearIcons();
    }

    @Override
    public void onMapClick(LatLng point) {
        // With no selection, later camera idles reopen no info window and no selection is saved.
        nakliknuto = null;
        nakliknutoInfo = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default click handling, which centres the marker and
        // opens its info window.
        nakliknuto = marker;
        nakliknutoInfo = mMarkersList.get(marker);
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closed while paused; getDb opens a new instance on next use.
        if (db != null) {
            db.closeDatabase();
            db = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera is saved only when the map is ready, and the selection only while its marker
        // is still in mMarkersList; initStartValues turns it into a pending selection.
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            LatLng target = mMap.getCameraPosition().target;
            outState.putDouble(CUR_LAT, target.latitude);
            outState.putDouble(CUR_LON, target.longitude);
            outState.putFloat(CUR_ZOOM, mMap.getCameraPosition().zoom);
        }
        if (nakliknuto != null) {
            ZnamkaMarkerInfo znamkaMarkerInfo = mMarkersList.get(nakliknuto);
            if (znamkaMarkerInfo != null) {
                outState.putLong(CUR_INFO_ID, znamkaMarkerInfo.getZnamkaId());
                outState.putLong(CUR_INFO_TYP_ID, znamkaMarkerInfo.getZnamkaTyp());
                outState.putInt(CUR_INFO_ZISKANO, znamkaMarkerInfo.getZiskano());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The menu is tied to the view lifecycle and appears only while the fragment is at least
        // resumed.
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
     * Identity of the item behind a marker. equals compares id, type and state, so the same item
     * in a different state counts as a new marker, and a pending selection matches only with the
     * same state.
     */
    private static class ZnamkaMarkerInfo {
        private final long znamkaId;
        private final long znamkaTyp;
        private final int ziskano;

        ZnamkaMarkerInfo(long znamkaId, long typId, int ziskano) {
            this.znamkaId = znamkaId;
            this.znamkaTyp = typId;
            this.ziskano = ziskano;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o == this) return true;
            if (!(o instanceof ZnamkaMarkerInfo)) return false;
            ZnamkaMarkerInfo i = (ZnamkaMarkerInfo) o;
            return (i.getZnamkaId() == this.znamkaId && i.getZnamkaTyp() == this.znamkaTyp
                    && i.getZiskano() == this.ziskano);
        }

        int getZiskano() {
            return ziskano;
        }

        long getZnamkaId() {
            return znamkaId;
        }

        long getZnamkaTyp() {
            return znamkaTyp;
        }
    }

    /**
     * Fills suggestion rows: the name through the column mapping, then a line with the number and
     * type abbreviation, and a swatch coloured by the item's state.
     */
    private class SearchViewSuggestionsAdapter extends SimpleCursorAdapter {

        SearchViewSuggestionsAdapter(Context context) {
            super(context, R.layout.mapa_hint_row, null, new String[]{ITEM_NAME},
                    new int[]{R.id.name}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            TextView info = view.findViewById(R.id.info);
            View ziskano = view.findViewById(R.id.ziskano);
            int cislo = cursor.getInt(cursor.getColumnIndex(ITEM_NO));
            // The item type is used as an index into appWebPairs, and the pair's first value picks
            // the abbreviation.
            Pair<Integer, Integer> appWeb = appWebPairs.get(cursor.getInt(cursor.getColumnIndex(ITEM_TYPE)));
            String zkr = (appWeb == null ? "" : getString(TblOfiTyp.getZkratkaMapaRes(context, appWeb.first)));
            int stavPredmetu = cursor.getInt(cursor.getColumnIndex(ITEM_ZISKANO));
            info.setText(getString(R.string.number) + " " + cislo + " (" + zkr + ")");
            ziskano.setBackgroundColor(activity.attrResources.getTextColor(stavPredmetu));
        }

    }

}
