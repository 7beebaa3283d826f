package dratefen.app.activity;

final class AuditNativeActivity$3 implements Runnable {
    private AuditNativeActivity activity;

    AuditNativeActivity$3(AuditNativeActivity auditNativeActivity) {
        this.activity = auditNativeActivity;
    }

    /**
     * View sizes read here are 0 until layout has run, so this must be posted after measuring. It
     * passes container minus header height, e.g. 1200 − 200 = 1000.
     */
    @Override
    public final void run() {
    	AuditNativeActivity.access$3200(this.activity, activity.pagerView.getWidth());
    	activity.contentHeight = activity.pagerView.getHeight();
    	activity.containerHeight = activity.containerView.getHeight();
    	activity.headerHeight = activity.headerView.getHeight();
    	AuditNativeActivity.access$4200(this.activity, activity.containerHeight - activity.headerHeight);
		AuditNativeActivity.access$5300(this.activity);
		AuditNativeActivity.access$2900(this.activity, 0);
    }
}
