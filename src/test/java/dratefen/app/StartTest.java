/*
 * Adds a featured article stamped with the current time, starts the app and checks that the
 * featured feed shows it in the first article row. It also checks that every article row the feed
 * shows is flagged featured in the server's state.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import dratefen.app.activity.IndexActivity;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.model.Article;
import dratefen.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherReachesTheFeaturedFeedComputedByTheServer() throws Exception {
		ApiServer.start();
		ApiServer.reset();
		Map<String, Object> fresh = new LinkedHashMap<String, Object>();
		fresh.put("id", "9001");
		fresh.put("type", "text");
		fresh.put("title", "Just featured");
		fresh.put("imgurl", "");
		fresh.put("width", 0);
		fresh.put("height", 0);
		// The timestamp is in seconds, making this the newest article on the server.
		fresh.put("timestamp", System.currentTimeMillis() / 1000L);
		fresh.put("featured", true);
		synchronized (ApiServer.class) {
			ApiServer.state().articles.add(fresh);
		}

		final TopActivityGroup top = AppRun.start();
		AppRun.waitFor(() -> feed(top) != null && feed(top).getListView().getAdapter().getCount() > 2);

		assertEquals("Featured", ((TextView) top.findViewById(R.id.categoryTitle)).getText().toString());
		IndexActivity feed = feed(top);
		// Adapter position 1 holds the first article row, which the newest featured article must
		// occupy.
		Article first = (Article) feed.getListView().getAdapter().getItem(1);
		assertEquals("Just featured", first.content);
		// The loop runs from 1 to count - 2, so the first and last adapter rows are skipped as
		// non-article rows.
		for (int i = 1; i < feed.getListView().getAdapter().getCount() - 1; i++) {
			String id = ((Article) feed.getListView().getAdapter().getItem(i)).id;
			boolean flagged = false;
			for (Map<String, Object> article : ApiServer.state().articles) {
				// A row passes if any server entry with its id is flagged featured.
				flagged |= id.equals(String.valueOf(article.get("id"))) && Boolean.TRUE.equals(article.get("featured"));
			}
			assertTrue("row " + id + " is featured", flagged);
		}
	}

	private static IndexActivity feed(TopActivityGroup top) {
		return (IndexActivity) top.getLocalActivityManager().getActivity("Featured");
	}
}
