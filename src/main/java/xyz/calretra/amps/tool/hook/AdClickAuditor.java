package xyz.calretra.amps.tool.hook;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Click attribution: the shown ad views by session id. An activity start, or a window added from a
 * tap, that follows a touch on a registered ad view counts as a click on that ad, once per touch.
 */
public final class AdClickAuditor {
    /** Hears a click attributed to a session; source says what the click led to. */
    public interface OnAdClickAuditListener {
        void onAdClickAudited(String sessionId, String source);
    }

    private static final class Registration {
        final WeakReference<View> adView;
        final OnAdClickAuditListener listener;

        Registration(View adView, OnAdClickAuditListener listener) {
            this.adView = new WeakReference<>(adView);
            this.listener = listener;
        }
    }

    private static final Map<String, Registration> REGISTRATIONS = new ConcurrentHashMap<>();
    private static volatile String sTouchedSessionId;
    private static volatile boolean sTouchAttributed;

    private AdClickAuditor() {
    }

    public static void register(String sessionId, View adView, OnAdClickAuditListener listener) {
        REGISTRATIONS.put(sessionId, new Registration(adView, listener));
    }

    public static void unregister(String sessionId) {
        REGISTRATIONS.remove(sessionId);
    }

    public static boolean hasRegistrations() {
        return !REGISTRATIONS.isEmpty();
    }

    public static String getTouchedSessionId() {
        return sTouchedSessionId;
    }

    public static void setTouchedSessionId(String sessionId) {
        sTouchedSessionId = sessionId;
    }

    public static void clearTouchedSessionId() {
        sTouchedSessionId = null;
    }

    public static void resetTouchAttributed() {
        sTouchAttributed = false;
    }

    /** The session whose ad view, shown on screen, holds the point (raw screen coordinates). */
    public static String findSessionIdAtPoint(int x, int y) {
        for (Map.Entry<String, Registration> entry : REGISTRATIONS.entrySet()) {
            View view = entry.getValue().adView.get();
            if (view != null && view.isShown()) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                if (bounds.contains(x, y)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /** A start after a touch on an ad view: a click on that ad. */
    public static void checkAndNotifyWithSession(Intent intent, String sessionId) {
        notifyClick(sessionId, "activity " + intent);
    }

    /** A start with no touched ad: it is that ad's click when exactly one registered ad is on screen. */
    public static void checkAndNotify(Intent intent, String source) {
        String shown = null;
        for (Map.Entry<String, Registration> entry : REGISTRATIONS.entrySet()) {
            View view = entry.getValue().adView.get();
            if (view != null && view.isShown()) {
                if (shown != null) {
                    return;
                }
                shown = entry.getKey();
            }
        }
        if (shown != null) {
            notifyClick(shown, source + " " + intent);
        }
    }

    /** A window added while an ad was touched, from the handling of a tap (e.g. a download dialog): a click. */
    public static void auditStack(View view, StackTraceElement[] stack, String sessionId) {
        if (sessionId == null || stack == null) {
            return;
        }
        for (StackTraceElement frame : stack) {
            if ("android.view.View".equals(frame.getClassName()) && "performClick".equals(frame.getMethodName())) {
                notifyClick(sessionId, "window " + view.getClass().getName());
                return;
            }
        }
    }

    private static void notifyClick(String sessionId, String source) {
        Registration registration = REGISTRATIONS.get(sessionId);
        synchronized (AdClickAuditor.class) {
            if (registration == null || sTouchAttributed) {
                return;
            }
            sTouchAttributed = true;
        }
        registration.listener.onAdClickAudited(sessionId, source);
    }
}
