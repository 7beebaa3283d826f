/*
 * Updates an ArticleProgressHolder's loading views from download messages delivered on the given
 * looper. A message with what 0 starts a download: it records the total size, swaps the
 * placeholder for the loading view and sizes the progress bar. Progress messages move the bar to
 * the loaded count. The done message restores the placeholder and clears both counters. The size
 * and loaded fields live on the holder and are shared with whatever sends these messages.
 */
package dratefen.app.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.view.View;

import dratefen.app.AppConfig;

final class ArticleProgressHandler extends Handler {
	private ArticleProgressHolder owner;
	ArticleProgressHandler(ArticleProgressHolder articleProgressHolder, Looper looper) {
		super(looper);
		this.owner = articleProgressHolder;
	}
    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 0:
                if (bundle != null) {
                    // Without a bundle the holder keeps its previous size, so the bar's maximum
                    // comes from the last download that reported one.
                    owner.size = bundle.getInt("size");
                }
                owner.placeholder.setVisibility(View.INVISIBLE);
                owner.loadingView.setVisibility(View.VISIBLE);
                owner.progressBar.setVisibility(View.VISIBLE);
                owner.progressBar.setMax(owner.size);
                break;
            case AppConfig.msgDownloadProgress:
                if (bundle != null) {
                    owner.loaded = bundle.getInt("loaded");
                }
                owner.progressBar.setVisibility(View.VISIBLE);
                owner.progressBar.setProgress(owner.loaded);
                break;
            case AppConfig.msgDownloadDone:
            	CommonUtil.logDebug("ArticleAdapter", "handleMessage load over");
            	owner.placeholder.setVisibility(View.VISIBLE);
                owner.loadingView.setVisibility(View.INVISIBLE);
                owner.progressBar.setVisibility(View.INVISIBLE);
            	// Both counters go back to 0 so the next download starts from an empty bar.
            	owner.loaded = 0;
            	owner.size = 0;
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
