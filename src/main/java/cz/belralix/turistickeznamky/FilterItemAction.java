/*
 * Implements a clickable filter row that shows only a title and calls the listener's onFinish when
 * tapped. Because the key resource is 0, the key is empty and the inherited reset does nothing.
 */
package cz.belralix.turistickeznamky;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

class FilterItemAction extends FilterItem {

    private int resTitle;
    private FilterItemListener filterItemListener;

    FilterItemAction(Fragment fragment, int titleRes, int typeId, FilterItemListener filterItemListener)
    {
        super(fragment, 0, 0, typeId);
        this.resTitle = titleRes;
        this.filterItemListener = filterItemListener;
    }

    @Override
    View getView() {
        View view = inflateLayout(R.layout.mapa_filter_action);
        TextView title = (TextView) view.findViewById(R.id.text1);
        title.setText(resTitle);
        // The click goes on the title text, not the whole row, whose root listener swallows taps.
        title.setOnClickListener(v -> filterItemListener.onFinish());
        return view;
    }
}
