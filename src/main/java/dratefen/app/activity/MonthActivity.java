/*
 * Month-category article list. It gives the base list activity the category "month" and a fixed
 * endpoint that ignores its parameter, and its loading hook does nothing.
 */
package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

/**
 * 按月的文章列表
 */
public class MonthActivity extends GroupChildBaseListViewActivity
{
    @Override
    public final String getCategoryName() 
    {
        return "month";
    }

    @Override
    public final void setLoading(boolean showLoading) {
        
    }

    @Override
    public final String buildUrl(String param)
    {
        return "http://api.sample-app.example/article/list/month";
    }
}
