/*
 * Lists "suggest" articles from one fixed URL, ignoring the paging parameter, and shows no loading
 * indicator because setLoading does nothing.
 */
package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

public class SuggestActivity extends GroupChildBaseListViewActivity {
    @Override
    public String getCategoryName() {
        return "suggest";
    }

    @Override
    public void setLoading(boolean showLoading) {
    }

    @Override
    public String buildUrl(String param) {
        return "http://api.app.example/article/list/suggest";
    }

}
