package dratefen.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the looper passed in. Every message, whatever its what, re-posts autoScrollRunnable 1500
 * ms later before the activity updates.
 */
final class AuditNativeActivity$10 extends Handler {
    private AuditNativeActivity activity;

    AuditNativeActivity$10(AuditNativeActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        super.handleMessage(msg);
        postDelayed(activity.autoScrollRunnable, 1500);
        AuditNativeActivity.access$3100(activity);
        AuditNativeActivity.access$2600(activity, activity.articles.size());
        AuditNativeActivity.access$2900(activity, -1);
    }
}
