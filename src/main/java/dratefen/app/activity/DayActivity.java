/*
 * Serves the "day" category list; setLoading ignores its flag, and buildUrl returns one fixed
 * endpoint whatever param is.
 */
package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

public class DayActivity extends GroupChildBaseListViewActivity {
    @Override
    public final void setLoading(boolean showLoading) {
    }

    @Override
    public final String getCategoryName() {
        return "day";
    }

    @Override
    public final String buildUrl(String param) {
        return "http://api.humor-app.example/article/list/day";
    }
}
