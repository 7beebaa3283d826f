package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

public class WeekActivity extends GroupChildBaseListViewActivity {

	@Override
	public final String getCategoryName() {
		return "week";
	}

	/**
	 * The param argument is ignored, so every call returns the same weekly list URL.
	 */
	@Override
	public final String buildUrl(String param) {
		return "http://api.sample-app.example/article/list/week";
	}

	@Override
	public final void setLoading(boolean showLoading) {
		
	}
}
