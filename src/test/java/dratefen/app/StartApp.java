/*
 * Launches the app through its top activity group, waits for the feed, saves a screenshot of the
 * screen and prints every text found on it.
 */
package dratefen.app;

import dratefen.app.activity.IndexActivity;
import dratefen.app.activity.group.TopActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the app from its launcher, the screen
 * it reaches saved as target/screen.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		final TopActivityGroup top = AppRun.start();
		AppRun.waitFor(() -> {
			// This reads whatever child is current rather than looking up "Featured" by name, so
			// it waits on the first screen reached.
			IndexActivity feed = (IndexActivity) top.getLocalActivityManager().getCurrentActivity();
			return feed != null && feed.getListView().getAdapter().getCount() > 2;
		});
		// A fixed pause and a waitFor whose condition is already true let work queued after the
		// list filled finish before the screenshot is taken.
		Thread.sleep(1000);
		AppRun.waitFor(() -> true);
		AppRun.screenshot(top, new File("target/screen.png"));
		List<String> texts = new ArrayList<String>();
		AppRun.texts(top.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + top.getClass().getSimpleName() + ", saved to target/screen.png");
		for (String text : texts) {
			System.out.println("  " + text);
		}
	}
}
