package dratefen.app.activity;

final class AuditNativeActivity$6 implements Runnable {
    private AuditNativeActivity activity;

    AuditNativeActivity$6(AuditNativeActivity auditNativeActivity) {
        this.activity = auditNativeActivity;
    }

    /**
     * Reads worker only when run, so the field must be set by then.
     */
    @Override
    public final void run() {
        this.activity.worker.start();
    }
}
