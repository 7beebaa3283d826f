/*
 * Drives the review screens under Robolectric against ApiServer's in-process article state, which
 * every test resets first. The simple review screen is checked for its back control finishing the
 * activity with an exit animation, and for the drawables that the "themeid" preference selects
 * when the activity is built. The native review screen is checked end to end. Each test edits
 * server articles while holding a lock on ApiServer.class, builds the activity, waits with
 * AppRun.waitFor until the views show the expected state, and then clicks the pass and reject
 * controls.
 */
package dratefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import dratefen.app.activity.AuditActivity;
import dratefen.app.activity.AuditNativeActivity;
import dratefen.app.utils.PreferenceHelper;
import dratefen.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuditTest {
	@Before
	public void server() throws Exception {
		// Runs before every test, so each test starts from the server's reset data and not from
		// what an earlier test changed.
		AppRun.host();
		ApiServer.reset();
	}

	@Test
	public void backFinishesTheReviewScreenWithItsAnimationInDayAndNightMode() {
		// Each theme is stored before buildActivity, because the expected animation and drawables
		// follow the preference in force when the activity is set up.
		for (String theme : new String[] {"day", "night"}) {
			PreferenceHelper.putString("themeid", theme);
			AuditActivity audit = Robolectric.buildActivity(AuditActivity.class).setup().get();
			audit.findViewById(R.dimen.com_facebook_loginview_compound_drawable_padding).performClick();
			assertTrue(theme, audit.isFinishing());
			assertEquals(theme, R.anim.review_waiting, shadowOf(audit).getPendingTransitionExitAnimationResourceId());
		}
		// Restores the default theme so that later tests in the same process do not start in night
		// mode.
		PreferenceHelper.putString("themeid", "day");
	}

	@Test
	public void nightModeShowsTheNightIcons() {
		PreferenceHelper.putString("themeid", "night");
		AuditActivity audit = Robolectric.buildActivity(AuditActivity.class).setup().get();
		// Set back to day right after building, yet the night drawables are still expected below,
		// so the theme is fixed at creation.
		PreferenceHelper.putString("themeid", "day");
		View back = audit.findViewById(R.dimen.com_facebook_loginview_compound_drawable_padding);
		ProgressBar bar = (ProgressBar) audit.findViewById(R.dimen.com_facebook_loginview_padding_bottom);
		assertEquals(R.drawable.com_facebook_picker_top_button, shadowOf(back.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.icon_for_enable_night, shadowOf(bar.getIndeterminateDrawable()).getCreatedFromResId());
	}

	@Test
	public void firstPendingPostShowsWithItsImageAndItsTextScrolls() throws Exception {
		// Forty copies of "line\n" make 200 characters on 40 lines, which is long enough that the
		// content view must scroll.
		String longText = new String(new char[40]).replace("\0", "line\n");
		// Article edits are made under the ApiServer.class lock, the same lock the state() helper
		// below takes for reads.
		synchronized (ApiServer.class) {
			ApiServer.state().article("1025").put("title", longText);
			// A host of its own: image loads that another test left running (api.example) may fail
			// their host lookup as that test ends, and a lookup made at that moment fails with them.
			ApiServer.state().article("1025").put("imgurl", "http://api.photoapp.example/img/p01.jpg");
		}
		final AuditNativeActivity audit = Robolectric.buildActivity(AuditNativeActivity.class).setup().get();
		// Text and image are waited for together because they arrive separately, and the asserts
		// below read both.
		AppRun.waitFor(() -> text(audit, R.id.auditContent).length() > 0
				&& ((ImageView) audit.findViewById(R.id.auditImage)).getDrawable() instanceof BitmapDrawable);

		assertEquals(longText, text(audit, R.id.auditContent));
		assertEquals("jokes", text(audit, R.id.auditTag));
		// The counter reads "1/3" because this is the first of three pending posts in the batch.
		assertEquals("1/3", text(audit, R.id.auditCount));
		assertEquals(400, ((BitmapDrawable) ((ImageView) audit.findViewById(R.id.auditImage)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.INVISIBLE, audit.findViewById(R.id.auditImageBar).getVisibility());
		ScrollView scroll = (ScrollView) audit.findViewById(R.id.auditScroll);
		assertEquals(0, scroll.getScrollY());
		// Advances the main looper by 1.5 s so that a delayed scroll can run; the position was
		// asserted to be 0 just before.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		AppRun.waitFor(() -> true);
		assertTrue(scroll.getScrollY() > 0);
	}

	@Test
	public void passAndRejectSendVerdictsFlipThroughTheBatchAndFetchTheNext() throws Exception {
		final AuditNativeActivity audit = Robolectric.buildActivity(AuditNativeActivity.class).setup().get();
		// Waiting on the counter shows that the first batch of three has arrived before the
		// content is compared.
		AppRun.waitFor(() -> "1/3".equals(text(audit, R.id.auditCount)));
		assertEquals("Knock knock. Who is there? Lettuce. Lettuce who? Lettuce in, it is cold", text(audit, R.id.auditContent));

		audit.findViewById(R.id.auditPass).performClick();
		// Both the counter and the server state are awaited, because the verdict reaches the
		// server separately from the local flip to the next post.
		AppRun.waitFor(() -> "2/3".equals(text(audit, R.id.auditCount)) && "published".equals(state("1025")));
		assertEquals("Found this in the garage", text(audit, R.id.auditContent));

		audit.findViewById(R.id.auditReject).performClick();
		AppRun.waitFor(() -> "3/3".equals(text(audit, R.id.auditCount)) && "rejected".equals(state("1026")));
		// Rejecting 1026 leaves 1027, the third post, still pending on the server.
		assertEquals("pending", state("1027"));

		// A post that came in meanwhile is the next batch.
		synchronized (ApiServer.class) {
			Map<String, Object> late = ApiServer.state().article("1001");
			// Marking 1001 pending adds it to the server's queue; it appears only after the
			// current batch ends, as the "1/1" batch.
			late.put("state", "pending");
		}
		audit.findViewById(R.id.auditPass).performClick();
		AppRun.waitFor(() -> "1/1".equals(text(audit, R.id.auditCount)));
		assertEquals("published", state("1027"));
		assertEquals(ApiServer.state().article("1001").get("title"), text(audit, R.id.auditContent));

		audit.findViewById(R.id.auditReject).performClick();
		// After the last verdict the counter reads "0/0", the empty view shows and the pass button
		// is disabled.
		AppRun.waitFor(() -> "0/0".equals(text(audit, R.id.auditCount)));
		assertEquals("rejected", state("1001"));
		assertEquals(View.VISIBLE, audit.findViewById(R.id.auditEmpty).getVisibility());
		assertFalse(audit.findViewById(R.id.auditPass).isEnabled());
	}

	private static String text(AuditNativeActivity audit, int id) {
		return ((TextView) audit.findViewById(id)).getText().toString();
	}

	/**
	 * Reads an article's server state under the same lock used for the writes above.
	 */
	private static Object state(String id) {
		synchronized (ApiServer.class) {
			return ApiServer.state().article(id).get("state");
		}
	}
}
