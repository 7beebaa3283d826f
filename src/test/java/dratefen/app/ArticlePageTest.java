/*
 * Robolectric tests of the article page, its comments and Publish against ApiServer. Most tests
 * build SingleArticle from intent(), which copies the server's article into the intent and into
 * DratefenApp.funnyBeans, as a feed row does. Others reach the page through AppRun.tapRow. setUp
 * prepares the host, resets the server and clears the app's user, login, comment and vote state.
 * Helpers log in by setting the user directly, drive Publish, return to the page with back(), and
 * collect texts from view trees.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dratefen.app.activity.LoginActivity;
import dratefen.app.activity.SingleArticle;
import dratefen.app.activity.group.SplashGroup;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.activity.publish.Publish;
import dratefen.app.model.Article;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.download.ImageFetcher;
import dratefen.server.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The article page (SingleArticle), its comments and Publish, against the API replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {
	/**
	 * Set by the tests that leave the page and come back; back() pauses and resumes it.
	 */
	private ActivityController<SingleArticle> page;

	@Before
	public void setUp() throws Exception {
		// host() runs before the reset, so each test starts from the server's seeded data.
		AppRun.host();
		ApiServer.reset();
		DratefenApp.userInfo = null;
		// A cancel left by an earlier test would stop the replays these tests expect.
		DratefenApp.loginCancelled = false;
		DratefenApp.postedComment = null;
		DratefenApp.votes.clear();
		DratefenApp.userVotes.clear();
	}

	/**
	 * The first feed row opens article 1001 with its text, image, vote count and first page of
	 * comments.
	 */
	@Test
	public void feedRowOpensTheArticleWithItsImageAndFirstCommentPage() throws Exception {
		// tapRow returns the intent the row started, so its extras are exactly what the feed
		// passes.
		Intent intent = AppRun.tapRow(AppRun.start(), 0, R.id.articleTitle);
		assertEquals("1001", intent.getStringExtra("article_id"));
		SingleArticle a = Robolectric.buildActivity(SingleArticle.class, intent).setup().get();
		// The page is ready once the load-more row shows and the image view holds a drawable.
		AppRun.waitFor(() -> a.findViewById(R.id.loadmore).getVisibility() == View.VISIBLE
				&& ((ImageView) a.findViewById(R.id.image)).getDrawable() != null);

		assertEquals("Morning coffee face", text(a, R.id.content));
		// The hint starts with the date line and ends with the comment and share counts.
		assertTrue(text(a, R.id.titleHint), text(a, R.id.titleHint).endsWith(" \u00b7 12 comments 0 shares"));
		assertEquals(View.GONE, a.findViewById(R.id.progressContainer).getVisibility());
		// The up-vote button shows the article's up count.
		assertEquals("11", text(a, R.id.support_text));
		// Each comment row gives its author, then its content, so index 1 is the first comment's
		// content.
		List<String> rows = texts(a.findViewById(R.id.commentList));
		assertEquals("Ha, this made my day", rows.get(1));
		// Text with "&" and "<" is shown as plain characters.
		assertTrue(rows.contains("Tom & Jerry <3"));
		// 15 rows are shown at first, and 2 top-level comments remain for the next page.
		assertEquals("Show 2 more comments", text(a, R.id.loadmore));
	}

	/**
	 * A feed row for an article without images shows its text, and a date line built from its
	 * timestamp.
	 */
	@Test
	public void aJokeFromItsFeedRowShowsItsTextAndDateLine() throws Exception {
		// Article timestamps are in seconds, hence the division here and the product by 1000
		// below.
		long now = System.currentTimeMillis() / 1000L;
		// Replaces the feed's content with this one article.
		FeedTest.featureOnly(FeedTest.article("9801", "", "", now));
		Intent intent = AppRun.tapRow(AppRun.start(), 0, R.id.articleTitle);
		SingleArticle a = Robolectric.buildActivity(SingleArticle.class, intent).setup().get();
		assertEquals("Article 9801", text(a, R.id.content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
		Date published = new Date(now * 1000L);
		// The hint is the local date, " at ", the local time, then the counts.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(published) + " at " + new SimpleDateFormat("HH:mm").format(published)
				+ " \u00b7 0 comments 0 shares", text(a, R.id.titleHint));
	}

	@Test
	public void aWideImageIsDecodedNoLargerThanItIsShown() throws Exception {
		SingleArticle a = open("1004").get();
		ImageView image = (ImageView) a.findViewById(R.id.image);
		// Only a BitmapDrawable means the picture itself has been decoded.
		AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// 600x400 shown 294 wide: half the size is the least that still covers it
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * A page opened without readable article JSON closes itself.
	 */
	@Test
	public void anIntentWithoutAReadableArticleClosesThePage() throws Exception {
		// An id alone, without ARTICLEJSON, finishes the page during create; an empty ARTICLEJSON
		// does too.
		Intent intent = new Intent().putExtra("source", "imageviewer").putExtra("article_id", "1001");
		assertTrue(Robolectric.buildActivity(SingleArticle.class, intent).create().get().isFinishing());
		intent.putExtra("ARTICLEJSON", "");
		assertTrue(Robolectric.buildActivity(SingleArticle.class, intent).create().get().isFinishing());
	}

	@Test
	public void imagesStillLoadAfterTwoMissingOnes() throws Exception {
		// The first two articles point at images the server does not have; the third at images it
		// serves.
		FeedTest.featureOnly(FeedTest.article("9811", "http://api.example/img/gone1.png", "http://api.example/img/gone1.png", 300),
				FeedTest.article("9812", "http://api.example/img/gone2.png", "http://api.example/img/gone2.png", 200),
				FeedTest.article("9813", "http://api.example/img/a01.png?job14", "http://api.example/img/a02.png?job14", 100));
		TopActivityGroup top = AppRun.start();
		for (int row = 0; row < 3; row++) {
			// Each row is tapped through the same top group, so the two failed downloads come
			// before the third.
			SingleArticle a = Robolectric.buildActivity(SingleArticle.class, AppRun.tapRow(top, row, R.id.articleTitle)).setup().get();
			ImageView image = (ImageView) a.findViewById(R.id.image);
			AppRun.waitFor(() -> image.getDrawable() != null);
			// the missing ones show the transparent placeholder, the third its picture
			assertEquals(row == 2, image.getDrawable() instanceof BitmapDrawable);
		}
	}

	/**
	 * A download that fails to decode shows a retry label; tapping it downloads the file again,
	 * replacing a spoiled cached copy.
	 */
	@Test
	public void aFailedImageShowsTheRetryTextWhichDownloadsAgain() throws Exception {
		// Bytes that are not an image no longer decode, so the JSON file served as an image fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Map<String, Object> art = ApiServer.state().article("1002");
		// The article map is changed under the server lock, as the server's own threads may read
		// it.
		synchronized (ApiServer.class) {
			art.put("imgurl", "http://api.example/img/seed.json");
		}
		SingleArticle a = open("1002").get();
		AppRun.waitFor(() -> retry(a) != null && retry(a).getVisibility() == View.VISIBLE);
		assertEquals("Loading failed. Tap to retry", retry(a).getText().toString());
		// The progress bar's maximum is the served file's size.
		assertEquals(new File("stubs/data/seed.json").length(), ((ProgressBar) a.findViewById(R.id.progressbar)).getMax());

		// The cached copy is cut to one byte, so the size check below shows that the retry
		// downloaded the full file again.
		File cached = new File(ImageFetcher.buildCachePath(a, "http://api.example/img/seed.json"));
		FileWriter spoiled = new FileWriter(cached);
		spoiled.write("x");
		spoiled.close();
		retry(a).performClick();
		// The tap hides the label at once; it shows again when the new download still fails to
		// decode.
		assertEquals(View.GONE, retry(a).getVisibility());
		AppRun.waitFor(() -> retry(a).getVisibility() == View.VISIBLE);
		assertEquals(new File("stubs/data/seed.json").length(), cached.length());
	}

	/**
	 * Load-more adds the next page of comments, and a comment's "view more" row adds its hidden
	 * replies.
	 */
	@Test
	public void loadMoreAndViewMoreRepliesExtendTheList() throws Exception {
		SingleArticle a = open("1001").get();
		AppRun.waitFor(() -> a.findViewById(R.id.loadmore).getVisibility() == View.VISIBLE);
		ViewGroup list = (ViewGroup) a.findViewById(R.id.commentList);
		// The first page gives 15 rows.
		assertEquals(15, list.getChildCount());

		a.findViewById(R.id.loadmore).performClick();
		AppRun.waitFor(() -> a.findViewById(R.id.loadmore).getVisibility() == View.VISIBLE);
		// The next page adds 2 rows, and the load-more row then shows 0 remaining.
		assertEquals(17, list.getChildCount());
		assertEquals("Show 0 more comments", text(a, R.id.loadmore));

		// comment 2001 shows 3 of its 5 replies, then its "view more" row (index 4)
		Button viewMore = (Button) list.getChildAt(4).findViewById(R.id.viewmore);
		assertEquals(View.VISIBLE, viewMore.getVisibility());
		viewMore.performClick();
		// The two hidden replies replace the "view more" row: 17 - 1 + 2 = 18 rows.
		AppRun.waitFor(() -> list.getChildCount() == 18);
		List<String> rows = texts(list);
		// Each row gives an author and then a content text, so contents follow 2 entries apart.
		int third = rows.indexOf("Me too");
		assertEquals(ApiServer.state().comment("2016").get("content"), rows.get(third + 2));
		assertEquals(ApiServer.state().comment("2017").get("content"), rows.get(third + 4));
		assertEquals("Tom & Jerry <3", rows.get(third + 6));
	}

	/**
	 * An article without comments shows the hint. An article whose state is pending or private
	 * hides the comment area and the loading view.
	 */
	@Test
	public void noCommentsShowsTheHintAndPendingArticlesHideComments() throws Exception {
		SingleArticle a = open("1004").get();
		AppRun.waitFor(() -> a.findViewById(R.id.loadmore).getVisibility() == View.VISIBLE);
		assertEquals("No comments yet", text(a, R.id.loadmore));
		// No comment rows are added when there are none.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.commentList)).getChildCount());

		for (String state : new String[] {"pending", "private"}) {
			Intent intent = intent("1025");
			// Adds a state field by rewriting the JSON's opening brace.
			intent.putExtra("ARTICLEJSON", intent.getStringExtra("ARTICLEJSON").replace("{", "{\"state\":\"" + state + "\","));
			SingleArticle p = Robolectric.buildActivity(SingleArticle.class, intent).setup().get();
			assertEquals(View.GONE, p.findViewById(R.id.commentLayout).getVisibility());
			assertEquals(View.GONE, p.findViewById(R.id.loading).getVisibility());
		}
	}

	/**
	 * Votes on article 1002 start at 48 up and 6 down. A second vote cancels the opposite one, a
	 * repeat vote cancels itself, and both vote maps record the choice.
	 */
	@Test
	public void votesToggleCancelTheOppositeAndAreRemembered() throws Exception {
		login();
		SingleArticle a = open("1002").get();
		Button up = (Button) a.findViewById(R.id.support_text);
		Button down = (Button) a.findViewById(R.id.down_text);
		// An up vote raises the count to 49 and marks the button active.
		up.performClick();
		assertEquals("49", up.getText().toString());
		assertEquals("active", up.getTag());
		// Level 1 of the button's background marks an active vote, level 0 an inactive one.
		assertEquals(1, up.getBackground().getLevel());
		// A down vote raises down to 7, takes the up vote back to 48 and resets the up button.
		down.performClick();
		assertEquals("7", down.getText().toString());
		assertEquals("48", up.getText().toString());
		assertEquals("enable", up.getTag());
		assertEquals(0, up.getBackground().getLevel());
		// The shared list's Article is updated as well, so the feed row shows the same count.
		assertEquals(7, ((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_down);
		assertTrue(DratefenApp.votes.containsKey("1002_dn") && DratefenApp.userVotes.containsKey("1002_dn"));
		assertFalse(DratefenApp.votes.containsKey("1002_up") || DratefenApp.userVotes.containsKey("1002_up"));
		// A second down vote takes it back to 6 and removes the key.
		down.performClick();
		assertEquals("6", down.getText().toString());
		assertFalse(DratefenApp.votes.containsKey("1002_dn"));

		// Only the key matters here: a page opened afterwards shows the up button as active.
		DratefenApp.votes.put("1002_up", "");
		Button again = (Button) open("1002").get().findViewById(R.id.support_text);
		assertEquals("active", again.getTag());
	}

	/**
	 * A vote made while logged out opens the login and is replayed once after it. No replay
	 * follows a login left as cancelled.
	 */
	@Test
	public void loggedOutVoteOpensLoginAndIsReplayedOnceAfterIt() throws Exception {
		page = open("1002");
		SingleArticle a = page.get();
		Button up = (Button) a.findViewById(R.id.support_text);
		up.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The count does not change until the vote is actually sent.
		assertEquals("48", up.getText().toString());
		login();
		// The first return after logging in sends the parked vote: 48 becomes 49.
		back();
		assertEquals("49", up.getText().toString());
		// A second return sends nothing more.
		back();
		assertEquals("49", up.getText().toString());

		// a login left without logging in (loginCancelled) replays nothing
		DratefenApp.userInfo = null;
		// Logged out again, the down vote is parked.
		a.findViewById(R.id.down_text).performClick();
		// Marked as cancelled, the parked vote is dropped on return, and down stays at 6.
		DratefenApp.loginCancelled = true;
		login();
		back();
		assertEquals("6", text(a, R.id.down_text));
	}

	/**
	 * A comment and a reply, each parked behind a login or sent directly, appear in the list
	 * without the page being reloaded.
	 */
	@Test
	public void commentsAndRepliesArePostedAndShownWithoutReload() throws Exception {
		page = open("1001");
		SingleArticle a = page.get();
		AppRun.waitFor(() -> a.findViewById(R.id.loadmore).getVisibility() == View.VISIBLE);
		// Logged out, the comment button opens the login first.
		a.findViewById(R.id.enter).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login();
		back();
		// After the login, returning to the page opens the comment form for the whole article.
		Intent comment = shadowOf(a).getNextStartedActivity();
		assertEquals("comment", comment.getStringExtra("flag"));
		assertNull(comment.getStringExtra("reply_id"));
		// The comment is sent through Publish; back() then lets the page take the new comment.
		send(comment, "First!");
		back();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.commentList);
		// The new comment heads the list, with the author's name before the content.
		assertEquals("First!", texts(list.getChildAt(0)).get(1));
		assertEquals("alice", texts(list.getChildAt(0)).get(0));
		// No further screen is started once the comment is shown.
		assertNull(shadowOf(a).getNextStartedActivity());

		// reply to bob's "Tom & Jerry <3" (row 5): its action bar, then its reply button
		View row = list.getChildAt(6);
		// Tapping the content opens the row's action bar.
		row.findViewById(R.id.content).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.actionContainer).getVisibility());
		row.findViewById(R.id.postComment).performClick();
		Intent reply = shadowOf(a).getNextStartedActivity();
		// The reply form carries the id of the comment being answered.
		assertEquals("2002", reply.getStringExtra("reply_id"));
		send(reply, "Me neither");
		back();
		// The reply is inserted right below the comment it answers and shows the reply
		// placeholder.
		assertEquals("Me neither", texts(list.getChildAt(7)).get(1));
		assertEquals(View.VISIBLE, list.getChildAt(7).findViewById(R.id.replyPlaceHolder).getVisibility());
		// The server keeps the reply as its last comment, linked by reply_id.
		Map<String, Object> stored = ApiServer.state().comments.get(ApiServer.state().comments.size() - 1);
		assertEquals("Me neither", stored.get("content"));
		assertEquals("2002", stored.get("reply_id"));
	}

	/**
	 * Reporting a comment posts the reason chosen in the dialog, with the article and comment ids.
	 */
	@Test
	public void reportingACommentPostsTheChosenReason() throws Exception {
		SingleArticle a = open("1001").get();
		AppRun.waitFor(() -> a.findViewById(R.id.loadmore).getVisibility() == View.VISIBLE);
		View row = ((ViewGroup) a.findViewById(R.id.commentList)).getChildAt(0);
		row.findViewById(R.id.content).performClick();
		row.findViewById(R.id.reportComment).performClick();
		// The third item of the reason list is sent as "spam".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AppRun.waitFor(() -> "Reported, thank you".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> report = ApiServer.state().reports.get(0);
		assertEquals("1001/2001/spam", report.get("aid") + "/" + report.get("cid") + "/" + report.get("reason"));
	}

	/**
	 * The main screen's right button opens Publish for an article; the new article is stored as
	 * pending under the user's id.
	 */
	@Test
	public void publishButtonOfTheMainScreenPostsANewArticle() throws Exception {
		login();
		TopActivityGroup top = AppRun.start();
		// The header's right button starts Publish with the flag "article".
		top.findViewById(R.id.rightBtn).performClick();
		Intent intent = shadowOf(top).getNextStartedActivity();
		assertEquals("article", intent.getStringExtra("flag"));
		send(intent, "A brand new joke");
		assertEquals("Post sent", ShadowToast.getTextOfLatestToast());
		Map<String, Object> added = ApiServer.state().articles.get(ApiServer.state().articles.size() - 1);
		assertEquals("A brand new joke", added.get("title"));
		assertEquals("pending", added.get("state"));
		assertEquals("101", added.get("user_id"));
	}

	/**
	 * Publish refuses text that is too short, shows the server's message when comments are closed,
	 * and reports a failed send when logged out.
	 */
	@Test
	public void publishRefusesShortTextAndReportsFailures() throws Exception {
		login();
		// A four-character text is refused with a toast, and the form stays open.
		Publish p = publish("article", null, "Hey!");
		p.findViewById(R.id.rightBtn).performClick();
		assertEquals("Need More Conent!", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());

		// Article 1012 does not take comments; the server's message is shown as a toast.
		send(new Intent().putExtra("flag", "comment").putExtra("article_id", "1012"), "So tasty");
		assertEquals("comments are closed", ShadowToast.getTextOfLatestToast());

		// logged out, the main screen's publish button still opens Publish: sending fails and closes it
		DratefenApp.userInfo = null;
		// Without a user the send fails with a toast, and send() still sees the form close.
		send(new Intent().putExtra("flag", "article"), "A joke for nobody");
		assertEquals("发送失败,内容以保存为草稿", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A Publish form keeps its text as a draft when sent without a network or closed with the keep
	 * choice; the discard choice leaves it empty.
	 */
	@Test
	public void publishKeepsDraftsOfflineAndWhenClosed() throws Exception {
		login();
		ConnectivityManager cm = (ConnectivityManager) DratefenApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, sending finishes the form without posting.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<Publish> offline = Robolectric.buildActivity(Publish.class,
				new Intent().putExtra("flag", "comment").putExtra("article_id", "1001")).setup();
		text(offline.get(), "Offline words");
		offline.get().findViewById(R.id.rightBtn).performClick();
		assertTrue(offline.get().isFinishing());
		// The draft is read back only after the form has been paused; the next form for the same
		// article shows it.
		offline.pause();
		assertEquals("Offline words", input(publish("comment", "1001", null)));

		Publish closing = publish("article", null, "Half a joke");
		closing.findViewById(R.id.leftBtn).performClick();
		// The first item of the close dialog keeps the draft.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(closing.isFinishing());
		ActivityController<Publish> reopened = Robolectric.buildActivity(Publish.class, new Intent().putExtra("flag", "article")).setup();
		assertEquals("Half a joke", input(reopened.get()));
		reopened.get().findViewById(R.id.leftBtn).performClick();
		// The second item discards it; the form finishes after that.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.waitFor(() -> reopened.get().isFinishing());
		reopened.pause();
		assertEquals("", input(publish("article", null, null)));
	}

	/**
	 * The share icon opens the popup. Back finishes the page, and a page that is the task root
	 * also starts SplashGroup.
	 */
	@Test
	public void shareOpensThePopupAndBackLeavesOrRestartsTheApp() throws Exception {
		page = open("1001");
		SingleArticle a = page.get();
		a.findViewById(R.id.collection_icon).performClick();
		assertTrue(DratefenApp.popupWindow.isShowing());

		// Not the task root: back finishes the page and starts nothing.
		shadowOf(a).setIsTaskRoot(false);
		a.findViewById(R.id.leftBtn).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		SingleArticle root = open("1001").get();
		root.findViewById(R.id.leftBtn).performClick();
		assertTrue(root.isFinishing());
		assertEquals(SplashGroup.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
	}

	// --- helpers ---

	/** The intent a feed row gives (ArticleListAdapter.open), with the row's list shared as it does. */
	private static Intent intent(String id) throws Exception {
		// Counts only top-level comments, those with reply_id "0", as the feed row's comment count
		// does.
		int comments = 0;
		for (Map<String, Object> c : ApiServer.state().comments) {
			comments += id.equals(c.get("aid")) && "0".equals(c.get("reply_id")) ? 1 : 0;
		}
		// The server's map becomes JSON with the count added, then an Article.
		Article article = new Article(new JSONObject(ApiServer.state().article(id)).put("comments", comments));
		// A mutable one-item list at index 0, so the page can update the entry it shows, as the
		// vote test checks.
		DratefenApp.funnyBeans = new ArrayList<>(List.of(article));
		DratefenApp.currentIndex = 0;
		return new Intent().putExtra("ARTICLEJSON", article.toJson().toString()).putExtra("article_id", id)
				.putExtra("source", "list").putExtra("wheight", 470).putExtra("properwidth", 320);
	}

	private static ActivityController<SingleArticle> open(String id) throws Exception {
		return Robolectric.buildActivity(SingleArticle.class, intent(id)).setup();
	}

	/** Back on the page from another screen (login, Publish): paused, resumed, its messages handled. */
	private void back() throws Exception {
		// The pause and resume stand in for another screen covering the page and closing.
		page.pause().resume();
		// A true condition makes waitFor only run the looper until idle, so messages posted on
		// resume are handled.
		AppRun.waitFor(() -> true);
	}

	/**
	 * Signs in by setting the in-memory user directly, with no request, under id 101, the id used
	 * as the logged-in user in these tests.
	 */
	private static void login() {
		UserInfo user = new UserInfo();
		user.userId = "101";
		user.userName = "alice";
		user.userIcon = "http://api.example/img/avatar1.png";
		user.email = "alice@mail.example";
		DratefenApp.userInfo = user;
	}

	/**
	 * The words are typed only when given; null leaves whatever the form shows, such as a restored
	 * draft.
	 */
	private static Publish publish(String flag, String articleId, String words) {
		Publish p = Robolectric.buildActivity(Publish.class,
				new Intent().putExtra("flag", flag).putExtra("article_id", articleId)).setup().get();
		if (words != null) {
			text(p, words);
		}
		return p;
	}

	/** Opens Publish by the given intent, types, sends and waits until it closes. */
	private static void send(Intent intent, String words) throws Exception {
		// The form is built from the given intent, so its flag and article id decide what is sent.
		Publish p = Robolectric.buildActivity(Publish.class, intent).setup().get();
		text(p, words);
		p.findViewById(R.id.rightBtn).performClick();
		// Returns once the form has finished, after a success or a reported failure.
		AppRun.waitFor(() -> p.isFinishing());
	}

	private static void text(Publish p, String words) {
		((TextView) p.findViewById(R.id.content)).setText(words);
	}

	private static String input(Publish p) {
		return ((TextView) p.findViewById(R.id.content)).getText().toString();
	}

	private static String text(SingleArticle a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the visible texts under the view in order, authors and contents alike.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		AppRun.texts(view, out);
		return out;
	}

	/** The retry label the page adds over its image. */
	private static TextView retry(SingleArticle a) {
		// The label is the last child of the image container.
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.imageContainer);
		View last = frame.getChildAt(frame.getChildCount() - 1);
		// Only an exact TextView counts, so subclasses such as Button are not taken; anything else
		// gives null.
		return last.getClass() == TextView.class ? (TextView) last : null;
	}
}
