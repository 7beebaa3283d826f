package dratefen.app.activity;

import dratefen.app.exception.DratefenException;
import dratefen.app.model.AuditArticle;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.task.TaskExecutor;

import java.util.HashMap;

final class AuditNativeActivity$5 implements TaskExecutor.TaskCallback {
    private AuditNativeActivity activity;
    private final int val$ret;

    AuditNativeActivity$5(AuditNativeActivity auditNativeActivity, int i) {
        this.activity = auditNativeActivity;
        this.val$ret = i;
    }

    /**
     * Reports the article before the current one: currentIndex 3 posts articles.get(2). So
     * currentIndex must lie between 1 and articles.size().
     */
    @Override
    public final Object call() throws DratefenException {
        HashMap<String, Object> pairs = new HashMap<String, Object>();
        pairs.put("id", ((AuditArticle)this.activity.articles.get(this.activity.currentIndex-1)).id);
        pairs.put("ret", this.val$ret);
        return HttpClientUtil.getInstance().post(AuditNativeActivity.REPORT_URL, pairs);
    }

    /**
     * Both the result and any error of the report are ignored.
     */
    @Override
    public final void onResult(Object result) {
    }

    @Override
    public final void onError(Throwable e) {
    }
}
