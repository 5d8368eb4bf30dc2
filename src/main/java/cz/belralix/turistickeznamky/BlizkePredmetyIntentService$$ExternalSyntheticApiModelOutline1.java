/*
 * Declares an empty abstract class with no members.
 */
package cz.belralix.turistickeznamky;

public abstract class BlizkePredmetyIntentService$$ExternalSyntheticApiModelOutline1 {}
