/*
 * Abstract DialogFragment base that adds no members of its own.
 */
package cz.belralix.turistickeznamky.filters;

import androidx.fragment.app.DialogFragment;

public abstract class FiltersDialog extends DialogFragment {
}
