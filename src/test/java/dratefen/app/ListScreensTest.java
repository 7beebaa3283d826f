/*
 * Robolectric tests that open each list screen inside its hosting ActivityGroup and compare the
 * article ids on screen with what the in-process ApiServer holds. A test builds a group through
 * group(), may swap the visible child with show(), and then waits in rows() for the current
 * child's first page before reading ids. Expected ids come from ApiServer.state(), read under the
 * ApiServer.class lock. setUp resets the server and deletes cached pages, and logOut clears the
 * preferences and the static user, because both outlive a single test.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dratefen.app.activity.DayActivity;
import dratefen.app.activity.HistoryActivity;
import dratefen.app.activity.HotImagesActivity;
import dratefen.app.activity.ImagesActivity;
import dratefen.app.activity.LatestActivity;
import dratefen.app.activity.LoginActivity;
import dratefen.app.activity.MonthActivity;
import dratefen.app.activity.MyCollectionActivity;
import dratefen.app.activity.MyContentsActivity;
import dratefen.app.activity.MyLikeActivity;
import dratefen.app.activity.MyParticipateActivity;
import dratefen.app.activity.SuggestActivity;
import dratefen.app.activity.WeekActivity;
import dratefen.app.activity.base.GroupChildBaseListViewActivity;
import dratefen.app.activity.group.EssenceActivityGroup;
import dratefen.app.activity.group.MyCollectionActivityGroup;
import dratefen.app.activity.group.MyParticipateActivityGroup;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.cache.FileCache;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** The list screens besides the main feed, in the groups that host them (user 101 is alice). */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
	@Before
	public void setUp() throws Exception {
		AppRun.host();
		// Reset before every test because several tests change ApiServer.state(), such as adding
		// an article or emptying a user's likes.
		ApiServer.reset();
		// Cached first pages (FileCache) of earlier runs would show before the server answers.
		for (String list : "day week month latest suggest imageshot images history mycollection myContent myparticipate mylike".split(" ")) {
			// The names are the cache keys of the lists; deleting a file that does not exist just
			// returns false, which is ignored.
			FileCache.getCacheFile(RuntimeEnvironment.getApplication(), list).delete();
		}
	}

	/**
	 * The preferences and DratefenApp.userInfo outlive the test, so a logged-in user would
	 * otherwise carry into the next one.
	 */
	@After
	public void logOut() {
		PreferenceHelper.remove("userId");
		PreferenceHelper.remove("collection");
		DratefenApp.userInfo = null;
	}

	@Test
	public void essenceTabsShowTheDayWeekAndMonthLists() throws Exception {
		// Started on the Week tab, the page must hold only ids published less than 604800 seconds
		// (7 × 86400) ago; the day tab's parent is shown and tab_left's parent is hidden.
		EssenceActivityGroup group = group(EssenceActivityGroup.class, "Week");
		assertEquals(View.VISIBLE, ((View) group.findViewById(R.id.funny_day).getParent()).getVisibility());
		assertEquals(View.GONE, ((View) group.findViewById(R.id.tab_left).getParent()).getVisibility());
		assertPage(published(a -> age(a) < 7 * 86400), rows(group, WeekActivity.class));

		// Each tab click swaps the child screen, and rows() waits until the current child is that
		// tab's class, so each page is read only after its switch.
		group.findViewById(R.id.funny_month).performClick();
		assertPage(published(a -> age(a) < 30 * 86400), rows(group, MonthActivity.class));
		group.findViewById(R.id.funny_day).performClick();
		assertPage(published(a -> age(a) < 86400), rows(group, DayActivity.class));
		// The selected tab carries the tag active and the others normal.
		assertEquals("active", group.findViewById(R.id.funny_day).getTag());
		assertEquals("normal", group.findViewById(R.id.funny_month).getTag());
	}

	@Test
	public void participateGroupShowsTheCommentedArticlesAndTheLikeTab() throws Exception {
		logIn();
		final MyParticipateActivityGroup group = group(MyParticipateActivityGroup.class, null);
		Button like = (Button) group.findViewById(R.id.funny_month);
		assertEquals(group.getString(R.string.my_participate), ((Button) group.findViewById(R.id.funny_day)).getText().toString());
		assertEquals(group.getString(R.string.my_like), like.getText().toString());
		// Expected set: the aid of every comment whose user_id is 101, so an article commented
		// twice counts once, just as the HashSet of rows does.
		Set<String> commented = new HashSet<String>();
		for (Map<String, Object> comment : ApiServer.state().comments) {
			if ("101".equals(comment.get("user_id"))) {
				commented.add(String.valueOf(comment.get("aid")));
			}
		}
		assertEquals(commented, new HashSet<String>(rows(group, MyParticipateActivity.class)));

		// the Like tab lists what the user liked; a user who liked nothing gets an empty list
		like.performClick();
		assertEquals(new HashSet<String>(list(ApiServer.state().user("101").get("likes"))),
				new HashSet<String>(rows(group, MyLikeActivity.class)));
		// Same lock that published() holds while it reads the server's lists.
		synchronized (ApiServer.class) {
			ApiServer.state().user("102").put("likes", new ArrayList<String>());
		}
		// Switching the stored user to 102 and opening a fresh group straight on the Like tab
		// checks the empty case in assertLikeTab.
		PreferenceHelper.putString("userId", "102");
		assertLikeTab(group(MyParticipateActivityGroup.class, "Like"));
	}

	@Test
	public void collectionGroupShowsTheFavouritesWithAnEmptyOrAFilledCollectionPref() throws Exception {
		logIn();
		final MyCollectionActivityGroup group = group(MyCollectionActivityGroup.class, null);
		assertEquals("我收藏的", ((TextView) group.findViewById(R.dimen.thirdparty_dialog_right_margin)).getText().toString());
		// The first server user's collect list is the expected set, compared without order.
		Set<String> favourites = new HashSet<String>(list(ApiServer.state().users.get(0).get("collect")));
		assertEquals(favourites, new HashSet<String>(rows(group, MyCollectionActivity.class)));

		// A collection preference with an empty entry and a repeated id; after a refresh the rows
		// must still equal the server's favourites.
		PreferenceHelper.putString("collection", "1002,,1006,1002,");
		shown(group).getListView().startRefresh();
		// Reading before isRefreshing turns false could see the page from before the refresh.
		AppRun.waitFor(() -> !shown(group).getListView().isRefreshing());
		assertEquals(favourites, new HashSet<String>(rows(group, MyCollectionActivity.class)));
	}

	@Test
	public void listScreensStartedInAGroupShowTheirLists() throws Exception {
		logIn();
		MyCollectionActivityGroup group = group(MyCollectionActivityGroup.class, null);
		assertPage(published(a -> true), rows(show(group, LatestActivity.class), LatestActivity.class));
		assertPage(published(a -> true), rows(show(group, SuggestActivity.class), SuggestActivity.class));
		// Image screens expect only published ids whose imgurl, as a string, is non-empty.
		Set<String> images = published(a -> String.valueOf(a.get("imgurl")).length() > 0);
		assertPage(images, rows(show(group, HotImagesActivity.class), HotImagesActivity.class));
		assertPage(images, rows(show(group, ImagesActivity.class), ImagesActivity.class));
		// end is midnight, in the system zone, of the day after today's date one year back, in
		// epoch seconds; History keeps timestamps strictly before it, so everything up to the
		// close of that day a year ago qualifies.
		long end = LocalDate.now().minusYears(1).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		Set<String> yearAgo = published(a -> ((Number) a.get("timestamp")).longValue() < end);
		// Without an old article, assertPage would expect zero rows and check nothing.
		assertFalse(yearAgo.isEmpty());
		assertPage(yearAgo, rows(show(group, HistoryActivity.class), HistoryActivity.class));

		// My Contents expects every article by user 101 whatever its state or type, unlike
		// published(), and the whole set rather than a first page.
		Set<String> works = new HashSet<String>();
		for (Map<String, Object> article : ApiServer.state().articles) {
			if ("101".equals(article.get("user_id"))) {
				works.add(String.valueOf(article.get("id")));
			}
		}
		assertEquals(works, new HashSet<String>(rows(show(group, MyContentsActivity.class), MyContentsActivity.class)));
		List<String> texts = new ArrayList<String>();
		AppRun.texts(shown(group).getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains("Knock knock. Who is there? Lettuce. Lett"));
		assertTrue(texts.toString(), texts.contains(group.getString(R.string.date_recent)));

		// a new work comes first after a refresh, in a row view the list shows again
		Map<String, Object> work = FeedTest.article("1101", "", "", System.currentTimeMillis() / 1000L);
		// Timestamped now and owned by user 101, so after the refresh it belongs in My Contents.
		work.put("user_id", "101");
		synchronized (ApiServer.class) {
			ApiServer.state().articles.add(work);
		}
		shown(group).getListView().startRefresh();
		AppRun.waitFor(() -> !shown(group).getListView().isRefreshing());
		texts.clear();
		AppRun.texts(shown(group).getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains("Article 1101"));
	}

	@Test
	public void menuRowsFromAnotherGroupOpenTheFeedAboutAndExitInTheMainGroupAndTheLogin() throws Exception {
		EssenceActivityGroup group = group(EssenceActivityGroup.class, null);
		// Waits for the day page so the group has finished its first load before its menu is used.
		rows(group, DayActivity.class);
		// Row 1 leads to the main group; the wait lets its Hot child appear before the title is
		// read.
		final TopActivityGroup top = fromMenu(group, 1);
		AppRun.waitFor(() -> top.getLocalActivityManager().getActivity("Hot") != null);
		assertEquals(top.getString(R.string.title_hot), ((TextView) top.findViewById(R.id.categoryTitle)).getText().toString());

		ListView menu = (ListView) group.findViewById(R.id.menuList);
		// Row 7 starts the login screen straight from this group.
		menu.getAdapter().getView(7, null, menu).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());

		TopActivityGroup about = fromMenu(group, 5);
		assertTrue(about.getLocalActivityManager().getActivity("about") instanceof About);
		assertEquals("About", ((TextView) about.findViewById(R.id.categoryTitle)).getText().toString());
		// Each round opens a new main group through row 8 and answers its exit dialog: the
		// negative button leaves it running, the positive one finishes it.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			TopActivityGroup exit = fromMenu(group, 8);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Do you want to Exit?", ((TextView) dialog.findViewById(R.id.updateMessage)).getText().toString());
			dialog.getButton(button).performClick();
			AppRun.waitFor(() -> !dialog.isShowing());
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, exit.isFinishing());
		}
	}

	/** The main group that a side menu row of another group starts. */
	private static TopActivityGroup fromMenu(Activity group, int row) {
		// getView with a null convertView builds a fresh row to click, so the test does not depend
		// on the menu having been laid out.
		ListView menu = (ListView) group.findViewById(R.id.menuList);
		menu.getAdapter().getView(row, null, menu).performClick();
		// Returns the oldest started intent not yet read; every click's intent is read right after
		// it, so this is the one from the row just clicked.
		Intent next = shadowOf(group).getNextStartedActivity();
		assertEquals(TopActivityGroup.class.getName(), next.getComponent().getClassName());
		// Built with that intent so its extras reach the group as on a real start.
		return Robolectric.buildActivity(TopActivityGroup.class, next).setup().get();
	}

	private static void logIn() {
		PreferenceHelper.putString("userId", "101");
	}

	private static <T extends Activity> T group(Class<T> group, String subActivity) {
		Intent intent = new Intent();
		if (subActivity != null) {
			intent.putExtra("subActivity", subActivity);
		}
		return Robolectric.buildActivity(group, intent).setup().get();
	}

	/** Starts a list screen in the group's flipper, as the groups start theirs. */
	private static ActivityGroup show(ActivityGroup group, Class<?> screen) {
		ViewGroup flipper = (ViewGroup) group.findViewById(R.id.containerBody);
		// Emptied first so the flipper holds only the new screen's window; the simple class name
		// is the id, and the started screen becomes the current activity that shown() returns.
		flipper.removeAllViews();
		flipper.addView(group.getLocalActivityManager().startActivity(screen.getSimpleName(), new Intent(group, screen)).getDecorView());
		return group;
	}

	private static GroupChildBaseListViewActivity shown(ActivityGroup group) {
		return (GroupChildBaseListViewActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	/** The ids of the rows the group's list screen shows once its first page is in. */
	private static List<String> rows(final ActivityGroup group, final Class<?> screen) throws Exception {
		// A count above 2 means at least one article besides the first and last positions, which
		// the loop skips; with a count of 12, positions 1 to 10 give 10 ids.
		AppRun.waitFor(() -> screen.isInstance(shown(group)) && shown(group).getListView().getAdapter().getCount() > 2);
		ListAdapter adapter = shown(group).getListView().getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			ids.add(((Article) adapter.getItem(i)).id);
		}
		return ids;
	}

	private static void assertLikeTab(final ActivityGroup group) throws Exception {
		// Once the Like child stops refreshing, a count of 2 leaves only the two positions rows()
		// skips, and the last child view must be hidden.
		AppRun.waitFor(() -> shown(group) instanceof MyLikeActivity && !shown(group).getListView().isRefreshing());
		ListView list = shown(group).getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, list.getChildAt(list.getChildCount() - 1).getVisibility());
	}

	/** A first page: up to 10 rows, all of them in the expected set. */
	private static void assertPage(Set<String> expected, List<String> rows) {
		// The expected count is the smaller of 10 and the set size: 3 matching articles demand 3
		// rows, 25 demand exactly 10; order is not checked.
		assertEquals(rows.toString(), Math.min(10, expected.size()), rows.size());
		assertTrue(rows + " in " + expected, expected.containsAll(rows));
	}

	private static Set<String> published(Predicate<Map<String, Object>> keep) {
		Set<String> ids = new HashSet<String>();
		synchronized (ApiServer.class) {
			for (Map<String, Object> article : ApiServer.state().articles) {
				// Unpublished articles and ads are left out of every expected set before the
				// test's own filter runs.
				if ("published".equals(article.get("state")) && !"ad".equals(article.get("type")) && keep.test(article)) {
					ids.add(String.valueOf(article.get("id")));
				}
			}
		}
		return ids;
	}

	private static long age(Map<String, Object> article) {
		// Now in epoch seconds minus the article's timestamp; any Number type for the timestamp
		// works.
		return System.currentTimeMillis() / 1000L - ((Number) article.get("timestamp")).longValue();
	}

	@SuppressWarnings("unchecked")
	private static List<String> list(Object value) {
		return (List<String>) value;
	}
}
