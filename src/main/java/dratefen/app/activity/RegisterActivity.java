/*
 * Registers a new account. startLoginRequest sends the trimmed user name and password on a
 * background thread to the signup URL, with the URL-encoded name also in the query string. It
 * turns the response's "err" code into a Message for the main-thread handler. The handler hides
 * the loading bar and keeps the right button hidden on code 0. On any other code it shows the
 * button again, clears the password and toasts the message text. The overridden hooks supply the
 * base activity's title, layout, URL, parameters and handler.
 */
package dratefen.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.base.LoginRegisterBaseActivity;
import dratefen.app.exception.DratefenException;
import dratefen.app.utils.HttpClientUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends LoginRegisterBaseActivity {
	private final RegisterActivity activity = this;
    @Override
    public String getTitleText() {
        return "注册账号";
    }

    @Override
    public Handler getMessageHandler() {
        return handler;
    }

    /**
     * Handler() binds to the Looper of the thread that builds the activity, so handleMessage runs
     * on the UI thread even though the request thread sends the message.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Code 0 is the server's "err" value for a successful signup.
            case 0:
                activity.loadingBar.setVisibility(View.INVISIBLE);
                activity.rightButton.setVisibility(View.GONE);
                JSONObject returnedUserInfo = new JSONObject();
                try {
                    returnedUserInfo.put("login", userNameField.getText()
                            .toString().trim());
                    returnedUserInfo.put("pass", passwordField.getText()
                            .toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Reached for any nonzero server code, 1 for unparsable JSON and 2 for a
            // DratefenException; msg.obj carries the text to toast in each case.
            default:
                activity.loadingBar.setVisibility(View.INVISIBLE);
                activity.rightButton.setVisibility(View.VISIBLE);
                // Only the password is cleared, so the user can retry without retyping the name.
                activity.passwordField.setText("");
                Toast.makeText(DratefenApp.appContext, (String) msg.obj,
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }
    @Override
    protected String getRequestUrl() {
        return "https://api.app.example/user/v2/signup";
    }
    @Override
    protected void initViews() {
        super.initViews();
        // Publishes this instance through a static field of DratefenApp.
        DratefenApp.registerActivity=this;
        // The right button starts hidden; the handler shows it again only after a failed attempt.
        rightButton.setVisibility(View.GONE);
    }
    @Override
    protected HashMap<String, Object> buildLoginParams(){
    	HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("login", userNameField.getText().toString()
				.trim());
		params.put("pass", passwordField.getText().toString().trim());
    	return params;
    }
    @Override
    public void startLoginRequest() {
        // The network call runs off the UI thread, and its outcome reaches the UI only through the
        // handler.
        new Thread("fcc-RegisterAct") {
            public void run() {
                // obtainMessage sets the handler as target, which is what lets sendToTarget in the
                // finally block deliver it.
                Message msg = getMessageHandler().obtainMessage();
                try {
                	String userName=URLEncoder.encode(userNameField.getText().toString().trim(),"UTF-8");
                    response = new JSONObject(HttpClientUtil.getInstance().post(getRequestUrl()+"?login="+userName, buildLoginParams()));
                    // For example, {"err":0} yields what 0 (success), while
                    // {"err":3,"err_msg":"taken"} yields what 3 with "taken" as the toast text.
                    msg.what = (Integer) response.get("err");
                    if (msg.what != 0) {
                        msg.obj = response.getString("err_msg");
                    }
                } catch (JSONException e) {
                    msg.what = 1;
                    msg.obj = getTitleText()+"返回数据异常，请重试";
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (DratefenException e) {
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    e.printStackTrace();
                } finally {
                    if (msg != null) {
                        msg.sendToTarget();
                    }
                }

            }
        }.start();
    }
}
