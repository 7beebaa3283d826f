/*
 * Builds and shows a popup grid of apps that accept plain-text SEND intents, with a Facebook entry
 * always at position 0. Tapping an item sends a share-tracking GET, bumps the cached article's
 * share count and builds a link from the article id and the URL-encoded title. It then opens
 * Facebook sharing for position 0, or sends the link text straight to the chosen activity. The
 * popup lives in the static DratefenApp.popupWindow, which the click handler reads when an item is
 * tapped in order to dismiss it.
 */
package dratefen.app.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.adapter.ShareItemAdapter;
import dratefen.app.model.AppInfo;
import dratefen.app.model.Article;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ShareUtil
{
  /**
   * Returns a value from 0 to 1999 inclusive.
   */
  public static int randomNumber()
  {
    new Random().nextInt(2000);
    return new Random().nextInt(2000);
  }

  /**
   * Lists activities that handle ACTION_SEND with the DEFAULT category and the text/plain type;
   * the query result always replaces the empty list assigned first.
   */
  public static List<ResolveInfo> getShareTargets(Context context)
  {
    List targets = new ArrayList();
    Intent intent = new Intent("android.intent.action.SEND", null);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.setType("text/plain");
    targets = context.getPackageManager().queryIntentActivities(intent, 0);
    return targets;
  }

  public static void showShareWindow(final Activity activity, final UiLifecycleHelper uiHelper, View anchorView, final String articleId, final String picture, final String title)
  {
    // Clearing the shared field makes the check below always pass, so each call inflates a new
    // grid and replaces any previous popup reference.
    DratefenApp.popupWindow = null;
    if (DratefenApp.popupWindow == null) {
      View view = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_share, null);

      final GridView dialoggrid = (GridView)view.findViewById(R.id.dialoggrid);

      List targets = new ArrayList();

      PackageManager pm = activity.getPackageManager();
      List appList = getShareTargets(activity);
      if (appList != null) {
        boolean hasFacebook = false;
        // Facebook packages go to index 0; twitter, mail and mms go to index 1 once the list has
        // more than one item, and tencent.mm goes to index 2 once it has more than two; anything
        // else is appended. E.g. packages x, y, twitter give [x, twitter, y], but a twitter
        // package seen first is simply appended to the empty list.
        for (int i = 0; i < appList.size(); i++) {
          ResolveInfo info = (ResolveInfo)appList.get(i);
          AppInfo app = new AppInfo();
          app.packageName = info.activityInfo.packageName;
          // label holds the activity class name, which is later used as the ComponentName class.
          app.label = info.activityInfo.name;
          app.name = info.loadLabel(pm).toString();
          app.icon = info.loadIcon(pm);
          // This is a substring match, so any package whose name contains "facebook" moves to the
          // front.
          if (app.packageName.contains("facebook")) {
            targets.add(0, app);
            hasFacebook = true;
          }
          else if (app.packageName.contains("twitter") && targets.size() > 1) {
            targets.add(1, app);
          }
          else if (app.packageName.contains("mail") && targets.size() > 1) {
            targets.add(1, app);
          }
          else if (app.packageName.contains("mms") && targets.size() > 1) {
            targets.add(1, app);
          }
          else if (app.packageName.contains("tencent.mm") && targets.size() > 2) {
            targets.add(2, app);
          } else {
            targets.add(app);
          }
        }

        // Guarantees a Facebook entry at index 0, which the click handler treats as Facebook
        // sharing.
        if (!hasFacebook) {
          AppInfo app = new AppInfo();
          app.packageName = "com.facebook";
          app.label = "facebook";
          app.name = "Facebook";
          app.icon = activity.getResources().getDrawable(R.drawable.facebook_icon);
          targets.add(0, app);
        }
      } else {
        AppInfo app = new AppInfo();
        app.packageName = "com.facebook";
        app.label = "facebook";
        app.name = "Facebook";
        app.icon = activity.getResources().getDrawable(R.drawable.facebook_icon);
        targets.add(app);
      }

      final ShareItemAdapter adapter = new ShareItemAdapter(activity, targets);

      dialoggrid.setAdapter(adapter);
      dialoggrid.setOnItemClickListener(new OnItemClickListener()
      {
        @Override
        public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {


          // Runs on a background thread; the share goes on without waiting for it.
          HttpClientUtil.addTrack("http://api.jokebox.example/article/addShare/" + articleId);

          // Increments the share count of the cached article at DratefenApp.currentIndex.
          if (DratefenApp.cachedBeans != null) {
            Article article = (Article)DratefenApp.cachedBeans.get(DratefenApp.currentIndex);
            article.shares++;
          }
          String shareUrl ="http://www.jokebox.example/c/";

          AppInfo info = adapter.getShareItem(position);

          shareUrl += articleId;

          if (title != null) {
            String head = String.valueOf(info.packageName);

            // replace removes every "com." in the package name, e.g. "com.twitter.android" gives
            // "twitter.android"; with article "42" and title "a b" the link ends in
            // "/c/42/a+b#.android.twitter.android".
            head = head.replace("com.", "");
            String encodeTitle = null;
            try {
              encodeTitle = URLEncoder.encode(title, "utf-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
              encodeTitle = title;
            }
            shareUrl = shareUrl + "/" + encodeTitle + "#.android." + head;
          }
          // share_content is a format string that receives the link.
          String shareText = String.format(activity.getResources().getString(R.string.share_content), shareUrl);

          // Index 0 is always the Facebook entry, so it goes through the Facebook SDK even when no
          // Facebook app is installed.
          if (position == 0) {
            ShareUtil.shareToFacebook(activity, uiHelper, shareUrl, picture, title);
            DratefenApp.popupWindow.dismiss();
          } else {
            Intent intent = new Intent("android.intent.action.SEND");
            // An explicit component sends the text straight to the tapped activity without a
            // chooser.
            intent.setComponent(new ComponentName(info.packageName, info.label));
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", shareText);
            intent.putExtra("android.intent.extra.TITLE", activity.getResources().getString(R.string.share_send_title));
            intent.putExtra("android.intent.extra.SUBJECT", activity.getResources().getString(R.string.share_send_title));
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            activity.startActivity(intent);
            if (DratefenApp.popupWindow != null) {
              DratefenApp.popupWindow.dismiss();
            }
          }
        }
      });
      // Logs an app view with a new session each time the window is opened.
      Tracker tracker = ((DratefenApp)activity.getApplication()).getTracker(DratefenApp.TrackerName.APP_TRACKER);

      tracker.setPage("Open_Share_Window");
      tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
      // The popup is created after the listener is set; the listener reads this field only when an
      // item is tapped, so it dismisses this popup.
      DratefenApp.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    DratefenApp.popupWindow.setFocusable(true);
    DratefenApp.popupWindow.setOutsideTouchable(true);
    // A background drawable together with outside-touchable lets a tap outside close the popup.
    DratefenApp.popupWindow.setBackgroundDrawable(new BitmapDrawable());

    // The anchor view only supplies the window; the popup is centred in it.
    DratefenApp.popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
  }

  /**
   * With the native share dialog, uiHelper tracks the pending call so its result comes back
   * through the activity's UiLifecycleHelper. The web feed dialog instead uses the active Session
   * and reports through ShareCompleteListener.
   */
  public static void shareToFacebook(Activity activity,
      UiLifecycleHelper uiHelper, String url, String picture, String title) {

    CommonUtil.logDebugCaller("--------------shareToFacebook");
    if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(),
        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
      FacebookDialog.ShareDialogBuilder shareDialogBuilder = (new FacebookDialog.ShareDialogBuilder(
          activity)).setLink(url);
      uiHelper.trackPendingDialogCall(shareDialogBuilder.build().present());
    } else {
      CommonUtil.logDebugCaller("--------------publishFeedDialog");
      Bundle params = new Bundle();
      params.putString("name", title);
      params.putString("caption",
          activity.getResources().getString(R.string.dratefen_caption));
      params.putString("description", activity.getResources().getString(
          R.string.dratefen_desc));
      params.putString("link", url);
      params.putString("picture", picture);

      WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(
          activity, Session.getActiveSession(), params);
      feedDialogBuilder.setOnCompleteListener(new ShareCompleteListener());
      feedDialogBuilder.build().show();
    }
  }
}
