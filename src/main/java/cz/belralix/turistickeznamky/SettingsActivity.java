/*
 * Runs the settings screen as a set of preference tabs and gives the rest of the app static
 * methods to read, back up and restore those settings. getViewPagerAdapter builds the tabs. Each
 * fragment loads its XML and wires listeners, and several call back into this class's statics to
 * set or cancel the update alarm, start or stop the nearby-objects service, or refresh the
 * home-screen widget. Most getters read the default SharedPreferences under a key taken from
 * string resources and fall back to a resource default. Many list settings are stored as index
 * text, which getters parse and some map through the constant arrays. The location settings dialog
 * opened from the notification tab reports back through this activity's onActivityResult, and a
 * restart flag set along the way is acted on in onDestroy.
 */
package cz.belralix.turistickeznamky;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import cz.belralix.turistickeznamky.activity.UpdateDataActivity;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.preferences.BasePreferenceFragment;
import cz.belralix.turistickeznamky.preferences.SimpleListOnPreferenceChangeListener;
import cz.belralix.turistickeznamky.preferences.TimePreference;
import cz.belralix.turistickeznamky.utils.FileUtils;
import cz.belralix.turistickeznamky.widgets.BlizkePredmetyProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Tab host whose fields are the restart flag, the adapter used to find the visible tab, and the
 * request code shared with the notification tab.
 */
public class SettingsActivity extends BaseTabActivity {

    /**
     * Must match the package's external files subpath exactly, because replace removes only an
     * exact match; any other text leaves the storage label unchanged.
     */
    private static final String APP_FILES_DIR = "Android/data/cz.belralix.turistickeznamky/files";
    /**
     * Request code passed to startResolutionForResult with the host activity, so the answer
     * arrives in this activity's onActivityResult rather than in the fragment.
     */
    private static final int REQUEST_CHECK_SETTINGS = 4001;
    /**
     * When true, onDestroy restarts the app; it is set through setRestartApp(true) once the
     * location settings dialog succeeds.
     */
    private boolean restartApp = false;

    /**
     * Counts how many of the three background work options are on (auto sync, database update,
     * image update), from 0 to 3. Values come from storage, so inside a change listener the option
     * being toggled still has its old value, which setupAlarmTypes relies on.
     */
    private static int aktualizaceZaskrtnutoPocet(Context ctx) {
        int pocet = 0;

        if (getSynchroAuto(ctx)) pocet++;
        if (getAktualizaceNaPozadiDb(ctx)) pocet++;
        if (getAktualizaceNaPozadiObr(ctx)) pocet++;

        return pocet;
    }

    public static boolean getAktualizaceNaPozadiDb(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_aktualizace_na_pozadi_db_key,
                R.bool.settings_aktualizace_na_pozadi_db_def);
    }

    public static boolean getAktualizaceNaPozadiObr(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_aktualizace_na_pozadi_obr_key,
                R.bool.settings_aktualizace_na_pozadi_obr_def);
    }

    /**
     * Widget tab: every listener here schedules a refresh of all placed widgets so they show the
     * new option.
     */
    public static class WidgetPreferenceFragment extends BasePreferenceFragment {

        /**
         * Host activity taken in onCreate; updateWidget runs three seconds later and returns early
         * if this is null.
         */
        private FragmentActivity mActivity;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Saved here because updateWidget needs an activity to pass to the provider after the
            // delay.
            mActivity = getActivity();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_widget);

            // The value is applied through setLPValue and false is returned, so the framework's
            // own update of the preference is skipped.
            initListPreference(R.string.settings_widget_refresh_key, (preference, newValue) -> {
                setLPValue(preference, newValue);
                updateWidgetPostDelayed();

                return false;
            });

            // Multi-select, checkbox and seek bar options use the shared listener, which returns
            // true so the framework stores the value after the listener has run.
            initMultiSelectListPreferenceSimple(R.string.settings_widget_filtr_sbirka_key,
                    new SimpleWidgetOnPreferenceChangeListener());
            // Handled like the refresh interval list: applied by setLPValue, refresh scheduled,
            // framework update skipped.
            initListPreference(R.string.settings_widget_vypsat_pocet_key, (preference, newValue) -> {
                setLPValue(preference, newValue);
                updateWidgetPostDelayed();

                return false;
            });
            initCheckBoxPreference(R.string.settings_widget_zobrazit_polohu_key,
                    new SimpleWidgetOnPreferenceChangeListener());
            initSeekBarPreference(R.string.settings_widget_pruhlednost_key,
                    new SimpleWidgetOnPreferenceChangeListener());
        }

        /**
         * Refreshes every placed instance of the nearby widget by fetching all ids of the provider
         * from AppWidgetManager and calling the provider's onUpdate directly, so no broadcast is
         * involved.
         */
        private void updateWidget() {
            if (mActivity == null) return;

            Application application = mActivity.getApplication();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(application);
            ComponentName componentName = new ComponentName(application, BlizkePredmetyProvider.class);

            //You need to get all the appwidget id's for the instance
            //of widget that need to be update.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            //Now update all widgets
            BlizkePredmetyProvider widget = new BlizkePredmetyProvider();
            widget.onUpdate(mActivity, AppWidgetManager.getInstance(mActivity), appWidgetIds);
        }

        /**
         * Waits 3000 ms before refreshing; a listener that returns true runs before its value is
         * saved, so an immediate refresh could still read the old value.
         */
        private void updateWidgetPostDelayed() {
            new Handler().postDelayed(this::updateWidget, 3000);
        }

        /**
         * Shared listener for options that need only a widget refresh; returning true lets the
         * framework save the new value.
         */
        private class SimpleWidgetOnPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updateWidgetPostDelayed();
                return true;
            }
        }
    }

    /**
     * Notifications tab: turning nearby alerts on goes first through a location settings check,
     * then a permission request, before the service starts; turning them off stops the service at
     * once.
     */
    public static class NotifikacePreferenceFragment extends BasePreferenceFragment {

        /**
         * Launcher for the permission request; it is registered only from N on, so below N it
         * stays null and startBlizkePredmetyService starts the service without asking.
         */
        private ActivityResultLauncher locationPermissionRequest;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_notifikace);

            CheckBoxPreference pUpozornitNaBlizkePredmety = findPreference(getString(R.string.settings_notifikace_upozornit_key));
            if (pUpozornitNaBlizkePredmety != null) {
                // The box shows whether the service is actually running, not the stored value, so
                // it matches the service even if it stopped outside this screen.
                pUpozornitNaBlizkePredmety.setChecked(BlizkePredmetyService.isServiceRunning(requireActivity()));

                pUpozornitNaBlizkePredmety.setOnPreferenceChangeListener((preference, newValue) -> {
                    // Returning false keeps the box unchecked while the checks run; code checks it
                    // only after settings and permissions succeed.
                    if (Boolean.parseBoolean(newValue.toString())) {
                        checkLocationShowSettings();
                        return false;
                    } else {
                        // Unchecking stops the service and returns true so the cleared value is
                        // saved.
                        BlizkePredmetyService.stopService((BaseSimpleActivity) getActivity());

                        setRestartApp();

                        return true;
                    }
                });
            }

            // Registration happens while the fragment is being created, as the Activity Result API
            // requires registering before the fragment is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // One callback handles both rounds. Example on R: the first round asks for fine
                // and coarse; if coarse is granted the map has no background key, so a second
                // round asks for background alone and its answer comes back here.
                locationPermissionRequest =
                        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                            // From R background location is asked for alone, once foreground
                            // location is granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                    && !result.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                    && Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                                // Returning here means nothing is reported for the first round;
                                // the outcome is decided when the background answer arrives.
                                locationPermissionRequest.launch(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION});
                                return;
                            }
                            // Below Q there is no separate background permission, so it counts as
                            // granted.
                            Boolean backgroundLocationGranted = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // If the answer has no background entry, it counts as not granted.
                                backgroundLocationGranted = result.getOrDefault(
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION, false);
                            }
                            // The background request alone does not ask for coarse location, so
                            // its current grant counts.
                            Boolean coarseLocationGranted = result.getOrDefault(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                            // The service starts only when both permissions are granted; otherwise
                            // the box stays unchecked, since the change listener returned false,
                            // and a toast explains why.
                            if (backgroundLocationGranted != null && backgroundLocationGranted
                                    && coarseLocationGranted != null && coarseLocationGranted) {
                                if (pUpozornitNaBlizkePredmety != null) {
                                    // setChecked stores the value and does not call the change
                                    // listener, so this does not start the check again.
                                    pUpozornitNaBlizkePredmety.setChecked(true);
                                }

                                BlizkePredmetyService.startService((BaseSimpleActivity) getActivity());
                            } else {
                                Toast.makeText(getContext(), "Location will not work properly, app is not allowed to access coarse and background location!", Toast.LENGTH_LONG).show();
                            }
                        });
            }

            // These lists get no extra handling here beyond the base fragment's list setup.
            initListPreference(R.string.settings_notifikace_obnoveni_key);
            initListPreference(R.string.settings_notifikace_radius_key);
            initMultiSelectListPreferenceSimple(R.string.settings_notifikace_filtr_sbirka_key);
            initListPreference(R.string.settings_notifikace_vypsat_pocet_key);

            // The melody option is not a stored list: clicking opens the system ringtone picker,
            // and the chosen URI is written to preferences by hand.
            Preference pRingtonePicker = findPreference(getString(R.string.settings_notifikace_melodie_key));
            if (pRingtonePicker != null) {
                pRingtonePicker.setOnPreferenceClickListener(preference -> {
                    SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                    if (settingsActivity == null) return false;

                    Intent notificationSoundIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    notificationSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    notificationSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.settings_notifikace_zvuk_select));
                    // Preselects the current choice; a null URI from getNotifikaceMelodie stands
                    // for silent.
                    notificationSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getNotifikaceMelodie(getActivity()));
                    notificationSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    notificationSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

                    // The callback passed here receives the picker's result; anything but
                    // RESULT_OK, such as backing out, leaves the setting unchanged.
                    settingsActivity.activityLauncher.launch(notificationSoundIntent, result -> {
                        if (result.getResultCode() != Activity.RESULT_OK) {
                            return;
                        }

                        Intent data = result.getData();
                        if (data == null) return;

                        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        // Picking Silent gives no URI; it is stored as an empty string, which
                        // getNotifikaceMelodie turns back into null.
                        String ringtone = uri == null ? "" : uri.toString();

                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(getString(R.string.settings_notifikace_melodie_key), ringtone);
                        // apply updates the in-memory preferences at once, so the
                        // getNotifikaceMelodie call just below already sees the new value.
                        editor.apply();

                        Preference pNotifikaceZvuk = findPreference(getString(R.string.settings_notifikace_melodie_key));
                        if (pNotifikaceZvuk != null) {
                            Ringtone r = RingtoneManager.getRingtone(getActivity(), getNotifikaceMelodie(getActivity()));
                            // When no ringtone can be built for the URI, for example for silent,
                            // the previous summary stays.
                            if (r != null) {
                                pNotifikaceZvuk.setSummary(r.getTitle(getActivity()));
                            }
                        }
                    });

                    return true;
                });

                // Sets the summary once when the screen is built, from the stored melody.
                Ringtone r = RingtoneManager.getRingtone(getActivity(), getNotifikaceMelodie(getActivity()));
                if (r != null) {
                    pRingtonePicker.setSummary(r.getTitle(getActivity()));
                }
            }
        }

        /**
         * Asks Play services whether the device location settings meet the service's location
         * request. Success moves on to the permission step; failure may show the system dialog,
         * which reports back to the activity.
         */
        private void checkLocationShowSettings() {
            // dotaz na speckd povoleni ...
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            // Uses the same request the service uses, so the check matches what the service will
            // need.
            builder.addLocationRequest(BlizkePredmetyService.getLocationRequest(getActivity()));

            SettingsClient client = LocationServices.getSettingsClient(requireActivity());
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            task.addOnSuccessListener(locationSettingsResponse -> {
                // All location settings are satisfied. The client can initialize
                // location requests here.
                startBlizkePredmetyService();
            });

            task.addOnFailureListener(e -> {
                // A status other than the two cases below matches nothing, so that failure passes
                // silently.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Started on the host activity, so the answer goes to
                            // SettingsActivity.onActivityResult with REQUEST_CHECK_SETTINGS.
                            resolvable.startResolutionForResult(requireActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e1) {
                            // unable to handle dialog ...
                        }
                        // falls through to the toast
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        // unable to handle error case
                        Toast.makeText(getActivity(), R.string.check_location_settings_unavailable, Toast.LENGTH_LONG).show();
                        break;
                }
            });
        }

        /**
         * Second step after the settings check passes. With a launcher it asks for permissions and
         * leaves the outcome to the registered callback; without one it checks the box and starts
         * the service directly.
         */
        private void startBlizkePredmetyService() {
            if (locationPermissionRequest != null) {
                // The registered ActivityResultCallback gets the result of this request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // On Q, background location may be asked for together with foreground location
                    // in one request, so the callback gets all three answers at once.
                    locationPermissionRequest.launch(new String[] {
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Every SDK version that reaches this method has a launcher and is at least M,
                    // so this branch covers N up to P, and from R the foreground request: the system
                    // ignores background location asked for with it, so the callback asks next.
                    locationPermissionRequest.launch(new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "Location will not work properly, app is not allowed to access background location!", Toast.LENGTH_LONG).show();
                }
                // Checking the box by code stores true without calling the change listener.
                CheckBoxPreference pUpozornitNaBlizkePredmety = findPreference(getString(R.string.settings_notifikace_upozornit_key));
                if (pUpozornitNaBlizkePredmety != null) {
                    pUpozornitNaBlizkePredmety.setChecked(true);
                }
                BlizkePredmetyService.startService((BaseSimpleActivity) getActivity());
            }
        }
    }

    /**
     * Sync tab: each of the three update checkboxes decides whether the shared update alarm must
     * be set or cancelled, and the time picker resets the alarm to the new time.
     */
    public static class TZPrihlaseniPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_tz_prihlaseni);

            CheckBoxPreference pSynchroAuto = findPreference(getString(R.string.settings_notification_synchro_auto_key));
            if (pSynchroAuto != null) {
                pSynchroAuto.setOnPreferenceChangeListener((preference, newValue) -> {
                    // newValue arrives before it is saved, so setupAlarmTypes compares it with the
                    // count of options as still stored.
                    setupAlarmTypes(preference.getContext(),
                            Boolean.parseBoolean(newValue.toString()));
                    return true;
                });
            }

            // The database update option uses the same alarm handling as auto sync.
            CheckBoxPreference pAktualizovatMistaTyp = findPreference(getString(R.string.settings_aktualizace_na_pozadi_db_key));
            if (pAktualizovatMistaTyp != null) {
                pAktualizovatMistaTyp.setOnPreferenceChangeListener((preference, newValue) -> {
                    setupAlarmTypes(preference.getContext(),
                            Boolean.parseBoolean(newValue.toString()));
                    return true;
                });
            }

            // The image update option uses the same alarm handling as well.
            CheckBoxPreference pAktualizovatObr = findPreference(getString(R.string.settings_aktualizace_na_pozadi_obr_key));
            if (pAktualizovatObr != null) {
                pAktualizovatObr.setOnPreferenceChangeListener((preference, newValue) -> {
                    setupAlarmTypes(preference.getContext(),
                            Boolean.parseBoolean(newValue.toString()));
                    return true;
                });
            }

            TimePreference pSynchroTime = findPreference(getString(R.string.settings_synchro_time_key));
            if (pSynchroTime != null) {
                pSynchroTime.setOnPreferenceChangeListener((preference, newValue) -> {
                    // The new time is passed directly because it is not yet saved; with true the
                    // alarm is sent only when at least one update option is already on.
                    setupAlarm(preference.getContext(), (long) newValue, true);
                    return true;
                });
            }
        }
    }

    /**
     * Overview tab: row count and sorting lists, plus a multi-select of overview types whose
     * choices come from the database.
     */
    public static class UvodniPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_uvodni);

            initListPreference(R.string.settings_uvodni_pocet_zaznamu_key);
            initListPreference(R.string.settings_uvodni_trideni_key);

            // The database is opened only to get the overview type choices and is closed right
            // after.
            ZnamkyDB db = ZnamkyDB.getInstance(getActivity());
            initMultiSelectListPreference(R.string.settings_uvodni_ktere_prehledy_2_key,
                    db.getTypyZnamkyUvodniPrehled(),
                    new SimpleListOnPreferenceChangeListener());
            db.closeDatabase();
        }
    }

    /**
     * Map tab: plain lists whose stored index text is read by getPocetZnamekMapaMax,
     * getMapaVelikostZnacek, getGPSFormat, getLocationPriority and getGPSRefresh.
     */
    public static class MapaPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_mapa);

            initListPreference(R.string.settings_mapa_pocet_znacek_key);
            initListPreference(R.string.settings_mapa_velikost_znacek_key, 2);
            initListPreference(R.string.settings_gps_format_key);
            initListPreference(R.string.settings_location_priority_key);
            initListPreference(R.string.settings_gps_refresh_key);
        }
    }

    /**
     * General tab: collected types, default type, language, theme and color, and the storage
     * location list built by initSDLP.
     */
    public static class ObecnePreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_obecne);

            ZnamkyDB db = ZnamkyDB.getInstance(getActivity());
            // A new collected types selection clears the update check state through
            // UpdateDataActivity and calls setRestartApp; returning true saves the selection.
            initMultiSelectListPreference(R.string.settings_typy_sbiram_key, db.getTypyZnamkyVse(),
                    (preference, newValue) -> {
                        // smazat check pro update ...
                        UpdateDataActivity.clearCheckedForUpdate(preference.getContext());
                        setRestartApp();
                        return true;
                    });

            // Choices for the default type are built at run time from the types the user collects.
            ListPreference pTypZnamky = findPreference(getString(R.string.settings_typ_vychozi_key));
            if (pTypZnamky != null) {
                ArrayList<TypZnamkyModel> typyZnamkySeznam = db.getTypyZnamkySbiram();
                // With no collected types the entries from the XML are kept as they are.
                if (typyZnamkySeznam.size() > 0) {
                    String[] entries = new String[typyZnamkySeznam.size() + 1];
                    String[] entryValues = new String[typyZnamkySeznam.size() + 1];

                    // Slot 0 is the "none selected" entry with value "0"; for example, collected
                    // types with ids 3 and 7 give values "0", "3", "7".
                    entries[0] = getResources().getString(R.string.def_typ_znamky_nevybrano);
                    entryValues[0] = "0"; // id typ znamky pro nedef. typ znamky

                    int i = 1;
                    for (TypZnamkyModel itemTypZnamky : typyZnamkySeznam) {
                        entries[i] = itemTypZnamky.getNazev();
                        entryValues[i] = String.valueOf(itemTypZnamky.getId());

                        i++;
                    }

                    pTypZnamky.setEntries(entries);
                    pTypZnamky.setEntryValues(entryValues);
                }

                setLPSummary(pTypZnamky);

                // setValue stores the choice and the summary is refreshed by hand, so false is
                // returned to stop the framework from storing it again.
                pTypZnamky.setOnPreferenceChangeListener((preference, newValue) -> {
                    pTypZnamky.setValue(newValue.toString());
                    setLPSummary(pTypZnamky);
                    return false;
                });
            }

            // Closed only after both lists that need the database have been built.
            db.closeDatabase();

            initListPreference(R.string.settings_app_lang_key, 1);
            initListPreference(R.string.settings_app_theme_key, 2);
            // getStyle turns the stored color index into a theme style, so the change also calls
            // setRestartApp.
            initColorPreference(R.string.settings_app_color_key, (preference, newValue) -> {
                setRestartApp();
                return true;
            });

            initSDLP();
        }

        /**
         * Fills the storage list with one entry per available external files directory, each
         * labelled with its free and total space. A change stores the path, calls initSdDir, and
         * if the folder cannot be written offers a folder grant.
         */
        private void initSDLP() {
            String[] entries;
            String[] entryValues;

            ArrayList<String> pList = new ArrayList<>();
            ArrayList<String> pValList = new ArrayList<>();

            // getExternalFilesDirs may hold null for a volume that is not available, so such
            // entries are skipped.
            for (File f : ContextCompat.getExternalFilesDirs(requireContext(), "")) {
                if (f != null) {
                    // Only the label drops the app's own subpath, so
                    // ".../emulated/0/Android/data/cz.belralix.turistickeznamky/files" is shown
                    // as ".../emulated/0/".
                    pList.add(getString(R.string.settings_sd_path_item,
                            f.getAbsolutePath().replace(APP_FILES_DIR, ""),
                            FileUtils.formatFileSize(getContext(), f.getFreeSpace(), 2),
                            FileUtils.formatFileSize(getContext(), f.getTotalSpace(), 2)));
                    // The stored value is the full path, kept at the same index as its label.
                    pValList.add(f.getAbsolutePath());
                }
            }

            if (pList.size() > 0) {
                entries = pList.toArray(new String[0]);
                entryValues = pValList.toArray(new String[0]);
            } else {
                entries = new String[] {getString(R.string.chyba_neni_sd)};
                entryValues = new String[] {"0"};
            }

            ListPreference pSD = findPreference(getString(R.string.settings_sd_path_key));
            if (pSD != null) {
                pSD.setEntries(entries);
                pSD.setEntryValues(entryValues);
                // The first listed volume becomes the default when nothing is stored yet.
                pSD.setDefaultValue(entryValues[0]);

                setLPSummary(pSD);

                pSD.setOnPreferenceChangeListener((preference, newValue) -> {
                    pSD.setValue(newValue.toString());
                    setLPSummary(pSD);

                    // Called after setValue has stored the new path.
                    Utils.initSdDir(getContext());

                    // If FileUtils.isWritable reports the .nomedia path under the chosen folder as
                    // not writable, a dialog offers to pick a folder to grant access to.
                    if (!FileUtils.isWritable(new File(newValue.toString() + "/.nomedia"))) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.app_folder_creation_info)
                                .setPositiveButton(R.string.btn_set, (dialog, which) -> {
                                    SettingsActivity activity = (SettingsActivity) getActivity();
                                    if (activity == null) return;

                                    Intent pIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    // Opens the system folder picker; a cancelled picker or a
                                    // missing URI ends the callback without changes.
                                    activity.activityLauncher.launch(pIntent, result -> {
                                        if (result.getResultCode() != Activity.RESULT_OK) {
                                            return;
                                        }

                                        Intent data = result.getData();
                                        if (data == null) return;

                                        Uri uri = data.getData();
                                        if (uri == null) return;

                                        final int takeFlags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                | Intent.FLAG_GRANT_READ_URI_PERMISSION;

                                        // Taking both flags as persistable keeps the folder grant
                                        // after the app or device restarts.
                                        activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);

                                        // zkusit adresar vytvorit
                                        if (Utils.initSdDir(getContext()) != null) {
                                            Toast.makeText(getContext(), R.string.app_folder_creation_created, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getContext(), R.string.app_folder_creation_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }).create().show();
                    }

                    // false because setValue above already stored the value.
                    return false;
                });
            }
        }
    }

    /**
     * Marker limits by stored index; for example stored "2" gives 200 markers and "5" gives 1000.
     */
    protected static final int[] ZNAMEK_MAPA_COUNTS = {50, 100, 200, 300, 500, 1000};
    /**
     * Marker size factors by index: 0 gives 1.25, 1 gives 1.0, 2 gives 0.75, 3 gives 0.5.
     */
    protected static final double[] MAPA_VELIKOSTI_ZNACEK = {5d / 4d, 1d, 3d / 4d, 1d / 2d};
    /**
     * Overview row counts by index, from 3 up to 10.
     */
    protected static final int[] UVODNI_PREHLED_POCET_COUNTS = {3, 5, 7, 10};
    /**
     * Language codes by stored index; an empty slot, at 0 and 5, means the system language is
     * used.
     */
    private static final String[] LANGS = {"", "cs", "sk", "en", "pl", "", "uk", "hu"};

    /**
     * Kept so onActivityResult can look up the fragment of the tab currently shown.
     */
    private BaseTabActivity.ViewPagerAdapter adapter;

    public SettingsActivity() {
        super(new BaseTabActivity.ActivityConfig()
                .setLayoutRes(R.layout.activity_napoveda)
                .setRequestLocation(true)
                .setRequestLocationUpdates(false));
    }

    @Override
    protected void onLocationUpdate() {
        // nepotreba delat nic ...
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(R.string.settings);
    }

    @Override
    protected BaseTabActivity.ViewPagerAdapter getViewPagerAdapter() {
        // Tabs appear in the order added here; the notification tab is added only when isUnlocked
        // is true, so the widget tab moves down one place when it is present.
        adapter = new BaseTabActivity.ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFrag(new ObecnePreferenceFragment(), getString(R.string.settings_obecne));

        adapter.addFrag(new MapaPreferenceFragment(), getString(R.string.settings_mapa));
        adapter.addFrag(new UvodniPreferenceFragment(), getString(R.string.settings_uvodni));
        adapter.addFrag(new TZPrihlaseniPreferenceFragment(), getString(R.string.tz_prihlaseni));

        if (BaseSimpleActivity.isUnlocked(this)) {
            adapter.addFrag(new NotifikacePreferenceFragment(), getString(R.string.settings_notifikace_title));
        }

        adapter.addFrag(new WidgetPreferenceFragment(), getString(R.string.settings_widget_title));

        return adapter;
    }

    /**
     * The language is stored as index text; "3" gives 3. Text that is not a number makes parseInt
     * throw.
     */
    public static int getAppLang(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_app_lang_key,
                R.string.settings_app_lang_def));
    }

    /**
     * Maps the index to a language code: for example 3 gives "en", while 0 and 5 are empty slots
     * and fall back to the system locale's language.
     */
    public static String getAppLangString(Context ctx) {
        int iLang = getAppLang(ctx);
        if (iLang >= 1 && iLang <= LANGS.length && !LANGS[iLang].equals("")) {
            return LANGS[iLang];
        }

        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /**
     * Lists every backed-up setting in a fixed order. Lists are saved as their stored index rather
     * than the mapped value, so a restore writes back what the list preferences hold. The synchro
     * time is written as text, which getSynchroTime reads first.
     */
    private static ArrayList<SettingsItem> getBackupXMLItems(Context ctx) {
        ArrayList<SettingsItem> items = new ArrayList<>();

        items.add(new SettingsItem(ctx, R.string.settings_app_lang_key, String.valueOf(getAppLang(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_app_theme_key, String.valueOf(getVzhledApp(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_app_color_key, String.valueOf(getVzhledAppBarva(ctx))));

        items.add(new SettingsItem(ctx, R.string.settings_typy_sbiram_key, getKtereZnamkySbiram(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_typ_vychozi_key, String.valueOf(getDefTypZnamky(ctx))));

        items.add(new SettingsItem(ctx, R.string.settings_gps_format_key, String.valueOf(getGPSFormat(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_gps_refresh_key, String.valueOf(getGPSRefresh(ctx))));

        items.add(new SettingsItem(ctx, R.string.settings_mapa_pocet_znacek_key,
                String.valueOf(getPocetZnamekMapaMaxIndex(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_mapa_velikost_znacek_key,
                String.valueOf(getMapaVelikostZnacekIndex(ctx))));

        items.add(new SettingsItem(ctx, R.string.settings_stahovat_obrazky_wifi_key,
                getStahovatObrazkyPouzeWifi(ctx)));

        items.add(new SettingsItem(ctx, R.string.settings_uvodni_ktere_prehledy_2_key,
                String.valueOf(getUvodniKtereZaznamyZobrazit(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_uvodni_pocet_zaznamu_key,
                String.valueOf(getUvodniPrehledPocetZaznamuIndex(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_uvodni_zobrazit_vlajky_key,
                getZobrazitVlajkyUvodniPrehled(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_uvodni_trideni_key,
                String.valueOf(getUvodniTrideniIndex(ctx))));

        items.add(new SettingsItem(ctx, R.string.settings_synchro_notification_key,
                getSynchroNotifikace(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_synchro_time_key,
                String.valueOf(getSynchroTime(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_notification_synchro_auto_key,
                getSynchroAuto(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_aktualizace_na_pozadi_db_key,
                getAktualizaceNaPozadiDb(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_aktualizace_na_pozadi_obr_key,
                getAktualizaceNaPozadiObr(ctx)));

        items.add(new SettingsItem(ctx, R.string.settings_widget_refresh_key,
                String.valueOf(getWidgetRefresh(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_widget_vypsat_pocet_key,
                String.valueOf(getWidgetVypsatPocet(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_widget_filtr_sbirka_key,
                getWidgetSbirka(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_widget_zobrazit_polohu_key,
                getWidgetZobrazitPolohu(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_widget_pruhlednost_key,
                getWidgetPruhlednostIndex(ctx)));

        items.add(new SettingsItem(ctx, R.string.settings_notifikace_radius_key,
                String.valueOf(getNotifikaceRadius(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_notifikace_obnoveni_key,
                String.valueOf(getNotifikaceObnoveni(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_notifikace_vypsat_pocet_key,
                String.valueOf(getNotifikaceVypsatPocet(ctx))));
        items.add(new SettingsItem(ctx, R.string.settings_notifikace_filtr_sbirka_key,
                getNotifikaceSbirka(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_notifikace_vibrace_key,
                getNotifikaceVibrace(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_notifikace_melodie_key,
                getNotifikaceMelodiePref(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_notifikace_upozornit_key,
                getNotifikaceUpozornit(ctx)));

        items.add(new SettingsItem(ctx, R.string.settings_zobrazit_bjz_info_key, getZobrazitBjzInfo(ctx)));

        items.add(new SettingsItem(ctx, R.string.settings_location_priority_key,
                String.valueOf(getLocationPriorityIndex(ctx))));

        items.add(new SettingsItem(ctx, R.string.settings_ukladat_obrazky_sd_key, getUkladatObrazkySD(ctx)));
        items.add(new SettingsItem(ctx, R.string.settings_sd_path_key, getSDPath(ctx)));

        return items;
    }

    /**
     * Builds the backup document: an XML header, a settings root element, and one line per item
     * from toXML, all with CRLF line ends.
     */
    public static String getBackupXMLString(Context ctx) {
        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        sb.append("<settings>\r\n");

        ArrayList<SettingsItem> items = getBackupXMLItems(ctx);

        if (items.size() > 0) {
            for (SettingsItem item : items) {
                sb.append(item.toXML()).append("\r\n");
            }
        }

        sb.append("</settings>");

        return sb.toString();
    }

    /**
     * A null context gives false; otherwise the resource default applies when the key is not set.
     */
    private static boolean getBooleanPreference(Context pContext, int prefRes, int defaultRes) {
        if (pContext == null) return false;

        Resources resources = pContext.getResources();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        return sharedPref.getBoolean(resources.getString(prefRes), resources.getBoolean(defaultRes));
    }

    public static int getDefTypZnamky(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_typ_vychozi_key,
                R.string.config_def_typ_znamky));
    }

    public static int getGPSFormat(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_gps_format_key,
                R.string.settings_gps_format_def));
    }

    public static int getGPSRefresh(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_gps_refresh_key,
                R.string.settings_gps_refresh_def));
    }

    /**
     * A null context gives 0. If the key holds another type, getInt throws ClassCastException;
     * getSynchroTime catches it to try the next type.
     */
    private static int getIntPreference(Context ctx, int prefRes, int defaultRes) {
        if (ctx == null) return 0;

        Resources resources = ctx.getResources();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPref.getInt(resources.getString(prefRes), resources.getInteger(defaultRes));
    }

    public static String getKtereZnamkySbiram(Context ctx) {
        return getStringPreference(ctx, R.string.settings_typy_sbiram_key, R.string.config_def_typy_sbiram);
    }

    /**
     * Index 1 gives balanced power accuracy; any other index gives high accuracy.
     */
    public static int getLocationPriority(Context ctx) {
        if (getLocationPriorityIndex(ctx) == 1) {
            return Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        } else {
            return Priority.PRIORITY_HIGH_ACCURACY;
        }
    }

    /**
     * Reads the preference directly instead of through the shared helpers, so it needs a non-null
     * context.
     */
    public static int getLocationPriorityIndex(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return Integer.parseInt(pref.getString(ctx.getString(R.string.settings_location_priority_key),
                ctx.getString(R.string.settings_location_priority_def)));
    }

    /**
     * A null context gives 0; the default comes from an integer resource widened to long.
     */
    private static long getLongPreference(Context ctx, int prefRes, int defaultRes) {
        if (ctx == null) return 0;

        Resources resources = ctx.getResources();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPref.getLong(resources.getString(prefRes), resources.getInteger(defaultRes));
    }

    /**
     * Looks up MAPA_VELIKOSTI_ZNACEK by index; an index outside 0 to 3 throws.
     */
    public static double getMapaVelikostZnacek(Context ctx) {
        return MAPA_VELIKOSTI_ZNACEK[getMapaVelikostZnacekIndex(ctx)];
    }

    private static int getMapaVelikostZnacekIndex(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_mapa_velikost_znacek_key,
                R.string.settings_mapa_velikost_znacek_def));
    }

    public static Uri getNotifikaceMelodie(Context ctx) {
        String melodiePref = getNotifikaceMelodiePref(ctx);

        // Empty text is how the picker's Silent choice is stored, so it maps to null; any other
        // text is parsed as a URI.
        if (melodiePref.equals("")) {
            return null;
        } else {
            Uri uri = Uri.parse(melodiePref);
            if (uri == null) {
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                return uri;
            }
        }
    }

    private static String getNotifikaceMelodiePref(Context ctx) {
        return getStringPreference(ctx, R.string.settings_notifikace_melodie_key,
                R.string.settings_notifikace_melodie_def);
    }

    public static int getNotifikaceObnoveni(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_notifikace_obnoveni_key,
                R.string.settings_notifikace_obnoveni_def));
    }

    public static int getNotifikaceRadius(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_notifikace_radius_key,
                R.string.settings_notifikace_radius_def));
    }

    public static String getNotifikaceSbirka(Context ctx) {
        return getStringPreference(ctx, R.string.settings_notifikace_filtr_sbirka_key,
                R.string.settings_notifikace_filtr_sbirka_def);
    }

    private static boolean getNotifikaceUpozornit(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_notifikace_upozornit_key,
                R.bool.settings_notifikace_upozornit_def);
    }

    public static boolean getNotifikaceVibrace(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_notifikace_vibrace_key,
                R.bool.settings_notifikace_vibrace_def);
    }

    public static int getNotifikaceVypsatPocet(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_notifikace_vypsat_pocet_key,
                R.string.settings_notifikace_vypsat_pocet_def));
    }

    public static int getPocetZnamekMapaMax(Context ctx) {
        // For example index 1 gives 100 markers.
        return ZNAMEK_MAPA_COUNTS[getPocetZnamekMapaMaxIndex(ctx)];
    }

    private static int getPocetZnamekMapaMaxIndex(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_mapa_pocet_znacek_key,
                R.string.settings_mapa_pocet_znacek_def));
    }

    /**
     * The default is the data path from FileUtils, or "0" when there is none.
     */
    public static String getSDPath(Context ctx) {
        return getStringPreference(ctx, R.string.settings_sd_path_key, getSDPathDef());
    }

    private static String getSDPathDef() {
        File pSD = FileUtils.getDefaultDataSDPath();
        if (pSD == null) {
            return "0";
        } else {
            return pSD.getAbsolutePath();
        }
    }

    /**
     * Checks whether typ_id is in the ';'-separated list of collected type ids. For example ";3;7"
     * with typ_id 7 gives true, and an empty list gives false.
     */
    public static boolean getSbiramZnamky(Context ctx, long typ_id) {
        String csvTypyZnamek = getKtereZnamkySbiram(ctx);

        if (csvTypyZnamek.equals("")) {
            return false; // nevybrano nic ...
        }

        String[] aTypyZnamek = csvTypyZnamek.split(";");

        for (String idTypu : aTypyZnamek) {
            // Empty parts come from a leading ';' left by updateKtereZnamkySbiram and are skipped.
            if (idTypu.equals("")) {
                continue;
            }

            if (Integer.parseInt(idTypu) == typ_id) {
                return true;
            }
        }

        return false;
    }

    public static boolean getStahovatObrazkyPouzeWifi(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_stahovat_obrazky_wifi_key,
                R.bool.settings_stahovat_obrazky_wifi_def);
    }

    /**
     * Resolves the default text from a resource, then uses the String overload.
     */
    private static String getStringPreference(Context pContext, int prefRes, int defaultRes) {
        String def = pContext.getResources().getString(defaultRes);
        return getStringPreference(pContext, prefRes, def);
    }

    /**
     * A null context gives empty text; the default applies only when the key is not set.
     */
    private static String getStringPreference(Context pContext, int prefRes, String defaultRes) {
        if (pContext == null) return "";

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        String settings_name = pContext.getResources().getString(prefRes);

        return sharedPref.getString(settings_name, defaultRes);
    }

    /**
     * Picks a theme style by two stored indexes: theme 1 uses the light array, any other value the
     * dark one, and the color index picks one of the nine styles; for example theme 2 with color 4
     * gives TealDark.
     */
    public static int getStyle(Context pContext) {
        int[] LightArray = {R.style.BlueGreyLight, R.style.BrownLight, R.style.DeepOrangeLight,
                R.style.GreenLight, R.style.TealLight, R.style.IndigoLight, R.style.LightBlueLight,
                R.style.PinkLight, R.style.PurpleLight};
        int[] DarkArray = {R.style.BlueGreyDark, R.style.BrownDark, R.style.DeepOrangeDark,
                R.style.GreenDark, R.style.TealDark, R.style.IndigoDark, R.style.LightBlueDark,
                R.style.PinkDark, R.style.PurpleDark};

        int theme = getVzhledApp(pContext);
        int color = getVzhledAppBarva(pContext);

        if (theme == 1) {
            // vzhled: bile aktivity
            return LightArray[color];
        } else {
            // vzhled: tmave aktivity
            return DarkArray[color];
        }
    }

    public static boolean getSynchroAuto(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_notification_synchro_auto_key,
                R.bool.settings_notification_synchro_auto_def);
    }

    public static boolean getSynchroNotifikace(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_synchro_notification_key,
                R.bool.settings_synchro_notification_def);
    }

    // override for old string preference value
    public static long getSynchroTime(Context ctx) {
        long value;

        // Tries text first; if the key holds another type, getString throws ClassCastException and
        // int, then long, are tried, so the time loads whichever type it was stored as.
        try {
            value = Long.parseLong(getStringPreference(ctx,
                    R.string.settings_synchro_time_key,
                    R.string.settings_synchro_time_def));
        } catch (ClassCastException ex) {
            try {
                value = getIntPreference(ctx,
                        R.string.settings_synchro_time_key,
                        R.integer.settings_synchro_time_def);
            } catch (ClassCastException ex2) {
                value = getLongPreference(ctx,
                        R.string.settings_synchro_time_key,
                        R.integer.settings_synchro_time_def);
            }
        }

        return value;
    }

    public static boolean getUkladatObrazkySD(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_ukladat_obrazky_sd_key,
                R.bool.settings_ukladat_obrazky_sd_def);
    }

    public static String getUvodniKtereZaznamyZobrazit(Context ctx) {
        return getStringPreference(ctx, R.string.settings_uvodni_ktere_prehledy_2_key,
                R.string.config_def_uvodni_prehledy);
    }

    public static int getUvodniPrehledPocetZaznamu(Context ctx) {
        // For example index 2 gives 7 rows.
        return UVODNI_PREHLED_POCET_COUNTS[getUvodniPrehledPocetZaznamuIndex(ctx)];
    }

    private static int getUvodniPrehledPocetZaznamuIndex(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_uvodni_pocet_zaznamu_key,
                R.string.settings_uvodni_pocet_zaznamu_def));
    }

    public static int getUvodniTrideniIndex(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_uvodni_trideni_key,
                R.string.settings_uvodni_trideni_def));
    }

    public static int getVzhledApp(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_app_theme_key,
                R.string.settings_app_theme_def));
    }

    public static int getVzhledAppBarva(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_app_color_key,
                R.string.settings_app_color_def));
    }

    // hodnota o ktery se ma window pruhlednit
    public static int getWidgetPruhlednost(Context ctx) {
        // Turns the seek bar index into 255 minus that index; for example index 55 gives 200, and
        // index 0 gives 255.
        return -(getWidgetPruhlednostIndex(ctx) - 255);
    }

    // index v seekBaru !
    public static int getWidgetPruhlednostIndex(Context ctx) {
        return getIntPreference(ctx, R.string.settings_widget_pruhlednost_key,
                R.integer.settings_widget_pruhlednost_def);
    }

    public static int getWidgetRefresh(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_widget_refresh_key,
                R.string.settings_widget_refresh_def));
    }

    public static String getWidgetSbirka(Context ctx) {
        return getStringPreference(ctx, R.string.settings_widget_filtr_sbirka_key,
                R.string.settings_widget_filtr_sbirka_def);
    }

    public static int getWidgetVypsatPocet(Context ctx) {
        return Integer.parseInt(getStringPreference(ctx, R.string.settings_widget_vypsat_pocet_key,
                R.string.settings_widget_vypsat_pocet_def));
    }

    public static boolean getWidgetZobrazitPolohu(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_widget_zobrazit_polohu_key,
                R.bool.settings_widget_zobrazit_polohu_def);
    }

    public static boolean getZobrazitBjzInfo(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_zobrazit_bjz_info_key,
                R.bool.settings_zobrazit_bjz_info_def);
    }

    public static boolean getZobrazitVlajkyUvodniPrehled(Context ctx) {
        return getBooleanPreference(ctx, R.string.settings_uvodni_zobrazit_vlajky_key,
                R.bool.settings_uvodni_zobrazit_vlajky_def);
    }

    /**
     * Writes each backup item with the editor call that matches its type and saves them all with
     * one apply. Items of any other type are skipped and counted, and the count is returned.
     */
    public static int restoreBackup(Context ctx, ArrayList<SettingsItem> items) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();

        int iErrCounts = 0;

        for (SettingsItem item : items) {
            switch (item.getType()) {
                case SettingsItem.TYPE_STRING -> editor.putString(item.getResName(), item.getValue());
                // Text other than "true", in any case, becomes false.
                case SettingsItem.TYPE_BOOLEAN -> editor.putBoolean(item.getResName(), Boolean.parseBoolean(item.getValue()));
                case SettingsItem.TYPE_INT -> editor.putInt(item.getResName(), Integer.parseInt(item.getValue()));
                default -> iErrCounts++;
            }
        }

        editor.apply();

        return iErrCounts;
    }

    /**
     * Asks AutoUpdateBroadcastReceiver to cancel the update alarm, using an explicit broadcast
     * with the cancel action.
     */
    private static void cancelAlarm(Context ctx) {
        Intent intent = new Intent(ctx, AutoUpdateBroadcastReceiver.class);
        intent.setAction("auto_update_action_cancel");

        ctx.sendBroadcast(intent);
    }

    /**
     * Sends the setup action to AutoUpdateBroadcastReceiver with extraTime as an extra. With
     * checkAutoSync true, nothing is sent while all three update options are off.
     */
    private static void setupAlarm(Context ctx, long extraTime, boolean checkAutoSync) {
        if (checkAutoSync && aktualizaceZaskrtnutoPocet(ctx) < 1) {
            // pokud nic neni zaskrtnuto, tak nema vubec smysl to spoustet ...
            return;
        }

        Bundle extras = new Bundle();
        extras.putLong("auto_update_extra_time", extraTime);

        Intent intent = new Intent(ctx, AutoUpdateBroadcastReceiver.class);
        intent.setAction("auto_update_action_setup");
        intent.putExtras(extras);

        ctx.sendBroadcast(intent);
    }

    /**
     * Called from a checkbox listener before the new value is saved, so the count leaves out the
     * box being changed. Example: all three are off and one is checked, so the count is 0 with
     * isActive true, and the alarm is set with the saved time; false skips the count check, which
     * would still see 0. Any other change leaves the alarm as it is.
     */
    private static void setupAlarmTypes(Context ctx, boolean isActive) {
        int zaskrtnutych = aktualizaceZaskrtnutoPocet(ctx);

        if (isActive && zaskrtnutych == 0) {
            // The stored time is used because the time itself is not changing here.
            setupAlarm(ctx, getSynchroTime(ctx), false);
        } else if (!isActive && zaskrtnutych == 1) {
            // nova hodnota jeste neni ulozena, posledni zaskrtnuta se prave odskrtava
            cancelAlarm(ctx);
        }
    }

    /**
     * Adding appends ';' and the id even to an empty list, giving ";5", which readers accept
     * because they skip empty parts; an id already present is appended again. Removing rebuilds
     * the list without every copy of the id, for example "1;5;7" minus 5 gives "1;7".
     */
    public static void updateKtereZnamkySbiram(Context ctx, long typ_id, boolean pridat) {
        String exTypyZnamek = getKtereZnamkySbiram(ctx);
        String updTypyZnamek = "";

        if (pridat) {
            updTypyZnamek = exTypyZnamek + ";" + typ_id;
        } else {
            String[] aTypyZnamek = exTypyZnamek.split(";");

            for (String idTypu : aTypyZnamek) {
                if (idTypu.equals("")) continue;

                if (Long.parseLong(idTypu) == typ_id) {
                    continue;
                }

                // <empty> + "1" = "1";
                // "1" + "2" = "1;2";
                updTypyZnamek += (updTypyZnamek.equals("") ? "" : ";") + idTypu;
            }
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(ctx.getString(R.string.settings_typy_sbiram_key), updTypyZnamek);
        editor.apply();
    }

    /**
     * Stores one boolean under the key from the given resource, using apply.
     */
    private static void updatePref(Context ctx, int prefKeyRes, boolean isChecked) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String keyId = ctx.getString(prefKeyRes);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(keyId, isChecked);
        editor.apply();
    }

    public static void updateZobrazitBjzInfo(Context ctx, boolean isChecked) {
        updatePref(ctx, R.string.settings_zobrazit_bjz_info_key, isChecked);
    }

    /**
     * Called with true from onActivityResult after the location settings dialog succeeds.
     */
    public void setRestartApp(boolean restartApp) {
        this.restartApp = restartApp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The restart happens when the activity is destroyed, so flagged changes take effect once
        // the user leaves settings.
        if (restartApp) {
            Utils.restartApp(this);
        }
    }

    /**
     * Receives the answer from the location settings dialog that the notification tab starts with
     * REQUEST_CHECK_SETTINGS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case RESULT_OK:
                    // All required changes were successfully made
                    BasePreferenceFragment pftNotifikace = (BasePreferenceFragment) adapter.
                            getItem(getCurrentItem());

                    CheckBoxPreference pUpozornitNaBlizkePredmety = pftNotifikace.findPreference(
                            getString(R.string.settings_notifikace_upozornit_key));
                    if (pUpozornitNaBlizkePredmety != null) {
                        pUpozornitNaBlizkePredmety.setChecked(true);
                    }

                    // Here the service starts straight away, without going through the fragment's
                    // permission launcher.
                    BlizkePredmetyService.startService(this);

                    setRestartApp(true);

                    break;
                // A declined dialog changes nothing, and the box stays unchecked.
                case RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    break;
            }
        }
    }
}
