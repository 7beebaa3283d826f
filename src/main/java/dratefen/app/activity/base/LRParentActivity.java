/*
 * Drives the shared login and register form. onCreate inflates activity_lr, reads the screen to
 * open on success from the "targetClass" extra, looks up the form views and limits what the
 * password field accepts. A submit click checks the fields, then a background thread posts the
 * login and password to the subclass's getLoginUrl. resultHandler receives the outcome on the main
 * thread: err 0 parses the response into a UserInfo, stores it globally and in preferences,
 * finishes and starts the target class; any other code clears the password and shows the message.
 */
package dratefen.app.activity.base;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Login and Register parent page' s logic processing 
 */
public abstract class LRParentActivity extends SecDefaultActivity implements
View.OnClickListener {

	/**
	 * Created on the main thread, so UI changes happen here rather than on the worker thread. what
	 * 0 means success; every other value, including the 1 and 2 the worker sets for parse and
	 * request failures, shows msg.obj and stops.
	 */
	Handler resultHandler = new Handler(){//注册用户根据返回值跳转
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			default:
				loadingBar.setVisibility(View.INVISIBLE);
				passwordInput.setText("");
				Toast.makeText(DratefenApp.appContext, (String) msg.obj, Toast.LENGTH_LONG).show();
				return;
			}
			// response was set by the worker thread before it sent this message.
			handleLoginResponse(response);
			DratefenApp.userInfo = userInfo;
			saveCredentials();
			loadingBar.setVisibility(View.INVISIBLE);
			finish();
			// Opens the class passed as targetClass once this screen is finished.
			Intent intent = new Intent(context, targetClass);
			context.startActivity(intent);
		}
	};
	
	private Button submitButton;
	private TextView linkView;
	protected EditText passwordInput;
	EditText nameInput;
	protected JSONObject response = null;//parse login response
	private Class<?> targetClass = null;
	protected UserInfo userInfo = null;

	/** stores the entered login name and password in the preferences */
	private void saveCredentials() {
		PreferenceHelper.putString("loginName", nameInput.getText().toString().trim());
		PreferenceHelper.putString("password", passwordInput.getText().toString().trim());
	}

	//判断字符串是否包含非ASCII字符
	public static boolean containsNonAscii(String str){  
		try {
			if(str.getBytes("UTF-8").length == str.length()){
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}        
		return true;  
	}

	@Override
	protected final void initViews() {
		super.initViews();

			if (CommonUtil.isNightMode()) {
				leftButton.setBackgroundResource(R.drawable.com_facebook_tooltip_black_background);

			} 
			rightButton.setBackgroundResource(R.drawable.com_facebook_loginbutton_blue);
		
		linkView = (TextView) findViewById(R.dimen.stamp_height);
		linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

		passwordInput = (EditText) findViewById(R.dimen.list_item_max_height);
		nameInput = (EditText) findViewById(R.dimen.image_user_avatar_size);

		
		
		submitButton = (Button) findViewById(R.dimen.title_height);
			leftButton.setBackgroundResource(R.drawable.com_facebook_profile_picture_blank_square);
	
	}

	/**
	 * Resets viewCache and expects a token plus a user object with id, icon, login, email and
	 * state. Quotes are stripped from login, and an empty or literal "null" email is left unset.
	 * Article counts are read only when userdata is present. A missing field stops parsing at that
	 * point, and the fields already set on the new userInfo are kept.
	 */
	public final void handleLoginResponse(JSONObject response){
		if (response != null) {
			DratefenApp.viewCache = new HashMap<>();
			userInfo = new UserInfo();
			try {
				String token =response.getString("token");
				userInfo.token = token;
				
				JSONObject user =  response.getJSONObject("user");
				userInfo.userId = user.getString("id");
				userInfo.userIcon = user.getString("icon");
				userInfo.userName = user.getString("login").replace("\"", "");
				String email = user.getString("email");
				if(!TextUtils.isEmpty(email) && !email.equals("null")){
					userInfo.email = email;
				}
					userInfo.state = user.getString("state");

					if (response.has("userdata")) {
						JSONObject userdata = response.getJSONObject("userdata");
						JSONObject articles = userdata.getJSONObject("articles");
						userInfo.t_all = articles.getInt("t_all");
						userInfo.t = articles.getInt("t");
						userInfo.a = articles.getInt("a");
					}
					/** 记录登陆状态的用户名到 preference */
					PreferenceHelper.putString("loginUser", userInfo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/*** get login url */
	protected abstract String getLoginUrl();


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		Animation shake = AnimationUtils.loadAnimation(this,
				R.anim.roll_right);
		switch (v.getId()) {
		case R.dimen.thirdparty_dialog_left_margin:
			finish();
			break;

		case R.dimen.title_height: {
			loadingBar.setVisibility(View.VISIBLE);
			// With no network, the spinner is hidden and nothing is sent; a blank name or password
			// only plays the shake animation.
			if (!CommonUtil.isNetworkAvailable(context)) {
				loadingBar.setVisibility(View.GONE);
			} else if (nameInput.getText().toString().trim().equals("")) {
				//edittext button
				this.findViewById(R.dimen.image_avatar_size).setAnimation(shake);
				loadingBar.setVisibility(View.GONE);
			}
			else if(nameInput.getText().toString().trim().contains("\"")||nameInput.getText().toString().trim().contains("'")){
				Toast.makeText(this, "用户名不能包含特殊字符", Toast.LENGTH_LONG).show();
				loadingBar.setVisibility(View.GONE);
			}
			else if (passwordInput.getText().toString().trim().equals("")) {
				this.findViewById(R.dimen.image_avatar_size).setAnimation(shake);
				loadingBar.setVisibility(View.GONE);
			}else{
				// The request runs off the main thread, and its result reaches the UI only through
				// resultHandler.
				new Thread("fcc-LRParent"){
					@Override
					public void run(){
						Message msg = resultHandler.obtainMessage();
						String url = getLoginUrl();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("login",nameInput.getText().toString().trim());
						params.put("pass",passwordInput.getText().toString().trim());
						try{
							response = new JSONObject(HttpClientUtil.getInstance().post(url,params));
							// The server's err value becomes the message code, and err_msg is read
							// only for nonzero codes.
							msg.what = (Integer) response.get("err");
							if(msg.what != 0){
								msg.obj = response.getString("err_msg");
							}
						} catch (JSONException e) {
							// Code 1 means the reply was not valid JSON, and code 2 means the
							// request threw; both end in the handler's default branch.
							msg.what = 1;
							msg.obj = getTitleText() + "返回数据异常，请重试";
							e.printStackTrace();
						} catch (DratefenException e) {
							msg.what = 2;
							msg.obj = e.getMessage();
							e.printStackTrace();
						}finally{
							if(msg != null){
								msg.sendToTarget();
							}
						}
					}
				}.start();
			}
			break;
		}

		default:
			break;
		}

	}

	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_lr);
		targetClass = (Class<?>) getIntent().getSerializableExtra("targetClass");
		this.initViews();
		this.leftButton.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);

		// LengthFilter caps the text at 30 characters. The second filter rejects any input that
		// contains non-ASCII and trims the rest to fit; for example, pasting "abcd" onto 28
		// existing characters keeps only "ab".
		passwordInput.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(30),//safe length
				new InputFilter(){
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						if(source != null && !containsNonAscii(source.toString())){
							if (dstart >= 30) {
								passwordInput.setSelection(dstart);
								source = "";
							}
							if (source.length() + dest.length() > 30) {
								source = source.subSequence(start, start
										+ 30 - dest.length());
							}
						}else{
							source = "";
						}
						return source;
					}
				}								
		});
		passwordInput.setText("");		
		nameInput.setText("");
	}
	
}
