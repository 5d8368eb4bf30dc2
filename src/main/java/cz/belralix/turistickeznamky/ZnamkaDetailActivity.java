/*
 * Shows item details in a swipeable pager, one ZnamkaDetailFragment per id passed in the intent,
 * starting at the requested id. The activity asks its base for location and location updates. It
 * forwards each location to the fragment on screen, both when the base reports a new fix and when
 * the user selects another page. Pulling past either end wraps around to the opposite end without
 * animation.
 */
package cz.belralix.turistickeznamky;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ZnamkaDetailActivity extends BaseSimpleActivity {

    public static final String EXTRA_ID = "itemId";
    public static final String EXTRA_TYP_ID = "itemTypeId";
    public static final String EXTRA_ITEMS = "items";

    private ViewPager viewPager;

    public ZnamkaDetailActivity() {
        super(new ActivityConfig()
                .setLayoutRes(R.layout.activity_predmet_detail)
                .setRequestLocation(true)
                .setRequestLocationUpdates(true)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar("", true);
        setupViewPager();
    }


    private void setupViewPager() {
        int typId = getIntent().getIntExtra(EXTRA_TYP_ID, 1);
        // The id arrives as a long extra and is cast to int to match the Integer list; without the
        // extra it is -1.
        int id = (int) getIntent().getLongExtra(EXTRA_ID, -1);
        ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra(EXTRA_ITEMS);
        if (ids == null) ids = new ArrayList<>();

        // With no list, the pager shows just the requested id, so the adapter never starts with
        // zero pages.
        if (ids.size() == 0)
            ids.add(id);

        // When the id is not in the list, pos is -1 and the pager stays on page 0.
        int pos = ids.indexOf(id);

        viewPager = findViewById(R.id.tabanim_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), typId, ids));
        if (pos > -1)
            viewPager.setCurrentItem(pos);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // predat aktualni polohu prave zobrazenemu fragmentu
                String tag = MyFragmentPagerAdapter.makeFragmentName(R.id.tabanim_viewpager, position);
                ZnamkaDetailFragment fragment = (ZnamkaDetailFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.onLocationUpdate(getLocation());
                }
            }

            // Holds the last scroll state seen while the current page is the first or last one;
            // states reported on middle pages are not recorded.
            int previousState;

            @Override
            public void onPageScrollStateChanged(int state) {
                // po dokonceni tahu na prvni nebo posledni strance preskocit na opacny konec
                int curPos = viewPager.getCurrentItem();
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    // Index of the last page. For example, with 4 ids count is 3, so a pull past
                    // page 3 lands on 0 and a pull past page 0 lands on 3.
                    int count = adapter.getCount() - 1;
                    if (curPos == count || curPos == 0) {
                        int prevState = previousState;
                        previousState = state;
                        // Dragging straight to idle with no settling means the drag did
                        // not move the page, so the user pulled past the edge. It jumps without
                        // animation to the other end. On a single page, count is 0, so it stays.
                        if (prevState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
                            viewPager.setCurrentItem(curPos != 0 ? 0 : count, false);
                        }
                    }
                }
            }

        });


    }

    @Override
    protected void onLocationUpdate() {
        if (viewPager.getAdapter() != null) {
            // Only the adapter's current primary item gets the new location. Other pages receive
            // one when they are selected, through onPageSelected.
            ZnamkaDetailFragment fragment = (ZnamkaDetailFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentPrimaryItem();
            if (fragment != null)
                fragment.onLocationUpdate(getLocation());
        }
    }

    /**
     * Redraws the detail view of the visible page only; pages off screen are left unchanged.
     */
    public void onViewUpdate() {
        if (viewPager.getAdapter() != null) {
            ZnamkaDetailFragment fragment = (ZnamkaDetailFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentPrimaryItem();
            if (fragment != null)
                fragment.updateZnamkaView();
        }
    }

    /**
     * Maps pager positions to item ids, all pages sharing one item type.
     */
    static class ViewPagerAdapter extends MyFragmentPagerAdapter {

        private final List<Integer> idsPredmetu;
        private final int typPredmetu;

        ViewPagerAdapter(FragmentManager fm, int typPredmetu, List<Integer> idsPredmetu) {
            super(fm);
            this.typPredmetu = typPredmetu;
            this.idsPredmetu = idsPredmetu;
        }

        @Override
        public int getCount() {
            return idsPredmetu == null ? 0 : idsPredmetu.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment built from the shared item type and the id at that
            // position.
            return ZnamkaDetailFragment.newInstance(typPredmetu, idsPredmetu.get(position));
        }

    }

}
