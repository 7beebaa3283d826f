/*
 * Robolectric tests of the main screen's side menu and title-bar buttons, each started through
 * AppRun.start(). Rows are reached with row(), which waits for the menu to lay them out, and keys
 * go through key(), which sends a down and an up event. Whether the menu is open is read from the
 * static MenuHorizontalScrollView.menuOpened, and started activities from the shadow's queue of
 * started intents.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dratefen.app.activity.LoginActivity;
import dratefen.app.activity.UserDetailsActivity;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.activity.publish.Publish;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.widget.slidingmenu.ui.MenuHorizontalScrollView;
import dratefen.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/** PreferenceHelper keeps its SharedPreferences, and the app its statics, for the whole JVM. */
	@After
	public void forgetUserAndLanguage() {
		// Reset here because the language test leaves pt in both the saved preference and the
		// AppConfig.language static.
		PreferenceHelper.putString("language", "en");
		PreferenceHelper.remove("userId");
		AppConfig.language = "en";
		DratefenApp.userInfo = null;
	}

	@Test
	public void menuSlidesFromButtonTitleMenuKeyAndBackAndHighlightsTheFeed() throws Exception {
		TopActivityGroup top = AppRun.start();
		// The menu opens from the left button, closes from a title tap, opens on MENU and closes
		// on BACK; a BACK that only closes the menu shows no exit toast.
		assertFalse(MenuHorizontalScrollView.menuOpened);
		top.findViewById(R.id.leftBtn).performClick();
		assertTrue(MenuHorizontalScrollView.menuOpened);
		top.findViewById(R.id.categoryTitle).performClick();
		assertFalse(MenuHorizontalScrollView.menuOpened);
		key(top, KeyEvent.KEYCODE_MENU);
		assertTrue(MenuHorizontalScrollView.menuOpened);
		key(top, KeyEvent.KEYCODE_BACK);
		assertFalse(MenuHorizontalScrollView.menuOpened);
		assertNull(ShadowToast.getLatestToast());

		top.findViewById(R.id.leftBtn).performClick();
		// Row 1 switches to Hot and moves the highlight off row 0; the random button then switches
		// to the Random child and highlights row 3.
		row(top, 1).performClick();
		AppRun.waitFor(() -> true);
		assertFalse(MenuHorizontalScrollView.menuOpened);
		assertEquals("Hot", title(top));
		assertTrue(highlighted(top, 1));
		assertFalse(highlighted(top, 0));
		top.findViewById(R.id.randomBtn).performClick();
		AppRun.waitFor(() -> true);
		assertEquals("Random", title(top));
		assertTrue(highlighted(top, 3));
		assertFalse(highlighted(top, 1));
	}

	@Test
	public void aboutRowEmbedsTheAboutPageAndBackOpensTheMenu() throws Exception {
		TopActivityGroup top = AppRun.start();
		top.findViewById(R.id.leftBtn).performClick();
		row(top, 5).performClick();
		AppRun.waitFor(() -> true);
		// The About child is registered as about and gets the same name as its targetPage extra.
		About about = (About) top.getLocalActivityManager().getActivity("about");
		assertEquals("about", about.getIntent().getStringExtra("targetPage"));
		assertEquals("About", title(top));
		// On the About page the refresh and random buttons are hidden, and the HTML reaches the
		// WebView through loadDataWithBaseURL.
		assertEquals(View.GONE, top.findViewById(R.id.refreshBtn).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.randomBtn).getVisibility());
		WebView page = (WebView) about.findViewById(R.dimen.com_facebook_loginview_padding_left);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Funny pictures and jokes"));
		// BACK on the About page opens the menu instead of leaving the app.
		key(top, KeyEvent.KEYCODE_BACK);
		assertTrue(MenuHorizontalScrollView.menuOpened);
		assertFalse(top.isFinishing());
	}

	@Test
	public void languageRowSavesTheChoiceAndTheScreenComesBackInIt() throws Exception {
		TopActivityGroup top = AppRun.start();
		top.findViewById(R.id.leftBtn).performClick();
		row(top, 6).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Select language", shadowOf(dialog).getTitle().toString());
		// Position 0 is checked because the saved language is en; choosing position 1 stores pt
		// and redraws the title and the menu in it.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		AppRun.waitFor(() -> true);
		assertFalse(dialog.isShowing());
		assertEquals("pt", PreferenceHelper.getString("language"));
		assertEquals("pt", AppConfig.language);
		assertEquals("Destaques", title(top));
		assertEquals("Sair", ((TextView) row(top, 8).findViewById(R.id.menuText)).getText().toString());
	}

	@Test
	public void accountRowAndHeaderOpenLoginOrTheRestoredUsersSettings() throws Exception {
		TopActivityGroup top = AppRun.start();
		top.findViewById(R.id.leftBtn).performClick();
		// Logged out, the account row, the header icon and the settings button each start the
		// login screen with stay set to true; each click's intent is read before the next click.
		row(top, 7).performClick();
		assertLogin(shadowOf(top).getNextStartedActivity());
		top.findViewById(R.id.userIcon).performClick();
		assertLogin(shadowOf(top).getNextStartedActivity());
		top.findViewById(R.id.setting).performClick();
		assertLogin(shadowOf(top).getNextStartedActivity());
		assertEquals("Log in", ((TextView) top.findViewById(R.id.userName)).getText().toString());

		// Storing the first server user's id, login and icon as preferences and starting again
		// fills the header from them; the icon arrives later as a 96-pixel-wide bitmap.
		Map<String, Object> alice = ApiServer.state().users.get(0);
		PreferenceHelper.putString("userId", (String) alice.get("id"));
		PreferenceHelper.putString("username", (String) alice.get("login"));
		PreferenceHelper.putString("userIcon", (String) alice.get("icon"));
		TopActivityGroup restored = AppRun.start();
		assertEquals("alice", ((TextView) restored.findViewById(R.id.userName)).getText().toString());
		ImageView icon = (ImageView) restored.findViewById(R.id.userIcon);
		AppRun.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// With a user stored, settings opens the user details screen instead of login.
		restored.findViewById(R.id.setting).performClick();
		Intent settings = shadowOf(restored).getNextStartedActivity();
		assertEquals(UserDetailsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("userLayout", settings.getStringExtra("source"));
	}

	@Test
	public void exitRowAsksAndBackTwiceWithinThreeSecondsExits() throws Exception {
		TopActivityGroup top = AppRun.start();
		top.findViewById(R.id.leftBtn).performClick();
		row(top, 8).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to Exit?", ((TextView) dialog.findViewById(R.id.updateMessage)).getText().toString());
		// The negative button closes the dialog and keeps the screen; the positive one finishes
		// it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.waitFor(() -> !dialog.isShowing());
		assertFalse(top.isFinishing());
		row(top, 8).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> top.isFinishing());

		TopActivityGroup again = AppRun.start();
		// The first BACK only shows a toast; after 3000 ms of idle time that press no longer
		// counts, so the next BACK is a new first press and only the third finishes.
		key(again, KeyEvent.KEYCODE_BACK);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		key(again, KeyEvent.KEYCODE_BACK);
		assertFalse(again.isFinishing());
		key(again, KeyEvent.KEYCODE_BACK);
		assertTrue(again.isFinishing());
	}

	@Test
	public void publishButtonStartsPublishForAnArticle() throws Exception {
		TopActivityGroup top = AppRun.start();
		top.findViewById(R.id.rightBtn).performClick();
		Intent publish = shadowOf(top).getNextStartedActivity();
		assertEquals(Publish.class.getName(), publish.getComponent().getClassName());
		assertEquals("article", publish.getStringExtra("flag"));
	}

	private static void assertLogin(Intent intent) {
		assertNotNull(intent);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("true", intent.getStringExtra("stay"));
	}

	private static void key(TopActivityGroup top, int code) throws Exception {
		// Both events are sent, as a real key press gives both.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppRun.waitFor(() -> true);
	}

	private static String title(TopActivityGroup top) {
		return ((TextView) top.findViewById(R.id.categoryTitle)).getText().toString();
	}

	private static View row(TopActivityGroup top, int position) throws Exception {
		ListView menu = (ListView) top.findViewById(R.id.menuList);
		// getChildAt counts from the first visible row, so position matches the menu row only
		// while the list is unscrolled; the wait lasts until that many rows are laid out.
		AppRun.waitFor(() -> menu.getChildCount() > position);
		return menu.getChildAt(position);
	}

	private static boolean highlighted(TopActivityGroup top, int position) throws Exception {
		Drawable background = row(top, position).findViewById(R.id.itembg).getBackground();
		// A row is highlighted when its itembg background was inflated from
		// side_menu_background_active; no background counts as not highlighted.
		return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.side_menu_background_active;
	}
}
