/*
 * Binds Article rows of a feed list and handles taps on them. getView fills a recycled or new row:
 * the title and the comments button open SingleArticle, the thumbnail opens GalleryViewer, and the
 * download icon and vote buttons get their own listeners. open puts the list and position into
 * DratefenApp so the viewers can page through them. vote updates the counts locally and records
 * the vote through ImageViewer, parking a Handler when a login is needed and replaying it from
 * onResume.
 */
package dratefen.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.GalleryViewer;
import dratefen.app.activity.ImageViewer;
import dratefen.app.activity.LoginActivity;
import dratefen.app.activity.SingleArticle;
import dratefen.app.activity.base.GroupChildBaseListViewActivity;
import dratefen.app.model.Article;
import dratefen.app.model.FunnyBean;
import dratefen.app.utils.download.ImageFetcher;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Feed rows: title, thumbnail (loaded with progress), the large image's download, votes and the
 * comment count. Taps open the viewers.
 */
public final class ArticleListAdapter extends BaseFunnyAdapter {
	/**
	 * Shared per screen through DratefenApp, so DratefenApp.clearCache drops it from the app
	 * cache.
	 */
	private final ImageFetcher thumbnailLoader;
	/**
	 * The adapter's own loader for full-size downloads, not shared with other screens.
	 */
	private final ImageFetcher imageLoader;
	/** a vote parked while the user logs in */
	private Handler loginHandler;

	public ArticleListAdapter(Activity activity, ArrayList<FunnyBean> beans) {
		super(beans, activity);
		thumbnailLoader = DratefenApp.getImageFetcher(activity);
		imageLoader = new ImageFetcher(activity, activity.getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so the code below sets visibility and listeners
		// again for this position.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.listitem_article, parent, false);
		final Article article = (Article) items.get(position);
		TextView title = (TextView) row.findViewById(R.id.articleTitle);
		title.setText(article.content);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(position, SingleArticle.class);
			}
		});
		View imageFrame = row.findViewById(R.id.imageFrame);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
		// An image URL of 10 characters or fewer counts as no image, and the whole image frame is
		// hidden.
		if (article.image != null && article.image.length() > 10) {
			imageFrame.setVisibility(View.VISIBLE);
			ArticleProgressHolder holder = new ArticleProgressHolder(thumbnail, row.findViewById(R.id.thumbnailLoading),
					(ProgressBar) row.findViewById(R.id.thumbnailProgress));
			// While paused, as set by onPause, no thumbnail load starts for the row.
			if (!paused) {
				// The sample image is preferred when there is one.
				thumbnailLoader.loadImage(article.sampleImage != null ? article.sampleImage : article.image, thumbnail,
						holder.handler, minWidth);
			}
			ImageView icon = (ImageView) row.findViewById(R.id.downloadIcon);
			icon.setVisibility(View.VISIBLE);
			icon.setOnClickListener(new DownloadClickListener(imageLoader, article.image, thumbnail, icon,
					row.findViewById(R.id.retryView), row.findViewById(R.id.downloadProgressContainer),
					(ProgressBar) row.findViewById(R.id.downloadProgress)));
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(position, GalleryViewer.class);
				}
			});
		} else {
			imageFrame.setVisibility(View.GONE);
		}
		Button comments = (Button) row.findViewById(R.id.commentsBtn);
		comments.setText(String.valueOf(article.comment_count));
		comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(position, SingleArticle.class);
			}
		});
		Button up = (Button) row.findViewById(R.id.voteUp);
		up.setText(String.valueOf(article.vote_up));
		// The selected state comes from the app-wide votes map, keyed for example 42_up for
		// article 42.
		up.setSelected(DratefenApp.votes.containsKey(article.id + "_up"));
		up.setOnClickListener(new ViewClickListener(this, position, up));
		Button down = (Button) row.findViewById(R.id.voteDown);
		down.setText(String.valueOf(article.vote_down));
		down.setSelected(DratefenApp.votes.containsKey(article.id + "_dn"));
		down.setOnClickListener(new ViewClickRepeatListener(this, position, down));
		return row;
	}

	/** Opens a viewer on the tapped row, with the list as the viewer's pages. */
	private void open(int position, Class<?> screen) {
		Article article = (Article) items.get(position);
		// Both app lists are set to this adapter's own list, not a copy, so the viewers page
		// through the same rows.
		DratefenApp.funnyBeans = items;
		DratefenApp.cachedBeans = items;
		DratefenApp.currentIndex = position;
		Intent intent = new Intent(activity, screen);
		try {
			// An article that cannot be turned into JSON opens nothing.
			intent.putExtra("ARTICLEJSON", article.toJson().toString());
		} catch (JSONException e) {
			return;
		}
		intent.putExtra("article_id", article.id);
		intent.putExtra("contentId", article.id);
		intent.putExtra("position", position);
		intent.putExtra("source", "list");
		intent.putExtra("width", article.width);
		intent.putExtra("height", article.height);
		// Screen height and width in pixels are passed along to the viewer.
		intent.putExtra("wheight", activity.getResources().getDisplayMetrics().heightPixels);
		intent.putExtra("properwidth", activity.getResources().getDisplayMetrics().widthPixels);
		if (activity instanceof GroupChildBaseListViewActivity) {
			GroupChildBaseListViewActivity list = (GroupChildBaseListViewActivity) activity;
			// The viewer gets the list's base URL and the next page number, so it can fetch
			// further pages itself.
			intent.putExtra("TargetDataUrl", list.buildUrl("load"));
			intent.putExtra("pageNo", list.getNextPage());
			// the gallery's next pages send the list's token (GalleryViewer reads it there)
			DratefenApp.pageToken = list.getPageToken();
		}
		activity.startActivity(intent);
	}

	/**
	 * Toggles the row's vote as the viewers do (an active opposite vote is cancelled). Logged out,
	 * the login screen opens and replay is parked; false then.
	 */
	final boolean vote(int position, String type, Handler replay) {
		// When logged out, the replay Handler is kept and fires from onResume once the login
		// screen closes.
		if (DratefenApp.userInfo == null) {
			loginHandler = replay;
			// Cleared here so that only a cancel during this login stops the replay.
			DratefenApp.loginCancelled = false;
			Toast.makeText(activity, R.string.comment_login_hint, Toast.LENGTH_SHORT).show();
			activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("source", "list"));
			return false;
		}
		Article article = (Article) items.get(position);
		// For example, voting up on an article already voted down first takes one from vote_down.
		String other = type.equals("up") ? "dn" : "up";
		if (DratefenApp.votes.containsKey(article.id + "_" + other)) {
			count(article, other, -1);
		}
		// Voting the same way again takes the vote back: with 42_up already present, the step is
		// -1 instead of +1.
		count(article, type, DratefenApp.votes.containsKey(article.id + "_" + type) ? -1 : 1);
		// The result of ImageViewer.toggleVote is passed straight back to the caller.
		return ImageViewer.toggleVote(type, article.id);
	}

	private static void count(Article article, String type, int step) {
		if (type.equals("up")) {
			article.vote_up += step;
		} else {
			article.vote_down += step;
		}
	}

	@Override
	public final void onResume() {
		setPaused(false);
		// Replays once a vote parked for the login, unless the login was cancelled.
		if (loginHandler != null && !DratefenApp.loginCancelled) {
			// An empty message is sent to the parked Handler, which handles it on its own looper.
			loginHandler.obtainMessage().sendToTarget();
		}
		// Cleared in every case, so a parked vote replays at most once.
		loginHandler = null;
	}

	@Override
	public final void onPause() {
		// Pausing stops new thumbnail loads in getView until onResume.
		setPaused(true);
	}

	@Override
	public final void onDestroy() {
		// Drops the parked vote so it cannot replay after the screen is gone.
		loginHandler = null;
	}
}
