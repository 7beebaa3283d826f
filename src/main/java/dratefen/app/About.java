/*
 * Shows the about page. It inflates the about layout, hides the parent of one view so the page's
 * own title bar disappears, and loads the about_text string into the WebView as HTML.
 */
package dratefen.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * The about page, embedded by TopActivityGroup (which shows the title): the app's text in the
 * layout that PushMessageShow also uses.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// the group shows the title: the page's own title bar goes
		((View) findViewById(R.dimen.thirdparty_dialog_right_margin).getParent()).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.dimen.com_facebook_loginview_padding_left);
		// The string resource is rendered as HTML in UTF-8, so any markup in it takes effect
		// instead of showing as plain text.
		webView.loadDataWithBaseURL(null, getString(R.string.about_text), "text/html", "utf-8", null);
	}
}
