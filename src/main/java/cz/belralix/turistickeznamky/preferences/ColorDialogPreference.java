/*
 * Lets the user pick one of nine fixed colors and keeps the choice as a small integer id,
 * persisted as a string, rather than as a color value. Each ColorHolder links an id to a display
 * name, a resolved color and an icon drawable. The array order is the order shown in the dialog,
 * and lookups scan the array for the id. The widget's preview view is captured when the row is
 * bound and repainted by setWidgetColor after a change. Instance state carries the color only when
 * the preference is not persistent.
 */
package cz.belralix.turistickeznamky.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import cz.belralix.turistickeznamky.R;

public class ColorDialogPreference extends DialogPreference {

    /**
     * Holds a ColorHolder id, not an ARGB value; the initial 0 matches the blue grey entry until
     * onSetInitialValue runs.
     */
    private int color;
    /**
     * Display order differs from id order: position 0 has id 2 and position 5 has id 0, so
     * positions and ids must not be mixed up.
     */
    private ColorHolder[] colors;
    /**
     * Null until the first bind, or when the bound layout has no R.id.preview view.
     */
    View preview;

    /**
     * Delegates to the two-argument constructor, so init also runs once on this path.
     */
    public ColorDialogPreference(Context context) {
        this(context, null);
    }

    public ColorDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = 0;
        init(context);
    }

    public ColorDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        color = 0;
        init(context);
    }

    public ColorDialogPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        color = 0;
        init(context);
    }

    private void init(Context context) {
        // Each id from 0 to 8 appears exactly once, which lets getColorName and getColorPosition
        // stop at the first match.
        colors = new ColorHolder[9];
        colors[0] = new ColorHolder(context, 2, R.string.pref_color_deep_orange,
                R.color.colorPrimary_deepOrange, R.drawable.color_preference_drawable_deeporange);
        colors[1] = new ColorHolder(context, 7, R.string.pref_color_pink,
                R.color.colorPrimary_pink, R.drawable.color_preference_drawable_pink);
        colors[2] = new ColorHolder(context, 8, R.string.pref_color_purple,
                R.color.colorPrimary_purple, R.drawable.color_preference_drawable_purple);
        colors[3] = new ColorHolder(context, 5, R.string.pref_color_indigo,
                R.color.colorPrimary_indigo, R.drawable.color_preference_drawable_indigo);
        colors[4] = new ColorHolder(context, 6, R.string.pref_color_light_blue,
                R.color.colorPrimary_lightBlue, R.drawable.color_preference_drawable_lightblue);
        colors[5] = new ColorHolder(context, 0, R.string.pref_color_blue_grey,
                R.color.colorPrimary_blueGrey, R.drawable.color_preference_drawable_bluegrey);
        colors[6] = new ColorHolder(context, 4, R.string.pref_color_teal,
                R.color.colorPrimary_teal, R.drawable.color_preference_drawable_teal);
        colors[7] = new ColorHolder(context, 3, R.string.pref_color_green,
                R.color.colorPrimary_green, R.drawable.color_preference_drawable_green);
        colors[8] = new ColorHolder(context, 1, R.string.pref_color_brown,
                R.color.colorPrimary_brown, R.drawable.color_preference_drawable_brown);

        // The widget layout holds the preview view that onBindViewHolder and setWidgetColor paint.
        setWidgetLayoutResource(R.layout.color_preference_widget);
    }

    public int getColor() {
        return color;
    }

    public ColorAdapter getColorAdapter() {
        return new ColorAdapter();
    }

    /**
     * An id that no holder has gives an empty name, and so an empty summary.
     */
    public String getColorName() {
        for(ColorHolder colorHolder : colors) {
            if (colorHolder.id == color) return colorHolder.colorName;
        }

        return "";
    }

    /**
     * Id 3 gives position 7. An unknown id falls back to position 0, so the preview then shows the
     * first color even though getColorName returns an empty string.
     */
    public int getColorPosition() {
        for(int i = 0; i < colors.length; i++) {
            if (colors[i].id == color) return i;
        }

        return 0;
    }

    /**
     * Has no bounds check: a position outside 0 to 8 throws ArrayIndexOutOfBoundsException, so
     * callers test isCorrectPosition first.
     */
    public int getColorId(int position) {
        return colors[position].id;
    }

    /**
     * Always derived from the stored id, so text passed to setSummary is not what this returns.
     */
    @Override
    public CharSequence getSummary() {
        return getColorName();
    }

    public boolean isCorrectPosition(int position) {
        return position >= 0 && position < colors.length;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        preview = holder.findViewById(R.id.preview);
        if (preview != null) {
            // Turns the stored id into a position and then into the resolved color int.
            preview.setBackgroundColor(colors[getColorPosition()].color);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state of any other class was not written by onSaveInstanceState here, so it goes to
        // the superclass whole.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        color = savedState.color;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its value back from storage, so only the non-persistent
        // case wraps the color in SavedState.
        if (isPersistent()) {
            return superState;
        } else {
            final SavedState myState = new SavedState(superState);
            myState.color = getColor();
            return myState;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        int colorPersisted;

        // setColor writes values as strings, but a stored int makes SharedPreferences throw
        // ClassCastException, and the value is then read as an int. The current color is the
        // fallback in both cases. A stored "4" gives 4.
        try {
            colorPersisted = Integer.parseInt(getPersistedString(String.valueOf(color)));
        } catch (ClassCastException cce) {
            colorPersisted = getPersistedInt(color);
        }

        // Without a persisted value, the XML default must be a numeric string; a null default
        // makes parseInt throw NumberFormatException.
        color = restorePersistedValue ? colorPersisted : Integer.parseInt((String)defaultValue);
    }

    /**
     * Setting the id already held writes nothing and triggers no redraw.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            persistString(String.valueOf(color));
            notifyChanged();
        }
    }

    /**
     * Does nothing before the first bind; after that it paints the preview for the stored id and
     * asks for a rebind.
     */
    public void setWidgetColor() {
        if (preview != null) {
            preview.setBackgroundColor(colors[getColorPosition()].color);
            notifyChanged();
        }
    }

    /**
     * Lists the holders in array order; getItemId returns the color id, not the position.
     */
    public class ColorAdapter extends BaseAdapter {

        public ColorAdapter() { }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int pos) {
            return colors[pos];
        }

        @Override
        public long getItemId(int pos) {
            return colors[pos].id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // All rows share one layout, so any non-null convertView can be reused.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }

            if (view != null) {
                int dps = 20;
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                // Converts 20 dp to pixels and rounds to the nearest pixel: density 2.0 gives
                // 40.5, which is truncated to 40, and density 1.5 gives 30.
                int paddingPixel = (int) (dps * metrics.density + 0.5f);

                CheckedTextView textView = view.findViewById(android.R.id.text1);
                textView.setText(colors[position].colorName);
                // Puts the color's drawable to the left of its name.
                textView.setCompoundDrawablesWithIntrinsicBounds(colors[position].drawableResId,
                        0, 0, 0);
                textView.setCompoundDrawablePadding(paddingPixel);
            }

            return view;
        }
    }

    /**
     * Carries the color id across recreation for non-persistent preferences; the int is written
     * after the superclass data and read back in the same order.
     */
    private static class SavedState extends BaseSavedState {
        int color;

        public SavedState(Parcel source) {
            super(source);
            color = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(color);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator CREATOR =
                new Parcelable.Creator() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Each instance resolves its name and color once, from the context given at construction.
     */
    private class ColorHolder {
        int id, color, drawableResId;
        String colorName;

        public ColorHolder(Context context, int id, int colorNameId, int colorId, int drawableResId) {
            this.id = id;
            this.colorName = context.getString(colorNameId);
            this.color = getColor(context, colorId);
            this.drawableResId = drawableResId;
        }

        private int getColor(Context context, int id) {
            // From API 23 the theme-aware getColor is used; older versions use the one without a
            // theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColor(id, context.getTheme());
            } else {
                return context.getResources().getColor(id);
            }
        }
    }
}
