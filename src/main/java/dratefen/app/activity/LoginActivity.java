/*
 * Login screen offering three routes: the base class's name/password form, Facebook through Parse,
 * and Google+ through PlusClient. Form and third-party results arrive on two Handlers keyed on
 * msg.what, where 0 means success and other values carry an error string in obj. On success the
 * response is saved, DratefenApp.userInfo is set and a push registration is posted. Google+
 * connects in onStart, disconnects in onStop and resolves failures via onActivityResult. Both
 * third-party routes save user fields under preference keys that initViews reads to choose which
 * buttons to show.
 */
package dratefen.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.base.LoginRegisterBaseActivity;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.PreferenceHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends LoginRegisterBaseActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private Button facebookButton;

	private SignInButton googleSignInButton;

	private Button googleSignOutButton;

	/**
	 * Built in onCreate and connected in onStart, so it exists for every click and callback that
	 * follows.
	 */
	private PlusClient plusClient;

	/**
	 * Shown when sign-in is clicked before any connection result exists. Its visibility tells
	 * onConnectionFailed that the user is waiting, and onConnected dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Holds the last PlusClient failure so that a later sign-in click can start its resolution.
	 * Null means no failure is pending, and it is cleared before each reconnect.
	 */
	private ConnectionResult connectionResult;

    /**
     * Package-visible so that FacebookLoginCallback can dismiss it. It is assigned only when the
     * Facebook button is clicked.
     */
    Dialog loadingDialog;
	
	/**
	 * Set from the "stay" intent extra in onCreate. When true, the screen stays open after a
	 * Facebook or Google+ profile loads, and the value is forwarded to UserDetailsActivity as
	 * stayFlag.
	 */
	boolean stayLoggedIn = false;

	/**
	 * Chooses the exit animation in finish, where "list" slides to the right. onCreate overwrites
	 * it with the "source" extra, which may be null.
	 */
	private String source = "default";

	private String thirdPartyType;

	private String thirdPartyToken;

	/**
	 * thirdPartyLoginHandler reads this as a lifetime in seconds, so it must hold a decimal number
	 * when a success message arrives.
	 */
	private String thirdPartyExpiresIn;

	/**
	 * Called from FacebookLoginCallback and from onCreate when a Parse user linked to Facebook
	 * already exists. It always finishes this screen after starting the details screen.
	 */
	final void openUserDetails() {
		Intent i = new Intent(this, UserDetailsActivity.class);
		i.putExtra("stayFlag", stayLoggedIn);
		startActivity(i);
		finish();
	}

	/**
	 * Posts to the push endpoint on a background thread.
	 */
	public final void registerPush()
	{
		// The post runs on its own thread so the network call stays off the UI thread. A
		// DratefenException is only printed, so a failed registration never reaches the user.
		Thread connectThread = new Thread("fcc-LoginAct-2") {
			@Override
			public void run() {
				try {
					String url = "http://api.sample-app.example/push";
    			    // The request is sent with an empty parameter map.
    			    HashMap<String, Object> params = new HashMap<String, Object>();
					HttpClientUtil.getInstance().post(url, params);
    			} catch (DratefenException e) {
					e.printStackTrace();
				} 
			}
		};
		connectThread.start();
	}
	
	@Override
	public final String getTitleText() {
		return getResources().getString(R.string.login);
	}

	/**
	 * Receives the outcome of the form login. what 0 is success, and any other value shows obj as
	 * a toast.
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0: {

				// The user is saved and published before finish, so the targetClass screen started
				// next already sees DratefenApp.userInfo.
				saveUserInfo(response);
				DratefenApp.userInfo = userInfo;
				saveCredentials();
				loadingBar.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.VISIBLE);
	    		CommonUtil.logDebug("LoginActivity", "loginDisplose");
				// This screen is finished first, then the optional target screen is started
				// through context, and push registration runs last.
				finish();
				if (targetClass != null) {
					Intent intent = new Intent(context, targetClass);
					context.startActivity(intent);
				}
				registerPush();
				break;
			}
			default: {
				loadingBar.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				// Only the password is cleared, so the user name stays filled for a retry.
				passwordField.setText("");
				Toast.makeText(DratefenApp.appContext, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			}

		}
	};

	@Override
	public final Handler getMessageHandler() {
		return loginHandler;
	}

	/**
	 * For every outcome it restores the submit button and hides the progress bar, then branches on
	 * msg.what.
	 */
	private Handler thirdPartyLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			rightButton.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			
			switch (msg.what) {

			case 0: {
				saveUserInfo(response);
				DratefenApp.userInfo = userInfo;
				saveCredentials();
	    		CommonUtil.logDebug("LoginActivity", "thirdPartyLoginDisplose");
				finish();
				if (targetClass != null) {
					Intent intent = new Intent(context, targetClass);
					context.startActivity(intent);
				}
				thirdPartyType.equals("wb");
				// The token key is built from the user id, so it relies on DratefenApp.userInfo
				// having been set a few lines above.
				String sinaTokenKey=DratefenApp.userInfo.userId+"_sina_access_token";
				StringBuffer sb = new StringBuffer();
				sb.append("accessToken=").append(thirdPartyToken);
				sb.append("&");
				// Stores an absolute expiry in epoch milliseconds. For example, with
				// thirdPartyExpiresIn "3600" and a current time of 1,000,000 ms, the stored value
				// is 3,600,000 + 1,000,000 = 4,600,000.
				sb.append("expires_in=").append(1000L*Long.valueOf(thirdPartyExpiresIn)+System.currentTimeMillis());
				PreferenceHelper.putString(sinaTokenKey, sb.toString());
				registerPush();
				break;
			}
			// 114 shows the same error toast as every other failure, then also opens
			// RegisterActivity and closes this screen.
			case 114:
			default: {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
				if (msg.what == 114) {
			        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			        startActivity(intent);
	                CommonUtil.logDebug("LoginActivity", "handleMessage");
	                finish();
				}
				break;
			}
			}
		}
	};

	@Override
	public final int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected final String getRequestUrl() {
		// The fixed sign-in endpoint that is handed to the base class for the form login.
		return "https://api.sample-app.example/user/signin";
	}

	@Override
	public final void setListeners() {
		// The base listeners are set first, then both Google buttons are routed to this activity's
		// onClick.
		super.setListeners();
		googleSignInButton.setOnClickListener(this);
		googleSignOutButton.setOnClickListener(this);
	}

	@Override
	protected final void initViews() {
		super.initViews();
		facebookButton = (Button) findViewById(R.id.authButton);
		googleSignInButton = (SignInButton) findViewById(R.id.sign_in_button);
		googleSignInButton.setSize(SignInButton.SIZE_WIDE);
		TextView tv=(TextView)findViewById(R.id.privacy);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// If the Facebook button has not been laid out yet, getWidth returns 0 and the w > 10
		// guard skips copying its width to the sign-out button.
		int w = facebookButton.getWidth();
		googleSignOutButton = (Button) findViewById(R.id.sign_out_button);
		ViewGroup.LayoutParams layoutParams = googleSignOutButton.getLayoutParams();
		if (layoutParams != null && w > 10) {
			layoutParams.width = w;
			googleSignOutButton.setLayoutParams(layoutParams);
		}
		// The login type saved by an earlier third-party login chooses the buttons. "facebook"
		// shows only the Facebook button, "google" shows only sign-out, and a missing or other
		// value keeps the layout defaults.
		String type = PreferenceHelper.getString("logintype");
		CommonUtil.logDebug("LoginActivity", "initWidget:" + type);
		if (type != null && type.equals("facebook")) {
			facebookButton.setVisibility(View.VISIBLE);
			googleSignInButton.setVisibility(View.GONE);
			googleSignOutButton.setVisibility(View.GONE);
		} else if (type != null && type.equals("google")) {
			facebookButton.setVisibility(View.GONE);
			googleSignInButton.setVisibility(View.GONE);
			googleSignOutButton.setVisibility(View.VISIBLE);
		}

		EditText userNameInput = (EditText) findViewById(R.id.userName);
		userNameInput.setHint("昵称/邮箱");
		passwordField.setHint("密码填在这里");
		
		final LoginActivity activity = this;
		
		// Clicking the register view opens the privacy page in an external viewer through
		// ACTION_VIEW, with NEW_TASK set on the intent.
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.sample-app.example/privacy#.android.privacy");
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(it);
			}
		});

		findViewById(R.id.question).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the application context rather than the activity, and its
				// window is given a system alert type before show. The second setType replaces the
				// first, and the positive button does nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(DratefenApp.appContext);
				builder.setTitle("忘记账号或密码")
					.setMessage("账号或者密码忘记了怎么办？，别急，可以试着找回")
					.setPositiveButton("找回账号密码",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				AlertDialog alertDialog=builder.create();
				alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
				alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		});
	}

	/**
	 * Facebook session listener. An opened session starts a Graph "me" request that
	 * FacebookUserCallback handles. A closed session erases the saved login fields and the global
	 * user, then shows both sign-in buttons again.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {

		@Override public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
	    		CommonUtil.logDebug("LoginActivity", "Logged in with facebook...");

				Request.executeMeRequestAsync(
						session,
						new FacebookUserCallback(LoginActivity.this)
						);
			} else if (state.isClosed()) {
	    		CommonUtil.logDebug("LoginActivity", "Logged out...");
				PreferenceHelper.remove("logintype");
				PreferenceHelper.remove("username");
				PreferenceHelper.remove("userId");
				PreferenceHelper.remove("userIcon");
				PreferenceHelper.remove("email");
				DratefenApp.userInfo = null;
				facebookButton.setVisibility(View.VISIBLE);
				googleSignInButton.setVisibility(View.VISIBLE);
				googleSignOutButton.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void finish() {
		CommonUtil.logDebug("LoginActivity", "finish");
		// overridePendingTransition has to come right after super.finish for the chosen animation
		// to apply to this exit.
		super.finish();
		if(this.source!=null && this.source.equals("list")){
			overridePendingTransition(R.anim.fade_in_right,R. anim.fade_out_right);	
		}else{
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		
		CommonUtil.logDebugCaller("-------------onActivityResult");
		super.onActivityResult(requestCode, responseCode, intent);

		try {
			// Every result goes to Parse first so its Facebook login can complete. An exception is
			// reported and swallowed, so the Google+ check below still runs.
			ParseFacebookUtils.finishAuthentication(requestCode, responseCode, intent);
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
			e.printStackTrace();
		}

		// A successful resolution of a Google+ error clears the stored failure and reconnects.
		// That ends again in onConnected or onConnectionFailed.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
			connectionResult = null;
			plusClient.connect();
		}
	}

	@Override
	public void onClick(View view) {
		CommonUtil.logDebug("LoginActivity", "onClick");
		super.onClick(view);

		switch (view.getId()) {
		
		case R.id.leftBtn:
			// The login is marked as cancelled app-wide before closing, the same as when the back
			// key is pressed.
			DratefenApp.loginCancelled = true;
			finish();
			break;
		case R.id.sign_in_button:
			if (!plusClient.isConnected()) {
				// If no failure is known yet, the dialog is shown so that a coming
				// onConnectionFailed resolves at once and onConnected dismisses it. If a failure
				// is known, its resolution screen starts directly.
				if (connectionResult == null) {
					progressDialog.show();
				} else {
					try {
						connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
					} catch (IntentSender.SendIntentException e) {
						BugSenseHandler.sendException(e);
						// If the resolution intent cannot be sent, the failure is dropped and a
						// fresh connect produces a new result.
						connectionResult = null;
						plusClient.connect();
					}
				}
			}
			break;
		case R.id.sign_out_button:
			// Google+ sign-out clears the same preference keys and global user as a Facebook
			// logout, and restores the sign-in buttons.
			plusClient.disconnect();
			facebookButton.setVisibility(View.VISIBLE);
			googleSignInButton.setEnabled(true);
			googleSignInButton.setVisibility(View.VISIBLE);
			googleSignOutButton.setEnabled(false);
			googleSignOutButton.setVisibility(View.GONE);

			PreferenceHelper.remove("logintype");
			PreferenceHelper.remove("username");
			PreferenceHelper.remove("userId");
			PreferenceHelper.remove("userIcon");
			PreferenceHelper.remove("email");
			DratefenApp.userInfo = null;
			break;
		}
	}

	/**
	 * Request code used by both resolution starts and matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	@Override
	public void onConnected(Bundle connectionHint) {
		CommonUtil.logDebug("LoginActivity", "onConnected");
		progressDialog.dismiss();
		// The buttons switch to the signed-in state before the profile is read, so they stay that
		// way even if reading fails below.
		googleSignInButton.setEnabled(false);
		googleSignInButton.setVisibility(View.GONE);
		googleSignOutButton.setEnabled(true);
		googleSignOutButton.setVisibility(View.VISIBLE);
		try {
			
			Person googleUser = plusClient.getCurrentPerson();
			CommonUtil.logDebug("LoginActivity", "googleUser:"+googleUser.toString());
			
			UserInfo info = new UserInfo();
			
			Person.Name name = googleUser.getName();
			CommonUtil.logDebug("LoginActivity", "tmpname:"+name.toString());
			String nickname = googleUser.getNickname();
			CommonUtil.logDebug("LoginActivity", "tmpname:"+nickname);
			// A non-empty nickname wins. Otherwise the given and family names are joined by a
			// space, so "Ann" and "Lee" give "Ann Lee". If either name is missing, the null or
			// empty nickname is kept.
			if (nickname != null && nickname.length() > 0) {
				info.userName = nickname;
			} else if (name.getGivenName() != null && name.getFamilyName() != null) {
				info.userName = name.getGivenName() + " " + name.getFamilyName();
			} else {
				info.userName = nickname;
			}
			info.userId = googleUser.getId();
			CommonUtil.logDebug("LoginActivity", "userId:"+info.userId);
			// Like the Facebook path, the email is built from the id instead of being read from
			// the profile.
			info.email = info.userId+"@gmail.com";
			info.userImage = googleUser.getImage();
			CommonUtil.logDebug("LoginActivity", "userImage:"+info.userImage);
			info.userIcon = info.userImage.getUrl();
			CommonUtil.logDebug("LoginActivity", "userIcon:"+info.userIcon);
			DratefenApp.userInfo = info;
			PreferenceHelper.putString("logintype", "google");
			PreferenceHelper.putString("username", info.userName);
			PreferenceHelper.putString("userId", info.userId);
			PreferenceHelper.putString("userIcon", info.userIcon);
			PreferenceHelper.putString("email", info.email);

			// The screen finishes only when an id was read and the caller did not ask it to stay.
			if (!stayLoggedIn && info.userId != null) {
	    		CommonUtil.logDebug("LoginActivity", "onConnected");
				finish();
			}

		} catch (Exception e) {
			// Any exception while reading the profile is reported and shown as a login-failed
			// toast. Preferences already written before the exception are kept.
			BugSenseHandler.sendException(e);
			e.printStackTrace();
			Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDisconnected() {
		CommonUtil.logDebug("LoginActivity", "onDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		CommonUtil.logDebug("LoginActivity", "onConnectionFailed");
		// A showing dialog means the user already clicked sign-in, so resolution starts now.
		// Otherwise the result is only kept for the next click.
		if (progressDialog.isShowing()) {
			// The user clicked the sign-in button already. Start to resolve
			// connection errors. Wait until onConnected() to dismiss the
			// connection dialog.
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					BugSenseHandler.sendException(e);
					plusClient.connect();
				}
			}
		}
		// Save the result and resolve the connection failure upon a user click.
		connectionResult = result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The crash-reporting session opens before super.onCreate so that base setup is covered
	    // too. onDestroy closes it.
	    BugSenseHandler.initAndStartSession(this, AppConfig.buildTag);
		
		super.onCreate(savedInstanceState);
		
		String stay = getIntent().getStringExtra("stay");
		// source may become null here when the extra is absent. finish checks for null.
		source = getIntent().getStringExtra("source");
		if (stay != null && stay.equals("true")) {
			stayLoggedIn = true;
		} else {
			stayLoggedIn = false;
		}

		Tracker t = ((DratefenApp) getApplication()).getTracker(DratefenApp.TrackerName.APP_TRACKER);
        t.setScreenName("LoginPage");
        t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
        
		// facebookButton is not assigned in onCreate, so it depends on initViews having already
		// run inside super.onCreate.
		facebookButton.setText(getResources().getString(R.string.fb_login_btn));
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        // The permissions to request from the user
		        List<String> permissions = Arrays.asList("public_profile");
		        // The dialog is kept in loadingDialog so that FacebookLoginCallback can dismiss it
		        // when Parse reports back.
		        loadingDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);
		        ParseFacebookUtils.logIn(permissions, LoginActivity.this, new FacebookLoginCallback(LoginActivity.this));
		    }
		});

		if (savedInstanceState != null) {
			int mSignInProgress = savedInstanceState.getInt("sign_in_progress", 0);
		}

		// Check if there is a currently logged in user
		// and they are linked to a Facebook account.
		ParseUser currentUser = ParseUser.getCurrentUser();
		// A returning Parse user linked to Facebook skips this screen and goes straight to
		// UserDetailsActivity, which finishes this activity during onCreate.
		if ((currentUser != null) && ParseFacebookUtils.isLinked(currentUser)) {
		    // Go to the user info activity
		    openUserDetails();
		}
		// Create the Google+ client
		plusClient = new PlusClient.Builder(this, this, this).build();

		// The dialog is created here, before onStart triggers the first connection callback that
		// may show or dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.signing_in));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			if (GooglePlayServicesUtil.isUserRecoverableError(0)) {
				dialog = GooglePlayServicesUtil.getErrorDialog(0, this, 0, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.e("LoginActivity", "Google Play services resolution cancelled");
					}
				});
			} else {
				dialog = new AlertDialog.Builder(this).setMessage(R.string.play_services_error)
						.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.e("LoginActivity", "Google Play services error could not be resolved: " + 0);
							}
						}).create();
			}
			break;
		default:
			// Any other id falls back to the platform's default dialog creation.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
	    BugSenseHandler.closeSession(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only flags the cancel. The key still goes to the default handling, which closes the
			// screen.
			DratefenApp.loginCancelled = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs 'install' and 'app activate' App Events.
		  AppEventsLogger.activateApp(this,
				  getResources().getString(R.string.fb_app_id));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		CommonUtil.logDebug("LoginActivity", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		CommonUtil.logDebug("LoginActivity", "onStart");
		super.onStart();
		// Connects on every start. The outcome arrives in onConnected or onConnectionFailed.
		plusClient.connect();
	}

	@Override
	protected void onStop() {
		CommonUtil.logDebug("LoginActivity", "onStop");
		super.onStop();
		// Disconnects only when connected, pairing with the connect in onStart.
		if (plusClient.isConnected()) {
			plusClient.disconnect();
		}
	}


}
