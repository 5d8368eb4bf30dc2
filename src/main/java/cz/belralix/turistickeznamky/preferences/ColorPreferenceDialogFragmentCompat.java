/*
 * Shows the color choices as a single-choice list in which a tap on a row commits at once, because
 * the positive button is removed. onClick records the tapped position and reports a positive
 * result to the base class. onDialogClosed then checks the position, maps it to a color id and, if
 * the change listener accepts it, updates the stored color, the summary and the preview.
 */
package cz.belralix.turistickeznamky.preferences;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class ColorPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * A list position, not a color id; it is set to the current color's position when the dialog
     * is prepared.
     */
    int checkedItem;

    private ColorDialogPreference getColorPreference() {
        return (ColorDialogPreference) getPreference();
    }

    public static ColorPreferenceDialogFragmentCompat newInstance(Preference preference) {
        final ColorPreferenceDialogFragmentCompat fragmentCompat = new ColorPreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);

        b.putString("key", preference.getKey());
        fragmentCompat.setArguments(b);

        return fragmentCompat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reports BUTTON_POSITIVE for every click so the base class treats a row tap as a
        // confirmation. A tap on the negative button arrives as which = -2, which
        // isCorrectPosition rejects, so no change is made.
        super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        checkedItem = which;
        dialog.dismiss();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        ColorDialogPreference colorDialogPreference = this.getColorPreference();
        if (positiveResult && colorDialogPreference.isCorrectPosition(checkedItem)) {
            int colorId = colorDialogPreference.getColorId(checkedItem);

            if (colorDialogPreference.callChangeListener(colorId)) {
                colorDialogPreference.setColor(colorId);
                colorDialogPreference.setSummary(colorDialogPreference.getSummary());
                colorDialogPreference.setWidgetColor();
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        ColorDialogPreference colorPreference = this.getColorPreference();
        checkedItem = colorPreference.getColorPosition();

        builder.setSingleChoiceItems(colorPreference.getColorAdapter(), checkedItem, this);
        // A null text leaves no positive button, so choosing a row is the only way to confirm.
        builder.setPositiveButton(null, null);
    }
}
