/*
 * Refreshes every placed nearby-items widget. Each received broadcast stores the context and
 * widget ids, checks location permission and asks for one location fix, and the location callback
 * then redraws all widgets. With a fix, it queries items inside a box around the position, keeps
 * those closer than the limit sorted by distance, and fills each widget with the first rows plus
 * map, refresh and an optional position line. Without permission or a fix, each widget shows only
 * an error text and a refresh button. onReceive must run first because the fields it sets are read
 * by the callback.
 */
package cz.belralix.turistickeznamky.widgets;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.belralix.turistickeznamky.HomeActivity;
import cz.belralix.turistickeznamky.MapaActivity;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SettingsActivity;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkaDetailActivity;
import cz.belralix.turistickeznamky.ZnamkyDB;
import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implementation of App Widget functionality.
 */
public class BlizkePredmetyBroadcastReceiver extends BroadcastReceiver {

    /**
     * In metres, the unit of Location.distanceBetween; the same value sizes the query box and
     * filters exact distances, so items in the box corners beyond it are dropped.
     */
    private static final int MAX_VZDALENOST   = 99000;//Pouziva se pro vypocet bounds i pro filtr, vsechno co je vzdalenejsi se vyradi

    /**
     * Set in onReceive and read later by the location callback and every helper.
     */
    private Context context;
    private int[] appWidgetIds;
    private AppWidgetManager appWidgetManager;
    /**
     * Written by the location callback; the helpers that read it run only when the callback
     * reported error code 0, which requires a non-null fix.
     */
    private Location mLocation;

    /**
     * Sorts ascending by distance in metres, so the nearest item comes first.
     */
    private static class  PredmetyVzdalenostComparator implements Comparator<Pair<PredmetSimpleModel,Float>> {
        @Override
        public int compare(Pair<PredmetSimpleModel,Float> item1,   Pair<PredmetSimpleModel,Float> item2) {
            return item1.second.compareTo(item2.second);
        }
    }

    //nastaveni Location settings
    private LocationRequest createLocationRequest() {
        int priority = SettingsActivity.getLocationPriority(context);

        // A 5000 ms interval with setMaxUpdates(1): the client delivers one location result and
        // then stops.
        return new LocationRequest.Builder(5000)  // 5 sec.
                .setPriority(priority)
                .setMaxUpdates(1)//staci jedna poloha
                .build();
    }

    private LocationCallback createLocatinCallback() {
        return new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // An unavailable report replaces the widgets with the error text; a later result
                // can still redraw them with items.
                super.onLocationAvailability(locationAvailability);
                //poloha neni dostupna, ukazu chybu
                if (!locationAvailability.isLocationAvailable())
                    updateAppWidgets(R.string.widget_location_error);
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                mLocation = locationResult.getLastLocation();
                // A null last location is also shown as the error; 0 means the widgets are drawn
                // with items.
                updateAppWidgets((mLocation==null) ? R.string.widget_location_error : 0);
            }
        };
    }

    private PendingIntent getMainPendingIntent() {
        Intent intent = new Intent(context, HomeActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getDetailPendingIntent(long id, long typId) {
        Intent intent = new Intent(context.getApplicationContext(), ZnamkaDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("itemId", id);
        intent.putExtra("itemTypeId", (int)typId);

        // The request code combines type and id so items get separate pending intents instead of
        // sharing one; for example, type 3 and id 42 give 30042.
        return PendingIntent.getActivity(context.getApplicationContext(),  ((int)typId*10000)+(int)id, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getMapaPendingIntent() {
        Intent intent = new Intent(context, MapaActivity.class);
        // Called only from updateAppWidget, which runs only after a non-null fix.
        intent.putExtra("latitude", mLocation.getLatitude());
        intent.putExtra("longitude", mLocation.getLongitude());
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getRefreshPendingIntent() {
        // Targets this receiver, so tapping refresh restarts the whole cycle; FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent.
        Intent refresh = new Intent(context, BlizkePredmetyBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    private ArrayList<Pair<PredmetSimpleModel, Float>> getNejblizsiPredmety() {
        ArrayList<Pair<PredmetSimpleModel, Float>> nejblizsiPredmety = new ArrayList<>();

        float[] results = new float[1];
        // The box is only a coarse filter for the query; the exact distance check in the loop
        // decides.
        LatLngBounds bounds = Utils.calculateLLB(mLocation.getLatitude(), mLocation.getLongitude(), MAX_VZDALENOST);
        ZnamkyDB db = ZnamkyDB.getInstance(context);
        ArrayList<PredmetSimpleModel> mapaPredmety = db.getPredmetyMapa(bounds, false, SettingsActivity.getWidgetSbirka(context));
        // The database can be closed right away because only the returned models are used
        // afterwards.
        db.closeDatabase();

        for (PredmetSimpleModel predmet : mapaPredmety) {
            //spocitam si vzdálenost od aktualni polohy
            Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), predmet.getLatitude(), predmet.getLongitude(), results);

            //posbiram vse pod MAX
            if (results[0]<MAX_VZDALENOST) nejblizsiPredmety.add(new Pair<>(predmet,results[0]));
        }

        //predmety seradim podle vzdalenosti
        Collections.sort(nejblizsiPredmety, new PredmetyVzdalenostComparator());

        return nejblizsiPredmety;
    }

    private void updateAppWidget(int widgetId, RemoteViews views) {
       // Runs the query and sort once for each widget id, using the stored location.
       ArrayList<Pair<PredmetSimpleModel, Float>> nejblizsiPredmety = getNejblizsiPredmety();
       // Number of rows from settings; fewer are shown when fewer items are in range.
       int max = SettingsActivity.getWidgetVypsatPocet(context);

        views.setOnClickPendingIntent(R.id.vse, getMainPendingIntent());
        //list items
        views.removeAllViews(R.id.list_view);

        int idLayout;
        int vzhled = SettingsActivity.getVzhledApp(context);
        // Appearance value 1 selects the light row layout and any other value the dark one,
        // matching the widget layout chosen in updateAppWidgets.
        if (vzhled==1) idLayout = R.layout.widget_blizke_predmety_item_light;
        else idLayout = R.layout.widget_blizke_predmety_item_dark;

       if (nejblizsiPredmety.size() > 0) {
           ZnamkyDB db = ZnamkyDB.getInstance(context);
           // The type table is opened once for all rows and the database is closed after the loop.
           TblTypZnamky tblTypZnamky = new TblTypZnamky(db.getDatabase(), context);

           for (int i=0; i< Math.min(max, nejblizsiPredmety.size());i++) {
               Pair<PredmetSimpleModel,Float> item = nejblizsiPredmety.get(i);
               //typ
               TypZnamkyModel typ = tblTypZnamky.getItem(item.first.getTypId());
               // A short type label resolved from the type's web item, shown in brackets before
               // the name.
               String zkratka = context.getResources().getString(TblOfiTyp.getZkratkaMapaRes(context, typ.getWebItem()));

               // setup the item and attach click intents
               RemoteViews itemView = new RemoteViews(context.getPackageName(),  idLayout);

               itemView.setOnClickPendingIntent(R.id.item, getDetailPendingIntent(item.first.getId(), item.first.getTypId()));
               itemView.setTextViewText(R.id.cislo, String.valueOf(item.first.getCislo()));
               itemView.setTextViewText(R.id.nazev, "(" + zkratka + ") " + item.first.getNazev());

               //vzdalenost v km podle locale
               String vzdalenost = String.format(context.getResources().getConfiguration().locale, "%.1f",item.second/1000);
               itemView.setTextViewText(R.id.vzdalenost, vzdalenost + " km");

               views.addView(R.id.list_view, itemView);
           }
           db.closeDatabase();

           // Either the list or the empty-state view is visible, never both.
           views.setViewVisibility(R.id.list_view, View.VISIBLE);
           views.setViewVisibility(R.id.empty_view, View.GONE);
       } else {

           views.setViewVisibility(R.id.list_view, View.GONE);
           views.setViewVisibility(R.id.empty_view, View.VISIBLE);
       }

        views.setOnClickPendingIntent(R.id.btn_mapa, getMapaPendingIntent());
        views.setViewVisibility(R.id.btn_mapa, View.VISIBLE);

        views.setOnClickPendingIntent(R.id.btn_refresh, getRefreshPendingIntent());
        views.setViewVisibility(R.id.btn_refresh, View.VISIBLE);

        // The same text view shows the last position here and the error text in the error path.
        if (SettingsActivity.getWidgetZobrazitPolohu(context)) {
            String loc_string = context.getString(R.string.widget_posledni_poloha, Utils.formatGPS(context, mLocation.getLatitude(), mLocation.getLongitude()));
            views.setTextViewText(R.id.poloha, loc_string);
            views.setViewVisibility(R.id.poloha, View.VISIBLE);
        } else  views.setViewVisibility(R.id.poloha, View.GONE);

        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * errorMessage is a string resource id, and 0 means the widgets are drawn with items.
     */
    private void updateAppWidgets(int errorMessage) {
        int layoutId;
        int btnRefreshId;
        int btnMapaId;
        int vzhled = SettingsActivity.getVzhledApp(context);

        if (vzhled==1)  {
            layoutId = R.layout.widget_blizke_predmety_light;
            btnRefreshId = R.drawable.ic_refresh_black_24dp;
            btnMapaId = R.drawable.ic_map_black_24dp;
        } else {
            layoutId = R.layout.widget_blizke_predmety_dark;
            btnRefreshId = R.drawable.ic_refresh_white_24dp;
            btnMapaId = R.drawable.ic_map_white_24dp;
        }

        // Each widget gets its own RemoteViews, with the themed background alpha and icons applied
        // before branching.
        for (int widgetId : appWidgetIds) {
            // get the layout for the App Widget
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            // The transparency setting is applied as the alpha of the background image.
            views.setInt(R.id.bgcolor, "setImageAlpha", SettingsActivity.getWidgetPruhlednost(context));
            views.setImageViewResource(R.id.btn_refresh, btnRefreshId);
            views.setImageViewResource(R.id.btn_mapa, btnMapaId);

            //zadna chyba GPS tzn chci ukazat predmety, jinak pouze chybu
            if (errorMessage==0)  {
                updateAppWidget(widgetId, views);
            } else {
                // In the error layout only the error text and the refresh button are visible, so
                // the user can retry; tapping the widget opens the home screen.
                views.setOnClickPendingIntent(R.id.vse, getMainPendingIntent());
                views.setTextViewText(R.id.poloha, context.getString(errorMessage));

                views.setViewVisibility(R.id.poloha, View.VISIBLE);
                views.setViewVisibility(R.id.list_view, View.GONE);
                views.setViewVisibility(R.id.empty_view, View.GONE);
                views.setViewVisibility(R.id.btn_mapa, View.GONE);
                views.setViewVisibility(R.id.btn_refresh, View.VISIBLE);

                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    private void startLocationUpdates() {
        // Location permissions have not been granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {

            updateAppWidgets(R.string.widget_permissions_error);
        } else {
            //update location
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            // Location callbacks are delivered on the looper of the calling thread.
            client.requestLocationUpdates(createLocationRequest(), createLocatinCallback(), Looper.myLooper());
        }
    }



    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        // Enables compat loading of vector drawables from resources before any widget is drawn.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Get all ids
        appWidgetManager = AppWidgetManager.getInstance(context);
        // The IDs of every placed widget of this provider; all of them are redrawn together.
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BlizkePredmetyProvider.class));

        // po ziskani polohy se widgety aktualizuji v callbacku
        startLocationUpdates();
    }
}
