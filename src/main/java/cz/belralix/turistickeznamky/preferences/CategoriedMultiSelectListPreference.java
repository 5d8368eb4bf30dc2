/*
 * Extends the package's multi-select preference with a list of EntryItem rows, some marked as
 * categories. It builds a list adapter that shows category rows with their own header layout and
 * shows the other rows as checkable rows. Every constructor starts the list empty, and
 * setEntryItems replaces it as a whole. getAdapter wraps whatever list is held at the time of the
 * call.
 */
package cz.belralix.turistickeznamky.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.belralix.turistickeznamky.EntryItem;
import cz.belralix.turistickeznamky.R;

import java.util.ArrayList;
import java.util.List;

public class CategoriedMultiSelectListPreference extends MultiSelectListPreference {

    private List<EntryItem> entryItems;

    public CategoriedMultiSelectListPreference(Context context) {
        super(context);
        this.init();
    }

    public CategoriedMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public CategoriedMultiSelectListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public CategoriedMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init();
    }

    private void init() {
        entryItems = new ArrayList<>();
    }

    /**
     * Makes a new adapter on every call, sharing the current list object, so an adapter made
     * before setEntryItems keeps the old list.
     */
    public CategoriedAdapter getAdapter() {
        return new CategoriedAdapter(getContext(), entryItems);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes show up in
     * adapters built from it.
     */
    public void setEntryItems(ArrayList<EntryItem> entryItems) {
        this.entryItems = entryItems;
    }

    class CategoriedAdapter extends BaseAdapter {
        private final Context context;
        private final List<EntryItem> entryItems;

        CategoriedAdapter(Context context, List<EntryItem> items) {
            this.context = context;
            this.entryItems = items;
        }

        private View newView(ViewGroup parent, EntryItem entry) {
            int layout;
            // Category rows use the app's header layout. Other rows use the platform
            // multiple-choice row, whose root is a CheckedTextView that the dialog's click handler
            // casts to.
            if (entry.isCategory) {
                layout = R.layout.list_item_category;
            } else {
                layout = android.R.layout.simple_list_item_multiple_choice;
            }
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(layout, parent, false);
            final ViewHolder holder = new ViewHolder();

            holder.text1 = view.findViewById(android.R.id.text1);
            view.setTag(holder);

            return view;
        }

        private void updateView(View view, EntryItem entry) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.text1.setText(entry.entry);
        }

        @Override
        public int getCount() {
            return entryItems.size();
        }

        @Override
        public EntryItem getItem(int position) {
            return entryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored and a row is inflated on every call, so a recycled view of the
         * other layout type is never reused for the wrong kind of row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EntryItem item = entryItems.get(position);
            final View view = newView(parent, item);

            updateView(view, item);

            return view;
        }

        private class ViewHolder {
            TextView text1;
        }
    }
}
