/*
 * Exercises GalleryViewer and ImageViewer against the in-process ApiServer: paging into the feed's
 * next page, download progress holding swipes, zoom scales, votes replayed after a login, save and
 * report through the More menu, and the share popup. setUp clears static app state, because
 * DratefenApp's lists and maps and PreferenceHelper's values carry between tests. Viewers are
 * opened either from a feed tap, through AppRun.tapRow, or from an intent imageViewer builds by
 * hand that matches the article page's. Touch input is synthesized with MotionEvent.obtain and
 * driven with looper idling. MediaProvider records the path the media scanner is asked to scan.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import dratefen.app.utils.CommonUtil;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dratefen.app.activity.GalleryViewer;
import dratefen.app.activity.ImageViewer;
import dratefen.app.activity.LoginActivity;
import dratefen.app.activity.SingleArticle;
import dratefen.app.activity.group.SplashGroup;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.model.Article;
import dratefen.app.model.FunnyBean;
import dratefen.app.photoview.PhotoView;
import dratefen.app.photoview.PhotoViewAttacher;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.download.ImageFetcher;
import dratefen.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	@Before
	public void setUp() throws Exception {
		// The host is prepared before the server and app statics are reset, so every test starts
		// from the same server state and an empty funnyBeans list.
		AppRun.host();
		ApiServer.reset();
		DratefenApp.resetState();
		DratefenApp.userVotes.clear();
		DratefenApp.userInfo = null;
		DratefenApp.loginCancelled = false;
		// External storage is marked mounted so saving works unless a test unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void signOut() {
		// The stored user id is removed so a login in one test does not leave the next one signed
		// in.
		PreferenceHelper.remove("userId");
	}

	@Test
	public void galleryOpensAtTheTappedRowAndSwipesOnceTheImageIsShown() throws Exception {
		// tapRow returns the intent the thumbnail tap started. Its "position" extra indexes
		// DratefenApp.funnyBeans.
		Intent intent = AppRun.tapRow(AppRun.start(), 5, R.id.thumbnail);
		assertEquals(GalleryViewer.class.getName(), intent.getComponent().getClassName());
		int position = intent.getIntExtra("position", -1);
		Article next = (Article) DratefenApp.funnyBeans.get(position + 1);
		// Placing next.id + "_up" in DratefenApp.votes makes the next page show the up button
		// "active" and the down button "enable" once it is current.
		DratefenApp.votes.put(next.id + "_up", next);

		final GalleryViewer gallery = Robolectric.buildActivity(GalleryViewer.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery);
		assertEquals(position, pager.getCurrentItem());
		assertEquals(title(intent.getStringExtra("contentId")), text(gallery, R.id.imageTitle));
		final ProgressBar progress = (ProgressBar) gallery.findViewById(R.id.progressbar);
		// Swipes are only checked once the first image is shown, meaning its progress bar is gone.
		AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
		swipe(pager);
		assertEquals(position + 1, pager.getCurrentItem());
		assertEquals(next.content, text(gallery, R.id.imageTitle));
		assertEquals("active", gallery.findViewById(R.id.support_text).getTag());
		assertEquals("enable", gallery.findViewById(R.id.down_text).getTag());

		// the download's size comes first: swiping is held from then until the image is shown
		long size = new File(ApiServer.state().dataDir, next.image.substring(next.image.lastIndexOf('/') + 1)).length();
		// The main looper runs one task at a time until the progress bar's max equals that size,
		// with a 20-second cap. The loop stops right after the size is known but before the image
		// is shown, which is the window in which a swipe must be held.
		long end = System.currentTimeMillis() + 20000;
		while (progress.getMax() != size && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		swipe(pager);
		// The swipe during the download left the pager on the same item.
		assertEquals(position + 1, pager.getCurrentItem());
		AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager lays pages side by side, so the child whose left edge is (position + 1) ×
			// width is the current page.
			if (pager.getChildAt(i).getLeft() == (position + 1) * pager.getWidth()) {
				PhotoView photo = (PhotoView) pager.getChildAt(i).findViewById(R.id.multitouchimageview);
				assertNotNull(photo.getDrawable());
				// The maximum zoom is screen width divided by the image width: a 480-pixel screen
				// and a 240-pixel-wide image give 2.
				assertEquals((float) CommonUtil.screenWidth / next.width, photo.getAttacher().getMaximumScale(), 0.001f);
			}
		}
		swipe(pager);
		assertEquals(position + 2, pager.getCurrentItem());
	}

	@Test
	public void galleryLoadsTheFeedsNextPageAtItsLastImageWithTheFeedsToken() throws Exception {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			// Twenty articles alternate between two images, and each gets a distinct query so
			// every URL is separate. Timestamps 1000 - i keep the ids in feed order.
			String image = "http://api.example/img/a0" + (1 + i % 2) + ".png?job14-" + i;
			mine.add(FeedTest.article("98" + (20 + i), image, image, 1000 - i));
			ids.add("98" + (20 + i));
		}
		FeedTest.featureOnly(mine.toArray(new Map[0]));
		TopActivityGroup top = AppRun.start();
		Intent intent = AppRun.tapRow(top, 8, R.id.thumbnail);
		// The feed's first page holds 10 articles.
		assertEquals(10, DratefenApp.funnyBeans.size());
		// newer than the feed's first page: with its token the next page neither holds nor shifts for it
		Thread.sleep(1100);
		synchronized (ApiServer.class) {
			ApiServer.state().articles.add(FeedTest.article("9850", "http://api.example/img/a01.png?job14", "", System.currentTimeMillis() / 1000L));
		}
		GalleryViewer gallery = Robolectric.buildActivity(GalleryViewer.class, intent).setup().get();
		final ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery);
		final View progress = gallery.findViewById(R.id.progressbar);
		// From row 8, the first swipe reaches 9, the last loaded image. The second swipe needs the
		// next page.
		AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
		swipe(pager);
		AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
		swipe(pager);
		AppRun.waitFor(() -> pager.getAdapter().getCount() > 10 && progress.getVisibility() == View.GONE);
		List<String> shown = new ArrayList<String>();
		for (FunnyBean bean : DratefenApp.funnyBeans) {
			shown.add(bean.id);
		}
		// funnyBeans holds exactly the twenty ids in order: 9850 is neither inserted nor shifts
		// the second page.
		assertEquals(ids, shown);
		// one request for the next page, however many scroll states the drag went through
		assertEquals(10, pager.getCurrentItem());
		assertEquals("Article " + ids.get(pager.getCurrentItem()), text(gallery, R.id.imageTitle));
	}

	@Test
	public void aPageStillLoadingIsNotSavedNorTakenOverByAnEarlierPagesDownload() throws Exception {
		String img = "http://api.example/img/";
		FeedTest.featureOnly(FeedTest.article("9890", img + "a02.png?j21", img + "a01.png", 300),
				FeedTest.article("9891", img + "a03.jpg?j21", img + "a01.png", 200), FeedTest.article("9892", img + "a04.png?j21", img + "a01.png", 100));
		GalleryViewer gallery = gallery(AppRun.start(), 0).get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery);
		// This is the cache file the second page's image is written to.
		File second = new File(ImageFetcher.buildCachePath(gallery, img + "a03.jpg?j21"));
		// The swipe and the save happen while ApiServer.class is held, which this test uses to
		// keep the second image from finishing first. Saving must therefore answer with the wait
		// toast.
		synchronized (ApiServer.class) {
			swipe(pager);
			settle();
			more(gallery, 0);
			assertEquals("Please wait until the image has loaded", ShadowToast.getTextOfLatestToast());
		}
		// the second page's download ends unseen; its messages come once the third page is current
		while (second.length() != new File(ApiServer.state().dataDir, "a03.jpg").length()) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		// Toasts are reset so the count below sees only what follows the swipe to the third page.
		ShadowToast.reset();
		synchronized (ApiServer.class) {
			swipe(pager);
			Thread.sleep(100);
			settle();
			more(gallery, 0);
			assertEquals("Please wait until the image has loaded", ShadowToast.getTextOfLatestToast());
			// Exactly one toast is shown, so the second page's late download neither saved nor
			// marked the third page as loaded.
			assertEquals(1, ShadowToast.shownToastCount());
		}
		File third = new File(ImageFetcher.buildCachePath(gallery, img + "a04.png?j21"));
		AppRun.waitFor(() -> third.length() == new File(ApiServer.state().dataDir, "a04.png").length());
		Thread.sleep(100);
		settle();
		more(gallery, 0);
		assertEquals("Article 9892", text(gallery, R.id.imageTitle));
		// The saved path ends with the article id and the query of its image URL: for 9892 and
		// a04.png?j21 the toast ends "/photo9892?j21)".
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("/photo9892?j21)"));
	}

	@Test
	public void aGalleryStartedWithoutItsArticleCloses() throws Exception {
		// An intent without extras gives the gallery no article, so it finishes once the looper
		// settles.
		GalleryViewer gallery = Robolectric.buildActivity(GalleryViewer.class, new Intent()).setup().get();
		settle();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void aGalleryOpenedAtTheFeedsLastRowLoadsTheNextPageOnASwipe() throws Exception {
		Map[] mine = new Map[12];
		for (int i = 0; i < 12; i++) {
			mine[i] = FeedTest.article("98" + (60 + i), "http://api.example/img/a01.png?j21-" + i, "http://api.example/img/a02.png", 1000 - i);
		}
		FeedTest.featureOnly(mine);
		// Row 9 is the last of the first ten, so one swipe must load the next page and move to
		// item 10.
		GalleryViewer gallery = gallery(AppRun.start(), 9).get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery);
		swipe(pager);
		AppRun.waitFor(() -> pager.getAdapter().getCount() > 10 && pager.getCurrentItem() == 10);
	}

	@Test
	public void aGalleryVoteIsReplayedOnceAfterALoginThatFollowsACancelledOne() throws Exception {
		FeedTest.featureOnly(FeedTest.article("9860", "http://api.example/img/a02.png?job14", "http://api.example/img/a02.png?job14", 100));
		ActivityController<GalleryViewer> controller = gallery(AppRun.start(), 0);
		GalleryViewer gallery = controller.get();
		View up = gallery.findViewById(R.id.support_text);
		Article article = (Article) DratefenApp.funnyBeans.get(0);
		// No user is signed in, so the up vote opens LoginActivity instead of counting.
		up.performClick();
		login(gallery, false);
		// The replay check runs on resume. After a cancelled login nothing is replayed and the
		// button stays "enable".
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("enable", up.getTag());
		up.performClick();
		login(gallery, true);
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("active", up.getTag());
		// After the successful login the vote is replayed once: vote_up goes from the server's
		// 1000 to 1001.
		assertEquals(1001, article.vote_up);
		// back from the comment page the vote stays
		gallery.findViewById(R.id.commentBtn).performClick();
		assertEquals("dratefen.app.activity.SingleArticle", shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		// Resuming again after the comment page neither repeats nor drops the vote.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("active", up.getTag());
		assertEquals(1001, article.vote_up);
	}

	@Test
	public void afterASwipeTheGallerysVoteAndShareCountOnTheArticleShown() throws Exception {
		FeedTest.featureOnly(FeedTest.article("9870", "http://api.example/img/a01.png?job14", "http://api.example/img/a01.png?job14", 200),
				FeedTest.article("9871", "http://api.example/img/a02.png?job14", "http://api.example/img/a02.png?job14", 100));
		// The user signs in first, with "stay" set, so the gallery's vote and share apply at once
		// without the login screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("stay", "true")).setup().get();
		AccountTest.submit(login, "alice", "alice123");
		AppRun.waitFor(() -> login.isFinishing());
		GalleryViewer gallery = gallery(AppRun.start(), 0).get();
		Article first = (Article) DratefenApp.funnyBeans.get(0);
		Article second = (Article) DratefenApp.funnyBeans.get(1);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery);
		swipe(pager);
		AppRun.waitFor(() -> gallery.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals("Article 9871", text(gallery, R.id.imageTitle));
		gallery.findViewById(R.id.support_text).performClick();
		gallery.findViewById(R.id.shareBtn).performClick();
		((GridView) DratefenApp.popupWindow.getContentView().findViewById(R.id.dialoggrid)).performItemClick(null, 0, 0);
		// Only the article shown after the swipe is counted: the second gets 1001 and 1, while the
		// first keeps 1000 and 0.
		assertEquals(1001, second.vote_up);
		assertEquals(1, second.shares);
		assertEquals(1000, first.vote_up);
		assertEquals(0, first.shares);
	}

	@Test
	public void imageViewerFirstShowsThePictureTheArticlePageDownloaded() throws Exception {
		FeedTest.featureOnly(FeedTest.article("9880", "http://api.example/img/a05.png?job14", "http://api.example/img/a01.png?job14", 100));
		// The article page comes from feed row 0's title, and its image must load before it is
		// tapped.
		SingleArticle page = Robolectric.buildActivity(SingleArticle.class, AppRun.tapRow(AppRun.start(), 0, R.id.articleTitle)).setup().get();
		android.widget.ImageView image = (android.widget.ImageView) page.findViewById(R.id.image);
		AppRun.waitFor(() -> image.getDrawable() != null);
		image.performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		// The viewer is only created and started. The drawable checked next is the one already
		// present, before the viewer's own download finishes.
		final ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).create().start().get();
		PhotoView photo = (PhotoView) viewer.findViewById(R.id.multitouchimageview2);
		assertEquals(480, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		AppRun.waitFor(() -> viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(480, photo.getDrawable().getIntrinsicWidth());
		assertEquals("Article 9880", text(viewer, R.id.imageTitle));
	}

	@Test
	public void aGifThatFailsShowsRetryWhichDownloadsAndPlaysItThenSavesTheFile() throws Exception {
		File gif = new File(ImageFetcher.buildCachePath(RuntimeEnvironment.getApplication(), "http://api.example/img/g01.gif"));
		gif.getParentFile().mkdirs();
		// A file of non-image bytes is written where the viewer looks for the cached gif.
		// setAllowInvalidImageData(false) makes the shadow decoder reject it, so loading fails.
		Files.write(gif.toPath(), "broken".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		final ImageViewer viewer = imageViewer("1003", null).setup().get();
		final View gifView = viewer.findViewById(R.id.gifimage);
		final View box = viewer.findViewById(R.id.gifcontainer);
		AppRun.waitFor(() -> shown(box, "Loading failed. Tap to retry") != null);
		assertEquals(View.GONE, gifView.getVisibility());
		// Retry downloads the gif again; the gif view then shows it and the photo view is hidden.
		shown(box, "Loading failed. Tap to retry").performClick();
		AppRun.waitFor(() -> gifView.getVisibility() == View.VISIBLE);
		assertNotNull(((android.widget.ImageView) gifView).getDrawable());
		assertEquals(View.GONE, viewer.findViewById(R.id.multitouchimageview2).getVisibility());

		more(viewer, 0);
		File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/jokebox/photo1003.gif");
		AppRun.waitFor(() -> saved.exists());
		// The saved gif has the same byte length as the server's file.
		assertEquals(Files.size(new File(ApiServer.state().dataDir, "g01.gif").toPath()), saved.length());
	}

	@Test
	public void aDeepLinkRestartsTheAppWithItsLinkId() throws Exception {
		// An intent carrying a data URI makes the viewer start SplashGroup with the link's id and
		// finish itself.
		ImageViewer viewer = imageViewer("1001", Uri.parse("http://www.photoapp.example/1001")).setup().get();
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(SplashGroup.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("linkid"));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void zoomFollowsTheScalesTheViewerSets() throws Exception {
		final ImageViewer viewer = imageViewer("1007", null).setup().get();
		final PhotoView photo = (PhotoView) viewer.findViewById(R.id.multitouchimageview2);
		final PhotoViewAttacher zoom = photo.getAttacher();
		// a short image: shown at 0.8 with the minimum 1.75, medium 10 and the default maximum 3
		AppRun.waitFor(() -> zoom.getScale() == 0.8f && zoom.getMinimumScale() == 1.75f);
		assertEquals(10f, zoom.getMediumScale(), 0f);
		// A single tap moves the scale from 0.8 to the minimum, 1.75.
		long t = SystemClock.uptimeMillis();
		touch(photo, MotionEvent.ACTION_DOWN, t, t, 160, 200);
		touch(photo, MotionEvent.ACTION_UP, t, t + 50, 160, 200);
		settle();
		assertEquals(1.75f, zoom.getScale(), 0.01f);
		// Double taps toggle between the medium scale of 10 and the minimum of 1.75.
		doubleTap(photo);
		assertEquals(10f, zoom.getScale(), 0.01f);
		doubleTap(photo);
		assertEquals(1.75f, zoom.getScale(), 0.01f);
		doubleTap(photo);
		// After a third double tap to 10, pinching the span out from 100 to 200 leaves the scale
		// at 10.
		pinch(photo, 100, 200);
		assertEquals(10f, zoom.getScale(), 0.01f);
		// Pinching in from 150 to 120 lowers the scale below 9.5.
		pinch(photo, 150, 120);
		assertTrue(zoom.getScale() < 9.5f);

		float left = zoom.getDisplayRect().left;
		t = SystemClock.uptimeMillis();
		touch(photo, MotionEvent.ACTION_DOWN, t, t, 200, 200);
		// A slow drag of 50 pixels left moves the display rect's left edge by 50, within half a
		// pixel.
		touch(photo, MotionEvent.ACTION_MOVE, t, t + 100, 150, 200);
		touch(photo, MotionEvent.ACTION_UP, t, t + 200, 150, 200);
		assertEquals(left - 50, zoom.getDisplayRect().left, 0.5f);
		t = SystemClock.uptimeMillis();
		touch(photo, MotionEvent.ACTION_DOWN, t, t, 250, 200);
		// The same stroke done fast, 100 pixels in 20 ms, flings: after settling, the rect has
		// moved more than 150 pixels, further than the finger travelled.
		touch(photo, MotionEvent.ACTION_MOVE, t, t + 10, 200, 200);
		touch(photo, MotionEvent.ACTION_UP, t, t + 20, 150, 200);
		settle();
		assertTrue(zoom.getDisplayRect().left < left - 150);

		// a tall image fills the view cropped at scale 1
		final ImageViewer tall = imageViewer("1001", null).setup().get();
		final PhotoView tallPhoto = (PhotoView) tall.findViewById(R.id.multitouchimageview2);
		// The view waits for the 400-pixel-wide drawable the tall image loads.
		AppRun.waitFor(() -> tallPhoto.getDrawable() != null && tallPhoto.getDrawable().getIntrinsicWidth() == 400);
		assertEquals(android.widget.ImageView.ScaleType.CENTER_CROP, tallPhoto.getScaleType());
		assertEquals(1f, tallPhoto.getAttacher().getScale(), 0f);
		RectF rect = tallPhoto.getAttacher().getDisplayRect();
		// CENTER_CROP at scale 1 makes the image cover the whole view in both directions.
		assertTrue(rect.width() >= tallPhoto.getWidth() && rect.height() >= tallPhoto.getHeight());
	}

	@Test
	public void votesCommentAndShare() throws Exception {
		ActivityController<ImageViewer> controller = imageViewer("1007", null).setup();
		ImageViewer viewer = controller.get();
		Article article = (Article) DratefenApp.funnyBeans.get(0);
		int up = article.vote_up;
		// a login left without logging in replays nothing; the next vote is replayed after a login
		viewer.findViewById(R.id.support_text).performClick();
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		login(viewer, false);
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("enable", viewer.findViewById(R.id.support_text).getTag());
		viewer.findViewById(R.id.support_text).performClick();
		login(viewer, true);
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("active", viewer.findViewById(R.id.support_text).getTag());
		assertEquals(up + 1, article.vote_up);
		assertTrue(DratefenApp.votes.containsKey("1007_up"));
		// A down vote on an up-voted article removes the up vote: vote_up returns to its start,
		// and the "_up" key is replaced by "_dn".
		viewer.findViewById(R.id.down_text).performClick();
		assertEquals("enable", viewer.findViewById(R.id.support_text).getTag());
		assertEquals(up, article.vote_up);
		assertTrue(DratefenApp.votes.containsKey("1007_dn") && !DratefenApp.votes.containsKey("1007_up"));

		// back from the comment page the votes stay
		viewer.findViewById(R.id.commentBtn).performClick();
		Intent comment = shadowOf(viewer).getNextStartedActivity();
		assertEquals("dratefen.app.activity.SingleArticle", comment.getComponent().getClassName());
		// The comment page gets the article id both as its own extra and inside the ARTICLEJSON
		// payload.
		assertEquals("1007", comment.getStringExtra("article_id"));
		assertEquals("1007", new JSONObject(comment.getStringExtra("ARTICLEJSON")).getString("id"));
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("active", viewer.findViewById(R.id.down_text).getTag());
		assertEquals(up, article.vote_up);
		viewer.findViewById(R.id.shareBtn).performClick();
		// The share button shows the shared popup with its grid.
		assertTrue(DratefenApp.popupWindow.isShowing());
		assertNotNull(DratefenApp.popupWindow.getContentView().findViewById(R.id.dialoggrid));
	}

	@Test
	public void saveWritesThePictureAndTellsTheMediaScannerUnlessRefused() throws Exception {
		// The provider is registered under the "media" authority so the scan request after a save
		// reaches it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// The static is cleared because the provider class outlives each test.
		MediaProvider.scanned = null;
		final ImageViewer viewer = imageViewer("1007", null).create().start().resume().get();
		more(viewer, 0);
		// Saving before the image has loaded only shows the wait toast.
		assertEquals("Please wait until the image has loaded", ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		// With storage removed, the save reports that there is no SD card and writes nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		more(viewer, 0);
		assertEquals("No SD card to save the image", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more(viewer, 0);
		final File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/jokebox/photo1007.png");
		AppRun.waitFor(() -> MediaProvider.scanned != null);
		assertEquals(saved.getPath(), MediaProvider.scanned);
		assertEquals("Image saved\n(" + saved.getPath() + ")", ShadowToast.getTextOfLatestToast());
		// The saved file decodes to the 480-pixel-wide image that was shown.
		assertEquals(480, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void reportPostsTheReasonForTheArticleUnlessOffline() throws Exception {
		final ImageViewer viewer = imageViewer("1007", null).setup().get();
		ConnectivityManager cm = (ConnectivityManager) viewer.getSystemService(Activity.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network is kept so it can be restored. With none set, a report shows the
		// network toast and the server records nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		more(viewer, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Network not connected", ShadowToast.getTextOfLatestToast());
		assertTrue(ApiServer.state().reports.isEmpty());
		shadowOf(cm).setActiveNetworkInfo(online);
		more(viewer, 1);
		// Item 2 of the report list is spam. The report carries the article id, a cid of 9999 and
		// the reason.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AppRun.waitFor(() -> "Reported, thank you".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> report = ApiServer.state().reports.get(0);
		assertEquals("1007/9999/spam", report.get("aid") + "/" + report.get("cid") + "/" + report.get("reason"));

		GalleryViewer gallery = gallery(AppRun.start(), 0).get();
		ShadowToast.reset();
		more(gallery, 1);
		// Item 1 in the gallery's list is porn, reported for the gallery's current article.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.waitFor(() -> "Reported, thank you".equals(ShadowToast.getTextOfLatestToast()));
		report = ApiServer.state().reports.get(1);
		assertEquals(DratefenApp.funnyBeans.get(0).id + "/9999/porn", report.get("aid") + "/" + report.get("cid") + "/" + report.get("reason"));
	}

	/** The article page's intent to the viewer (SingleArticle's image tap), on its one-article list. */
	private static ActivityController<ImageViewer> imageViewer(String id, Uri link) throws Exception {
		// The JSON is built from the server's article with the given id, with its timestamp forced
		// to 0.
		JSONObject json = null;
		for (Map<String, Object> a : ApiServer.state().articles) {
			if (id.equals(a.get("id"))) {
				json = new JSONObject(a).put("timestamp", 0);
			}
		}
		Article article = new Article(json);
		// The article is appended to funnyBeans, so after setUp's reset it sits at index 0, which
		// the tests read back.
		DratefenApp.funnyBeans.add(article);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewer.class).setData(link);
		intent.putExtra("contentId", id);
		intent.putExtra("imageName", article.image);
		intent.putExtra("width", article.width);
		intent.putExtra("height", article.height);
		// The "wheight" key and the 470 value are passed as the article page sends them.
		intent.putExtra("wheight", 470);
		intent.putExtra("title", article.content);
		intent.putExtra("ARTICLEJSON", article.toJson().toString());
		return Robolectric.buildActivity(ImageViewer.class, intent);
	}

	/** A tap on the feed row's thumbnail: the gallery it opens, its image shown. */
	private static ActivityController<GalleryViewer> gallery(TopActivityGroup top, int row) throws Exception {
		ActivityController<GalleryViewer> gallery = Robolectric.buildActivity(GalleryViewer.class, AppRun.tapRow(top, row, R.id.thumbnail)).setup();
		View progress = gallery.get().findViewById(R.id.progressbar);
		// The helper returns only after the first image is shown, so tests start from a loaded
		// page.
		AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
		return gallery;
	}

	/** The login screen the viewer's vote opened: alice logs in, or it is left by its left button. */
	private static void login(Activity viewer, boolean logIn) throws Exception {
		// The vote must have started LoginActivity. The same intent is replayed, then either the
		// test account submits or the left button leaves without logging in.
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		if (logIn) {
			AccountTest.submit(login, "alice", "alice123");
		} else {
			login.findViewById(R.id.leftBtn).performClick();
		}
		AppRun.waitFor(() -> login.isFinishing());
	}

	private static String title(String id) {
		for (Map<String, Object> a : ApiServer.state().articles) {
			if (id.equals(a.get("id"))) {
				return (String) a.get("title");
			}
		}
		// null means no server article has that id.
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** More, then the item (0 save, 1 report). */
	private static void more(Activity viewer, int item) {
		viewer.findViewById(R.id.moreBtn).performClick();
		// The chosen item's work is posted, so the main looper is idled before returning.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static void settle() {
		// Advancing the looper clock by two seconds runs delayed tasks, such as zoom animations
		// and tap timeouts, before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private static void swipe(View pager) {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// The finger moves from x 280 to 40 in three 20-ms steps: 240 pixels in 80 ms, at the
		// pager's vertical middle.
		touch(pager, MotionEvent.ACTION_DOWN, t, t, 280, y);
		touch(pager, MotionEvent.ACTION_MOVE, t, t + 20, 200, y);
		touch(pager, MotionEvent.ACTION_MOVE, t, t + 40, 120, y);
		touch(pager, MotionEvent.ACTION_MOVE, t, t + 60, 40, y);
		touch(pager, MotionEvent.ACTION_UP, t, t + 80, 40, y);
	}

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t, 160, 200);
		touch(view, MotionEvent.ACTION_UP, t, t + 50, 160, 200);
		// The second tap starts 150 ms after the first, within the platform's double-tap timeout.
		touch(view, MotionEvent.ACTION_DOWN, t + 150, t + 150, 160, 200);
		touch(view, MotionEvent.ACTION_UP, t + 150, t + 200, 160, 200);
		settle();
	}

	/** Two fingers from span "from" to span "to" about (160, 200). */
	private static void pinch(View view, int from, int to) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t, 160 - from, 200);
		// The second pointer goes down as index 1 through ACTION_POINTER_INDEX_SHIFT. The fingers
		// are mirrored about x 160.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 10, 160 - from, 200, 160 + from, 200);
		for (int i = 1; i <= 5; i++) {
			// The span is interpolated in five steps: from 100 to 200 it passes 120, 140, 160, 180
			// and 200.
			int span = from + (to - from) * i / 5;
			touch(view, MotionEvent.ACTION_MOVE, t, t + 10 + 20 * i, 160 - span, 200, 160 + span, 200);
		}
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 130, 160 - to, 200, 160 + to, 200);
		touch(view, MotionEvent.ACTION_UP, t, t + 140, 160 - to, 200);
		settle();
	}

	private static void touch(View view, int action, long down, long time, float... xy) {
		// xy holds x, y pairs, one per pointer, and pointer ids run from 0 upward.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Meta and button state are 0, precision is 1, and device, edge flags, source and flags
		// are 0.
		MotionEvent event = MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event comes from MotionEvent's pool and goes back once it has been dispatched.
		event.recycle();
	}

	/** The shown view under root with this text, or null. */
	private static View shown(View root, String text) {
		ArrayList<View> out = new ArrayList<View>();
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first match is considered: a hidden first match returns null even if a later
		// one is shown.
		return out.isEmpty() || !out.get(0).isShown() ? null : out.get(0);
	}

	/** The platform's media provider: keeps the path the scanner is asked to scan. */
	public static final class MediaProvider extends ContentProvider {
		/**
		 * Volatile lets the test thread, polling with waitFor, see a value set from another
		 * thread.
		 */
		static volatile String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The scan request arrives through call, with the file path as arg.
			scanned = arg;
			return new Bundle();
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
