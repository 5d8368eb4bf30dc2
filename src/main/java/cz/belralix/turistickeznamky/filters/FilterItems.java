/*
 * Holds the filter rows and the container they are drawn into. updateViews clears the container
 * and adds a newly built view from each row in list order. resetFilters restores every row's
 * stored default but does not redraw.
 */
package cz.belralix.turistickeznamky.filters;

import android.widget.LinearLayout;

import cz.belralix.turistickeznamky.R;

import java.util.ArrayList;

public class FilterItems {

    private final ArrayList<FilterItem> filters;
    private LinearLayout filterItemsLayout;

    public FilterItems(ArrayList<FilterItem> items, LinearLayout filterItemsLayout) {
        this.filters = items;
        initViews(filterItemsLayout);
    }

    private void initViews(LinearLayout filterItemsLayout) {
        // The container is the child with id filters inside the given layout, not the layout
        // itself.
        this.filterItemsLayout = filterItemsLayout.findViewById(R.id.filters);
    }

    public void resetFilters() {
        for (FilterItem item : filters) {
            item.reset();
        }
    }

    public void updateViews() {
        filterItemsLayout.removeAllViews();
        for (FilterItem item : filters) {
            filterItemsLayout.addView(item.getView());
        }
    }

}
