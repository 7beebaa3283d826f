/*
 * Builds per-user preference key names for sina, qq and renren access tokens, such as userId +
 * "_sina_access_token".
 */
package dratefen.app.share;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import dratefen.app.DratefenApp;

public final class ShareTokenKeys {

	public String sinaTokenKey = "";
	public String qqTokenKey = "";
	public String renrenTokenKey = "";
	
	public ShareTokenKeys(){
		Handler h = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// On what 0 the toast names the request target taken from msg.obj; any other value
				// shows a share-failed message.
				switch (msg.what) {
				case 0:
					
					Toast.makeText(DratefenApp.appContext, "已请求至  " + (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					break;

				default:
					Toast.makeText(DratefenApp.appContext, "分享失败，请稍后再试下", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		
		// Without user info, all three keys remain empty strings.
		if(DratefenApp.userInfo != null){
			sinaTokenKey = DratefenApp.userInfo.userId + "_sina_access_token";
			qqTokenKey = DratefenApp.userInfo.userId + "_qq_access_token";
			renrenTokenKey = DratefenApp.userInfo.userId + "_renren_access_token";
		}
	}
}
