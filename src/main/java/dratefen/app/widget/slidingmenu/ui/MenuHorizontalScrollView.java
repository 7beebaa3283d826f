/*
 * Implements a horizontal sliding menu. setupMenu adds the item views unsized and registers a
 * one-shot layout listener. That listener re-adds the items with widths from ButtonOffsetHelper,
 * takes item 0's width as contentOffset, then scrolls by that amount and reveals the view.
 * onScrollChanged picks the snap target from the current scroll position, and finger release,
 * toggleMenu and slideMenu animate to it. The static menuOpened flag is shared with
 * SlidingLinearLayout, which reads it to decide whether to block touches.
 */
package dratefen.app.widget.slidingmenu.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import dratefen.app.widget.slidingmenu.layout.ButtonOffsetHelper;
import dratefen.app.utils.CommonUtil;

public class MenuHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Static, so all instances share one value. It is true when the last snap target was scroll
	 * position 0.
	 */
	public static boolean menuOpened = false;
	public static int defaultMargin = CommonUtil.halfScreenWidth;
	
	private View firstItem;
	private ListView listView;
	private LinearLayout menuContainer;
	private MenuHorizontalScrollView scrollView;
	/**
	 * Raw x of the last ACTION_DOWN. It stays -1 until the first press.
	 */
	private float downX = -1.0f;
	/**
	 * Width given to item 0 in the layout pass. It is used as the initial scroll distance and as
	 * the edge threshold for touches.
	 */
	private int contentOffset;
	/**
	 * Snap destination: 0 shows the menu, and list width minus indicator width hides it.
	 */
	private int targetScrollX;
	private ImageView indicatorView;
	private  int currentScrollX;
	
	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}
	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MenuHorizontalScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		
		scrollView = this;
        // Kept hidden until the layout listener has sized the items and applied the initial
        // scroll.
        scrollView.setVisibility(View.INVISIBLE);
        menuOpened = false;
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so child views receive touches before this view does.
		return false;
    }
	
	@Override 
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Threshold halfway across the list less the indicator. For example, list 400 and
		// indicator 40 give 180, so scroll 100 targets 0 and scroll 200 targets 360. setupMenu and
		// setIndicator must have run before any scroll.
		int halfWidth = (listView.getMeasuredWidth() - this.indicatorView.getMeasuredWidth())/2;
		if (l < halfWidth) {
			targetScrollX = 0;
		} else {
			targetScrollX = listView.getWidth() - this.indicatorView.getMeasuredWidth();
		}
		currentScrollX = l;
	}
	
	private void scrollToTarget() {

		// The open flag is set as soon as the animation starts, not when it ends.
		if (targetScrollX == 0) {
			menuOpened = true;
		} else {
			menuOpened = false;
		}
			
		scrollView.smoothScrollTo(targetScrollX, 0);
	}
	
	final public void toggleMenu() {
		slideMenu(false);
	}

	final public void setIndicator(ImageView indicator) {
		this.indicatorView = indicator;
	}
	
	/**
	 * With close true the target is always the closed position. Otherwise it flips: open goes to
	 * closed and closed goes to 0. setupMenu and setIndicator must run first.
	 */
	final public void slideMenu(boolean close) {
		if (menuContainer.getVisibility() != View.VISIBLE) {
			menuContainer.setVisibility(View.VISIBLE);
		}
		
		if (!close) {
			if (menuOpened) {
				targetScrollX = listView.getMeasuredWidth() - this.indicatorView.getMeasuredWidth();
			} else {
				targetScrollX = 0;
			}
			
		} else {
			targetScrollX = listView.getMeasuredWidth() - this.indicatorView.getMeasuredWidth();
		}
		
		firstItem.setVisibility(View.INVISIBLE);
		scrollToTarget();
	}
	
	final public void setupMenu(View[] buttons, ButtonOffsetHelper helper, ListView listView, LinearLayout container) {
		this.listView = listView;
		this.menuContainer = container;
		
		// The scroll view's single child must be a ViewGroup, or the cast fails.
		ViewGroup innerContainer = (ViewGroup)this.getChildAt(0);

		for(int i=0; i<buttons.length; i++ ) {
			// Items start invisible with no size; real widths are only known after the first
			// layout.
			buttons[i].setVisibility(View.INVISIBLE);
			if (i == 0) {
				firstItem = buttons[i];
			}
			innerContainer.addView(buttons[i]);
		}

		MenuLayoutListener listener = new MenuLayoutListener(innerContainer, buttons, helper);
		getViewTreeObserver().addOnGlobalLayoutListener(listener);
		
	}

	public final class MenuLayoutListener  implements ViewTreeObserver.OnGlobalLayoutListener {
		private ViewGroup container;
		private View[] items;
		private ButtonOffsetHelper offsetHelper;

		public MenuLayoutListener(ViewGroup container, View[] buttons, ButtonOffsetHelper offsetHelper) {
			this.container = container;
			this.items = buttons;
			this.offsetHelper = offsetHelper;
		}

		@Override
		public final void onGlobalLayout() {
			// Removed first so the resize runs only once, even though re-adding views triggers
			// more layout passes.
			scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			
			offsetHelper.computeButtonOffset();
			// Drops the first items.length children, which are the views added in setupMenu, so
			// they can be re-added with explicit sizes.
			this.container.removeViewsInLayout(0, items.length);
			int width = scrollView.getMeasuredWidth();
			int height = scrollView.getMeasuredHeight();
			int[] outBuff = new int[]{0, 0};
			
			// Only item 0 contributes. For example, width 480 and a 60-pixel button give 480 - 80
			// = 400.
			contentOffset = 0;
			for(int i=0; i<this.items.length; i++) {
				offsetHelper.computePosition(i, width, height, outBuff);
				items[i].setVisibility(View.VISIBLE);
				this.container.addView(this.items[i], outBuff[0], outBuff[1]);
				if (i == 0) {
					contentOffset += outBuff[0];
				}
			}
			
			// Posted so the scroll runs after the re-added children are laid out. It moves the
			// view past item 0 before showing the scroll view and the list.
			new Handler().post(new Runnable() {
				@Override
				public final void run() {
					scrollView.scrollBy(contentOffset, 0);
					scrollView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				}
			});
			
		}
	}

	/**
	 * Animates back to 0 only when already flagged open, and leaves the flag unchanged.
	 */
	public final void snapOpen() {
		if (menuOpened) {
			scrollView.smoothScrollTo(0, 0);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		int currentRawX = (int) ev.getRawX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getRawX();
		}
		
		// ignore touches at the scroll edges
		if ((currentScrollX == 0 && currentRawX < contentOffset) || (currentScrollX == contentOffset<<1 && currentRawX > 0)){
			result = false;
		} else if (!menuOpened && downX > 20) {
			result = true;
		} else {
			// On release the view snaps to the target last chosen in onScrollChanged.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				this.scrollToTarget();
				result = false;
			} else {
				// Other moves use HorizontalScrollView's own drag scrolling.
				result = super.onTouchEvent(ev);
			}
		}
		
		return result;
	}
}
