/*
 * Hosts the three-tab feed screen. onCreate starts crash reporting, Tapjoy, Parse push and the
 * version-check service, embeds an IndexActivity chosen by the intent's category, and adds banner
 * ads. loadCategory is the single path for switching feeds: it maps the name to one of four feeds,
 * destroys any embedded feed activity, and starts a new IndexActivity with that feed's cache name
 * and data URL. Tab clicks and the refresh button call it, and refresh sets the forceRefresh flag
 * that loadCategory passes along once and then clears. The lifecycle methods pause, resume and
 * destroy the ad views.
 */
package dratefen.app.activity.group;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import dratefen.app.utils.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.tapjoy.TapjoyConnect;

import dratefen.app.About;
import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.IndexActivity;
import dratefen.app.activity.base.GroupBaseActivity;
import dratefen.app.service.VersionCheckService;

/**
 * Listens for its own tab, refresh and random clicks through onClick.
 */
public class TopActivityGroup extends GroupBaseActivity implements View.OnClickListener{
	
	private Button tabLeft;
	private Button tabCenter;
	private Button tabRight;
	private ImageView refreshButton;
	private ImageView randomButton;
	private ProgressBar loadingBar;
	
	private String logTag = TopActivityGroup.class.getSimpleName();
	
	/**
	 * One-shot flag. The refresh button sets it, the next IndexActivity intent carries it as
	 * forcerefresh, and loadCategory then clears it so later tab switches load normally.
	 */
	private boolean forceRefresh = false;
	private int selectedMenuPos = 0;
	@Override
	protected final int getSelectedMenuPos() {
		return selectedMenuPos;
	}
	@Override
	public boolean equals(Object o) {
		if(null != o && this.getClass() == o.getClass()){
			TopActivityGroup other = (TopActivityGroup)o;
			if(this.logTag == null){
				while(other.logTag == null){}
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		return 31;
	}
	@Override
	protected final int getLayoutId(){
		return R.layout.activity_group_three_tab;
	}
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before anything else because showExitDialog later builds its dialog and inflater
		// from this context rather than from this.
		DratefenApp.appContext = this;
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(TopActivityGroup.this, AppConfig.bugSenseApiKey);
        
    	TapjoyConnect.requestTapjoyConnect(TopActivityGroup.this, AppConfig.tapjoyAppId,AppConfig.tapjoySecretKey );
		// Setup ParsePushService
		ParseInstallation.getCurrentInstallation().saveInBackground();
		// Push channel name is the language and the country joined by an underscore.
		PushService.subscribe(TopActivityGroup.this, AppConfig.language+"_"+AppConfig.country, SplashGroup.class);
		ParseAnalytics.trackAppOpened(getIntent());

    	CommonUtil.logDebug(logTag,"VersionCheckService start");
        // The version-check service is started every time this activity is created.
        startService(new Intent(TopActivityGroup.this, VersionCheckService.class));
        CommonUtil.logDebug(logTag,"VersionCheckService start over");
        
        CommonUtil.logDebug(logTag,"onCreate called");
        getIntent().getStringExtra("subActivity");
        String category = getIntent().getStringExtra("category");
        // Defaults to 0 when the intent has no position, and getSelectedMenuPos returns this value.
        selectedMenuPos = getIntent().getIntExtra("selectedMenuPos", 0);
        CommonUtil.logDebug(logTag,"category:"+category);
        // For a category of About or Exit, this first loads Featured (loadCategory turns unknown
        // names into Featured). The branch below then shows About over it or opens the exit
        // dialog.
        loadCategory(category,false);
        // the header: the restored user's name and avatar (the avatar cache needs the embedded page)
        initAvatar();
        // About and Exit come from the side menu of another group (after the avatar: it needs the feed page)
        if ("About".equals(category)) {
        	showAbout();
        } else if ("Exit".equals(category)) {
        	showExitDialog();
        }
        // adSections decides each slot: index_1 puts a banner at the top in adLayout, and index_3
        // puts one at the bottom in adFooter. With neither, both fields stay null and the
        // lifecycle methods skip them.
        if(AppConfig.adSections.contains("index_1")){
        	topBannerAd = new AdView(this);
    		topBannerAd.setAdUnitId("YOUR_TOP_BANNER_AD_UNIT_ID");
    		topBannerAd.setAdSize(AdSize.BANNER);
    		adLayout.addView(topBannerAd);
    		AdRequest adRequest = new AdRequest.Builder().build();
	    	topBannerAd.loadAd(adRequest);
        }
        if(AppConfig.adSections.contains("index_3")){
	        // Any earlier bottom banner is destroyed before the field is replaced, so the old ad
	        // view is not left running.
	        if(bottomBannerAd != null){
	        	bottomBannerAd.destroy();
	        }
	        bottomBannerAd = new AdView(this);
    		bottomBannerAd.setAdUnitId("YOUR_BOTTOM_BANNER_AD_UNIT_ID");
    		bottomBannerAd.setAdSize(AdSize.BANNER);
    		adFooter.addView(bottomBannerAd);
    		AdRequest adRequest = new AdRequest.Builder().build();
	    	bottomBannerAd.loadAd(adRequest);
        }
    }
	private AdView topBannerAd;
	private AdView bottomBannerAd;
	
	/**
	 * Public entry for switching feed from outside the tabs. It always passes refresh false, so
	 * showCallTo is false, though a forceRefresh set earlier still applies.
	 */
	public final void openCategory(String categoryname){
		loadCategory(categoryname,false);
	}
    @SuppressLint("NewApi")
	private void loadCategory(String category, boolean refresh){
    	
    	// Anything but the four feed names, including null, becomes Featured, so the tab name
    	// Latest passed from onClick loads the Featured feed.
    	if(!("Featured".equals(category)||"Hot".equals(category)||"Fresh".equals(category)||"Random".equals(category))){
    		category = "Featured";
    	}
    	// pageType keeps the normalised name, which onClick's refresh branch reads back. For
    	// example, after the center tab it holds Featured, not Latest.
    	pageType = category;
        // The old feed view is removed and any pending hideTask is cancelled, so the task cannot
        // run against the page being replaced.
        contentLayout.removeAllViews();
        if(null != hideHandler && null != hideTask){
        	hideHandler.removeCallbacks(hideTask);	
        }

        randomTitle.setVisibility(View.GONE);
		// Each feed id is destroyed before starting, so startActivity below creates a new
		// IndexActivity with the new extras instead of returning an existing one under the same
		// id. Only one feed is embedded at a time.
		if(null != getLocalActivityManager().getActivity("Featured")){
			getLocalActivityManager().destroyActivity("Featured", true);
		}
		if(null != getLocalActivityManager().getActivity("Hot")){
			getLocalActivityManager().destroyActivity("Hot", true);
		}
		if(null != getLocalActivityManager().getActivity("Fresh")){
			getLocalActivityManager().destroyActivity("Fresh", true);
		}
		if(null != getLocalActivityManager().getActivity("Random")){
			getLocalActivityManager().destroyActivity("Random", true);
		}
		
		// The title is looked up from string resources by name. Because category is already
		// limited to the four feeds, one of the first four strings is used.
		String i18nTitle = category.equals("Featured")?getResources().getString(R.string.featured):
			category.equals("Hot")?getResources().getString(R.string.title_hot):
				category.equals("Fresh")?getResources().getString(R.string.fresh):
					category.equals("Random")?getResources().getString(R.string.random):
						category.equals("About")?getResources().getString(R.string.title_about):
							category.equals("Language")?getResources().getString(R.string.language):
								category.equals("Exit")?getResources().getString(R.string.exit):
									category;
		titleView.setText(i18nTitle);
		Intent i = new Intent(TopActivityGroup.this,IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("forcerefresh", forceRefresh);
		i.putExtra("category", category);
		// Cleared right after being copied, so the next load is forced only if refresh sets the
		// flag again.
		forceRefresh = false;
		// The shared votes collection is emptied on every feed switch.
		DratefenApp.votes.clear();
	
		Window w;
		// Every feed gets cacheUniqueName and targetDataUrl. Featured, Hot and Fresh also pass
		// showCallTo equal to the refresh argument, while Random passes shuffle and random
		// instead.
		if("Featured".equals(category)){
			i.putExtra("cacheUniqueName", "featured");
			i.putExtra("showCallTo", refresh);
			i.putExtra("targetDataUrl", "http://api.laughbox.example/featured/");
			CommonUtil.logDebug(logTag, "begin start activity:"+category);
	        w = getLocalActivityManager().startActivity(category, i);
	        contentLayout.addView(w.getDecorView());
		}else{
			if("Hot".equals(category)){
				i.putExtra("cacheUniqueName", "hot");
				i.putExtra("showCallTo", refresh);
				i.putExtra("targetDataUrl", "http://api.laughbox.example/hot/");
				CommonUtil.logDebug(logTag, "begin start activity:"+category);
		        w = getLocalActivityManager().startActivity(category, i);
		        contentLayout.addView(w.getDecorView());
			}else if("Random".equals(category)){
				i.putExtra("cacheUniqueName", "random");
				i.putExtra("shuffle", true);
				i.putExtra("random", true);
				i.putExtra("targetDataUrl", "http://api.laughbox.example/random/");
				CommonUtil.logDebug(logTag, "begin start activity:"+category);
		        w = getLocalActivityManager().startActivity(category, i);
		        contentLayout.addView(w.getDecorView());
			}else{

				// Only Fresh can reach this branch after the normalisation above.
				category="Fresh";
				i.putExtra("cacheUniqueName", "fresh");
				i.putExtra("showCallTo", refresh);
				i.putExtra("targetDataUrl", "http://api.laughbox.example/fresh/");
				CommonUtil.logDebug(logTag, "begin start activity:"+category);
		        w = getLocalActivityManager().startActivity(category, i);
		        contentLayout.addView(w.getDecorView());
			}
			// Page views are tracked here with names such as Hot_Page_Shown. The Featured branch
			// does not reach this call.
			trackPage(category+"_Page_Shown");
		}
    }
    
    public final void showAbout(){
    	CommonUtil.logDebug(logTag, "showAbout");
    	// Embeds About under the id about in place of the current feed and hides the refresh and
    	// random buttons. pageType about is not Random, so a later refresh click goes through
    	// loadCategory, which maps about to Featured.
    	Intent i = new Intent(TopActivityGroup.this,About.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.putExtra("targetPage", "about");
    	Window w = getLocalActivityManager().startActivity("about", i);
    	contentLayout.removeAllViews();
    	contentLayout.addView(w.getDecorView());
    	titleView.setText(R.string.title_about);
    	refreshButton.setVisibility(View.GONE);
    	randomButton.setVisibility(View.GONE);
    	pageType=("about");
    	
    }
 	public final void showExitDialog(){
 		CommonUtil.logDebug(logTag, "exitApp");
 		// Uses the context stored at the start of onCreate.
 		AlertDialog.Builder builder = new AlertDialog.Builder(DratefenApp.appContext);
 	   	LayoutInflater inflater = LayoutInflater.from(DratefenApp.appContext);
 		View updateDialogMess = inflater.inflate(R.layout.update_dialog_message, null);
 		TextView updateMessage =(TextView) updateDialogMess.findViewById(R.id.updateMessage);
 		updateMessage.setText("Do you want to Exit?");
 		builder.setView(updateDialogMess);
 		builder.setTitle("Exit from Laughbox");
 		final TopActivityGroup activity = this;
 			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 				}
 			}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					// Yes finishes this activity and then calls DratefenApp.createInstance and
 					// resetState. Cancel only dismisses the dialog.
 					activity.finish();
 					DratefenApp.createInstance();
 					DratefenApp.resetState();
 				}
 			});
 		
 		AlertDialog dialogExitApp = builder.create();
 		dialogExitApp.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
 		// The second setType replaces the first, so the window ends up as TYPE_SYSTEM_ALERT.
 		dialogExitApp.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
 		// Touching outside the dialog does not dismiss it, so the user must pick a button.
 		dialogExitApp.setCanceledOnTouchOutside(false);
 		dialogExitApp.show();
 	}
	@Override
	protected final void bindListeners() {
		super.bindListeners();
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		randomButton.setOnClickListener(this);
		if(null != tabCenter)tabCenter.setOnClickListener(this);
	}
	@Override
	protected final void findViews() {
		super.findViews();
		CommonUtil.logDebug(logTag,"initWidget called");
    	tabLeft = (Button) contentView.findViewById(R.id.tab_left);
    	tabRight = (Button) contentView.findViewById(R.id.tab_right);
    	tabCenter = (Button) contentView.findViewById(R.id.tab_center);
    	refreshButton = (ImageView) contentView.findViewById(R.id.refreshBtn);
    	randomButton = (ImageView) contentView.findViewById(R.id.randomBtn);
    	loadingBar = (ProgressBar) contentView.findViewById(R.id.topLoading);
    	titleView = (TextView) contentView.findViewById(R.id.categoryTitle);
    	// The initial tags are category names. onClick replaces them with active or normal when a
    	// tab is pressed.
    	tabLeft.setTag("Hot");
    	tabCenter.setTag("Featured");
		tabRight.setTag("Fresh");
	}
	
    /**
     * onRefreshFinished and showRefreshing set opposite states: either the spinner is hidden with
     * both buttons shown, or the spinner is shown with both buttons hidden.
     */
    public final void onRefreshFinished(){
    	CommonUtil.logDebug(logTag,"refreshOver");
    	loadingBar.setVisibility(View.GONE);
    	refreshButton.setVisibility(View.VISIBLE);
    	randomButton.setVisibility(View.VISIBLE);
    }
    public final void showRefreshing(){
    	loadingBar.setVisibility(View.VISIBLE);
    	refreshButton.setVisibility(View.GONE);
    	randomButton.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
    	CommonUtil.logDebug(logTag,"onClick called");
        if(v.getId() == R.id.refreshBtn){
        	// On the Random page, refresh does not reload; it passes 0 to
        	// menuNavigator.selectAndNotify. Other pages show the spinner and force a reload of
        	// the same feed with showCallTo true.
        	if(pageType.equals("Random")){
        		menuNavigator.selectAndNotify(0);
        		trackEvent("RefreshBtn", pageType, "click");	
        	}else{
	        	refreshButton.setVisibility(View.GONE);
	        	randomButton.setVisibility(View.GONE);
	        	loadingBar.setVisibility(View.VISIBLE);
	        	//pageType 是页面类型
	        	forceRefresh = true;
	        	loadCategory(pageType,true);
	        	trackEvent("RefreshBtn", pageType, "click");	
        	}
        }else if(v.getId() == R.id.randomBtn){
        	// The random button always passes 3 to menuNavigator.selectAndNotify, whatever page is
        	// shown.
        	menuNavigator.selectAndNotify(3);
        	trackEvent("TravelBtn", pageType, "click");
        }else{
        	switch(v.getId()){
        	
	        	// Each tab loads its feed, marks itself active with the active background, resets
	        	// the other two to normal, and then tracks the tab name.
	        	case R.id.tab_left:
	        		loadCategory("Hot",false);
	        		tabLeft.setTag("active");
	        		tabLeft.setBackgroundResource(R.drawable.top_tab_active);
	        		tabCenter.setTag("normal");
	        		tabCenter.setBackgroundResource(R.drawable.top_tab_normal);
	        		tabRight.setTag("normal");
	        		tabRight.setBackgroundResource(R.drawable.top_tab_normal);
	        		trackPage("tab_left");
	        		break;
	        	case R.id.tab_center:
	        		loadCategory("Latest",false);
	        		tabLeft.setTag("normal");
	        		tabLeft.setBackgroundResource(R.drawable.top_tab_normal);
	        		tabCenter.setTag("active");
	        		tabCenter.setBackgroundResource(R.drawable.top_tab_active);
	        		tabRight.setTag("normal");
	        		tabRight.setBackgroundResource(R.drawable.top_tab_normal);
	        		trackPage("tab_center");
	        		break;
	        	case R.id.tab_right:
	        		loadCategory("Fresh",false);
	        		tabLeft.setTag("normal");
	        		tabLeft.setBackgroundResource(R.drawable.top_tab_normal);
	        		tabCenter.setTag("normal");
	        		tabCenter.setBackgroundResource(R.drawable.top_tab_normal);
	        		tabRight.setTag("active");
	        		tabRight.setBackgroundResource(R.drawable.top_tab_active);
	        		trackPage("tab_right");
	        		break;
        	}
        	// Runs for any id that reaches the switch, including one that matches no tab.
        	scrollToTop();
        	
        }
    }
    protected void onResume(){
    	super.onResume();
		// The Facebook app-activation event is sent on every resume, using the fb_app_id string
		// resource.
		AppEventsLogger.activateApp(this,
				getResources().getString(R.string.fb_app_id));
		if(null != topBannerAd){
			topBannerAd.resume();
	    }
		if(null != bottomBannerAd){
			bottomBannerAd.resume();
	    }
    }
    @Override
    protected void onPause() {
    	// Ads are paused before super.onPause and resumed after super.onResume, so they run only
    	// while the activity is in the foreground.
    	if (null != topBannerAd) {
			topBannerAd.pause();
		}
		if (null != bottomBannerAd) {
			bottomBannerAd.pause();
		}
	    super.onPause();
    }
	
    public void onDestroy() {
    	if(topBannerAd != null){
    		topBannerAd.destroy();
    	}
    	if(bottomBannerAd != null){
    		bottomBannerAd.destroy();
    	}
    	// Closes the BugSense session that onCreate opened.
    	BugSenseHandler.closeSession(this);
    	super.onDestroy();
    }
	@Override
	protected void onStart() {
		super.onStart();
  	    // Fetches the app-level tracker kept by the DratefenApp application object.
  	    Tracker t = ((DratefenApp)getApplication()).getTracker(DratefenApp.TrackerName.APP_TRACKER);
 	        // Set screen name.
 	    t.setScreenName("App_Window");
 	    // Each onStart sends an app view hit that starts a new analytics session under the screen
 	    // name App_Window.
 	    t.send(new HitBuilders.AppViewBuilder().setNewSession().build()); 
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
