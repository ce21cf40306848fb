/*
 * Shows a mix ad inside a full-screen, transparent Dialog over a host Activity. show() builds the
 * Dialog and a FrameLayout container, locks the host to its current orientation, registers a
 * host-lifecycle listener and displays the Dialog. Once the Dialog is visible, an
 * AMPSMixAdRenderer draws into the container and can close everything through dismiss(). dismiss()
 * cleans up the renderer, drops the view references, restores the orientation captured in the
 * constructor and removes the lifecycle listener. Listener registration and removal are both
 * posted to the main looper, so they run in the order they were posted.
 */
package xyz.calretra.amps.mediation.mixad;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import xyz.calretra.amps.R;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.init.AMPSActivityLifecycleCallback;
import xyz.calretra.amps.init.inter.IAMPSActivityEvent;

public class AMPSMixAdDialog {

    private static final String TAG = "AMPSMixAdDialog";
    /**
     * Null before the first show() and after dismiss(). A new Dialog replaces it on every show().
     */
    private Dialog dialog;
    private final Activity activity;
    private FrameLayout contentView;
    private final AMPSBaseAdapter mixAdapter;
    private final AMPSUnifiedNativeItem mUnifiedNativeItem;

    /**
     * Created only in the Dialog's on-show callback, and cleaned up and cleared in dismiss().
     */
    private AMPSMixAdRenderer renderer;

    // Saved at construction time so the host Activity's orientation can be restored on dismiss.
    private final int originalOrientation;

    public AMPSMixAdDialog(Activity activity, AMPSBaseAdapter mixAdapter) {
        this(activity, mixAdapter, null);
    }

    public AMPSMixAdDialog(Activity activity, AMPSBaseAdapter mixAdapter, AMPSUnifiedNativeItem mUnifiedNativeItem) {
        this.activity = activity;
        this.mixAdapter = mixAdapter;
        this.mUnifiedNativeItem = mUnifiedNativeItem;
        // Capture before any setRequestedOrientation mutation in show().
        this.originalOrientation = activity.getRequestedOrientation();
    }

    /**
     * Locks the host to the orientation it is in now. Rotation 0 or 180 gives
     * SCREEN_ORIENTATION_PORTRAIT, and 90 or 270 gives SCREEN_ORIENTATION_LANDSCAPE. For example,
     * a phone turned sideways reports ROTATION_90 and becomes fixed in landscape. Any other value
     * leaves the request unchanged.
     */
    private void controlOrientation() {
        int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /** Restore the host Activity's orientation captured at construction time. */
    private void restoreOrientation() {
        try {
            // A finishing or destroyed host is left alone, and any exception from the call is
            // printed and ignored.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.setRequestedOrientation(originalOrientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per dialog object, so the listener that is removed is exactly the one that was
     * added.
     */
    private final IAMPSActivityEvent activityEvent = new IAMPSActivityEvent() {
        @Override
        public void onActivityDestroy(Activity activity) {
            // The callback receives destroy events for every Activity, so only this dialog's own
            // host triggers a dismiss.
            if (activity == AMPSMixAdDialog.this.activity) {
                dismiss();
            }
        }

        @Override
        public void onActivityPause(Activity activity) {
        }

        @Override
        public void onActivityResume(Activity activity) {
        }

        @Override
        public void onActivityStop(Activity activity) {
        }

        @Override
        public void onActivityConfigurationChanged(boolean currentIsOrientationPortrait) {
            // 横竖屏切换，不进行其他操作
        }
    };

    private void registerActivityLifecycle() {
        try {
            // Posted so it runs after any removal already posted by an earlier dismiss().
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 注册生命周期回调
                        AMPSActivityLifecycleCallback.getInstance().addListener(activityEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActivityLifecycle() {
        try {
            // Removal is posted as well, so a dismiss that follows a registration still queued
            // from show() runs after that addition rather than before it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 取消注册生命周期回调
                        AMPSActivityLifecycleCallback.getInstance().removeListener(activityEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // Nothing is shown for a missing, finishing or destroyed host.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // 如果当前正在显示，先关闭之前的
        if (dialog != null && dialog.isShowing()) {
            // The earlier dialog is fully torn down first, which also posts a listener removal
            // before this show posts its new registration.
            dismiss();
        }

        // 创建新的 Dialog
        dialog = new Dialog(activity, R.style.TransparentActivityTheme) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // 拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false); // 不允许点击外部关闭

        // 创建内容容器
        contentView = new FrameLayout(activity);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        contentView.setLayoutParams(rootParams);
        contentView.setBackgroundColor(Color.parseColor("#80000000")); // 半透明黑色背景
        dialog.setContentView(contentView);

        // 设置窗口属性
        Window window = dialog.getWindow();
        if (window != null) {
            // The window fills the screen, and its own background is made transparent so that only
            // the container's tint shows.
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            // 设置窗口背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Runs after the constructor captured originalOrientation, so restoreOrientation returns
        // the host to its pre-show request.
        controlOrientation();

        // 设置监听器
        dialog.setOnShowListener(dialog1 -> showAd());
        // A dismiss from any path removes the lifecycle listener, not only a dismiss through
        // dismiss(), unless a newer dialog has already replaced this one.
        dialog.setOnDismissListener(dialog1 -> {
            // A null field means dismiss() already cleared it before this listener ran. A
            // different non-null dialog means show() replaced this one, and that newer dialog's
            // listener must stay registered.
            if (dialog == null || dialog1 == dialog) {
                unregisterActivityLifecycle();
            }
        });

        // 注册生命周期监听
        registerActivityLifecycle();

        // 显示 Dialog
        dialog.show();
    }

    private void showAd() {
        // The renderer draws into this dialog's container. Its dismiss callback routes every close
        // through dismiss().
        renderer = new AMPSMixAdRenderer(activity, contentView, mixAdapter, mUnifiedNativeItem);
        renderer.setDismissCallback(this::dismiss);
        renderer.showAd();
    }

    /**
     * Can be called more than once. A second call finds dialog and renderer null, but still
     * restores the orientation and posts another removal.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release references even if dismissing the Dialog throws.
            if (renderer != null) {
                // The renderer is cleaned up before its reference is dropped, so that it is
                // released whether or not the Dialog dismissed normally.
                renderer.cleanup();
                renderer = null;
            }
            dialog = null;
            contentView = null;
            // Restore host orientation after Dialog dismiss.
            restoreOrientation();
            unregisterActivityLifecycle();
        }
    }
}
