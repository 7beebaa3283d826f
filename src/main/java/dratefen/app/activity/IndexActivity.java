/*
 * Runs a list screen set up entirely by the Intent that launches it. initList reads the
 * targetDataUrl and cacheUniqueName extras before handing over to the base initList. Those values
 * then come back as the fetch URL from buildUrl and the category from getCategoryName. Lifecycle
 * callbacks log through CommonUtil and pass resume, pause and destroy on to the adapter, which
 * must be an ArticleListAdapter. setLoading keeps its flag in showCallTo.
 */
package dratefen.app.activity;

import android.os.Bundle;
import dratefen.app.utils.CommonUtil;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;
import dratefen.app.adapter.ArticleListAdapter;

public class IndexActivity extends GroupChildBaseListViewActivity {
    private String cacheName = "";
    private String logTag = "IndexActivity";
    private String targetUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtil.logDebug(this.logTag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        CommonUtil.logDebug(this.logTag, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        CommonUtil.logDebug(this.logTag, "onResume");
        // super.onResume runs first so the activity is already resumed when the adapter resumes;
        // the cast needs the base to have built an ArticleListAdapter.
        super.onResume();
        ((ArticleListAdapter) this.adapter).onResume();
    }

    @Override
    protected void onPause() {
        // The activity pauses before the adapter does, the reverse of the resume order.
        super.onPause();
        ((ArticleListAdapter) this.adapter).onPause();
    }

    /**
     * The adapter is torn down before super.onDestroy, while the activity is still intact.
     */
    @Override
    public void onDestroy() {
        ((ArticleListAdapter) this.adapter).onDestroy();
        super.onDestroy();
    }

    @Override
    protected final void initList() {
        // getStringExtra returns null for a missing extra, and buildUrl and getCategoryName then
        // return null.
        this.targetUrl = getIntent().getStringExtra("targetDataUrl");
        this.cacheName = getIntent().getStringExtra("cacheUniqueName");
        getIntent().getBooleanExtra("forcerefresh", false);
        new StringBuilder(String.valueOf(this.cacheName)).append("/").toString();
        CommonUtil.logDebug(this.logTag, "initData");
        CommonUtil.logDebug(this.logTag, "targetDataUrl:" + this.targetUrl);
        CommonUtil.logDebug(this.logTag, "cacheUniqueName:" + this.cacheName);
        getIntent().getBooleanExtra("shuffle", false);
        // super.initList runs last, so the base sees targetUrl and cacheName already filled in.
        super.initList();
    }

    @Override
    public final void setLoading(boolean showLoading) {
        this.showCallTo = showLoading;
    }

    @Override
    public final String getCategoryName() {
        return this.cacheName;
    }

    @Override
    public final String buildUrl(String param) {
        CommonUtil.logDebug(this.logTag, "getTargetDataUrl param:" + param);
        "load".equals(param);
        CommonUtil.logDebug(this.logTag, "getTargetDataUrl targetDataUrl:" + this.targetUrl);
        return this.targetUrl;
    }
}
