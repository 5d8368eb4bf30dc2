package cz.belralix.turistickeznamky.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cz.belralix.turistickeznamky.BaseMultiSelectAdapter;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;

import java.util.List;

/**
 * List of items, one row per SimpleViewPredmet, which builds and fills its own row. A list holds
 * rows of one kind only (all classic or all anniversary), so any item can build a new row.
 */
public class ZnamkySeznamAdapter extends BaseMultiSelectAdapter {

    private final List<SimpleViewPredmet> items;

    public ZnamkySeznamAdapter(Context context, List<SimpleViewPredmet> items) {
        super(context, new Handler(Looper.getMainLooper()));
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SimpleViewPredmet getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getPredmet().getId();
    }

    @Override
    protected View newView(ViewGroup parent) {
        return items.get(0).newView(context, parent);
    }

    @Override
    protected void updateView(int position, View view) {
        items.get(position).updateView(context, view, isSelected(position));
    }
}
