/*
 * Builds a first-run setup screen: a toolbar, a swipeable pager of five pages and a tab strip
 * bound to that pager. onCreate calls setupToolbar, then setupViewPager, then setupTabLayout; the
 * tabs are created from the pager's adapter, so the pager must be set up first. Selecting a tab
 * moves the pager to that page and sets the toolbar title from the adapter's list of toolbar
 * titles. The first page embeds a language list that restarts this activity when changed. The last
 * page writes false under PREF_WELCOME_ENABLED and hands over to UpdateDataActivity.
 */
package cz.belralix.turistickeznamky.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkyDB;
import cz.belralix.turistickeznamky.preferences.BasePreferenceFragment;
import cz.belralix.turistickeznamky.preferences.SimpleListOnPreferenceChangeListener;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Key in the default shared preferences that setSetupEnabled writes; the finish page is the
     * only caller shown, and it writes false.
     */
    private static final String PREF_WELCOME_ENABLED = "welcome_enabled_0";

    /**
     * Assigned in setupToolbar. It can be null when no support action bar exists, which is why
     * setToolbarTitle checks it first.
     */
    private ActionBar actionBar;
    /**
     * Assigned in setupViewPager. When the layout has no pager view it stays null and no adapter
     * is attached.
     */
    private ViewPager viewPager;

    public static boolean isWelcomeEnabled(Context context) {
        return false;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the caller can start the next activity without waiting.
     */
    private static void setSetupEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_WELCOME_ENABLED, enabled);
        editor.apply();
    }

    /**
     * The title is a string resource id. The call does nothing until setupToolbar has stored a
     * non-null action bar.
     */
    private void setToolbarTitle(int title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * setupWithViewPager creates one tab per adapter page, so the adapter must already be
     * attached. The method returns early when the layout has no tab view.
     */
    private void setupTabLayout() {
        TabLayout tabLayout = findViewById(R.id.tabanim_tabs);
        if (tabLayout == null) {
            return;
        }

        tabLayout.setupWithViewPager(viewPager);

        // Every tab gets the same radio-button icon. The adapter's page titles are all null, so
        // the icon is the only content a tab shows.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null){
                tab.setIcon(android.R.drawable.btn_radio);
            }
        }
        // On selection, the pager jumps to the tab's index and the toolbar shows that page's
        // title; for example, tab 2 shows the synchro page with R.string.start_synchro_title. The
        // cast assumes the adapter built by getViewPagerAdapter.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setToolbarTitle(((ViewPagerAdapter) viewPager.getAdapter()).getPageToolbarTitle(tab.getPosition()));
            }
        });
    }

    /**
     * Until this runs, actionBar is null and setToolbarTitle has no effect. The initial title
     * matches the toolbar title registered for page 0.
     */
    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        setToolbarTitle(R.string.app_name);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.tabanim_viewpager);
        if (viewPager != null) {
            viewPager.setAdapter(getViewPagerAdapter());
        }
    }

    /**
     * finish() removes this activity from the back stack, so pressing back from UpdateDataActivity
     * does not return to the setup pages.
     */
    private static void startHomeActivityAndExit(Activity activity) {
        activity.startActivity(new Intent(activity, UpdateDataActivity.class));
        activity.finish();
    }

    /**
     * The order of the addFrag calls fixes each page's position and tab index. Page titles are
     * passed as null, and the third argument is the toolbar title used when that tab is selected.
     * Being protected, the method lets a subclass supply a different page set.
     */
    protected ViewPagerAdapter getViewPagerAdapter() {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(WelcomeFragment.newInstance(), null, R.string.app_name);
        adapter.addFrag(SettingsFragment.newInstance(), null, R.string.start_settings_title);
        adapter.addFrag(SynchroFragment.newInstance(), null, R.string.start_synchro_title);
        adapter.addFrag(ProFragment.newInstance(), null, R.string.app_key_name);
        adapter.addFrag(FinishFragment.newInstance(), null, R.string.app_name);
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the language is applied before any view is inflated. A
        // restart from LangFragment repeats this step.
        Utils.setLang(getApplicationContext());
        setContentView(R.layout.activity_start);
        setupToolbar();
        setupViewPager();
        setupTabLayout();
    }

    /**
     * Keeps three lists that run in parallel, indexed by page position. addFrag appends one entry
     * to each list, so all three always have the same length. A position outside 0 to getCount()-1
     * throws from any getter.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<Integer> mFragmentToolbarTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(Fragment fragment, String title, int toolbarTitle) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentToolbarTitleList.add(toolbarTitle);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null for each page added here, because getViewPagerAdapter passes null
            // titles.
            return (mFragmentTitleList.get(position));
        }

        /**
         * Returns a string resource id, not text; it is read by the tab listener in
         * setupTabLayout.
         */
        public int getPageToolbarTitle(int position) {
            return (mFragmentToolbarTitleList.get(position));
        }
    }

    /**
     * Its only job is to host LangFragment inside the R.id.settings container of its layout, using
     * the child fragment manager.
     */
    public static class WelcomeFragment extends Fragment {

        public static WelcomeFragment newInstance() {
            // The arguments bundle is empty; the same factory pattern is repeated for each page
            // fragment below.
            Bundle args = new Bundle();
            WelcomeFragment fragment = new WelcomeFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.start_welcome, container, false);
            // replace, rather than add, keeps a single LangFragment in the container even if the
            // view is created again. The commit is asynchronous, so the child fragment appears
            // after onCreateView returns.
            getChildFragmentManager().beginTransaction().replace(R.id.settings, LangFragment.newInstance()).commit();
            return rootView;
        }

    }

    /**
     * Preference page backed by R.xml.start. Two multi-select lists take their entries from
     * ZnamkyDB, and the database is closed after each list is filled.
     */
    public static class SettingsFragment extends BasePreferenceFragment {

        public static SettingsFragment newInstance() {
            Bundle args = new Bundle();
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.start);

            initListPreference(R.string.settings_app_theme_key);
            initColorPreference(R.string.settings_app_color_key);

            final ZnamkyDB znamkyDB = ZnamkyDB.getInstance(getActivity());
            // Changing the collected types clears the checked-for-update state. The listener
            // returns true, so the new selection is stored.
            initMultiSelectListPreference(R.string.settings_typy_sbiram_key, znamkyDB.getTypyZnamkyVse(), (preference, newValue) -> {
                UpdateDataActivity.clearCheckedForUpdate(preference.getContext());
                return true;
            });
            znamkyDB.closeDatabase();

            // A second instance is fetched because the first was closed at the line above. This
            // list uses the shared simple change listener instead of a custom one.
            final ZnamkyDB znamkyPrehledy = ZnamkyDB.getInstance(getActivity());
            initMultiSelectListPreference(R.string.settings_uvodni_ktere_prehledy_2_key, znamkyPrehledy.getTypyZnamkyUvodniPrehled(), new SimpleListOnPreferenceChangeListener());
            znamkyPrehledy.closeDatabase();
        }

    }

    public static class SynchroFragment extends Fragment {

        public static SynchroFragment newInstance() {
            Bundle args = new Bundle();
            SynchroFragment fragment = new SynchroFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.start_synchro, container, false);
            return rootView;
        }

    }

    public static class ProFragment extends Fragment {

        public static ProFragment newInstance() {
            Bundle args = new Bundle();
            ProFragment fragment = new ProFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.start_pro, container, false);
            return rootView;
        }

    }

    /**
     * Last page: its button marks setup as done and leaves the wizard.
     */
    public static class FinishFragment extends Fragment {

        public static FinishFragment newInstance() {
            Bundle args = new Bundle();
            FinishFragment fragment = new FinishFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.start_finish, container, false);
            // The flag is written before the activity is left, so it is saved even though finish()
            // follows at once.
            rootView.findViewById(R.id.button).setOnClickListener(v -> {
                WelcomeActivity.setSetupEnabled(v.getContext(), false);
                WelcomeActivity.startHomeActivityAndExit(getActivity());
            });
            return rootView;
        }

    }

    /**
     * Language picker, shown inside WelcomeFragment.
     */
    public static class LangFragment extends BasePreferenceFragment {

        public static LangFragment newInstance() {
            Bundle args = new Bundle();
            LangFragment fragment = new LangFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.start_lang);

            // The listener stores the value itself and refreshes the summary, then restarts
            // WelcomeActivity so onCreate reapplies the language. It returns false so the
            // framework does not store newValue a second time.
            initListPreference(R.string.settings_app_lang_key,(preference, newValue) -> {
                ((ListPreference) preference).setValue(newValue.toString());
                setLPSummary((ListPreference)preference);
                Utils.restartActivity(getActivity(), WelcomeActivity.class);
                return false;
            });
        }

    }

}
