/*
 * Checked exception for image loading, with or without a detail message.
 */
package dratefen.app.utils.audit;

public class LoaderException extends Exception {
    public LoaderException() {
        super();
    }

    public LoaderException(String detail) {
        super(detail);
    }
}
