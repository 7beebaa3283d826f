/*
 * Two parallel arrays indexed by menu row, so both must keep the same length and order. Rows from
 * "About" on carry 0 as their icon.
 */
package dratefen.app.constants;

import dratefen.app.R;

/**
 * Rows of the side menu; MenuAdapter localizes the titles, row 4 is the divider.
 */
public final class MenuConstants {
	public static final String[] menuTitles = { "Featured", "Hot", "Fresh", "Random", "", "About", "Language", "Account", "Exit" };
	public static final int[] menuIcons = { R.drawable.featured_list, R.drawable.hot_list, R.drawable.fresh_list,
			R.drawable.shuffle_list, R.drawable.list_line, 0, 0, 0, 0 };
}
