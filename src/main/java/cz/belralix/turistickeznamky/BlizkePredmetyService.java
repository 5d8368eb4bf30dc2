/*
 * Runs a started foreground service that keeps receiving location fixes and hands each new fix to
 * BlizkePredmetyIntentService for processing. Activities call startService or stopService, and
 * both first clear the stored list of nearby items. onCreate builds the location client, request
 * and callback once. Each onStartCommand promotes the service to the foreground and registers for
 * updates, and onDestroy unregisters them. The interval and priority come from SettingsActivity
 * and are read only in onCreate, so changed settings take effect only after the service is
 * recreated.
 */
package cz.belralix.turistickeznamky;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;

public class BlizkePredmetyService extends Service {

    /**
     * Channel ID shared by the channel created on Android 8.0+ and by the foreground notification
     * built against it.
     */
    public final static String NOTIFICATION_CHANNEL_ID = "BlizkePredmetyServiceChannel";
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    /**
     * Builds the request from the user's refresh interval and location priority;
     * setMinUpdateDistanceMeters(50) holds back fixes until the device has moved at least 50
     * metres, even when the interval has elapsed.
     */
    public static LocationRequest getLocationRequest(Context context) {
        long interval = SettingsActivity.getNotifikaceObnoveni(context);
        int priority = SettingsActivity.getLocationPriority(context);

        return new LocationRequest.Builder(interval)
                .setPriority(priority)
                .setMinUpdateDistanceMeters(50)
                .build();
    }

    /**
     * Compares each running service's class name with this class's name, and Integer.MAX_VALUE
     * asks for every entry. On Android 8.0 and later getRunningServices reports only the caller's
     * own services, which still covers this check.
     */
    public static boolean isServiceRunning(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (BlizkePredmetyService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On Android 8.0+ a channel must exist before the notification can be posted, and creating it
     * again with the same ID does not duplicate it. The fixed notification ID 1001 means repeated
     * calls replace the same notification.
     */
    private void prepareForegroundNotification() {
        // Nastavení service jako foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE supplies the mutability flag that Android 12+ requires; tapping the
        // notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 12345, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Service is running")
                .setSmallIcon(R.drawable.ic_status)
                .setContentIntent(pendingIntent);

        // Start foreground service.
        int foregroundServiceType = 0;
        // From Android 11 the location service type is declared so that location access keeps
        // working in the foreground; older versions pass 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
        }
        ServiceCompat.startForeground(
                this,
                1001,
                builder.build(),
                foregroundServiceType
        );
        // Foreground service - konec
    }

    private void startLocationUpdates() {
        // Either fine or coarse permission is enough. With neither, the method returns silently
        // and the service stays in the foreground without receiving updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mFusedLocationClient != null) {
            // This runs on the main thread from onStartCommand, so Looper.myLooper() delivers
            // callbacks there. Registering the same callback again replaces its earlier request
            // rather than adding a second one.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    /**
     * The old list is cleared first so that stale results are not shown. On Android 8.0+
     * startForegroundService obliges the service to call startForeground soon, and onStartCommand
     * does this through prepareForegroundNotification.
     */
    public static void startService(BaseSimpleActivity activity) {
        // Vymazání starého seznamu
        BlizkePredmetyIntentService.setBlizkePredmetySeznam(activity, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(new Intent(activity, BlizkePredmetyService.class));
        } else {
            activity.startService(new Intent(activity, BlizkePredmetyService.class));
        }
    }

    private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Also clears the list, so nothing from this session remains after the service stops.
     */
    public static void stopService(BaseSimpleActivity activity) {
        // Vymazání starého seznamu
        BlizkePredmetyIntentService.setBlizkePredmetySeznam(activity, null);

        activity.stopService(new Intent(activity, BlizkePredmetyService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the app language before any string resource is loaded for the notification.
        Utils.setLang(getApplicationContext());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        mLocationRequest = getLocationRequest(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest fix in a batch is forwarded, and a result with no location is
                // ignored.
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    Intent locationIntent = new Intent(BlizkePredmetyService.this, BlizkePredmetyIntentService.class);
                    locationIntent.putExtra("location_changed", location);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so the intent service receives the latest location
                    // under "location_changed".
                    PendingIntent pendingIntent = PendingIntent.getService(
                            BlizkePredmetyService.this,
                            0,
                            locationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    try {
                        pendingIntent.send();
                    }
                    catch (PendingIntent.CanceledException e) {
                        // A cancelled PendingIntent is rethrown as an unchecked exception.
                        throw new RuntimeException(e);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the callback from firing after the service is gone.
        stopLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set up foreground activity
        prepareForegroundNotification();
        // Start location updates
        startLocationUpdates();

        // The base implementation returns START_STICKY, so the system may restart the service with
        // a null intent; this method never reads the intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
