/*
 * A checked exception that carries only a message and no cause.
 */
package dratefen.app.exception;

/**
 * The app's own checked exception.
 */
public class DratefenException extends Exception {
	private static final long serialVersionUID = 1L;

	public DratefenException(String message) {
		super(message);
	}

}
