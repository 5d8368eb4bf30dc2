/*
 * Lets a detail screen be told to reload and redraw its item.
 */
package cz.belralix.turistickeznamky;

public interface ZnamkaDetailFragmentInterface {
    void updateZnamkaView();
}
