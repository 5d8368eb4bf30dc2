/*
 * Checked exception holding just a message string; any method throwing it must declare it or catch
 * it.
 */
package cz.belralix.turistickeznamky.exceptions;

public class TZApiNoValidRefreshTokenException extends Exception {
    private static final long serialVersionUID = -9133896638243934379L;

    public TZApiNoValidRefreshTokenException(String message) {
        super(message);
    }
}
