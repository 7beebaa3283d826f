/*
 * Throwable that carries an error message together with a numeric error code and the URL that
 * failed.
 */
package dratefen.app.thirdparty;

public class ThirdPartyDialogError extends Throwable {

    private static final long serialVersionUID = 1L;
    private String mFailingUrl;
    private int mErrorCode;

    public ThirdPartyDialogError(String message, int errorCode, String failingUrl) {
    	super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }
}
