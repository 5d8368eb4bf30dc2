/*
 * Shows a DatePicker dialog for a DatePreference and writes the chosen day back to it. newInstance
 * stores the preference key in the arguments, and onCreateDialogView builds the picker within the
 * preference's bounds. onBindDialogView then sets the picker to the stored date, and
 * onDialogClosed turns the picked day into milliseconds and saves it when the user confirms.
 */
package cz.belralix.turistickeznamky.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Calendar;

public class DatePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {
  private static final String BUNDLE_KEY = "key";

  private DatePicker picker = null;

  private DatePreference getDatePreference() {
    return (DatePreference) getPreference();
  }

  /**
   * Returns a new instance of {@link DatePreferenceDialogFragmentCompat} for
   * the given {@link DatePreference}
   */
  public static DatePreferenceDialogFragmentCompat newInstance(Preference preference) {
    final DatePreferenceDialogFragmentCompat
        fragment = new DatePreferenceDialogFragmentCompat();
    final Bundle b = new Bundle(1);
    // getPreference() looks up the preference through this argument, so every later call depends
    // on it.
    b.putString(BUNDLE_KEY, preference.getKey());
    fragment.setArguments(b);

    return fragment;
  }


  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    Calendar date = Calendar.getInstance();
    date.setTimeInMillis(getDatePreference().getTime());
    // The picker field is set in onCreateDialogView, which runs before this bind. The null
    // listener means the picked date is read only when the dialog closes.
    picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
  }

  @Override
  protected View onCreateDialogView(Context context) {
    picker = new DatePicker(context);
    // Bounds left unset in XML arrive here as Long.MAX_VALUE and Long.MIN_VALUE.
    picker.setMaxDate(getDatePreference().getMaxValue());
    picker.setMinDate(getDatePreference().getMinValue());
    return picker;
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    if (!positiveResult) {
      return;
    }
    DatePreference preference = getDatePreference();
    // Calendar.getInstance() starts at the current moment and only year, month and day are
    // replaced, so the stored value keeps the current time of day. For example, picking 5 May at
    // 14:30 stores 5 May 14:30 local time.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, picker.getYear());
    c.set(Calendar.MONTH, picker.getMonth());
    c.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
    long time = c.getTimeInMillis();
    // A change listener that returns false vetoes the change, and the preference keeps its old
    // time.
    if (preference.callChangeListener(time)) {
      preference.setTime(time);
      preference.setSummary(preference.getSummary());
    }
  }
}
