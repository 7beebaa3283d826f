/*
 * Posts a report for one article on a background thread, using HttpClientUtil. The report carries
 * the reason keyword chosen in ImageViewer's report dialog. After a successful post it shows a
 * "reported" toast on the viewer's UI thread. Any exception is sent to BugSense, and no toast
 * appears.
 */
package dratefen.app.activity;

import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import dratefen.app.R;
import dratefen.app.utils.HttpClientUtil;

import java.util.HashMap;

final class ReportThread extends Thread {
    private final String id;
    private final String reason;
    /**
     * Kept to reach the UI thread and resources after the post.
     */
    private ImageViewer viewer;
    
    ReportThread(ImageViewer origin, String name, String reason, String id) {
        super(name);
        viewer = origin;
        this.reason = reason;
        this.id = id;
    }

    public final void run() {
        try {
            // The body holds only the reason; the path is the article id followed by a fixed
            // number.
            final HashMap params = new HashMap();
            params.put("reason", reason);
            HttpClientUtil.getInstance();
            HttpClientUtil.postData(
                    (new StringBuilder("http://api.jokebox.example/comment/report/"))
                            .append(id).append("/")
                            .append(9999)
                            .toString(),
                    params);
            // toasts must be shown from the UI thread
            viewer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(viewer, viewer.getResources()
                            .getString(R.string.reported), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } catch (Exception e) {
        	BugSenseHandler.sendException(e);
        }
    }
}
