/*
 * Static helpers shared across the app, with no state of their own. They convert between database
 * date strings, epoch milliseconds and locale-formatted text, and they format coordinates and
 * build map bounding boxes. Other helpers work with files in the user data folder, for database
 * backups and a log. The rest launch other apps through intents for maps, the browser, the store
 * and sharing; which map apps are offered depends on which installed packages answer a geo: query,
 * matched by package-name fragments. logToFile gets its folder through initSdDir, and
 * unLockScreenOrientation undoes what lockScreenOrientation requests.
 */
package cz.belralix.turistickeznamky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.belralix.turistickeznamky.activity.UpdateDataActivity;
import cz.belralix.turistickeznamky.utils.FileUtils;
import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no fields and every method is static, so the helpers can be called from any activity or
 * service without setup.
 */
@SuppressWarnings("WeakerAccess")
public class Utils {

    /**
     * Copies the database into backup.dat in the user data folder and returns the copy's result.
     * When that folder is missing and mkdirs fails, the root of external storage becomes the
     * target instead of the intended folder.
     */
    public static boolean backupDatabaseToSD(Context context) {
        File sd = FileUtils.getDataSDPath(context);
        if (sd != null) {
            if (!sd.exists()) {
                if (!sd.mkdirs()){
                    sd = Environment.getExternalStorageDirectory();
                }
            }
        }

        if (sd != null) {
            // The app's database file (/data/data/<package>/databases/znamky for the device's
            // first user). Returns false when there is no target directory or no database file.
            File currentDB = context.getDatabasePath("znamky");
            File backupDB = new File(sd, "backup.dat");
            if (currentDB.exists()) {
                return FileUtils.copyFile(currentDB, backupDB);
            }
        }
        return false;
    }


    /**
     * Returns a box around (lat, lon) whose half-height and half-width are vzdalenost metres on a
     * spherical earth. The latitude offset is distance over radius in radians. The longitude
     * offset is divided by cos(lat) because meridians converge. Example: lat 50 and 1000 m give
     * radDist = 1/6371 ≈ 0.000157 rad ≈ 0.00899°, and deltaLon ≈ 0.00899 / 0.643 ≈ 0.0140°.
     */
    public static LatLngBounds calculateLLB( double lat, double lon, int vzdalenost) {

        int R = 6371; // Radius of the earth
        double radDist = (double)vzdalenost / 1000 / R; // convert meters to kms and then
        //find out the distance in radians. Divide the distance by the radius of the earth by its radius
        double deltaLon = Math.toDegrees(radDist / Math.cos(Math.toRadians(lat)));

        // Including the south-west and north-east corners is enough, since the built bounds span
        // every point included.
        LatLngBounds latLonBounds = LatLngBounds.builder()
                .include(new LatLng(lat - Math.toDegrees(radDist), lon - deltaLon))
                .include(new LatLng(lat + Math.toDegrees(radDist), lon + deltaLon)).build();

        return latLonBounds;
    }

    /**
     * Scales dp by the display density and truncates toward zero; for example 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public static int convertDpToPixels(float dp, Context context){
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * vraci datum ve formatu 2016-01-01 11:11:11 v milisekundach
     * @param x datum ve formatu RRRR-MM-DD HH:MM:SS
     * @return milisekundy
     */
    @SuppressLint({"SimpleDateFormat", "LogNotTimber"})
    public static long datumCasNaLong(String x) {
        // The zero-date sentinel and blank input give 0, as do unparseable strings below, so every
        // failure yields the same value as the epoch. A null x throws from trim().
        if ((x.trim().equals("0000-00-00 00:00:00")) || (x.trim().equals(""))) {
            return 0;
        } else {
            // The string is read in the device's default time zone, so the same text gives
            // different milliseconds on devices set to different zones.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(x);
                if (date != null)
                    return date.getTime();
                else
                    return 0;

            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * vraď datum ve formatu 2016-01-01 v milisekundach
     * @param x datum ve formatu RRRR-MM-DD
     * @return milisekundy
     */
    public static long datumNaLong(String x) {
        // Only the exact zero-date sentinel (after trimming) returns 0. An empty string, or one
        // without three dash-separated numbers, throws from Integer.parseInt or the array
        // indexing.
        if (x.trim().compareTo("0000-00-00") == 0)
            return 0;
        String[] s = x.trim().split("-");
        Calendar c = Calendar.getInstance();
        // Resetting to epoch 0 first fixes the hour, minute, second and millisecond fields to
        // their values at epoch 0 in the default time zone, so set() changes only the date and
        // equal dates always give equal results. Calendar months are zero-based, hence the -1:
        // month 03 becomes Calendar month 2.
        c.setTimeInMillis(0);
        c.set(Integer.parseInt(s[0]), Integer.parseInt(s[1]) - 1, Integer.parseInt(s[2]));
        return c.getTimeInMillis();
    }

    /**
     * formatuje souřadnici podle nastaveného formátu (1 - DM, 2 - DMS, jinak stupně)
     * @param context kontext
     * @param val hodnota
     * @return String GPS souřadnice
     */
    private static String formatGPS(Context context, double val) {
        // The sign is split off and the absolute value is formatted, so negative coordinates get
        // one leading '-' while the degree, minute and second parts stay positive.
        boolean neg = val < 0;
        val = Math.abs(val);
        String znamenko ="";
        if (neg)
            znamenko ="-";

        // Case 2 gives degrees, minutes and seconds; case 1 gives degrees and decimal minutes; any
        // other setting gives decimal degrees. Example for 50.0875: case 2 gives 50°5'15.00", case
        // 1 gives 50°5.250', and the default gives 50.08750°.
        switch (SettingsActivity.getGPSFormat(context)) {
            case 2 :

                double uhly = Math.floor(val);
                // Minutes are the total minute count modulo 60, and seconds the total second count
                // modulo 60, so the degrees never have to be subtracted first.
                double minuty = Math.floor(((val * 60) % 60));
                double vteriny = ((val * 3600) % 60);
                return (znamenko +
                        String.valueOf((int) uhly) + "°" +
                        String.valueOf((int) minuty) + "'" +
                        String.format(Locale.getDefault(), "%.2f", vteriny)  + "\"").replace(",",".");

            case 1:
                uhly = Math.floor(val);
                minuty = (val - uhly) * 60;
                return (znamenko +
                        String.valueOf((int) uhly) + "°" +
                        String.format(Locale.getDefault(), "%.3f", minuty)  + "'").replace(",",".");

            default:
                return (znamenko +
                        String.format(Locale.getDefault(), "%.5f", val) + "°").replace(",",".");

        }
    }

    public static String formatGPS(Context context, double lat, double lon) {

        // A coordinate of exactly 0 on either axis yields an empty string, so 0 acts as unset. The
        // N and E letters are fixed, so a southern or western position shows as a '-' value with N
        // or E; lat -33.5 in decimal mode gives -33.50000°N.
        return lat==0||lon==0 ? "" : formatGPS(context, lat)+"N, "+formatGPS(context, lon)+"E";

    }

    /**
     * formatuje datum a čas podle výchozího locale
     * @param datum - in milisekundy
     * @param sSekundami true - čas i se sekundami, jinak krátký čas
     * @return datum a čas
     */

    public static String formatujDatumCasDb(long datum, boolean sSekundami) {
        // Uses the default locale and time zone. With sSekundami the time part uses MEDIUM style;
        // otherwise it uses SHORT, which drops the seconds.
        DateFormat format;
        if (sSekundami) {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        }
        return format.format(new Date(datum));
    }

    /**
     * @param datum - v milisekundy
     * @return datum ve formátu yyyy-MM-dd HH:mm:ss, pro 0 prázdný řetězec
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatujDatumCasPHP(long datum) {
        // 0 gives an empty string, mirroring datumCasNaLong, which turns empty input into 0.
        if (datum == 0)
            return "";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(datum);
        // Locale.US keeps ASCII digits whatever the device language. The pattern matches
        // datumCasNaLong's and both use the default time zone, so a value parsed there formats
        // back to the same text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setCalendar(c);
        return sdf.format(new Date(datum));

    }

    /**
     *
     * @param datum - v milisekundy
     * @return datum ve formátu podle výchozího locale
     * return ""
     */

    public static String formatujDatumDb(long datum) {
        // Passes -1 as the threshold, so 0 is formatted as the epoch date rather than treated as
        // empty; only negative values give an empty string.
        return formatujDatumDb(datum,-1);
    }

    /**
     * Values at or below vychoziDatum return an empty string; passing 0, for example, makes 0 mean
     * no date.
     */
    public static String formatujDatumDb(long datum,int vychoziDatum) {
        return formatujDatumDb(datum, vychoziDatum, "");
    }

    public static String formatujDatumDb(long datum,int vychoziDatum, String retEmpty) {
        // The comparison is inclusive: with vychoziDatum 0, a datum of 0 returns retEmpty and a
        // datum of 1 is formatted.
        if (datum<=vychoziDatum) {
            return retEmpty;
        } else {
            // MEDIUM date style in the default locale and time zone, with no time part.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(datum));
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(Context context, int resId) {
        // Loads the string resource and hands it to the String overload, so markup in resources is
        // parsed the same way as markup in plain strings.
        return fromHtml(context.getResources().getString(resId));
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final String source) {
	    // From API 24 the flag-taking overload is used with FROM_HTML_MODE_LEGACY, which keeps the
	    // block spacing of the one-argument call used on older versions.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    return Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY);
	    } else {
		    return Html.fromHtml(source);
	    }
    }

    /**
     * vytvoří adresář pro zalohu
     * @param context context
     * @return cesta k adresáři na externí kartě pro uložen zálohy uživatele
     */
    public static File initSdDir(Context context) {
        // Returns null when FileUtils gives no folder or when the .nomedia marker cannot be
        // created, so callers need only a null check before writing.
        File sd = FileUtils.getDataSDPath(context);
        if (sd == null) {
            return null;
        }
        // The system makes the app's own folder on shared storage; a folder chosen in the settings is made here.
        if (!sd.exists()) {
            context.getExternalFilesDir(null);
            sd.mkdirs();
        }
        // An empty .nomedia file tells media scanners to skip the folder, keeping backups and logs
        // out of media galleries.
        File nomedia = new File(sd + "/.nomedia");
        if (!nomedia.exists()) {
            return (FileUtils.createFile(nomedia)) ? sd : null;
        }
        return sd;
    }

    /**
     * zjistuje zda je aplikace aktivní nebo je minimalizovaná
     * @param context kontext
     * @return true/false
     */
    public static boolean isAppInForeground(Context context) {
        // Returns true if any process with foreground importance lists this package. The loop
        // scans the whole list rather than stopping at the first hit. A missing service or process
        // list gives false.
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;

        boolean isInForeground = false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] activeProcesses = appProcess.pkgList;
                for(String activeProcess : activeProcesses) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInForeground = true;
                    }
                }
            }
        }
        return isInForeground;

    }

    /**
     * ověřuje zda je oznamení ve stavovém řádku nebo ne
     * @param context kontext
     * @return true/false
     */
    public static boolean isNotificationVisible(Context context) {
        // FLAG_NO_CREATE makes getActivity return null instead of creating anything. The result is
        // therefore non-null only while a PendingIntent with request code 0 and an equal intent
        // for TaskFragment already exists. The request code and intent must match the ones used
        // where it is created.
        Intent notificationIntent = new Intent(context, TaskFragment.class);
        PendingIntent test = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        return test != null;

    }

    private static boolean isPackageInstalled(Activity activity, String name) {
        try {
            // A package the package manager cannot see throws NameNotFoundException, which is
            // logged and turned into false.
            activity.getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isTranslateAppInstalled(Activity activity) {
        // Checks for the translation app by its package name.
        return isPackageInstalled(activity, "com.google.android.apps.translate");
    }

    /**
     * zamkne aktuální orientaci obrazovky
     * @param activity activita
     */
    public static void lockScreenOrientation(Activity activity) {
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Rotation is measured from the display's natural orientation, which is why both it and
        // the current configuration are needed to tell normal from reverse.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Locks to whichever of the four fixed orientations matches the present one. Landscape
        // with rotation 0 or 90 gives normal landscape, otherwise reverse. Portrait with rotation
        // 0 or 270 gives normal portrait, otherwise reverse. Any other reported orientation falls
        // back to portrait.
        switch (currentOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * logování do souboru
     * @param context aplikace
     * @param s text
     */
    public static void logToFile(Context context, String s) {
        // Uses initSdDir's folder, so nothing is logged when that returns null.
        File root = initSdDir(context);
        if (root == null) {
            return;
        }

        File logFile = new File(root, "tz.log");
        try {
            FileUtils.createFile(logFile);
            // Any failure, from a missing folder to an unwritable file or an IOException, drops
            // the line without telling the caller.
            if (!FileUtils.isWritable(logFile)) {
                return;
            }
            // The true flag appends, so earlier lines are kept and the file only grows.
            FileOutputStream f = new FileOutputStream(logFile, true);
            try {
                OutputStreamWriter fout = new OutputStreamWriter(f);
                // Each line is the local time as yyyy-MM-dd HH-mm-ss (with dashes in the time),
                // then a space, the text and a newline; the writer uses the platform's default
                // charset.
                fout.write(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(new Date()) + " " + s + "\n");
                fout.flush();
                // Closing the writer also closes f. The finally block closes f again, which
                // releases the stream even when write throws; closing an already closed
                // FileOutputStream does nothing.
                fout.close();
            } finally {
                f.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * @param c kontext
     * @return true - je nainstalována mapová aplikace umožňující navigaci podle adresy
     */
    public static boolean lzeNavigovatPodleAdresy(Context c) {
        // The geo: URI is only used to ask the package manager which activities handle geo: views;
        // nothing is started with it.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + 1 + "," + 1));
        final PackageManager packageManager = c.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(navigation, 0);
        if (!infos.isEmpty()) {
            for (final ResolveInfo appInfo : infos) {
                // Matches by substring of the package name, so any package whose name contains one
                // of the four fragments counts; the first match returns true.
                if (appInfo.activityInfo.packageName.contains("com.google.android.apps.maps")
                        ||
                        appInfo.activityInfo.packageName.contains("cz.seznam.mapy")
                        ||
                        appInfo.activityInfo.packageName.contains("net.osmand")
                        ||
                        appInfo.activityInfo.packageName.contains("com.waze")
                    ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return returns a MD5 string representation of the provided string parameter
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            digest.update(in.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            // Each of the 16 digest bytes becomes two lowercase hex digits, so the capacity len <<
            // 1 fits the 32-character result exactly.
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte b : hash) {
                // Masking with 0xf0 before shifting avoids sign extension of negative bytes: byte
                // 0xA3 (-93) gives 0xA0 >> 4 = 10, which prints as 'a', and its low half prints as
                // '3'.
                sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // never happens
        }
        // Reached only when MD5 is unavailable, in which case the caller gets an empty string.
        return "";
    }

    public static void openAppOnGooglePlay(Activity activity) {
        openOnGooglePlay(activity, activity.getPackageName());
    }

    private static void openOnGooglePlay(final Activity activity, final String name) {
        final String uri;

        // The market: scheme is used only when the store package is installed; otherwise the web
        // page is opened directly.
        if (isPackageInstalled(activity, "com.android.vending")) {
            uri = "market://details?id=" + name;
        } else {
            uri = "https://play.google.com/store/apps/details?id=" + name;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK and NEW_DOCUMENT open the store page as its own task, separate from this app's
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + name));
            activity.startActivity(intent);
            anfe.printStackTrace();
        }
    }

    /**
     * otevře zvolenou mapovou aplikaci na zadaných souřadnicích s popiskem
     * @param activity aktivita
     * @param lat zeměpisná šířka
     * @param lon zeměpisná délka
     */
    public static void otevriMapovouApp(Activity activity, final double lat, final double lon, String label) {
        // Collects one intent per installed map app that answers geo: views. Each intent is pinned
        // to its app with setPackage so that the chooser lists those apps directly.
        List<Intent> targetedShareIntents = new ArrayList<>();
        final PackageManager packageManager = activity.getPackageManager();
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + 1 + "," + 1));
        List<ResolveInfo> infos = packageManager.queryIntentActivities(navigation, 0);

        if (!infos.isEmpty()) {
            for (final ResolveInfo appInfo : infos) {
                Intent sendIntent;

                // The first matching branch wins, and each group gets its own URI form:
                // coordinates plus a label query, a label-only query at 0,0, or the waze: scheme
                // with the label. Packages matching no group are skipped.
                if (appInfo.activityInfo.packageName.contains("com.google.android.apps.maps")
                        ||
                        appInfo.activityInfo.packageName.contains("cz.seznam.mapy")) {
                    // Locale.ENGLISH keeps a dot as the decimal separator in %f (six decimals,
                    // e.g. 50.087500). Uri.encode percent-escapes spaces and reserved characters
                    // in the label.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%s", lat,lon,Uri.encode(label));
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else if (appInfo.activityInfo.packageName.contains("com.mapfactor.navigator")
                        || appInfo.activityInfo.packageName.contains("menion.android.locus")
                        || appInfo.activityInfo.packageName.contains("menion.android.locus.pro")
                        || appInfo.activityInfo.packageName.contains("net.osmand")) {
                    String uri = String.format(Locale.ENGLISH, "geo:0,0?q=%s", Uri.encode(label));
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else if (appInfo.activityInfo.packageName.contains("com.waze") ) {
                    String uri = String.format(Locale.ENGLISH, "waze://?q=%s", Uri.encode(label));
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else {
                    continue;
                }

                sendIntent.setPackage(appInfo.activityInfo.packageName);
                targetedShareIntents.add(sendIntent);
            }
        }

        if (targetedShareIntents.size() > 0) {
            // createChooser takes one base intent, so the first intent is removed and used as that
            // base, and the rest go in as EXTRA_INITIAL_INTENTS. Removing it keeps the first app
            // from being listed twice.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), activity.getResources().getString(R.string.intent_otevriMapovouApp));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            activity.startActivity(chooserIntent);
        } else {
            // When no matching map app is found, a long toast appears instead of a chooser.
            Toast.makeText(activity, R.string.intent_chybi_mapy, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * otevře mapy zobrazene zvolenou mapovou aplikací na zadané suradnice
     * @param c kontext
     * @param lat zeměpisná šířka
     * @param lon zeměpisná délka
     */
    public static void otevriMapovouApp(Context c, double lat, double lon) {
        // Same collection as the labelled overload, but each URI carries only the coordinates, so
        // the target app centres on the point instead of searching for a name.
        List<Intent> targetedShareIntents = new ArrayList<>();
        final PackageManager packageManager = c.getPackageManager();

        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + 1 + "," + 1));
        List<ResolveInfo> infos = packageManager.queryIntentActivities(navigation, 0);
        if (!infos.isEmpty()) {
            for (final ResolveInfo appInfo : infos) {
                Intent sendIntent;

                if (appInfo.activityInfo.packageName.contains("com.google.earth")) {
                    // String concatenation prints doubles with Double.toString, which always uses
                    // a dot whatever the locale; z=17 asks for a close zoom.
                    String uri = "geo:"+lat+","+lon+"?z=17"; // zoom level
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else if (appInfo.activityInfo.packageName.contains("com.google.android.apps.maps")
                    ||
                    appInfo.activityInfo.packageName.contains("cz.seznam.mapy")
                    ||
                    appInfo.activityInfo.packageName.contains("com.mapfactor.navigator")
                    ||
                    appInfo.activityInfo.packageName.contains("menion.android.smartmaps")
                    ||
                    appInfo.activityInfo.packageName.contains("menion.android.locus")
                    ||
                    appInfo.activityInfo.packageName.contains("menion.android.locus.pro")) {
                    // The point appears both as the geo: centre and as the q query.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f", lat,lon,lat,lon);
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else if (appInfo.activityInfo.packageName.contains("com.sygic.aura")) {

                    // Sygic očekává souřadnice v pořadí délka, šířka
                    String uri = String.format(Locale.ENGLISH, "com.sygic.aura://coordinate|%f|%f|show", lon,lat);
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else if (appInfo.activityInfo.packageName.contains("net.osmand")) {
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", lat,lon);
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else if (appInfo.activityInfo.packageName.contains("com.waze") ) {
                    // navigate=yes asks for a route to the point rather than only showing it.
                    String uri = String.format(Locale.ENGLISH, "waze://?ll=%f,%f&navigate=yes", lat,lon);
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                } else {
                    continue;
                }

                sendIntent.setPackage(appInfo.activityInfo.packageName);
                targetedShareIntents.add(sendIntent);
            }
        }

        // Started from a plain Context, unlike the Activity overload; the chooser and toast
        // handling are otherwise the same.
        if (targetedShareIntents.size() > 0) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), c.getResources().getString(R.string.intent_otevriMapovouApp));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            c.startActivity(chooserIntent);
        } else {
            Toast.makeText(c, R.string.intent_chybi_mapy, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * otevře URI v internetovém prohlížeči
     * @param c kontext
     * @param uri URI
     */
    public static void otevriVProhlizeci(Context c, String uri) {
        // Uri.parse accepts any string, and a URI that no installed app can open ends in a toast
        // rather than an exception.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(c, R.string.intent_chybi_prohlizec, Toast.LENGTH_LONG).show();
        }
    }

    public static void restartActivity(Activity activity, Class<?> cls) {
        if (activity == null) {
            return;
        }

        // A null activity does nothing. Otherwise the activity is finished, and cls is started
        // with NEW_TASK and CLEAR_TASK, which removes every activity of the task so that cls
        // becomes its only activity.
        activity.finish();
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * úplný restart aplikace
     * @param activity
     */
    public static void restartApp(Activity activity) {
        // Restarts with UpdateDataActivity as the task's only activity.
        restartActivity(activity, UpdateDataActivity.class);
    }

    /**
     * nastaví jazyk aplikace podle nastavení
     * @param context
     */
    public static void setLang(Context context) {
        // The language code from the settings becomes the locale of both the given context's
        // Resources and the application's. These may be separate objects, so text loaded through
        // either one follows the setting.
        String languageToLoad  = SettingsActivity.getAppLangString(context);
        android.content.res.Resources res = context.getResources();
        android.content.res.Resources res_app_instance = context.getApplicationContext().getResources();

        android.content.res.Configuration conf = res.getConfiguration();
        android.content.res.Configuration conf_app_instance = res_app_instance.getConfiguration();

        Locale locale = new Locale(languageToLoad);
        // setLocale is used from API 24 and the locale field before it; updateConfiguration then
        // applies each changed configuration to its own Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale);
            conf_app_instance.setLocale(locale);
        } else {
            conf.locale = locale;
            conf_app_instance.locale = locale;
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
        res_app_instance.updateConfiguration(conf_app_instance, res_app_instance.getDisplayMetrics());
    }

    /**
     * sdílí text, případně obrázek ze zadaného souboru
     * @param name - předmět
     * @param url - text
     * @param localURI - cesta k obrázku, prázdná pro sdílení jen textu
     */
    public static void share(Context context, String name, String url, String localURI) {
        Intent Sharingintent = new Intent(Intent.ACTION_SEND);
        // An empty localURI shares text only; otherwise the file is attached as a PNG stream, through
        // the app's FileProvider with read access for the receiving app. A null localURI throws.
        if (localURI.equals(""))
            Sharingintent.setType("text/plain");
        else {
            Sharingintent.setType("image/png");
            // The authority is the package name plus .fileprovider and has to match the provider
            // declared for the app. getUriForFile throws IllegalArgumentException for a file
            // outside the provider's configured paths.
            Sharingintent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(localURI)));
            Sharingintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Subject and text are added in both cases, so an image share still carries the text.
        Sharingintent.putExtra(Intent.EXTRA_SUBJECT, name);
        Sharingintent.putExtra(Intent.EXTRA_TEXT, url);
        try {
            // The chooser asks the user every time; if no app can send, a toast appears instead.
            context.startActivity(Intent.createChooser(Sharingintent,context.getResources().getString(R.string.sdilet_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.intent_chybi_sdileni, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * zjistí, zda lze stahovat obrázky
     * @param c kontext
     * @return true pokud je dostupné připojení, jinak podle nastavení
     */
    public static boolean stahovatObrazek(Context c) {
        // When this check fails, pictures are downloaded only if the "only Wi-Fi" setting is off;
        // otherwise true.
        boolean bStahuji = NetworkConnectivity.isNetworkAvailable(c, true);

        if (!bStahuji) {    // nejsem wifi & jsem povolil stahovani mimo Wi-fi
            return !SettingsActivity.getStahovatObrazkyPouzeWifi(c);
        }
        // bStahuji is always true here.
        return bStahuji;
    }

    /**
     * Covers the whole text with one strikethrough span; EXCLUSIVE_EXCLUSIVE keeps text later
     * inserted at either end from being struck through.
     */
    public static Spannable strikeText(String text){
        Spannable spannable;
        spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), 0, text.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Clears the lock set by lockScreenOrientation, so the sensor and the user's rotation setting
     * decide again.
     */
    public static void unLockScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
