/*
 * Adds a hint header and a tappable hint footer to a ListView. A downward drag while the first
 * position is showing grows the header, and releasing it beyond PULL_DISTANCE calls startRefresh.
 * A scroll that stops with the last position in view, or a tap on the footer, calls startLoadMore.
 * The refreshing, loadingMore and noMore flags gate both loads. The owner ends each load with
 * stopRefresh or stopLoadMore, and calls showNoMore when no pages remain.
 */
package dratefen.app.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dratefen.app.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A screen that drives this list (NavBaseListViewActivity). */
	public interface ListViewActionListener {
	}

	/** how far (px) the list must be pulled down at its top to refresh */
	private static final int PULL_DISTANCE = 60;

	/**
	 * Told to fetch on refresh and on load-more; with none set, the flags still change, so
	 * refreshing stays true until stopRefresh.
	 */
	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean noMore;
	/**
	 * -1 means no position is known yet; the next event seeds it first, and the end of a gesture
	 * sets it back to -1.
	 */
	private float lastY = -1;
	/**
	 * Downward pull of the current gesture in px, clamped at 0 and compared with PULL_DISTANCE.
	 */
	private float pulled;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = makeHint(context, R.string.xlistview_header_hint_normal);
		header.setVisibility(View.GONE);
		// a gone header view still takes its height in a ListView: its holder does not
		LinearLayout holder = new LinearLayout(context);
		holder.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// selectable, so setSelection(0) (scrollToTop) shows it and the list can be pulled again
		addHeaderView(holder);
		footer = makeHint(context, R.string.xlistview_footer_hint_normal);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as not selectable and with null data; the click listener still lets a tap start a
		// load-more.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private static TextView makeHint(Context context, int text) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 20, 0, 20);
		hint.setText(text);
		return hint;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void startRefresh() {
		refreshing = true;
		// A refresh starts paging over: the no-more state is cleared and the footer text reset,
		// while the header shows its loading text until stopRefresh hides it.
		noMore = false;
		header.setText(R.string.xlistview_header_hint_loading);
		header.setVisibility(View.VISIBLE);
		footer.setText(R.string.xlistview_footer_hint_normal);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** The first load of a screen: a refresh from the top. */
	public void loadInitialData() {
		startRefresh();
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void startLoadMore() {
		// Returns early while a load or refresh runs, after showNoMore, or once hideFooter has
		// hidden the footer, so neither the idle-scroll trigger nor a tap can start a second
		// request.
		if (loadingMore || refreshing || noMore || footer.getVisibility() != View.VISIBLE) {
			return;
		}
		loadingMore = true;
		footer.setText(R.string.xlistview_footer_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loadingMore = false;
		// After showNoMore the footer keeps its no-more text.
		if (!noMore) {
			footer.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** The server has no more items: the footer says so and loads nothing. */
	public void showNoMore() {
		noMore = true;
		footer.setText(R.string.xlistview_footer_hint_nomore);
	}

	/** A list without paging: the footer goes. */
	public void hideFooter() {
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// a row may have taken the down event: the pull counts from the first move seen here
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The pull counts only while not refreshing and with the first position in view. Once
			// a pull has begun, upward moves count too, so it can shrink. Example: moves of +40
			// and +30 give 70, which is over 60, so the ready text shows; a later -20 leaves 50
			// and the normal text returns.
			if (!refreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || pulled > 0)) {
				pulled = Math.max(0, pulled + deltaY);
				header.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
				header.setText(pulled > PULL_DISTANCE ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		// Up, cancel or any other action ends the gesture. A pull over 60 px starts a refresh; a
		// smaller one only hides the header again.
		default:
			lastY = -1;
			if (pulled > PULL_DISTANCE) {
				pulled = 0;
				startRefresh();
			} else if (pulled > 0) {
				pulled = 0;
				header.setVisibility(View.GONE);
			}
			break;
		}
		// The event always reaches ListView as well, so scrolling and row clicks keep working
		// during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header holder and the footer, so the last index is the footer's;
		// a load-more starts once scrolling stops with it in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
