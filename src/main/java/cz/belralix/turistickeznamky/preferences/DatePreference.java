/*
 * Keeps a single date as a millisecond timestamp in a dialog-backed preference, with optional
 * bounds read from XML. The constructors read the upper and lower bounds, onSetInitialValue loads
 * the timestamp from storage or from the default, setTime writes it back and notifies listeners,
 * and getSummary renders it as a date. The companion dialog fragment reads getTime, getMinValue
 * and getMaxValue to set up its picker, and calls setTime when the user confirms. When the
 * preference is not persistent, the timestamp survives recreation through SavedState instead.
 */
package cz.belralix.turistickeznamky.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.DialogPreference;

import cz.belralix.turistickeznamky.R;

import java.text.DateFormat;
import java.util.Date;

public class DatePreference extends DialogPreference {

    private final String TAG = getClass().getName();

    /**
     * Parcel record that carries the timestamp next to the parent preference state. The long is
     * written after the parent fields and read back in that same order, so the two methods must
     * stay in step.
     */
    private static class SavedState extends BaseSavedState {
        public static final Creator CREATOR = new Creator() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        long time;

        public SavedState(Parcel source) {
            super(source);
            this.time = source.readLong();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(this.time);
        }
    }

    /**
     * Defaults to the moment of construction, so the preference shows that day until
     * onSetInitialValue or setTime replaces it.
     */
    private long time = System.currentTimeMillis();
    private long mMinValue, mMaxValue;

    public DatePreference(final Context context) {
        this(context, null);
    }

    public DatePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setValuesFromXml(context, attrs);
    }

    public DatePreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValuesFromXml(context, attrs);
    }

    public DatePreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setValuesFromXml(context, attrs);
    }

    /**
     * Attribute index 0 of the styleable holds the upper bound and index 1 the lower bound, both
     * as strings of epoch milliseconds. A missing attribute leaves the widest bound,
     * Long.MAX_VALUE or Long.MIN_VALUE. Text that does not parse, such as "abc", falls back to the
     * same extreme and logs the error.
     */
    private void setValuesFromXml(final Context context, final AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePreference);
        String value = a.getString(0);
        if (value == null) {
            mMaxValue = Long.MAX_VALUE;
        } else {
            try {
                mMaxValue = Long.parseLong(value);
            } catch (Exception e) {
                mMaxValue = Long.MAX_VALUE;
                Log.e(TAG, "Invalid max value", e);
            }
        }
        value = a.getString(1);
        if (value == null) {
            mMinValue = Long.MIN_VALUE;
        } else {
            try {
                mMinValue = Long.parseLong(value);
            } catch (Exception e) {
                mMinValue = Long.MIN_VALUE;
                Log.e(TAG, "Invalid min value", e);
            }
        }
        // Releases the TypedArray once both strings are read; it must not be used after this.
        a.recycle();
    }

    public long getMaxValue() {
        return mMaxValue;
    }

    public long getMinValue() {
        return mMinValue;
    }

    /**
     * Derives the summary from the current timestamp on each call, using the default locale's date
     * style, so text passed to setSummary is not what this returns.
     */
    public CharSequence getSummary() {
        Date d = new Date(time);
        return DateFormat.getDateInstance().format(d);
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns the raw string from XML; onSetInitialValue parses it as a long.
     */
    protected Object onGetDefaultValue(final TypedArray ta, final int index) {
        return ta.getString(index);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        /*
         * Suppose a client uses this preference type without persisting. We
         * must save the instance state so it is able to, for example, survive
         * orientation changes.
         */
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState.
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restore this instance's state
        time = myState.time;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        /*
         * Suppose a client uses this preference type without persisting. We
         * must save the instance state so it is able to, for example, survive
         * orientation changes.
         */
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its timestamp from storage, so only the parent state is
        // kept.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }
        // Save this instance's state
        SavedState myState = new SavedState(superState);
        myState.time = time;
        return myState;
    }

    /**
     * First reads the stored value as a string and parses it. If the stored entry has another
     * type, the ClassCastException leads to reading an int and then a long, each with the current
     * time as the fallback. An XML default arrives as a String and is parsed, an Integer goes
     * through the int cast, and null gives 0. The default replaces what was read only when
     * restorePersistedValue is false.
     */
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        try {
            time = Long.parseLong(getPersistedString(String.valueOf(time)));
        } catch (ClassCastException e) {
            try {
                time = getPersistedInt((int) time);
            } catch (ClassCastException e2) {
                time = getPersistedLong(time);
            }
        }
        long defaultTime = defaultValue == null ? 0 : (defaultValue instanceof String ? Long.parseLong((String) defaultValue) : (int)defaultValue);
        time = restorePersistedValue ? time : defaultTime;
    }

    /**
     * Sets the time value for this preference. The time value will be persisted
     * onto the SharedPreferences.
     *
     * @param value The time in milliseconds.
     */
    public void setTime(final long value) {
        // Skipping an equal value avoids a needless write and change notification.
        if (time != value) {
            time = value;
            try {
                // Stored as a decimal string, which matches the first read in onSetInitialValue;
                // if persistString throws ClassCastException, the value is stored as a long
                // instead.
                persistString(String.valueOf(time));
            } catch (ClassCastException e) {
                persistLong(value);
            }
            notifyChanged();
        }
    }
}
