/*
 * Lets the user tick several entries of a list and stores them as one string: the chosen entry
 * values joined with a separator, which is "=;=" by default or set by an XML attribute. The
 * boolean array mClickedDialogEntryIndices, one slot per entry, holds the working selection.
 * restoreCheckedEntries fills it from the stored string, onItemClick updates it while the dialog
 * is open, and getValuesString and getCheckedSummary read it. An optional check-all entry, named
 * by its value, toggles every row and stands for the whole selection. The dialog fragment makes
 * these calls in that order and saves the result with setValue.
 */
package cz.belralix.turistickeznamky.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import cz.belralix.turistickeznamky.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MultiSelectListPreference extends ListPreference
{
	private static final String DEFAULT_SEPARATOR = "=;=";

	/**
	 * Splits the stored string and tests each part for an exact match, so contains("2", "1=;=2",
	 * null) is true and contains("2", "12", null) is false. String.split treats the separator as a
	 * regular expression.
	 */
	public static boolean contains(final String s, final String prefValue, String separator)
	{
		if (separator == null) separator = DEFAULT_SEPARATOR;
		final String[] vals = prefValue.split(separator);
		for (String val : vals)
		{
			if (val.equals(s)) return true;
		}
		return false;
	}

	/**
	 * Carries the selection flags when the preference is not persistent. They are written after
	 * the parent state and read back in the same order.
	 */
	private static class SavedState extends BaseSavedState
	{
		public static final Creator CREATOR = new Creator()
		{
			@Override
			public SavedState createFromParcel(final Parcel source)
			{
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(final int size)
			{
				return new SavedState[size];
			}
		};

		boolean[] values;

		public SavedState(final Parcel source)
		{
			super(source);
			this.values = source.createBooleanArray();
		}

		public SavedState(final Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeBooleanArray(this.values);
		}
	}

	/**
	 * Holds one flag per entry, indexed like getEntries(). It is reallocated when the entries
	 * change, and the fragment passes this same array to the dialog as its checked items.
	 */
	private boolean[] mClickedDialogEntryIndices;
	private String separator;
	private String checkAllKey = null;

	public MultiSelectListPreference(final Context context)
	{
		this(context, null);
	}

	public MultiSelectListPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context, attrs);
	}

	public MultiSelectListPreference(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.init(context, attrs);
	}

	public MultiSelectListPreference(final Context context, final AttributeSet attrs, final int defStyleAttr,
																	 final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context, attrs);
	}

	/**
	 * Keeps the list rows and the flags in step. The count comes from the ListView, which the
	 * fragment fills with one row per entry.
	 */
	private void checkAll(AlertDialog d, final boolean checked)
	{
		final ListView list = d.getListView();
		for (int i = 0, count = list.getCount(); i < count; i++)
		{
			list.setItemChecked(i, checked);
			this.mClickedDialogEntryIndices[i] = checked;
		}
	}

	/**
	 * Collects the values of flagged entries in entry order and leaves out the check-all value.
	 */
	private ArrayList<String> getValues()
	{
		final ArrayList<String> values = new ArrayList<String>();
		final CharSequence[] allValues = this.getEntryValues();
		for (int i = 0; i < allValues.length; i++)
		{
			if (this.mClickedDialogEntryIndices[i])
			{
				final String val = (String) allValues[i];
				if ((this.checkAllKey == null) || !val.equals(this.checkAllKey))
				{
					values.add(val);
				}
			}
		}
		return values;
	}

	private void init(final Context context, final AttributeSet attrs)
	{
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
			R.styleable.MultiSelectListPreference);
		// Attribute index 2 names the check-all entry value and index 5 the separator; either may
		// be absent.
		this.checkAllKey = styledAttributes.getString(2);

		final String separator = styledAttributes.getString(5);
		styledAttributes.recycle();
		if (separator != null)
		{
			this.separator = separator;
		}
		else
		{
			this.separator = DEFAULT_SEPARATOR;
		}

		final CharSequence[] entries = this.getEntries();
		final CharSequence[] entryValues = this.getEntryValues();

		// Entries come from the XML that the parent constructor read. Without both arrays at equal
		// length, the flag array could not map onto entries, so construction fails.
		if ((entries == null) || (entryValues == null) || (entries.length != entryValues.length))
		{
			throw new IllegalStateException(
				"MultiSelectListPreference requires an entries array and an entryValues array which are both the same length");
		}
		this.mClickedDialogEntryIndices = new boolean[entries.length];
	}

	private boolean isCheckAllValue(final int which)
	{
		return (this.checkAllKey != null) && this.getEntryValues()[which].equals(this.checkAllKey);
	}

	private String join(final Iterable<?> pColl)
	{
		if (pColl != null)
		{
			final Iterator<?> oIter = pColl.iterator();
			if (oIter.hasNext())
			{
				// Example: the values "1" and "3" give "1=;=3" with the default separator, and a
				// null or empty collection gives "".
				final StringBuilder oBuilder = new StringBuilder(String.valueOf(oIter.next()));
				while (oIter.hasNext())
				{
					oBuilder.append(this.separator).append(oIter.next());
				}
				return oBuilder.toString();
			}
		}

		return "";
	}

	private String[] parseStoredValue(final CharSequence val)
	{
		// An empty stored string means nothing is selected and yields null, which
		// restoreCheckedEntries treats as no flags to set.
		if ("".contentEquals(val))
		{
			return null;
		}
		else
		{
			return ((String) val).split(this.separator);
		}
	}

	/**
	 * With buildIndices true, the flags are first refilled from the stored value. The check-all
	 * key is parsed as an integer and used as an index into entries, so it must equal the position
	 * of its own entry. If that flag is set, its label alone is the summary; otherwise the labels
	 * of the flagged entries are joined with "; ".
	 */
	public String getCheckedSummary(boolean buildIndices) {
		if (buildIndices) {
			restoreCheckedEntries();
		}
		final CharSequence[] entries = this.getEntries();
		if (this.checkAllKey != null && this.mClickedDialogEntryIndices[Integer.parseInt(this.checkAllKey)])
			return (String) entries[Integer.parseInt(this.checkAllKey)];
		String result = "";
		int selected = 0;
		for (int i = 0; i < mClickedDialogEntryIndices.length; i++) {
			if (mClickedDialogEntryIndices[i]) {
				if (!result.equals("")) {
					result += "; ";
				}
				result += (String) entries[i];
				selected++;
			}
		}
		// All entries but one being flagged also collapses to the check-all label. With four
		// entries and check-all at 0, flagging entries 1 to 3 gives selected = 3 = 4 - 1.
		if (checkAllKey != null && selected == (mClickedDialogEntryIndices.length - 1))
			return (String) entries[Integer.parseInt(this.checkAllKey)];
		return result;
	}

	public boolean[] getClickedDialogEntryIndices()
	{
		return this.mClickedDialogEntryIndices;
	}

	@Override
	public CharSequence getSummary() {
		return getCheckedSummary(false);
	}

	public String getValuesString() {
		// A flagged check-all entry is stored as its key alone rather than as every value;
		// restoreCheckedEntries expands it back to all flags.
		if (this.checkAllKey != null && this.mClickedDialogEntryIndices[Integer.parseInt(this.checkAllKey)])
			return this.checkAllKey;

		return this.join(this.getValues());
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		return a.getString(index);
	}

	public void onItemClick(final AlertDialog dialog, final int which, final boolean isChecked)
	{
		if (this.isCheckAllValue(which))
		{
			// the user clicked on the "check all" item, so all items follow its state
			this.checkAll(dialog, isChecked);
		}
		else
		{
			// a normal item was clicked: the "check all" item gets checked when at most
			// one item stays unchecked, and unchecked when a normal item is unchecked
			final CharSequence[] all = this.getEntryValues();
			// Found by value, so a null checkAllKey leaves it at -1 and the branches below skip
			// the check-all row.
			int checkAllIdx = -1;
			for (int i = 0; i < all.length; i++)
			{
				if (all[i].equals(this.checkAllKey))
				{
					checkAllIdx = i;
				}
			}
			final boolean[] checked = this.mClickedDialogEntryIndices;

			if (isChecked)
			{
				// Counts every false flag in the shared array, including the check-all slot
				// itself.
				int count = 0;
				for (final boolean check : checked)
				{
					if (!check)
					{
						count++;
					}
				}
				if (count < 2 && checkAllIdx >= 0)
				{
					dialog.getListView().setItemChecked(checkAllIdx, true);
					this.mClickedDialogEntryIndices[checkAllIdx] = true;
				}
			}
			else if (checkAllIdx >= 0)
			{
				this.mClickedDialogEntryIndices[checkAllIdx] = false;
				dialog.getListView().setItemChecked(checkAllIdx, false);
			}
		}

		// save the internal value too
		this.mClickedDialogEntryIndices[which] = isChecked;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		// Check whether we saved the state in onSaveInstanceState
		if ((state == null) || !state.getClass().equals(SavedState.class))
		{
			// Didn't save the state, so call superclass
			super.onRestoreInstanceState(state);
			return;
		}

		final SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		// Adopts the saved array as the selection; its length is the number of entries at the time
		// it was saved.
		this.mClickedDialogEntryIndices = myState.values;
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		if (this.isPersistent())
		{
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.values = this.mClickedDialogEntryIndices;
		return myState;
	}

	/**
	 * Refills the flags from the stored string. Each entry value is parsed as an integer and
	 * compared with the check-all position, so every value must be numeric, or
	 * NumberFormatException is thrown, and the check-all value must equal its own index. Example:
	 * with values "0", "1", "2", check-all "0" and stored "0", all three flags are set; stored
	 * "1=;=2" sets flags 1 and 2. Flags are only set here, never cleared.
	 */
	public void restoreCheckedEntries()
	{
		final CharSequence[] entryValues = this.getEntryValues();
		final String[] vals = this.parseStoredValue(this.getValue());

		if (vals != null)
		{
			final CharSequence[] allValues = this.getEntryValues();
			int checkAllIdx = -1;
			for (int i = 0; i < allValues.length; i++) {
				if (allValues[i].equals(this.checkAllKey)) {
					checkAllIdx = i;
				}
			}

			final List<String> valuesList = Arrays.asList(vals);
			for (int j = 0; j < entryValues.length; j++)
			{
				final CharSequence entry = entryValues[j];
				if (Integer.parseInt((String)entry) == checkAllIdx && checkAllIdx >= 0 && valuesList.contains(entry)) {
					for (int i = 0; i < entryValues.length; i++) {
						this.mClickedDialogEntryIndices[i] = true;
					}
				}
				if (valuesList.contains(entryValues[j]))
				{
					this.mClickedDialogEntryIndices[j] = true;
				}
			}
		}
	}

	@Override
	public void setEntries(final CharSequence[] entries)
	{
		super.setEntries(entries);
		// Any earlier selection is dropped, because the new array is sized to the new entries and
		// starts all false.
		this.mClickedDialogEntryIndices = new boolean[entries.length];
	}
}
