/*
 * Push handling hangs on DratefenApp.pushCount, which PushMessageShow sets to 1 and each posted
 * notification raises by one. Every broadcast must carry its content as bytes of a JSON object.
 * startPingBack and resetState are the static entry points PushMessageShow uses for the ping-back
 * cycle, and the newest PushPingBack is kept in a static field.
 */
package dratefen.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push broadcasts, notifies while pushCount is above 1, and otherwise forwards the payload
 * as a bind response.
 */
public class PushReceiver extends BroadcastReceiver
{
  /**
   * Replaced on each startPingBack call, so only the newest instance is reachable from here.
   */
  private static PushPingBack pingBack;

  static
  {
    PushReceiver.class.getSimpleName();
    new SparseArray<String>();
  }

  public static PushPingBack startPingBack()
  {
    // A fresh instance each time, because a PushPingBack whose timer has been cancelled cannot
    // schedule again.
    pingBack = new PushPingBack();
    pingBack.startPinging(1);
    return pingBack;
  }

  /**
   * Reads content only from a RESPONSE action whose method is method_bind, then parses
   * response_params.user_id from it; anything else is left alone.
   */
  private void handleBindResponse(Intent intent)
  {
    String content = null;
    // The RESPONSE action and the method extra must both match; every other intent leaves content
    // null.
    if ("bccsclient.action.RESPONSE".equals(intent.getAction())
        && "method_bind".equals(intent.getStringExtra("method")))
    {
      intent.getIntExtra("errcode", 0);
      content = intent.getStringExtra("content");
    }
    // Any other message is no bind response: there is nothing to read.
    if (content == null)
    {
      return;
    }
    try
    {
      JSONObject json = new JSONObject(content);
      String userId = json.getJSONObject("response_params").getString("user_id");

      new HashMap<String, Object>().put("token", userId);
      PreferenceHelper.getString("receiveMessage");
      PreferenceHelper.getString("lastVersion");
    }
    catch (JSONException e)
    {
      // Malformed JSON or a missing response_params or user_id is only logged.
      Log.e("PushMessageReceiver", "Parse bind json infos error: " + e);
    }
  }

  public static void resetState() {
  }

  public void onReceive(Context context, Intent intent)
  {
    CommonUtil.logDebugCaller("-----------onReceive");
    try {
      // The content bytes are decoded with the platform default charset; text that is not a JSON
      // object ends in the JSONException branch and forwards nothing.
      JSONObject message = new JSONObject(new String(intent.getByteArrayExtra("content")));
      String title = "";
      String description = "";

      // isNull is true both for an absent key and for a JSON null, and in either case the title
      // stays empty.
      if (!message.isNull("title")) {
        title = message.getString("title");
      }
      if (!message.isNull("custom_content")) {
        message.getString("custom_content");
      }
      // Notifies only while pushCount is above 1; each notification raises pushCount by one, so the
      // count shown grows with every push.
      if (DratefenApp.pushCount > 1)
      {
        // The current count is built into the message text, for example 2 on the first
        // notification after the count was raised to 2.
        description = "您有来自photoapp百科的" + DratefenApp.pushCount + "条消息";
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        NotificationManager nManager = (NotificationManager)context.getSystemService("notification");

        Intent openIntent = new Intent();
        openIntent.setClass(context, TopActivityGroup.class);
        openIntent.putExtra("msgId", 1);

        // Request code 1 with FLAG_UPDATE_CURRENT makes each new notification update the existing
        // pending intent rather than add another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true).setContentIntent(contentIntent).setContentTitle(title).setContentText(description).setSmallIcon(R.drawable.ic_launcher).setTicker(description).setNumber(1).setStyle(new Notification.BigTextStyle().bigText(description));
        Notification notification = builder.build();

        // The id is always -1, so each notification replaces the one before instead of stacking.
        nManager.notify(-1, notification);
        // Example: at pushCount 2 the text shows 2 and the count becomes 3, so the next push shows
        // 3.
        DratefenApp.pushCount += 1;
        return;
      }

    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return;
    }

    // Reached only when parsing succeeded and pushCount is 1 or less, for example just after
    // PushMessageShow reset it to 1.
    String method = intent.getStringExtra("method");
    int errorCode = intent.getIntExtra("error_msg", 0);
    // The same byte extra is decoded again and forwarded unchanged.
    String content = new String(intent.getByteArrayExtra("content"));
    Intent responseIntent = null;
    responseIntent = new Intent("bccsclient.action.RESPONSE");
    responseIntent.putExtra("errcode", errorCode);
    responseIntent.putExtra("method", method);
    responseIntent.putExtra("content", content);

    // The intent built here always carries the RESPONSE action, so only a method extra equal to
    // method_bind lets handleBindResponse read the content.
    handleBindResponse(responseIntent);
  }
}
