/*
 * Test harness shared by the suites. host() prepares one test's environment: the server, mounted
 * storage, a feature flag, parent tracking and fresh singletons. start() boots the app through
 * SplashGroup into TopActivityGroup. waitFor() advances the main looper in 50 ms steps until a
 * condition holds. tapRow, texts and screenshot act on started screens. host() must run before any
 * activity is built; start() calls it itself.
 */
package dratefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import dratefen.app.activity.IndexActivity;
import dratefen.app.activity.group.SplashGroup;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.cache.BitmapMemoryCache;
import dratefen.app.database.FileDatabase;
import dratefen.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app as the phone would, under Robolectric, against the API replacement server.
 */
public final class AppRun {
	private AppRun() {
	}

	/** Host set-up (GUIDE §2): the server, and the sandbox flag that ActivityGroup needs off. */
	public static void host() throws Exception {
		// A lookup on a thread the app interrupts (a cancelled download) fails; the JDK would keep
		// that failure for 10 s and fail every other download of the host meanwhile.
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
		ApiServer.start();
		// Storage reads as mounted, so the app's SD card paths, such as ImageSaver's target and
		// the feed cache, can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Replaces Flags' static FEATURE_FLAGS by reflection with a fake built over the real
		// implementation, where only the sandbox activity flag is set to false.
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		field.set(null, (FeatureFlags) flags);
		// Robolectric's getParent() ignores the parent an ActivityGroup's child is attached to
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new EmbeddedParent());
		// a new process: no singleton of an earlier test (they hold its context, its files)
		ReflectionHelpers.setStaticField(FileDatabase.class, "instance", null);
		// Clearing these static instances makes the next use build new ones for this test's
		// application; clearCache then drops the app's own cache.
		ReflectionHelpers.setStaticField(BitmapMemoryCache.class, "instance", null);
		DratefenApp.clearCache();
	}

	/**
	 * On each activity creation, copies the framework's private mParent field into the shadow, so
	 * getParent() gives the group an embedded screen belongs to; the other callbacks do nothing.
	 */
	private static final class EmbeddedParent implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
			// host() registers a new instance on every call, so several may run for one creation;
			// each sets the same parent.
			shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(activity, "mParent"));
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/** SplashGroup, its 1.5 s redirect followed: the TopActivityGroup it opens. */
	public static TopActivityGroup start() throws Exception {
		host();
		ActivityController<SplashGroup> splash = Robolectric.buildActivity(SplashGroup.class).setup();
		// setup() has already run create, start and resume; 1500 ms of main-looper time lets the
		// splash's delayed redirect fire.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		// Both a started intent and a finishing splash are required, or the run fails at once.
		if (next == null || !splash.get().isFinishing()) {
			throw new AssertionError("SplashGroup did not redirect");
		}
		// The group is built from the exact intent the splash started, so its extras carry over.
		return Robolectric.buildActivity(TopActivityGroup.class, next).setup().get();
	}

	/** Taps a view of a row of the main screen's feed (0: the row under the header); the intent it starts. */
	public static Intent tapRow(TopActivityGroup top, int row, int view) throws Exception {
		// the server's first page, not the one cached by an earlier run
		waitFor(() -> feed(top) != null && !feed(top).getListView().isRefreshing()
				&& top.findViewById(R.id.topLoading).getVisibility() != View.VISIBLE
				&& feed(top).getListView().getAdapter().getCount() > row + 2);
		// row + 1 skips the header holder at adapter position 0. For row 0 the wait above needs a
		// count over 2: the header, one row and the footer.
		ListView list = feed(top).getListView();
		// A fresh view from the adapter is clicked, not a laid-out child, so a row off screen can
		// still be tapped.
		list.getAdapter().getView(row + 1, null, list).findViewById(view).performClick();
		// The intent is read from the feed activity's shadow, because the feed is the one that
		// starts it.
		return shadowOf(feed(top)).getNextStartedActivity();
	}

	private static IndexActivity feed(TopActivityGroup top) {
		// Takes the group's current embedded activity as the feed, where AccountTest looks it up
		// by its id.
		return (IndexActivity) top.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper until the condition holds (background work goes on meanwhile). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 20 s limit is wall-clock time, because looper time is simulated.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each pass advances looper time 50 ms and sleeps 50 ms of real time, so posted delays
			// and background threads both move on; a 1500 ms delay takes about 30 passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// A last idle runs whatever the final pass posted.
		shadowOf(Looper.getMainLooper()).idle();
		// the feed cache is written by a thread of its own: let it end while storage is mounted
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Each such thread is waited for at most 2 s.
			if ("fcc-FileCache".equals(thread.getName())) {
				thread.join(2000);
			}
		}
	}

	/** The texts shown under a view, embedded screens' windows included. */
	public static void texts(View view, List<String> out) {
		// Invisible and gone views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, and texts come depth-first, a parent's before its children's,
		// so a row gives its name before its content.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap has the decor view's laid-out size; a window not yet laid out has zero size,
		// and createBitmap throws for that.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
