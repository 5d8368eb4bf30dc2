/*
 * Base list adapter that tracks selected rows by position and reuses row views, leaving view
 * creation and binding to subclasses. Selection changes refresh the list by posting
 * notifyDataSetChanged to the constructor's handler, so they can be made from any thread while the
 * refresh runs on that handler's thread.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseMultiSelectAdapter extends BaseAdapter {

    protected Context context;
    private final Handler handler;

    /**
     * Only selected positions are stored, because toggleSelection deletes deselected ones, so
     * size() equals the selected count; keys are positions and are not shifted when items change.
     */
    private final SparseBooleanArray mSelectedItemsIds;

    public BaseMultiSelectAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public void clear() {
        mSelectedItemsIds.clear();
        notifyDataSetChangedUI();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, so changes made by the caller alter the selection without a refresh.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = newView(parent);
        } else {
            view = convertView;
        }
        updateView(position, view);
        return view;
    }

    /**
     * Positions never stored read as false.
     */
    public boolean isSelected(int position) {
        return mSelectedItemsIds.get(position);
    }

    protected abstract View newView(ViewGroup parent);

    protected void notifyDataSetChangedUI() {
        handler.post(this::notifyDataSetChanged);
    }

    /**
     * Resolves a theme attribute to a resource id, giving 0 when the theme does not set it;
     * recycle returns the TypedArray for reuse.
     */
    protected int obtainStyleAttr(int attributeId) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{attributeId});
        int stylId = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
        return stylId;
    }

    public void removeSelection() {
        mSelectedItemsIds.clear();
        notifyDataSetChangedUI();
    }

    public void toggleSelection(int position) {
        boolean isChecked = !mSelectedItemsIds.get(position);
        if (isChecked) {
            mSelectedItemsIds.put(position, isChecked);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChangedUI();
    }

    protected abstract void updateView(int position, View view);

}
