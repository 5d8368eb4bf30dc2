/*
 * Base activity that the app's screens extend to share theming, toolbar setup, tracked dialogs,
 * location updates, text-to-speech and the paid or unlocked state. onCreate reads settings and
 * builds the location request and callback, and builds a BillingManager only when the
 * ActivityConfig asks for one. onResume starts location updates only if the config requests
 * location, onPause stops them, and each fix reaches the subclass through onLocationUpdate. The
 * static isPaid and isUnlocked flags are shared by every instance and are set either from
 * installed packages or from a billing purchase, after which updateUI is the subclass hook.
 * Dialogs shown through this class are kept in simpleDialogs so onDestroy can dismiss any that are
 * still open.
 */
package cz.belralix.turistickeznamky;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import cz.belralix.turistickeznamky.billing.BillingManager;
import cz.belralix.turistickeznamky.billing.BillingUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseSimpleActivity extends BaseActivity implements BillingUpdateListener {
    private static final boolean debug = false;

    private final ActivityConfig config;

    /**
     * Static, so one result is shared by all activities in the process; once isPaid is true,
     * nothing in this class clears it.
     */
    protected static boolean isPaid;
    protected static boolean isUnlocked;
    protected Context context;
    protected Handler handler;
    /**
     * Every dialog opened by showProgressDialog or showSimpleDialog is added here so onDestroy can
     * dismiss those still showing.
     */
    protected ArrayList<AlertDialog> simpleDialogs = new ArrayList<>();
    /**
     * Registered in a field initializer because activity-result registration has to happen before
     * the activity is started; startSpeech reuses it for the TTS data check.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    protected AttrResources attrResources;
    private Toolbar toolbar;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private Location mCurrentLocation;
    private Location mLastLocation;
    /**
     * Interval in milliseconds for continuous updates, set to half the configured GPS refresh; 0
     * makes createLocationRequest ask for a single fix.
     */
    private int gpsRefresh = 0;
    private BillingManager mBillingManager;

    /**
     * Product id matched in purchase results and passed to the purchase flow.
     */
    private static final String SKU_PREMIUM = "verze_pro";

    /**
     * Progress dialog shown while a purchase runs; UpdateListener dismisses it when purchases are
     * reported.
     */
    private AlertDialog launchPurchaseDialog;

    private TextToSpeech mTts;
    /**
     * Kept as a field because the TTS engine initialises asynchronously and only speaks this text
     * once it is ready.
     */
    private String speechText = "";

    public BaseSimpleActivity(ActivityConfig config) {
        this.config = config;
    }

    /**
     * Sets the paid flag from whether one package is installed, and sets the unlocked flag from
     * that result or from either of two further packages, so here paid always implies unlocked.
     * With a null context both flags are left unchanged.
     */
    private static void checkPaid(Context context) {
        if(context == null) return;
        PackageManager pm = context.getPackageManager();
        isPaid = (isPackageInstalled("cz.belralix.turistickeznamkykey", pm));
        isUnlocked = isPaid ||
                isPackageInstalled("cz.belralix.turistickeznamkygift", pm) ||
                isPackageInstalled("cz.belralix.turistickeznamkydarek", pm);
    }

    /**
     * Builds continuous updates only when a refresh interval exists and the config wants repeated
     * updates; otherwise it asks for one fix at a 1 s interval. Example: a stored refresh of 10000
     * gives gpsRefresh 5000, so updates come every 5 s and only after at least 10 m of movement.
     * It reads gpsRefresh and context, so both must be set first, as onCreate does.
     */
    private LocationRequest createLocationRequest() {
        int priority = SettingsActivity.getLocationPriority(context);

        LocationRequest.Builder builder = new LocationRequest.Builder(1000L)
                .setPriority(priority);
        if(gpsRefresh > 0 && config.getRequestLocationUpdates()) {
            builder.setIntervalMillis(gpsRefresh);
            builder.setMinUpdateDistanceMeters(10);
        }
        else {
            builder.setIntervalMillis(1000L);
            builder.setMaxUpdates(1);
        }

        return builder.build();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is
     * what turns the answer to false.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A true flag is returned without touching the PackageManager, while a false one re-runs the
     * package check on each call, so a package installed later is picked up.
     */
    public static boolean isPaid(Context context) {
        if(isPaid) return true;
        checkPaid(context);
        return isPaid;
    }

    /**
     * Same caching as isPaid; being paid also counts as unlocked.
     */
    public static boolean isUnlocked(Context context) {
        if(isPaid || isUnlocked) return true;
        checkPaid(context);
        return isPaid || isUnlocked;
    }

    /**
     * Does nothing until startSpeech has supplied text; stop followed by QUEUE_FLUSH replaces
     * whatever is being spoken instead of queueing behind it.
     */
    private void speakText() {
        if(speechText.equals("")) return;

        if(mTts.isSpeaking()) {
            mTts.stop();
        }

        mTts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    /**
     * Returns quietly unless fine or coarse location permission is already granted; this class
     * never requests it. The last known location is delivered first through mLastLocation, so
     * onLocationUpdate can run before the first fresh fix. Later updates arrive through
     * mLocationCallback on the calling thread's looper.
     */
    private void startLocationUpdates() {
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if(mFusedLocationClient == null) return;

        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if(location != null) {
                mLastLocation = location;
                onLocationUpdate();
            }
        });

        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Called from onPause so updates do not keep running while the activity is in the background.
     */
    private void stopLocationUpdates() {
        if(mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Accepts null, which showProgressDialog returns for a finishing activity, and drops the
     * dialog from tracking even if it was already hidden.
     */
    protected void dismissProgressDialog(AlertDialog mProgressDialog) {
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        simpleDialogs.remove(mProgressDialog);
    }

    public AttrResources getAttrResources() {
        return attrResources;
    }

    /**
     * Prefers the latest fix from the update callback and falls back to the last known location;
     * null until either has arrived.
     */
    protected Location getLocation() {
        return (mCurrentLocation == null) ? mLastLocation : mCurrentLocation;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Shows an error alert when this activity has no BillingManager or billing reports
     * BILLING_UNAVAILABLE. Otherwise it opens a non-cancelable progress dialog and starts the
     * purchase flow, and the dialog stays up until UpdateListener receives the purchase result.
     */
    protected void launchPurchase() {
        if(mBillingManager == null || mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            showAlert(R.string.purchase_error);
        } else {
            launchPurchaseDialog = showProgressDialog(R.string.aktualizace_prosim_cekejte);
            mBillingManager.initiatePurchaseFlow(SKU_PREMIUM, BillingClient.ProductType.INAPP);
        }
    }

    /**
     * The paid value is already stored in the static flag by UpdateListener, so this only
     * refreshes the UI.
     */
    @Override
    public void onBillingUpdate(boolean paid) {
        updateUI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and language are applied before setContentView so the inflated layout uses them.
        setTheme(SettingsActivity.getStyle(this));
        Utils.setLang(this);

        setContentView(config.getLayoutRes());

        // Must be set before createLocationRequest runs below, which reads it.
        gpsRefresh = SettingsActivity.getGPSRefresh(this) / 2;
        context = this;
        handler = new Handler();
        // Refreshes the shared flags through the cached checks, which query installed packages
        // only while a flag is false.
        isPaid = isPaid(context);
        isUnlocked = isUnlocked(context);
        attrResources = new AttrResources(context);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationRequest = createLocationRequest();
        // Each fresh fix replaces mCurrentLocation and notifies the subclass.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                mCurrentLocation = locationResult.getLastLocation();
                onLocationUpdate();
            }
        };

        // Only configs that ask for in-app billing get a BillingManager; launchPurchase answers
        // the null case with an alert.
        if(config.getSetupIab())
            mBillingManager = new BillingManager(this, new UpdateListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing still-open dialogs here keeps them from outliving the activity's window.
        for(AlertDialog dialog : simpleDialogs) {
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
        simpleDialogs.clear();

        if(mBillingManager != null)
            mBillingManager.destroy();

        // Releases the speech engine created by startSpeech.
        if(mTts != null) {
            mTts.stop();
            mTts.shutdown();
            mTts = null;
        }
    }

    /**
     * Called on the main thread whenever getLocation may return a new value, both from the
     * last-known lookup and from the update callback.
     */
    protected abstract void onLocationUpdate();

    @Override
    protected void onPause() {
        super.onPause();

        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Updates start only for configs that request location.
        if(config.getRequestLocation())
            startLocationUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void restorePurchases() {
        mBillingManager.queryPurchasesHistory();
    }

    protected void setupToolbar() {
        setupToolbar(R.string.app_name);
    }

    protected void setupToolbar(int titleId) {
        setupToolbar(titleId, false);
    }

    protected void setupToolbar(int titleId, boolean addBackButton) {
        setupToolbar(getResources().getString(titleId), addBackButton);
    }

    protected void setupToolbar(String title) {
        setupToolbar(title, false);
    }

    /**
     * Needs a layout containing R.id.toolbar. The up arrow is always shown, but only addBackButton
     * makes it call finish(), and a null title hides the title entirely.
     */
    protected void setupToolbar(String title, boolean addBackButton) {
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            if(title == null)
                ab.setDisplayShowTitleEnabled(false);
            else
                ab.setTitle(title);
        }

        if(addBackButton) {
            toolbar.setNavigationOnClickListener(v -> finish());
        }
    }

    protected void showAlert(int text) {
        showAlert(getResources().getText(text));
    }

    protected void showAlert(CharSequence text) {
        showSimpleDialog(R.string.alert_dialog_title, R.string.btn_zavrit, text);
    }

    @SuppressWarnings("unused")
    protected void showAlertUI(final CharSequence text) {
        // Posting to the handler created in onCreate runs the dialog on that thread's looper, so
        // these UI variants can be called from worker threads.
        handler.post(() -> showAlert(text));
    }

    protected void showMessageUI(int resId) {
        handler.post(() -> Toast.makeText(context, resId, Toast.LENGTH_LONG).show());
    }

    protected AlertDialog showProgressDialog(int text) {
        return showProgressDialog(getResources().getText(text));
    }

    /**
     * Returns null without showing anything when the activity is finishing. The user cannot cancel
     * the dialog, so the caller has to close it through dismissProgressDialog, which also removes
     * it from tracking.
     */
    protected AlertDialog showProgressDialog(CharSequence text) {
        if(isFinishing()) return null;
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.progress_dialog_layout, null);

        AlertDialog progressDialog = new AlertDialog.Builder(this)
                .setView(layout)
                .setCancelable(false)
                .setMessage(text)
                .create();
        simpleDialogs.add(progressDialog);
        progressDialog.show();

        return progressDialog;
    }

    protected void showSimpleDialog(int titleId, final int messageId, int textId) {
        showSimpleDialog(titleId, messageId, getResources().getText(textId));
    }

    /**
     * The single negative button closes the dialog and removes it from simpleDialogs; a dialog
     * closed any other way stays in the list until onDestroy.
     */
    protected void showSimpleDialog(int titleId, final int messageId, CharSequence text) {
        if(isFinishing()) return;
        AlertDialog simpleDialog = new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(text)
                .setNegativeButton(messageId, (dialog, id) -> {
                    dialog.dismiss();
                    simpleDialogs.remove(dialog);
                }).create();
        simpleDialogs.add(simpleDialog);
        simpleDialog.show();
    }

    protected void showSimpleDialogUI(final int titleId, final int messageId, final int textId) {
        handler.post(() -> showSimpleDialog(titleId, messageId, textId));
    }

    protected void showSimpleDialogUI(final int titleId, final int messageId, final String text) {
        handler.post(() -> showSimpleDialog(titleId, messageId, text));
    }

    /**
     * First launches the engine's voice-data check. On a pass it shuts down any existing engine
     * and creates a new one, which speaks speechText once initialised; on any other result it
     * opens the voice-data installer. A device with no activity for the check intent shows a toast
     * instead.
     */
    public void startSpeech(String text) {
        speechText = text;

        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

        try {
            activityLauncher.launch(checkTTSIntent, (activityResult) -> {
                if (activityResult.getResultCode() == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // success, create the TTS instance
                    if (mTts != null) {
                        mTts.stop();
                        mTts.shutdown();
                    }
                    mTts = new TextToSpeech(BaseSimpleActivity.this, (status) -> {
                        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                        if (status == TextToSpeech.SUCCESS) {
                            int result = mTts.setLanguage(Locale.getDefault());
                            // speakText still runs after this toast.
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                //Language data is missing or the language is not supported.
                                Toast.makeText(context, "This Language is not supported", Toast.LENGTH_SHORT).show();
                            }
                            // The TTS engine has been successfully initialized.
                            speakText();
                        } else {
                            Toast.makeText(context, "TextToSpeech app is not installed (" + status + ")", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // missing data, install it
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            });
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Your device doesn't support TextToSpeech function.", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Hook for subclasses, called after each billing update; empty by default.
     */
    protected void updateUI() {
    }

    /**
     * Receives BillingManager results for this activity.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Any purchase whose products include SKU_PREMIUM marks the app as both paid and
            // unlocked. With an empty list the flags keep their values, but the purchase progress
            // dialog is still dismissed and the UI refreshed.
            for(Purchase purchase : purchases) {
                for(String sku : purchase.getProducts()) {
                    if(sku.equals(SKU_PREMIUM)) {
                        isUnlocked = true;
                        isPaid = true;
                        break;
                    }
                }
            }

            dismissProgressDialog(launchPurchaseDialog);
            onBillingUpdate(isPaid);
        }

    }
}
