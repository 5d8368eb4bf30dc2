/*
 * Implements a filter row for a date range stored as two preference strings of epoch milliseconds:
 * the start under the inherited key and resDef, the end under keyTo and resDefTo. Tapping either
 * date opens a DatePickerDialog seeded with the stored value and bounded by the other end of the
 * range. Saving a date writes it and calls onFinish. A reset button restores both ends to their
 * defaults; it is dimmed and inactive while both already equal their defaults.
 */
package cz.belralix.turistickeznamky;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class FilterItemDateRange extends FilterItem {

    /**
     * Preference key of the range's end, built like the inherited start key, so a key resource of
     * 0 gives "".
     */
    private String keyTo;

    private int resDefTo;
    private FilterItem.FilterItemListener filterItemListener;
    private int resTitle;


    FilterItemDateRange(Fragment fragment, int keyResFrom, int resDefFrom, int keyResTo, int resDefTo, int titleRes, int typeId, FilterItem.FilterItemListener filterItemListener)
    {
        super(fragment, keyResFrom, resDefFrom, typeId);
        // createKey reads context and typeId, which the super constructor has just set, so this
        // must stay after super.
        this.keyTo = createKey(keyResTo);
        this.resDefTo = resDefTo;
        this.resTitle = titleRes;
        this.filterItemListener = filterItemListener;
    }

    @Override
    View getView() {
        View view = inflateLayout(R.layout.mapa_filter_date_range);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(resTitle);

        TextView from = (TextView) view.findViewById(R.id.from);
        from.setText(getDateText(key, resDef, R.string.filter_date_from));
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Only a positive stored value moves the picker; 0 or less leaves it on today.
                long valueFrom = getPreferenceValue(key, resDef);
                if (valueFrom > 0)
                    calendar.setTimeInMillis(valueFrom);

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar setDate = Calendar.getInstance();
                        // Stores the start as local midnight with milliseconds cleared, so the
                        // whole chosen day is included from its first instant.
                        setDate.set(year, month, dayOfMonth, 0, 0, 0);
                        setDate.set(Calendar.MILLISECOND, 0);
                        savePreferenceValue(key, setDate.getTimeInMillis());
                        filterItemListener.onFinish();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Stops the user from picking a start later than the stored end.
                long valueTo = getPreferenceValue(keyTo, resDefTo);
                if (valueTo > 0) {
                    datePickerDialog.getDatePicker().setMaxDate(valueTo);
                }
                datePickerDialog.show();
            }
        });

        TextView to = (TextView) view.findViewById(R.id.to);
        to.setText(getDateText(keyTo, resDefTo, R.string.filter_date_to));
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                long valueTo = getPreferenceValue(keyTo, resDefTo);
                if (valueTo > 0)
                    calendar.setTimeInMillis(valueTo);

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar setDate = Calendar.getInstance();
                        // Stores the end as 23:59:59 of the chosen day so that day is inside the
                        // range; milliseconds are not cleared, so they keep the current time's
                        // value.
                        setDate.set(year, month, dayOfMonth, 23, 59, 59);
                        savePreferenceValue(keyTo, setDate.getTimeInMillis());
                        filterItemListener.onFinish();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Stops the user from picking an end earlier than the stored start.
                long valueFrom = getPreferenceValue(key, resDef);
                if (valueFrom > 0) {
                    datePickerDialog.getDatePicker().setMinDate(valueFrom);
                }
                datePickerDialog.show();
            }
        });

        ImageButton button = (AppCompatImageButton) view.findViewById(R.id.reset);
        // setImageAlpha exists only from API 16. An alpha of 63 out of 255 (about a quarter) shows
        // the button as inactive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            button.setImageAlpha(isDefault() ? 63 : 255);
        // No listener is attached while both ends are at their defaults, so tapping the dimmed
        // button does nothing.
        if (!isDefault()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    filterItemListener.onFinish();
                }
            });
        }
        return view;
    }

    private long getPreferenceValue(String key, int defRes)
    {
        // Values are kept as strings, so they are parsed here. Long.valueOf throws
        // NumberFormatException if the stored or default string is not a whole number.
        return Long.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(defRes)));
    }

    private String getDateText(String key, int resDef, int resInfo)
    {
        long value = getPreferenceValue(key, resDef);
        // Uses the default locale's date style. A value of 0 would format as the 1970 epoch day,
        // so the next line shows "-" instead.
        String dateStr = SimpleDateFormat.getDateInstance().format(new Date(value));
        // resInfo is a format string that receives the date text as its argument; the leading
        // space is prepended to the result.
        return " "+context.getString(resInfo, value == 0 ? "-" : dateStr);
    }

    private void savePreferenceValue(String key, long value)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Written as a string because getPreferenceValue reads with getString and the defaults are
        // string resources.
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    @Override
    void reset() {
        // The parent resets only the start key; the end key is reset below unless it is empty.
        super.reset();
        if (keyTo.equals(""))
            return;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(keyTo, context.getString(resDefTo));
        editor.apply();
    }

    /**
     * Compares strings, not numbers, so a stored value that differs from the default text only in
     * format still counts as changed. An empty start key counts as default without checking the
     * end.
     */
    private boolean isDefault()
    {
        if (key.equals(""))
            return true;
        if (!PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(resDef)).equals(context.getString(resDef)))
            return false;
        if (!PreferenceManager.getDefaultSharedPreferences(context).getString(keyTo, context.getString(resDefTo)).equals(context.getString(resDefTo)))
            return false;
        return true;
    }
}
