/*
 * Robolectric tests of signing in, registering and signing out against ApiServer. They cover an
 * email login opened by a vote and the vote's replay, local form checks, restoring a saved login
 * at start, registration, the Parse Facebook and PlusClient test accounts, and cancelling a login.
 * signedOut() runs around every test: it prepares the host again and clears the stored keys, the
 * app's user fields, the votes and both test accounts. Helpers fill and submit a form, pop the
 * next started intent, and find the feed's first row and its article id. Server state is read
 * while holding the ApiServer class lock.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.gms.plus.PlusClient;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import dratefen.app.activity.IndexActivity;
import dratefen.app.activity.LoginActivity;
import dratefen.app.activity.RegisterActivity;
import dratefen.app.activity.UserDetailsActivity;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.model.Article;
import dratefen.app.utils.PreferenceHelper;
import dratefen.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The preference keys a login writes; signedOut removes each one, and the logout test expects
	 * each to read "" afterwards.
	 */
	private static final String[] USER_KEYS = {"logintype", "username", "userId", "userIcon", "email"};

	/**
	 * Runs both before and after each test, so a stored login, a parked vote or a test account
	 * left by one test, even a failed one, never reaches the next.
	 */
	@Before
	@After
	public void signedOut() throws Exception {
		// host() sets up the server, storage and fresh singletons before the server's data is
		// reset.
		AppRun.host();
		ApiServer.reset();
		for (String key : USER_KEYS) {
			PreferenceHelper.remove(key);
		}
		DratefenApp.userInfo = null;
		DratefenApp.loginCancelled = false;
		DratefenApp.votes.clear();
		ParseUser.logOut();
		ParseFacebookUtils.setTestAccount(null, null);
		PlusClient.setTestAccount(null, null, null);
	}

	/**
	 * A vote made while logged out opens the login screen. After a login and a resume of the feed,
	 * the parked vote is sent and push registration happens exactly once.
	 */
	@Test
	public void emailLoginFromAVoteReplaysTheVoteAndRegistersPush() throws Exception {
		TopActivityGroup top = AppRun.start();
		View row = firstRow(top);
		// The article id is read before voting, because the replayed vote shows up in votes under
		// that id plus "_up".
		String id = articleId(top, row);
		row.findViewById(R.id.voteUp).performClick();
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The feed is paused while the login screen is in front, so the resume after it is the
		// point where the replay is awaited.
		new Instrumentation().callActivityOnPause(top);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		submit(login, "alice", "alice123");
		// The login request runs in the background; waitFor drives the main looper until the login
		// screen closes.
		AppRun.waitFor(() -> login.isFinishing());
		assertEquals("101", DratefenApp.userInfo.userId);
		assertEquals("alice", DratefenApp.userInfo.userName);

		new Instrumentation().callActivityOnResume(top);
		AppRun.waitFor(() -> DratefenApp.votes.containsKey(id + "_up"));
		// Exactly one stored token carries a "msgid" entry once the login has registered for push.
		AppRun.waitFor(() -> pushRegistrations() == 1);
	}

	/**
	 * Local checks stop bad input before any request; a wrong password shows the server's message.
	 */
	@Test
	public void formChecksAndWrongPasswordSendNothingOrShowTheServersMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The view looked up under this id is the one the checks animate, so its animation marks a
		// refused submit.
		View fields = login.findViewById(R.dimen.image_avatar_size);
		submit(login, "", "x");
		// An empty name is refused with only an animation: no toast and no request.
		assertNotNull("empty name shakes", fields.getAnimation());
		// Cleared so that the later animation assertion can only pass through the password check.
		fields.setAnimation(null);
		// A quote character in the name is refused with a toast.
		submit(login, "al'ice", "x");
		assertEquals("用户名不能包含特殊字符", ShadowToast.getTextOfLatestToast());
		// A password of a single space counts as empty and is refused the same way.
		submit(login, "alice", " ");
		assertNotNull("empty password shakes", fields.getAnimation());
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the submit stops before the loading indicator appears; the old
		// network info is kept so it can be restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		submit(login, "alice", "alice123");
		assertEquals(View.GONE, login.findViewById(R.id.topLoading).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		submit(login, "alice", "wrong");
		// A wrong password shows the server's own text, clears the password field, keeps the
		// screen open and sets no user.
		AppRun.waitFor(() -> "wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) login.findViewById(R.id.passwd)).getText().toString());
		assertFalse(login.isFinishing());
		assertNull(DratefenApp.userInfo);
	}

	/**
	 * A login saved to preferences comes back on the next start, email and icon included, even
	 * though the in-memory user was cleared.
	 */
	@Test
	public void emailLoginIsRestoredAfterARestart() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("stay", "true")).setup().get();
		submit(login, "bob", "bob456");
		AppRun.waitFor(() -> login.isFinishing());
		// Clearing the in-memory user leaves only the saved values, so the values asserted below
		// must come from what start() restores.
		DratefenApp.userInfo = null;

		AppRun.start();
		assertEquals("102", DratefenApp.userInfo.userId);
		assertEquals("bob", DratefenApp.userInfo.userName);
		assertEquals("bob@mail.example", DratefenApp.userInfo.email);
		assertEquals("http://api.example/img/avatar2.png", DratefenApp.userInfo.userIcon);
	}

	/**
	 * Registering adds the name on the server; registering a taken name shows the server's message
	 * and clears the password.
	 */
	@Test
	public void registerAddsANewNameAndShowsTheServersMessageForATakenOne() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		submit(register, "carol", "pw");
		// Registration has ended once the loading indicator is no longer visible; only then is the
		// server's user list checked.
		AppRun.waitFor(() -> register.findViewById(R.id.topLoading).getVisibility() != View.VISIBLE);
		assertNotNull(userByLogin("carol"));

		submit(register, "alice", "pw");
		AppRun.waitFor(() -> "login already taken".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) register.findViewById(R.id.passwd)).getText().toString());
	}

	/**
	 * A newly registered name can sign in, and its saved login is restored at start even though it
	 * has no email.
	 */
	@Test
	public void aNewNameSignsInWithItsPasswordAndIsRestoredWithoutAnEmail() throws Exception {
		submit(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "carol", "carol789");
		AppRun.waitFor(() -> userByLogin("carol") != null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("stay", "true")).setup().get();
		submit(login, "carol", "carol789");
		// Waits for either outcome, so a failed login shows its toast text as the assertion
		// message instead of timing out.
		AppRun.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), login.isFinishing());
		DratefenApp.userInfo = null;

		AppRun.start();
		assertNotNull(DratefenApp.userInfo);
		assertEquals("carol", DratefenApp.userInfo.userName);
	}

	/**
	 * The header's user icon opens the login; a Facebook login then shows the details screen, and
	 * logging out clears everything.
	 */
	@Test
	public void facebookLoginFromTheHeaderShowsTheUserAndLogoutReturnsToLogin() throws Exception {
		TopActivityGroup top = AppRun.start();
		top.findViewById(R.id.userIcon).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
		login.findViewById(R.id.authButton).performClick();
		// Without a test account the button cancels: nothing is started, the screen stays open and
		// no user is set.
		assertNull("no account: cancelled", nextStarted());
		assertFalse(login.isFinishing());
		assertNull(DratefenApp.userInfo);

		ParseFacebookUtils.setTestAccount("100001", "Alice Example");
		login.findViewById(R.id.authButton).performClick();
		Intent next = nextStarted();
		assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
		UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, next).setup().get();
		assertEquals("Alice Example", ((TextView) details.findViewById(R.id.userName)).getText().toString());
		ImageView picture = (ImageView) ((ViewGroup) details.findViewById(R.id.userProfilePicture)).getChildAt(0);
		// The profile picture loads in the background, so the test waits until the ImageView holds
		// a bitmap.
		AppRun.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals("facebook", PreferenceHelper.getString("logintype"));
		assertEquals("100001", DratefenApp.userInfo.userId);

		// Logout starts the login screen, clears the in-memory user and sets every stored user key
		// to "".
		details.findViewById(R.id.logoutButton).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(DratefenApp.userInfo);
		for (String key : USER_KEYS) {
			assertEquals(key, "", PreferenceHelper.getString(key));
		}
	}

	/**
	 * A PlusClient test account set before the screen is built signs in during setup, with no
	 * click; sign-out then clears the user and shows the sign-in button again.
	 */
	@Test
	public void googleSignInSavesTheUserAndSignOutClearsIt() throws Exception {
		PlusClient.setTestAccount("g-7", "Gina", "http://api.example/img/avatar2.png");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("stay", "true")).setup().get();
		assertEquals("google", PreferenceHelper.getString("logintype"));
		assertEquals("Gina", PreferenceHelper.getString("username"));
		assertEquals("g-7", DratefenApp.userInfo.userId);
		View signOut = login.findViewById(R.id.sign_out_button);
		assertEquals(View.VISIBLE, signOut.getVisibility());

		signOut.performClick();
		assertNull(DratefenApp.userInfo);
		assertEquals("", PreferenceHelper.getString("logintype"));
		assertEquals("", PreferenceHelper.getString("userId"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
	}

	/**
	 * Leaving the login by the left button, or by back, sets loginCancelled; the vote parked
	 * before that is dropped, but a vote parked later is replayed after a real login.
	 */
	@Test
	public void cancelByBackOrTheLeftButtonKeepsAParkedVoteFromReplayingButNotTheNextOne() throws Exception {
		TopActivityGroup top = AppRun.start();
		View row = firstRow(top);
		String id = articleId(top, row);
		row.findViewById(R.id.voteUp).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
		// The left button finishes the screen and marks the login as cancelled.
		login.findViewById(R.id.leftBtn).performClick();
		assertTrue(login.isFinishing());
		assertTrue(DratefenApp.loginCancelled);
		new Instrumentation().callActivityOnResume(top);
		// With a condition that already holds, waitFor only runs the main looper until idle and
		// waits for the feed cache thread.
		AppRun.waitFor(() -> true);
		// No intent may follow, because a replayed vote while still logged out would start the
		// login again.
		assertNull("a replay, still logged out, would open the login again", nextStarted());

		// the next vote is replayed after a login
		row.findViewById(R.id.voteUp).performClick();
		new Instrumentation().callActivityOnPause(top);
		// The second vote parks again and opens a new login; this time the login succeeds.
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
		submit(second, "alice", "alice123");
		AppRun.waitFor(() -> second.isFinishing());
		new Instrumentation().callActivityOnResume(top);
		AppRun.waitFor(() -> DratefenApp.votes.containsKey(id + "_up"));

		// Back, as a down and an up key event, finishes the screen and sets loginCancelled as the
		// left button does.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertTrue(DratefenApp.loginCancelled);
	}

	static void submit(android.app.Activity form, String name, String pass) {
		((EditText) form.findViewById(R.id.userName)).setText(name);
		((EditText) form.findViewById(R.id.passwd)).setText(pass);
		// Both fields are set before the click; the view under this id is the one the forms treat
		// as submit.
		form.findViewById(R.dimen.addimage_padding_vertical).performClick();
	}

	/**
	 * Pops the next intent started anywhere in the application, or null when none is left; each
	 * call consumes one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static IndexActivity feed(TopActivityGroup top) {
		// The feed is the embedded activity the group's LocalActivityManager holds under the id
		// "Featured".
		return (IndexActivity) top.getLocalActivityManager().getActivity("Featured");
	}

	private static View firstRow(TopActivityGroup top) throws Exception {
		// Waits until the adapter has more than two items and more than two child views are laid
		// out; child 0 is the header holder, so child 1 is the first article row.
		AppRun.waitFor(() -> feed(top) != null && feed(top).getListView().getAdapter().getCount() > 2
				&& feed(top).getListView().getChildCount() > 2);
		return feed(top).getListView().getChildAt(1);
	}

	private static String articleId(TopActivityGroup top, View row) {
		ListView list = feed(top).getListView();
		// Maps the row view back to its adapter position; the item there is an Article, whose id
		// is returned.
		return ((Article) list.getAdapter().getItem(list.getPositionForView(row))).id;
	}

	private static long pushRegistrations() {
		synchronized (ApiServer.class) {
			// Counts the stored tokens that carry a "msgid" entry.
			return ApiServer.state().tokens.stream().filter(t -> t.containsKey("msgid")).count();
		}
	}

	private static Map<String, Object> userByLogin(String login) {
		synchronized (ApiServer.class) {
			return ApiServer.state().userByLogin(login);
		}
	}
}
