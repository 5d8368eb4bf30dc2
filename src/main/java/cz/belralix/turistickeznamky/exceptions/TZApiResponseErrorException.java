/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package cz.belralix.turistickeznamky.exceptions;

public class TZApiResponseErrorException extends Exception {
    private static final long serialVersionUID = 3640379883692141797L;

    public TZApiResponseErrorException(String message) {
        super(message);
    }
}
