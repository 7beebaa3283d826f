/*
 * Gives subclasses a shared title-bar screen: a left button, a right button that opens the publish
 * screen, and a title whose text each subclass supplies through getCategory. onCreate picks the
 * night theme if needed, inflates one shared layout, then calls initViews and setupTouchDelegates
 * in that order. initViews looks up the buttons and title view, and setupTouchDelegates then
 * attaches listeners and widens the buttons' touch areas. The back key always closes the screen.
 */
package dratefen.app.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.adapter.MenuAdapter;
import dratefen.app.activity.publish.Publish;
import dratefen.app.widget.slidingmenu.ui.MenuHorizontalScrollView;
import dratefen.app.utils.CommonUtil;

public abstract class BaseActivity extends FragmentActivity implements
		MenuScrollViewProvider {
	protected ImageButton leftButton;
	protected ImageButton rightButton;
	/**
	 * Kept as a field so the anonymous listeners below can start activities from this activity.
	 */
	protected Context context = this;
	protected View contentView;
	protected String source;
	/**
	 * These flags are static, so every BaseActivity instance in the process shares them.
	 */
	public static Boolean IS_PREPARED = Boolean.valueOf(false);
	public static Boolean IS_LOGGING_IN = Boolean.valueOf(false);
	private TextView titleView;
	private LayoutInflater inflater;

	Handler handler = new Handler();
	/**
	 * A right-button click opens Publish with the extra "flag" set to "article".
	 */
	private View.OnClickListener publishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Publish.class);
			intent.putExtra("flag", "article");
			context.startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate so that the night theme applies to every view
		// inflated afterwards.
		if (CommonUtil.isNightMode()) {
			setTheme(R.style.Theme_Night);
		}
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGB_565);
		inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.activity_test, null);
		setContentView(contentView);
		// initViews assigns leftButton and rightButton, and setupTouchDelegates dereferences them,
		// so these two calls must stay in this order.
		initViews();
		setupTouchDelegates();
	}

	/**
	 * initViews puts this text into the title view.
	 */
	protected abstract String getCategory();

	protected void setupTouchDelegates() {
		leftButton.setOnTouchListener(DratefenApp.emptyTouchListener);
		rightButton.setOnClickListener(publishListener);
		// Enlarge the touch areas of the title bar buttons
		final FrameLayout leftParent = (FrameLayout) leftButton.getParent();
		// Posted so the code runs after layout, when getHitRect returns real bounds. For example,
		// a button spanning 0..48 by 0..48 becomes touchable from -4 to 52 vertically and from 0
		// to 148 horizontally.
		leftParent.post(new Runnable() {

			public void run() {
				Rect hitRect = new Rect();
				leftButton.getHitRect(hitRect);
				hitRect.top -= 4;
				hitRect.bottom += 4;
				hitRect.right += 100;
				leftParent
						.setTouchDelegate(new TouchDelegate(hitRect,
								leftButton));
			}
		});
		final LinearLayout rightParent = (LinearLayout) rightButton.getParent();
		// This mirrors the left button but grows the area 100 px leftwards, so a button starting
		// at x=300 accepts touches from x=200.
		rightParent.post(new Runnable() {

			public void run() {
				Rect hitRect = new Rect();
				rightButton.getHitRect(hitRect);
				hitRect.bottom += 4;
				hitRect.top -= 4;
				hitRect.left -= 100;
				rightParent.setTouchDelegate(new TouchDelegate(hitRect,
						rightButton));
			}
		});
	}

	protected void initViews() {
		source = getIntent().getStringExtra("source");
		leftButton = (ImageButton) contentView
				.findViewById(R.dimen.thirdparty_dialog_left_margin);
		if ((TextUtils.isEmpty(source)) && (CommonUtil.isNightMode())) {
			leftButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.com_facebook_picker_top_button));
		}
		rightButton = (ImageButton) contentView
				.findViewById(R.dimen.addimage_padding_vertical);
		titleView = (TextView) contentView
				.findViewById(R.dimen.thirdparty_dialog_right_margin);
		titleView.setText(getCategory());
		leftButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.com_facebook_picker_magnifier));
		// The background set last is the one shown: one drawable in night mode and another
		// otherwise.
		if (CommonUtil.isNightMode()) {
			leftButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.com_facebook_tooltip_black_background));
		} else {
			leftButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.com_facebook_profile_picture_blank_square));
		}
	}

	@Override
	public final MenuHorizontalScrollView getMenuScrollView() {
		return null;
	}

	public final void closeSlidingMenu() {
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				MenuHorizontalScrollView mMenuScrollView = getMenuScrollView();
				mMenuScrollView.toggleMenu();
				MenuAdapter mMenuAdapter = null;
				mMenuAdapter.refresh();
			}
		}, 100L);
	}

	/**
	 * Back finishes the activity and reports the key as handled; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
}
