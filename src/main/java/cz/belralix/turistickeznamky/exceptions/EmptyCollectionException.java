/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package cz.belralix.turistickeznamky.exceptions;

public class EmptyCollectionException extends Exception {
    private static final long serialVersionUID = -4469904655077530746L;

    public EmptyCollectionException(String message) {
        super(message);
    }
}
