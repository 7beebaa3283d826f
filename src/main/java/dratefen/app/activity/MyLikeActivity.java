/*
 * Liked-items list loaded from a fixed endpoint. A top refresh starts right after the list is set
 * up, and the footer is hidden whenever the data resumes.
 */
package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

/**
 * 我喜欢的
 */
public class MyLikeActivity extends GroupChildBaseListViewActivity {
    
    @Override
    public final String getCategoryName() {
        return "mylike";
    }
    
    @Override
    public final void setLoading(boolean showLoading) {
        
    }

    @Override
    public final String buildUrl(String param)
    {
        return "http://api.sample-app.example/user/my/like";
    }
    
    @Override
    protected final void resumeData() {
        super.resumeData();
        getListView().hideFooter();
    }
    
    @Override
    protected final void initList() {
        super.initList();
        // Called after super.initList so the list exists before the refresh starts.
        startTopRefresh();
    }
}
