package dratefen.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import dratefen.app.utils.CommonUtil;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.DratefenApp.TrackerName;
import dratefen.app.R;
import dratefen.app.activity.group.SplashGroup;
import dratefen.app.cache.ImageCache;
import dratefen.app.model.Article;
import dratefen.app.model.ShareTarget;
import dratefen.app.photoview.PhotoView;
import dratefen.app.utils.AppUtils;
import dratefen.app.utils.ImageSaver;
import dratefen.app.utils.ShareUtil;
import dratefen.app.utils.download.ImageFetcher;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Full-screen viewer for one article's image. A cached thumbnail shows at once while the full file
 * downloads on a background thread. The result goes to PhotoView, or to GifImageView when the
 * remote name contains ".gif". The screen also handles voting, sharing, saving and reporting for
 * that article.
 */
public class ImageViewer extends FragmentActivity implements OnClickListener {
	Bitmap bitmap = null;
	private TextView titleView;
	PhotoView photoView;
	GifImageView gifView;
	LinearLayout gifContainer;

	private Thread loadThread;

	private String contentId;

	Article article = null;
	Button upButton, downButton, commentButton, shareButton, moreButton;
	TextView retryView = null;

	private RelativeLayout topContent;
	private LinearLayout bottomContent;
	private FrameLayout headerAdFrame;
	private FrameLayout footerAdFrame;
	private AdView headerAdView;
	private AdView footerAdView;
	private ImageButton backButton;
	private ProgressBar progressBar;

	/**
	 * finish() compares loadedBytes and totalSize to decide whether localPath holds a partial
	 * file. Both are reset to 0 when a load ends. Their starting values differ, so a screen closed
	 * before any progress message counts as partial.
	 */
	int loadedBytes = 10;
	int totalSize = 0;
	/**
	 * onCreate replaces these with intent extras, defaulting each to 50. The GIF branch may later
	 * overwrite the image size with scaled values.
	 */
	int windowHeight = 10;
	int imageWidth = 10, imageHeight = 10;
	String localPath = "";
	boolean imageSaved;
	boolean imageReady = false;
	Thread zoomThread;
	private Handler loginHandler;
	private View pendingVoteView;
	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback sessionCallback = new SessionStatusCallback();
	private String imageName, title;
	String imageUrl;
	MediaScannerConnection mediaScanner = null;

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// nothing to do
			if (state.isOpened()) {
			} else if (state.isClosed()) {
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public final void handleMessage(final Message msg) {
			final Bundle bundle = msg.getData();
			switch (msg.what) {
			case 1:
				if (bundle != null) {
					loadedBytes = bundle.getInt("loaded");
				}
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(loadedBytes);
				break;
			case 0:
				if (bundle != null) {
					totalSize = bundle.getInt("size");
				}
				if (retryView != null) {
					retryView.setVisibility(View.INVISIBLE);
				}
				CommonUtil.logDebug("ImageViewer", "handleMessage size:" + totalSize);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(totalSize);
				break;
			case -1:
				progressBar.setVisibility(View.GONE);
				photoView.setImageResource(R.drawable.transparent);
				photoView.setVisibility(View.VISIBLE);
				imageReady = false;
				loadedBytes = 0;
				totalSize = 0;
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				// This local is the downloaded file. The .gif test below uses the field, which
				// holds the remote name.
				String imageUrl = localPath;
				CommonUtil.logDebug("ImageViewer", "handleMessage IMAGE url:" + imageUrl);
				// A retry delivers what 2 again, so the previously decoded bitmap is released
				// first.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				moreButton.setVisibility(View.VISIBLE);
				if (ImageViewer.this.imageUrl.contains(".gif")) {
					photoView.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					gifContainer.setVisibility(View.VISIBLE);
					final ViewGroup.LayoutParams params = gifView
							.getLayoutParams();
					if (params != null && imageWidth > 0) {
						// Tall GIFs are fitted to windowHeight - 130, keeping their aspect ratio
						// in int arithmetic. For example, windowHeight 1000 with a 400x1200 image:
						// 1200 > 970, so the width becomes 400*870/1200 = 290 and the height 870.
						// The scaled values stay in the fields and are passed on by the comment
						// button.
						if (imageHeight > windowHeight - 15 * 2) {
							imageWidth = (int) Math.floor(imageWidth
									* (windowHeight - 65 * 2) / imageHeight);
							imageHeight = windowHeight - 65 * 2;
						}
						params.width = imageWidth;
						params.height = imageHeight;
						gifView.setLayoutParams(params);
					}
					// A false result means the file could not be played. The retry link is added
					// to gifContainer only once and is shown again on later failures.
					final boolean notNeedReload = gifView.playFromLocalPath(
							imageUrl, imageWidth, imageHeight);
					CommonUtil.logDebug("ImageViewer", "notNeedReload:" + notNeedReload);
					if (notNeedReload) {
					} else {
						if (retryView == null) {
							retryView = new TextView(ImageViewer.this);
							DratefenApp.createInstance();
							retryView
									.setTextSize(DratefenApp
											.getDefaultTextSize());
							retryView
									.setText(Html.fromHtml(getResources()
											.getString(R.string.load_retry)));
							retryView.setOnClickListener(new OnClickListener() {
								// Removes the file at localPath before starting a new load from
								// imageUrl.
								public final void onClick(final View view) {
									view.setVisibility(View.GONE);
									final File currentFile = new File(localPath);
									if (currentFile.exists()) {
										currentFile.delete();
									}
									loadImage();
								}
							});
							final FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							params2.gravity = 37;
							gifView.setVisibility(View.GONE);
							gifContainer.addView(retryView, params2);
						} else {
							retryView.setVisibility(View.VISIBLE);
						}
					}
					CommonUtil.logDebug("ImageViewer", "size:" + imageWidth + ","
							+ imageHeight);
				} else {
					CommonUtil.logDebug("ImageViewer",
							"getBitmapFromPath:" + imageUrl);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageUrl, options);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// A power-of-two fraction of the size whose both sides stay at least the screen's.
					options.inSampleSize = Math.min(options.outHeight / getResources().getDisplayMetrics().heightPixels,
							options.outWidth / getResources().getDisplayMetrics().widthPixels);
					bitmap = BitmapFactory.decodeFile(imageUrl, options);
					if (bitmap != null) {
						photoView.setImageBitmap(bitmap);
						photoView.setMediumScaleCompat(10.0F);
						photoView.setScaleCompat(0.3F);
						CommonUtil.logDebug("ImageViewer", "originalHeight:" + imageHeight
								+ " windowH:" + (windowHeight));
						// For windowHeight 1000, heights of 960 and up are center-cropped and
						// heights below 950 get the two-step zoom. Heights from 950 to 959 keep
						// the scales set above.
						if (imageHeight >= windowHeight - 20 * 2) {
							CommonUtil.logDebug("ImageViewer",
									"set CENTER_CROP-----------------");
							photoView.applyScaleType(
									ImageView.ScaleType.CENTER_CROP,
									0);
							CommonUtil.logDebug("ImageViewer", "scale type center crop");
						} else if (imageHeight < windowHeight - 25 * 2) {
							photoView.setMinimumScale(1.05F);
							photoView.setMediumScaleCompat(1.1F);
							zoomThread = new Thread("fcc-zoomImageView") {
								@Override
								public final void run() {
									photoView.setMediumScaleCompat(10.0F);
									photoView.setMinimumScale(1.75F);
									photoView.setScaleCompat(0.8F);
								}
							};
							photoView.post(zoomThread);
							CommonUtil.logDebug("ImageViewer",
									"minScale:" + photoView.getAttacher().getMinimumScale());
						}
					} else {
						Toast.makeText(ImageViewer.this, "Image Load Error",
								Toast.LENGTH_SHORT).show();
					}
					CommonUtil.logDebug("ImageViewer",
							"size:" + imageWidth + "," + imageHeight);
					photoView.setVisibility(View.VISIBLE);
				}
				imageReady = true;
				loadedBytes = 0;
				totalSize = 0;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler saveHandler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			if (msg.what == 1) {
				final String filePath = msg.obj.toString();
				String message = getResources().getString(
						R.string.image_saved)
						+ "\n(" + filePath + ")";
				mediaScanner = new MediaScannerConnection(ImageViewer.this,
						new MediaScannerConnectionClient() {
							public final void onMediaScannerConnected() {
								synchronized (mediaScanner) {
									if (mediaScanner.isConnected()) {
										mediaScanner.scanFile(filePath,
												"image/jpeg");
									}
								}
							}

							public final void onScanCompleted(
									final String paramString,
									final Uri paramUri) {
								mediaScanner.disconnect();
							}
						});
				mediaScanner.connect();
				imageSaved = true;
				Toast.makeText(ImageViewer.this, message, Toast.LENGTH_LONG)
						.show();
			}
			final Object toastMessage = msg.obj;
		}
	};

	/**
	 * Toggles the up vote. The tag ("enable"/"active") and the background level (0/1) are kept in
	 * step. Activating up also clears an active down vote, matching toggleVote, which keeps at
	 * most one of the two keys. Counts are written both to this article and to the list entry at
	 * currentIndex, so both must be the same article.
	 */
	private void upVote(View view) {
		pendingVoteView = view;
		if (DratefenApp.userInfo != null && DratefenApp.userInfo.userId != null) {
			if (view.getTag().equals("enable")) {
				view.setTag("active");
				view.getBackground().setLevel(1);
				int upCount = article.vote_up + 1;
				((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_up = upCount;
				article.vote_up = upCount;
				if (((String) downButton.getTag()).equals("active")) {
					downButton.getBackground().setLevel(0);
					downButton.setTag("enable");
					int downCount = article.vote_down - 1;
					((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_down = downCount;
					article.vote_down = downCount;
				}
			} else {
				view.setTag("enable");
				view.getBackground().setLevel(0);
				int upCount = article.vote_up - 1;
				((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_up = upCount;
				article.vote_up = upCount;
			}
			toggleVote("up", article.id);
		} else {
			// Without a user id the vote is parked. After LoginActivity returns, onResume sends
			// loginHandler a message and the same view is voted again.
			Toast.makeText(this, R.string.comment_login_hint, Toast.LENGTH_SHORT).show();
			DratefenApp.loginCancelled = false;
			loginHandler = new Handler() {
				public final void handleMessage(Message paramMessage) {
					if (!DratefenApp.loginCancelled) {
						upVote(pendingVoteView);
						super.handleMessage(paramMessage);
					}
				}
			};
			Intent localIntent = new Intent(this, LoginActivity.class);
			localIntent.putExtra("source", "list");
			startActivity(localIntent);
			overridePendingTransition(R.anim.fade_in_right,
					R.anim.fade_out_right);
		}
	}

	/**
	 * Mirror of upVote with the roles of the two buttons swapped.
	 */
	private void downVote(View view) {
		pendingVoteView = view;
		if (DratefenApp.userInfo != null && DratefenApp.userInfo.userId != null) {
			if (view.getTag().equals("enable")) {
				view.getBackground().setLevel(1);
				view.setTag("active");
				int downCount = article.vote_down + 1;
				((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_down = downCount;
				article.vote_down = downCount;
				if (((String) upButton.getTag()).equals("active")) {
					upButton.getBackground().setLevel(0);
					upButton.setTag("enable");
					int upCount = article.vote_up - 1;
					((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_up = upCount;
					article.vote_up = upCount;
				}
			} else {
				view.getBackground().setLevel(0);
				view.setTag("enable");
				int downCount = article.vote_down - 1;
				((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_down = downCount;
				article.vote_down = downCount;
			}
			toggleVote("dn", article.id);
		} else {
			Toast.makeText(this, R.string.comment_login_hint, Toast.LENGTH_SHORT).show();
			DratefenApp.loginCancelled = false;
			loginHandler = new Handler() {
				public final void handleMessage(Message paramMessage) {
					if (!DratefenApp.loginCancelled) {
						downVote(pendingVoteView);
						super.handleMessage(paramMessage);
					}
				}
			};
			Intent localIntent = new Intent(this, LoginActivity.class);
			localIntent.putExtra("source", "list");
			startActivity(localIntent);
			overridePendingTransition(R.anim.fade_in_right,
					R.anim.fade_out_right);
		}
	}

	/**
	 * Flips the articleId_optype key in both userVotes and votes and drops the opposite key.
	 * For example, voting "up" on article 7 adds 7_up and removes 7_dn. onCreate reads votes
	 * back to set the button states. Always returns true.
	 */
	public static boolean toggleVote(String optype, String articleId) {
		final ShareTarget localArticle = new ShareTarget(optype, articleId);
		if (DratefenApp.userVotes.containsKey(articleId + "_" + optype)) {
			DratefenApp.userVotes.remove(articleId + "_" + optype);
		} else {
			DratefenApp.userVotes.put(articleId + "_" + optype, localArticle);
		}
		if (DratefenApp.votes.containsKey(articleId + "_" + optype)) {
			DratefenApp.votes.remove(articleId + "_" + optype);
		} else {
			DratefenApp.votes.put(articleId + "_" + optype, localArticle);
		}
		String reverseOp;
		if (optype.equals("up")) {
			reverseOp = "dn";
		} else {
			reverseOp = "up";
		}
		if (DratefenApp.userVotes.containsKey(articleId + "_" + reverseOp)) {
			DratefenApp.userVotes.remove(articleId + "_" + reverseOp);
		}
		if (DratefenApp.votes.containsKey(articleId + "_" + reverseOp)) {
			DratefenApp.votes.remove(articleId + "_" + reverseOp);
		}
		// The empty message tells mainHandler that the vote sets changed.
		DratefenApp.mainHandler.obtainMessage().sendToTarget();
		DratefenApp.votesChanged = true;
		return true;
	}

	private void trackEvent(String strCategory, String strAction, String strLabel) {
		DratefenApp application = (DratefenApp) getApplication();
		Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory(strCategory)
				.setAction(strAction).setLabel(strLabel).build());
	}

	/**
	 * Starts a new download thread on each call. localPath is assigned on that thread before
	 * fetchFile begins reporting to downloadHandler.
	 */
	final void loadImage() {
		CommonUtil.logDebug("ImageViewer", "startLoadLargeImage");
		this.loadThread = new Thread("fcc-ImageView") {
			@SuppressLint("NewApi")
			public final void run() {
				ImageFetcher imageFetcher = new ImageFetcher(ImageViewer.this, imageWidth);
				localPath = ImageFetcher.buildCachePath(ImageViewer.this, imageUrl);
				imageFetcher.fetchFile(ImageViewer.this, imageUrl, ImageViewer.this.downloadHandler);
				CommonUtil.logDebug("ImageViewer", "downloadFile:" + localPath);
			}
		};
		this.loadThread.start();
	}

	/**
	 * Refused until what 2 has marked the image ready. GIFs are copied from the downloaded file;
	 * other images are saved from the decoded bitmap. The file name keeps the last four characters
	 * of imageUrl, so article 42 with "a/b.png" gives "photo42.png". imageUrl must therefore have
	 * at least four characters.
	 */
	final void saveImage() {
		trackEvent("SaveBtn", "Click", "ImageView");
		if (!imageReady) {
			Toast.makeText(this,
					getResources().getString(R.string.wait_for_loading),
					Toast.LENGTH_LONG).show();
		} else {
			if (!TextUtils.isEmpty(AppUtils.getSdCardPath())) {
				if (imageUrl.contains(".gif")) {
					ImageSaver.save(localPath, "photo"
							+ this.article.id
							+ imageUrl.substring(imageUrl.length() - 4),
							"Pictures/jokebox", this.saveHandler);
				} else {
					ImageSaver.save(bitmap, "photo"
							+ this.article.id
							+ imageUrl.substring(imageUrl.length() - 4),
							"Pictures/jokebox", this.saveHandler);
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.no_sd_for_save),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void finish() {
		// Release memory
		CommonUtil.logDebug("ImageViewer", "finish");
		if (this.loadThread != null) {
			this.loadThread.interrupt();
		}
		if (zoomThread != null) {
			zoomThread.interrupt();
		}
		CommonUtil.logDebug("ImageViewer", "checkAndDeleteFileIfNeccesary");
		if (this.totalSize != this.loadedBytes
				&& this.loadThread != null) {
			CommonUtil.logDebug("ImageViewer", "delete:" + localPath);
			final File currentFile = new File(localPath);
			if (currentFile.exists()) {
				currentFile.delete();
			}
		}
		this.loadThread = null;
		zoomThread = null;
		// Covers a scan still running when the screen closes.
		if (mediaScanner != null && mediaScanner.isConnected()) {
			mediaScanner.disconnect();
		}
		super.finish();
	}

	@Override
	public void onClick(final View view) {
		CommonUtil.logDebug("ImageViewer", "onClick");
		Intent localIntent = null;
		switch (view.getId()) {
		case R.id.saveBtn:
			trackEvent("SaveBtn", "Click", "ImageView");
			saveImage();
			break;
		case R.id.commentBtn:
			trackEvent("Comment", "Click", "ImageView");
			localIntent = new Intent(this, SingleArticle.class);
			localIntent.putExtra("source", "imageviewer");
			localIntent.putExtra("flag", "comment");
			try {
				localIntent.putExtra("ARTICLEJSON", article.toJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			localIntent.putExtra("article_id", contentId);
			localIntent.putExtra("needScroll", 1);
			localIntent.putExtra("properwidth", imageWidth);
			localIntent.putExtra("wheight", windowHeight);
			startActivity(localIntent);
			overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
			break;
		case R.id.support_text:
			trackEvent("Vote", "Up", "ImageView");
			upVote(view);
			break;
		case R.id.down_text:
			trackEvent("Vote", "Down", "ImageView");
			downVote(view);
			break;
		case R.id.shareBtn:
			trackEvent("Share", "Click", "ImageView");
			ShareUtil.showShareWindow(this, uiHelper, findViewById(R.id.imageviewLayout), contentId, imageUrl, article.content);
			break;
		case R.id.moreBtn:
			// more button
			trackEvent("MoreBtn", "Click", "ImageView");
			Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.layout.notification));
			builder.setTitle(R.string.select_action);
			builder.setItems(new String[] {getResources().getString(R.string.save_image), getResources().getString(R.string.report_image) },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								saveImage();
								break;
							case 1:
								trackEvent("ReportBtn", "Click", "ImageView");
								// report image
								String reportTitle = getResources().getString(R.string.report_title);
								String reportAbusiveTitle = getResources().getString(R.string.report_abusive);
								String reportPornTitle = getResources().getString(R.string.report_porn);
								String reportSpamTitle = getResources().getString(R.string.report_spam);
								String reportWasteTitle = getResources().getString(R.string.report_waste);
								AlertDialog dialog2 = new AlertDialog.Builder(ImageViewer.this).setTitle(reportTitle)
										.setItems(new String[] { reportAbusiveTitle, reportPornTitle, reportSpamTitle, reportWasteTitle },
												new DialogInterface.OnClickListener() {
													final public void onClick(DialogInterface dialog, int whichReason) {
														String whichReasonStr = "none";
														switch (whichReason) {
														case 0:
															whichReasonStr = "abusive";
															break;
														case 1:
															whichReasonStr = "porn";
															break;
														case 2:
															whichReasonStr = "spam";
															break;
														case 3:
															whichReasonStr = "waste";
															break;
														}
														if (CommonUtil.isNetworkConnected()) {
															dialog.dismiss();
															new ReportThread(ImageViewer.this, "imgv-sendReport", whichReasonStr, article.id).start();
														} else {
															Toast.makeText(ImageViewer.this,getResources().getString(R.string.network_not_connected),Toast.LENGTH_LONG).show();
															dialog.dismiss();
														}
													}
												})
										.setNegativeButton(getResources().getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														dialog.dismiss();
													}
												}).show();
							}
							// Dismisses the action list for either item. The report dialog is a
							// separate dialog.
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.backBtn:
			trackEvent("BackIcon", "Click", "ImageView");
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only if no other screen has set the shared context yet.
		if (DratefenApp.appContext == null) {
			DratefenApp.appContext = this;
		}
		BugSenseHandler.initAndStartSession(this, AppConfig.buildTag);
		uiHelper = new UiLifecycleHelper(ImageViewer.this, sessionCallback);
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.layout_imageviewer);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);

		try {
			windowHeight = getIntent().getIntExtra("wheight", 50);
			contentId = getIntent().getStringExtra("contentId");
			imageName = getIntent().getStringExtra("imageName");
			title = getIntent().getStringExtra("title");
			imageWidth = getIntent().getIntExtra("width", 50);
			imageHeight = getIntent().getIntExtra("height", 50);
			Uri data = getIntent().getData();
			String linkId;
			// A data Uri with a path longer than "/" is a link. For example, "/12345" is passed on
			// as linkid "12345" to SplashGroup, and this screen closes.
			if (data != null) {
				linkId = data.getPath();
				if (linkId != null && linkId.length() > 1) {
					linkId = linkId.substring(1);
					Intent localIntent = new Intent(this, SplashGroup.class);
					localIntent.putExtra("linkid", linkId);
					startActivity(localIntent);
					finish();
					return;
				}
			}
			article = new Article(new JSONObject(getIntent().getStringExtra("ARTICLEJSON")));
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
			e.printStackTrace();
			this.finish();
			return;
		}
		CommonUtil.logDebug("ImageViewer", "onCreate w:" + this.imageWidth + "x"
				+ this.imageHeight);
		
		// The intent's imageName serves as the remote URL for fetching, saving and sharing.
		imageUrl = imageName;
		findViewById(R.id.imageLayout);
		titleView = (TextView) findViewById(R.id.imageTitle);
		photoView = (PhotoView) findViewById(R.id.multitouchimageview2);
		gifContainer = (LinearLayout) findViewById(R.id.gifcontainer);
		gifView = (GifImageView) findViewById(R.id.gifimage);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		moreButton = (Button) findViewById(R.id.moreBtn);
		titleView.setText(title);

		upButton = (Button) findViewById(R.id.support_text);
		downButton = (Button) findViewById(R.id.down_text);
		commentButton = (Button) findViewById(R.id.commentBtn);
		shareButton = (Button) findViewById(R.id.shareBtn);

		headerAdFrame = (FrameLayout) findViewById(R.id.headeradFrame);
		footerAdFrame = (FrameLayout) findViewById(R.id.footeradFrame);
		topContent = (RelativeLayout) findViewById(R.id.topContent);
		bottomContent = (LinearLayout) findViewById(R.id.bottomContent);
		backButton = (ImageButton) findViewById(R.id.backBtn);

		photoView.setClickable(true);
		photoView.setOnClickListener(this);
		gifContainer.setOnClickListener(this);
		gifView.setOnClickListener(this);
		upButton.setOnClickListener(ImageViewer.this);
		downButton.setOnClickListener(ImageViewer.this);
		commentButton.setOnClickListener(ImageViewer.this);
		shareButton.setOnClickListener(ImageViewer.this);
		moreButton.setOnClickListener(ImageViewer.this);
		backButton.setOnClickListener(ImageViewer.this);
		
		CommonUtil.logDebug("ImageViewer", "initVoteState key:" + article.id + "_dn");
		// Restores button state from the votes keys written by toggleVote.
		if (DratefenApp.votes != null) {
			if (!DratefenApp.votes.containsKey(article.id + "_up")) {
				upButton.setTag("enable");
				upButton.getBackground().setLevel(0);
			} else {
				upButton.setTag("active");
				upButton.getBackground().setLevel(1);
			}
			boolean isDown = DratefenApp.votes.containsKey(article.id + "_dn");
			CommonUtil.logDebug("ImageViewer", "initVoteState is down:" + isDown);
			if (!isDown) {
				downButton.setTag("enable");
				downButton.getBackground().setLevel(0);
			} else {
				downButton.getBackground().setLevel(1);
				downButton.setTag("active");
			}
		}

		// Shows the picture the fetchers already downloaded for this URL, if there is one, while
		// the full image downloads.
		ImageCache imageCache = ImageCache.getInstance(this, "",
				(int) getResources().getDimension(R.dimen.image_thumbnail_size));
		Bitmap thumbnail = imageCache.get(CommonUtil
				.md5(String.valueOf(imageUrl)));
		if (thumbnail != null) {
			photoView.setImageBitmap(thumbnail);
		}
		progressBar.setVisibility(View.VISIBLE);
		photoView.setVisibility(View.VISIBLE);
		loadImage();
		if (AppConfig.adSections.contains("image_3")) {
			CommonUtil.logDebugCaller("------------show ad image1");
			headerAdView = new AdView(this);
			headerAdView.setAdUnitId("YOUR_HEADER_AD_UNIT_ID");
			headerAdView.setAdSize(AdSize.BANNER);
			headerAdFrame.addView(headerAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			headerAdView.loadAd(adRequest);
		}
		if (AppConfig.adSections.contains("image_1")) {
			CommonUtil.logDebugCaller("------------show ad image3");
			footerAdView = new AdView(this);
			footerAdView.setAdUnitId("YOUR_FOOTER_AD_UNIT_ID");
			footerAdView.setAdSize(AdSize.BANNER);
			footerAdFrame.addView(footerAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			footerAdView.loadAd(adRequest);
		}
		// Deferred so bottomContent can be laid out first. The top area gets the rest of
		// windowHeight, for example 1000 - 120 = 880.
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				ViewGroup.LayoutParams params = topContent.getLayoutParams();
				params.height = windowHeight
						- bottomContent.getMeasuredHeight();
				topContent.setLayoutParams(params);
			}
		}, 100L);
	}

	@Override
	protected void onDestroy() {
		CommonUtil.logDebug("ImageViewer", "onDestroy");
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		BugSenseHandler.closeSession(this);
		uiHelper.onDestroy();
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		CommonUtil.logDebug("ImageViewer", "onKeyDown");
		// 4 is KEYCODE_BACK. It is only tracked here, and the default handling still runs.
		if (keyCode == 4) {
			trackEvent("BackBtn", "Click", "ImageView");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		CommonUtil.logDebug("ImageViewer", "onPause");
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onResume() {
		CommonUtil.logDebug("ImageViewer", "onResume");
		super.onResume();
		uiHelper.onResume();
		AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
		// Replays once a vote that was parked while the user was sent to log in.
		if (this.loginHandler != null && !DratefenApp.loginCancelled) {
			loginHandler.obtainMessage().sendToTarget();
		}
		loginHandler = null;
	}

	@Override
	protected void onStart() {
		CommonUtil.logDebug("ImageViewer", "onStart");
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
		FlurryAgent.onPageView();

		// Get tracker.
		Tracker t = ((DratefenApp) getApplication()).getTracker(TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("ImageViewPage");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());

	}

	@Override
	protected void onStop() {
		CommonUtil.logDebug("ImageViewer", "onStop");
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
