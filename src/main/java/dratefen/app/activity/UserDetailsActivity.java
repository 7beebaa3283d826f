/*
 * Shows the logged-in Parse user's name and Facebook profile picture, and mirrors that profile
 * into DratefenApp.userInfo and the saved preferences. onCreate wires the views and, when the
 * Facebook session linked through Parse is open, starts makeMeRequest. Its callback stores a
 * "profile" JSON object on the current user and calls updateViewsWithProfileInfo. onResume runs
 * the same update from any saved profile, or goes to LoginActivity when no user is logged in.
 * Unless the "stayFlag" extra is true, a successful update closes the screen; logout clears the
 * stored data and returns to login.
 */
package dratefen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import dratefen.app.utils.CommonUtil;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsActivity extends Activity implements View.OnClickListener {

    /** The profile name. */
    private TextView nameView;
    /** The profile picture. */
    private ProfilePictureView profilePictureView;

    /** The log out button. */
    private Button logoutButton;

    /** All the views for title bar */
    ImageButton backButton; //左按钮

    private TextView titleView; //中间文本

    /** Whether it stays open when user log in */
    private boolean stayOpen = false; //判断是否关闭Activity

    /**
     * Update user interface views based on the saved profile info.
     */
    final void updateViewsWithProfileInfo() {
        CommonUtil.logDebugCaller("-----updateViewsWithProfileInfo");
        // Needs a logged-in user; onResume checks for one before calling, and makeMeRequest runs
        // only with an open session.
        ParseUser currentUser = ParseUser.getCurrentUser();
        // Without a saved "profile" nothing is updated and the screen stays open.
        if (currentUser.get("profile") != null) {
            JSONObject userProfile = currentUser.getJSONObject("profile");
            CommonUtil.logDebugCaller("userProfile:"+userProfile.toString());
            String facebookId = null;
            try {
                String name = null;

                // For Facebook users, show their profile picture.
                if (userProfile.getString("facebookId") != null) {
                    facebookId = userProfile.get("facebookId")
                            .toString();
                    profilePictureView.setProfileId(facebookId);
                } else {
                    // Show the default, blank user profile picture
                    profilePictureView.setProfileId(null);
                }

                // org.json getString throws JSONException for a missing key, which skips every
                // write below and leaves the screen open.
                name = userProfile.getString("name");
                if (name != null) {
                    nameView.setText(name);
                } else {
                    nameView.setText("");
                }
                UserInfo userInfo=new UserInfo();

                CommonUtil.logDebugCaller("Facebook user:"+name);
                userInfo.userName = name;
                userInfo.userId = facebookId;
                userInfo.email = userInfo.userId+"@facebook.com";
                userInfo.userIcon = "http://graph.facebook.com/"+userInfo.userId+"/picture";
                DratefenApp.userInfo = userInfo;
                // These five preference keys are the same ones logout removes.
                PreferenceHelper.putString("logintype", "facebook");
                PreferenceHelper.putString("username", userInfo.userName);
                PreferenceHelper.putString("userId", userInfo.userId);
                PreferenceHelper.putString("userIcon", userInfo.userIcon);
                PreferenceHelper.putString("email", userInfo.email);
                if(!stayOpen){
                	 CommonUtil.logDebugCaller("updateViewsWithProfileInfo finish");
                	 finish();
                }
            } catch (JSONException e) {
            	// A parse failure is reported to BugSense and only logged locally, so the user
            	// sees no message.
            	BugSenseHandler.sendException(e);
                CommonUtil.logDebugCaller("Error parsing saved user data.");
            }
        }
    }

    /**
     * Log out the user from the application
     */
    final void logout() {
        // Log the user out
        PreferenceHelper.remove("logintype");
        PreferenceHelper.remove("username");
        PreferenceHelper.remove("userId");
        PreferenceHelper.remove("userIcon");
        PreferenceHelper.remove("email");
        // Clears the in-memory copy as well, so app state matches the removed preferences.
        DratefenApp.userInfo = null;
        // After this, ParseUser.getCurrentUser() is null, so a later onResume would also route to
        // login.
        ParseUser.logOut();
    	//Back to Landing Page
        startLoginActivity();
    }

    private void startLoginActivity() {
    	CommonUtil.logDebugCaller("---startLoginActivity");
        Intent intent = new Intent(this, LoginActivity.class);
        // If LoginActivity is already in the task, CLEAR_TOP finishes the activities above it and
        // brings it to the front rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here keeps this screen from remaining under the login screen.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftBtn:
                this.finish();
                break;
            case R.id.logoutButton:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this,
                AppConfig.buildTag);
        setContentView(R.layout.userdetails);

        backButton = (ImageButton) findViewById(R.id.leftBtn);
        // make the back button easier to tap by expanding its touch area
        // within the title bar.
        final LinearLayout parent = (LinearLayout) backButton.getParent();
        // Posting defers the measurement until after layout; before layout the hit rect would
        // still be empty.
        parent.post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                backButton.getHitRect(bounds);
                // Widens the hit area by raw pixels, not dp; a 48x48 rect at the origin becomes
                // left 0, top -4, right 148, bottom 52, and the parent forwards touches inside it
                // to the back button.
                bounds.top -= 4;
                bounds.bottom += 4;
                bounds.right += 100;
                parent.setTouchDelegate(new TouchDelegate(bounds, backButton));
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.login);
        backButton.setOnClickListener(this);

        // Defaults to false, so the screen closes after login unless the caller asks otherwise.
        stayOpen  = getIntent().getBooleanExtra("stayFlag", false);


        profilePictureView = (ProfilePictureView) findViewById(R.id.userProfilePicture);

        nameView = (TextView) findViewById(R.id.userName);
        logoutButton = (Button) findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(this);
        // The Graph request runs only with an open Facebook session; otherwise the screen relies
        // on the profile already saved on the Parse user.
        Session session = ParseFacebookUtils.getSession();      
        if (session != null && session.isOpened()) {
        	CommonUtil.logDebugCaller("-------makeMeRequest");
            makeMeRequest();
        }
    }

    @Override
    public void onDestroy() {
    	// Ends the BugSense session started in onCreate.
    	BugSenseHandler.closeSession(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this first update can use a previously saved
        // profile before the Graph request returns.
        if (ParseUser.getCurrentUser() != null) {
        	updateViewsWithProfileInfo();
        } else {
            startLoginActivity();
        }
    }

    /**
     * Makes a Graph API call to get user details, and if successful, saves them
     * into Parse.
     */
    private void makeMeRequest() {
        Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (user != null) {
                            JSONObject userProfile = new JSONObject();
                            try {
                            	
                                userProfile.put("facebookId", user.getId());
                                userProfile.put("name", user.getName());

                                // Save the user profile info in a user property
                                ParseUser currentUser = ParseUser
                                        .getCurrentUser();
                                // The local ParseUser already holds the new profile, so the update
                                // right after reads it even though saveInBackground has not
                                // finished.
                                currentUser.put("profile", userProfile);
                                currentUser.saveInBackground();
                                // Show the user info
                                updateViewsWithProfileInfo();

                            } catch (JSONException e) {
                            	BugSenseHandler.sendException(e);
                                CommonUtil.logDebugCaller("Error parsing returned user data.");
                            }

                        } else if (response.getError() != null) {
                            // Only authentication errors that need a retry or a reopened session
                            // log the user out; every other error is only logged.
                            if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
                                    || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
                                CommonUtil.logDebugCaller("The facebook session was invalidated.");
                                logout();
                            } else {
                                CommonUtil.logDebugCaller("Some other error: "
                                        + response.getError().getErrorMessage());
                            }
                        }
                    }
                });
        // The request runs asynchronously, so onCreate returns before the profile is known.
        request.executeAsync();

    }
}
