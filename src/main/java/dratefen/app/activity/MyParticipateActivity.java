/*
 * Participation list screen. It sets up the base list activity with the category "myparticipate"
 * and a fixed endpoint that ignores its parameter, and setLoading does nothing.
 */
package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

/**
 * 我的参赛
 */
public class MyParticipateActivity extends GroupChildBaseListViewActivity {
    
    @Override
    public final String getCategoryName() {
        return "myparticipate";
    }

    @Override
    public final void setLoading(boolean showLoading) {
        
    }

    @Override
    public final String buildUrl(String param)
    {
        return "http://api.sample-app.example/user/my/participate";
    }

}
