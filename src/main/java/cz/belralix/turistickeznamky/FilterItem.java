/*
 * Defines the shared base for filter rows, each of which inflates its own view and may own one
 * string value in the default shared preferences. The key is built from a string resource plus the
 * type id. reset writes the default string resource back under that key, so every subclass that
 * stores a value can be restored uniformly.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

abstract class FilterItem {

    int typeId;
    protected Fragment fragment;
    protected Context context;
    String key;
    int resDef;

    FilterItem(Fragment fragment, int keyRes, int defRes, int typeId)
    {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.typeId = typeId;
        this.key = createKey(keyRes);
        this.resDef = defRes;
    }

    /**
     * Inflated with no parent, so the caller must attach the view itself. Setting a click listener
     * makes the root clickable, so taps on the row's blank area are handled by the row and do not
     * fall through to views behind it.
     */
    View inflateLayout(int res)
    {
        View view = fragment.getActivity().getLayoutInflater().inflate(res, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zamerne prazdne
            }
        });
        return view;
    }

    abstract View getView();

    void reset()
    {
        // A key resource of 0 yields an empty key, which marks a row with nothing stored, so there
        // is nothing to reset.
        if (key.equals(""))
            return;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, context.getString(resDef));
        editor.apply();
    }

    String createKey(int keyRes)
    {
        return createKey(context, keyRes, typeId);
    }

    public static String createKey(Context context, int keyRes, int typeId)
    {
        // Example: a key string "abc" and typeId 2 give "abc_2", so the same setting gets a
        // separate value per type id.
        return keyRes == 0 ? "" : context.getString(keyRes)+"_"+ typeId;
    }

    /**
     * Called by rows after they have changed a stored value, or when an action row is tapped, so
     * the owner can react, for example by rebuilding the rows.
     */
    public interface FilterItemListener {
        void onFinish();
    }
}
