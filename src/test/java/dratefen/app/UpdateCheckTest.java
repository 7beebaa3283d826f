/*
 * Checks the update prompt that TopActivityGroup starts VersionCheckService for at launch. The
 * check helper takes that service intent, sets wifi or no network, runs the service and returns
 * the dialog it showed, if any. The server's version map decides the outcome: with the installed
 * build at 1, build 2 shows a dialog and build 1 shows none. The tests cover Download, Later and
 * the request URL. A separate test drives VersionService's progress notification through
 * DratefenApp.downloadProgress.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.service.VersionCheckService;
import dratefen.app.service.VersionService;
import dratefen.app.utils.PreferenceHelper;
import dratefen.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/** PreferenceHelper keeps its SharedPreferences for the whole JVM. */
	@After
	public void forgetSnooze() {
		// The key is used as the code spells it. Without this removal, a Later click in one test
		// would suppress the prompt in the next.
		PreferenceHelper.remove("cancleUpdateTime");
		ApiServer.reset();
	}

	@Test
	public void newerBuildShowsTheChangeTextAndDownloadOpensTheStorePage() throws Exception {
		// Build 2 against the installed build 1 makes the check show its dialog.
		serverBuild(2, "Faster feeds");
		TopActivityGroup top = AppRun.start();
		AlertDialog dialog = check(top, true);
		assertNotNull(dialog);
		assertEquals("Faster feeds", ((TextView) dialog.findViewById(R.id.updateMessage)).getText().toString());
		// The title carries the server's "version" field, "2.0" here, built from the build number
		// by serverBuild.
		assertEquals("new Version：2.0", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work runs before the store intent is read from the application.
		AppRun.waitFor(() -> true);
		Intent store = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=dratefen.app", store.getDataString());
	}

	@Test
	public void theVersionIsAskedForOverHttps() throws Exception {
		serverBuild(2, "Faster feeds");
		assertNotNull(check(AppRun.start(), true));
		synchronized (ApiServer.class) {
			// The server records every requested URL, so the version request must appear with
			// https and never with http.
			assertTrue(ApiServer.state().requests.contains("https://api.jokebox.example/version/info"));
			assertFalse(ApiServer.state().requests.contains("http://api.jokebox.example/version/info"));
		}
	}

	@Test
	public void laterSnoozesThePromptForTheNextStart() throws Exception {
		serverBuild(2, "Faster feeds");
		AlertDialog dialog = check(AppRun.start(), true);
		// The neutral button is Later: it stores a snooze, so the next start's check shows no
		// dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.waitFor(() -> !dialog.isShowing());
		assertNull(check(AppRun.start(), true));
	}

	@Test
	public void equalBuildShowsNothing() throws Exception {
		// Build 1 equals the installed build, so no dialog appears.
		serverBuild(1, "Same build");
		assertNull(check(AppRun.start(), true));
	}

	@Test
	public void noNetworkShowsNothing() throws Exception {
		serverBuild(2, "Faster feeds");
		// With no active network the service stops itself without a dialog, and check returns
		// null.
		assertNull(check(AppRun.start(), false));
	}

	@Test
	public void versionServicePostsTheDownloadProgressUntilDone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// VersionService reads the static DratefenApp.downloadProgress. At 40 the notification
		// shows "40% " and a bar at 40, and it is ongoing.
		DratefenApp.downloadProgress = 40;
		ServiceController<VersionService> service = Robolectric.buildService(VersionService.class).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(0);
		View progress = shown.contentView.apply(app, null);
		assertEquals("40% ", ((TextView) progress.findViewById(R.id.n_text)).getText().toString());
		assertEquals(40, ((ProgressBar) progress.findViewById(R.id.n_progress)).getProgress());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// At 100 the service stops itself and notification 0 is gone.
		DratefenApp.downloadProgress = 100;
		AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertNull(shadowOf(manager).getNotification(0));
		// The static is cleared so later tests do not start from a finished download.
		DratefenApp.downloadProgress = 0;
	}

	private static void serverBuild(int build, String change) {
		ApiServer.start();
		ApiServer.reset();
		synchronized (ApiServer.class) {
			ApiServer.state().version.put("build", build);
			// The display version is the build number followed by ".0", so build 2 shows as "2.0".
			ApiServer.state().version.put("version", build + ".0");
			ApiServer.state().version.put("change", change);
		}
	}

	/** Runs the check TopActivityGroup started, on wifi or with no network; the dialog it showed, if any. */
	private static AlertDialog check(TopActivityGroup top, boolean wifi) throws Exception {
		// Started services are drained until VersionCheckService's intent appears. top must have
		// started it, or the queue runs dry and the loop ends with a NullPointerException.
		Intent started = shadowOf(top).getNextStartedService();
		while (!VersionCheckService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(top).getNextStartedService();
		}
		ConnectivityManager cm = (ConnectivityManager) top.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Robolectric's NetworkInfo has no type name; a phone's wifi is named WIFI
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi ? network : null);
		// Clearing the shadow dialogs ensures the latest dialog can only come from this check.
		ShadowDialog.reset();
		// The service runs with the very intent the group started, delivered as start id 1.
		VersionCheckService service = Robolectric.buildService(VersionCheckService.class, started).create().startCommand(0, 1).get();
		// The wait ends when a dialog appears or when the service stops itself without one. In the
		// second case the method returns null.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(service).isStoppedBySelf());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
