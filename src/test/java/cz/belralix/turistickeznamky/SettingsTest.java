/*
 * Drives the Settings, About and Pro screens, each opened through otevrit exactly as the home
 * drawer's item starts it. karta switches the ViewPager to a tab and returns that tab's preference
 * fragment. vybrat clicks a preference, picks a row in its list dialog and confirms when the
 * dialog stays open. The tests then check that SettingsActivity's static getters read back the
 * chosen values. Every test calls Host.reset() first.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import cz.belralix.turistickeznamky.activity.UpdateDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Settings with their tabs, and Help / About / Pro, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachTabOpensAndAChangedSettingIsReadBack() throws Exception {
        Host.reset();
        SettingsActivity a = (SettingsActivity) otevrit(R.id.nav_settings).get();
        ViewPager pager = a.findViewById(R.id.tabanim_viewpager);
        // without Pro the Notifications tab is left out
        assertEquals(5, pager.getAdapter().getCount());

        // Row 2 of the default type list gives type 2.
        vybrat(karta(pager, 0), R.string.settings_typ_vychozi_key, 2);
        assertEquals(2, SettingsActivity.getDefTypZnamky(a));
        vybrat(karta(pager, 1), R.string.settings_mapa_pocet_znacek_key, 4);
        // Row 4 of the map marker count gives 500.
        assertEquals(500, SettingsActivity.getPocetZnamekMapaMax(a));
        vybrat(karta(pager, 2), R.string.settings_uvodni_pocet_zaznamu_key, 3);
        // Row 3 of the opening overview count gives 10.
        assertEquals(10, SettingsActivity.getUvodniPrehledPocetZaznamu(a));

        PreferenceFragmentCompat prihlaseni = karta(pager, 3);
        // One click turns automatic synchronisation on.
        prihlaseni.findPreference(a.getString(R.string.settings_notification_synchro_auto_key)).performClick();
        assertTrue(SettingsActivity.getSynchroAuto(a));
        prihlaseni.findPreference(a.getString(R.string.settings_synchro_time_key)).performClick();
        Host.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time dialog's custom area holds the TimePicker as its first child.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        picker.setCurrentHour(5);
        picker.setCurrentMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        Calendar cas = Calendar.getInstance();
        cas.setTimeInMillis(SettingsActivity.getSynchroTime(a));
        assertEquals(5, cas.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cas.get(Calendar.MINUTE));
        // The stored time is later than now, so 5:30 is saved as the next 5:30 to come.
        assertTrue(cas.getTimeInMillis() > System.currentTimeMillis());

        vybrat(karta(pager, 4), R.string.settings_widget_vypsat_pocet_key, 0);
        // Row 0 of the widget count gives 3.
        assertEquals(3, SettingsActivity.getWidgetVypsatPocet(a));

        // the Notifications tab, started past its Pro check
        SettingsActivity.NotifikacePreferenceFragment notifikace = new SettingsActivity.NotifikacePreferenceFragment();
        // Added straight into the content view, since the pager does not include this tab.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notifikace).commitNow();
        vybrat(notifikace, R.string.settings_notifikace_radius_key, 2);
        // Row 2 of the radius list gives 2000.
        assertEquals(2000, SettingsActivity.getNotifikaceRadius(a));

        // the nearby-items alert asks for foreground location, and once it is granted, for background location alone
        CheckBoxPreference upozornit = notifikace.findPreference(a.getString(R.string.settings_notifikace_upozornit_key));
        upozornit.performClick();
        Host.idle(100);
        povolit(a, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        povolit(a, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The box ends up checked only after both requests have been granted.
        assertTrue(upozornit.isChecked());
    }

    /** The user's part: the system asks for the permissions that the screen requested, and the user allows them. */
    private static void povolit(Activity a, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The requested permissions must match the expected ones in order.
        assertArrayEquals(permissions, request.requestedPermissions);
        shadowOf(Host.app()).grantPermissions(permissions);
        // All zeros, which is PackageManager.PERMISSION_GRANTED for each permission.
        int[] granted = new int[permissions.length];
        // the system ends the request before it delivers the result
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(request.requestCode, permissions, granted);
    }

    @Test
    public void changingCollectedTypesClearsUpdateCheck() throws Exception {
        Host.reset();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // A stored check time, so that its removal can be seen.
        prefs.edit().putLong(UpdateDataActivity.CHECKED_FOR_UPDATE_PREF, System.currentTimeMillis()).commit();
        ActivityController<? extends Activity> nastaveni = otevrit(R.id.nav_settings);
        Activity a = nastaveni.get();

        // 1;2;19 collected, the third row (type 2) unchecked
        vybrat(karta(a.findViewById(R.id.tabanim_viewpager), 0), R.string.settings_typy_sbiram_key, 2);
        assertEquals("1;19", SettingsActivity.getKtereZnamkySbiram(a));
        assertFalse(prefs.contains(UpdateDataActivity.CHECKED_FOR_UPDATE_PREF));

        // Closing the settings screen is what starts UpdateDataActivity.
        nastaveni.pause().stop().destroy();
        assertEquals(UpdateDataActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenThemeIsAppliedOnReturn() throws Exception {
        Host.reset();
        ActivityController<? extends Activity> nastaveni = otevrit(R.id.nav_settings);
        Activity a = nastaveni.get();
        PreferenceFragmentCompat obecne = karta(a.findViewById(R.id.tabanim_viewpager), 0);
        // Theme row 1 together with color row 3 must give IndigoDark, the style checked at the
        // end.
        vybrat(obecne, R.string.settings_app_theme_key, 1);
        vybrat(obecne, R.string.settings_app_color_key, 3);

        nastaveni.pause().stop().destroy();
        Intent restart = shadowOf(a).getNextStartedActivity();
        // Leaving the screen restarts the app through UpdateDataActivity, and a freshly built
        // HomeActivity then shows the chosen theme.
        assertEquals(UpdateDataActivity.class.getName(), restart.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(R.style.IndigoDark, (int) shadowOf(home).callGetThemeResId());
    }

    @Test
    public void aboutOpensStoreAndPurchaseEndsInUnavailableMessage() throws Exception {
        Host.reset();
        Activity a = otevrit(R.id.nav_about).get();
        a.findViewById(R.id.btn_zobrazit_gplay).performClick();
        Intent obchod = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, obchod.getAction());
        // The store link is built from the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), obchod.getDataString());

        ((ViewPager) a.findViewById(R.id.tabanim_viewpager)).setCurrentItem(1, false);
        Host.idle(100);
        a.findViewById(R.id.btn_zobrazit_key_gplay).performClick();
        // Gives the purchase attempt time to fail and show its message.
        Host.idle(1000);
        android.app.AlertDialog zprava = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.purchase_error), shadowOf(zprava).getMessage().toString());
        // After the failed purchase the app is still not unlocked.
        assertFalse(BaseSimpleActivity.isUnlocked(a));
    }

    /** The home screen's drawer item, and the screen it starts. */
    private static ActivityController<? extends Activity> otevrit(int polozka) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A RoboMenuItem carries only the item id, which is all the handler is given here.
        home.onNavigationItemSelected(new RoboMenuItem(polozka));
        Host.idle(1000);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The screen's class is taken from the started intent's component, so the test builds
        // whatever screen the item actually starts.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with that same intent, so any extras the home screen set reach it.
        return Robolectric.buildActivity(cls, intent).setup().visible();
    }

    private static PreferenceFragmentCompat karta(ViewPager pager, int pozice) {
        // Switches without animation, and the idle lets the tab's fragment be created.
        pager.setCurrentItem(pozice, false);
        Host.idle(100);
        return (PreferenceFragmentCompat) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pozice);
    }

    /** Opens the setting's dialog and taps the row, confirming where the dialog asks for it. */
    private static void vybrat(PreferenceFragmentCompat karta, int klic, int radek) {
        karta.findPreference(karta.getString(klic)).performClick();
        Host.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row index is passed as both the position and the id.
        dialog.getListView().performItemClick(null, radek, radek);
        // Lists that close on a tap need nothing more. A dialog that stays open after the tap is
        // confirmed with its positive button.
        if (dialog.isShowing()) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
    }
}
