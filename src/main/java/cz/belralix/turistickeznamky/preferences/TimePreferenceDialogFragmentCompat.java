package cz.belralix.turistickeznamky.preferences;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Calendar;

/**
 * Dialog that edits a TimePreference with a TimePicker built in code.
 */
public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {
    /**
     * Must match the argument name the base fragment reads to find its preference.
     */
    private static final String BUNDLE_KEY = "key";

    private TimePicker picker = null;

    private TimePreference getTimePreference() {
        return (TimePreference) getPreference();
    }

    public static TimePreferenceDialogFragmentCompat newInstance(Preference preference) {
        final TimePreferenceDialogFragmentCompat fragment = new TimePreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        b.putString(BUNDLE_KEY, preference.getKey());
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getTimePreference().getTime());
        // setHour and setMinute need API 23.
        picker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(c.get(Calendar.MINUTE));
    }

    @Override
    protected View onCreateDialogView(Context context) {
        picker = new TimePicker(context);
        picker.setIs24HourView(DateFormat.is24HourFormat(context));
        return picker;
    }

    /**
     * The chosen time today, or tomorrow when it has already passed today, so the daily alarm
     * does not fire at once. The listener gets it as a long and can veto the change.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        c.set(Calendar.MINUTE, picker.getCurrentMinute());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        long time = c.getTimeInMillis();

        TimePreference preference = getTimePreference();
        if (preference.callChangeListener(time)) {
            preference.setTime(time);
        }
    }
}
