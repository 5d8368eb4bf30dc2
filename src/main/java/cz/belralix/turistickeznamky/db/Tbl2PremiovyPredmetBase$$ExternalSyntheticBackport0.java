/*
 * Declares an empty abstract class in this package, with no members.
 */
package cz.belralix.turistickeznamky.db;

public abstract class Tbl2PremiovyPredmetBase$$ExternalSyntheticBackport0 {
}
