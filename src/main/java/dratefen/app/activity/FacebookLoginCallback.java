package dratefen.app.activity;

import android.support.v4.b.a_2;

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
        if (user == null) {
            a_2.b("Uh oh. The user cancelled the Facebook login.");
        } else if (user.isNew()) {
            a_2.b("User signed up and logged in through Facebook!");
            a_2.b(user.toString());
            activity.openUserDetails();
        } else {
            a_2.b("User logged in through Facebook!");
            a_2.b(user.toString());
            activity.openUserDetails();
        }
    }
}
