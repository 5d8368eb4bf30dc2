/*
 * Declares an empty public class with no fields or methods.
 */
package cz.belralix.turistickeznamky.adapters;

public class SimpleSpinnerAdapter {
}
