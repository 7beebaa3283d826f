/*
 * Base for feed list screens inside an activity group. onCreate builds the list and adapter and
 * calls initList, which shows the category's cached first page and then requests page 1. Each load
 * runs a NamedTask: its Callback builds the page URL on start, fetches it in produce, and in
 * onResult parses the page into tempDataSource and lets resumeData replace or extend dataSource.
 * pageNo and ymd carry the paging position from one load to the next. Subclasses supply the
 * category name and the base URL.
 */
package dratefen.app.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import dratefen.app.utils.CommonUtil;
import android.text.TextUtils;
import android.widget.Toast;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.group.TopActivityGroup;
import dratefen.app.adapter.ArticleListAdapter;
import dratefen.app.adapter.BaseFunnyAdapter;
import dratefen.app.cache.FileCache;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.Article;
import dratefen.app.model.FunnyBean;
import dratefen.app.task.Callback;
import dratefen.app.task.NamedTask;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.ListStateUtil;
import dratefen.app.widget.listview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list screen embedded in a group: it shows the cached first page, then pages its feed from
 * the server (pull to refresh replaces, load more appends).
 */
public abstract class GroupChildBaseListViewActivity extends FragmentActivity implements XListView.IXListViewListener {
	private String logTag = "GroupChildBaseListViewActivity";

	protected XListView listView;
	protected BaseFunnyAdapter adapter;
	/**
	 * The adapter's backing list. Only resumeData changes it, and it always calls
	 * notifyDataSetChanged afterwards.
	 */
	protected ArrayList<FunnyBean> dataSource = new ArrayList<FunnyBean>();
	/** the page just fetched */
	protected ArrayList<FunnyBean> tempDataSource = new ArrayList<FunnyBean>();
	/**
	 * Set by fillDataSource when a page has no items at all, ads included.
	 */
	protected boolean noMoreData;
	protected boolean showCallTo;
	/** the next page to fetch */
	protected int pageNo = 1;
	/**
	 * Reset to null by a refresh and sent to the server from page 2 on.
	 */
	private String ymd;
	/**
	 * True when the next resumeData must clear dataSource before appending.
	 */
	private boolean replace;

	public abstract String getCategoryName();

	/** The feed's base URL; the page, the count and the query follow it. */
	public abstract String buildUrl(String param);

	/** The one loading hook: true when a load starts, false when it ends. */
	public void setLoading(boolean showLoading) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Subclasses may override createAdapter. The default adapter shares dataSource, so rows
		// follow that list.
		adapter = createAdapter();
		listView.setAdapter(adapter);
		// Runs after the adapter is set, so cached rows can show at once.
		initList();
	}

	public BaseFunnyAdapter createAdapter() {
		return new ArticleListAdapter(this, dataSource);
	}

	public XListView getListView() {
		return listView;
	}

	public final int getNextPage() {
		return pageNo;
	}

	/** The paging token ("ymd") of the pages shown, which later pages send back. */
	public final String getPageToken() {
		return ymd;
	}

	/** The cached first page at once, then the first page from the server. */
	protected void initList() {
		String cached = FileCache.readContent(this, getCategoryName());
		if (!TextUtils.isEmpty(cached)) {
			// Makes the cached page take the list's place rather than add to it.
			replace = true;
			// Parsing the cache also advances pageNo to 2 and may set ymd, but the load(true) that
			// follows resets both.
			fillDataSource(cached);
			resumeData();
		}
		load(true);
	}

	protected final void startTopRefresh() {
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		load(true);
	}

	@Override
	public void onLoadMore() {
		load(false);
	}

	private void load(boolean refresh) {
		// Offline, the page buffer is emptied and replace is turned off, so resumeData keeps the
		// rows already shown and only stops the refresh and load-more indicators.
		if (!CommonUtil.isNetworkConnected()) {
			Toast.makeText(this, R.string.list_network_error, Toast.LENGTH_SHORT).show();
			tempDataSource.clear();
			replace = false;
			resumeData();
			loadFinished();
			return;
		}
		if (refresh) {
			// A refresh starts over at page 1 with no paging token.
			pageNo = 1;
			ymd = null;
		}
		// The task name carries the category, for example dratefen-list-hot for a category named
		// hot.
		new NamedTask(createLoadListener(refresh ? "refresh" : "load"), "dratefen-list-" + getCategoryName()).execute();
	}

	public Callback createLoadListener(final String loadMode) {
		return new Callback() {
			private String url;

			@Override
			public void onStart() {
				setLoading(true);
				// The URL is fixed on start, so it uses pageNo and ymd as they stand before the
				// page arrives.
				url = buildPageUrl(buildUrl(loadMode));
			}

			@Override
			public String produce() {
				try {
					return HttpClientUtil.getInstance().get(url);
				} catch (DratefenException e) {
					// A failed request yields null, which onResult treats like an empty reply.
					return null;
				}
			}

			@Override
			public void onResult(String result) {
				// replace follows the mode of this load, so a load-more never clears the list.
				replace = "refresh".equals(loadMode);
				tempDataSource.clear();
				// An empty or failed reply leaves tempDataSource empty, so resumeData adds
				// nothing, a refresh still clears the list, and noMoreData keeps its last value.
				if (!TextUtils.isEmpty(result)) {
					if (replace) {
						// Only a refresh, which is always page 1, is written to the cache, and
						// that cached page is what initList reads back.
						FileCache.writeContentAsync(GroupChildBaseListViewActivity.this, getCategoryName(), result);
					}
					fillDataSource(result);
					ListStateUtil.saveLastTime(GroupChildBaseListViewActivity.this, getCategoryName());
				}
				resumeData();
				loadFinished();
			}
		};
	}

	/** As GalleryViewer pages: base, page, "/10", then the query. */
	private String buildPageUrl(String base) {
		// With pageNo 3 this appends 3/10 to the base URL before the query.
		StringBuilder url = new StringBuilder(base).append(pageNo).append("/10");
		url.append("?language=").append(AppConfig.language).append("&country=").append(AppConfig.country);
		if (DratefenApp.userInfo != null && DratefenApp.userInfo.userId != null) {
			url.append("&identify_id=").append(DratefenApp.userInfo.userId);
		}
		// ymd is sent only after the first page, so a refresh never carries an old token.
		if (pageNo > 1 && ymd != null) {
			url.append("&ymd=").append(ymd);
		}
		if (DratefenApp.linkId != null) {
			url.append("&linkid=").append(DratefenApp.linkId);
		}
		// v always ends the query.
		return url.append("&v=").append(AppConfig.version).toString();
	}

	private void loadFinished() {
		setLoading(false);
		// Only a TopActivityGroup parent is told that the load finished.
		if (getParent() instanceof TopActivityGroup) {
			((TopActivityGroup) getParent()).onRefreshFinished();
		}
	}

	/** Parses one page into tempDataSource; an empty page means no more. */
	protected void fillDataSource(String json) {
		try {
			JSONObject page = new JSONObject(json);
			// A page without ymd, or with a null ymd, keeps the token from earlier pages.
			if (!page.isNull("ymd")) {
				ymd = page.getString("ymd");
			}
			JSONArray data = page.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				// Items of type ad are skipped, so a page may add fewer than ten rows.
				if (!"ad".equals(item.optString("type"))) {
					tempDataSource.add(new Article(item));
				}
			}
			// Counted over the raw items, ads included, so a page made up only of ads does not end
			// paging.
			noMoreData = data.length() == 0;
			// Advances only when the page parses. After a malformed page, the next load asks for
			// the same page number again.
			pageNo++;
		} catch (JSONException e) {
			CommonUtil.logDebug(logTag, "fillDataSource JSONException");
		} catch (DratefenException e) {
			CommonUtil.logDebug(logTag, "fillDataSource DratefenException");
		}
	}

	/** Shows the page just fetched: a refresh replaces the list, a next page is appended. */
	protected void resumeData() {
		// Both indicators are stopped whichever kind of load just ended.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (replace) {
			dataSource.clear();
		}
		dataSource.addAll(tempDataSource);
		if (noMoreData) {
			listView.showNoMore();
		}
		adapter.notifyDataSetChanged();
	}
}
