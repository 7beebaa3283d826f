package dratefen.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import dratefen.app.utils.CommonUtil;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
import dratefen.app.R;
import dratefen.app.adapter.ArticlePagerAdapter;
import dratefen.app.bean.AdBean;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.Article;
import dratefen.app.model.FunnyBean;
import dratefen.app.model.ShareTarget;
import dratefen.app.photoview.PhotoView;
import dratefen.app.photoview.PhotoViewAttacher;
import dratefen.app.task.Callback;
import dratefen.app.task.NamedTask;
import dratefen.app.utils.AppUtils;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.ImageSaver;
import dratefen.app.utils.ShareUtil;
import dratefen.app.utils.download.ImageFetcher;
import dratefen.app.widget.FunnyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class GalleryViewer extends FragmentActivity implements View.OnClickListener {

    Article article = null;
    int loadedCount = 10;
    int totalSize = 0;
    private int screenHeight = 10;
    private int imageWidth = 10;
    private int imageHeight = 10;
    String localPath = "";
    boolean loadFinished = false;
    private String targetDataUrl;
    private FunnyViewPager viewPager;
    private Thread loadThread;
    private Thread backgroundThread;
    private ProgressBar progressBar;
    private ArticlePagerAdapter pagerAdapter;
    private ArrayList<Article> articles = new ArrayList<Article>();
    private ArrayList<View> pageViews = new ArrayList<View>();
    private RelativeLayout imageLayout;
    private TextView titleView;
    private String articleId;
    private String imageUrl;
    private String content;
    MediaScannerConnection mediaScanner = null;
    private LinearLayout bottomContent;
    private RelativeLayout topContent;
    private Button supportButton;
    private Button downButton;
    private Button commentButton;
    private Button shareButton;
    private Button moreButton;
    private View pendingVoteView;
    private Handler loginHandler;
    private LayoutInflater inflater;
    private int position = 0;
    private Bitmap bitmap;
    boolean imageSaved;
    private FrameLayout headerAdFrame;
    private FrameLayout footerAdFrame;
    private AdView headerAdView;
    private AdView footerAdView;
    private TextView retryView = null;
    
    private UiLifecycleHelper uiHelper;
    private int pageNo = 1;

    /**
     * The counts and button state change before the server is told, so the UI responds at once.
     * The view's tag must be "enable" or "active"; a null tag throws. A vote switches off an
     * active down vote and takes 1 from its count. The same count goes into both article and the
     * funnyBeans entry at currentIndex.
     */
    private void voteUp(View voteView){
    	this.pendingVoteView = voteView;
		if(DratefenApp.userInfo!=null &&  DratefenApp.userInfo.userId!=null){
			//just update UI for quick response
			String nowTag = (String)voteView.getTag();
			if(nowTag.equals("enable")){
				voteView.setTag("active");
				voteView.getBackground().setLevel(1);
				int upNumber = article.vote_up +1 ;
				((Article)DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_up = upNumber;
				article.vote_up = upNumber;
				// 如果原来是踩的状态，去掉
				String downTag = (String)downButton.getTag();
				if(downTag.equals("active")){
					downButton.getBackground().setLevel(0);
					downButton.setTag("enable");
					int downNumber = article.vote_down - 1;
					((Article)DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_down = downNumber;
					article.vote_down = downNumber;
				}
			}else{
				voteView.setTag("enable");
				voteView.getBackground().setLevel(0);
				int upNumber = article.vote_up - 1;
				((Article)DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_up = upNumber;
				article.vote_up = upNumber;
			}
			
			toggleVote("up", article.id);
		}else{
			Toast.makeText(GalleryViewer.this, R.string.comment_login_hint, Toast.LENGTH_SHORT).show();
			DratefenApp.loginCancelled = false;
			//set callback handler
			loginHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (!DratefenApp.loginCancelled) {
						GalleryViewer.this.voteUp(pendingVoteView);
						super.handleMessage(msg);
					}
				}
			};
			
			Intent intent = new Intent(GalleryViewer.this,LoginActivity.class);
			intent.putExtra("source", "list");
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
		}
    }

    /**
     * Vote state is kept under keys "<articleId>_up" and "<articleId>_dn" in both userVotes and
     * votes. Calling this twice with the same type undoes the first call. The opposite type's
     * key is always removed, so an article never holds both an up and a down vote. Always returns
     * true.
     */
    private static boolean toggleVote(String type, String articleID) {
        ShareTarget bean = new ShareTarget(type, articleID);
        if (DratefenApp.userVotes.containsKey(articleID + "_" + type)) {
            DratefenApp.userVotes.remove(articleID + "_" + type);
        } else {
            DratefenApp.userVotes.put(articleID + "_" + type, bean);
        }

        if (DratefenApp.votes.containsKey(articleID + "_" + type)) {
            DratefenApp.votes.remove(articleID + "_" + type);
        } else {
            DratefenApp.votes.put(articleID + "_" + type, bean);
        }
        String opType = null;
        if (type.equals("up")) {
            opType = "dn";
        } else {
            opType = "up";
        }
        if (DratefenApp.userVotes.containsKey(articleID + "_" + opType)) {
            DratefenApp.userVotes.remove(articleID + "_" + opType);
        }
        if (DratefenApp.votes.containsKey(articleID + "_" + opType)) {
            DratefenApp.votes.remove(articleID + "_" + opType);
        }
        // An empty message to mainHandler tells the main thread that vote state changed.
        DratefenApp.mainHandler.obtainMessage().sendToTarget();

        DratefenApp.votesChanged = true;
        return true;
    }
    
    /**
     * Mirror of voteUp. An active up vote is cleared, and its count reduced, when a down vote is
     * set.
     */
    private void voteDown(View voteView){
    	this.pendingVoteView = voteView;
		if(DratefenApp.userInfo!=null &&  DratefenApp.userInfo.userId!=null){
			//just update UI for quick response
			String nowTag = (String)voteView.getTag();
			if(nowTag.equals("enable")){
				voteView.getBackground().setLevel(1);
				voteView.setTag("active");
				int downcount = article.vote_down + 1;
				((Article)DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_down = downcount;
				article.vote_down = downcount;
				// 如果之前点击了支持
				String upTag = (String)supportButton.getTag();
				if(upTag.equals("active")){
					supportButton.getBackground().setLevel(0);
					supportButton.setTag("enable");
					int upNumber = article.vote_up - 1;
					((Article)DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_up = upNumber;
					article.vote_up = upNumber;
				}
			}
			else{
				voteView.getBackground().setLevel(0);
				voteView.setTag("enable");
				int downcount = article.vote_down - 1;
				((Article)DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).vote_down = downcount;
				article.vote_down = downcount;
			}
			toggleVote("dn", article.id);
		}else{
			Toast.makeText(GalleryViewer.this, R.string.comment_login_hint, Toast.LENGTH_SHORT).show();
			DratefenApp.loginCancelled = false;
			//set callback handler
			loginHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (!DratefenApp.loginCancelled) {
						GalleryViewer.this.voteDown(pendingVoteView);
						super.handleMessage(msg);
					}
				}
			};
			
			Intent intent = new Intent(GalleryViewer.this,LoginActivity.class);
			intent.putExtra("source", "list");
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
		}
    }
    
    private void initAll(String specialContentId){
    	CommonUtil.logDebugCaller("-----------initAll");
    	ArrayList<FunnyBean> funnyBeans = (ArrayList<FunnyBean>)DratefenApp.funnyBeans;
        ArrayList<Article> articleBeans = new ArrayList<Article>();
        int index = 0;
        // index counts Articles only, so position is an index into articles, not into funnyBeans.
        // A null specialContentId keeps the current position.
        for (int i = 0; i < funnyBeans.size(); i++) {
            FunnyBean ab = funnyBeans.get(i);
            if (ab instanceof Article) {
                articleBeans.add((Article) ab);
                if (specialContentId != null && ab.id.equals(specialContentId) && index!=position) {
                    position = index;
                }
                index++;
            }
        }
        articles = articleBeans;
        
        //init views
        initImagePages();
        
        //init viewpager
        pagerAdapter = new ArticlePagerAdapter(pageViews, articles);
        
        CommonUtil.initScreenWidth(this);//init screen size
        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        viewPager =  (FunnyViewPager) findViewById(R.id.gallery);
        titleView = (TextView) findViewById(R.id.imageTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        supportButton = (Button) findViewById(R.id.support_text);
        downButton = (Button) findViewById(R.id.down_text);
        commentButton = (Button) findViewById(R.id.commentBtn);
        shareButton = (Button) findViewById(R.id.shareBtn);
        if(CommonUtil.screenWidth>=700){
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	// Each side margin is a fifth of the value, divided again by 4. For 800 that is 160,
        	// then 40 on each side. supportButton keeps its own layout.
        	int padSize = CommonUtil.screenWidth/5;
            params.setMargins(padSize/4, 0, padSize/4, 0);
            downButton.setLayoutParams(params);
            commentButton.setLayoutParams(params);
            shareButton.setLayoutParams(params);
        }
        CommonUtil.logDebugCaller("------screen width:"+CommonUtil.screenWidth);
        moreButton = (Button) findViewById(R.id.moreBtn);
        headerAdFrame = (FrameLayout)findViewById(R.id.headeradFrame);
        footerAdFrame = (FrameLayout)findViewById(R.id.footeradFrame);
        topContent = (RelativeLayout)findViewById(R.id.topContent);
		bottomContent = (LinearLayout)findViewById(R.id.bottomContent);
        //init components
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		currentPage = position; // set before the listener, which tells only of later pages
		viewPager.setOnPageChangeListener(new PageChangeListener());

		//button
		supportButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		
		// Must run after the views are looked up, because it sets titleView and the button tags.
		// It also sets imageUrl, which loadLargeImage reads next.
		initVoteState();
		
		progressBar.setVisibility(View.VISIBLE);
		loadLargeImage();
    }
    
    final void loadLargeImage() {
    	CommonUtil.logDebug("GalleryViewer", "startLoadLargeImage");
    	loadFinished = false;
        this.loadThread = new Thread("fcc-ImageView") {
            @Override
            public void run() {
                ImageFetcher loader = new ImageFetcher(GalleryViewer.this, GalleryViewer.this.imageWidth);
                // localPath is set on the worker thread before the fetch starts. The handler
                // compares every message's md5key against it.
                GalleryViewer.this.localPath = ImageFetcher.buildCachePath(GalleryViewer.this,GalleryViewer.this.imageUrl);
                loader.fetchFile(GalleryViewer.this, GalleryViewer.this.imageUrl, GalleryViewer.this.handler);
                CommonUtil.logDebug("GalleryViewer", "downloadFile:"+localPath);
            }
        };
        
        loadThread.start();
    }

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public final void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // A message of an earlier page's download, still running, is not for the page shown.
            if (!GalleryViewer.this.localPath.contains(data.getString("md5key"))) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (data != null) {
                        GalleryViewer.this.totalSize = data.getInt("size");
                    }
                    if(retryView!=null){
                    	retryView.setVisibility(View.INVISIBLE);
        			}
                    CommonUtil.logDebug("GalleryViewer", "handleMessage size:" + GalleryViewer.this.totalSize);
                    String md5key = data.getString("md5key");
            		// The handler receives messages from every load thread ever started. Only the
            		// download whose cache path contains md5key may drive the progress bar, so a
            		// stale download from an earlier page cannot overwrite the current one.
            		if(GalleryViewer.this.localPath.contains(md5key)){
            			GalleryViewer.this.progressBar.setVisibility(View.VISIBLE);
            			GalleryViewer.this.progressBar.setMax(GalleryViewer.this.totalSize);
            		}
            		// Swiping stays off from the start of a download until case 2 turns it back
            		// on, so position and localPath cannot move to another page mid-load.
            		viewPager.setSwipeEnabled(false);
                    break;
                case 1:
                    if (data != null) {
                        GalleryViewer.this.loadedCount = data.getInt("loaded");
                    }
                    md5key = data.getString("md5key");
            		if(GalleryViewer.this.localPath.contains(md5key)){
            			GalleryViewer.this.progressBar.setProgress(GalleryViewer.this.loadedCount);
            			GalleryViewer.this.progressBar.setVisibility(View.VISIBLE);
            		}
                    break;
                case 2:
                	md5key = data.getString("md5key");
                	// The page for position no longer exists, so the viewer closes.
                	if(position>=pageViews.size()){
                		finish();
                		return;
                	}
                	View pageView = pageViews.get(position);
                	if(GalleryViewer.this.localPath.contains(md5key)){
                		progressBar.setVisibility(View.GONE);
                	}
                    String url = GalleryViewer.this.localPath;
                    CommonUtil.logDebug("GalleryViewer", "handleMessage IMAGE url:"+url);
                    int screen_width = CommonUtil.screenWidth;
                    float myScale = (float) screen_width / article.width;
                    // Height scaled to the screen width, keeping the article's aspect ratio. For
                    // example, a 600x900 article on a width of 720 gives 1080.
                    int current_height = (int) Math.floor((article.height*screen_width)/article.width);
                    imageWidth = screen_width;
                    imageHeight = current_height;
                    
                    GifImageView gifView = (GifImageView)pageView.findViewById(R.id.gifimage);
                    LinearLayout gifContainer = (LinearLayout)pageView.findViewById(R.id.gifcontainer);
                    PhotoView imageView = (PhotoView) pageView.findViewById(R.id.multitouchimageview);
                    // A fresh attacher replaces one that holds no drawable.
                    if(imageView.getAttacher().getDrawable()==null){
                    	imageView.setAttacher(new PhotoViewAttacher(imageView));
                    }
                    //do image loading
                    if (imageUrl.contains(".gif")) {
                    	imageView.setVisibility(View.GONE);
                    	gifView.setVisibility(View.VISIBLE);
                    	gifContainer.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layout = gifView.getLayoutParams();
                        if (layout != null && GalleryViewer.this.imageWidth > 0) {
                            // A GIF taller than screenHeight - 30 is shrunk to a height of
                            // screenHeight - 130, with the width reduced in the same ratio. For
                            // example, with screenHeight 1280, a 720x1440 GIF becomes 575x1150.
                            if (GalleryViewer.this.imageHeight > GalleryViewer.this.screenHeight - 30) {
                                GalleryViewer.this.imageWidth = (int) Math.floor(GalleryViewer.this.imageWidth * (GalleryViewer.this.screenHeight - 130) / GalleryViewer.this.imageHeight);
                                GalleryViewer.this.imageHeight = (GalleryViewer.this.screenHeight - 130);
                            }
                            layout.width = GalleryViewer.this.imageWidth;
                            layout.height = GalleryViewer.this.imageHeight;
                            gifView.setLayoutParams(layout);
                        }

                        boolean notNeedReload = gifView.playFromLocalPath(url, GalleryViewer.this.imageWidth, GalleryViewer.this.imageHeight);
                        CommonUtil.logDebug("GalleryViewer", "notNeedReload:" + notNeedReload);
                        // The retry text shows only when playback failed and the message belongs
                        // to the current download. Otherwise any existing retry text is hidden.
                        if (notNeedReload || !GalleryViewer.this.localPath.contains(md5key)) {
                        	if(retryView!=null){
                        		retryView.setVisibility(View.INVISIBLE);
                        	}
                        } else {
                        	if(retryView==null){
                        		retryView = new TextView(GalleryViewer.this);
                        		retryView.setTextSize(DratefenApp.createInstance().getDefaultTextSize());
                        		retryView.setText(Html.fromHtml(getResources().getString(R.string.load_retry)));
                        		retryView.setOnClickListener(new View.OnClickListener() {
                        			public void onClick(View param1View) {
                        				param1View.setVisibility(View.GONE);
                        				// The old file is removed first so the next fetch does not
                        				// find it at localPath.
                        				File file = new File(GalleryViewer.this.localPath);
                        				if (file.exists())
                        					file.delete();
                        				GalleryViewer.this.loadLargeImage();
                        			}
                        		});
                    	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                    	        params.gravity = 37;
                    	        imageLayout.addView(retryView, params);
                        	}else{
                        		retryView.setVisibility(View.VISIBLE);
                        	}                     
                        }
                        CommonUtil.logDebug("GalleryViewer", "size:" + GalleryViewer.this.imageWidth + "," + GalleryViewer.this.imageHeight);
                    } else {
                    	CommonUtil.logDebug("GalleryViewer", "getBitmapFromPath:" + url);
                    	BitmapFactory.Options opts = new BitmapFactory.Options();
                    	opts.inJustDecodeBounds= true;
                    	opts.inJustDecodeBounds = false;
                    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    	opts.inSampleSize=Math.min(opts.outHeight, opts.outWidth);;
                    	bitmap = BitmapFactory.decodeFile(url,opts);
                        if(bitmap!=null){
                        	imageView.setZoomable(true);
                        	imageView.setImageBitmap(bitmap);
                        	imageView.setMediumScale(10);
                        	imageView.setScale((float) 0.3);
                        	imageView.setMaximumScale((float) (myScale));
                        	// Images that nearly fill the screen height (within 120) are cropped
                        	// to fill; shorter ones are fitted whole.
                        	if(imageHeight >= screenHeight-120){
                        		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        	}else{
                        		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        	}
                        	CommonUtil.logDebugCaller("----photoview size:"+imageView.getMeasuredWidth()+"x"+imageView.getMeasuredHeight());                    	
                        }else{
                        	Toast.makeText(DratefenApp.appContext, "Image Load Error", Toast.LENGTH_SHORT).show();
                        }
                        CommonUtil.logDebug("GalleryViewer", "size:" + GalleryViewer.this.imageWidth + "," + GalleryViewer.this.imageHeight);
                        imageView.setVisibility(View.VISIBLE);
                    }
                    // Both counters go back to zero so that finish() sees totalSize equal to
                    // loadedCount and keeps the completed cache file.
                    loadFinished = true;
                    loadedCount = 0;
                    totalSize = 0;
                    viewPager.setSwipeEnabled(true);
                    break;
                case -1:
                	// A failed download hides progress, resets the counters and lets the pages swipe
                	// again, as a completed one does.
                	progressBar.setVisibility(View.GONE);
                    loadFinished = true;
                    loadedCount = 0;
                    totalSize = 0;
                    viewPager.setSwipeEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    private void initVoteState(){
    	try{
    		// Any failure here, such as a position past the end of articles, ends the activity.
    		article = articles.get(position);
    		// the votes and the share popup count on the list entry at currentIndex: the page shown
    		DratefenApp.currentIndex = DratefenApp.funnyBeans.indexOf(article);
    		articleId = article.id;
    		imageUrl = article.imgurl;
    		content = article.content;    		
    		titleView.setText(content);
    		
    		//init vote state
              CommonUtil.logDebug("GalleryViewer", "initVoteState key:"+article.id + "_dn");
    		// Buttons reflect votes: a "<id>_up" or "<id>_dn" key means active (tag "active",
    		// level 1). Without votes, the tags are left unchanged.
    		if(DratefenApp.votes!=null){
    			if(!DratefenApp.votes.containsKey(article.id + "_up")){
    				supportButton.setTag("enable");
    				supportButton.getBackground().setLevel(0);
    			}
    			else{
    				supportButton.setTag("active");
    				supportButton.getBackground().setLevel(1);
    			}
    			boolean isdown = DratefenApp.votes.containsKey(article.id + "_dn");
                          CommonUtil.logDebug("GalleryViewer", "initVoteState is down:"+isdown);
    			if(!isdown){
    				downButton.setTag("enable");
    				downButton.getBackground().setLevel(0);
    			}
    			else{
    				downButton.getBackground().setLevel(1);
    				downButton.setTag("active");
    			}
    		}
    		
    	}catch(Exception exception){
    		BugSenseHandler.sendException(exception);
    		exception.printStackTrace();
    		finish();
    	}    	
    }
    
    private void initImagePages() {
    	CommonUtil.logDebugCaller("---------initImagePages");
        pageViews.clear();
        // One inflated page per article, in the same order, so page index equals article index.
        for (int i = 0; i < articles.size(); i++) {
            View imageView = inflater.inflate(R.layout.pageitem_image, null);
            String pagehint = "Page Number:" + i;
            TextView hintView = (TextView) imageView.findViewById(R.id.pagehint);
            hintView.setText(pagehint);
            pageViews.add(imageView);
        }
    }
    
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
    	private PageChangeListener (){
    	}
    	
        @Override
        public void onPageSelected(int page) {
            currentPage = page;
            if(position!=page){
            	position = page;
            	trackEvent("SlidePage","Slided","ImageView");
            	CommonUtil.logDebugCaller("----------SlidePage");
            }
            
            CommonUtil.logDebugCaller("----------onPageSelected:"+page);
            initVoteState();           
            loadLargeImage();        
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        	// Asks for the next page while the last article is current, unless one is on its way.
        	if((articles.size()-1)==currentPage && !loadingMore){
            	loadMore();
            }
        	CommonUtil.logDebugCaller("---------onPageScrollStateChanged:"+arg0+" current:"+currentPage);
        }

        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
        }

    }
    
    protected final void trackEvent(String category,String action,String label){
		// Get tracker.
		Tracker t = ((DratefenApp)getApplication()).getTracker(DratefenApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
	     .setCategory(category)
	     .setAction(action)
	     .setLabel(label)
	     .build());
	}
	
	private int currentPage = 0;
	private boolean loadingMore = false;

    /**
     * "ymd" is stored as the session token, which later page requests send back. "ad" entries and
     * entries whose imgurl is 10 characters or fewer are skipped. pageNo advances only when
     * parsing succeeds, so a failed page is requested again.
     */
    protected final void fillDataSource(String param) {
    	CommonUtil.logDebug("GalleryViewer", "----fillDataSource:"+param.length());
		try {
			JSONObject jo = new JSONObject(param);
			if(jo.has("ymd")){
				DratefenApp.pageToken = jo.getString("ymd");
			}
			JSONArray data = jo.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = (JSONObject) data.opt(i);
				String type = obj.getString("type");
				if(!type.equals("ad")){
					if (obj != null) {
						String imgUrl = obj.getString("imgurl");
						if (imgUrl.length() > 10) {
							Article article = new Article(obj);
							DratefenApp.funnyBeans.add(article);
						}
					}
				}
				
			}
			removeDuplicates(DratefenApp.funnyBeans);
            pageNo++;
		} catch (JSONException jsonException) {
			BugSenseHandler.sendException(jsonException);
			CommonUtil.logDebug("GalleryViewer","fillDataSource JSONException");
			jsonException.printStackTrace();
		}catch (DratefenException exception) {
			CommonUtil.logDebug("GalleryViewer","fillDataSource DratefenException");
			BugSenseHandler.sendException(exception);
			exception.printStackTrace();
		}
    }
	
	/**
	 * Keeps the first occurrence of each id and drops later ones. For example, [A, B, A] becomes
	 * [A, B]. j runs downward, so remove(j) shifts only entries that were already compared.
	 * Articles are matched only against Articles and AdBeans only against AdBeans, so an article
	 * and an ad sharing an id both stay. Cost is quadratic in list size.
	 */
	private static void removeDuplicates(List<FunnyBean> dataSource){
    	FunnyBean bean = null;
        FunnyBean otherBean = null;
        for (int i = 0; i < dataSource.size() - 1; i++) {
            for (int j = dataSource.size() - 1; j > i; j--) {
                bean = dataSource.get(j);
                otherBean = dataSource.get(i);
                if ((bean instanceof Article) && (otherBean instanceof Article)) {
                    if (((Article) bean).id.equals(((Article) otherBean).id)) {
                        dataSource.remove(j);
                    }
                }
                if ((bean instanceof AdBean) && (otherBean instanceof AdBean)) {
                    if (((AdBean) bean).id.equals(((AdBean) otherBean).id)) {
                        dataSource.remove(j);
                    }
                }
            }
        }
    }

	public final void loadMore() {
		CommonUtil.logDebugCaller("----loadmore");
		loadingMore = true;
		NamedTask loadMoreTask = new NamedTask(new AsyncLoadListener("load"), "dratefen-AT-Gal-more");
		loadMoreTask.execute();
    }
	
	@Override
	public void finish() {
		CommonUtil.logDebug("GalleryViewer", "finish");
		if (loadThread != null)
			loadThread.interrupt();
		CommonUtil.logDebug("GalleryViewer", "checkAndDeleteFileIfNeccesary");
		// A download counts as incomplete while totalSize differs from loadedCount, and its
		// partial cache file is then deleted. For example, size 5000 with 3000 loaded deletes the
		// file. Before any progress message, loadedCount starts at 10 and totalSize at 0, so a
		// started load also deletes.
		if (totalSize != loadedCount && loadThread!=null ) {
			CommonUtil.logDebug("GalleryViewer", "delete:"+localPath);
			File file = new File(localPath);
			if (file.exists())
				file.delete();
		}
		loadThread = null;
        backgroundThread = null;
		if (mediaScanner != null) {
			if (mediaScanner.isConnected())
				mediaScanner.disconnect();
		}
		super.finish();
	}
	
	final class AsyncLoadListener implements Callback{
    	private String loadMode = "";
    	private String result = "";
    	private String targetUrl = "";
    	private String logTag = "MyOnAsyncLoadListener";
    	
    	public AsyncLoadListener(String fetchType) {
			this.loadMode = fetchType;
		}

		@Override
		/**
		 * 在AsyncTask中开始进行网络请求之前，主要拼出要请求的URL
		 */
		public void onStart() {
			// URL is targetDataUrl, then pageNo, then "/10". For example, page 3 gives
			// "<targetDataUrl>3/10". Query parameters are added only when a language is set. ymd
			// is sent only after the first page.
			StringBuffer targetUrlBuffer = new StringBuffer(targetDataUrl);
			targetUrlBuffer.append(pageNo);
			targetUrlBuffer.append("/");		
			targetUrlBuffer.append(10);
			
			if(AppConfig.language!=null){
				targetUrlBuffer.append("?language=");
				targetUrlBuffer.append(AppConfig.language);
				targetUrlBuffer.append("&country=");
				targetUrlBuffer.append(AppConfig.country);
				if(DratefenApp.userInfo != null && DratefenApp.userInfo.userId != null){
					targetUrlBuffer.append("&identify_id=");
					targetUrlBuffer.append(DratefenApp.userInfo.userId);
				}
				if(pageNo>1 && DratefenApp.pageToken!=null){
					targetUrlBuffer.append("&ymd=");
					targetUrlBuffer.append(DratefenApp.pageToken);
				}

				if(DratefenApp.linkId!=null){
					targetUrlBuffer.append("&linkid=");
					targetUrlBuffer.append(DratefenApp.linkId);
				}
				targetUrlBuffer.append("&v=");
				targetUrlBuffer.append(AppConfig.version);
			}
			
			this.targetUrl = targetUrlBuffer.toString();
			CommonUtil.logDebug(logTag,"onPrepareListener targetDataUrl:" + this.targetUrl);
		}

		@Override
		/**
		 * 对返回后的数据进行处理，主要是填充数据源
		 */
		public void onResult(final String response) {
			String param = response;
			if(param==null){
				param="";
			}
			CommonUtil.logDebug(logTag,"onFinishListener param:"+param.length());
			loadingMore = false;
			
			// A null response counts as empty. Empty responses and "pre" mode leave the data
			// source unchanged.
			if(!TextUtils.isEmpty(param) && !loadMode.equals("pre")){
                CommonUtil.logDebug(logTag,"onFinishListener begin fillDataSource");
				fillDataSource(param);
				// After new items arrive, the whole pager is rebuilt, aimed at the id of the article
				// after currentPage. currentPage counts articles only; ads in the list are passed.
				int next = DratefenApp.funnyBeans.indexOf(articles.get(currentPage)) + 1;
				while(next<DratefenApp.funnyBeans.size() && !(DratefenApp.funnyBeans.get(next) instanceof Article)){
					next++;
				}
				if(DratefenApp.funnyBeans.size()>next){
					FunnyBean bean = DratefenApp.funnyBeans.get(next);
					initAll(bean.id);
				}
			}
			if (loadMode.equals("pre")) {
				result = null;
			}
		}

		@Override
		/**
		 * 主要进行网络请求
		 */
		public String produce() {
			try{
				CommonUtil.logDebug(logTag,"onStartListener url:" + targetUrl);
				result = HttpClientUtil.getInstance().get(targetUrl);
			}catch(DratefenException bize){

			}catch(Exception ex){

			}
			
			return result;
		}
    }
	
	final void saveImage() {
		trackEvent("SaveBtn","Click","ImageView");
		// Saving is refused until the current image has finished loading.
		if(!loadFinished){
			Toast.makeText(GalleryViewer.this, this.getResources().getString(R.string.wait_for_loading), Toast.LENGTH_LONG).show();
		}else{
			if (!TextUtils.isEmpty(AppUtils.getSdCardPath())) {
				if (imageUrl.contains(".gif")) {
					// File name is "photo", then the article id, then the last 4 characters of
					// imageUrl. For example, id 42 and "a.jpg" give "photo42.jpg". A GIF is copied
					// from its cached file; other images are written from the decoded bitmap.
					ImageSaver.save(localPath, "photo"
							+ article.id
							+ imageUrl.substring(imageUrl.length() - 4),
							"Pictures/dratefen",saveHandler);
				} else {
					ImageSaver.save(bitmap, "photo" + article.id
							+ imageUrl.substring(imageUrl.length() - 4),
							"Pictures/dratefen",saveHandler);
				}
			} else {
				Toast.makeText(GalleryViewer.this, this.getResources().getString(R.string.no_sd_for_save), Toast.LENGTH_LONG).show();
			}	
		}
		
	}
	
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; obj then carries the saved path.
			if (msg.what == 1) {
				final String value = msg.obj.toString();
				String msgText = getResources().getString(R.string.image_saved) + "\n(" + value + ")";
				// The media scanner is connected so the saved file becomes visible to other apps.
				// It disconnects after the scan completes. finish() also disconnects it if still
				// connected.
				GalleryViewer.this.mediaScanner = new MediaScannerConnection(GalleryViewer.this, new MediaScannerConnection.MediaScannerConnectionClient() {
							public void onMediaScannerConnected() {
								synchronized (GalleryViewer.this.mediaScanner) {
									if (GalleryViewer.this.mediaScanner.isConnected()) {
										GalleryViewer.this.mediaScanner.scanFile(
												value, "image/jpeg");
									}
								}
							}

							public void onScanCompleted(String path, Uri uri) {
								GalleryViewer.this.mediaScanner.disconnect();
							}
				});
				GalleryViewer.this.mediaScanner.connect();
				imageSaved = true;
				Toast.makeText(DratefenApp.appContext, msgText, Toast.LENGTH_LONG).show();
			}
			Object obj = msg.obj;
		}
	};

	@Override
	public void onClick(View view) {
		CommonUtil.logDebug("GalleryViewer", "onClick");
		switch (view.getId()) {	
			case R.id.support_text:
				trackEvent("Vote","Up","ImageView");
				voteUp(view);
				break;
			case R.id.down_text:
				trackEvent("Vote","Down","ImageView");
				voteDown(view);
				break;
			case R.id.saveBtn:
				trackEvent("SaveBtn","Click","ImageView");
				saveImage();
				break;
			case R.id.shareBtn:
				trackEvent("Share","Click","ImageView");
				ShareUtil.showShareWindow(this, uiHelper, findViewById(R.id.imageviewLayout), articleId, imageUrl,article.content);
				break;
			case R.id.commentBtn:
				trackEvent("Comment","Click","ImageView");
				final Intent intent = new Intent(GalleryViewer.this,
						SingleArticle.class);
				intent.putExtra("source", "imageviewer");
				intent.putExtra("flag", "comment");
				try {
					intent.putExtra("ARTICLEJSON", article.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("article_id", articleId);
				intent.putExtra("needScroll", 1);
				intent.putExtra("properwidth", imageWidth);
				intent.putExtra("wheight", screenHeight);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);    			
				break;
			case R.id.moreBtn:
				trackEvent("MoreBtn","Click","ImageView");
				final CharSequence[] items = {getResources().getString(R.string.save_image), getResources().getString(R.string.report_image)};

				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GalleryViewer.this,R.layout.notification));
				builder.setTitle(R.string.select_action);
				builder.setItems(items,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {				   
						    switch(item){
						    	case 0:
						    		saveImage();
						    		break;
						    	case 1:
						    		trackEvent("ReportBtn","Click","ImageView");
						    		String title =getResources().getString(R.string.report_title);
						    		String abusive = getResources().getString(R.string.report_abusive);
						    		String porn = getResources().getString(R.string.report_porn);
						    		String spam = getResources().getString(R.string.report_spam);
						    		String waste = getResources().getString(R.string.report_waste);
						    		new AlertDialog.Builder(GalleryViewer.this)
						 		    .setTitle(title)
						 		    .setItems(new String[] {abusive,porn,spam,waste}, 
						 		    new DialogInterface.OnClickListener() {
						 		        public void onClick(DialogInterface dialog, int which) {
						 		        	// Stays "none" only if which is outside the four
						 		        	// listed reasons.
						 		        	String type = "none";
						 		        	switch(which){
						 		        	case 0:
						 		        		type = "abusive";
						 		        		break;
						 		        	case 1:
						 		        		type = "porn";
						 		        		break;
						 		        	case 2:
						 		        		type = "spam";
						 		        		break;
						 		        	case 3:
						 		        		type = "waste";
						 		        		break;
						 		        	default:
						 		        		break;
						 		        	}
						 		        	
						 		        	boolean networkReady = CommonUtil.isNetworkConnected();
							        	    if(networkReady){
							        	    	// The dialog closes before the report is sent, and
							        	    	// the request runs off the UI thread.
							        	    	dialog.dismiss();
							        	    	final String reason = type;
							        	    	final String targetId = article.id;
							        	    	new Thread("imgv-sendReport"){
							        	            public void run() {
							        	            	try{
							        	            		Map<String,Object> params = new HashMap<String,Object>();
								        	                params.put("reason", reason);
								        	                
								        	                HttpClientUtil httpclient = HttpClientUtil.getInstance();
								        	                String url = "http://api.humor-app.example/comment/report/"+targetId+"/9999";
								        	                httpclient.postData(url, params);

								        	                // Toasts must be shown on the UI thread
								        	                GalleryViewer.this.runOnUiThread(new Runnable() {
								        	                	public void run() {
								        	                		Toast.makeText(GalleryViewer.this, getResources().getString(R.string.reported), Toast.LENGTH_SHORT).show();
								        	                	}
								        	                });
							        	            	}catch(Exception ex){
							        	            		BugSenseHandler.sendException(ex);
							        	            	}                	 
							        	            }
							        	        }.start();
							        	    }else{
							        	    	Toast.makeText(GalleryViewer.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();   
							        	    	dialog.dismiss();
							        	    }			        	 
						 		        }
						 		    })
						 		    .setNegativeButton(GalleryViewer.this.getResources().getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
						 		        public void onClick(DialogInterface dialog, int which) {				 		        	
						 		            dialog.dismiss();
						 		        }
						 		    })
						 		    .show();	
						    		break;
						    }
						    dialog.dismiss();
					}        
				});
				builder.show();		
				break;
			case R.id.backBtn:
				trackEvent("BackIcon","Click","ImageView");
				finish();
				break;
			default:
				break;
		}
		
		
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to this activity as the app context when none was set.
        if(DratefenApp.appContext==null){
        	DratefenApp.appContext = this;
        }

        inflater = LayoutInflater.from(this);

        BugSenseHandler.initAndStartSession(this, AppConfig.buildTag);
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.layout_galleryviewer);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // Defaults of 50 apply when the caller passes no size extras.
        screenHeight = getIntent().getIntExtra("wheight", 50);

        try {
            position = getIntent().getIntExtra("position", 0);
            pageNo = getIntent().getIntExtra("pageNo",1);
            targetDataUrl = getIntent().getStringExtra("TargetDataUrl");
            screenHeight = getIntent().getIntExtra("wheight", 50);
            imageWidth = getIntent().getIntExtra("width", 50);
            imageHeight = getIntent().getIntExtra("height", 50);
            // Any failure reading extras or building the pager ends the activity.
            article = new Article(new JSONObject(getIntent().getStringExtra("ARTICLEJSON")));
            
            if(DratefenApp.cachedBeans==null || DratefenApp.cachedBeans.size()==0){
            	finish();
            
            }
            
            String specialContentId = getIntent().getStringExtra("contentId");
            initAll(specialContentId);
        } catch (Exception e) {
            BugSenseHandler.sendException(e);
        	e.printStackTrace();
            finish();
            return;
        }
        
        if (AppConfig.adSections.contains("image_3")) {
			CommonUtil.logDebugCaller("------------show ad image1");
			headerAdView = new AdView(this);
			headerAdView.setAdUnitId("YOUR_HEADER_AD_UNIT_ID");
			headerAdView.setAdSize(AdSize.BANNER);
			headerAdFrame.addView(headerAdView);
			AdRequest headerAdRequest = new AdRequest.Builder().build();
			headerAdView.loadAd(headerAdRequest);
		}
		
		if (AppConfig.adSections.contains("image_1")) {		
			CommonUtil.logDebugCaller("------------show ad image3");
			footerAdView = new AdView(this);
			footerAdView.setAdUnitId("YOUR_FOOTER_AD_UNIT_ID");
			footerAdView.setAdSize(AdSize.BANNER);
			if(footerAdFrame!=null && footerAdView!=null){
				footerAdFrame.addView(footerAdView);
			}
			AdRequest footerAdRequest = new AdRequest.Builder().build();
			footerAdView.loadAd(footerAdRequest);
		}
		
		//在指定的时间后刷新位置
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				ViewGroup.LayoutParams para;
				para = topContent.getLayoutParams();
				para.height = screenHeight - bottomContent.getMeasuredHeight();
				topContent.setLayoutParams(para);
			}							
		}, 100L);
    }
    
    @Override
    protected void onDestroy() {
		CommonUtil.logDebug("GalleryViewer", "onDestroy");
        // The decoded bitmap is released here because it is not recycled when pages change.
        if(bitmap!=null && !bitmap.isRecycled()){
        	bitmap.recycle();
        }
        BugSenseHandler.closeSession(this);
        uiHelper.onDestroy();
        System.gc();
        super.onDestroy();			
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	CommonUtil.logDebug("GalleryViewer", "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	trackEvent("BackBtn","Click","ImageView");
        }
        // Back is only tracked; default key handling still runs.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onPause() {
		CommonUtil.logDebug("GalleryViewer", "onPause");
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onResume() {
		CommonUtil.logDebug("GalleryViewer", "onResume");
	    super.onResume();
	    uiHelper.onResume();
	    AppEventsLogger.activateApp(this, this.getResources().getString(R.string.fb_app_id));
	    // Replays once a vote that was waiting on login. See voteUp.
	    if(loginHandler!=null && !DratefenApp.loginCancelled){
	    	loginHandler.obtainMessage().sendToTarget();
	    }
	    loginHandler = null;
	}
	
	@Override
	protected void onStart() {
		CommonUtil.logDebug("GalleryViewer", "--onStart position:"+position);
		super.onStart();
		FlurryAgent.onStartSession(this, this.getResources().getString(R.string.flurry_api_key));
		FlurryAgent.onPageView();
		// Get tracker.
		Tracker t = ((DratefenApp)getApplication()).getTracker(DratefenApp.TrackerName.APP_TRACKER);
		t.setScreenName("ImageViewPage");
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}

	@Override
	protected void onStop() {
		CommonUtil.logDebug("GalleryViewer", "onStop");
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	private SessionStatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session,SessionState state,Exception exception)
		{
		  if (!state.isOpened()) {
		        state.isClosed();
		    }
		}

	}
    
}
