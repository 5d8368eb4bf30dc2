/*
 * Declares an empty abstract class with no fields or methods.
 */
package cz.belralix.turistickeznamky.preferences;

public abstract /* synthetic */ class ColorDialogPreference$ColorHolder$$ExternalSyntheticApiModelOutline0 {
}
