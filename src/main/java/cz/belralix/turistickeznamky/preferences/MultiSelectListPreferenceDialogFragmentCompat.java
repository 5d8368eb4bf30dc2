/*
 * Shows a MultiSelectListPreference as a multi-choice dialog and then commits or discards the
 * selection. Before the dialog is built, onPrepareDialogBuilder refills the preference's flag
 * array from its stored value, hands that same array to the builder and routes each click to the
 * preference's onItemClick. On close, the joined value string is computed from the flags. It is
 * saved together with the summary if the user confirmed and the change listener accepts it;
 * otherwise the flags are reloaded from the stored value.
 */
package cz.belralix.turistickeznamky.preferences;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class MultiSelectListPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat
{
	/**
	 * Helper method that retrieves the preference of this fragment
	 *
	 * @return The multiple selection preference to which this fragment refers
	 */
	private MultiSelectListPreference getMultiSelectListPreference()
	{
		return (MultiSelectListPreference) this.getPreference();
	}

	/**
	 * Returns a new instance of {@link MultiSelectListPreferenceDialogFragmentCompat} for
	 * the given {@link MultiSelectListPreference}
	 */
	public static MultiSelectListPreferenceDialogFragmentCompat newInstance(Preference preference)
	{
		final MultiSelectListPreferenceDialogFragmentCompat fragment =
			new MultiSelectListPreferenceDialogFragmentCompat();
		final Bundle b = new Bundle(1);
		b.putString(ARG_KEY, preference.getKey());
		fragment.setArguments(b);

		return fragment;
	}


	@Override
	public void onDialogClosed(final boolean positiveResult)
	{
		final MultiSelectListPreference preference = this.getMultiSelectListPreference();
		// Computed before the result check, so the change listener sees the candidate string.
		final String values = preference.getValuesString();

		if (positiveResult)
		{
			if (preference.callChangeListener(values))
			{
				// getSummary reads the flags, not the stored value, so the summary is already
				// current before setValue.
				preference.setSummary(preference.getSummary());
				preference.setValue(values);
			} else {
				// The dialog edited the flags directly, so they are reloaded from the value that
				// is still stored.
				preference.restoreCheckedEntries();
			}
		} else {
			preference.restoreCheckedEntries();
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		final MultiSelectListPreference preference = this.getMultiSelectListPreference();
		// Must run before the builder receives the array, so that the dialog opens showing the
		// stored selection.
		preference.restoreCheckedEntries();
		builder.setMultiChoiceItems(
				preference.getEntries(),
				preference.getClickedDialogEntryIndices(),
				(dialog, which, val) -> preference
						.onItemClick((AlertDialog) dialog, which, val));
	}
}
