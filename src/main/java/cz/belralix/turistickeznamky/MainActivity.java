/*
 * Start screen that, shortly after each resume, asks for the permissions listed by getPermissions
 * and then opens either the welcome activity or the data update activity. onResume posts
 * startRunnable with a 300 ms delay and onPause removes it, so leaving the screen quickly starts
 * nothing. A REQUEST_PERMISSIONS result arrives in onRequestPermissionsResult, which shows one
 * toast if anything was denied and then continues without checking again, so the app moves on
 * whether or not permissions were granted.
 */
package cz.belralix.turistickeznamky;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cz.belralix.turistickeznamky.activity.UpdateDataActivity;
import cz.belralix.turistickeznamky.activity.WelcomeActivity;

public class MainActivity extends BaseActivity {

    // id requestu pro povolení práv
    private static final int REQUEST_PERMISSIONS = 8001;
    private static final int START_DELAY_MS = 300;

    /**
     * Created without a Looper, it binds to the looper of the thread that creates the activity.
     */
    private final Handler handler = new Handler();
    /**
     * The isFinishing check prevents a start after the activity is already closing.
     */
    private final Runnable startRunnable = () -> {
        if (!isFinishing()) {
            startNextActivity(true);
        }
    };

    private String[] getPermissions() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // The storage permission is requested only up to Android 10 (Q).
        boolean showExternalStoragePermission = sdkVersion <= Build.VERSION_CODES.Q;

        // The size must equal the number of assignments below: 5 fixed, plus 1 for storage up to
        // Q, plus 1 for notifications from TIRAMISU. API 29 gives 6, API 31 gives 5 and API 33
        // gives 6.
        int array_size_to_init = 5;

        if (showExternalStoragePermission) {
            array_size_to_init += 1;
        }

        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            array_size_to_init += 1;
        }

        String[] permissions = new String[array_size_to_init];
        int index = 0;

        permissions[index++] = Manifest.permission.INTERNET;

        permissions[index++] = Manifest.permission.ACCESS_WIFI_STATE;
        permissions[index++] = Manifest.permission.ACCESS_NETWORK_STATE;
        permissions[index++] = Manifest.permission.ACCESS_FINE_LOCATION;

        permissions[index++] = Manifest.permission.VIBRATE;

        if (showExternalStoragePermission) {
            permissions[index++] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU)
            permissions[index++] = Manifest.permission.POST_NOTIFICATIONS;

        return permissions;
    }

    /**
     * Spustí další aktivitu dle nastavení
     */
    private void startNextActivity(boolean checkPermissions) {
        // pokud se mají kontrolovat práva, musí se nejdříve vyžádat
        if (!checkPermissions || checkPermissions(getPermissions(), REQUEST_PERMISSIONS)) {
            // Reached when checks are skipped or checkPermissions returns true; otherwise nothing
            // starts here, and after a REQUEST_PERMISSIONS result this method is called again with
            // false.
            ZnamkyDB zdb = ZnamkyDB.getInstance(MainActivity.this);

            zdb.test();

            zdb.closeDatabase();

        // Opens WelcomeActivity while it is enabled, and UpdateDataActivity otherwise.
        Class<?> next_class = WelcomeActivity.isWelcomeEnabled(this) ?
                WelcomeActivity.class:
                UpdateDataActivity.class;
        startActivityAndExit(this, next_class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
    }

    /**
     * Po přijetí, nebo odmítnutí práv rovnou spuštěna druhá aktivita
     *
     * @param requestCode requestCode
     * @param permissions array práv
     * @param grantResults výsledky povolení
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // deniedCount only limits the toast to the first denied permission.
                int deniedCount = 0;

                // zkontrolujeme, zda není některé povolení zakázané
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        // vypíšeme pouze úvodní varování, abychom zabránili otravování uživatele
                        if (deniedCount < 1) {
                            Toast.makeText(
                                    this,
                                    "The app needs to grant all permissions. " +
                                            "Hence, it cannot function properly. " +
                                            "Please consider granting it all " +
                                            "permissions.",
                                    Toast.LENGTH_LONG).show();
                        }
                        deniedCount++;
                    }
                }

                // spustíme další aktivitu, konec
                startNextActivity(false);
        }
    }

    /**
     * Removing the pending runnable before posting keeps at most one start queued, however often
     * the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // další aktivita se spustí s krátkým zpožděním
        // Posted on every resume, runs 300 ms after it with a permission check unless the next
        // activity was already started.
        handler.removeCallbacks(startRunnable);
        handler.postDelayed(
                startRunnable,
                START_DELAY_MS);
    }

    @Override
    public void onPause() {
        // Cancels the pending start, so a screen paused within 300 ms does not open the next
        // activity.
        handler.removeCallbacks(startRunnable);
        super.onPause();
    }
}
