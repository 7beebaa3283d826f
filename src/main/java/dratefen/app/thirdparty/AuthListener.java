/*
 * Callback for an authorization flow: result values in a Bundle, or cancellation.
 */
package dratefen.app.thirdparty;

import android.os.Bundle;

public interface AuthListener {

    void onComplete(Bundle values);

    void onCancel();
}
