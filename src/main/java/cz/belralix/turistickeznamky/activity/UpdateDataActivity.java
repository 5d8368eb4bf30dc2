/*
 * Gate screen that decides whether to look for a data update before opening HomeActivity. onResume
 * shows the download progress when an update is already running. Otherwise, at most once every 24
 * hours and only with network, it enqueues WorkerCheckUpdate. The worker's result comes back
 * through a WorkerResultReceiver. If an update exists, the user can start WorkerDataUpdate or
 * postpone it. Every path ends in HomeActivity, and the check time is stored in default shared
 * preferences only when nothing is found, when the user postpones, or after a successful download.
 */
package cz.belralix.turistickeznamky.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.BaseActivity;
import cz.belralix.turistickeznamky.HomeActivity;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.WorkerCheckUpdate;
import cz.belralix.turistickeznamky.WorkerDataUpdate;
import cz.belralix.turistickeznamky.WorkerResultReceiver;
import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

public class UpdateDataActivity extends BaseActivity {
    /**
     * Preference key holding the time in milliseconds of the last completed check.
     */
    public static final String CHECKED_FOR_UPDATE_PREF = "checkedForUpdate";

    /**
     * True between onStart and onStop. It decides whether the update prompt may be shown.
     */
    private boolean mIsRunning = false;
    private AlertDialog alertDownloadDatabase;
    private ProgressDialog pdCheckVersion;
    private ProgressDialog pdDownloadDatabase;

    public UpdateDataActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_data);
    }

    // check for update at most once a day
    private boolean checkForUpdate() {
        // 86400000 ms is 24 hours. A missing key reads as 0, so the first check always runs; a
        // check saved at time T allows the next one only after T + 86400000.
        return System.currentTimeMillis() > (getCheckedForUpdate() + 86400000L);
    }

    /**
     * Any earlier check dialog or prompt is closed before a new check starts, so repeated resumes
     * do not stack dialogs.
     */
    private void checkUpdate() {
        closeDialog(pdCheckVersion);
        closeDialog(alertDownloadDatabase);
        pdCheckVersion = getPdCheckVersion(this);
        pdCheckVersion.show();

        // Handler() binds to the calling thread's looper. Because this runs from onResume on the
        // main thread, the result callback can touch the UI.
        Handler handler = new Handler();
        WorkerResultReceiver receiver = new WorkerResultReceiver(handler);
        receiver.setReceiver((resultCode, resultData) -> {
            // Only WorkerCheckUpdate.FINISHED with data is handled. Other codes and null data are ignored.
            if (resultCode == WorkerCheckUpdate.FINISHED && resultData != null) {
                boolean updateAvailable = resultData.getBoolean("update_data");

                if (!isFinishing()) {
                    closeDialog(pdCheckVersion);
                }

                // The prompt is only shown while the activity is started. If the result arrives
                // after onStop, the dialog is built but never shown.
                if (updateAvailable) {
                    alertDownloadDatabase = new AlertDialog.Builder(this)
                            .setMessage(R.string.zadne_znamky_aktualizovat)
                            .setPositiveButton(R.string.btn_aktualizovat_ted, (DialogInterface dialog, int which) -> startUpdate())
                            .setNegativeButton(R.string.btn_aktualizovat_pozdeji, (DialogInterface dialog, int which) -> {
                                saveCheckedForUpdate();
                                startActivityAndExit(UpdateDataActivity.this, HomeActivity.class);
                            })
                            .create();

                    if (mIsRunning) {
                        alertDownloadDatabase.show();
                    }
                }

                if (!updateAvailable) {
                    saveCheckedForUpdate();
                    startActivityAndExit(UpdateDataActivity.this, HomeActivity.class);
                }
            }
        });

        //fire and forget
        WorkerCheckUpdate.enqueueCheckVersion(this, receiver);
    }

    /**
     * Removing the key makes getCheckedForUpdate return 0, so the next onResume runs a check.
     */
    public static void clearCheckedForUpdate(final Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferencesEditor.remove(CHECKED_FOR_UPDATE_PREF);
        sharedPreferencesEditor.apply(); //commit = čekání na write, apply = zapíše na pozadí
    }

    private void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private long getCheckedForUpdate() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getLong(CHECKED_FOR_UPDATE_PREF, 0L);
    }

    /**
     * The Skip button goes straight to HomeActivity without saving the check time, so the next
     * resume checks again.
     */
    private ProgressDialog getPdCheckVersion(final Activity activity) {
        ProgressDialog pdCheckVersion = new ProgressDialog(activity);
        pdCheckVersion.setTitle(R.string.aktualizace_prosim_cekejte);
        pdCheckVersion.setMessage(activity.getString(R.string.aktualizace_check));
        pdCheckVersion.setIndeterminate(true);
        pdCheckVersion.setCancelable(true);
        pdCheckVersion.setCanceledOnTouchOutside(false);
        pdCheckVersion.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.btn_skip), (dialog, which) -> startActivityAndExit(UpdateDataActivity.this, HomeActivity.class));

        return pdCheckVersion;
    }

    /**
     * Skip finishes the given activity and reopens HomeActivity only if the app is in the
     * foreground.
     */
    public static ProgressDialog getPdDownloadDatabase(final Activity activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setTitle(R.string.aktualizace_prosim_cekejte);
        pd.setMessage(activity.getString(R.string.aktualizace_aktualizuji_databazi));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.btn_skip), (dialog, which) -> restartHomeActivity(activity));

        return pd;
    }

    private static void restartHomeActivity(Activity activity) {
        activity.finish();
        if (Utils.isAppInForeground(activity)) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
        }
    }

    /**
     * Stores the current time as the moment of the last check.
     */
    private void saveCheckedForUpdate() {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPreferencesEditor.remove(CHECKED_FOR_UPDATE_PREF);
        sharedPreferencesEditor.putLong(CHECKED_FOR_UPDATE_PREF, System.currentTimeMillis());
        sharedPreferencesEditor.apply(); //commit = čekání na write, apply = zapíše na pozadí
    }

    /**
     * Shows the download progress and enqueues WorkerDataUpdate. Its receiver closes the progress
     * and moves on to HomeActivity.
     */
    private void startUpdate() {
        pdDownloadDatabase = getPdDownloadDatabase(this);
        pdDownloadDatabase.show();

        Handler handler = new Handler();
        WorkerResultReceiver receiver = new WorkerResultReceiver(handler);
        receiver.setReceiver((resultCode, resultData) -> {
            // WorkerDataUpdate.FINISHED always closes the dialog and leaves, even when resultData is null. The
            // check time is saved only after a successful download.
            if (resultCode == WorkerDataUpdate.FINISHED) {
                if (resultData != null) {
                    String msg;
                    if (resultData.getBoolean("result")) {
                        saveCheckedForUpdate();
                        msg = getString(R.string.aktualizace_db_dokoncena);
                    } else {
                        msg = getString(R.string.aktualizace_db_chyba);
                    }

                    showMessage(msg);
                }
                closeDialog(pdDownloadDatabase);
                startActivityAndExit(UpdateDataActivity.this, HomeActivity.class);
            }
        });

        //fire and forget
        WorkerDataUpdate.enqueueDataUpdate(this, receiver);
    }

    /**
     * All three dialogs are dismissed so none stays attached to a destroyed activity window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        closeDialog(alertDownloadDatabase);
        closeDialog(pdDownloadDatabase);
        closeDialog(pdCheckVersion);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If a download is already running or its notification is showing, the same download
        // progress dialog is shown again, reusing the existing instance when there is one.
        // Otherwise the check runs only when it is due and the network is available; every other
        // case goes directly to HomeActivity.
        if (Utils.isNotificationVisible(this)
                || WorkerDataUpdate.isRunning()
        ) {
            if (pdDownloadDatabase == null) {
                pdDownloadDatabase = getPdDownloadDatabase(this);
            }
            pdDownloadDatabase.show();
        } else {
            if (checkForUpdate()) {
                if (NetworkConnectivity.isNetworkAvailable(this, false)) {
                    checkUpdate();
                } else {
                    startActivityAndExit(this, HomeActivity.class);
                }
            } else {
                startActivityAndExit(this, HomeActivity.class);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mIsRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        mIsRunning = false;
    }

}
