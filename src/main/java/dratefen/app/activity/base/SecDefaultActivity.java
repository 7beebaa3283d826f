/*
 * Base for secondary screens with a title bar. onCreate applies the language from AppConfig to the
 * resources before super.onCreate and sets an RGB_565 window. It sets no layout and never calls
 * initViews. A subclass therefore sets its content view and then calls initViews, which finds the
 * bar buttons, hides the top loader, widens the buttons' touch areas and shows getTitleText.
 */
package dratefen.app.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.utils.CommonUtil;

import java.util.Locale;

public abstract class SecDefaultActivity extends FragmentActivity{
    
    public abstract String getTitleText();
    
    public Context context = this;
    protected TextView titleView;
    protected ImageButton leftButton;
    protected ImageButton rightButton;
    protected ProgressBar loadingBar;
    
    /**
     * Default content size of 450 for subclasses to read or change; nothing in this class uses it.
     */
    protected int contentWidth = 450;
    protected int contentHeight = 450;
    
    protected void initViews(){
        leftButton = (ImageButton)findViewById(R.id.leftBtn);
        rightButton = (ImageButton)findViewById(R.id.rightBtn);
        
        leftButton.setOnTouchListener(DratefenApp.emptyTouchListener);
        rightButton.setOnTouchListener(DratefenApp.emptyTouchListener);
        
        // The loader starts hidden; loadingBar is later assigned this same view.
        findViewById(R.id.topLoading).setVisibility(View.GONE);
        
        //设置View的触摸区域
        final FrameLayout leftParent= (FrameLayout) leftButton.getParent();
		leftParent.post(new Runnable() {
			//让返回区域更加敏感
			public void run() {
				Rect delegateArea = new Rect();
				leftButton.getHitRect(delegateArea);
				delegateArea.top -= 4;// 4 is free area 
				delegateArea.bottom += 4;// 4 is free area
				delegateArea.right += 100;
				TouchDelegate expandedArea = new TouchDelegate(delegateArea, leftButton);
			    // give the delegate to parent  
			    leftParent.setTouchDelegate(expandedArea);  
			}
		});
		
		// The right button's touch area is extended 100 px to the left; its parent must be a
		// LinearLayout.
		LinearLayout rightParent = (LinearLayout) rightButton.getParent();
        rightParent.post(new Runnable() {
          public void run() {
              Rect delegateArea = new Rect();
              rightButton.getHitRect(delegateArea);
              delegateArea.bottom += 4;// 4 is free area
              delegateArea.top += 4;// 4 is free area
              delegateArea.left -= 100;
              TouchDelegate expandedArea = new TouchDelegate(delegateArea, rightButton);
              // give the delegate to parent
              rightParent.setTouchDelegate(expandedArea);
          }
        });
		
		loadingBar = (ProgressBar)findViewById(R.id.topLoading);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(this.getTitleText());
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
	    /**
         * 语言环境设置
         */
        if (AppConfig.language.equals("pt")) {
            Locale.setDefault(Locale.ENGLISH);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = new Locale("pt");
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else if (AppConfig.language.equals("en")) {
            Locale.setDefault(Locale.ENGLISH);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.US;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else if (AppConfig.language.equals("zh")) {
            Locale.setDefault(Locale.ENGLISH);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.CHINESE;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } 
	    
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGB_565);
	}
	
	
	@Override
	protected void onPause() {
		// The lifecycle hooks only log through CommonUtil before calling super.
		CommonUtil.logDebug("SecDefaultActivity", "onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		CommonUtil.logDebug("SecDefaultActivity", "onResume");
		super.onResume();
	}
	@Override
	protected void onStop() {
		CommonUtil.logDebug("SecDefaultActivity", "onStop");
		super.onStop();
	}
}
