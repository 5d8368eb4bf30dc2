package cz.belralix.turistickeznamky.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.text.DateFormat;
import java.util.Date;

/**
 * A time of day, held as the epoch milliseconds of its next occurrence, which is what the daily
 * alarm takes as its first run (SettingsActivity.getSynchroTime). It is stored as text, and int
 * or long values already stored under the key are read back too.
 */
public class TimePreference extends DialogPreference {

    private long time = System.currentTimeMillis();

    public TimePreference(final Context context) {
        this(context, null);
    }

    public TimePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Always the time of day of the stored value, in the default locale's short style.
     */
    @Override
    public CharSequence getSummary() {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    public long getTime() {
        return time;
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray ta, final int index) {
        return ta.getString(index);
    }

    /**
     * Read as a string, then an int, then a long, like SettingsActivity.getSynchroTime.
     */
    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        if (restorePersistedValue) {
            try {
                time = Long.parseLong(getPersistedString(String.valueOf(time)));
            } catch (ClassCastException e) {
                try {
                    time = getPersistedInt((int) time);
                } catch (ClassCastException e2) {
                    time = getPersistedLong(time);
                }
            }
        } else if (defaultValue != null) {
            time = Long.parseLong(defaultValue.toString());
        }
    }

    /**
     * Stored as text, the form that SettingsActivity.getSynchroTime reads first.
     */
    public void setTime(final long value) {
        if (time != value) {
            time = value;
            persistString(String.valueOf(time));
            notifyChanged();
        }
    }
}
