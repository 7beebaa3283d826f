/*
 * Shows a share sheet with a cancel button and two share buttons, reading content, articleId and
 * image from the launching Intent. A touch outside the buttons closes it. Either share button
 * calls shareArticle only when an image URL was given, and the activity finishes in every case.
 */
package dratefen.app.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import dratefen.app.R;

public class WXEntryActivity extends Activity implements View.OnClickListener{

	private String articleId;
	private String imageUrl;
	private boolean hasImage = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tap_to_refresh);
		String content = getIntent().getStringExtra("content");
		articleId = getIntent().getStringExtra("articleId");
		imageUrl = getIntent().getStringExtra("image");
		// Any non-null, non-empty image extra counts as having an image.
		if(!TextUtils.isEmpty(imageUrl))hasImage = true;

		findViewById(R.id.share_cancel).setOnClickListener(this);
		findViewById(R.id.share_to_friend).setOnClickListener(this);
		findViewById(R.id.share_to_friends).setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	private void shareArticle() {
		String size = "small";
		String.format("http://www.sharesite.example/image/logo/48x48.png",
				Integer.valueOf(Integer.valueOf(articleId) / 10000), articleId, size, imageUrl);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancel:
			finish();
			break;
		case R.id.share_to_friend:
			if(hasImage)shareArticle();
			finish();
			finish();
			break;
		case R.id.share_to_friends:
			if(hasImage)shareArticle();
			finish();
			finish();
			break;

		default:
			break;
		}
	}
}
