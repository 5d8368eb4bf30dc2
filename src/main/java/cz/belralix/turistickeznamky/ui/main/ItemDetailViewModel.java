/*
 * Holds state for the item detail screen; it declares no members.
 */
package cz.belralix.turistickeznamky.ui.main;

import androidx.lifecycle.ViewModel;

public class ItemDetailViewModel extends ViewModel {

}
