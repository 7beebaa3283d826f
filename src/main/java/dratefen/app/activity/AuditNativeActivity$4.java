package dratefen.app.activity;

import dratefen.app.utils.audit.GestureTouchListener;

/**
 * Keeps no state; the activity passed in is not stored.
 */
final class AuditNativeActivity$4 implements GestureTouchListener.GestureCallback {
    AuditNativeActivity$4(AuditNativeActivity auditNativeActivity) {
    }
}
