/*
 * Serves the "imageshot" category list; setLoading ignores its flag, and buildUrl returns one
 * fixed image-ranking endpoint for any param.
 */
package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

public class HotImagesActivity extends GroupChildBaseListViewActivity {
    @Override
    public final void setLoading(boolean showLoading) {
    }

    @Override
    public final String getCategoryName() {
        return "imageshot";
    }

    @Override
    public final String buildUrl(String param) {
        return "http://api.humor-app.example/article/list/imgrank";
    }
}
