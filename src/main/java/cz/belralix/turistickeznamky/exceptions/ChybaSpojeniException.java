/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package cz.belralix.turistickeznamky.exceptions;

public class ChybaSpojeniException extends Exception {
    private static final long serialVersionUID = -4469904655077530747L;

    public ChybaSpojeniException(String message) {
        super(message);
    }
}
