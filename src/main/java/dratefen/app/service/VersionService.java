/*
 * Keeps a notification with id 0 in step with the shared DratefenApp.downloadProgress through a
 * self-rescheduling handler. Each pass compares the value with lastProgress and rebuilds the
 * notification only when it has grown. The loop cancels the notification and stops the service
 * once the value exceeds 99. isUpdating is true only for the pass run from onCreate.
 */
package dratefen.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.utils.CommonUtil;

/**
 * Shows DratefenApp.downloadProgress as a 0–100 progress bar in an ongoing notification until the
 * value passes 99.
 */
public class VersionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		CommonUtil.logDebug(TAG, "onCreate");
		super.onCreate();
		isUpdating = true;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The first pass runs synchronously here. Each pass starts a thread that posts the next
		// pass, with no delay, looping until downloadProgress exceeds 99.
		handler.handleMessage(new Message());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_REDELIVER_INTENT;
	}

	/**
	 * The Handler is created during field initialisation on the service's main thread, so
	 * rescheduled passes run there.
	 */
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {

			// At 100 or more the notification is removed and the loop ends, because no further
			// message is sent.
			if (DratefenApp.downloadProgress > 99) {
				notificationManager.cancel(0);
				stopSelf();
			} else {
				// An unchanged value, such as 40 after 40, skips the notification but still
				// schedules the next pass.
				if (DratefenApp.downloadProgress > lastProgress) {
					int val = DratefenApp.downloadProgress;
					CommonUtil.logDebug(TAG, "displayNotificationMessage:"+val);
					Intent intent = new Intent(VersionService.this, VersionService.this.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				  PendingIntent contentIntent= PendingIntent.getActivity(VersionService.this, 0, intent, 0);
					Notification n = new Notification(R.drawable.ic_launcher, "DrateFen",
							System.currentTimeMillis());

					// Sound and vibration play on the first pass and for values above 97, such as
					// 98 and 99.
					if (isUpdating || DratefenApp.downloadProgress > 97) {
						n.defaults |= Notification.DEFAULT_SOUND;
						n.defaults |= Notification.DEFAULT_VIBRATE;
					}
					// An ongoing notification cannot be swiped away while the progress is shown.
					n.flags |= Notification.FLAG_ONGOING_EVENT;

					RemoteViews contentView = new RemoteViews(
							getPackageName(), R.layout.notification_version);
					contentView.setTextViewText(R.id.n_title, "DrateFen");
					contentView.setTextViewText(R.id.n_text, val+"% ");
					contentView.setProgressBar(R.id.n_progress, 100, val, false);
					n.contentView = contentView;
					n.contentIntent = contentIntent;

					notificationManager.notify(0, n);
				}
				Thread t = new Thread((ThreadGroup) null, "fcc-VersionSrv") {
					public final void run() {
						// Clearing isUpdating here makes every later pass silent unless the
						// progress is above 97.
						isUpdating = false;
						Message m = handler.obtainMessage();
						handler.sendMessage(m);
					};
				};
				t.start();
				// This records the value at this moment, which the next pass compares against.
				lastProgress = DratefenApp.downloadProgress;
			}
		}
	};

	NotificationManager notificationManager;
	boolean isUpdating = false;
	int lastProgress = 0;
	private static final String TAG = "VersionService";
}
