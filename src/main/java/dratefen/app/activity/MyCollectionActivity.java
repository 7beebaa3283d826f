/*
 * Collection list screen. The base list activity loads from a fixed endpoint under the category
 * "mycollection".
 */
package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;
import dratefen.app.utils.PreferenceHelper;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends GroupChildBaseListViewActivity {
    
    @Override
    public final String getCategoryName() {
        return "mycollection";
    }

    @Override
    public final void setLoading(boolean showLoading) {
        
    }

    @Override
    public final String buildUrl(String param)
    {
        return "http://api.sample-app.example/collect/list";
    }
    
    @Override
    protected final void fillDataSource(String json) {
        super.fillDataSource(json);
        // Runs after the base fill, so the saved collection is reloaded from PreferenceHelper each
        // time new list data arrives.
        PreferenceHelper.loadCollection();
    }
}
