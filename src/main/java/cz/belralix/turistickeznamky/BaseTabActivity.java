package cz.belralix.turistickeznamky;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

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
     * One page per addFrag, in the order added; the title becomes the tab label. getItem returns
     * the instances that were added, not new ones.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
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
            return mFragmentTitleList.get(position);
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
