/*
 * Reports a push message back to a server over HTTP, repeating on a timer. startPinging schedules
 * a task now and then every 300000 ms, and each tick posts to a Handler. The first tick moves the
 * shared state from 0 to 1 and sends. sendPingBack sends from a new thread and moves state 1 to 2.
 * A send at state 2 adds the launched flag and cancels the timer. A reply whose status is 0 stores
 * its msg as AppConfig.deviceToken.
 */
package dratefen.app.push;

import android.os.Handler;
import android.os.Message;

import dratefen.app.AppConfig;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.CommonUtil;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PushPingBack implements Serializable
{
  private static final long serialVersionUID = -2172037934139484842L;
  /**
   * Static, so every instance shares it, and a new PushPingBack continues from wherever the
   * previous one left the 0, 1, 2 sequence.
   */
  public static int state = 0;
  private int messageId = -1;
  /**
   * A Handler built without a Looper binds to the constructing thread's Looper, so instances must
   * be created on a thread that has one, such as the main thread.
   */
  Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      CommonUtil.logDebugCaller("---------handleMessage:" + state);
      if (state == 0)
      {
        PushPingBack.this.state = 1;
        PushPingBack.this.sendPingBack();
      }
      // When state is already 2, a tick only cancels the timer and sends nothing.
      if (state == 2) {
        PushPingBack.this.stopPinging();
      }
    }
  };
  private TimerTask task = new TimerTask()
  {
    public void run()
    {
      handler.sendEmptyMessage(0);
    }
  };
  private final Timer timer = new Timer();

  public void sendPingBack()
  {
    CommonUtil.logDebugCaller("+++receiveMessage");
    new Thread("pushPingBack")
    {
      public void run()
      {
        try
        {
          String url = "http://api.photoapp.example/push?msgid=" + messageId + "&language=" + AppConfig.language;
          // The check for 2 comes before the step from 1 to 2, so a call at state 1 sends without
          // the flag and only the next call adds it.
          if (PushPingBack.state == 2)
          {
            url = url + "&s=launched";
            PushPingBack.this.stopPinging();
          }
          if (PushPingBack.state == 1) {
            PushPingBack.state = 2;
          }
          // A network failure, a non-JSON reply or a missing status field ends in the catch below;
          // the next timer tick, if any, is the only retry.
          String httpResult = HttpClientUtil.getInstance().get(url);
          JSONObject statusJson = new JSONObject(httpResult);
          int status = statusJson.getInt("status");
          if (status == 0)
          {
            String msg = statusJson.getString("msg");
            AppConfig.deviceToken = msg;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    .start();
  }

  public void startPinging(int messageId)
  {
    this.messageId = 1;
    // The task runs first with no delay and then every five minutes, until stopPinging cancels the
    // Timer for good.
    this.timer.schedule(this.task, 0L, 300000L);
  }

  public void stopPinging()
  {
    // A cancelled Timer cannot schedule again, so each cycle needs a fresh instance, which is what
    // PushReceiver.startPingBack creates.
    this.timer.cancel();
  }
}
