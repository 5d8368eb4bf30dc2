/*
 * Implements a non-interactive filter row that shows an icon and a title. With key resource 0 the
 * key is empty, so reset has nothing to restore.
 */
package cz.belralix.turistickeznamky;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

class FilterItemInfo extends FilterItem {

    private int resTitle;
    private int resIcon;

    FilterItemInfo(Fragment fragment, int titleRes, int iconRes, int typeId)
    {
        super(fragment, 0, 0, typeId);
        this.resTitle = titleRes;
        this.resIcon = iconRes;
    }

    @Override
    View getView() {
        // No listeners are added, so taps reach only the inherited empty root listener.
        View view = inflateLayout(R.layout.mapa_filter_info);
        AppCompatImageView icon = (AppCompatImageView) view.findViewById(R.id.icon);
        icon.setImageResource(resIcon);
        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(resTitle);
        return view;
    }
}
