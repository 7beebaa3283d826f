/*
 * @RealObject gives the shadow the group it stands for. getCurrentActivity() delegates to that
 * group's LocalActivityManager, so the group reports whatever embedded activity the manager holds
 * as current.
 */
package dratefen.app;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host set-up (GUIDE §2), named in robolectric.properties: Robolectric's own ActivityGroup shadow
 * answers getCurrentActivity() with null unless a test sets it; this one answers as ActivityGroup
 * does on a phone, with the page the group embeds.
 */
@Implements(ActivityGroup.class)
public class ActivityGroupHost extends ShadowActivityGroup {
	@RealObject
	private ActivityGroup group;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
