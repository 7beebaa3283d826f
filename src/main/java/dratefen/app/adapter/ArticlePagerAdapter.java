/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each position maps directly to the
 * view at that index in the list. The view is added to the container when the pager asks for the
 * page and removed when the pager releases it. The views themselves serve as the page keys.
 */
package dratefen.app.adapter;

import dratefen.app.utils.CommonUtil;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import dratefen.app.model.Article;

import java.util.ArrayList;
import java.util.List;

public final class ArticlePagerAdapter extends PagerAdapter {

    private List<View> pages;

    /**
     * Only the views are kept, so the page count always equals the size of the views list.
     */
    public ArticlePagerAdapter(List<View> views, ArrayList<Article> articles) {
		this.pages = views;
	}

	@Override
	public final int getCount() {
        return this.pages.size();
    }

    @Override
    public final int getItemPosition(Object object) {
    	CommonUtil.logDebugCaller("getItemPosition");
        return super.getItemPosition(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
    	CommonUtil.logDebugCaller("instantiateItem");
        View pageView = this.pages.get(position);
        // The page fills the pager.
        container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return pageView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a plain identity check is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    	CommonUtil.logDebugCaller("destroyItem:" + position);
    	container.removeView((View) object);
    }
}
