/*
 * Base for one row of a filter panel. Each subclass builds its row view in getView and keeps its
 * setting as a string in the default SharedPreferences. The key is a string resource plus "_" plus
 * typeId. The constructor takes the fragment's context before building the key, because createKey
 * and all preference helpers read that context. A resKey of 0 gives an empty key, and reset then
 * stores nothing; otherwise reset writes the text of the default-value resource back under the
 * key.
 */
package cz.belralix.turistickeznamky.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public abstract class FilterItem {
    protected int typeId;
    protected String key;
    protected int resDef;
    protected Fragment fragment;
    protected Context context;

    public interface FilterItemListener {
        public void onFinish();
    }

    FilterItem(Fragment fragment, int resKey, int resDef, int typeId) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.typeId = typeId;
        key = createKey(resKey);
        this.resDef = resDef;
    }

    /**
     * Example: resource text "x" with typeId 3 gives "x_3", so one resource yields distinct keys
     * for distinct typeId values; resKey 0 gives "".
     */
    public static String createKey(Context context, int resKey, int typeId) {
        if (resKey == 0) {
            return "";
        }
        return context.getString(resKey) + "_" + typeId;
    }

    public String createKey(int resKey) {
        return createKey(context, resKey, typeId);
    }

    public abstract View getView();

    View inflateLayout(int layoutId) {
        View view = fragment.getActivity().getLayoutInflater().inflate(layoutId, null, false);
        // A no-op listener makes the inflated row clickable, so taps on its empty areas stop at
        // the row.
        view.setOnClickListener(v -> {
        });
        return view;
    }

    /**
     * The stored or default string must parse as a long, or Long.parseLong throws
     * NumberFormatException.
     */
    protected long readLongPrefValue(String key, String defValue) {
        return Long.parseLong(readStringPrefValue(key, defValue));
    }

    protected String readStringPrefValue(String key, String defValue) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
        return value != null ? value : defValue;
    }

    public void reset() {
        if (key.equals("")) {
            return;
        }
        savePreferenceValue(key, context.getString(resDef));
    }

    protected void savePreferenceValue(String key, long value) {
        savePreferenceValue(key, String.valueOf(value));
    }

    protected void savePreferenceValue(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
