/*
 * Holds the ordered filter rows and the LinearLayout with id filters inside the given layout.
 * updateViews rebuilds that layout with fresh views from each row in list order. resetFilters
 * restores each row's stored default without touching the views.
 */
package cz.belralix.turistickeznamky;

import android.widget.LinearLayout;

import java.util.ArrayList;

class FilterItems {

    private ArrayList<FilterItem> filters;
    private LinearLayout filterItemsLayout;

    FilterItems(ArrayList<FilterItem> filters, LinearLayout layout)
    {
        this.filters = filters;
        initViews(layout);
    }

    private void initViews(LinearLayout layout)
    {
        filterItemsLayout = (LinearLayout) layout.findViewById(R.id.filters);
    }

    void updateViews()
    {
        // Cleared first so repeated calls do not stack duplicate rows. Each getView inflates a new
        // view that reads the current preference values.
        filterItemsLayout.removeAllViews();
        for (FilterItem item : filters)
            filterItemsLayout.addView(item.getView());
    }

    void resetFilters()
    {
        for (FilterItem item : filters)
            item.reset();
    }
}
