/*
 * Screen for linking the app to a web account through TZApi, unlinking it, and syncing the
 * collection. Each action can be triggered by a button or once through the action_start intent
 * extra, which onResume reads and then removes. setTZApiButtons shows either the authorize or the
 * deauthorize button and turns sync on or off based on TZApi.isAuthorized. Sync runs on a single
 * background thread. It backs up the local collection, calls TZApiSynchro.synchro, posts progress
 * and the final result back to the main thread, and on success restarts the app.
 */
package cz.belralix.turistickeznamky.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.belralix.turistickeznamky.ActivityConfig;
import cz.belralix.turistickeznamky.BaseSimpleActivity;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.TZApi;
import cz.belralix.turistickeznamky.TZApiSynchro;
import cz.belralix.turistickeznamky.TZApiSynchroBase;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkyDB;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginOfiWebActivity extends BaseSimpleActivity implements View.OnClickListener {
    /**
     * Values accepted in the INTENT_ACTION_START extra. ACTION_NONE is the default when the extra
     * is absent and triggers nothing.
     */
    static final public int ACTION_NONE = 0;
    static final public int ACTION_AUTHORIZE = 1;
    static final public int ACTION_DEAUTHORIZE = 2;
    static final public int ACTION_SYNCHRO = 3;
    static final public String INTENT_ACTION_START = "action_start";

    private Button authorize;
    private Button deauthorize;
    private Button synchro;
    private TextView textInfo;
    private Context context;
    /**
     * context and activity both hold this activity. They are set in onCreate, before onResume or
     * any click can use them.
     */
    private LoginOfiWebActivity activity;

    public LoginOfiWebActivity() {
        super(new ActivityConfig().setLayoutRes(R.layout.activity_login_ofi_web));
    }

    /**
     * A new TZApi is built for each action rather than kept in a field.
     */
    private void authorizeApp() {
        TZApi tzApi = new TZApi(activity, context);
        tzApi.authorizeApp();
    }

    private void deauthorizeApp() {
        TZApi tzApi = new TZApi(activity, context);
        tzApi.deauthorizeApp();
    }

    /**
     * All three buttons share this activity's onClick, which tells them apart by view id.
     */
    private void initViews() {
        textInfo = findViewById(R.id.text_info);

        authorize = findViewById(R.id.authorize);
        authorize.setOnClickListener(this);

        deauthorize = findViewById(R.id.deauthorize);
        deauthorize.setOnClickListener(this);

        synchro = findViewById(R.id.synchro);
        synchro.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(R.string.servis_sb_web_synchro);

        activity = this;
        context = this;

        initViews();
    }

    @Override
    protected void onLocationUpdate() {
        //nothing to do
    }

    @Override
    public void onResume() {
        super.onResume();

        // The buttons are refreshed on every resume, so the screen matches the current
        // authorization state when the user comes back to it.
        setTZApiButtons();

        // The extra is read on onResume and then removed, so its action runs only once.
        int arg = getIntent().getIntExtra(INTENT_ACTION_START, ACTION_NONE);
        getIntent().removeExtra(INTENT_ACTION_START);
        // Any other value, including ACTION_NONE, does nothing.
        switch (arg) {
            case ACTION_AUTHORIZE:
                authorizeApp();
                break;

            case ACTION_DEAUTHORIZE:
                deauthorizeApp();
                break;

            case ACTION_SYNCHRO:
                synchro();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authorize:
                authorizeApp();
                break;

            case R.id.deauthorize:
                // The button path asks for confirmation before deauthorizing, while the
                // intent-extra path in onResume deauthorizes directly.
                AlertDialog.Builder adb = new AlertDialog.Builder(context)
                        .setMessage(R.string.skutecne_deautorizovat_app)
                        .setTitle(R.string.api_logout_title)
                        .setNegativeButton(R.string.btn_ne, null)
                        .setPositiveButton(R.string.btn_ano, (DialogInterface dialog, int whichButton) -> deauthorizeApp());
                adb.show();
                break;

            case R.id.synchro:
                synchro();
                break;
        }
    }

    /**
     * Wraps its work in runOnUiThread so it can be called from any thread. Authorized: only the
     * deauthorize button shows, sync is enabled and the last sync time is shown. Otherwise the
     * reverse applies and a not-connected text is shown.
     */
    protected void setTZApiButtons() {
        runOnUiThread(() -> {
            TZApi tzApi = new TZApi(activity, context);
            if (tzApi.isAuthorized()) {
                authorize.setVisibility(View.GONE);
                deauthorize.setVisibility(View.VISIBLE);
                synchro.setEnabled(true);

                long lastSynchro = TZApi.getLastSynchroPref(context);
                // A stored value of 0 or less shows "?" instead of a date.
                String lastSynchroDate = (lastSynchro > 0) ? Utils.formatujDatumCasDb(lastSynchro, true) : "?";
                textInfo.setText(context.getResources().getString(R.string.datum_posl_synchro, lastSynchroDate));
            } else {
                authorize.setVisibility(View.VISIBLE);
                deauthorize.setVisibility(View.GONE);
                synchro.setEnabled(false);
                textInfo.setText(R.string.servis_zaloha_nepripojeno);
            }
        });
    }

    /**
     * Checks the network up front, so synchroTZCZ is never started offline.
     */
    private void synchro() {
        if (!NetworkConnectivity.isNetworkAvailable(context, false)) {
            showMessage(R.string.chyba_neni_internet);
        } else {
            synchroTZCZ();
        }
    }

    private void synchroTZCZ() {
        // Orientation is locked while the progress dialog is up and unlocked only in the final
        // main-thread callback.
        Utils.lockScreenOrientation(activity);
        final AlertDialog progressDialog = showProgressDialog(R.string.aktualizace_prosim_cekejte);

        // Database work and the network calls run on this one background thread, and every UI
        // change is posted through mainLooperHandler.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainLooperHandler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            Utils.logToFile(context, "Synchronizace sbírky - start");

            ArrayList<TypZnamkyModel> items;

            ZnamkyDB db = ZnamkyDB.getInstance(context);
            // The collected types are read before the backup so the sync uses the list as it was
            // before anything changes.
            items = db.getTypyZnamkySbiram();

            // The backup result is only logged; the sync goes ahead whether it succeeded or
            // failed.
            if (db.udelejZalohuSbirky()) {
                Utils.logToFile(context, "Synchronizace sbírky - záloha - úspěch");
            } else {
                Utils.logToFile(context, "Synchronizace sbírky - záloha - chyba");
            }
            // The database is closed before the network part, so it is not held open during the
            // sync.
            db.closeDatabase();

            ArrayList<TZApiSynchroBase.SynchroTZCZResult> errors = TZApiSynchro.synchro(
                    context,
                    items,
                    new TZApiSynchroBase.SynchroTZCZInterface() {
                        @Override
                        public void publishSynchroProgress(String progress) {
                            // The callback may run off the main thread, so each progress text is
                            // posted to the main looper.
                            mainLooperHandler.post(
                                    () -> progressDialog.setMessage(progress)
                            );
                        }
                    }
            );

            mainLooperHandler.post(
                    () -> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Utils.unLockScreenOrientation(activity);

                        String msg;
                        // Any returned entry counts as a failure. Success is only reported when
                        // the list is empty.
                        if (errors.size() > 0) {

                            StringBuilder sb = new StringBuilder();
                            for (TZApiSynchroBase.SynchroTZCZResult error : errors) {
                                // Codes 1 to 4 each add a line "typeId-text" with their own
                                // message, and code 3 also includes the server's error text. Other
                                // codes add nothing, so a list holding only other codes gives an
                                // empty alert.
                                switch (error.getStatusCode()) {
                                    case 3:
                                        sb.append(error.getTypId()).append("-");
                                        sb.append(context.getResources().getString(R.string.synchro_tzcz_response_error,
                                                error.getErrorMessage()));
                                        sb.append("\n");
                                        break;

                                    case 2:
                                        sb.append(error.getTypId()).append("-");
                                        sb.append(context.getResources().getString(R.string.synchro_tzcz_no_valid_refresh_token));
                                        sb.append("\n");
                                        break;

                                    case 1:
                                        sb.append(error.getTypId()).append("-");
                                        sb.append(context.getResources().getString(R.string.synchro_tzcz_chyba_komunikace_web));
                                        sb.append("\n");
                                        break;

                                    case 4:
                                        sb.append(error.getTypId()).append("-");
                                        sb.append(context.getResources().getString(R.string.synchro_tzcz_chyba_spojeni));
                                        sb.append("\n");
                                        break;
                                }
                            }

                            msg = sb.toString();
                            // trim drops the trailing newline left after the last line.
                            msg = msg.trim();
                            Utils.logToFile(context, "Synchronizace sbírky - dokončena - chyba: " + sb);
                            showAlertUI(msg);
                        } else {
                            Utils.logToFile(context, "Synchronizace sbírky - dokončena - úspěch");
                            showMessageUI(R.string.synchro_tzcz_uspech);
                            // A full restart after success, presumably so other screens pick up
                            // the synced data.
                            Utils.restartApp(activity);
                        }

                    }
            );
        });
        // shutdown lets the task already submitted finish and then ends the thread; no further
        // tasks are accepted.
        executor.shutdown();
    }

}
