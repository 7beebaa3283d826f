/*
 * Shows one article with its image, vote buttons and a paged comment list, and lets the user vote,
 * share and post comments. handleIntent parses the article from the starting intent's JSON,
 * initViews binds the views, and onCreate wires the listeners, starts the image download thread
 * and requests the first comment page. Comment pages and reply expansions share one Callback whose
 * request depends on isReplyMode. Parsed rows go into dataSourceBackup and are copied into
 * dataSource, which the adapter shows. Download progress reaches the UI as imageHandler messages.
 * Voting and commenting without a user park a Handler in pendingHandler, which onResume fires
 * after login unless DratefenApp.loginCancelled is set.
 */
package dratefen.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.base.SecDefaultActivity;
import dratefen.app.activity.group.SplashGroup;
import dratefen.app.activity.publish.Publish;
import dratefen.app.adapter.CommentListAdapter;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.Article;
import dratefen.app.model.FunnyBean;
import dratefen.app.model.ShareTarget;
import dratefen.app.task.Callback;
import dratefen.app.task.NamedTask;
import dratefen.app.utils.CarriageReturnTransformationMethod;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.ShareUtil;
import dratefen.app.utils.download.ImageFetcher;
import dratefen.app.widget.listview.LinearLayoutForListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("deprecation")
public class SingleArticle extends SecDefaultActivity{
	private static final String TAG = SingleArticle.class.getName();
	
	Button supportButton ;
	Button downButton ;
	TextView contentView;
	ImageView imageView;
	FrameLayout collectionIcon;
	LinearLayout commentLayout;
	LinearLayoutForListView commentList;
	LinearLayout loadMoreLayout;
	LinearLayout loadingView;
	Button enterButton;
	Button loadMoreButton;
	String imageUrl;
    private ImageFetcher screenImageFetcher;
    /**
     * Comment id from the last addComment call. The login replay handler built in onCreate passes
     * it again, so the comment still goes to the same target after login.
     */
    String replyTargetId;
    CommentListAdapter commentAdapter;
    /**
     * True when the intent extra source is "notification". onCreate then replaces
     * DratefenApp.funnyBeans with a list holding only this article.
     */
    private boolean fromNotification = false;   
    /**
     * Set just before Publish is opened from addComment. onResume then inserts
     * DratefenApp.postedComment into the list and clears the flag.
     */
    private boolean pendingNewComment = false;
    private FrameLayout footerAdFrame;
    private FrameLayout headerAdFrame;
    private FrameLayout centerAdFrame;
	private AdView centerAdView;
	private AdView headerAdView;
	private AdView footerAdView;
	
	/**
	 * Target display size in pixels, set in initArticleInfo. The done branch of imageHandler
	 * divides the decoded bounds by these values to pick the sample size.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Read as a 4x5 color matrix in Android's row order, it keeps every channel at scale 1 and
	 * adds an offset of -35 to red, green and blue, leaving alpha unchanged.
	 */
	float[] colorMatrix={1,0,0,0,-35,0,1,0,0,-35,0,0,1,0,-35,0,0,0,1,0};
	protected ProgressBar progressBar;
	private LinearLayout progressContainer;
	protected Bitmap bitmap;
	/**
	 * Selects the request commentListener builds and how addComments places rows. loadReplies sets
	 * it and the load-more button clears it.
	 */
	private boolean isReplyMode = false;
	private LinearLayout titleArea;
	private View singleArticleLayout;
	/**
	 * Set by startImageDownload. finish interrupts it and deletes a partial file only while this
	 * is still non-null.
	 */
	private Thread imageThread;
	/**
	 * Path of the cached image file. The download thread writes it and the done and retry handlers
	 * read it.
	 */
	protected String localImagePath;
	private ImageFetcher imageDownloader;
	private GifImageView gifImageView;
	private TextView titleHint;
	private String source;
	UiLifecycleHelper uiLifecycleHelper; 
	Article article = null;	
	private String articleId;
	private TextView retryView;
	private Handler mainHandler;
	/**
	 * 1-based page of top-level comments to request next. onResult advances it only after a
	 * non-empty page outside reply mode.
	 */
	private int currentPage = 1 ;
	private int pageSize = 10;
	/**
	 * totalCommentCount is copied from article.comment_count, shownCommentCount sums the top-level
	 * rows loaded so far, and surplusCount is their difference, shown on the load-more button.
	 */
	private int totalCommentCount = 0;
	private int shownCommentCount = 0;
	private int surplusCount = 0;
	/**
	 * Read from the isRandom extra. initArticleInfo then formats the publish time with
	 * Locale.CHINA instead of the default locale.
	 */
	private boolean isRandom = false;
	private FrameLayout imageContainer;
	
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,Exception exception) {
			if (state.isOpened()) {
			}else if (state.isClosed()) {

			}
		}
	};
	
	/**
	 * Clamps negatives to 0 and shortens counts above 1000 to whole thousands. For example, 2500
	 * gives "2K+", 1000 stays "1000" and -3 gives "0".
	 */
	private static StringBuffer formatCount(int count){
		StringBuffer s = new StringBuffer("");
		count = count < 0 ? 0 : count;
		if(count > 1000){
			int k = count / 1000;
			s.append("" + k).append("K+");
		}else{				
			s.append(count);
		}
		return s;
	} 
	
	/**
	 * Runs the download on its own thread because fetchFile blocks. Progress and completion come
	 * back to the UI only as messages to imageHandler.
	 */
	final void startImageDownload(){
		CommonUtil.logDebug(TAG, "startLoadLargeImage");
		imageThread = new Thread("fcc-ImageView"){
			@Override
			public void run() {
				imageDownloader = new ImageFetcher(SingleArticle.this, imageWidth);
				// The expected cache path is set before the fetch starts, so the done message can
				// read a path even if it arrives before fetchFile returns.
				localImagePath = ImageFetcher.buildCachePath(SingleArticle.this, imageUrl);
				File file =  imageDownloader.fetchFile(SingleArticle.this, imageUrl, imageHandler);
				// A null file leaves localImagePath null, and the done branch of imageHandler then
				// skips decoding.
				if(file != null){
					localImagePath = file.toString();
				}else{
					localImagePath = null;
				}
				CommonUtil.logDebug(TAG, "downloadFile:" + localImagePath);
			}
		};
		imageThread.start();
	}
	
	private NamedTask topLoadTask;
	/**
	 * Handler to message from onResume after a login started from this screen. It holds either
	 * mainHandler (for a pending comment) or a vote listener's handler.
	 */
	private Handler pendingHandler ;
	/**
	 * One callback serves the first page, load-more pages and reply expansion. onStart must run
	 * before produce because produce reads the commentUrl that onStart builds.
	 */
	private Callback commentListener = new Callback() {
		private String response = null ;
		private String commentUrl = null;
		
		@Override
		public void onStart() {
			StringBuffer sb = new StringBuffer();
			if(isReplyMode){
				sb.append("http://api.humorfeed.example/comment/");
				sb.append("moreReply/");
				sb.append(articleId);
				sb.append("/");
				sb.append(replyId);
			}else{
				sb.append("http://api.humorfeed.example/comment/");
				sb.append("getcomment/");
				sb.append(articleId);
				sb.append("?page=");
				sb.append(currentPage);
				sb.append("&count=");
				sb.append(pageSize);
			}
			commentUrl = sb.toString();
			CommonUtil.logDebug(TAG, "onPrepareListener:" + commentUrl);
		}
		
		@Override
		public void onResult(String ret) {
			CommonUtil.logDebug(TAG, "onFinishListener:");
			if (TextUtils.isEmpty(ret)) {
				loadMoreButton.setText(getResources().getString(R.string.no_comments_hint));
			} else {
				// The total is refreshed from the article on every response, so surplusCount is
				// always measured against article.comment_count.
				if(article != null){
					totalCommentCount = article.comment_count;
				}
				int size = addComments(ret);
				if(size > 0 && !isReplyMode){
					shownCommentCount += size;
					// Example: 25 comments in total and a first page of 10 give surplusCount 15,
					// and currentPage becomes 2.
					surplusCount = totalCommentCount - shownCommentCount; 
					CommonUtil.logDebug(TAG, "all:"+ totalCommentCount + " shown:" + shownCommentCount + " surplus:" + surplusCount);
					currentPage++ ;
					commentList.setAdapter(commentAdapter);
					commentAdapter.notifyDataSetChanged();
					// The load-more row stays hidden when every comment is shown. A negative
					// surplus also shows it, and that surplus is clamped to 0 below.
					if(surplusCount != 0){
						loadMoreLayout.setVisibility(View.VISIBLE);
					} 
					if (TextUtils.isEmpty(ret) && fromNotification) {
						if(retryView == null){
							retryView = new TextView(SingleArticle.this);
							retryView.setTextSize(DratefenApp.createInstance().getDefaultTextSize());
							retryView.setText(Html.fromHtml(getResources().getString(R.string.load_retry)));
							retryView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									v.setVisibility(View.GONE);
									File file = new File(localImagePath);
									if(file.exists()){
										file.delete();
									}
									startImageDownload();
								}
							});
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER;
							imageContainer.addView(retryView, params);
						}else{
							retryView.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// Reply expansions and pages that added no top-level rows still rebind,
					// because addComments may have changed dataSource.
					commentList.setAdapter(commentAdapter);
					commentAdapter.notifyDataSetChanged();
				}
			}
			// The count can go below 0 when more rows arrive than comment_count reports, so it is
			// clamped before it is shown.
			if(surplusCount < 0){
				surplusCount = 0;
			}
			String more = String.format(getResources().getString(R.string.more_comments_hint), String.valueOf(surplusCount));
			// The button text keeps the no-comments hint when the response was empty, but the
			// button is shown and the spinner hidden in every case.
			if (!TextUtils.isEmpty(ret)) loadMoreButton.setText(more);
			loadMoreButton.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		
		@Override
		public String produce() {
			try {
				response = HttpClientUtil.getInstance().get(commentUrl);
    			if(response == null){
    				CommonUtil.logDebug(TAG, "onStartListener empty comment");
    			}else{
    				CommonUtil.logDebug(TAG, "onStartListener:" + response.length());
    			}
    		} catch (DratefenException e) {
				e.printStackTrace();
			}
			return response;
		}
	};
	
	NamedTask bottomLoadTask; 
	private String replyId;
	private int insertIndex;
    
	/**
	 * Expands the replies of one comment. replyId names the comment whose "view more" row is
	 * replaced, and index is the position in dataSourceBackup where the new rows are inserted in
	 * order.
	 */
	public void loadReplies(String commentId, String replyId, int index) {
		isReplyMode = true;
		this.replyId = replyId;
		this.insertIndex = index;
    	// A fresh NamedTask is made for each request, using the same commentListener.
    	bottomLoadTask = new NamedTask(commentListener, "dratefen-AT-SA-02");
    	bottomLoadTask.execute();
    }

	/**
	 * Parses the comment response into the local lists and returns the number of top-level comments added.
	 */
	private int addComments(String ret) {
		int index = 0;
		CommonUtil.logDebug(TAG, "fillDataSource-----------:" + ret.length());
		int count = 0;
		try {
			JSONObject json = new JSONObject(ret);
			// A missing or null items key, or an empty array, returns 0, so onResult treats it as
			// a page with nothing new and leaves the counters unchanged.
			if (json.isNull("items")) {
				return 0;
			}
			JSONArray items = json.getJSONArray("items");
			if (items == null || items.length() <= 0) {
				return 0;
			}
			count = 0;
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = (JSONObject) items.opt(i);
				// Rows without an id or with an empty id are skipped. A row with no id key makes
				// getString throw, which ends parsing through the catch below.
				if (item != null && item.getString("id").length() > 0) {
					if (isReplyMode) {
						// insertIndex advances after each insert, so the fetched rows keep their
						// order in the list, starting at the position given to loadReplies.
						dataSourceBackup.add(insertIndex, item);
						insertIndex++;
					} else {
						dataSourceBackup.add(item);
					}
					count++;
					// Replies follow their parent in the list. Only top-level items add to count,
					// so the return value matches what the server pages by.
					if (item.has("reply")) {
						int replyNum = item.getInt("reply_num");
						JSONArray replies = item.getJSONArray("reply");
						for (int j = 0; j < replies.length(); j++) {
							JSONObject reply = (JSONObject) replies.opt(j);
							if (reply != null && reply.getString("id").length() > 0) {
								dataSourceBackup.add(reply);
							}
						}
						// more than three replies: append a "view more" row
						if (replyNum > 3) {
							// The synthetic row carries the parent id in reply_id, which is the
							// key that loadReplies later receives as replyId. Its type "viewmore"
							// marks it for the adapter and for the removal below.
							JSONObject viewMore = new JSONObject();
							viewMore.put("reply_id", item.get("id"));
							viewMore.put("pid", item.get("pid"));
							viewMore.put("type", "viewmore");
							viewMore.put("content", "viewmorebtn");
							dataSourceBackup.add(viewMore);
						}
					}
				}
			}
			// After the replies are inserted, the first "view more" row for replyId is removed so
			// the button does not appear again beside the expanded replies.
			if (isReplyMode) {
				CommonUtil.logDebugCaller("-----begin to remove");
				for (; index < dataSourceBackup.size(); index++) {
					JSONObject row = dataSourceBackup.get(index);
					if (row.getString("reply_id").equals(replyId) && row.has("type")
							&& row.getString("type").equals("viewmore")) {
						dataSourceBackup.remove(index);
						CommonUtil.logDebugCaller("----- removed");
						break;
					}
				}
				CommonUtil.logDebugCaller("-----end of remove");
			}
			// dataSource is refilled in place because the adapter holds this same list object.
			dataSource.clear();
			dataSource.addAll(dataSourceBackup);
			CommonUtil.logDebug(TAG, "dataSource length:" + dataSource.size() + " dataSource_bak:" + dataSourceBackup.size());
		} catch (JSONException e) {
			CommonUtil.logDebug(TAG, "fillDataSource JSONException");
			e.printStackTrace();
		}
		CommonUtil.logDebug(TAG, "-----fillDataSource end:" + count);
		return count;
	}

	/**
	 * Byte counts from the download messages. finish treats unequal values as an unfinished
	 * download. Both are reset to 0 once it ends.
	 */
	protected int loadedBytes = 0;
	protected int totalBytes = 0;
	/**
	 * Set when the download ends, whether it worked or failed. ImageClickListener opens the viewer
	 * only after this is true.
	 */
	protected boolean imageLoaded = false;
	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		Bundle data = msg.getData();
    		switch (msg.what) {
    			// Start message: the size in bytes becomes the progress bar maximum, and loaded
    			// counts arrive later in the same units.
    			case 0:
    				if(data != null){
    					totalBytes = data.getInt("size");
    				}
    				CommonUtil.logDebug(TAG, "handleMessage start load size:" + totalBytes);
    				progressContainer.setVisibility(View.VISIBLE);
    				progressBar.setVisibility(View.VISIBLE);
    				progressBar.setMax(totalBytes);
    				super.handleMessage(msg);
    				break;
    			case AppConfig.msgDownloadProgress:
    				if(data != null){
    					loadedBytes = data.getInt("loaded");
    				}
					progressBar.setProgress(loadedBytes);
    				super.handleMessage(msg);
    				break;
    			case AppConfig.msgDownloadDone: { // 下载完成回调
    				progressContainer.setVisibility(View.GONE);
    				progressBar.setVisibility(View.GONE);
    				// Uses the path set by the download thread rather than anything in the
    				// message.
    				String url = localImagePath;
    				if (null != url) {
    					imageView.setVisibility(View.VISIBLE);
    					imageLoaded = true;
    					loadedBytes = 0;
    					totalBytes = 0;
    					CommonUtil.logDebug(TAG, "handleMessage lode over url:" + url);
	    				// The previous bitmap is recycled before decoding a new one, so a retry
	    				// does not keep two decoded copies.
	    				if(bitmap != null && !bitmap.isRecycled()){
	    					bitmap.recycle();
	    					bitmap = null;
	    				}
    					CommonUtil.logDebug(TAG, "getBitmapFromPath:" + url );
    					// The first decode only fills outWidth and outHeight. The second decodes
    					// pixels using the sample size derived from those bounds.
    					BitmapFactory.Options opts = new BitmapFactory.Options();
    					opts.inJustDecodeBounds = true;
    					BitmapFactory.decodeFile(url, opts);
    					opts.inJustDecodeBounds = false;
    					opts.inPreferredConfig = Bitmap.Config.RGB_565;
    					// A power-of-two fraction of the size whose both sides stay at least the shown ones.
    					opts.inSampleSize = Math.min(opts.outHeight / imageHeight, opts.outWidth / imageWidth);
    					// Example: bounds of 2000x1500 with a target of 500x375 give min(4, 4) =
    					// 4. An image smaller than the target gives 0, and Android decodes that at
    					// full size.
    					bitmap = BitmapFactory.decodeFile(url, opts);
    					if(bitmap != null){
    						imageView.setImageBitmap(bitmap);
    					}else{
    						// A failed decode shows a centered retry label. It is created once and
    						// reused on later failures.
    						if(retryView == null){
    							retryView = new TextView(SingleArticle.this);
    							retryView.setTextSize(DratefenApp.createInstance().getDefaultTextSize());
    							retryView.setText(Html.fromHtml(getResources().getString(R.string.load_retry)));
    							retryView.setOnClickListener(new OnClickListener() {
    								@Override
    								public void onClick(View v) {
    									v.setVisibility(View.GONE);
    									// The cached file is deleted before retrying so the next
    									// download does not find the bad file again.
    									File file = new File(localImagePath);
    									if(file.exists()){
    										file.delete();
    									}
    									startImageDownload();
    								}
    							});
    							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    							params.gravity = Gravity.CENTER;
    							imageContainer.addView(retryView, params);
    						}else{
    							retryView.setVisibility(View.VISIBLE);
    						}
    						Toast.makeText(SingleArticle.this, "Image Load Error", Toast.LENGTH_SHORT).show();
    					}
    				}
    				super.handleMessage(msg);
    				break;
    			}
    			// On failure the image becomes transparent but imageLoaded is still set, so a tap
    			// on the image still opens the viewer.
    			case AppConfig.msgDownloadFailed: // 下载失败回调
    				progressContainer.setVisibility(View.GONE);
    				progressBar.setVisibility(View.GONE);
    				imageView.setImageResource(R.drawable.transparent);
    				imageView.setVisibility(View.VISIBLE);
    				imageLoaded = true;
    				loadedBytes = 0;
    				totalBytes = 0;
    				super.handleMessage(msg);
    				break;
    			default:
    				super.handleMessage(msg);
    				break;
    		}
    	}
    };

	/**
	 * @describe：踩监听
	 */
	final class VoteDownListener implements OnClickListener {

		/**
		 * Reference to the enclosing activity. The handler below replays a click through this
		 * listener, so it must keep the activity's fields and vote buttons.
		 */
		private SingleArticle outer = SingleArticle.this;
		View view;

		public VoteDownListener() {
			super();
		}

		/**
		 * Toggles the down vote. From enable, it adds one to vote_down and withdraws an active up
		 * vote. For example, up 12 (active) and down 3 become up 11 and down 4. From active, it
		 * removes one. Without a logged-in user it starts login instead.
		 */
		@Override
		public	final void onClick(View view) {
			outer.trackEvent("Vote", "Down", "CommentView");
			this.view = view;
			if (DratefenApp.userInfo != null
					&& DratefenApp.userInfo.userId != null) {
				// The tag holds the button state: "enable" means not voted and "active" means
				// voted. initViews sets it from DratefenApp.votes.
				if (view.getTag().equals("enable")) {
					view.getBackground().setLevel(1);
					view.setTag("active");
					downButton.getCompoundDrawables()[0].setLevel(1);

					// The new count is written both to this article and to the list entry at
					// currentIndex so the list shows the same number on return.
					int downCount = outer.article.vote_down + 1;
					((Article) DratefenApp.funnyBeans.get(
							DratefenApp.currentIndex)).vote_down = downCount;
					outer.article.vote_down = downCount;

					downButton.setText(formatCount(downCount));
					// Up and down votes are exclusive, so an active up vote is reset and its count
					// lowered with the same bookkeeping.
					if (supportButton.getTag().equals("active")) {
						supportButton.getBackground().setLevel(0);
						supportButton.setTag("enable");
						supportButton.getCompoundDrawables()[0].setLevel(0);
						Integer upCount = outer.article.vote_up - 1;
						supportButton.setText(formatCount(upCount));
						((Article) DratefenApp.funnyBeans.get(
								DratefenApp.currentIndex)).vote_up = upCount;
						outer.article.vote_up = upCount;
					}
				} else {
					view.getBackground().setLevel(0);
					view.setTag("enable");
					downButton.getCompoundDrawables()[0].setLevel(0);
					int downCount = outer.article.vote_down - 1;
					((Article) DratefenApp.funnyBeans.get(
							DratefenApp.currentIndex)).vote_down = downCount;
					outer.article.vote_down = downCount;
					downButton.setText(formatCount(downCount));
				}

				// The vote key is articleId plus "_dn". A second click on the same button removes
				// the key that the first click added.
				String voteTyp = "dn";
				String articleId = outer.articleId;
				ShareTarget shareTarget = new ShareTarget(voteTyp,articleId);
				// The key articleId_dn is toggled in both userVotes and votes, and the
				// opposite key articleId_up is removed. initViews reads votes to restore the
				// button states.
				if(DratefenApp.userVotes.containsKey(articleId+"_"+voteTyp)){
					DratefenApp.userVotes.remove(String.valueOf(articleId+"_"+voteTyp));
				}else{					
					DratefenApp.userVotes.put(String.valueOf(articleId+"_"+voteTyp), shareTarget);
				}
				if(DratefenApp.votes.containsKey(articleId+"_"+voteTyp)){
					DratefenApp.votes.remove(String.valueOf(articleId+"_"+voteTyp));
				}else{					
					DratefenApp.votes.put(String.valueOf(articleId+"_"+voteTyp), shareTarget);
				}
				// For this listener the opposite type is always "up", so any up-vote key for the
				// article is dropped from both maps.
				final String otherVT = voteTyp.equals("up") ? "dn" : "up";
				if(DratefenApp.userVotes.containsKey(articleId+"_"+otherVT)){
					DratefenApp.userVotes.remove(String.valueOf(articleId+"_"+otherVT));
				}
				if(DratefenApp.votes.containsKey(articleId+"_"+otherVT)){
					DratefenApp.votes.remove(String.valueOf(articleId+"_"+otherVT));
				}
				// An empty message to the app's main handler, plus votesChanged, tells other
				// screens that the vote maps changed.
				DratefenApp.mainHandler.obtainMessage().sendToTarget();
				DratefenApp.votesChanged = true;
			} else {
				Toast.makeText(outer, R.string.comment_login_hint,
						Toast.LENGTH_SHORT).show();
				DratefenApp.loginCancelled = false;
				// Without a user, this handler is kept so onResume can replay the same click with
				// the saved view after login. It only fires while loginCancelled is false.
				outer.pendingHandler = handler;
				Intent intent = new Intent(outer, LoginActivity.class);
				intent.putExtra("source", "list");
				outer.startActivity(intent);
				outer.overridePendingTransition(R.anim.fade_in_right,
						R.anim.fade_out_right);
			}
		}
		/**
		 * Lets the inner handler call back into this listener with the view saved from the click
		 * that needed login.
		 */
		private VoteDownListener listener = this;
		/**
		 * Posted from onResume through pendingHandler. It runs onClick again with the saved view,
		 * and the vote goes through if login succeeded.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The click is replayed only while loginCancelled is false, the value set just before
				// login was started.
				if (!DratefenApp.loginCancelled) {
					listener.onClick(listener.view);
					super.handleMessage(msg);
				}
			}};
	}

	/**
	 * @describe:点赞
	 */
	final class VoteUpListener implements OnClickListener {
		private SingleArticle outer = SingleArticle.this;
		View view;

		public VoteUpListener() {

		}

		/**
		 * Mirror of VoteDownListener for the up vote. It toggles the "up" key, adjusts vote_up,
		 * withdraws an active down vote, and the stored list entry at currentIndex gets the same
		 * numbers.
		 */
		@Override
		public final void onClick(View view) {
			outer.trackEvent("Vote", "Up", "CommentView");
			this.view = view;

			if (DratefenApp.userInfo != null
					&& DratefenApp.userInfo.userId != null) {
				if (view.getTag().equals("enable")) {
					view.getBackground().setLevel(1);
					view.setTag("active");
					supportButton.getCompoundDrawables()[0].setLevel(1);

					int upCount = outer.article.vote_up + 1;
					((Article) DratefenApp.funnyBeans.get(
							DratefenApp.currentIndex)).vote_up = upCount;
					outer.article.vote_up = upCount;
					supportButton.setText(formatCount(upCount));

					if (downButton.getTag().equals("active")) {
						downButton.getBackground().setLevel(0);
						downButton.setTag("enable");
						downButton.getCompoundDrawables()[0].setLevel(0);
						// Withdrawing the down vote lowers vote_down by one, for example 4 becomes
						// 3, both on screen and in the stored article.
						Integer downCount = outer.article.vote_down - 1;
						downButton.setText(formatCount(downCount));
						((Article) DratefenApp.funnyBeans.get(
								DratefenApp.currentIndex)).vote_down = downCount;
						outer.article.vote_down = downCount;
					}
				} else {
					view.setTag("enable");
					view.getBackground().setLevel(0);
					supportButton.getCompoundDrawables()[0].setLevel(0);
					int upCount = outer.article.vote_up - 1;
					((Article) DratefenApp.funnyBeans.get(
							DratefenApp.currentIndex)).vote_up = upCount;
					outer.article.vote_up = upCount;
					supportButton.setText(formatCount(upCount));

				}
				// Key is articleId plus "_up", and the opposite type checked below is "dn".
				String voteTyp = "up";
				String articleId = outer.articleId;
				ShareTarget shareTarget = new ShareTarget(voteTyp,articleId);
				if(DratefenApp.userVotes.containsKey(articleId+"_"+voteTyp)){
					DratefenApp.userVotes.remove(String.valueOf(articleId+"_"+voteTyp));
				}else{					
					DratefenApp.userVotes.put(String.valueOf(articleId+"_"+voteTyp), shareTarget);
				}
				if(DratefenApp.votes.containsKey(articleId+"_"+voteTyp)){
					DratefenApp.votes.remove(String.valueOf(articleId+"_"+voteTyp));
				}else{					
					DratefenApp.votes.put(String.valueOf(articleId+"_"+voteTyp), shareTarget);
				}
				final String otherVT = voteTyp.equals("up") ? "dn" : "up";
				if(DratefenApp.userVotes.containsKey(articleId+"_"+otherVT)){
					DratefenApp.userVotes.remove(String.valueOf(articleId+"_"+otherVT));
				}
				if(DratefenApp.votes.containsKey(articleId+"_"+otherVT)){
					DratefenApp.votes.remove(String.valueOf(articleId+"_"+otherVT));
				}
				DratefenApp.mainHandler.obtainMessage().sendToTarget();
				DratefenApp.votesChanged = true;
			} else {
				Toast.makeText(outer, R.string.comment_login_hint,
						Toast.LENGTH_SHORT).show();
				DratefenApp.loginCancelled = false;
				// Same login replay as the down listener: onResume posts to this handler, which
				// repeats the click unless loginCancelled was set.
				outer.pendingHandler = handler;
				Intent intent = new Intent(outer, LoginActivity.class);
				intent.putExtra("source", "list");
				outer.startActivity(intent);
				outer.overridePendingTransition(R.anim.fade_in_right,
						R.anim.fade_out_right);
			}
		}
		private VoteUpListener listener = this;
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!DratefenApp.loginCancelled) {
					listener.onClick(listener.view);
					super.handleMessage(msg);
				}
			}};
	}


	/**
	 * Shows the msg string from a JSONObject message. getString("articleId") throws when that key
	 * is missing, so the toast appears only for objects carrying both keys.
	 */
	private Handler addCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject data = (JSONObject) msg.obj;
			try {
				data.getString("articleId");
				Toast.makeText(
						SingleArticle.this,
						data.getString("msg"),
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Passed to CommentListAdapter together with dataSource. It is cleared in onDestroy.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, JSONObject> commentsMap = new HashMap<Integer, JSONObject>();

	/**
	 * @describe:添加评论，回复时传入被回复评论的id
	 * @param replyid
	 */
	@SuppressLint("NewApi")
	public final void addComment(String replyid) {	
		// Without a user it parks mainHandler and opens login, and that handler calls addComment
		// again with replyTargetId after login. With a user and a network connection it opens
		// Publish in comment mode.
		CommonUtil.logDebug(TAG, "----addComment with replyid:" + replyid);
		replyTargetId = replyid;
		if (DratefenApp.userInfo == null) {
			// mainHandler is set as the pending handler before login opens, so onResume after
			// login posts to it and this method runs again with the same target.
			pendingHandler = mainHandler;
			Toast.makeText(this, R.string.comment_login_hint,Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			overridePendingTransition(R.anim.fade_in_up, R.anim.fade_out);
		} else {
			CommonUtil.logDebug(TAG, "userid:" + DratefenApp.userInfo.userId);
			CommonUtil.logDebug(TAG, "username:" + DratefenApp.userInfo.userName);
			// With no network connection nothing is opened and pendingNewComment stays unchanged.
			if(!CommonUtil.isNetworkConnected()){
				Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
			}else{
				// postedComment is cleared before Publish opens. onResume only inserts a new comment
				// if postedComment has been set again by then.
				pendingNewComment = true;
				DratefenApp.postedComment = null;
				Intent intent = new Intent(this, Publish.class);
				intent.putExtra("flag", "comment");
				intent.putExtra("currentQsId", articleId);
				intent.putExtra("article_id", articleId);
				// Leaving reply_id out of the intent marks a top-level comment. onResume uses the
				// reply_id of the posted comment to decide where to insert it.
				if(replyid != null){
					intent.putExtra("reply_id", replyid);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_up, R.anim.fade_out);
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Shared by the top-bar and bottom-bar comment buttons.
	 */
	public final void addTopLevelComment(){
		addComment(null);
	}

	@Override
	public final String getTitleText(){
		return getResources().getString(R.string.comments);
	}
	/**
	 * @describe：回退
	 */
	@Override
	public void finish() {
		CommonUtil.logDebugCaller("finish");
		// Background work is stopped first so no late callback touches views of a finishing
		// activity.
		if(imageThread != null) imageThread.interrupt();
		if (topLoadTask != null) {
			topLoadTask.cancel(true);
			topLoadTask = null;
		}

		if (bottomLoadTask != null) {
			bottomLoadTask.cancel(true);
			bottomLoadTask = null;
		}
		CommonUtil.logDebug(TAG, "checkAndDeleteFileIfNeccesary");
		// An interrupted download leaves the counts unequal and its file is removed. For example,
		// 3000 of 5000 bytes is deleted. After completion both are reset to 0 and the file is
		// kept.
		if(totalBytes != loadedBytes && imageThread != null){
			CommonUtil.logDebug(TAG, "delete:" + localImagePath);
			File file = new File(localImagePath);
			if(file.exists()){
				file.delete();
			}
		}
		imageThread = null;
	
		// When this screen is the only one in its task, the splash group is started so leaving
		// does not close the app.
		if(isTaskRoot()){
			Intent intent = new Intent(this, SplashGroup.class);
			startActivity(intent);
		}
		super.finish();
		// Screens opened with source "imageviewer" leave with the right-slide animation. Others
		// use the default transition.
		if(this.source.equals("imageviewer")){
			CommonUtil.logDebug(TAG, "finish s:" + source);
			overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);	
		}
	}

	/**
	 * Sends one analytics event through the application's app tracker.
	 */
	protected final void trackEvent(String category, String action, String label) {
		DratefenApp app = (DratefenApp) getApplication();	
		Tracker tracker = app.getTracker(DratefenApp.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory(category)
			.setAction(action).setLabel(label).build());
	}
	@Override
	protected final void initViews() {
		super.initViews();
		commentList = (LinearLayoutForListView) findViewById(R.id.commentList);
		// 本地缓存
		dataSource = new LinkedList<JSONObject>();
		dataSourceBackup = new LinkedList<JSONObject>();
		commentAdapter = new CommentListAdapter(this, dataSource, commentsMap);
		findViewById(R.id.userName);
		contentView = (TextView) findViewById(R.id.content);
		findViewById(R.id.tagContent);
		imageContainer = (FrameLayout) findViewById(R.id.imageContainer);
		imageView = (ImageView) findViewById(R.id.image);
		supportButton = (Button) findViewById(R.id.support_text);
		downButton = (Button) findViewById(R.id.down_text);
		findViewById(R.id.comment_text);
		collectionIcon = (FrameLayout) findViewById(R.id.collection_icon);
		commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
		enterButton = (Button)findViewById(R.id.enter);
		loadMoreButton = (Button)findViewById(R.id.loadmore);
		loadingView = (LinearLayout) findViewById(R.id.loading);
		loadMoreLayout = (LinearLayout) findViewById(R.id.loadMoreLayout);
		findViewById(R.id.myScrollView);
		titleArea = (LinearLayout)findViewById(R.id.titlearea);
		// Narrows the title area to leave 180 pixels of the screen width for the bar buttons.
		ViewGroup.LayoutParams params = titleArea.getLayoutParams();
		if(params != null){
			// The title area is narrowed by 180 when screenWidth allows it. For example, 720 gives
			// a width of 540, and values of 180 or less leave the layout unchanged.
			if(DratefenApp.screenWidth > 180){
				params.width = DratefenApp.screenWidth - 180;		
				titleArea.setLayoutParams(params);
			}
		}
		singleArticleLayout = findViewById(R.id.singleArticleLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		gifImageView = (GifImageView)findViewById(R.id.gifimage);
		footerAdFrame = (FrameLayout)findViewById(R.id.footeradFrame);
		headerAdFrame = (FrameLayout)findViewById(R.id.headeradFrame);
		centerAdFrame = (FrameLayout)findViewById(R.id.centeradFrame);
		titleHint = (TextView)findViewById(R.id.titleHint);
		findViewById(R.id.shareInfo);
		
		leftButton.setBackgroundResource(R.drawable.back);
		rightButton.setVisibility(View.VISIBLE);
		// Hidden until the first comment response. onResult shows it with the remaining count.
		loadMoreButton.setVisibility(View.GONE);

		// The vote buttons start active when votes holds articleId_up or articleId_dn, the
		// keys written by the vote listeners.
		if (article != null){
			// Vote buttons are restored only when both the article and the votes map exist.
			// Otherwise they keep the states from the layout.
			if(DratefenApp.votes != null){					
				if (!DratefenApp.votes.containsKey(articleId+"_up")) {
					supportButton.setTag("enable");
					supportButton.getBackground().setLevel(0);
					supportButton.getCompoundDrawables()[0].setLevel(0);
				}else{
					supportButton.setTag("active");
					supportButton.getBackground().setLevel(1);
					supportButton.getCompoundDrawables()[0].setLevel(1);
				}
				if (!DratefenApp.votes.containsKey(articleId+"_dn")) {
					downButton.setTag("enable");
					downButton.getBackground().setLevel(0);
					downButton.getCompoundDrawables()[0].setLevel(0);
				}else{
					downButton.getBackground().setLevel(1);
					downButton.setTag("active");
					downButton.getCompoundDrawables()[0].setLevel(1);
				}
			}
		}
		// The load-more spinner uses the app's own indeterminate drawable.
		ProgressBar indicator = (ProgressBar) findViewById(R.id.loadmore_progressbar);
		indicator.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonUtil.logDebug(TAG, "onActivityResult---------------");
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook helper so share dialogs started from ShareUtil report
		// completion or errors.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				CommonUtil.logDebugCaller("onActivityResult Success!");
			}
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				CommonUtil.logErrorCaller(String.format("onActivityResult Error: %s", error.toString())) ;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtil.logDebug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The helper is created first because every later lifecycle method forwards to it.
		uiLifecycleHelper = new UiLifecycleHelper(this, sessionCallback);
		uiLifecycleHelper.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, AppConfig.buildTag);
		// The layout must be set before handleIntent and initViews look up views.
		setContentView(R.layout.activity_singlearticle);//加载布局
		DratefenApp.createInstance();screenImageFetcher = DratefenApp.getImageFetcher(context);
		// Login replay for comments. It runs on the main looper and calls addComment with the
		// saved target unless the login was cancelled.
		mainHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(!DratefenApp.loginCancelled){
					addComment(replyTargetId);
					super.handleMessage(msg);
				}
			}
		};
		// handleIntent runs before initViews because initViews reads article and articleId to
		// restore the vote buttons.
		handleIntent(getIntent());
		CommonUtil.getColorStateList(this, R.color.vote_active);
		CommonUtil.getColorStateList(this, R.color.vote_active_night);
		CommonUtil.getColorStateList(this, R.color.vote);
		CommonUtil.getColorStateList(this, R.color.vote_night);
		initViews();
		// onCreate dereferences article here, so it stops once a bad intent made handleIntent call
		// finish().
		if (isFinishing()) {
			return;
		}
		// Both image views open the same viewer, because initArticleInfo shows only one of them.
		imageView.setOnClickListener(new ImageClickListener(article, article.image));
		gifImageView.setOnClickListener(new ImageClickListener(article, article.image));
		// A long press on the right bar button opens the share window. Returning false lets the
		// normal click handling run as well.
		findViewById(R.id.rightBtn).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				trackEvent("Share", "Click", "CommentView"); 
				ShareUtil.showShareWindow(SingleArticle.this, uiLifecycleHelper, findViewById(R.id.singleArticleLayout), 
						article.id, imageUrl, article.content);
				return false;
			}
		});
		supportButton.setOnClickListener(new VoteUpListener());
		downButton.setOnClickListener(new VoteDownListener());
		// The collection icon opens the same share window as the long press.
		collectionIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("Share", "Click", "CommentView"); 
				ShareUtil.showShareWindow(SingleArticle.this, uiLifecycleHelper, findViewById(R.id.singleArticleLayout), 
						article.id, imageUrl, article.content);
			}
		});
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both comment entry points set fromBottom, which is only logged, and start a top-level
		// comment.
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("Comment", "AddComment", "TopArea");
				fromBottom = true;
				addTopLevelComment();
			}
		});
		enterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("Comment", "AddComment", "BottomArea");
				fromBottom = true;
				addTopLevelComment();
			}
		});
		
		// Each load-more tap leaves reply mode and requests page currentPage with a new task. The
		// button is hidden until onResult shows it again.
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				if(CommonUtil.isNetworkConnected()){
					trackEvent("Comment", "LoadMoreClick", "BottomArea"); 
					loadMoreButton.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					isReplyMode = false;
			    	bottomLoadTask = new NamedTask(commentListener, "dratefen-AT-SA-02");
			    	bottomLoadTask.execute();		
				}else{
					Toast.makeText(SingleArticle.this, R.string.network_not_connected, Toast.LENGTH_LONG).show();	
				}
			}
		});
		initArticleInfo(article);
		// Each ad slot is created only when its section name appears in AppConfig.adSections.
		// The matching AdView fields stay null otherwise, which the lifecycle methods check.
		if(AppConfig.adSections.contains("content_1")){
			// Each ad is created, attached to its frame and asked to load at once. Its AdView
			// stays null when its section is absent, and onPause, onResume and onDestroy check for
			// that.
			headerAdView = new AdView(this);
			headerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			headerAdView.setAdSize(AdSize.BANNER);
			headerAdFrame.addView(headerAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			headerAdView.loadAd(adRequest);
		}
		if(AppConfig.adSections.contains("content_2")){
			centerAdView = new AdView(this);
			centerAdView.setAdUnitId("/XXXXXXXX/mb_cont_300x250");
			centerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			centerAdFrame.addView(centerAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			centerAdView.loadAd(adRequest);		
		}
		if(AppConfig.adSections.contains("content_3")){
			footerAdView = new AdView(this);
			footerAdView.setAdUnitId("/XXXXXXXX/mb_cont_footer");
			footerAdView.setAdSize(AdSize.BANNER);
			footerAdFrame.addView(footerAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			footerAdView.loadAd(adRequest);	
		}
		CommonUtil.logDebug(TAG, "----showCommentLayout");

		// Comments are hidden for pending or private articles. For example, state "pending" gives
		// false and the comment section stays as the layout defines it.
		boolean isShowCommentLayout = article == null
				|| !(("pending".equals(article.state) || "private".equals(article.state)));
		CommonUtil.logDebug(TAG, "isShowCommentLayout:" + isShowCommentLayout);
		if (!isShowCommentLayout) {
			CommonUtil.logDebug(TAG, "showCommentLayout return");
		} else {
			if(article != null){
				// When opened from a notification, the shared list is replaced by this one
				// article, so the vote handlers' funnyBeans.get(currentIndex) reads a list with just
				// this entry.
				if (fromNotification) {
					List<FunnyBean> tempList = new ArrayList<FunnyBean>(1);
					tempList.add(article);
					if (DratefenApp.funnyBeans != null) {
						DratefenApp.funnyBeans.clear();
					}
					DratefenApp.funnyBeans = tempList;
				}
				CommonUtil.isNetworkConnected();
			}
			// The first page is requested only with a network connection. Without one the spinner
			// stays hidden and the load-more button stays gone.
			if(!pendingNewComment){
				if(CommonUtil.isNetworkConnected()){
					loadingView.setVisibility(View.VISIBLE);
			    	topLoadTask = new NamedTask(commentListener, "dratefen-AT-SA-01");
			    	topLoadTask.execute(); 
				}
			}
			CommonUtil.logDebug(TAG, "showCommentLayout fromBtm:" + fromBottom);
			// Cleared here so a later onResume does not treat a fresh screen as returning from
			// Publish.
			pendingNewComment = false;
			commentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initArticleInfo(final Article currentArticle) {
		// Fills the text, the publish line and the vote counts, and starts the image download when
		// the article has an image.
		CommonUtil.logDebug(TAG, "-------initArticleInfo:" + currentArticle.id);
		findViewById(R.id.userInfo).setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		contentView.setTextSize(DratefenApp.createInstance().getDefaultTextSize());
		contentView.setTransformationMethod(new CarriageReturnTransformationMethod());
		contentView.setText(currentArticle.content);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		
		String commentText = context.getResources().getString(R.string.comment_info);
		String shareText = context.getResources().getString(R.string.share_info);
		long publishedAt = currentArticle.published_at;
		// Only the locale differs between the branches, and both use the article's published_at.
		if(isRandom){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			timeFormat  = new SimpleDateFormat("HH:mm",Locale.CHINA);
			publishedAt = currentArticle.published_at;
		}else{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			timeFormat  = new SimpleDateFormat("HH:mm",Locale.getDefault());
		}
		// published_at is in seconds and is multiplied by 1000 for the formatters. The line reads
		// date " at " time, a dot, then the comment and share texts filled with their counts.
		String time = dateFormat.format(Long.valueOf(publishedAt* 1000L)) + " at " + timeFormat.format(Long.valueOf(publishedAt * 1000L))
				+ " \u00b7 "	+ String.format(commentText, currentArticle.comment_count) + " "+ String.format(shareText, currentArticle.shares);
		titleHint.setText(time);
		// Articles without an image keep the image views as the layout sets them and start no
		// download.
		if ( !TextUtils.isEmpty(currentArticle.image)) {
			gifImageView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			singleArticleLayout.setVisibility(View.INVISIBLE);

			imageUrl = currentArticle.image;
			// For gif URLs the sample image is fetched when present, and imageUrl is what the
			// download and share actions use.
			if(currentArticle.image.contains(".gif")){

				if(currentArticle.sampleImage != null){
					imageUrl = currentArticle.sampleImage;
				}
			}
			int newWidth = contentWidth;
			// Height keeps the article's aspect ratio at the content width. For example, a width
			// of 276 and an article of 600x400 give 184.
			int newHeight = (int) Math.floor(contentWidth * currentArticle.height / currentArticle.width);

			imageWidth = newWidth;
			imageHeight = newHeight;
			// Sizes below 10 pixels fall back to 300 so the sample size division in imageHandler
			// never divides by a tiny target.
			if(imageWidth < 10){
				imageWidth = 300;
			}
			if(imageHeight < 10){
				imageHeight = 300;
			}
			
			startImageDownload();
			singleArticleLayout.setVisibility(View.VISIBLE);
		}
		// vote
		supportButton.setText(formatCount(currentArticle.vote_up));
		downButton.setText(formatCount(currentArticle.vote_down));
		
		contentView.setVisibility(View.VISIBLE);
		// The right bar button keeps its long-click share listener but is made unclickable here,
		// after onCreate set its click listener.
		rightButton.setClickable(false);
	}

	/**
	 * Set by the comment buttons and only written to the log.
	 */
	private boolean fromBottom = false ;
	private void handleIntent(Intent intent) {
		CommonUtil.logDebug(TAG, "handleIntent");
		// source decides the animation in finish, and fromNotification decides whether funnyBeans
		// is replaced.
		source = intent.getStringExtra("source");
		fromNotification = "notification".equals(source);
		intent.getBooleanExtra("FROM_MSG", false);
		try {
			// The article always comes from the ARTICLEJSON extra. Any exception while parsing it
			// reaches the catch below and ends the screen.
			String articleStr = getIntent().getStringExtra("ARTICLEJSON");
			article = new Article(new JSONObject(articleStr));
			if(article != null){
				getIntent().getIntExtra("needScroll", 1);
				isRandom = getIntent().getBooleanExtra("isRandom", false);
				contentHeight = getIntent().getIntExtra("wheight", 800);
				contentWidth = getIntent().getIntExtra("properwidth", 300);
				// The compound multiply truncates to int. For example, the default 300 becomes
				// 276.
				contentWidth *= 0.92;
			}else{
				finish();
			}
			// An explicit article_id extra takes precedence over the id inside the article JSON.
			articleId = intent.getStringExtra("article_id");
			CommonUtil.logDebug(TAG, "initArticleId:" + articleId);
			if(TextUtils.isEmpty(articleId) && article != null){
				articleId = article.id;
			}
			// With no id the screen finishes. onCreate sees isFinishing and stops before using the
			// article.
			if(TextUtils.isEmpty(articleId)){
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// finish here only marks the activity as finishing. onCreate still runs initViews and
			// then returns at its isFinishing check.
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The lists and map are cleared in place, which also empties the adapter's data.
		dataSource.clear();
		dataSourceBackup.clear();
		this.commentsMap.clear();
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
			CommonUtil.logDebug(TAG, "onDestroy and recycle image");
		}else{
			CommonUtil.logDebug(TAG, "onDestroy");
		}
		// Only the ads that onCreate created are destroyed.
		if (headerAdView != null) {
			headerAdView.destroy();
		}
		if (centerAdView != null) {
			centerAdView.destroy();
		}
		if (footerAdView != null) {
			footerAdView.destroy();
		}
		// Closes the crash-report session opened in onCreate.
		BugSenseHandler.closeSession(this);
		uiLifecycleHelper.onDestroy();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Ads are paused while hidden and resumed in onResume.
		if (headerAdView != null) {
			headerAdView.pause();
		}
		if (centerAdView != null) {
			centerAdView.pause();
		}
		if (footerAdView != null) {
			footerAdView.pause();
		}
		CommonUtil.logDebug(TAG, "onPause");
		// Image loading in the comment rows is paused here and resumed in onResume.
		commentAdapter.pauseLoaders();
		super.onPause();
		uiLifecycleHelper.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the article written by onSaveInstanceState. This runs after onCreate, so the
		// views were already filled from the intent's article.
		Object saved = savedInstanceState.getSerializable("currentArticle");
		if (saved != null) {
			Article articleBean = (Article) savedInstanceState
					.getSerializable("currentArticle");
			if(articleBean != null){
				article = articleBean;
			}
		}

	}

	@Override
	protected void onResume() {
		CommonUtil.logDebug(TAG, "onResume");
		// Row image loaders restart before the rest of the resume work.
		this.commentAdapter.resumeLoaders();
		super.onResume();
		uiLifecycleHelper.onResume();
		// Coming back from Publish: Publish leaves the new comment in postedComment, and a null
		// value means nothing was posted, so only the adapter is refreshed.
		if (pendingNewComment) {
			CommonUtil.logDebug(TAG, "-----loadNewCreateComment");
			try {
				if(DratefenApp.postedComment != null){
					String replyId = DratefenApp.postedComment.getString("reply_id");
					boolean isInserted = false;
					// A reply_id above 0 marks a reply. A non-numeric reply_id throws here and
					// reaches the catch below.
					if(replyId != null && Integer.valueOf(replyId) > 0){
						// place a reply right after the comment it answers
						for(int i = dataSourceBackup.size() - 1;i>=0;i--){
							// The list is searched from the end, and the reply goes right after
							// the first row found with a matching id.
							JSONObject json = dataSourceBackup.get(i);
							if(json.has("id") && json.getString("id").equals(replyId)){
								dataSourceBackup.add(i + 1, DratefenApp.postedComment);
								isInserted = true;
								break;
							}
						}
						// When the parent is not in the loaded rows, the reply goes to the top
						// like a new comment.
						if(!isInserted){
							dataSourceBackup.addFirst(DratefenApp.postedComment);
						}
					}else{
						dataSourceBackup.addFirst(DratefenApp.postedComment);
					}
					CommonUtil.logDebugCaller("-----avatar:" + DratefenApp.postedComment.getString("icon"));
					// dataSource is refilled from the working list so the adapter sees the
					// insertion.
					dataSource.clear();
					dataSource.addAll(dataSourceBackup);
				}
				// The flag is cleared only on success. On an exception it stays set, and the next
				// resume tries again.
				commentList.setAdapter(commentAdapter);
				commentAdapter.notifyDataSetChanged();loadMoreLayout.setVisibility(View.VISIBLE);
				pendingNewComment = false;
			} catch (Exception e) {
				// Rebuilds the display list from whatever dataSourceBackup holds before the error
				// is reported.
				dataSource.clear();
				dataSource.addAll(dataSourceBackup);
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
		}
		AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
		// Lets the shared image fetcher work again after onStop paused it.
		screenImageFetcher.setPauseWork(false);
		// Posts once to the handler parked before login, then clears it, so each login attempt
		// replays at most one action.
		if(pendingHandler != null && !DratefenApp.loginCancelled){
			pendingHandler.obtainMessage().sendToTarget();
		}
		pendingHandler = null;
		if (headerAdView != null) {
			headerAdView.resume();
		}
		if (centerAdView != null) {
			centerAdView.resume();
		}
		if (footerAdView != null) {
			footerAdView.resume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the article so onRestoreInstanceState can bring it back.
		outState.putSerializable("currentArticle", article);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStart() {
		CommonUtil.logDebug(TAG, "------onStart"); 
		super.onStart();
		// Starts the analytics session, and onStop ends it.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
		FlurryAgent.onPageView();
		DratefenApp app = (DratefenApp) getApplication();
		Tracker tracker = app.getTracker(DratefenApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("CommentPageView");
		tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}
	@Override
	protected void onStop() {
		CommonUtil.logDebug(TAG, "onStop");
		// Stops row image loading and pauses the shared fetcher while the screen is not visible.
		commentAdapter.pauseLoaders();
		super.onStop();
		screenImageFetcher.setPauseWork(true);
		FlurryAgent.onEndSession(this);
	}

    /**
     * @功能：本地缓存列表
     */
    private LinkedList<JSONObject> dataSource ;
    /**
     * Working list that every parse and insertion edits. dataSource is then rebuilt from it as a
     * copy for the adapter.
     */
    private LinkedList<JSONObject> dataSourceBackup;

	/**
	 * @describe:查看原图
	 */
	final class ImageClickListener implements OnClickListener {

		private SingleArticle outer = SingleArticle.this;
		private String contentId = null;
		private String imageName = null;
		private Article article = null;

		/**
		 * The article and image name are captured when onCreate builds the listener, so later
		 * changes to the activity's article field are not seen.
		 */
		public ImageClickListener(Article article, String imageName) {
			super();
			this.article = article;
			this.imageName = imageName;
			this.contentId = article.id;
		}

		@Override
		public final void onClick(View view) {
			// Taps before the download finishes or fails do nothing.
			if(imageLoaded){				
				Intent intent = new Intent(outer.context, ImageViewer.class);
				intent.putExtra("contentId", contentId);
				intent.putExtra("imageName", imageName);
				intent.putExtra("width", article.width);
				intent.putExtra("height", article.height);
				intent.putExtra("wheight", contentHeight);
				intent.putExtra("title", article.content);
				// If the article cannot be serialized, the viewer receives an empty ARTICLEJSON
				// string.
				String jsonStr = "";
				try {
					jsonStr = article.toJson().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("ARTICLEJSON", jsonStr);
				outer.context.startActivity(intent);
			}
		}
	}
}
