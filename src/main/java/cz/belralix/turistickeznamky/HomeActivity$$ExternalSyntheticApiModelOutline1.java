/*
 * Declares another empty abstract class in the app package with no members.
 */
package cz.belralix.turistickeznamky;

public abstract class HomeActivity$$ExternalSyntheticApiModelOutline1 {}
