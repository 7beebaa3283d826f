package dratefen.app.activity.base;

import dratefen.app.widget.slidingmenu.ui.MenuHorizontalScrollView;

/**
 * 拥有 slideMenu功能的activity或group
 */
public interface MenuScrollViewProvider {
	
	/**
	 * 获取 slideMenu 对象  
	 */
	MenuHorizontalScrollView getMenuScrollView();
}
