/*
 * Sits in front of an activity window's original Window.Callback and passes every callback on to
 * it. On each first-finger touch down, it records in AdClickAuditor which ad session, if any, lies
 * under the touch point. AdInstrumentationHooker and AmpsWindowHooker read that id later to tie a
 * launch or a new window to the touch. When there is no original callback, methods return false or
 * null or do nothing, except touch events, which go to the activity. Clearing mIsActive through
 * setActive makes the next touch down put the proxy back on the window via ensureCallbackActive.
 */
package xyz.calretra.amps.tool.hook.hooker;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.hook.AdClickAuditor;
import xyz.calretra.amps.tool.hook.AdHookStartActivityManager;

/**
 * Window.Callback代理
 * 代理所有Window.Callback方法，在dispatchTouchEvent中抓取TouchedSessionId
 */
public class AdWindowCallbackProxy implements Window.Callback {

    private static final String TAG = "amps_WndCallbackProxy";

    /**
     * The callback that the window had before this proxy; every event is handed on to it.
     */
    private final Window.Callback mOriginalCallback;
    private final Activity mActivity;
    /**
     * Starts true; only setActive(false) makes the next touch down call ensureCallbackActive.
     */
    private boolean mIsActive = true;

    public AdWindowCallbackProxy(Window.Callback originalCallback, Activity activity) {
        this.mOriginalCallback = originalCallback;
        this.mActivity = activity;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return mOriginalCallback != null ? mOriginalCallback.dispatchGenericMotionEvent(event) : false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mOriginalCallback != null ? mOriginalCallback.dispatchKeyEvent(event) : false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return mOriginalCallback != null ? mOriginalCallback.dispatchKeyShortcutEvent(event) : false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return mOriginalCallback != null ? mOriginalCallback.dispatchPopulateAccessibilityEvent(event) : false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 抓取TouchedSessionId
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is examined. Any error here is logged and swallowed, so the event
            // is still dispatched below.
            try {
                // 自愈保底: 防止Window.Callback被覆盖
                if (!mIsActive) {
                    ensureCallbackActive();
                }

                // 清除上一次的缓存和已归因标记
                AdClickAuditor.clearTouchedSessionId();
                // Because the id is cleared before the lookup, a touch down outside every ad
                // leaves no session, and a launch after it is not tied to an earlier ad touch.
                AdClickAuditor.resetTouchAttributed();
                // 查询触摸坐标对应的SessionId
                int x = (int) event.getRawX();
                // Raw coordinates are screen-relative and truncated, so 540.7 becomes 540 before
                // the session lookup.
                int y = (int) event.getRawY();
                String sessionId = AdClickAuditor.findSessionIdAtPoint(x, y);
                if (sessionId != null) {
                    AdClickAuditor.setTouchedSessionId(sessionId);
                    // The hook status is checked only when the touch landed on an ad session.
                    AdHookStartActivityManager.verifyHookStatus();
                }
            } catch (Throwable t) {
                AMPSLogUtil.e(TAG, "dispatchTouchEvent exception: " + t.getClass().getName() + ": " + t.getMessage());
            }
        }

        // Without an original callback, the touch goes to the activity's own dispatchTouchEvent,
        // so touches still reach the views.
        if (mOriginalCallback != null) {
            return mOriginalCallback.dispatchTouchEvent(event);
        } else if (mActivity != null) {
            return mActivity.dispatchTouchEvent(event);
        }
        AMPSLogUtil.e(TAG, "dispatchTouchEvent: no delegate available, both mOriginalCallback and mActivity are null");
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return mOriginalCallback != null ? mOriginalCallback.dispatchTrackballEvent(event) : false;
    }

    /**
     * 自愈保底: 验证并恢复Window.Callback代理
     */
    public boolean ensureCallbackActive() {
        // Returns false and leaves mIsActive unchanged for a finishing or destroyed activity, or
        // when the window is missing.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return false;
        }
        try {
            Window window = mActivity.getWindow();
            if (window == null) return false;
            Window.Callback current = window.getCallback();
            // The proxy is on top, or another callback has been put over it. In the second case
            // the proxy still gets the window's events, so that callback hands them on to it:
            // both are in the chain already, and taking it as the delegate would send each event
            // round between the two for ever.
            if (current == this || current != null && current != mOriginalCallback) {
                mIsActive = true;
                return true;
            }
            // Reached only when the window's callback is null or is the original again, which
            // means the proxy has been dropped from the chain.
            window.setCallback(this);
            mIsActive = true;
            return true;
        } catch (Throwable t) {
            AMPSLogUtil.e(TAG, "ensureCallbackActive failed: " + t.getClass().getName() + ": " + t.getMessage());
            return false;
        }
    }

    /**
     * 获取原始Callback
     */
    public Window.Callback getOriginalCallback() {
        return mOriginalCallback;
    }

    /**
     * 是否已激活
     */
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (mOriginalCallback != null) {
            mOriginalCallback.onActionModeFinished(mode);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (mOriginalCallback != null) {
            mOriginalCallback.onActionModeStarted(mode);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (mOriginalCallback != null) {
            mOriginalCallback.onAttachedToWindow();
        }
    }

    @Override
    public void onContentChanged() {
        if (mOriginalCallback != null) {
            mOriginalCallback.onContentChanged();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return mOriginalCallback != null ? mOriginalCallback.onCreatePanelMenu(featureId, menu) : false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return mOriginalCallback != null ? mOriginalCallback.onCreatePanelView(featureId) : null;
    }

    @Override
    public void onDetachedFromWindow() {
        if (mOriginalCallback != null) {
            mOriginalCallback.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return mOriginalCallback != null ? mOriginalCallback.onMenuItemSelected(featureId, item) : false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return mOriginalCallback != null ? mOriginalCallback.onMenuOpened(featureId, menu) : false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (mOriginalCallback != null) {
            mOriginalCallback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return mOriginalCallback != null ? mOriginalCallback.onPreparePanel(featureId, view, menu) : false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // With no original, falls back to the no-argument overload, which then returns false.
        return mOriginalCallback != null ? mOriginalCallback.onSearchRequested(searchEvent) : onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (mOriginalCallback != null) {
            mOriginalCallback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mOriginalCallback != null) {
            mOriginalCallback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return mOriginalCallback != null ? mOriginalCallback.onWindowStartingActionMode(callback) : null;
    }

    /**
     * 设置激活状态
     */
    public void setActive(boolean active) {
        // Setting false makes the next ACTION_DOWN check the window's callback again.
        mIsActive = active;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return mOriginalCallback != null ? mOriginalCallback.onWindowStartingActionMode(callback, type) : null;
    }

    @Override
    public boolean onSearchRequested() {
        return mOriginalCallback != null ? mOriginalCallback.onSearchRequested() : false;
    }
}
