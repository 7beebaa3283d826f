/*
 * Receives the result of the Parse Facebook login started by LoginActivity. It always dismisses
 * that activity's loading dialog first. For any non-null user, new or returning, it hands control
 * back through openUserDetails, which opens the details screen and closes the login screen.
 */
package dratefen.app.activity;

import dratefen.app.utils.CommonUtil;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Facebook Login 的Callback
 */
final class FacebookLoginCallback extends LogInCallback
{
    private LoginActivity activity;
    
    FacebookLoginCallback(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void done(ParseUser user, ParseException err) {
        activity.loadingDialog.dismiss();
        // A null user is treated as a cancellation, and err is never inspected.
        if (user == null) {
            CommonUtil.logDebugCaller("Uh oh. The user cancelled the Facebook login.");
        } else if (user.isNew()) {
            CommonUtil.logDebugCaller("User signed up and logged in through Facebook!");
            CommonUtil.logDebugCaller(user.toString());
            activity.openUserDetails();
        } else {
            CommonUtil.logDebugCaller("User logged in through Facebook!");
            CommonUtil.logDebugCaller(user.toString());
            activity.openUserDetails();
        }
    }
}
