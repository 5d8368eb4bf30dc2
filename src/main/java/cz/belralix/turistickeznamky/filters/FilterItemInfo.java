/*
 * Read-only filter row showing an icon and a title text. It has no listener, and built with resKey
 * 0 it has an empty key, so reset stores nothing.
 */
package cz.belralix.turistickeznamky.filters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import cz.belralix.turistickeznamky.R;

public class FilterItemInfo extends FilterItem {

    private final int resTitle;
    private final int resIcon;

    public FilterItemInfo(Fragment fragment, int resTitle, int resIcon, int typeId) {
        super(fragment, 0, 0, typeId);
        this.resTitle = resTitle;
        this.resIcon = resIcon;
    }

    @Override
    public View getView() {
        View view = inflateLayout(R.layout.mapa_filter_info);

        AppCompatImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(resIcon);

        TextView textView = view.findViewById(R.id.text1);
        textView.setText(resTitle);

        return view;
    }

}
