/*
 * Drives a DownloadClickListener's download views from messages on the given looper. A message
 * with what 0 records the total size, both in DratefenApp.fileSizes and as a row in the
 * FileDatabase "files" table keyed by the bundle's md5key, and then shows the progress bar.
 * Progress messages set the bar to the loaded count. The done message brings the icon back. A
 * failure hides the icon and progress, shows the action view as a retry button and clears the
 * counters. The size and loaded fields live on the listener and are shared with the download code
 * that sends these messages.
 */
package dratefen.app.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.view.View;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.database.FileDatabase;

import java.util.HashMap;

final class DownloadProgressHandler extends Handler {
	private DownloadClickListener owner;
	DownloadProgressHandler(DownloadClickListener downloadClickListener, Looper looper) {
		super(looper);
		this.owner = downloadClickListener;
	}
    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case AppConfig.msgDownloadFailed:
                owner.icon.setImageResource(R.drawable.transparent);
                owner.icon.setVisibility(View.INVISIBLE);
                owner.actionView.setVisibility(View.VISIBLE);
                // Each failure installs a fresh listener, so the action view always retries
                // through the current owner.
                owner.actionView.setOnClickListener(new View.OnClickListener() {
                	@Override
                	public final void onClick(View v) {
                		owner.retry();
                	}
                });
                owner.progressContainer.setVisibility(View.GONE);
                owner.progressBar.setVisibility(View.GONE);
            	// Both counters are cleared so a retry starts from an empty bar.
            	owner.loaded = 0;
            	owner.size = 0;
            	CommonUtil.logDebug("ArticleAdapter", "++++++++++handleMessage:" + msg.what);
                break;
            case 0:
                if (bundle != null) {
                    owner.size = bundle.getInt("size");
                    CommonUtil.md5(owner.url);
                    String md5Key = bundle.getString("md5key");
                    // The in-memory map keeps only the first size seen for a key, but the database
                    // insert below runs on every start message that carries a bundle.
                    if (!DratefenApp.fileSizes.containsKey(md5Key)) {
                    	DratefenApp.fileSizes.put(md5Key, String.valueOf(owner.size));
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("fid", md5Key);
                    params.put("filesize", String.valueOf(owner.size));
                    FileDatabase.getInstance().insert("files", params);
                }
                owner.icon.setVisibility(View.INVISIBLE);
                owner.progressContainer.setVisibility(View.VISIBLE);
                owner.progressBar.setVisibility(View.VISIBLE);
                // Without a bundle, the maximum falls back to whatever size the owner already
                // held.
                owner.progressBar.setMax(owner.size);
            	CommonUtil.logDebug("ArticleAdapter", "++++++++++handleMessage:" + msg.what);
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
            	owner.icon.setVisibility(View.VISIBLE);
                owner.progressContainer.setVisibility(View.GONE);
                owner.progressBar.setVisibility(View.GONE);
            	// Resetting here means a later download without a size bundle starts with a
            	// maximum of 0.
            	owner.loaded = 0;
            	owner.size = 0;
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
