/*
 * Runs an account-authorization page in a WebView shown as a centered dialog, 95% of screen width
 * and 90% of screen height. onCreate sizes the window, reads resultCode from the launching Intent,
 * configures the WebView and loads ShareConfig.authorizeUrl. Every link is loaded in this same
 * WebView, so redirects reach onPageStarted. There the access_token and expires_in values are
 * pulled from the URL, stored under a ShareTokenKeys preference key, and the activity result is
 * set.
 */
package dratefen.app.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import dratefen.app.R;
import dratefen.app.utils.PreferenceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 类名称：DialogAuthorizeActivity
 * 类描述：帐号授权
 */
@SuppressLint("SetJavaScriptEnabled")
public class DialogAuthorizeActivity extends Activity {

	/**
	 * Read from the launching Intent's "resultCode" extra, 0 when it is absent, and handed back
	 * unchanged to setResult.
	 */
	int resultCode = 0;
	/**
	 * Built with the activity, so its keys use the user id present at that moment, or stay empty
	 * when there is none.
	 */
	ShareTokenKeys tokenKeys = new ShareTokenKeys();
	private WebView webView;
	private ProgressBar progressBar;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);
		Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参值
		p.height = (int) (display.getHeight() * 0.9); // 高度设置为屏幕的0.9
		p.width = (int) (display.getWidth() * 0.95); // 宽度设置为屏幕的0.95
		p.alpha = 1.0f; // 设置本身透明度
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER); // 居中显示

		progressBar = (ProgressBar) findViewById(R.dimen.main_size);
		progressBar.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.dimen.com_facebook_loginview_padding_right);
		webView.clearCache(true);
		webView.setInitialScale(100);
		webView.setVerticalScrollBarEnabled(false);
		final DialogAuthorizeActivity activity = this;

		resultCode = getIntent().getIntExtra("resultCode", 0);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			private int tokenCount = 0;

			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				String key = null;
				Matcher m = null;
				// tokenCount lets only the first started page with access_token in its URL select
				// a key (sina, qq, else renren); on every other page key stays null.
				if(url.contains("access_token") && tokenCount == 0){
					tokenCount++;
					key = tokenKeys.renrenTokenKey;
					if(url.contains("sina")) key = tokenKeys.sinaTokenKey;
					else if(url.contains("qq")) key = tokenKeys.qqTokenKey;
				}
				// Builds a query-style value: URL ...access_token=abc&expires_in=3600 at time T
				// gives accessToken=abc&expires_in=T+3600000, and a URL with neither gives
				// accessToken=&.
				StringBuffer tokenStr = new StringBuffer("accessToken=");
				// access_token
				m = Pattern.compile("access_token=(.+?)(?:&|$)").matcher(url);
				if (m.find())tokenStr.append(m.group(1));
				m = Pattern.compile("expires_in=(.+?)(?:&|$)").matcher(url);
				tokenStr.append("&");
				// expires_in is read as seconds and turned into an epoch-millisecond deadline; a
				// non-numeric value makes Long.valueOf throw.
				if (m.find())tokenStr.append("expires_in=").append(System.currentTimeMillis() + Long.valueOf(m.group(1))*1000);
				
				PreferenceHelper.putString(key, tokenStr.toString());
				
				Intent intent = new Intent();
				// This runs on every started page, not just the token page, and the activity does
				// not finish itself here.
				setResult(activity.resultCode, intent);
			}

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading here and returning true keeps each navigation, including the provider's
				// redirect, inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(ShareConfig.authorizeUrl);
	}
}
