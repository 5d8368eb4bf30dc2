/*
 * Filter row holding a from-to date range as two epoch-millisecond strings in preferences, with
 * the inherited key for the start and keyTo for the end. getView shows both dates. Tapping either
 * one opens a DatePickerDialog whose allowed range is bounded by the other stored date; the choice
 * is then saved and onFinish is called so the owner can rebuild the rows. A start is saved at
 * 00:00:00.000 of the chosen day and an end at 23:59:59 of it. The reset button is dimmed and
 * inert while both values equal their defaults; otherwise it restores both.
 */
package cz.belralix.turistickeznamky.filters;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import cz.belralix.turistickeznamky.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FilterItemDateRange extends FilterItem {

    private final String keyTo;
    private final int resDefTo;
    private final int resTitle;
    private final FilterItemListener filterItemListener;

    public FilterItemDateRange(
            Fragment fragment,
            int resKeyFrom, int resDefFrom,
            int resKeyTo, int resDefTo,
            int resTitle, int typeId,
            FilterItemListener filterItemListener
    ) {
        super(fragment, resKeyFrom, resDefFrom, typeId);
        this.keyTo = createKey(resKeyTo);
        this.resDefTo = resDefTo;
        this.resTitle = resTitle;
        this.filterItemListener = filterItemListener;
    }

    /**
     * The value is formatted in the device's default date style and put into the resFormat string
     * after a leading space; a stored 0 shows "-" instead of a date.
     */
    private String getDateText(String key, int resDef, int resFormat) {
        long dateMillis = readLongPrefValue(key, context.getString(resDef));
        DateFormat dateFormat = DateFormat.getDateInstance();
        String date = dateFormat.format(new Date(dateMillis));
        return " " + context.getString(resFormat, (dateMillis == 0 ? "-" : date));
    }

    /**
     * An empty start key counts as default; otherwise both raw stored strings must equal their
     * default resource strings.
     */
    private boolean isDefault() {
        if (key.equals("")) {
            return true;
        }

        String defaultDateString = context.getString(resDef);
        String dateFrom = readStringPrefValue(key, defaultDateString);

        if (!dateFrom.equals(defaultDateString)) {
            return false;
        }

        defaultDateString = context.getString(resDefTo);
        String dateTo = readStringPrefValue(keyTo, defaultDateString);
        return dateTo.equals(defaultDateString);
    }

    @Override
    public View getView() {
        View view = inflateLayout(R.layout.mapa_filter_date_range);

        ((TextView) view.findViewById(R.id.title)).setText(resTitle);

        TextView tvFrom = view.findViewById(R.id.from);
        tvFrom.setText(getDateText(key, resDef, R.string.filter_date_from));
        tvFrom.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();

            // A value of 0 or less means no start is set, so the picker opens on today.
            long millisFrom = readLongPrefValue(key, context.getString(resDef));
            if (millisFrom > 0) {
                c.setTimeInMillis(millisFrom);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    context,
                    (datePicker, year, month, dayOfMonth) -> {
                        Calendar start = Calendar.getInstance();
                        // The month is 0-based in both DatePickerDialog and Calendar.set; the
                        // clock is zeroed so that the whole chosen day is in range.
                        start.set(year, month, dayOfMonth, 0, 0, 0);
                        start.set(Calendar.MILLISECOND, 0);
                        savePreferenceValue(key, start.getTimeInMillis());
                        filterItemListener.onFinish();
                    },
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );

            // When an end exists, the start picker cannot go past it.
            long millisTo = readLongPrefValue(keyTo, context.getString(resDefTo));
            if (millisTo > 0) {
                datePickerDialog.getDatePicker().setMaxDate(millisTo);
            }
            datePickerDialog.show();
        });

        TextView tvTo = view.findViewById(R.id.to);
        tvTo.setText(getDateText(keyTo, resDefTo, R.string.filter_date_to));
        tvTo.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();

            // A value of 0 or less means no end is set, so the picker opens on today.
            long millisTo = readLongPrefValue(keyTo, context.getString(resDefTo));
            if (millisTo > 0) {
                c.setTimeInMillis(millisTo);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    context,
                    (datePicker, year, month, dayOfMonth) -> {
                        Calendar end = Calendar.getInstance();
                        // 23:59:59, so that the selected day is included
                        end.set(year, month, dayOfMonth, 23, 59, 59);
                        savePreferenceValue(keyTo, end.getTimeInMillis());
                        filterItemListener.onFinish();
                    },
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );

            // When a start exists, the end picker cannot go before it.
            long millisFrom = readLongPrefValue(key, context.getString(resDef));
            if (millisFrom > 0) {
                datePickerDialog.getDatePicker().setMinDate(millisFrom);
            }
            datePickerDialog.show();
        });

        AppCompatImageButton btnReset = view.findViewById(R.id.reset);
        // Alpha 63 of 255 draws the button at about a quarter opacity to mark that there is
        // nothing to reset.
        btnReset.setImageAlpha(isDefault() ? 63 : 255);
        // The listener is only attached when a value differs from its default, so tapping the
        // dimmed button does nothing.
        if (!isDefault()) {
            btnReset.setOnClickListener(v -> {
                reset();
                filterItemListener.onFinish();
            });

        }

        return view;
    }

    @Override
    public void reset() {
        super.reset();
        if (keyTo.equals("")) {
            return;
        }
        savePreferenceValue(keyTo, context.getString(resDefTo));
    }

}
