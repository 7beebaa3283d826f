/*
 * Renders a list of comment JSON objects as rows. A row is either a normal comment, with avatar,
 * name, text and an expandable action bar holding post and report buttons, or a "viewmore" row
 * that asks the SingleArticle activity to load further replies. Avatar loaders sit in the map from
 * getImageFetchers, and pauseLoaders and resumeLoaders toggle every loader in it. Only one action
 * bar is open at a time, tracked by expandedView. Reports are posted on a background thread, which
 * then hands a message to toastHandler.
 */
package dratefen.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.SingleArticle;
import dratefen.app.utils.CarriageReturnTransformationMethod;
import dratefen.app.utils.HtmlUtil;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.download.ImageFetcher;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public final class CommentListAdapter extends BaseAdapter {

    private Activity activity;
    private Map<String, ImageFetcher> imageLoaders;
    private LinkedList<JSONObject> comments;
    private LayoutInflater inflater;
    private View expandedView = null;
    /**
     * Starting width used to split the action bar between its two buttons, replaced by the action
     * container's measured width once a click finds it above 0.
     */
    private int containerWidth = DratefenApp.screenWidth - 10;

    public CommentListAdapter(Activity activity, LinkedList<JSONObject> comments, HashMap<Integer, JSONObject> existingComments) {
        this.activity = activity;
        DratefenApp.createInstance();
        // Avatar loaders live in the map returned by getImageFetchers, keyed by the row position as a
        // string.
        imageLoaders = DratefenApp.getImageFetchers();
        this.comments = comments;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Sets the pause flag on every loader currently in the map, including loaders created for rows
     * that are no longer visible.
     */
    public final void pauseLoaders() {
        CommonUtil.logDebug("AdapterForLinearLayout", "------------------onPause");
        for (Map.Entry<String, ImageFetcher> entry : imageLoaders.entrySet()) {
            ImageFetcher loader = entry.getValue();
            loader.setPauseWork(true);
        }
    }

    public final void resumeLoaders() {
        CommonUtil.logDebug("AdapterForLinearLayout", "-------------------onResume");
        for (Map.Entry<String, ImageFetcher> entry : imageLoaders.entrySet()) {
            ImageFetcher loader = entry.getValue();
            loader.setPauseWork(false);
        }
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final Object getItem(int position) {
        if (comments != null && comments.size() > 0) {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A reused convertView keeps its CommentViewHolder in its tag, so every
        // visibility and listener is set again on each call rather than only after inflating.
        CommonUtil.logDebugCaller("getView:" + position);
        CommentViewHolder holder = null;
        JSONObject comment = comments.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_comment_row, null);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        // id and pid stay "" on a viewmore row or when parsing fails early. The report listener
        // below is still attached with whatever values were reached before an exception.
        String id = "";
        String type = null;
        String pid = "";
        boolean isReply = false;
        try {
        	if (comment.has("type")) {
        		type = comment.getString("type");
        	}
        	// A "viewmore" row only shows the button that loads further replies
        	if (type != null && type.equals("viewmore")) {
        		// This row's reply_id and pid, together with its position, tell
        		// SingleArticle.loadReplies which replies to fetch next.
        		String moreReplyId = comment.getString("reply_id");
        		pid = comment.getString("pid");
        		holder.viewMoreButton.setVisibility(View.VISIBLE);
        		holder.viewMoreBorder.setVisibility(View.VISIBLE);
        		holder.viewMoreProgress.setVisibility(View.GONE);
        		holder.viewMoreButton.setOnClickListener(new ViewMoreClickListener(convertView, pid, moreReplyId, position));
        		// Hiding the content matters because a recycled row may previously have shown a
        		// normal comment.
        		holder.contentContainer.setVisibility(View.GONE);
        	} else {
                pid = comment.getString("pid");
                id = comment.getString("id");
                // These resets undo a recycled viewmore row: its button and progress are hidden
                // and the comment content is shown again.
                holder.viewMoreButton.setVisibility(View.GONE);
                holder.viewMoreBorder.setVisibility(View.GONE);
                holder.viewMoreProgress.setVisibility(View.GONE);
                holder.contentContainer.setVisibility(View.VISIBLE);
                String contentTemp = comment.getString("content");
                contentTemp = HtmlUtil.unescape(contentTemp);
                // Any "&#39;" left after unescape becomes an apostrophe.
                if (contentTemp.contains("&#39;")) {
                	contentTemp = contentTemp.replace("&#39;", "'");
                }
                holder.contentView.setText(contentTemp);
                String userName = comment.getString("username");
                holder.replyId = comment.getString("reply_id");
                CommonUtil.logDebugCaller("----replyId:" + holder.replyId);
                // A reply_id that parses to a number above 0 marks a reply, while "0" marks a
                // top-level comment. A non-numeric value throws into the catch, which leaves
                // isReply false.
                isReply = (holder.replyId != null && Integer.parseInt(holder.replyId) > 0) ? true : false;
                String img = comment.getString("icon");
                // Only icon values containing "http" are loaded. Otherwise a recycled row's
                // iconView keeps the image it showed before.
                if (img != null && img.contains("http")) {
                    ImageFetcher holderLoader = null;
                    // One ImageFetcher is kept per row position. It is created on first use, so
                    // later binds of the same position reuse it.
                    if (imageLoaders.containsKey(String.valueOf(position))) {
                        holderLoader = imageLoaders.get(String.valueOf(position));
                    } else {
                        holderLoader = new ImageFetcher(activity, 30);
                        imageLoaders.put(String.valueOf(position), holderLoader);
                    }
                    holderLoader.loadImage(img, holder.iconView, null, position);
                }
                CommonUtil.logDebugCaller("--------------commentId:" + comment.getString("id"));

                // The name falls back to "anonymous" for null, for the literal string "null" and
                // for an empty string.
                if (userName == null || userName.equals("null") || userName.equals("")) {
                    holder.userNameView.setText("anonymous");
                } else {
                    holder.userNameView.setText(comment.getString("username"));
                }
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replying to a reply targets its parent's id: reply_id "12" sends "12", while a top-level
        // comment with reply_id "0" and id "57" sends "57".
        String replyId = "";
        if (isReply) {
        	replyId = holder.replyId;
        } else {
        	replyId = id;
        }
        // One listener serves all five views. onClick tells the post button apart by id and treats
        // every other view as a toggle for the action bar.
        CommentClickListener listener = new CommentClickListener(holder.actionContainer, replyId);
        holder.contentContainer.setOnClickListener(listener);
        holder.iconView.setOnClickListener(listener);
        holder.contentView.setOnClickListener(listener);
        holder.userNameView.setOnClickListener(listener);
        holder.postButton.setOnClickListener(listener);
        if (isReply) {
            holder.replyPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            holder.replyPlaceHolder.setVisibility(View.GONE);
        }
        // On a viewmore row, id is still "" when this listener is attached.
        holder.reportButton.setOnClickListener(new ReportClickListener(pid, id));
        return convertView;
    }

    /**
     * Handles taps on a comment row. The post button starts a comment through SingleArticle, and
     * any other view toggles the row's action container after sizing its two buttons.
     */
    final class CommentClickListener implements View.OnClickListener {
		private CommentListAdapter adapter = CommentListAdapter.this;
		private String replyId;
		private View container;
		private Button postButton;
		private Button reportButton;

		public CommentClickListener(View container, String replyId) {
			this.container = container;
			this.replyId = replyId;
			postButton = (Button) container.findViewById(R.id.postComment);
			reportButton = (Button) container.findViewById(R.id.reportComment);
		}

		@Override
		public final void onClick(View v) {
			CommonUtil.logDebugCaller("---contentContainer onClick REPLYID:" + replyId);
			// The clicked view's id is compared with the post button found inside this row's
			// action container.
			if (v.getId() == container.findViewById(R.id.postComment).getId()) {
				if (activity instanceof SingleArticle) {
					((SingleArticle) activity).addComment(replyId);
				}
			} else {
				// A width of 0 means the container has not been measured yet, so the last known
				// containerWidth is used instead.
				int width = container.getMeasuredWidth();
				if (width > 0) {
					containerWidth = width;
				} else {
					CommonUtil.logDebugCaller("-------measured width:" + width);
				}
				// Split the action bar width between the post and report buttons
				android.view.ViewGroup.LayoutParams postParams = postButton.getLayoutParams();
				postParams.width = containerWidth / 2;
				postButton.setLayoutParams(postParams);
				android.view.ViewGroup.LayoutParams reportParams = reportButton.getLayoutParams();
				// The report button takes the remainder so odd widths still fill the bar: 711
				// gives post 355 and report 356.
				reportParams.width = containerWidth - postParams.width;
				reportButton.setLayoutParams(reportParams);
				CommonUtil.logDebugCaller("-------width1:" + postParams.width + "  width2:" + reportParams.width);
				// Opening a bar first collapses the previously expanded one, which keeps at most
				// one open. Closing leaves expandedView pointing at the closed view.
				if (container.getVisibility() == View.VISIBLE) {
					container.setVisibility(View.GONE);
				} else {
					if (expandedView != null) {
						expandedView.setVisibility(View.GONE);
					}
					container.setVisibility(View.VISIBLE);
					expandedView = container;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Shows a dialog of report reasons and posts the chosen reason for this row's pid and comment
	 * id.
	 */
	final class ReportClickListener implements View.OnClickListener {
		private CommentListAdapter adapter = CommentListAdapter.this;
		private String pid;
		private String commentId;

		public ReportClickListener(String pid, String commentId) {
			this.pid = pid;
			this.commentId = commentId;
		}

		@Override
		public final void onClick(View v) {
			String title = adapter.activity.getResources().getString(R.string.report_title);
			String abusive = adapter.activity.getResources().getString(R.string.report_abusive);
			String porn = adapter.activity.getResources().getString(R.string.report_porn);
			String spam = adapter.activity.getResources().getString(R.string.report_spam);
			String waste = adapter.activity.getResources().getString(R.string.report_waste);
			// The order of this array must match the switch below: index 0 maps to "abusive" and
			// index 3 to "waste".
			String[] reasons = { abusive, porn, spam, waste };
			final ReportClickListener listener = this;
			new AlertDialog.Builder(adapter.activity).setTitle(title).setItems(reasons, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int item) {
						String reason = "";
						switch (item) {
						case 0:
							reason = "abusive";
							break;
						case 1:
							reason = "porn";
							break;
						case 2:
							reason = "spam";
							break;
						case 3:
							reason = "waste";
							break;
						default:
							reason = "none";
							break;
						}
						// The report is sent only when CommonUtil.isNetworkConnected() is true. Otherwise a not-connected
						// toast is shown. The dialog closes either way.
						if (CommonUtil.isNetworkConnected()) {
							dialog.dismiss();
							listener.adapter.reportComment(pid, commentId, reason);
						} else {
                            Toast.makeText(DratefenApp.appContext, listener.adapter.activity.getResources().getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					}
				}).setNegativeButton(adapter.activity.getResources().getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		}
	}

	/**
	 * Turns a viewmore button into a spinner and asks SingleArticle to load the next replies for
	 * this pid, reply_id and row position.
	 */
	final class ViewMoreClickListener implements View.OnClickListener {
		private CommentListAdapter adapter = CommentListAdapter.this;
		private View view;
		private String pid;
		private String replyId;
		private ProgressBar progressBar;
		private int position;
		
		public ViewMoreClickListener(View view, String pid, String replyId, int position) {
			this.view = view;
			this.pid = pid;
			this.replyId = replyId;
			this.position = position;
			progressBar = (ProgressBar) view.findViewById(R.id.viewmoreprogress);
		}
		
		@Override
		public final void onClick(View v) {
			CommonUtil.logDebugCaller("view more onClick pid:" + pid + " reply_id:" + replyId);
			// The progress stays visible until the row is bound again, because getView hides
			// viewMoreProgress on every bind.
			v.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			if (adapter.activity instanceof SingleArticle) {
				((SingleArticle) adapter.activity).loadReplies(pid, replyId, position);
			}
		}
	}
	
	/**
	 * Looks up a row's child views once per inflated row so recycled rows skip the findViewById
	 * calls. replyId holds the reply_id of the comment last bound to the row.
	 */
	final class CommentViewHolder {
        public TextView userNameView;
        public TextView contentView;
        public ImageView iconView;
        public ImageView replyPlaceHolder;
        public Button postButton;
        public Button reportButton;
        public Button viewMoreButton;
        public View viewMoreBorder;
        public ProgressBar viewMoreProgress;
        public RelativeLayout contentContainer;
        public RelativeLayout actionContainer;
        public String replyId;

        CommentViewHolder(View base) {
        	contentView = (TextView) base.findViewById(R.id.content);
        	userNameView = (TextView) base.findViewById(R.id.userName);
        	// The transformation method is set once per inflated row and stays in place across
        	// recycling.
        	contentView.setTransformationMethod(new CarriageReturnTransformationMethod());
        	base.findViewById(R.id.floor);
        	iconView = (ImageView) base.findViewById(R.id.userIcon);
        	replyPlaceHolder = (ImageView) base.findViewById(R.id.replyPlaceHolder);
        	postButton = (Button) base.findViewById(R.id.postComment);
        	reportButton = (Button) base.findViewById(R.id.reportComment);
        	viewMoreButton = (Button) base.findViewById(R.id.viewmore);
        	viewMoreProgress = (ProgressBar) base.findViewById(R.id.viewmoreprogress);
        	viewMoreBorder = base.findViewById(R.id.viewmoreborder);
        	contentContainer = (RelativeLayout) base.findViewById(R.id.contentContainer);
        	actionContainer = (RelativeLayout) base.findViewById(R.id.actionContainer);
        }
    }

	/**
	 * Posts the reason to the report endpoint on a new thread, then sends the "reported" text to
	 * toastHandler so the toast is shown on that handler's thread. If the post throws, the
	 * exception is dropped and no toast appears.
	 */
	public final void reportComment(final String pid, final String commentId, final String reason) {
		CommonUtil.logDebugCaller("------reportComment");
		Thread thread = new Thread("fcc-AdptLinearLy1") {
            @Override
            public final void run() {
                try {
                	HashMap<String, String> params = new HashMap<String, String>();
                	params.put("reason", reason);
                	HttpClientUtil.getInstance();
                	HttpClientUtil.postData("http://api.example/comment/report/" + pid + "/" + commentId, params);
                	toastHandler.obtainMessage(0, activity.getResources().getString(R.string.reported)).sendToTarget();
                } catch (Exception e) {}
            }
        };
        thread.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter. msg.obj
	 * must be a String.
	 */
	Handler toastHandler = new Handler() {
        @Override
        @SuppressLint("ShowToast")
		public final void handleMessage(Message msg) {
            String message = (String) msg.obj;
            Toast.makeText(DratefenApp.appContext, message, Toast.LENGTH_LONG).show();
        }
    };
}
