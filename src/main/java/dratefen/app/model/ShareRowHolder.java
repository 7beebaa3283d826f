/*
 * Inflates one list row from listitem_content_row and lets callers set its share icon and text.
 * The constructor must run first, because both setters look up child views in the inflated row.
 */
package dratefen.app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dratefen.app.R;

public final class ShareRowHolder {
	
	private View rowView;
	private LayoutInflater inflater;
	private Context context;

	public ShareRowHolder(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// The row is inflated with no parent, so it is not attached to any view tree here.
		this.rowView = inflater.inflate(R.layout.listitem_content_row, null);
		// The listener does nothing, but setting it makes the row clickable.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				
			}
		});
	}
	
	
	public final void setShareImage(Drawable drawable) {		
		// The view is looked up again on each call instead of being cached.
		ImageButton shareImageButton = (ImageButton) rowView.findViewById(R.id.shareImage);
		shareImageButton.setImageDrawable(drawable);
	}
	
	public final void setShareText(String text) {
		TextView textView = (TextView) rowView.findViewById(R.id.shareText);
		textView.setText(text);
	}
}
