/*
 * Starts the app through AppRun against ApiServer and exercises the main screen's feed list. It
 * covers the drawer rows, tabs, refresh and random buttons, pull-to-refresh, load more, the
 * offline cache, thumbnail and full image downloads, the taps that open viewers, and the GCService
 * clean-up. The field top holds the TopActivityGroup returned by AppRun.start. The helpers feed,
 * ids, row and footer read the current IndexActivity and its ListView through it, and waitLoaded
 * blocks until a load has finished. Tests reshape the server's articles with article and
 * featureOnly under the ApiServer.class lock, then assert on the views, the started intents,
 * FileCache, FileDatabase and DratefenApp's static fields.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import dratefen.app.utils.CommonUtil;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dratefen.app.activity.IndexActivity;
import dratefen.app.activity.group.SplashGroup;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.cache.FileCache;
import dratefen.app.database.FileDatabase;
import dratefen.app.model.Article;
import dratefen.app.service.GCService;
import dratefen.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main screen's feeds (issue 3), from the app's start against the API replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * Replaced whenever a test calls AppRun.start again, so the helpers always read the group of
	 * the latest start.
	 */
	private TopActivityGroup top;

	@Before
	public void seed() throws Exception {
		AppRun.host();
		ApiServer.reset();
	}

	private static IndexActivity feed(TopActivityGroup top) {
		// This can be null before the group has started a child activity, which is why waitLoaded
		// checks it first.
		return (IndexActivity) top.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> ids(IndexActivity feed) {
		List<String> ids = new ArrayList<String>();
		ListView list = feed.getListView();
		// Adapter position 0 is the header holder and the last position is the footer, so only
		// article rows are collected; a count of 2 yields an empty list.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			ids.add(((Article) list.getAdapter().getItem(i)).id);
		}
		return ids;
	}

	private void startAndLoad() throws Exception {
		top = AppRun.start();
		waitLoaded();
	}

	/** Waits for the load the parent's spinner or the list's header stands for. */
	private void waitLoaded() throws Exception {
		// A load counts as finished only when the list is not refreshing, the parent's spinner is
		// not visible and at least one article is listed, so an empty feed would never satisfy
		// this.
		AppRun.waitFor(() -> feed(top) != null && !feed(top).getListView().isRefreshing()
				&& top.findViewById(R.id.topLoading).getVisibility() != View.VISIBLE && ids(feed(top)).size() > 0);
	}

	private String title() {
		return ((TextView) top.findViewById(R.id.categoryTitle)).getText().toString();
	}

	/**
	 * Builds a server article map that is featured, has 1000 up votes and is stamped with the
	 * given timestamp; the timestamp decides order where tests list several articles.
	 */
	static Map<String, Object> article(String id, String img, String sample, long timestamp) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", id);
		a.put("type", "image");
		a.put("title", "Article " + id);
		a.put("imgurl", img);
		a.put("imgsample", sample);
		a.put("width", 240);
		a.put("height", 240);
		a.put("timestamp", timestamp);
		a.put("up", 1000);
		a.put("featured", true);
		return a;
	}

	/** Only the given articles are featured. */
	static void featureOnly(Map<String, Object>... articles) {
		// Existing articles lose their featured flag but stay on the server, and the given ones
		// are appended, so the Featured feed lists only those.
		synchronized (ApiServer.class) {
			for (Map<String, Object> a : ApiServer.state().articles) {
				a.put("featured", false);
			}
			for (Map<String, Object> a : articles) {
				ApiServer.state().articles.add(a);
			}
		}
	}

	@Test
	public void drawerRowsSwitchTheFeed() throws Exception {
		startAndLoad();
		ListView menu = (ListView) top.findViewById(R.id.menuList);
		String[] titles = {"Featured", "Hot", "Fresh", "Random"};
		String[] first = {"1001", "1019", "1001", null};
		// Rows are clicked from Random (3) down to Featured (0), so every click changes the feed,
		// since the app starts on Featured.
		for (int row = 3; row >= 0; row--) {
			menu.getAdapter().getView(row, null, menu).performClick();
			waitLoaded();
			assertEquals(titles[row], title());
			Intent intent = feed(top).getIntent();
			assertEquals(titles[row], top.getLocalActivityManager().getCurrentId());
			assertEquals("http://api.laughbox.example/" + titles[row].toLowerCase() + "/", intent.getStringExtra("targetDataUrl"));
			assertEquals(titles[row].toLowerCase(), intent.getStringExtra("cacheUniqueName"));
			// Only the Random row must carry both the shuffle and random extras.
			assertEquals(row == 3, intent.getBooleanExtra("shuffle", false) && intent.getBooleanExtra("random", false));
			// The first id of the Random row is null, because its order is shuffled and cannot be
			// asserted.
			if (first[row] != null) {
				assertEquals(first[row], ids(feed(top)).get(0));
			}
		}
	}

	@Test
	public void tabsAndRandomButtonLoadTheirFeedAndRestyleTheTabs() throws Exception {
		startAndLoad();
		int[] tabs = {R.id.tab_left, R.id.tab_center, R.id.tab_right};
		// the center tab asks for Latest, which loadCategory makes Featured; the right tab is Fresh
		String[] loads = {"Hot", "Featured", "Fresh"};
		for (int t = 0; t < tabs.length; t++) {
			top.findViewById(tabs[t]).performClick();
			waitLoaded();
			assertEquals(loads[t], title());
			assertEquals(loads[t], feed(top).getIntent().getStringExtra("category"));
			for (int other = 0; other < tabs.length; other++) {
				View tab = top.findViewById(tabs[other]);
				// Exactly one tab, the one just clicked, has the "active" tag and background; the
				// other two are back to "normal".
				assertEquals(other == t ? "active" : "normal", tab.getTag());
				assertEquals(other == t ? R.drawable.top_tab_active : R.drawable.top_tab_normal,
						shadowOf(tab.getBackground()).getCreatedFromResId());
			}
		}
		top.findViewById(R.id.randomBtn).performClick();
		waitLoaded();
		assertEquals("Random", title());
		assertTrue(feed(top).getIntent().getBooleanExtra("shuffle", false));
	}

	@Test
	public void refreshButtonShowsTheSpinnerUntilTheFeedReloads() throws Exception {
		startAndLoad();
		// The only featured article is set up after the first load, so 9101 can appear only
		// through the forced refresh.
		featureOnly(article("9101", "", "", System.currentTimeMillis() / 1000L));
		top.findViewById(R.id.refreshBtn).performClick();
		// These are checked right after the click and before any wait: the spinner is visible at
		// once and both buttons are hidden.
		assertEquals(View.VISIBLE, top.findViewById(R.id.topLoading).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.refreshBtn).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.randomBtn).getVisibility());
		assertTrue(feed(top).getIntent().getBooleanExtra("forcerefresh", false));
		AppRun.waitFor(() -> ids(feed(top)).equals(Arrays.asList("9101")));
		assertEquals(View.GONE, top.findViewById(R.id.topLoading).getVisibility());
		assertEquals(View.VISIBLE, top.findViewById(R.id.refreshBtn).getVisibility());
		assertEquals(View.VISIBLE, top.findViewById(R.id.randomBtn).getVisibility());
	}

	/** The list's footer (load more / no more). */
	private static TextView footer(ListView list) {
		// Asks the adapter for the view at its last position, the footer, rather than reading a
		// laid-out child.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** A drag down by distance px at the list's top (a row takes the down event, the list the rest). */
	private void pullDown(ListView list, int distance) throws Exception {
		// The drag must start with the list at its top, so the first visible position is awaited
		// before sending events.
		list.setSelection(0);
		AppRun.waitFor(() -> list.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		// Five events, 50 ms apart at x = 100: down at y 100, moves to 130 and 140, a move to 140
		// + distance, and up there. The whole drag is therefore 40 + distance px.
		float[] ys = {100, 130, 140, 140 + distance, 140 + distance};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void pullToRefreshReplacesAndLoadMoreAppendsWithTheServersToken() throws Exception {
		startAndLoad();
		top.findViewById(R.id.tab_left).performClick();
		waitLoaded();
		ListView list = feed(top).getListView();
		// The Hot tab's first page holds 10 articles.
		assertEquals(10, ids(feed(top)).size());
		// newer than page 1, most voted: with the page-1 token page 2 neither holds nor repeats anything
		Thread.sleep(1100);
		synchronized (ApiServer.class) {
			ApiServer.state().articles.add(article("9201", "", "", System.currentTimeMillis() / 1000L));
		}
		footer(list).performClick();
		AppRun.waitFor(() -> ids(feed(top)).size() > 10);
		List<String> twoPages = ids(feed(top));
		// Twenty distinct ids mean page 2 repeated nothing from page 1.
		assertEquals(20, new HashSet<String>(twoPages).size());
		assertFalse(twoPages.contains("9201"));

		// A 30 px pull (70 px in all) is expected to leave the list unchanged and not refreshing;
		// the 100 px pull that follows is expected to refresh.
		pullDown(list, 30);
		AppRun.waitFor(() -> true);
		assertFalse(feed(top).getListView().isRefreshing());
		assertEquals(20, ids(feed(top)).size());
		pullDown(list, 100);
		// A refresh replaces the two pages with a single fresh page of 10, with the new article
		// first.
		AppRun.waitFor(() -> ids(feed(top)).size() == 10 && !feed(top).getListView().isRefreshing());
		assertEquals("9201", ids(feed(top)).get(0));
		TextView footer = footer(list);
		// Clicks load more until the footer reads "No more", each time waiting either for more
		// rows or for that label.
		while (!footer.getText().toString().equals("No more")) {
			int before = ids(feed(top)).size();
			footer.performClick();
			AppRun.waitFor(() -> ids(feed(top)).size() > before || footer.getText().toString().equals("No more"));
		}
		// 25 published items, the ad left out
		assertEquals(25, new HashSet<String>(ids(feed(top))).size());
		// A list size equal to the distinct count shows that no page repeated an item.
		assertEquals(25, ids(feed(top)).size());
	}

	@Test
	public void loadedPageShowsAtTheNextStartWithoutTheNetwork() throws Exception {
		startAndLoad();
		List<String> shown = ids(feed(top));
		// The cache must already hold the page before the network is cut, otherwise the restart
		// would have nothing to show.
		AppRun.waitFor(() -> FileCache.readContent(top, "featured").contains("\"1022\""));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Setting the active network to null makes the device report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		synchronized (ApiServer.class) {
			// With the server emptied, the rows after the restart can only come from the cache.
			ApiServer.state().articles.clear();
		}
		top = AppRun.start();
		AppRun.waitFor(() -> true);
		assertEquals(shown, ids(feed(top)));
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, top.findViewById(R.id.topLoading).getVisibility());
	}

	@Test
	public void emptyFeedShowsNoMore() throws Exception {
		synchronized (ApiServer.class) {
			ApiServer.state().articles.clear();
		}
		top = AppRun.start();
		// waitLoaded cannot be used here, because it needs at least one listed article.
		AppRun.waitFor(() -> !feed(top).getListView().isRefreshing() && top.findViewById(R.id.topLoading).getVisibility() != View.VISIBLE);
		ListView list = feed(top).getListView();
		assertEquals(0, ids(feed(top)).size());
		assertEquals("No more", footer(list).getText().toString());
	}

	private View row(int position) throws Exception {
		ListView list = feed(top).getListView();
		// the list's header holder is adapter position 0
		AppRun.waitFor(() -> list.getLastVisiblePosition() > position);
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	@Test
	public void thumbnailAndLargeImageLoadWithProgress() throws Exception {
		String gif = "http://api.example/img/g01.gif?job6";
		// The first URL is the full image fetched by the download icon, and the second is the
		// thumbnail sample.
		featureOnly(article("9301", gif, "http://api.example/img/a01.png?job6", 100));
		startAndLoad();
		View row = row(0);
		ProgressBar thumbProgress = (ProgressBar) row.findViewById(R.id.thumbnailProgress);
		// The thumbnail is done when its bar's max is set and the bar is hidden; progress equal to
		// max means it was read in full.
		AppRun.waitFor(() -> thumbProgress.getMax() == 3403 && thumbProgress.getVisibility() == View.INVISIBLE);
		assertEquals(3403, thumbProgress.getProgress());

		View icon = row.findViewById(R.id.downloadIcon);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.downloadProgress);
		icon.performClick();
		// The download icon becomes visible again once the full image has finished.
		AppRun.waitFor(() -> progress.getMax() == 1553 && icon.getVisibility() == View.VISIBLE);
		assertEquals(1553, progress.getProgress());
		assertEquals(View.GONE, row.findViewById(R.id.downloadProgressContainer).getVisibility());
		// The finished size is recorded in FileDatabase and in DratefenApp.fileSizes, both keyed
		// by the md5 of the URL, which is also the file's name in the external cache.
		assertEquals("1553", FileDatabase.getInstance().queryAll().get(CommonUtil.md5(gif)));
		assertEquals("1553", DratefenApp.fileSizes.get(CommonUtil.md5(gif)));
		assertTrue(new File(top.getExternalCacheDir(), CommonUtil.md5(gif)).isFile());
	}

	@Test
	public void thumbnailIsDecodedAtTheScreensSize() throws Exception {
		featureOnly(article("9311", "http://api.example/img/g01.gif", "http://api.example/img/a01.png?job18", 100));
		startAndLoad();
		ImageView thumbnail = (ImageView) row(0).findViewById(R.id.thumbnail);
		AppRun.waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
		// a01.png is 400x600; the screen is 320 px wide
		assertEquals(200, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void twoRowsDownloadingAtOnceEachShowTheirOwnProgress() throws Exception {
		// Timestamps 200 and 100 put 9321 at row 0 and 9322 at row 1, which matches the order of
		// sizes.
		featureOnly(article("9321", "http://api.example/img/g01.gif?job71", "http://api.example/img/a05.png?job71", 200),
				article("9322", "http://api.example/img/a02.png?job71", "http://api.example/img/a10.png?job71", 100));
		startAndLoad();
		int[] sizes = {1553, 3825};
		// both start before the server answers either
		synchronized (ApiServer.class) {
			for (int position = 0; position < 2; position++) {
				row(position).findViewById(R.id.downloadIcon).performClick();
			}
		}
		for (int position = 0; position < 2; position++) {
			View row = row(position);
			ProgressBar progress = (ProgressBar) row.findViewById(R.id.downloadProgress);
			int size = sizes[position];
			// Each row's own bar must reach its own size, so progress from one download never
			// lands in the other row.
			AppRun.waitFor(() -> progress.getMax() == size && row.findViewById(R.id.downloadIcon).getVisibility() == View.VISIBLE);
			assertEquals(size, progress.getProgress());
		}
	}

	@Test
	public void fastScrollPastMoreLoadsThanThePoolHoldsStillLoadsTheRowsShown() throws Exception {
		// thumbnails from several hosts, so no load waits for another's connection
		String[] hosts = {"api.example", "api.laughbox.example", "api.humor-app.example", "api.sample-app.example",
				"api.app.example", "api.humorfeed.example", "api.jokebox.example", "api.service.example"};
		Map<String, Object>[] articles = new Map[20];
		// Twenty articles with ids 9610 to 9629 and timestamps 300 down to 281 list in id order;
		// their thumbnail hosts cycle through the eight entries.
		for (int i = 0; i < 20; i++) {
			articles[i] = article("96" + (10 + i), "http://api.example/img/g01.gif",
					"http://" + hosts[i % hosts.length] + "/img/a01.png?job67-" + i, 300 - i);
		}
		featureOnly(articles);
		startAndLoad();
		ListView list = feed(top).getListView();
		// Load more brings in the rest, so all 20 rows exist before scrolling.
		footer(list).performClick();
		AppRun.waitFor(() -> ids(feed(top)).size() == 20);
		// the server answers nothing meanwhile: every load started stays in the pool
		synchronized (ApiServer.class) {
			for (int i = 0; i < 20; i++) {
				final int position = i;
				list.setSelection(position);
				// Scrolls one row at a time, stopping early once the last adapter position (21,
				// the footer) is visible, because the list cannot scroll further.
				AppRun.waitFor(() -> list.getFirstVisiblePosition() == position || list.getLastVisiblePosition() == 21);
			}
		}
		// Once the lock is released, the bottom row's thumbnail must still finish loading, even
		// after many loads were started for rows scrolled past.
		ProgressBar progress = (ProgressBar) row(19).findViewById(R.id.thumbnailProgress);
		AppRun.waitFor(() -> progress.getMax() == 3403 && progress.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void feedPageIsKeptInTheAppsCacheWithoutExternalStorage() throws Exception {
		startAndLoad();
		// With external storage reported unmounted, the forced refresh must write the page under
		// getCacheDir instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		top.findViewById(R.id.refreshBtn).performClick();
		AppRun.waitFor(() -> FileCache.readContent(top, "featured").contains("\"1022\""));
		assertTrue(new File(top.getCacheDir(), "featured").isFile());
	}

	@Test
	public void failedDownloadShowsRetryThatDownloadsAgain() throws Exception {
		// the server's data in a folder of its own, so an image can be missing and then appear
		Path dir = Files.createTempDirectory("seed");
		// Copies the seed and the thumbnail only; the full image late.gif is missing at first, so
		// the download fails.
		Files.copy(Paths.get("stubs/data/seed.json"), dir.resolve("seed.json"));
		Files.copy(Paths.get("stubs/data/a01.png"), dir.resolve("a01.png"));
		// Set before ApiServer.reset and cleared in finally, followed by another reset, so later
		// tests get the default data back.
		System.setProperty("dratefen.seed", dir.resolve("seed.json").toString());
		try {
			ApiServer.reset();
			featureOnly(article("9401", "http://api.example/img/late.gif", "http://api.example/img/a01.png", 100));
			startAndLoad();
			View row = row(0);
			View icon = row.findViewById(R.id.downloadIcon);
			View retry = row.findViewById(R.id.retryView);
			icon.performClick();
			AppRun.waitFor(() -> retry.getVisibility() == View.VISIBLE);
			// While the retry view shows, the download icon is hidden.
			assertEquals(View.INVISIBLE, icon.getVisibility());

			// Copying the file in as late.gif lets the retry succeed.
			Files.copy(Paths.get("stubs/data/g01.gif"), dir.resolve("late.gif"));
			retry.performClick();
			// The retry view hides immediately on click, before the new download ends.
			assertEquals(View.GONE, retry.getVisibility());
			AppRun.waitFor(() -> icon.getVisibility() == View.VISIBLE);
			assertEquals("1553", FileDatabase.getInstance().queryAll().get(CommonUtil.md5("http://api.example/img/late.gif")));
			assertEquals(View.GONE, retry.getVisibility());
		} finally {
			System.clearProperty("dratefen.seed");
			ApiServer.reset();
		}
	}

	@Test
	public void rowTapsOpenTheViewersWithTheirExtras() throws Exception {
		featureOnly(article("9501", "http://api.example/img/a02.png", "http://api.example/img/a02.png", 200),
				article("9502", "", "", 100));
		startAndLoad();
		// Each tap is a row position and a view id, paired by index with the viewer class expected
		// in screens.
		int[][] taps = {{0, R.id.thumbnail}, {1, R.id.articleTitle}, {0, R.id.commentsBtn}};
		String[] screens = {"GalleryViewer", "SingleArticle", "SingleArticle"};
		for (int t = 0; t < taps.length; t++) {
			int position = taps[t][0];
			row(position).findViewById(taps[t][1]).performClick();
			Intent intent = shadowOf(top).getNextStartedActivity();
			assertNotNull(intent);
			assertEquals("dratefen.app.activity." + screens[t], intent.getComponent().getClassName());
			String id = position == 0 ? "9501" : "9502";
			assertEquals(id, intent.getStringExtra("article_id"));
			assertEquals(id, intent.getStringExtra("contentId"));
			assertEquals(position, intent.getIntExtra("position", -1));
			assertEquals("list", intent.getStringExtra("source"));
			assertTrue(intent.getStringExtra("ARTICLEJSON").contains("\"id\":\"" + id + "\""));
			assertEquals("http://api.laughbox.example/featured/", intent.getStringExtra("TargetDataUrl"));
			// After the first page has loaded, the viewer is told that the next page to fetch is
			// 2.
			assertEquals(2, intent.getIntExtra("pageNo", 0));
			// The tap also stores the tapped position and the loaded articles in DratefenApp's
			// static fields for the viewer to use.
			assertEquals(position, DratefenApp.currentIndex);
			assertEquals(id, ((Article) DratefenApp.funnyBeans.get(position)).id);
			assertEquals(DratefenApp.funnyBeans, DratefenApp.cachedBeans);
		}
	}

	/**
	 * Writes count one-byte files named by the md5 of URLs x0.png, x1.png and so on, and records
	 * each in FileDatabase's files table with filesize "1".
	 */
	private static File[] imageFiles(File dir, int count) throws Exception {
		File[] files = new File[count];
		for (int i = 0; i < count; i++) {
			files[i] = new File(dir, CommonUtil.md5("http://api.example/img/x" + i + ".png"));
			Files.write(files[i].toPath(), new byte[] {1});
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("fid", files[i].getName());
			row.put("filesize", "1");
			FileDatabase.getInstance().insert("files", row);
		}
		return files;
	}

	private static void runGc() throws Exception {
		ServiceController<GCService> gc = Robolectric.buildService(GCService.class).create();
		// Only create is called, and the service is done once it has stopped itself.
		AppRun.waitFor(() -> shadowOf(gc.get()).isStoppedBySelf());
	}

	@Test
	public void gcServiceDeletesImagesNoCachedFeedUses() throws Exception {
		// Creating SplashGroup is what starts GCService, as the next assert checks.
		Robolectric.buildActivity(SplashGroup.class).create();
		assertEquals(GCService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalCacheDir();
		// fewer than 50: nothing goes
		File[] files = imageFiles(dir, 49);
		runGc();
		assertEquals(49, FileDatabase.getInstance().queryAll().size());
		assertTrue(files[0].exists());

		files = imageFiles(dir, 50);
		// The cached feeds reference x3 (featured's imgurl) and x7 and x8 (hot's imgurl and
		// imgsample), so only those three files survive the run.
		FileCache.writeContent(app, "featured", "{\"ymd\":\"1\",\"data\":[{\"id\":\"1\",\"imgurl\":\"http://api.example/img/x3.png\"}]}");
		FileCache.writeContent(app, "hot", "{\"ymd\":\"1\",\"data\":[{\"id\":\"2\",\"imgurl\":\"http://api.example/img/x7.png\","
				+ "\"imgsample\":\"http://api.example/img/x8.png\"}]}");
		runGc();
		Map kept = FileDatabase.getInstance().queryAll();
		assertEquals(3, kept.size());
		for (int i = 0; i < files.length; i++) {
			boolean used = i == 3 || i == 7 || i == 8;
			assertEquals(files[i].getName(), used, files[i].exists());
			assertEquals(used, kept.containsKey(files[i].getName()));
		}
		// Clean-up removes unused image files and leaves the feed cache file itself in place.
		assertTrue(new File(dir, "featured").exists());
	}
}
