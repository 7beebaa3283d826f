/*
 * Handles the Facebook Graph "me" request that LoginActivity's session callback issues. It builds
 * a UserInfo from the returned user, publishes it as the app-wide DratefenApp.userInfo and saves
 * its fields to preferences under logintype "facebook". It then closes the activity unless that
 * activity was asked to stay.
 */
package dratefen.app.activity;

import dratefen.app.utils.CommonUtil;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import dratefen.app.DratefenApp;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.PreferenceHelper;

/**
 * Facebook user的Callback
 */
final class FacebookUserCallback implements Request.GraphUserCallback
{
    
    private LoginActivity activity;
    
    FacebookUserCallback(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override 
    public final void onCompleted(GraphUser user, Response response)
    {
        UserInfo info = new UserInfo();
        CommonUtil.logDebug("LoginActivity", "Facebook user:"+user);
        if (user != null) {
            CommonUtil.logDebug("LoginActivity", "Facebook username:"+user.getName());
            info.userName = user.getName();
            info.userId = user.getId();
            // The email is built from the Facebook id rather than read from the profile, as the
            // Google+ path does with its own id.
            info.email = info.userId+"@facebook.com";
			info.userIcon = "http://graph.facebook.com/"+info.userId+"/picture";
        }
        // This runs even when user is null, so the global and the saved preferences then hold an
        // empty UserInfo while logintype is still set to facebook.
        DratefenApp.userInfo = info;
        PreferenceHelper.putString("logintype", "facebook");
        PreferenceHelper.putString("username", info.userName);
        PreferenceHelper.putString("userId", info.userId);
        PreferenceHelper.putString("userIcon", info.userIcon);
        PreferenceHelper.putString("email", info.email);
        // The activity closes only after a successful lookup. stayLoggedIn comes from the "stay"
        // extra of the launching intent.
        if (!activity.stayLoggedIn && user != null) {
            CommonUtil.logDebug("LoginActivity", "onCompleted");
            activity.finish();
        }
    }
}
