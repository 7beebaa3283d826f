/*
 * Reviews pending posts one at a time. onCreate wires the views and posts Measured, which reads
 * view sizes after layout and requests the first batch. A worker thread fetches the list, and
 * BatchHandler, on the main thread, shows the next post and the count and hides the loading bar.
 * Each pass or reject sends a verdict through TaskExecutor and flips the pager. When the flip
 * ends, the next post shows, or a new batch is requested once the batch is used up. The fields
 * articles and currentIndex are shared by the main thread, the worker and the verdict task.
 */
package dratefen.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import dratefen.app.R;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.AuditArticle;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.audit.FlipAnimation;
import dratefen.app.utils.audit.GestureTouchListener;
import dratefen.app.utils.audit.ImageLoader;
import dratefen.app.utils.task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Review of pending posts: shows one post of a batch at a time (text, tag, image); pass or
 * reject sends the verdict for it and flips to the next; a finished batch fetches the next one.
 */
public class AuditNativeActivity extends Activity {
    private static final String TAG = "AuditNativeActivity";
    static final String LIST_URL = "http://api.sample-app.example/audit/list";
    static final String REPORT_URL = "http://api.sample-app.example/audit/verdict";

    /**
     * Only ever replaced as a whole by the worker thread, never changed in place.
     */
    List<AuditArticle> articles = new ArrayList<AuditArticle>();
    /** Index of the next post to show; the post on screen is at currentIndex - 1. */
    int currentIndex;
    /**
     * A new Thread is made by each loadBatch, and StartWorker starts it later from the
     * TaskExecutor.
     */
    Thread worker;
    /**
     * Created once. BatchHandler posts it 1.5 s after each post shows, to scroll that post's text
     * to the end.
     */
    Runnable autoScrollRunnable = new AutoScroll(this);
    View pagerView;
    View containerView;
    View headerView;
    /**
     * These three heights are filled by Measured after layout and stay 0 until then.
     */
    int contentHeight;
    int containerHeight;
    int headerHeight;
    /**
     * Serves as the flip's horizontal pivot and as the width at which post images load. It is 0
     * until Measured runs.
     */
    private int pagerWidth;
    /**
     * Bound to the main looper, so the worker thread can hand a fetched batch to the UI by sending
     * message 0.
     */
    private Handler batchHandler;
    private View postView;
    private ScrollView scrollView;
    private TextView tagText;
    private TextView contentText;
    private TextView countText;
    private TextView emptyText;
    private ImageView imageView;
    private ProgressBar imageBar;
    private ProgressBar loadingBar;
    private View passButton;
    private View rejectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_native);
        containerView = findViewById(R.id.auditContainer);
        headerView = findViewById(R.id.auditHeader);
        pagerView = findViewById(R.id.auditPager);
        postView = findViewById(R.id.auditPost);
        scrollView = (ScrollView) findViewById(R.id.auditScroll);
        tagText = (TextView) findViewById(R.id.auditTag);
        contentText = (TextView) findViewById(R.id.auditContent);
        countText = (TextView) findViewById(R.id.auditCount);
        emptyText = (TextView) findViewById(R.id.auditEmpty);
        imageView = (ImageView) findViewById(R.id.auditImage);
        imageBar = (ProgressBar) findViewById(R.id.auditImageBar);
        loadingBar = (ProgressBar) findViewById(R.id.auditLoading);
        passButton = findViewById(R.id.auditPass);
        rejectButton = findViewById(R.id.auditReject);
        batchHandler = new BatchHandler(this, Looper.getMainLooper());
        pagerView.setOnTouchListener(new GestureTouchListener(this, new Gestures(this)));
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verdict(1);
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verdict(0);
            }
        });
        // The first batch is requested from Measured rather than here, so pagerWidth is already
        // known when the first image loads.
        pagerView.post(new Measured(this));
    }

    /** Shows the post at currentIndex and moves past it; an empty batch says so. */
    private void showNext() {
        // False both for an empty batch and once every post of the batch has been shown.
        boolean any = currentIndex < articles.size();
        emptyText.setVisibility(any ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the post's space in the layout while it is hidden.
        postView.setVisibility(any ? View.VISIBLE : View.INVISIBLE);
        passButton.setEnabled(any);
        rejectButton.setEnabled(any);
        if (!any) {
            return;
        }
        // The post-increment keeps the post on screen at currentIndex - 1. For example, with
        // currentIndex 0 the first post shows and currentIndex becomes 1, which is the index
        // Verdict expects.
        AuditArticle article = articles.get(currentIndex++);
        tagText.setText(article.tag);
        contentText.setText(article.content);
        // Each post starts at the top of its text. The AutoScroll posted by BatchHandler later
        // moves it to the end.
        scrollView.scrollTo(0, 0);
        // A post without an image hides the view, so the previous post's picture does not linger.
        imageView.setVisibility(TextUtils.isEmpty(article.image) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(article.image)) {
            ImageLoader.getInstance().load(imageView, imageBar, article.image, null, null, pagerWidth, 0, null);
        }
    }

    /** State 0: a batch is on its way (the loading bar shows instead of the post); -1: it is in. */
    private void setLoading(int state) {
        // Any state other than 0 only hides the bar. State 0 also hides the post, so after a batch
        // arrives, showNext alone decides whether the post is visible.
        loadingBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        if (state == 0) {
            postView.setVisibility(View.INVISIBLE);
        }
    }

    /** Fetches a batch in a new worker thread; BatchHandler shows it. */
    private void loadBatch() {
        worker = new Thread("audit-list") {
            @Override
            public void run() {
                // The batch starts empty, so a failed request still ends in a batch that shows the
                // empty message.
                List<AuditArticle> batch = new ArrayList<AuditArticle>();
                try {
                    JSONArray data = new JSONObject(HttpClientUtil.getInstance().get(LIST_URL)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        batch.add(new AuditArticle(data.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    // Any failure, whether in the request, a reply without data, or a malformed
                    // item, is only logged. Items parsed before the failure stay in the batch.
                    CommonUtil.logDebug(TAG, "audit list failed: " + e);
                }
                // Both fields are written on the worker thread before the message is sent, so
                // BatchHandler starts the new batch at index 0.
                articles = batch;
                currentIndex = 0;
                // Message 0 makes BatchHandler show the first post and the count and hide the
                // loading bar.
                batchHandler.sendEmptyMessage(0);
            }
        };
        // Started from the verdicts' own thread, so the list is asked for only once every verdict
        // sent before has been answered (and the posts judged are no longer in it).
        TaskExecutor.getInstance().execute(new TaskExecutor.TaskCallback() {
            @Override
            public Object call() {
                // Runs StartWorker inline on the executor's thread. StartWorker only starts the
                // worker thread and returns.
                new StartWorker(AuditNativeActivity.this).run();
                return null;
            }

            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /** Sends the verdict on the post on screen (ret > 0 passes it) and flips to the next one. */
    private void verdict(int ret) {
        // Both buttons stay disabled until showNext enables them for the next post, so a second
        // tap cannot send another verdict for the same post.
        passButton.setEnabled(false);
        rejectButton.setEnabled(false);
        // Verdict reads articles and currentIndex when it runs on the executor, not when it is
        // queued here.
        TaskExecutor.getInstance().execute(new Verdict(this, ret));
        // The pivot is the pager's centre, for example 540, 800 for a 1080 by 1600 pager, since
        // contentHeight holds the pager's height.
        FlipAnimation flip = new FlipAnimation(0, 90, pagerWidth / 2f, contentHeight / 2f, 310, true, TAG);
        // setDuration replaces whatever duration the animation had before this call.
        flip.setDuration(300);
        flip.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While posts remain, the next one is shown through the same handler path a new
                // batch uses, which also re-posts the auto scroll.
                if (currentIndex < articles.size()) {
                    batchHandler.sendEmptyMessage(0);
                } else {
                    // The batch is used up: the loading bar shows and a new batch is fetched.
                    setLoading(0);
                    loadBatch();
                }
            }
        });
        pagerView.startAnimation(flip);
    }

    static void showNext(AuditNativeActivity activity) {
        activity.showNext();
    }

    /** Shows the place of the post on screen in the batch, e.g. 2/3 (0/0 for an empty batch). */
    static void showCount(AuditNativeActivity activity, int count) {
        activity.countText.setText(activity.currentIndex + "/" + count);
    }

    static void setLoading(AuditNativeActivity activity, int state) {
        activity.setLoading(state);
    }

    static void setPagerWidth(AuditNativeActivity activity, int width) {
        activity.pagerWidth = width;
    }

    /** The image takes at most half the height below the header. */
    static void setImageMaxHeight(AuditNativeActivity activity, int height) {
        activity.imageView.setMaxHeight(height / 2);
    }

    static void loadBatch(AuditNativeActivity activity) {
        activity.loadBatch();
    }

    /** Scrolls the text to its end (ScrollView stops at the end of its child). */
    static void scrollToEnd(AuditNativeActivity activity) {
        activity.scrollView.scrollTo(0, activity.contentText.getBottom());
    }

    /**
     * Posted once from onCreate. It records the view sizes, caps the image height and starts the
     * first batch.
     */
    static final class Measured implements Runnable {
        private AuditNativeActivity activity;

        Measured(AuditNativeActivity auditNativeActivity) {
            this.activity = auditNativeActivity;
        }

        /**
         * View sizes read here are 0 until layout has run, so this must be posted after measuring. It
         * passes container minus header height, e.g. 1200 − 200 = 1000.
         */
        @Override
        public final void run() {
        	AuditNativeActivity.setPagerWidth(this.activity, activity.pagerView.getWidth());
        	activity.contentHeight = activity.pagerView.getHeight();
        	activity.containerHeight = activity.containerView.getHeight();
        	activity.headerHeight = activity.headerView.getHeight();
        	AuditNativeActivity.setImageMaxHeight(this.activity, activity.containerHeight - activity.headerHeight);
    		// The batch's message is handled on this same main thread only after run returns, so
    		// showing the loading bar after loadBatch cannot cover a batch that has already been
    		// shown.
    		AuditNativeActivity.loadBatch(this.activity);
    		AuditNativeActivity.setLoading(this.activity, 0);
        }
    }

    /**
     * Keeps no state; the activity passed in is not stored.
     */
    static final class Gestures implements GestureTouchListener.GestureCallback {
        Gestures(AuditNativeActivity auditNativeActivity) {
        }
    }

    /**
     * Runs on TaskExecutor and sends the post's id with ret as a POST to REPORT_URL.
     */
    static final class Verdict implements TaskExecutor.TaskCallback {
        private AuditNativeActivity activity;
        private final int ret;

        Verdict(AuditNativeActivity auditNativeActivity, int ret) {
            this.activity = auditNativeActivity;
            this.ret = ret;
        }

        /**
         * Reports the article before the current one: currentIndex 3 posts articles.get(2). So
         * currentIndex must lie between 1 and articles.size().
         */
        @Override
        public final Object call() throws DratefenException {
            HashMap<String, Object> pairs = new HashMap<String, Object>();
            // currentIndex is read at the moment the task runs.
            pairs.put("id", this.activity.articles.get(this.activity.currentIndex-1).id);
            pairs.put("ret", this.ret);
            return HttpClientUtil.getInstance().post(AuditNativeActivity.REPORT_URL, pairs);
        }

        /**
         * Both the result and any error of the report are ignored.
         */
        @Override
        public final void onResult(Object result) {
        }

        @Override
        public final void onError(Throwable e) {
        }
    }

    /**
     * Lets loadBatch start its worker thread from the executor's thread.
     */
    static final class StartWorker implements Runnable {
        private AuditNativeActivity activity;

        StartWorker(AuditNativeActivity auditNativeActivity) {
            this.activity = auditNativeActivity;
        }

        /**
         * Reads worker only when run, so the field must be set by then.
         */
        @Override
        public final void run() {
            // Thread.start throws IllegalThreadStateException if called a second time on the same
            // Thread.
            this.activity.worker.start();
        }
    }

    /**
     * A single instance is kept in autoScrollRunnable, so every postDelayed reuses the same
     * Runnable.
     */
    static final class AutoScroll implements Runnable {
        private AuditNativeActivity activity;

        AutoScroll(AuditNativeActivity auditNativeActivity) {
            this.activity = auditNativeActivity;
        }

        /**
         * Holds only the activity and calls scrollToEnd on it when run.
         */
        @Override
        public final void run() {
            AuditNativeActivity.scrollToEnd(this.activity);
        }
    }

    /**
     * Runs on the looper passed in. Every message, whatever its what, re-posts autoScrollRunnable 1500
     * ms later before the activity updates.
     */
    static final class BatchHandler extends Handler {
        private AuditNativeActivity activity;

        BatchHandler(AuditNativeActivity activity, Looper looper) {
            super(looper);
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            postDelayed(activity.autoScrollRunnable, 1500);
            AuditNativeActivity.showNext(activity);
            // showNext has already advanced currentIndex, so the first of five posts shows as 1/5.
            AuditNativeActivity.showCount(activity, activity.articles.size());
            // -1 only hides the loading bar. The post's visibility was already set by showNext.
            AuditNativeActivity.setLoading(activity, -1);
        }
    }
}
