/*
 * Builds the shared shell for the top-level screens, which is a sliding side menu plus a content
 * page inflated from the subclass layout. onCreate applies the saved language to the resources,
 * restores the logged-in user from preferences, sets up the menu list and then hands the content
 * page to the scroll view. Subclasses supply the content layout through getLayoutId and the
 * highlighted menu row through getSelectedMenuPos. The order in onCreate matters: findViews needs
 * the inflater, and bindListeners needs the views that findViews sets. The back key needs a second
 * press within three seconds before the app state is reset, and recreate rebuilds the screen by
 * calling onCreate again.
 */
package dratefen.app.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.LoginActivity;
import dratefen.app.activity.UserDetailsActivity;
import dratefen.app.activity.publish.Publish;
import dratefen.app.adapter.DrawerMenuHandler;
import dratefen.app.adapter.MenuAdapter;
import dratefen.app.cache.ImageCache;
import dratefen.app.constants.MenuConstants;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.download.ImageFetcher;
import dratefen.app.widget.MyViewFlipper;
import dratefen.app.widget.slidingmenu.layout.ButtonOffsetHelper;
import dratefen.app.widget.slidingmenu.ui.MenuHorizontalScrollView;
import dratefen.app.utils.CommonUtil;

import java.util.Locale;

/*** 次基础Activity作为所有的初始Activity */
public abstract class GroupBaseActivity extends ActivityGroup implements MenuScrollViewProvider{

	private String logTag = "GroupBaseActivity";

	/**
	 * Pages given to the scroll view, in this order: an invisible spacer, then the inflated
	 * content view.
	 */
	private View[] views;
	protected FrameLayout adLayout;
	protected FrameLayout adFooter;
	private ImageView userIcon;
	

	private LinearLayout menuLayout;
	private LayoutInflater inflater;
	private MenuHorizontalScrollView scrollView;
	private ListView menuList;

	protected Context context = this;
	protected String pageType;
	protected View contentView;
	protected TextView titleView;
	protected ImageView messageTip;
	protected ImageButton leftButton;
	protected ImageButton rightButton;
	protected MenuAdapter menuNavigator;

	{
		// created without being kept, so it never receives messages
		new Handler(){
			@Override
			public final void handleMessage(Message msg){
				if(messageTip != null){
					messageTip.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * This class fills only tintNormal and tintSelected, both in findViews; the other two stay
	 * null unless a subclass sets them.
	 */
	protected ColorStateList tintNormal = null;
	protected ColorStateList tintPressed = null;
	protected ColorStateList tintSelected = null;
	protected ColorStateList tintDisabled = null;

	//隐藏随机引导标题的Handler
	protected Handler hideHandler;
	/**
	 * Replaced on every showHint call, so the earlier pending hide can be cancelled before a new
	 * one is posted.
	 */
	protected Runnable hideTask;

	/**
	 * The layout must contain containerBody, randomTitle, message_tip, leftBtn, rightBtn,
	 * categoryTitle, adLayout and adFooter, because findViews looks them up in the inflated view.
	 */
	protected abstract int getLayoutId();

	/**
	 * Passed to DrawerMenuHandler as the menu row selected at start.
	 */
	protected abstract int getSelectedMenuPos();

	/**
	 * Override this to change what the right header button does; by default it opens the publisher
	 * with flag "article".
	 */
	protected View.OnClickListener getPublishListener() {
		return publishClickListener;
	}

	/**
	 * The current child activity must be a GroupChildBaseListViewActivity or the cast throws;
	 * nothing happens while no child activity is running.
	 */
	protected void scrollToTop() {
		ListView lv;
		if (getCurrentActivity() != null) {
			lv = (((GroupChildBaseListViewActivity) getCurrentActivity())
					.getListView());
			lv.setSelection(0);
		}
	}
	//界面页面结构
	protected MyViewFlipper containerBody = null;
	/**
	 * findViews points all three fields at the same flipper.
	 */
	protected MyViewFlipper contentLayout, viewFlipper;
	/**
	 * track a page hits
	 */
	protected final void trackPage(String name) {
		// google analytics
		DratefenApp application = (DratefenApp) getApplication();
		// Every page hit is sent with setNewSession, so each tracked page begins a new analytics
		// session.
		Tracker t = application.getTracker(DratefenApp.TrackerName.APP_TRACKER);
		t.setPage(name);
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}

	/**
	 * track an event
	 */
	protected final void trackEvent(String category, String action, String label) {
		// google analytics
		DratefenApp application = (DratefenApp) getApplication();
		Tracker t = application.getTracker(DratefenApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).setLabel(label).build());
	}

	protected TextView randomTitle;

	/**
	 * Shows the text at once and schedules a fade-out 10 seconds later. Calling again before then
	 * cancels the earlier timer, so only the newest hint hides on schedule. A null argument
	 * changes nothing.
	 */
	public final void showHint(String destname) {
		if (destname != null) {
			randomTitle.setText(destname);
			randomTitle.setVisibility(View.VISIBLE);

			if (hideHandler != null && hideTask != null) {
				hideHandler.removeCallbacks(hideTask);
			}
			hideHandler = new Handler();
			hideTask = new Runnable() {
				@Override
				public void run() {
					// hide work
					Animation animation = AnimationUtils.loadAnimation(
							GroupBaseActivity.this, R.anim.fade_out_up);
					randomTitle.startAnimation(animation);
					
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Set to GONE only when the fade ends, so the animation stays visible
							// while it plays.
							randomTitle.setVisibility(View.GONE);
						}
					});

				}

			};
			// 10 * 1000 ms is a 10 second delay before the hint fades.
			hideHandler.postDelayed(hideTask, 10 * 1000);
		}
	}
	/** 头像缓存参数 */
	private int thumbnailSize;
	private ImageFetcher imageLoader;
	/**
	 * Sets the avatar memory cache to one twelfth of the app's memory class; for example, 48 MB
	 * gives 48 * 1024 * 1024 / 12 = 4194304 bytes. The current child activity is cast to
	 * FragmentActivity for the cache, and the name and icon are filled in only while a user is
	 * logged in.
	 */
	protected final void initAvatar() {
		Resources resource = context.getResources();
		thumbnailSize = resource.getDimensionPixelSize(R.dimen.image_thumbnail_size);
		ImageCache.ImageCacheParams avatarCache = new ImageCache.ImageCacheParams("/avatar");
		ActivityManager am = ((ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE));
		int memClass = am.getMemoryClass();
		avatarCache.memoryCacheSize = memClass * 1024 * 1024 / 12;
		imageLoader = new ImageFetcher(context, thumbnailSize);
		imageLoader.setLoadingImage(R.color.red0);
//		Cache Manager
		ImageCache.getInstance((FragmentActivity) getCurrentActivity(),
				avatarCache, thumbnailSize);
		if (DratefenApp.userInfo != null) {
			((TextView) findViewById(R.id.userName)).setText(DratefenApp.userInfo.userName);
			imageLoader.loadImage(DratefenApp.userInfo.userIcon, userIcon, null, thumbnailSize);
		}
	}

	/** Views of list */
	protected void bindListeners() {
		//setting button listener
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to login; logged-in users go to their details page
				// with source "userLayout".
				if (DratefenApp.userInfo == null) {
					openLogin();
				} else {
					Intent intent = new Intent(context, UserDetailsActivity.class);
					intent.putExtra("source", "userLayout");
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in_up,R.anim.fade_out);
				}
			}
		});
		//user icon listener
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogin();
			}
		});
		//explore button listener			
		randomTitle.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Tapping the hint hides it and selects menu row 3, except when pageType is
				// "Random"; pageType must be non-null by this point.
				if (!pageType.equals("Random")) {
					//google analytics
					trackEvent("TravelBtn","TravelHint", "Click");
					randomTitle.setVisibility(View.GONE);
					menuNavigator.selectAndNotify(3);
				}
			}
		});
		//home button listener, opens the menu
		leftButton.setOnClickListener(menuClickListener);
		titleView.setOnClickListener(menuClickListener);
		rightButton.setOnClickListener(getPublishListener());
		leftButton.setOnTouchListener(DratefenApp.emptyTouchListener);
		rightButton.setOnTouchListener(DratefenApp.emptyTouchListener);
		//expand home click area
		final FrameLayout leftParent = (FrameLayout) leftButton.getParent();
		// Posted so that the hit rect is read after layout has given the button its bounds.
		leftParent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				// Grows the tap area 4 px up and down and 100 px to the right; for example, a
				// button at (0,0,48,48) accepts taps within (0,-4,148,52).
				int thres = 4;
				leftButton.getHitRect(bounds);
				bounds.top -= thres;
				bounds.bottom += thres;
				bounds.right += 100;
				leftParent.setTouchDelegate(new TouchDelegate(bounds, leftButton));
			}
		});
		//expand publish button click area
		final LinearLayout rightParent = (LinearLayout) rightButton.getParent();
		rightParent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				int thres = 4;
				rightButton.getHitRect(bounds);
				bounds.bottom += thres;
				bounds.top -= thres;
				// Mirror of the left button: the area is widened 100 px to the left, toward the
				// screen centre.
				bounds.left -= 100;
				rightParent.setTouchDelegate(new TouchDelegate(bounds, rightButton));
			}
		});
	}
	private View.OnClickListener menuClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			openMenu();
		}
	};
	private View.OnClickListener publishClickListener = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			Intent intent = new Intent(context, Publish.class);
			intent.putExtra("flag", "article");
			context.startActivity(intent);
			overridePendingTransition(R.anim.fade_in_up,R.anim.fade_out);
		}
	};
	/**
	 * Must run after onCreate has set the inflater. The header widgets are looked up in
	 * contentView rather than in the activity, because the content is inflated with no parent and
	 * only attached later, when the scroll view receives it.
	 */
	protected void findViews() {
		CommonUtil.logDebug(logTag,"initWidget called");

		findViewById(R.id.userName);
		userIcon = (ImageView) findViewById(R.id.userIcon);

		findViewById(R.id.setting);
		
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		menuLayout.setVisibility(View.VISIBLE);	
		
		//menu scrollview body
		contentView = inflater.inflate(getLayoutId(), null);
		
		containerBody = (MyViewFlipper) contentView.findViewById(R.id.containerBody);
		// contentLayout and viewFlipper are aliases of containerBody, for subclasses that use
		// either name.
		contentLayout = viewFlipper = containerBody;
		randomTitle= (TextView) contentView.findViewById(R.id.randomTitle);
		messageTip= (ImageView) contentView.findViewById(R.id.message_tip);

		//header widget title setting
		leftButton = (ImageButton) contentView.findViewById(R.id.leftBtn);
		rightButton = (ImageButton) contentView.findViewById(R.id.rightBtn);
		titleView = (TextView) contentView.findViewById(R.id.categoryTitle);
		tintNormal = getResources().getColorStateList(R.color.tab_text);
		tintSelected = getResources().getColorStateList(R.color.tab_text_active);

		adLayout = (FrameLayout) contentView.findViewById(R.id.adLayout);
		adFooter = (FrameLayout) contentView.findViewById(R.id.adFooter);

	}
	/** login button event */
	@SuppressLint("NewApi")
	public final void openLogin() {
		// Opens login above the current screen, with the same fade-in-up transition used for the
		// publish and details screens.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("stay", "true");
		startActivity(intent);
		
		overridePendingTransition(R.anim.fade_in_up,R.anim.fade_out);
	}
	/** Show slide menu */
	public final void openMenu() {
		CommonUtil.logDebug(logTag,"resumeMenuLayout");
		menuLayout.setVisibility(View.VISIBLE);
		if (MenuHorizontalScrollView.menuOpened) {//打开状态
			scrollView.setVisibility(View.VISIBLE);
		} else {
			trackPage("Open_Menu");
		}
		scrollView.toggleMenu();
		menuNavigator.refresh();
	}
	//MenuHorizontalScrollView return
	@Override
	public final MenuHorizontalScrollView getMenuScrollView() {
		return scrollView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtil.logDebug(logTag,"onCreate called");
		super.onCreate(savedInstanceState);
	
		//language switch according to user preference
		String language = PreferenceHelper.getString("language");
		// A stored code of at least two characters is used. Otherwise the device language is used
		// and saved, so later launches reuse it.
		if(language != null && language.length() >= 2){
			AppConfig.language = language;
		}else{
			PreferenceHelper.putString("language", Locale.getDefault().getLanguage());
			AppConfig.language = Locale.getDefault().getLanguage();			
		}

		// Only pt, en and zh change the resource configuration, and any other code keeps the
		// system locale. In all three cases the JVM default locale is set to English, while the
		// resources get the chosen locale.
		if(AppConfig.language.equals("pt")){
			Locale locale = new Locale("pt"); 
			Locale.setDefault(Locale.ENGLISH); 
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}else if(AppConfig.language.equals("en")){
			Locale locale = Locale.US; 
			Locale.setDefault(Locale.ENGLISH);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}else if(AppConfig.language.equals("zh")){
			Locale locale = Locale.CHINESE;
			Locale.setDefault(Locale.ENGLISH);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		//layout initialize
		setContentView(R.layout.layout_menu_scroll_view);	

		//pull login state from sharedPreference
		UserInfo user = new UserInfo();
		user.userName = PreferenceHelper.getString("username");
		user.userId = PreferenceHelper.getString("userId");
		user.userIcon = PreferenceHelper.getString("userIcon");
		user.email = PreferenceHelper.getString("email");

		// A stored userId longer than one character counts as logged in; otherwise
		// DratefenApp.userInfo is left as it was.
		if (user.userId != null && user.userId.length() > 1) {
			DratefenApp.userInfo = user;
			CommonUtil.logDebug(logTag,"init user:" + user.userName);
			CommonUtil.logDebug(logTag,"init userId:" + user.userId);
			CommonUtil.logDebug(logTag,"init userIcon:" + user.userIcon);
			CommonUtil.logDebug(logTag,"init email:" + user.email);
		} else {
			CommonUtil.logDebug(logTag,"user not log in----------------");
		}

		inflater = LayoutInflater.from(this);
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.mScrollView);
		scrollView.setVisibility(View.VISIBLE);
		//menu view initialization
		initMenu(menuLayoutName);
		findViews();
		View menuSpacer = new View(this);
		menuSpacer.setBackgroundResource(R.drawable.main_background);
		menuSpacer.setVisibility(View.INVISIBLE);
		views = new View[] { menuSpacer, contentView};

		// The left button is both the offset helper and the indicator, so the menu slide is tied
		// to that header button.
		scrollView.setupMenu(views, new ButtonOffsetHelper(leftButton),
				menuList, this.menuLayout);
		scrollView.setIndicator(leftButton);
		//click event binding
		bindListeners();

		DratefenApp.createInstance();
		// Registers this screen in the application's activity list after it is fully built.
		DratefenApp.addActivity(this);
	}

	/** Menu collapsed layout name */
	private String menuLayoutName = "contentMenuLayout";

	/**
	 * initialize menu view
	 */
	//初始化菜单
	private void initMenu(final String layoutName) {
		CommonUtil.logDebug(logTag,"initMenu called");
		menuList = (ListView) findViewById(R.id.menuList);
		menuNavigator = new DrawerMenuHandler((Activity)context, R.anim.fade_in, getSelectedMenuPos(), MenuConstants.menuTitles, MenuConstants.menuIcons);
		menuList.setAdapter(menuNavigator);
	}
	private Handler handler = new Handler();
	/**
	 * Both flags are cleared together by resetBackTask 3 seconds after the first back press.
	 */
	private Boolean resetScheduled = false;
	private Boolean backPressed = false;
	private Runnable resetBackTask = new Runnable(){
		@Override
		public void run(){
			backPressed = false;
			resetScheduled = false;
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CommonUtil.logDebug(logTag,"onKeyDown");
		// The menu key always toggles the menu instead of reaching the default handling.
		if((keyCode == KeyEvent.KEYCODE_MENU )|| (pageType == "about" && keyCode == KeyEvent.KEYCODE_BACK)){
			openMenu();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			if(MenuHorizontalScrollView.menuOpened){	
				openMenu();
				return true;
			}else if(!backPressed){
				backPressed = true;
				Toast.makeText(DratefenApp.appContext, R.string.back_leave_hint, Toast.LENGTH_SHORT).show();
				// Keeps a single reset pending, so repeated presses never stretch the 3 second
				// window.
				if(!resetScheduled){
					resetScheduled = true;
					handler.postDelayed(resetBackTask, 3000L);
				}
				return false;
			}else{
				DratefenApp.createInstance();
				DratefenApp.resetState();
			}
		}
		return super.onKeyDown(keyCode, event);   
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// start Flurry Agent
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));	
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@SuppressLint("NewApi") 
	@Override
    public void onDetachedFromWindow() {              
        // Exceptions thrown during detach are reported to BugSense and printed, so they don't
        // crash the app.
        try {                
          super.onDetachedFromWindow();             
        } catch (Exception e) {
        	BugSenseHandler.sendException(e);
        	e.printStackTrace();
        }             
    }   

	/** Update layout according to user language */
	@Override
	public void recreate() {	
		// Clears the content, applies the current AppConfig.language again and reruns onCreate on
		// this same instance, which inflates the whole layout again with the new strings; no saved
		// state is passed.
		containerBody.removeAllViews();
		if(AppConfig.language.equals("pt")){
			Locale locale = new Locale("pt"); 
			Locale.setDefault(Locale.ENGLISH); 
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}else if(AppConfig.language.equals("en")){
			Locale locale = Locale.US; 
			Locale.setDefault(Locale.ENGLISH);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}else if(AppConfig.language.equals("zh")){
			Locale locale = Locale.CHINESE;
			Locale.setDefault(Locale.ENGLISH);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		onCreate(null);
	}
	
}
