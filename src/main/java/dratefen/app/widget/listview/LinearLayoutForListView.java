/*
 * Builds every adapter row at once as a child view, so the rows scroll with the enclosing view and
 * none are recycled.
 */
package dratefen.app.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows an adapter's rows (for a list inside a ScrollView); setAdapter lays
 * them out again.
 */
public class LinearLayoutForListView extends LinearLayout {
	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Clearing first makes a second call replace the rows instead of appending to them; each
		// row gets a null convertView, so the adapter builds it anew.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
