/*
 * Drives the app's share, report, share-sheet and authorize screens under Robolectric, and checks
 * both what the user sees and what reaches the in-process ApiServer. The share test installs fake
 * text/plain ACTION_SEND handlers, opens an article from the featured feed and shows the share
 * window. It then clicks grid items and checks the sent intent, the article's local counter and
 * the server's counter. The other tests build ReportActivity, ShareActivity, WXEntryActivity and
 * DialogAuthorizeActivity directly and read their dialogs, result codes and stored tokens. Static
 * fields on DratefenApp, ShareConfig and PreferenceHelper carry between tests, so tests that set
 * them restore them in finally blocks.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import dratefen.app.activity.IndexActivity;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.model.AppInfo;
import dratefen.app.model.Article;
import dratefen.app.model.UserInfo;
import dratefen.app.report.ReportActivity;
import dratefen.app.share.DialogAuthorizeActivity;
import dratefen.app.share.ShareActivity;
import dratefen.app.share.ShareConfig;
import dratefen.app.share.ShareTokenKeys;
import dratefen.app.share.WXEntryActivity;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.ShareUtil;
import dratefen.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {

	@Test
	public void sharePopupCountsTheShareAndSendsTheLinkToTheChosenApp() throws Exception {
		// Three send handlers are registered so the grid has apps besides its built-in first
		// entry; they are installed in the order Notes, Chat, Mail, which differs from the order
		// the grid is expected to show.
		installSendApp("app.example.notes", "Notes");
		installSendApp("biz.example.chat", "Chat");
		installSendApp("com.example.mail", "Mail");
		// Starting and then resetting the server gives a fresh article list and fresh share
		// counters, whatever an earlier test did.
		ApiServer.start();
		ApiServer.reset();
		final TopActivityGroup top = AppRun.start();
		// The feed must hold more than two adapter rows before row 1 can be tapped.
		AppRun.waitFor(() -> feed(top) != null && feed(top).getListView().getAdapter().getCount() > 2);
		IndexActivity feed = feed(top);
		ListView list = feed.getListView();
		// The test relies on this click recording the opened article in DratefenApp.currentIndex,
		// which the next line uses to index cachedBeans.
		list.getAdapter().getView(1, null, list).findViewById(R.id.articleTitle).performClick();
		final Article article = (Article) DratefenApp.cachedBeans.get(DratefenApp.currentIndex);
		// Both counters are captured as baselines, so the assertions below check increments rather
		// than absolute values.
		int shares = article.shares;
		final long counted = serverShares(article.id);

		// A bare Activity hosts the popup, and its content view is the anchor the window is shown
		// against.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		ShareUtil.showShareWindow(page, new UiLifecycleHelper(page, null), page.findViewById(android.R.id.content),
				article.id, article.image, article.content);
		// showShareWindow leaves the popup in the static DratefenApp.popupWindow, which is the
		// only way this test reaches the grid.
		GridView grid = (GridView) DratefenApp.popupWindow.getContentView().findViewById(R.id.dialoggrid);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(((AppInfo) grid.getAdapter().getItem(i)).name);
		}
		// The built-in entry comes first; Mail precedes Chat even though Chat was installed first,
		// so a change in how the grid orders the apps fails here.
		assertEquals("[Facebook, Notes, Mail, Chat]", names.toString());

		// Grid position 2 is Mail in the order asserted above, so the click must start Mail's Send
		// activity from the hosting page.
		grid.performItemClick(null, 2, 0);
		Intent sent = shadowOf(page).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Send"), sent.getComponent());
		// The text is a fixed prefix, then a link built from the article id and its UTF-8
		// URL-encoded content, then a fragment derived from the chosen app's package.
		assertEquals("Have a look: http://www.jokebox.example/c/" + article.id + "/"
				+ java.net.URLEncoder.encode(article.content, "utf-8") + "#.android.example.mail",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Share", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The local counter rises at once. The server's counter rises only after an asynchronous
		// request, so it is polled with waitFor instead of being asserted directly.
		assertEquals(shares + 1, article.shares);
		AppRun.waitFor(() -> serverShares(article.id) == counted + 1);

		try {
			// setTestPostId decides the web dialog's outcome: a post id yields the "Shared" toast,
			// and null yields "Publish cancelled". The finally block clears it so the hook cannot
			// reach later tests.
			WebDialog.setTestPostId("story-1");
			grid.performItemClick(null, 0, 0);
			assertEquals("Shared", ShadowToast.getTextOfLatestToast());
			WebDialog.setTestPostId(null);
			grid.performItemClick(null, 0, 0);
			assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
		} finally {
			WebDialog.setTestPostId(null);
		}
		// After a grid click the popup is closed.
		assertFalse(DratefenApp.popupWindow.isShowing());
		// Worked count: the server stood at counted + 1 after the Mail share and must reach
		// counted + 3. Each of the two built-in-entry clicks therefore adds one, including the
		// cancelled publish.
		AppRun.waitFor(() -> serverShares(article.id) == counted + 3);
	}

	@Test
	public void reportListReturnsTheTappedReasonAndGoesOfflineWithTheNetworkMessage() throws Exception {
		// Building ReportActivity shows its dialog at once, and ShadowDialog hands back the latest
		// one. The list is looked up by the id the layout uses, as it stands.
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.dimen.weibosdk_dialog_top_margin);
		assertEquals("[Abusive, Pornographic, Spam, Not funny]", rows(list).toString());
		// Tapping the third reason, at position 2, finishes the activity with result code 3, one
		// more than the position.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertTrue(report.isFinishing());
		assertEquals(3, shadowOf(report).getResultCode());

		report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		// With no active network, tapping any reason shows the network toast instead of returning
		// one, and the activity still finishes.
		ConnectivityManager cm = (ConnectivityManager) report.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.dimen.weibosdk_dialog_top_margin);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Network not connected", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());
	}

	@Test
	public void shareActivityListsTheActionsAndReturnsTheTappedOne() throws Exception {
		// "items" and "actions" are parallel arrays: each row's label and the result code it
		// returns. The title extra key is spelled "titel", as the activity reads it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("items", new String[] {"Collect", "Report"}).putExtra("actions", new int[] {7, 9})
				.putExtra("titel", "This article");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("This article", ((TextView) dialog.findViewById(R.id.id_title)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_top_layout).getVisibility());
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		assertEquals("[Collect, Report]", rows(list).toString());
		// Row 1 returns actions[1], which is 9.
		list.performItemClick(null, 1, 1);
		assertTrue(share.isFinishing());
		assertEquals(9, shadowOf(share).getResultCode());

		share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		long now = SystemClock.uptimeMillis();
		// A touch at (5, 5) lands outside the dialog and cancels, so the activity finishes with
		// RESULT_CANCELED.
		share.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(share.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
		// The dialog checked here is the one captured from the first instance, which is no longer
		// showing.
		assertFalse(dialog.isShowing());

		// Without the "actions" extra the activity finishes during setup, before any row can be
		// tapped.
		intent.removeExtra("actions");
		assertTrue(Robolectric.buildActivity(ShareActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void wxShareSheetButtonsEachCloseIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("content", "A joke").putExtra("articleId", "1001").putExtra("image", "http://api.example/img/1.jpg");
		// Each button gets a fresh activity because a click finishes the one it belongs to.
		for (int button : new int[] {R.id.share_cancel, R.id.share_to_friend, R.id.share_to_friends}) {
			WXEntryActivity sheet = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
			assertFalse(sheet.isFinishing());
			sheet.findViewById(button).performClick();
			assertTrue(sheet.isFinishing());
		}
	}

	@Test
	public void authorizePageStoresTheRedirectedTokenUnderTheUsersKey() throws Exception {
		UserInfo user = new UserInfo();
		user.userId = "101";
		// The token key is built from the signed-in user's id, so a user must be set before the
		// page runs. The finally block restores the statics for other tests.
		DratefenApp.userInfo = user;
		try {
			ShareConfig.authorizeUrl = "https://api.sample-app.example/oauth/authorize?client_id=7";
			// The "resultCode" extra, 5, is the result the activity sets once the token is stored.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogAuthorizeActivity.class).putExtra("resultCode", 5);
			DialogAuthorizeActivity dialog = Robolectric.buildActivity(DialogAuthorizeActivity.class, intent).setup().get();
			WebView web = (WebView) dialog.findViewById(R.dimen.com_facebook_loginview_padding_right);
			assertEquals(ShareConfig.authorizeUrl, shadowOf(web).getLastLoadedUrl());

			WebViewClient client = shadowOf(web).getWebViewClient();
			client.onPageStarted(web, ShareConfig.authorizeUrl, null);
			String redirect = "https://api.sample-app.example/oauth/done#access_token=tok42&expires_in=3600";
			// The client takes over the redirect, returning true, and loads the URL into the same
			// WebView itself.
			assertTrue(client.shouldOverrideUrlLoading(web, redirect));
			assertEquals(redirect, shadowOf(web).getLastLoadedUrl());
			long before = System.currentTimeMillis();
			// Storing happens in onPageStarted for the redirect URL: the fragment's access_token
			// and expires_in are parsed there.
			client.onPageStarted(web, redirect, null);

			String key = new ShareTokenKeys().renrenTokenKey;
			// The key is the user id, 101, followed by a fixed suffix.
			assertEquals("101_renren_access_token", key);
			String stored = PreferenceHelper.getString(key);
			assertTrue(stored, stored.startsWith("accessToken=tok42&expires_in="));
			long expires = Long.parseLong(stored.substring(stored.lastIndexOf('=') + 1));
			// The stored expiry is an absolute time in milliseconds. With expires_in=3600 it must
			// lie between the time before the call plus 3,600,000 and the current time plus
			// 3,600,000.
			assertTrue(expires >= before + 3600000L && expires <= System.currentTimeMillis() + 3600000L);
			assertEquals(5, shadowOf(dialog).getResultCode());
		} finally {
			DratefenApp.userInfo = null;
			ShareConfig.authorizeUrl = "";
		}
	}

	@Test
	public void authorizePageStoresASinaTokenUnderTheSinaKey() throws Exception {
		UserInfo user = new UserInfo();
		user.userId = "103";
		DratefenApp.userInfo = user;
		try {
			ShareConfig.authorizeUrl = "https://api.sample-app.example/oauth/authorize?client_id=7";
			DialogAuthorizeActivity dialog = Robolectric.buildActivity(DialogAuthorizeActivity.class).setup().get();
			WebView web = (WebView) dialog.findViewById(R.dimen.com_facebook_loginview_padding_right);
			// Only the URL path differs from the previous test, and it selects which key the token
			// goes under.
			shadowOf(web).getWebViewClient().onPageStarted(web, "https://api.sample-app.example/sina/done#access_token=tok7&expires_in=60", null);
			assertTrue(PreferenceHelper.getString("103_sina_access_token").startsWith("accessToken=tok7&expires_in="));
			// The renren key stays unset, so a token is written under one key only.
			assertEquals("", PreferenceHelper.getString("103_renren_access_token"));
		} finally {
			DratefenApp.userInfo = null;
			ShareConfig.authorizeUrl = "";
		}
	}

	/**
	 * Registers a package, an activity named pkg + ".Send" and a text/plain ACTION_SEND filter
	 * with the shadow package manager, so that queries for send handlers find it.
	 */
	private static void installSendApp(String pkg, String label) {
		ComponentName name = new ComponentName(pkg, pkg + ".Send");
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pkg;
		activity.name = name.getClassName();
		activity.applicationInfo = info.applicationInfo;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// addDataType declares a checked exception, which is turned into an AssertionError so
			// a bad type fails the test at once.
			throw new AssertionError(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(name, filter);
	}

	private static long serverShares(String id) {
		// The server's state is read under ApiServer.class, the same lock every test here takes
		// before touching it.
		synchronized (ApiServer.class) {
			for (Map<String, Object> a : ApiServer.state().articles) {
				// Ids are compared through String.valueOf because a stored id need not be a
				// String.
				if (id.equals(String.valueOf(a.get("id")))) {
					return ((Number) a.get("shares")).longValue();
				}
			}
		}
		// -1 means no article with that id, so a waitFor expecting counted + 1 would never pass.
		return -1;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is rendered with String.valueOf, so the list shows what the items' toString
			// gives.
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	private static IndexActivity feed(TopActivityGroup top) {
		// Returns the child activity the group registered under "Featured", or null before it has
		// started.
		return (IndexActivity) top.getLocalActivityManager().getActivity("Featured");
	}
}
