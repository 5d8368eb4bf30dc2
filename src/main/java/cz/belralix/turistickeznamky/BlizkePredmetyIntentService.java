/*
 * Turns a location update into one status-bar notification about nearby items, or removes that
 * notification when none are near. onHandleIntent takes the Location extra and runs
 * createNotification on the IntentService worker thread. createNotification loads items in a
 * bounding box, keeps those within the radius, sorts them by distance, and compares each one with
 * the type/id pairs saved in default shared preferences from the previous run. Sound and vibration
 * are requested only when some item is absent from that saved set. After a notification is shown
 * or cancelled, the current set replaces the saved one as a "typ,id;typ,id" string. The title,
 * short text and inbox lines all come from the same sorted list, cut to the configured count.
 */
package cz.belralix.turistickeznamky;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLngBounds;

import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BlizkePredmetyIntentService extends IntentService {

    /**
     * Extra key under which callers must put the Location; without it the intent is ignored.
     */
    public static final String KEY_LOCATION_CHANGED = "location_changed";

    private static final String TAG = "BlizkePredmetyIntentService";
    /**
     * Shared preference key holding the set of items from the last run, encoded as "typ,id" pairs
     * joined by ";".
     */
    private static final String POSLEDNI_PREDMETY = "posledni_predmety";
    /**
     * Fixed ID, so each showNotification replaces the previous notification and closeNotification
     * can cancel it.
     */
    private static final int NOTIFICATION_ID = 1234;

    public BlizkePredmetyIntentService() {
        super("BlizkePredmetyIntentService");
    }

    /**
     * Sorts ascending by the distance in metres held in the pair's second value.
     */
    public static class PredmetyVzdalenostComparator implements Comparator<Pair<PredmetSimpleModel, Float>> {
        @Override
        public int compare(Pair<PredmetSimpleModel, Float> item1, Pair<PredmetSimpleModel, Float> item2) {
            return item1.second.compareTo(item2.second);
        }
    }

    private void closeNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Example: the saved set is "3,17;5,2" and the items now in range are (3,17) and (4,9).
     * Because (4,9) is new, the notification alerts. If every item in range was already saved, it
     * is refreshed silently.
     */
    private void createNotification(Location location) {

        float[] vzdalenost = new float[1];
        boolean nalezenyNovyPredmet = false;
        int notifikaceRadius = SettingsActivity.getNotifikaceRadius(this);
        ArrayList<Pair<Integer, Integer>> poslednitPredmetySeznam = getBlizkePredmetySeznam(this);
        ArrayList<Pair<PredmetSimpleModel, Float>> existujiciPredmetySeznam = new ArrayList<>();

        //Načtu všechny předměty v okolí
        LatLngBounds bounds = Utils.calculateLLB(location.getLatitude(), location.getLongitude(), notifikaceRadius);
        ZnamkyDB znamkyDB = ZnamkyDB.getInstance(this);
        ArrayList<PredmetSimpleModel> existujiciPredmety = znamkyDB.getPredmetyMapa(bounds, false, SettingsActivity.getNotifikaceSbirka(this));
        // Closed right after the query; the text-building methods open their own ZnamkyDB instance
        // later.
        znamkyDB.closeDatabase();

        //Zjistím, které předměty se nacházejí v blízkosti
        for (PredmetSimpleModel predmet : existujiciPredmety) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), predmet.getLatitude(), predmet.getLongitude(), vzdalenost);
            if (vzdalenost[0] < notifikaceRadius) {
                existujiciPredmetySeznam.add(new Pair(predmet, vzdalenost[0]));

                //Porovnám s posledním notifikovaným seznamem, zda existuje nový předmět
                boolean nalezenVPoslednich = false;
                for (Pair<Integer, Integer> p : poslednitPredmetySeznam) {
                    // An item counts as already notified only if both its type id and its id match
                    // a saved pair.
                    if (p.first == predmet.getTypId() && p.second == predmet.getId()) {
                        nalezenVPoslednich = true;
                        break;
                    }
                }
                if (!nalezenVPoslednich) {
                    nalezenyNovyPredmet = true;
                }
            }
        }

        // Sorted before both display and saving, so the nearest items fill the limited lines.
        Collections.sort(existujiciPredmetySeznam, new PredmetyVzdalenostComparator());

        //Vytvoříme a schováme notifikaci
        if (existujiciPredmetySeznam.size() > 0) {
            showNotification(existujiciPredmetySeznam, nalezenyNovyPredmet, location);
        }
        else {
            // No item in range removes the notification; the empty list saved below then makes
            // every item alert again on the next run.
            closeNotification();
        }

        //Uložíme existující předměty do interního seznamu
        setBlizkePredmetySeznam(this, existujiciPredmetySeznam);
    }

    /**
     * Splits on ";" and then on ","; segments without a comma, such as the empty default, are
     * skipped. For example, "3,17;5,2" gives [(3,17),(5,2)]. A non-numeric part makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static ArrayList<Pair<Integer, Integer>> getBlizkePredmetySeznam(Context context) {
        String posledniPredmety = getPreferencePosledniPredmety(context);
        ArrayList<Pair<Integer, Integer>> result = new ArrayList<>();
        for (String s : posledniPredmety.split(";")) {
            if (s.contains(",")) {
                String[] typId = s.split(",");
                result.add(new Pair<>(Integer.valueOf(typId[0]), Integer.valueOf(typId[1])));
            }
        }
        return result;
    }

    /**
     * Builds "typ,id;" for each item and drops the trailing ";". A null or empty list yields "",
     * which getBlizkePredmetySeznam reads back as an empty list.
     */
    public static void setBlizkePredmetySeznam(Context context, ArrayList<Pair<PredmetSimpleModel, Float>> predmety) {
        String str = "";
        if (predmety != null) {
            for (Pair<PredmetSimpleModel, Float> p : predmety) {
                str = str + p.first.getTypId() + "," + p.first.getId() + ";";
            }
        }
        if (!str.equals("")) {
            str = str.substring(0, str.length() - 1);
        }
        updatePreferencePosledniPredmety(context, str);
    }

    /**
     * Joins up to N lines with ", " and appends ", ..." when more items exist. For N=2 and three
     * items: i=0 adds "a, ", i=1 adds "b", and since 3 > 2 it appends ", ..." to give "a, b, ...".
     * With two items it gives "a, b", and with N=0 it returns "".
     */
    private String createNotificationText(ArrayList<Pair<PredmetSimpleModel, Float>> predmetyVzdalenost) {
        int notifikaceVypsatPocet = SettingsActivity.getNotifikaceVypsatPocet(this);

        int i = 0;
        String message = "";
        ZnamkyDB znamkyDB = ZnamkyDB.getInstance(this);
        for (Pair<PredmetSimpleModel, Float> p : predmetyVzdalenost) {
            if (i < notifikaceVypsatPocet) {
                message += createNotificationInfoLine(p, znamkyDB);
                if (i < notifikaceVypsatPocet - 1 && i < predmetyVzdalenost.size() - 1) message += ", ";
                if (i == notifikaceVypsatPocet - 1 && (predmetyVzdalenost.size() > i + 1)) {
                    message += ", ...";
                }
                i += 1;
            }
        }
        znamkyDB.closeDatabase();
        return message;
    }

    private String createNotificationTitle(ArrayList<Pair<PredmetSimpleModel, Float>> predmetyVzdalenost) {
        int pocetPredmetu = predmetyVzdalenost.size();
        return this.getResources().getQuantityString(R.plurals.notifikace_blizke_title, pocetPredmetu, pocetPredmetu);
    }

    /**
     * Produces "abbreviation number - name (d km)". The abbreviation resource comes from the item
     * type's web item, looked up in the shared database. The distance in metres is divided by 1000
     * and printed with one decimal in the configuration locale, so 1530 m becomes 1.5 written with
     * that locale's separator.
     */
    private String createNotificationInfoLine(Pair<PredmetSimpleModel, Float> predmet, ZnamkyDB znamkyDB) {
        TblTypZnamky tblTypZnamky = new TblTypZnamky(znamkyDB.getDatabase(), this);
        TypZnamkyModel typZnamky = tblTypZnamky.getItem(predmet.first.getTypId());
        int zkratkaResId = TblOfiTyp.getZkratkaMapaRes(this, typZnamky.getWebItem());

        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(zkratkaResId));
        sb.append(" ");
        sb.append(predmet.first.getCislo());
        sb.append(" - ");
        sb.append(predmet.first.getNazev());
        sb.append(" (");
        sb.append(String.format(getResources().getConfiguration().locale, "%.1f", predmet.second / 1000));
        sb.append(" km)");
        return sb.toString();
    }

    /**
     * Adds up to N item lines, then one plural line for the rest. For example, 7 items with N=5
     * give five lines plus the "more" line with 2.
     */
    private NotificationCompat.InboxStyle createNotificationInboxStyle (ArrayList<Pair<PredmetSimpleModel, Float>> predmetyVzdalenost) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        int i = 0;
        int notifikaceVypsatPocet = SettingsActivity.getNotifikaceVypsatPocet(this);

        ZnamkyDB znamkyDB = ZnamkyDB.getInstance(this);
        for (Pair<PredmetSimpleModel, Float> p : predmetyVzdalenost) {
            if (i < notifikaceVypsatPocet) {
                inboxStyle.addLine(createNotificationInfoLine(p, znamkyDB));
                i += 1;
            }
        }
        znamkyDB.closeDatabase();

        // Negative or zero when all items fit, and then no summary line is added; with N=0 it is
        // skipped even though items were left out.
        int vypustenoZpravu = predmetyVzdalenost.size() - notifikaceVypsatPocet;
        if (vypustenoZpravu > 0) {
            if (notifikaceVypsatPocet > 0) {
                inboxStyle.addLine(this.getResources().getQuantityString(R.plurals.notifikace_blizke_dalsi, vypustenoZpravu, vypustenoZpravu));
            }
        }
        inboxStyle.setBigContentTitle(createNotificationTitle(predmetyVzdalenost));
        return inboxStyle;
    }

    private static String getPreferencePosledniPredmety(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(POSLEDNI_PREDMETY, "");
    }

    private void showNotification(ArrayList<Pair<PredmetSimpleModel, Float>> predmetyVzdalenost, boolean novyPredmet, Location location) {
        // The accent colour is read from the theme selected in settings; 0xFF00FF is the fallback
        // when the attribute is missing.
        TypedArray typedArray = getTheme().obtainStyledAttributes(SettingsActivity.getStyle(this), new int[]{R.attr.colorButtonAccent});
        int colorAccent = typedArray.getColor(0, 0xFF00FF);
        typedArray.recycle();
        Intent intentOtevrit = new Intent(this, HomeActivity.class);
        intentOtevrit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean vibrovat = SettingsActivity.getNotifikaceVibrace(this);
        Uri melodie = SettingsActivity.getNotifikaceMelodie(this);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "BlizkePredmetyServiceChannel");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, updates that bring no new item are kept from alerting again.
            mBuilder.setOnlyAlertOnce(!novyPredmet);
            // The channel is created on every call with the same ID; sound and vibration are set
            // on it only when a new item appeared.
            NotificationChannel channel = new NotificationChannel("BlizkePredmetyServiceChannel", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (novyPredmet) {
                if (melodie != null) channel.setSound(melodie, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build());
                channel.enableVibration(vibrovat);
            }
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        else {
            if (novyPredmet) {
                if (vibrovat) {
                    // Pre-O vibration pattern: wait 1000 ms, then vibrate 1000 ms; sound and
                    // vibration are set only for a new item.
                    mBuilder.setVibrate(new long[]{1000, 1000});
                }
                if (melodie != null) {
                    mBuilder.setSound(melodie);
                }
            }
        }

        mBuilder.setContentTitle(createNotificationTitle(predmetyVzdalenost));
        mBuilder.setContentText(createNotificationText(predmetyVzdalenost));
        mBuilder.setSmallIcon(R.drawable.ic_status);
        mBuilder.setStyle(createNotificationInboxStyle(predmetyVzdalenost));


        mBuilder.setColor(colorAccent);
        // Tapping the notification body opens HomeActivity.
        mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intentOtevrit, PendingIntent.FLAG_IMMUTABLE));

        Intent intentMapa = new Intent(this, MapaActivity.class);
        intentMapa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMapa.putExtra("latitude", location.getLatitude());
        intentMapa.putExtra("longitude", location.getLongitude());
        // Opens the map with the current location. FLAG_UPDATE_CURRENT makes the existing
        // PendingIntent take the newest coordinates.
        mBuilder.addAction(0, this.getResources().getString(R.string.nav_mapa), PendingIntent.getActivity(this, 0, intentMapa, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intentPredmety = new Intent(this, BlizkePredmetyActivity.class);
        intentPredmety.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentPredmety.putExtra("extraLatitude", location.getLatitude());
        intentPredmety.putExtra("extraLongitude", location.getLongitude());
        // Opens the nearby-items list centred on this location, with its extras refreshed in the
        // same way.
        mBuilder.addAction(0, this.getResources().getString(R.string.noti_zobrazit_seznam_blizkych_predmetu), PendingIntent.getActivity(this, 0, intentPredmety, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    private static void updatePreferencePosledniPredmety(Context context, String str) {

        // Skips the write when the encoded set has not changed; otherwise apply saves it
        // asynchronously.
        if (str.equals(getPreferencePosledniPredmety(context))) return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(POSLEDNI_PREDMETY);
        editor.putString(POSLEDNI_PREDMETY, str);
        editor.apply();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        BaseBundle bundle = intent.getExtras();
        if (bundle != null) {
            // Intents that have no extras or no Location under KEY_LOCATION_CHANGED are ignored.
            Location location = (Location) bundle.get(KEY_LOCATION_CHANGED);
            if (location != null) {
                createNotification(location);
            }
        }
    }
}
