package cz.belralix.turistickeznamky;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.belralix.turistickeznamky.activity.WelcomeActivity;

/**
 * Screen with tabs over a ViewPager. The layout must hold R.id.toolbar, R.id.tabanim_tabs and
 * R.id.tabanim_viewpager, as R.layout.activity_napoveda does.
 */
public abstract class BaseTabActivity extends BaseSimpleActivity {

    /**
     * The same options as the top-level ActivityConfig; subclasses see this one under the short
     * name.
     */
    public static class ActivityConfig extends cz.belralix.turistickeznamky.ActivityConfig {
    }

    /**
     * WelcomeActivity's pager adapter, with pages that have no toolbar title of their own.
     */
    public static class ViewPagerAdapter extends WelcomeActivity.ViewPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(Fragment fragment, String title) {
            addFrag(fragment, title, 0);
        }
    }

    private ViewPager viewPager;

    /**
     * Takes the top-level type, which is what the fluent setters return.
     */
    public BaseTabActivity(cz.belralix.turistickeznamky.ActivityConfig config) {
        super(config);
    }

    protected abstract ViewPagerAdapter getViewPagerAdapter();

    protected int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager first, then the tabs, which are built from its adapter.
        viewPager = findViewById(R.id.tabanim_viewpager);
        viewPager.setAdapter(getViewPagerAdapter());

        TabLayout tabLayout = findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The tab screens are opened from elsewhere in the app, so the toolbar arrow closes them.
     */
    @Override
    protected void setupToolbar(int titleRes) {
        setupToolbar(titleRes, true);
    }
}
