/*
 * Shows a dialog for editing one collection record's acquisition date and note, then saves them
 * and refreshes whichever screen shows that record. newInstance packs the item and type IDs into
 * the arguments. onCreateDialog reads the record through ZnamkyDB to fill the note, the date
 * picker and a checkbox that marks the record as having no date. The positive button reads the
 * record again, writes the picker date and the note, and asks either the two-pane fragments or the
 * detail activity to reload. A stored date of 0 means no date.
 */
package cz.belralix.turistickeznamky;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cz.belralix.turistickeznamky.model.PredmetSimpleModel;

import java.util.Calendar;

public class EditSbirkaDialogFragment extends DialogFragment {

    // Klíče argumentů dialogu
    private static final String ITEM_ID = "itemId";
    private static final String TYP_ID = "typId";

    private Context context;

    public EditSbirkaDialogFragment() {
    }

    /**
     * Both getters fall back to -1 when the fragment has no arguments, that is, when it was not
     * created through newInstance.
     */
    private long getItemId() {
        return (this.getArguments() != null) ? this.getArguments().getLong(ITEM_ID, -1) : -1;
    }

    private int getTypId() {
        return (this.getArguments() != null) ? this.getArguments().getInt(TYP_ID, -1) : -1;
    }

    public static EditSbirkaDialogFragment newInstance(long itemId, int typId) {
        Bundle args = new Bundle();
        args.putLong(ITEM_ID, itemId);
        args.putInt(TYP_ID, typId);
        EditSbirkaDialogFragment dialog = new EditSbirkaDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for building the dialog and for showing toasts.
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getLayoutInflater().inflate(R.layout.edit_sbirka_dialog_fragment, null);

        final Calendar calendar = Calendar.getInstance();

        final EditText poznamka = rootView.findViewById(R.id.poznamka);
        final DatePicker datePicker = rootView.findViewById(R.id.date_picker);

        // Načtení poznámky a datumu
        final ZnamkyDB znamkyDB = ZnamkyDB.getInstance(getActivity());
        PredmetSimpleModel znamka = znamkyDB.getPredmetTable(getTypId())
                .getPredmetDetail(getItemId());
        calendar.setTimeInMillis(znamka.getZiskanoDatum());
        poznamka.setText(znamka.getPoznamka());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        CheckBox jeDatum = rootView.findViewById(R.id.jeDatum);
        // Checking the box hides the picker and resets the calendar to 0; unchecking sets it to
        // the current moment. The picker is then moved to the calendar's day so that saving reads
        // back a consistent value.
        jeDatum.setOnClickListener(view -> {
            if(((CheckBox)view).isChecked()) {
                datePicker.setVisibility(View.GONE);
                calendar.setTimeInMillis(0);
            }
            else {
                calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                datePicker.setVisibility(View.VISIBLE);
            }
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        });
        // The initial state follows the stored date: a positive value shows the picker, while 0 or
        // less checks the box and hides the picker.
        if(znamka.getZiskanoDatum() > 0) {
            jeDatum.setChecked(false);
            datePicker.setVisibility(View.VISIBLE);
        }
        else {
            jeDatum.setChecked(true);
            datePicker.setVisibility(View.GONE);
        }
        // The database is closed here, before the dialog appears; the save handler opens its own
        // instance.
        znamkyDB.closeDatabase();

        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(context);
        diaBuilder.setTitle(R.string.btn_descr_sbirka_edit);
        diaBuilder.setView(rootView);

        diaBuilder.setPositiveButton(R.string.edit_sbirka_submit, (dialogInterface, i) -> {
            FragmentActivity activity = getActivity();
            if (activity == null) { return; }

            ZnamkyDB znamkyDbProUlozeni = ZnamkyDB.getInstance(activity);
            // The record is read again at save time to get its cisloPropojeni, which identifies
            // the row to update.
            PredmetSimpleModel znamkaProUlozeni = znamkyDbProUlozeni.getPredmetTable(getTypId())
                    .getPredmetDetail(getItemId());
            // Only the year, month and day come from the picker, and the time of day is kept from
            // the calendar. With the box checked the calendar is at 0 and the picker shows that
            // same day, so the saved value is 0 again.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            int updated = znamkyDbProUlozeni.updateSbirkaZiskanoPoznamka(znamkaProUlozeni.getCisloPropojeni(), getTypId(),
                    calendar.getTimeInMillis(),
                    poznamka.getText().toString());
            // A positive count means the update changed at least one row.
            if (updated > 0) {
                Toast.makeText(context, R.string.edit_update_success, Toast.LENGTH_SHORT).show();
                // A right_column view means the two-pane layout, where the detail fragment tagged
                // "PravyFragment" and the list fragment are refreshed in place.
                if (activity.findViewById(R.id.right_column) != null) {
                    // Tablety nebo landscape modus
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Fragment pravyFragment = fragmentManager.findFragmentByTag("PravyFragment");
                    if (pravyFragment != null) {
                        ((ZnamkaDetailFragment) pravyFragment).updateZnamkaView();
                    }
                    ZnamkySeznamFragment znamkySeznamFragment = (ZnamkySeznamFragment)
                            fragmentManager.findFragmentById(R.id.stamps_list);
                    if (znamkySeznamFragment != null) {
                        znamkySeznamFragment.reloadView();
                    }
                }
                else {
                    // Telefony
                    try {
                        // On phones the host is expected to be ZnamkaDetailActivity. Any other
                        // host only logs the failed cast, and nothing is refreshed.
                        ZnamkaDetailActivity zda = (ZnamkaDetailActivity)activity;
                        zda.onViewUpdate();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                Toast.makeText(context, R.string.edit_update_error, Toast.LENGTH_LONG).show();
            }
            // Closed on both the success and the failure paths.
            znamkyDbProUlozeni.closeDatabase();
        });
        diaBuilder.setNegativeButton(R.string.dialog_button_close, null);
        return diaBuilder.create();
    }
}
