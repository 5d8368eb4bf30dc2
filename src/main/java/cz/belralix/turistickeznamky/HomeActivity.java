/*
 * Runs the main screen: a navigation drawer whose items swap fragments in frame_container, open
 * other activities or show Play Games leaderboards and achievements. onCreate calls setupToolbar
 * before setupNavigationView, which passes getToolbar() to the drawer toggle and sets titles on
 * it, and then installs back handling. A drawer switch, shown only when the app is unlocked,
 * starts or stops BlizkePredmetyService. Starting goes through a location-settings check and a
 * runtime permission flow that, from API R, asks for background location in a second step. The
 * selected drawer item survives recreation through the saved instance state.
 */
package cz.belralix.turistickeznamky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import cz.belralix.turistickeznamky.activity.LoginOfiWebActivity;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

import java.io.File;
import java.util.Map;

@SuppressWarnings("SameParameterValue")
public class HomeActivity extends BaseGameActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Window in milliseconds within which a second back press finishes the activity.
     */
    private static final long    BACK_PRESSED_COOLDOWN = 2000L;
    /**
     * Milliseconds between closing the drawer and running the navigation for the tapped item.
     */
    private static final long    DRAWER_CLOSE_DELAY    = 250L;
    private static final String  NAV_ITEM_ID           = "navItemId";
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * activity. Both delayed actions run there.
     */
    private final        Handler handler               = new Handler();
    private Context                     context;
    private DrawerLayout                drawerLayout;
    private ActionBarDrawerToggle       mDrawerToggle;
    /**
     * Id of the drawer item whose screen is shown. It is saved in onSaveInstanceState and read
     * back in setupNavigationView.
     */
    private int                         mNavItemId;
    /**
     * Armed by the first back press on the last screen and cleared by a delayed post after
     * BACK_PRESSED_COOLDOWN.
     */
    private boolean                     backPressed     = false;
    private boolean                     backFromFragment = false;
    /**
     * Stays null below API N, or when the switch is missing or hidden. startBlizkePredmetyService
     * then starts the service without asking for permissions.
     */
    private ActivityResultLauncher      locationPermissionRequest;

    /**
     * Gives the base class its layout and flags: location is requested without updates, and
     * setSetupIab is on.
     */
    public HomeActivity() {
        super(new ActivityConfig()
                      .setLayoutRes(R.layout.activity_main)
                      .setRequestLocation(true)
                      .setRequestLocationUpdates(false)
                      .setSetupIab(true));
    }

    /**
     * Empty; the constructor sets setRequestLocationUpdates(false).
     */
    @Override
    protected void onLocationUpdate() {
        // not implemented
    }

    @Override
    protected void onSignInAction(GoogleSignInAccount googleSignInAccount) {
        // A null account changes nothing. Otherwise auto login is switched on, which onCreate
        // reads on the next launch, and updateGames runs.
        if (googleSignInAccount != null) {
            setAutoLogin(this, true);
            updateGames();
        }
    }

    private void setupPrepinac() {
        final SwitchCompat prepinac = findViewById(R.id.nav_switch);
        if (prepinac == null) {
            return;
        }
        // The switch is shown only when BaseSimpleActivity.isUnlocked. Turning it on goes through
        // checkLocationShowSettings, and turning it off stops the service directly.
        if (BaseSimpleActivity.isUnlocked(context)) {
            prepinac.setVisibility(View.VISIBLE);
            prepinac.setSwitchPadding(50);
            prepinac.setText(R.string.settings_notifikace_upozornit_title);
            // Set before the listener is attached, so showing the current service state does not
            // start or stop the service.
            prepinac.setChecked(BlizkePredmetyService.isServiceRunning(context));
            prepinac.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    checkLocationShowSettings(prepinac);
                } else {
                    BlizkePredmetyService.stopService((BaseSimpleActivity) context);
                }
            });
            // Registered while onCreate is still running, because an activity result launcher must
            // be registered before the activity reaches STARTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //register callback for location permissions
                locationPermissionRequest =
                        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                                                  result -> {
                                                      // From API R background location is asked for
                                                      // alone, once foreground location is granted.
                                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                                              && !result.containsKey(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                                              && Boolean.TRUE.equals(result.get(android.Manifest.permission.ACCESS_COARSE_LOCATION))) {
                                                          // The same launcher is reused, so its next result
                                                          // carries the background key and passes this check.
                                                          // For example, on API 30 a result of fine true and
                                                          // coarse true relaunches here, and a following
                                                          // result of background true falls through below.
                                                          locationPermissionRequest.launch(new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION});
                                                          return;
                                                      }
                                                      // From API Q this holds the background grant, with a
                                                      // missing key counting as denied. Below Q, where no
                                                      // background permission exists, it stays true.
                                                      Boolean fineLocationGranted = true;
                                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                          fineLocationGranted =
                                                                  result.getOrDefault(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                                                      false);
                                                      }
                                                      // The background request alone does not ask for
                                                      // coarse location, so its current grant counts.
                                                      Boolean coarseLocationGranted =
                                                              result.getOrDefault(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                                  ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                                                      // The service starts only when both grants are
                                                      // present. Otherwise a toast is shown and the
                                                      // service is not started.
                                                      if (fineLocationGranted != null && fineLocationGranted && coarseLocationGranted != null && coarseLocationGranted) {
                                                          // Background and coarse location access granted.
                                                          prepinac.setChecked(true);
                                                          BlizkePredmetyService.startService((BaseSimpleActivity) context);
                                                      } else {
                                                          // Required location access not granted.
                                                          Toast.makeText(context,
                                                                         "Location will not work properly, app is not allowed to access coarse and background location!",
                                                                         Toast.LENGTH_LONG).show();
                                                      }
                                                  });
            }
        } else {
            prepinac.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the device location settings against the service's LocationRequest before any
     * permission step. Success continues to startBlizkePredmetyService. A resolvable failure opens
     * the system dialog, an unavailable change shows a toast, and any other status code does
     * nothing.
     */
    private void checkLocationShowSettings(final SwitchCompat prepinac) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        LocationRequest               lr        = BlizkePredmetyService.getLocationRequest(this);
        builder.addLocationRequest(lr);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task   = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(locationSettingsResponse -> startBlizkePredmetyService(prepinac));

        task.addOnFailureListener(e -> {
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult((BaseSimpleActivity) context, 0);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied. However, we have no way
                    // to fix the settings so we won't show the dialog.
                    Toast.makeText(context, R.string.check_location_settings_unavailable,
                                   Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Takes one of two paths depending on the launcher. With a launcher, API Q and up first shows
     * a confirmation dialog, while API M to P asks for fine and coarse location at once; the
     * result callback then starts the service. Without a launcher the service starts immediately.
     * On API Q and up a toast warns if background location is not granted.
     */
    private void startBlizkePredmetyService(SwitchCompat prepinac) {
        if (locationPermissionRequest != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new AlertDialog.Builder(context)
                        .setTitle("Lokalizace na pozadí")
                        .setMessage("Pro používání funkce upozornění na blízké sběratelské předměty aplikace využívá lokalizaci na pozadí. Chcete pokračovat?")
                        .setNegativeButton("Ne", (dialog, which) -> {
                            // Unchecking the checked switch fires its change listener, which calls
                            // BlizkePredmetyService.stopService.
                            prepinac.setChecked(false);
                            dialog.dismiss();
                        })
                        .setPositiveButton("Ano", (dialog, which) -> {
                            // On API Q the three permissions go out in one request, so the result
                            // callback finds the background key already present and needs no
                            // second step.
                            dialog.dismiss();
                            // From API R the system ignores background location asked for together
                            // with foreground location; the result callback asks for it next.
                            locationPermissionRequest.launch(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                    ? new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                   android.Manifest.permission.ACCESS_COARSE_LOCATION}
                                    : new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                   android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                   android.Manifest.permission.ACCESS_COARSE_LOCATION});
                        })
                        .create().show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Before Q there is no background permission, so fine and coarse are enough, and
                // the callback treats the background grant as true.
                locationPermissionRequest.launch(new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,
                               "Location will not work properly, app is not allowed to access background location!",
                               Toast.LENGTH_LONG).show();
            }
            prepinac.setChecked(true);
            BlizkePredmetyService.startService((BaseSimpleActivity) context);
        }

    }

    /**
     * Změní fragment
     *
     * @param fragment  nový fragment
     * @param navItemId id položky v navigation drawer
     * @param title     title for toolbar
     */
    private void changeFragment(Bundle savedInstanceState, Fragment fragment, int navItemId, int title) {
        // The id and title are set even on recreation. The transaction runs only when
        // savedInstanceState is null, because the fragment manager restores the previously shown
        // fragment itself. Drawer taps pass null, so they always replace the fragment.
        mNavItemId = navItemId;
        getToolbar().setTitle(title);
        if (savedInstanceState == null) {
            // Insert the fragment by replacing any existing fragment
            FragmentManager       fragmentManager       = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Items with their own screen go through changeFragment and then mark the menu item checked.
     * Leaderboards, achievements and the three activity items return early, so the checked item
     * keeps matching the visible screen. Unknown ids do nothing.
     */
    private void navigate(Bundle savedInstanceState, int itemID, MenuItem item) {
        switch (itemID) {
            case R.id.nav_home:
                changeFragment(savedInstanceState, new HomeFragment(), itemID, R.string.app_name);
                break;
            case R.id.nav_postupka:
                PostupkaFragment.deleteFilters(context);
                changeFragment(savedInstanceState, PostupkaFragment.newInstance(), itemID, R.string.empty_string);
                break;
            case R.id.nav_mapa:
                MapaFragment mf;
                // The map fragment gets the latitude and longitude of getLocation() when a
                // location exists; otherwise it is created without arguments.
                if (getLocation() == null) {
                    mf = MapaFragment.newInstance();
                } else {
                    mf = MapaFragment.newInstance(getLocation().getLatitude(),
                                                  getLocation().getLongitude());
                }
                changeFragment(savedInstanceState, mf, itemID, R.string.empty_string);
                break;
            case R.id.nav_statistika:
                changeFragment(savedInstanceState, new StatistikaFragment(), itemID, R.string.nav_statistika);
                break;
            case R.id.nav_zebricky:
                // show leaderboards
                showLeaderboards();
                return;
            case R.id.nav_uspechy:
                // show achievements
                showAchievements();
                return;
            case R.id.nav_service:
                // user started nav service
                Intent service = new Intent(context, ServiceActivity.class);
                startActivity(service);
                return;
            case R.id.nav_settings:
                // user started nav settings
                Intent settings = new Intent(context, SettingsActivity.class);
                startActivity(settings);
                return;
            case R.id.nav_about:
                // user started nav about
                Intent about = new Intent(context, NapovedaActivity.class);
                startActivity(about);
                return;
            default:
                return;
        }
        // item is null when called from setupNavigationView, which checks the restored item
        // itself.
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Nastaví header navigation drawer
     *
     * @param navigationView view
     */
    private void setupHeader(NavigationView navigationView) {
        final View header  = navigationView.inflateHeaderView(R.layout.nav_header);
        String     user    = TZApi.getUserPref(context);
        String     email   = TZApi.getEmailPref(context);
        File       icon    = TZApi.getAvatarFile(context);
        LinearLayout login = header.findViewById(R.id.nav_header);
        // Opens LoginOfiWebActivity with ACTION_AUTHORIZE when the stored email is empty and
        // ACTION_NONE otherwise. The email is read once when the header is built, so the header
        // must be rebuilt to pick up a later change.
        login.setOnClickListener(v -> {
            Intent i = new Intent(context, LoginOfiWebActivity.class);
            i.putExtra("action_start", email.equals("") ? LoginOfiWebActivity.ACTION_AUTHORIZE : LoginOfiWebActivity.ACTION_NONE);
            context.startActivity(i);
        });
        TextView userT  = header.findViewById(R.id.user);
        TextView emailT = header.findViewById(R.id.email);
        ImageView         iconT  = header.findViewById(R.id.icon);
        // The avatar stays hidden unless a user name is stored and getAvatarFile returns a file.
        // With no user, the two texts prompt for login instead.
        iconT.setVisibility(View.GONE);
        if (user.equals("")) {
            userT.setText(R.string.neprihlaseny_uzivatel);
            emailT.setText(R.string.klepnutim_se_prihlasite);
        } else {
            if (icon != null) {
                iconT.setVisibility(View.VISIBLE);
                iconT.setImageDrawable(Drawable.createFromPath(icon.getAbsolutePath()));
            }
            userT.setText(user);
            emailT.setText(email);
        }
    }

    /**
     * Připraví kontroly pro NavigationDrawer
     */
    private void setupNavigationView(Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.drawer_layout);
        // Restores the id saved in onSaveInstanceState, or uses nav_home on a fresh start.
        mNavItemId = savedInstanceState == null ? R.id.nav_home : savedInstanceState.getInt(NAV_ITEM_ID);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Select either the default item (our home page) or the restored item
        Menu     menuView = navigationView.getMenu();
        MenuItem homeItem = menuView.findItem(mNavItemId);
        homeItem.setChecked(true);
        // show/hide postupka button
        if (SettingsActivity.getSbiramZnamky(context, TblTypZnamky.KLASICKA_CZ_ID) || SettingsActivity.getSbiramZnamky(context, TblTypZnamky.KLASICKA_SK_ID) || SettingsActivity.getSbiramZnamky(context, TblTypZnamky.KLASICKA_PL_ID) || SettingsActivity.getSbiramZnamky(context, TblTypZnamky.KLASICKA_UA_ID) || SettingsActivity.getSbiramZnamky(context, TblTypZnamky.KLASICKA_DE_ID)) {
            // Postupka is listed when any of the KLASICKA_CZ, SK, PL, UA or DE types is collected.
            menuView.findItem(R.id.nav_postupka).setVisible(true);
        } else {
            menuView.findItem(R.id.nav_postupka).setVisible(false);
        }
        // show/hide statistika button
        boolean unlocked = BaseSimpleActivity.isUnlocked(context);
        // Statistika is listed under the same isUnlocked check that shows the notification switch.
        MenuItem noStats = menuView.findItem(R.id.nav_statistika);
        if (unlocked) {
            noStats.setVisible(true);
        } else {
            noStats.setVisible(false);
        }
        // header
        setupHeader(navigationView);
        // notification switch
        setupPrepinac();

        // Ties the toolbar's drawer icon to drawerLayout. onConfigurationChanged relies on this
        // field being set here.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // Passing savedInstanceState means a recreated activity keeps its restored fragment and
        // only resets the id and title.
        navigate(savedInstanceState, mNavItemId, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button always opens the drawer; it does not toggle it.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Required to process DrawerToggle Animation
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // close the drawer
        drawerLayout.closeDrawers();
        // Navigation waits DRAWER_CLOSE_DELAY after the drawer starts closing. The null saved
        // state makes changeFragment always replace the fragment.
        handler.postDelayed(() -> navigate(null, menuItem.getItemId(), menuItem), DRAWER_CLOSE_DELAY);
        // tell the OS
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls signInSilently(true) on every resume, not only after creation.
        signInSilently(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by setupNavigationView when the activity is recreated.
        outState.putInt(NAV_ITEM_ID, mNavItemId);
    }

    /**
     * Handles back in priority order. A back press that fragments handle is forwarded to the
     * dispatcher. An open drawer is closed. A non-empty fragment back stack is popped. Otherwise a
     * double press is required: a press at 0 s shows the toast, a press at 1.5 s finishes, but a
     * press at 2.5 s only shows the toast again.
     */
    private void myOnBackPressed() {
        if (backFromFragment) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getOnBackPressedDispatcher().onBackPressed();
                    // Invalidating makes onPrepareOptionsMenu run again for the screen now shown.
                    supportInvalidateOptionsMenu();
                } else {
                    // user for sure wants to finish the activity
                    if (backPressed) {
                        finish();
                    } else {
                        backPressed = true;
                        Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_SHORT).show();
                        handler.postDelayed(() -> backPressed = false, BACK_PRESSED_COOLDOWN);
                    }
                }
            }
        }
    }

    /**
     * From API 33 the platform back callback is registered at default priority. Older versions get
     * an androidx callback tied to this activity's lifecycle, which is removed when the activity
     * is destroyed.
     */
    private void setupOnBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            myOnBackPressed();
                        }
                    });
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Disabled while it runs, so that myOnBackPressed's dispatcher calls reach the
                    // next callback instead of this one again.
                    setEnabled(false);
                    myOnBackPressed();
                    setEnabled(true);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // finish() does not end onCreate, so the setup below still runs before the activity
        // closes.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
        }
        context = this;
        // Auto connect needs Games to be enabled, auto login (which onSignInAction switches on)
        // and an available network. The checks short-circuit in that order.
        tryAutoConnect = BaseGameActivity.connectGames(this) && BaseGameActivity.getAutoLogin(this) && NetworkConnectivity.isNetworkAvailable(this, false);
        setupToolbar();
        setupNavigationView(savedInstanceState);
        setupOnBackPressed();
    }

    /**
     * Použito pro kontrolu, zda se vracení do fragmentů řešilo uvnitř fragmentů a
     * nemá se zde řešit.
     *
     * @param backFromFragment má se stisknutím tlačítka navigovat zpět do fragmentů.
     */
    public void setBackFromFragment(boolean backFromFragment) {
        // While this is true, myOnBackPressed forwards every back press to the dispatcher and
        // skips drawer closing and the double-press exit.
        this.backFromFragment = backFromFragment;
    }
}
