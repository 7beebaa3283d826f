package dratefen.app.activity;

final class AuditNativeActivity$7 implements Runnable {
    private AuditNativeActivity activity;

    AuditNativeActivity$7(AuditNativeActivity auditNativeActivity) {
        this.activity = auditNativeActivity;
    }

    /**
     * Holds only the activity and calls access$3700 on it when run.
     */
    @Override
    public final void run() {
        AuditNativeActivity.access$3700(this.activity);
    }
}
