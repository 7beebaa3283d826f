/*
 * Turns drawer menu taps into actions. Positions 0 to 3 open a feed category, 5 shows About, 6
 * picks the language, 7 opens login and 8 shows the exit dialog. Position 4 and any other value do
 * nothing. The feed, About and Exit cases call TopActivityGroup methods, so from any other
 * activity they start TopActivityGroup with the position and the feed title instead. Each case
 * that reaches the switch sends an analytics event through sendTrackingEvent. onMenuItemClick
 * returns false on every path.
 */
package dratefen.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.base.GroupBaseActivity;
import dratefen.app.activity.base.MenuScrollViewProvider;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.constants.MenuConstants;
import dratefen.app.utils.PreferenceHelper;

/**
 * Maps drawer menu positions to actions. The activity must be a MenuScrollViewProvider; from
 * another group the feed rows, About and Exit open TopActivityGroup, which does them there.
 */
public final class DrawerMenuHandler extends MenuAdapter {

	public DrawerMenuHandler(Activity activity, int animationId, int selectedIndex, String[] menuTexts, int[] iconIds) {
		initMenu(activity, R.anim.fade_in, selectedIndex, menuTexts, iconIds);
	}

	@Override
	protected final boolean onMenuItemClick(int position) {
		Intent intent = new Intent();
		intent.putExtra("selectedMenuPos", position);
		// This guard is what makes the later TopActivityGroup casts valid. Position 2 tapped from
		// another group closes the menu and starts TopActivityGroup with selectedMenuPos 2 and
		// category menuTitles[2], skipping the tracking event.
		if ((position < 4 || position == 5 || position == 8) && !(this.activity instanceof TopActivityGroup)) {
			// From another group a feed row opens that feed in TopActivityGroup, About and Exit
			// open it showing About or the exit dialog.
			((MenuScrollViewProvider) this.activity).getMenuScrollView().slideMenu(true);
			((MenuScrollViewProvider) this.activity).getMenuScrollView().snapOpen();
			this.activity.startActivity(intent.setClass(this.activity, TopActivityGroup.class).putExtra("category", MenuConstants.menuTitles[position]));
			return false;
		}
		switch (position) {
		case 0:
			sendTrackingEvent("Menu", "Featured", "Click");
			((MenuScrollViewProvider) this.activity).getMenuScrollView().slideMenu(true);
			((MenuScrollViewProvider) this.activity).getMenuScrollView().snapOpen();
			intent.putExtra("category", "Featured");
			((TopActivityGroup) this.activity).openCategory("Featured");
			break;
		case 1:
			sendTrackingEvent("Menu", "Hot", "Click");
			((MenuScrollViewProvider) this.activity).getMenuScrollView().slideMenu(true);
			((MenuScrollViewProvider) this.activity).getMenuScrollView().snapOpen();
			intent.putExtra("category", "Hot");
			((TopActivityGroup) this.activity).openCategory("Hot");
			break;
		case 2:
			sendTrackingEvent("Menu", "Fresh", "Click");
			((MenuScrollViewProvider) this.activity).getMenuScrollView().slideMenu(true);
			((MenuScrollViewProvider) this.activity).getMenuScrollView().snapOpen();
			intent.putExtra("category", "Fresh");
			((TopActivityGroup) this.activity).openCategory("Fresh");
			break;
		case 3:
			sendTrackingEvent("Menu", "Random", "Click");
			((MenuScrollViewProvider) this.activity).getMenuScrollView().slideMenu(true);
			((MenuScrollViewProvider) this.activity).getMenuScrollView().snapOpen();
			intent.putExtra("category", "Random");
			((TopActivityGroup) this.activity).openCategory("Random");
			break;
		case 5:
			sendTrackingEvent("Menu", "About", "Click");
			((MenuScrollViewProvider) this.activity).getMenuScrollView().slideMenu(true);
			((MenuScrollViewProvider) this.activity).getMenuScrollView().snapOpen();
			((TopActivityGroup) this.activity).showAbout();
			break;
		case 6:
			sendTrackingEvent("Menu", "SelectLanguage", "Click");
			if (AppConfig.language == null) {
				AppConfig.language = "en";
			}
			// The dialog preselects index 1 only when the stored language is "pt". Every other
			// value preselects English.
			int langValue = 0;
			if (AppConfig.language.equals("pt")) {
				langValue = 1;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.layout.notification));
			builder.setTitle(R.string.select_language_title).setSingleChoiceItems(new String[] { "English", "Português" }, langValue, new DialogInterface.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialog, int which) {
					// The chosen index maps to a language code, is saved under the "language"
					// preference and triggers recreate(), which requires the activity to be a
					// GroupBaseActivity.
					switch (which) {
					case 0:
						AppConfig.language = "en";
						break;
					case 1:
						AppConfig.language = "pt";
						break;
					default:
						AppConfig.language = "en";
					}
					PreferenceHelper.putString("language", AppConfig.language);
					dialog.dismiss();
					((GroupBaseActivity) DrawerMenuHandler.this.activity).recreate();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).show();
			break;
		// Login needs only a GroupBaseActivity, so it works from any group without a redirect.
		case 7:
			((GroupBaseActivity) this.activity).openLogin();
			sendTrackingEvent("Menu", "Account", "Click");
			break;
		case 8:
			sendTrackingEvent("Menu", "ExitApp", "Click");
			((TopActivityGroup) this.activity).showExitDialog();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Sends an analytics event through the app tracker. The activity's Application must be a
	 * DratefenApp.
	 */
	private void sendTrackingEvent(String category, String action, String label) {
		DratefenApp app = (DratefenApp) activity.getApplication();
		Tracker mTracker = app.getTracker(DratefenApp.TrackerName.APP_TRACKER);
		HitBuilders.EventBuilder evBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
		mTracker.send(evBuilder.build());
	}
}
