/*
 * Activity shown for a push message. When the intent carries a messageId, it starts a new
 * ping-back cycle through PushReceiver and sends one ping at once. It then makes the close button
 * finish the activity, sets a fixed title and hides one view. Finally it loads a fixed page in a
 * WebView with JavaScript on and caching off.
 */
package dratefen.app.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.utils.CommonUtil;

public class PushMessageShow extends Activity
{
  private ImageButton closeButton;
  private TextView titleView;
  private WebView webView;
  private static String title = "\u901a\u77e5";
  private static String homeUrl = "http://www.photoapp.example";  
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is set before super.onCreate and setContentView, so the views being inflated pick
    // it up.
    if(CommonUtil.isNightMode())
    setTheme(R.style.Theme_Night);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
    
    // -1 is the default when the extra is absent, so no ping-back runs without a message id.
    int messageId = getIntent().getIntExtra("messageId", -1);
    if(messageId != -1)
    {
      Integer.valueOf(messageId);
      PushPingBack ping = PushReceiver.startPingBack();
      if(ping != null)
      {
        // startPingBack has already scheduled the timer's first tick; this call sends a ping
        // straight away on its own thread as well.
        ping.sendPingBack();
        Integer.valueOf(messageId);
        PushReceiver.resetState();
      }
    }
    closeButton = ((ImageButton)this.findViewById(R.dimen.thirdparty_dialog_left_margin));
    
    if(CommonUtil.isNightMode())
    closeButton.setBackgroundResource(R.drawable.com_facebook_picker_top_button);
    
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        finish();
      }
    });
    titleView = ((TextView)findViewById(R.dimen.thirdparty_dialog_right_margin));
    titleView.setText(title);
    findViewById(R.dimen.addimage_padding_vertical).setVisibility(View.GONE);
    webView = ((WebView)findViewById(R.dimen.com_facebook_loginview_padding_left));
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    // LOAD_NO_CACHE makes every opening fetch the page again instead of showing a stored copy.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(homeUrl);
    // A pushCount of 1 marks the message as seen; PushReceiver only builds notifications while pushCount
    // is above 1.
    DratefenApp.pushCount = 1;
  }
}
