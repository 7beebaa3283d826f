/*
 * Robolectric tests of push handling: PushReceiver gets the broadcasts built in broadcast(), and
 * PushMessageShow opens a message page. DratefenApp.pushCount acts as the gate: with it at 2 a
 * message is shown, at 0 nothing is. setUp zeroes it together with the ping-back state and the
 * device token, since all three are statics shared across tests.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.push.PushMessageShow;
import dratefen.app.push.PushPingBack;
import dratefen.app.push.PushReceiver;
import dratefen.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		AppRun.host();
		ApiServer.reset();
		context = RuntimeEnvironment.getApplication();
		DratefenApp.pushCount = 0;
		PushPingBack.state = 0;
		AppConfig.deviceToken = null;
	}

	private void broadcast(String method, String content) {
		// The receiver class is set explicitly so the broadcast reaches PushReceiver; content goes
		// as bytes, and idling the main looper runs onReceive before the caller asserts.
		Intent intent = new Intent("bccsclient.action.RESPONSE").setClass(context, PushReceiver.class);
		intent.putExtra("method", method);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messageNotifiesWhileTheGateIsOpenAndTapOpensTheMainScreen() {
		DratefenApp.pushCount = 2;
		broadcast("onMessage", "{\"title\":\"Hello\",\"description\":\"New pictures\",\"custom_content\":\"{}\"}");

		// The notification is posted with id -1; its text contains the count 2 from before the
		// message, and the count then becomes 3.
		Notification shown = shadowOf(notifications()).getNotification(-1);
		assertEquals("Hello", shadowOf(shown).getContentTitle().toString());
		assertTrue(shadowOf(shown).getContentText().toString().contains("2"));
		assertEquals(3, DratefenApp.pushCount);
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(TopActivityGroup.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void bindResponseIsReadAndNothingIsShownWhileTheGateIsShut() {
		broadcast("method_bind", "{\"response_params\":{\"user_id\":\"u42\"}}");
		// Malformed bind content must not throw, and with the count at 0 the message leaves no
		// notification and the count unchanged.
		broadcast("method_bind", "not json");
		broadcast("onMessage", "{\"title\":\"Hello\",\"description\":\"New pictures\"}");

		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(0, DratefenApp.pushCount);
	}

	@Test
	public void messagePagePingsBackAndTheSecondPingGoesOutAsLaunched() throws Exception {
		DratefenApp.pushCount = 5;
		PushMessageShow page = Robolectric.buildActivity(PushMessageShow.class,
				new Intent(context, PushMessageShow.class).putExtra("messageId", 1)).setup().get();

		assertEquals("\u901a\u77e5", ((TextView) page.findViewById(R.dimen.thirdparty_dialog_right_margin)).getText().toString());
		WebView web = (WebView) page.findViewById(R.dimen.com_facebook_loginview_padding_left);
		assertEquals("http://www.photoapp.example", shadowOf(web).getLastLoadedUrl());
		// Opening the page drops the count from 5 to 1.
		assertEquals(1, DratefenApp.pushCount);
		final Map<String, Object> message = ApiServer.state().pushMessages.get(0);
		// Waits for ping-back state 2, a device token and two pings recorded on the server's first
		// push message.
		AppRun.waitFor(() -> PushPingBack.state == 2 && AppConfig.deviceToken != null
				&& String.valueOf(message.get("pings")).equals("2"));

		page.findViewById(R.dimen.thirdparty_dialog_left_margin).performClick();
		assertTrue(page.isFinishing());

		// A second opening of the same message is reported as launched.
		Robolectric.buildActivity(PushMessageShow.class, new Intent(context, PushMessageShow.class).putExtra("messageId", 1)).setup();
		AppRun.waitFor(() -> String.valueOf(message.get("launched")).equals("1"));
	}
}
