/*
 * Shared base for login and registration screens. onCreate inflates the subclass layout, reads an
 * optional target class from the intent, finds the title bar and input fields, and wires the back
 * button. A click on the submit id checks the fields, then calls startLoginRequest. That method
 * posts the values from buildLoginParams to getRequestUrl on a worker thread and reports the
 * outcome as a Message sent to getMessageHandler, whose code can then pass the stored response to
 * saveUserInfo and call saveCredentials.
 */
package dratefen.app.activity.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**用户登录或注册基类
 */
public abstract class LoginRegisterBaseActivity extends FragmentActivity implements View.OnClickListener{
	private TextView titleView;
	
	protected Context context = this;
	/**
	 * Written by the request thread before the Message is sent, so a handler reading it after that
	 * Message sees the parsed reply. It stays null until a reply parses as JSON.
	 */
	protected JSONObject response = null;
	/**
	 * Read from the "targetClass" intent extra in onCreate; null when the extra is absent.
	 */
	protected Class<?> targetClass = null;
	protected ImageButton leftButton;
	protected Button rightButton;
	protected EditText userNameField;
	protected EditText passwordField;
	protected ProgressBar loadingBar;
	protected UserInfo userInfo = null;
	
	protected abstract String getRequestUrl();
	
	/**
	 * startLoginRequest sends its Message here: what is the server's err code (0 on success), 1
	 * for a reply that fails JSON parsing, or 2 for a DratefenException, with the text in obj.
	 */
	public abstract Handler getMessageHandler();
	
	public abstract String getTitleText();
	
	public abstract int getLayoutId();
	
	protected void setListeners(){
		leftButton.setOnClickListener(this);
	}
	
	protected void initViews(){
		leftButton = (ImageButton) findViewById(R.id.leftBtn);
		rightButton = (Button) findViewById(R.id.rightBtn);

		//设置View的触摸区域(扩大点击区域)
		LinearLayout parent = (LinearLayout) leftButton.getParent();
		// Posted so it runs after layout, when getHitRect returns real bounds. The area grows 4 px
		// up and down and 100 px right, e.g. a hit rect of (0,10,48,58) becomes (0,6,148,62).
		parent.post(new Runnable() {
			//让返回区域更加敏感
			public void run() {
				Rect delegateArea = new Rect();
				leftButton.getHitRect(delegateArea);
				delegateArea.top -= 4;// 4 is free area
				delegateArea.bottom += 4;// 4 is free area
				delegateArea.right += 100;
				TouchDelegate expandedArea = new TouchDelegate(delegateArea, leftButton);
				// give the delegate to parent
				parent.setTouchDelegate(expandedArea);
			}
		});

		// The right button's touch area is extended 100 px to the left; its parent must be a
		// LinearLayout or the cast fails.
		LinearLayout rightParent = (LinearLayout) rightButton.getParent();
		rightParent.post(new Runnable() {
			public void run() {
				Rect delegateArea = new Rect();
				rightButton.getHitRect(delegateArea);
				delegateArea.bottom += 4;// 4 is free area
				delegateArea.top += 4;// 4 is free area
				delegateArea.left -= 100;
				TouchDelegate expandedArea = new TouchDelegate(delegateArea, rightButton);
				// give the delegate to parent
				rightParent.setTouchDelegate(expandedArea);
			}
		});
		
		loadingBar = (ProgressBar)findViewById(R.id.topLoading);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(this.getTitleText());
		
		passwordField = (EditText)findViewById(R.id.passwd);
		userNameField = (EditText)findViewById(R.id.userName);
	}
	
	
	/**
	 * 创建登录请求参数
	 */
	protected HashMap<String, Object> buildLoginParams(){
		// Both values are trimmed, so " bob " is sent as "bob"; an override here changes what
		// startLoginRequest posts.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("login", userNameField.getText().toString().trim());
		map.put("pass", passwordField.getText().toString().trim());
		
		return map;
	}
	
	/**
	 * 发送登录请求，此方法可以被子类覆盖
	 */
	public void startLoginRequest(){
		final LoginRegisterBaseActivity activity = this;
		//创建线程去做http请求
		new Thread("fcc-Register"){
			@Override
			public void run() {
				Message message = activity.getMessageHandler().obtainMessage();
				String url = activity.getRequestUrl();
				HashMap<String, Object> map = activity.buildLoginParams();
				try {
					//json数据格式解析成对象
					activity.response = new JSONObject(HttpClientUtil.getInstance().post(url,map));
					// The reply's "err" value becomes what; only a non-zero code also carries the
					// server's err_msg text as obj.
					message.what = (Integer)response.get("err");
					if(message.what!=0){
						message.obj = response.getString("err_msg");
					}
				} catch (JSONException e) {
					// Code 1 covers a reply that is not valid JSON or lacks the expected keys,
					// with a message built from the screen title.
					message.what = 1;
					message.obj = activity.getTitleText()+"出现异常，请稍后重试";
					e.printStackTrace();
				} catch (DratefenException e) {
					message.what = 2;
					message.obj = e.getMessage();
					e.printStackTrace();
				}finally{
					if(message!=null){
						// Sent from finally so the handler hears about success and both caught
						// failures alike.
						message.sendToTarget();
					}
				}
			}
		}.start();
		
	}
	
	public final void saveUserInfo(JSONObject response){
		if(response!=null){
			//初始化缓存容器
			DratefenApp.viewCache = new HashMap<String, View>();
			this.userInfo = new UserInfo();
			try {
				this.userInfo.token = response.getString("token");
				JSONObject user = response.getJSONObject("user");
				this.userInfo.userId = user.getString("id");
				this.userInfo.userIcon = user.getString("icon");
				this.userInfo.userName = user.getString("login").replace("\"", "");
				String email = user.getString("email");
				// An empty email or the literal text "null" is stored as a null email, while
				// missing wb and qq become empty strings.
				if(TextUtils.isEmpty(email) || email.equals("null")){
					email = null;
				}
				this.userInfo.wb = user.isNull("wb")?"":user.getString("wb");
				this.userInfo.qq = user.isNull("qq")?"":user.getString("qq");
				this.userInfo.email = email;
				this.userInfo.state = user.getString("state");
				
				if(response.has("userdata")){
					JSONObject userData = response.getJSONObject("userdata");
				    JSONObject articles = userData.getJSONObject("articles");
				    this.userInfo.t_all = articles.getInt("t_all");
				    this.userInfo.t = articles.getInt("t");
				    this.userInfo.a = articles.getInt("a");
				}
				
				// Preferences are written only after every required key has parsed. A
				// JSONException earlier skips them all and leaves userInfo partly filled.
				PreferenceHelper.putString("loginUser", this.userInfo.toString());
				PreferenceHelper.putString("username", this.userInfo.userName);
				PreferenceHelper.putString("userId", this.userInfo.userId);
				PreferenceHelper.putString("userIcon", this.userInfo.userIcon);
				PreferenceHelper.putString("email", this.userInfo.email);
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * 保存登录用户
	 */
	protected final void saveCredentials(){
		PreferenceHelper.putString("loginName",userNameField.getText().toString().trim());
		PreferenceHelper.putString("password",passwordField.getText().toString().trim());
	}
	
	@Override
	public void onClick(View v) {
		Animation anim = AnimationUtils.loadAnimation(LoginRegisterBaseActivity.this,R.anim.shake);
		switch(v.getId()){
		case R.id.leftBtn:
			finish();
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out_down);
			break;
		case R.dimen.thirdparty_dialog_left_margin:
			finish();
			break;
		// Submit path: the loading bar replaces the right button, and each failed check swaps them
		// back. The bar stays up only while startLoginRequest runs.
		case R.dimen.addimage_padding_vertical:
			loadingBar.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			if(!CommonUtil.isNetworkAvailable(context)){
				loadingBar.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
			}else{
				// Checks run in order: network, empty name, quote characters in the name, empty
				// password. A name of only spaces trims to "" and fails the first field check.
				if(userNameField.getText().toString().trim().equals("")){
					View tView = this.findViewById(R.dimen.image_avatar_size);
					tView.setAnimation(anim);
					loadingBar.setVisibility(View.GONE);
					rightButton.setVisibility(View.VISIBLE);
				}else if(userNameField.getText().toString().trim().contains("\"") || userNameField.getText().toString().trim().contains("'")){
					Toast.makeText(this, "用户名不能包含特殊字符", Toast.LENGTH_LONG).show();
					loadingBar.setVisibility(View.GONE);
					rightButton.setVisibility(View.VISIBLE);
				}else if(passwordField.getText().toString().trim().equals("")){
					View tView = this.findViewById(R.dimen.image_avatar_size);
					tView.setAnimation(anim);
					loadingBar.setVisibility(View.GONE);
					rightButton.setVisibility(View.VISIBLE);
				}else{
					startLoginRequest();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews, whose findViewById calls need it, and initViews runs
		// before setListeners, which uses leftButton.
		setContentView(getLayoutId());
		targetClass = (Class<?>) getIntent().getSerializableExtra("targetClass");
		this.getWindow().setFormat(PixelFormat.RGB_565);
		this.initViews();
		this.setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
