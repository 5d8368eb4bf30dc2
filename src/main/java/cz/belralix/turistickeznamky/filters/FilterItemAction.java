/*
 * Filter row that shows one title text and calls the listener's onFinish when that text is tapped.
 * Passing resKey 0 gives it an empty key, so it stores no preference and reset does nothing.
 */
package cz.belralix.turistickeznamky.filters;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.belralix.turistickeznamky.R;

public class FilterItemAction extends FilterItem {

    private final int resTitle;
    private final FilterItemListener filterItemListener;

    public FilterItemAction(Fragment fragment, int resTitle, int typeId, FilterItemListener filterItemListener) {
        super(fragment, 0, 0, typeId);
        this.resTitle = resTitle;
        this.filterItemListener = filterItemListener;
    }

    @Override
    public View getView() {
        View view = inflateLayout(R.layout.mapa_filter_action);

        TextView text = view.findViewById(R.id.text1);
        text.setText(resTitle);
        text.setOnClickListener(v -> filterItemListener.onFinish());

        return view;
    }

}
