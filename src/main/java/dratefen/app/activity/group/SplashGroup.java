/*
 * Shows the splash screen while it sets up app-wide state, then hands off to TopActivityGroup.
 * onCreate stores the incoming "linkid", the screen size and the start time in DratefenApp and
 * preferences, and reads version info, ad sections and language into AppConfig. It forces the
 * resource locale for pt, en or zh, starts GCService, and reports a conversion while the
 * "gconvtracked" preference is 0. It then posts DelayedRedirect, which after 1.5 seconds opens
 * TopActivityGroup and finishes this activity; onStart and onStop open and close the analytics
 * sessions.
 */
package dratefen.app.activity.group;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.service.GCService;
import dratefen.app.utils.AppUtils;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.CommonUtil;

import java.util.Locale;

public class SplashGroup extends FragmentActivity {
    private String linkId;
    private String logTag = "SplashGroup";

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this,AppConfig.buildTag);
        // The "linkid" extra may be null. It is kept as DratefenApp.linkId and forwarded to
        // TopActivityGroup only when non-null.
        linkId = getIntent().getStringExtra("linkid");
        DratefenApp.linkId = this.linkId;
        CommonUtil.logDebug(this.logTag, "onCreate called");
        DratefenApp.currentActivity = this;
        DratefenApp.versionChecked = false;

        DratefenApp.createInstance();
        DratefenApp.initImageFetcher(this);
        new DisplayMetrics();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DratefenApp.retryCount = 0;
        // Screen width and height in pixels go into screenWidth and screenHeight.
        DratefenApp.screenWidth = metrics.widthPixels;
        DratefenApp.screenHeight = metrics.heightPixels;
      PreferenceHelper.putString("appStartTime", String.valueOf(System.currentTimeMillis()));
      try {
          // Both PackageManager lookups sit inside the try. A NameNotFoundException skips
          // everything up to the catch, including the ads and language reads, so
          // AppConfig.language keeps whatever value it already had.
          AppConfig.installedVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
          AppConfig.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

          String savedAds = PreferenceHelper.getString("ads");
          // A saved "ads" value is used only if it is longer than one character. Otherwise
          // adSections keeps its current value.
          if ((savedAds != null) && (savedAds.length() > 1)) {
              AppConfig.adSections = savedAds;
          }

          String savedLanguage = PreferenceHelper.getString("language");
          // A saved language of two or more characters wins. Otherwise the device language is both
          // saved and used, so later starts take the first branch; for example, with no saved
          // value on a Portuguese device, "pt" is stored and used.
          if ((savedLanguage != null) && (savedLanguage.length() >= 2)) {
              AppConfig.language = savedLanguage;
          } else {
              PreferenceHelper.putString("language", Locale.getDefault().getLanguage());
              AppConfig.language = Locale.getDefault().getLanguage();
          }

          AppConfig.country = Locale.getDefault().getCountry();

          // Only pt, en and zh override the resource configuration, and each also sets the JVM
          // default Locale to English; any other language leaves both unchanged.
          if (AppConfig.language.equals("pt")) {
              Locale.setDefault(Locale.ENGLISH);
              Configuration configuration = getBaseContext().getResources().getConfiguration();
              configuration.locale = new Locale("pt");
              getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
          } else if (AppConfig.language.equals("en")) {
              Locale.setDefault(Locale.ENGLISH);
              Configuration configuration = getBaseContext().getResources().getConfiguration();
              configuration.locale = Locale.US;
              getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
            }
            else if (AppConfig.language.equals("zh"))
            {
              Locale.setDefault(Locale.ENGLISH);
              Configuration configuration = getBaseContext().getResources().getConfiguration();
              configuration.locale = Locale.CHINESE;
              getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
            }
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            BugSenseHandler.sendException(ex);
            ex.printStackTrace();
        }
        CommonUtil.logDebug(this.logTag, "start GCService");
        startService(new Intent(this, GCService.class));
        AppUtils.setup(this);
        setContentView(R.layout.layout_splash);
        // contains rather than equals, so any language value with "pt" in it gets the alternative
        // splash image.
        if (AppConfig.language.contains("pt")){
                ((ImageView)findViewById(R.id.splash_image)).setImageResource(R.drawable.splash_br);
        }

        // A value of 0 means not yet reported. The flag is set to 1 before the report call, so the
        // report is attempted only once even if it fails.
        int tracked = PreferenceHelper.getInt("gconvtracked");
        if (tracked == 0){
            CommonUtil.logDebug(this.logTag, "-----------addGConversion------------------");
            PreferenceHelper.putInt("gconvtracked", 1);
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),"YOUR_CONVERSION_ID","YOUR_CONVERSION_LABEL", "0.000000",true);
        }
        CommonUtil.logDebug(this.logTag, "redirectTo called");
        // The Handler is created on the main thread in onCreate, so DelayedRedirect runs on that
        // thread 1500 ms later.
        new Handler().postDelayed(new DelayedRedirect(),1500L);
    }

    protected void onStart(){
        super.onStart();
        FlurryAgent.onStartSession(this,getResources().getString(R.string.flurry_api_key));
        Tracker tracker = ((DratefenApp)getApplication()).getTracker(DratefenApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Splash");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    protected void onStop(){
        super.onStop();
        BugSenseHandler.closeSession(this);
        FlurryAgent.onEndSession(this);
    }
    final class DelayedRedirect implements Runnable {
        private Intent intent = null;

        private DelayedRedirect() {
        }

        protected final void finalize() throws Throwable {
            this.intent = null;
            super.finalize();
        }

        public final void run() {
            intent = new Intent(SplashGroup.this, TopActivityGroup.class);
            // linkId is read from the outer SplashGroup when run executes; it is the same value
            // onCreate stored in DratefenApp.linkId.
            if (linkId != null) {
                intent.putExtra("linkid", linkId);
            }
            startActivity(intent);
            // The fade transition applies to this switch because it follows startActivity; finish
            // then takes the splash off the back stack.
            overridePendingTransition(R.anim.fade_in_left,R.anim.fade_out_left);
            finish();
        }
    }
}
