/*
 * Full-screen Activity that hosts one mix reward ad for a space id. The static startActivity
 * records the launching host and space id, finishes a running instance for the same id, and starts
 * this Activity in a new task. onCreate reads the adapter and item for that id from MixAdManager.
 * It then registers a host-destroy listener, Back blocking and a container-close callback, and
 * posts the rendering. The statics sCurrent and sHostActivityRef are shared across instances.
 * onDestroy clears them only while they still belong to this instance, so a newer launch keeps its
 * own values. An instance recreated from saved state finishes immediately.
 */
package xyz.calretra.amps.mediation.mixad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.lang.ref.WeakReference;

import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.init.AMPSActivityLifecycleCallback;
import xyz.calretra.amps.init.inter.IAMPSActivityEvent;
import xyz.calretra.amps.tool.AMPSLogUtil;

public class AMPSMixRewardActivity extends Activity {
    private static final String TAG = "AMPSMixRewardActivity";

    private FrameLayout contentView;
    private AMPSMixAdRenderer renderer;
    private OnBackInvokedCallback mOnBackInvokedCallback;
    private AMPSBaseAdapter mixAdapter;
    private AMPSUnifiedNativeItem mixItem;
    /**
     * Replaced in onCreate by the intent extra, which can be null when the extra is missing.
     */
    private String spaceId = "";

    // 容器关闭时结束本 Activity 的回调，onDestroy 按引用移除。
    private Runnable mRegisteredCloseCallback;

    // 当前显示的 MixRewardActivity。
    private static volatile AMPSMixRewardActivity sCurrent;
    // 最近一次拉起 mix 广告的宿主 Activity。
    private static volatile WeakReference<Activity> sHostActivityRef;
    /**
     * Compared in startActivity to decide whether the running instance belongs to the same space
     * id.
     */
    private static String sCurrentSpaceId = "";

    // 宿主生命周期监听器，以及创建时的宿主引用快照。
    private IAMPSActivityEvent activityEvent;
    private WeakReference<Activity> mHostRefSnapshot;


    // 横竖屏控制
    private void controlOrientation() {
        // Same mapping as the dialog variant: rotation 0 or 180 gives portrait, and 90 or 270
        // gives landscape. Here it locks this Activity, not the host.
        int orientation = getWindowManager().getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * For example, launching space "A" twice finishes the first instance before starting the
     * second. Launching "B" after "A" leaves the first one running. A null spaceId skips the check
     * and is stored as "".
     */
    public static void startActivity(Activity context, String spaceId){
        try {
            if (spaceId != null && spaceId.equals(sCurrentSpaceId)) {
                finishCurrent();
            }
            sCurrentSpaceId         = spaceId != null ? spaceId : "";
            // Each new Activity copies this reference in its onCreate. A later launch therefore
            // does not change which host an existing instance watches.
            sHostActivityRef = new WeakReference<Activity>(context);

            Intent intent = new Intent(context, AMPSMixRewardActivity.class);
            intent.putExtra("spaceId", spaceId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 主动结束当前 MixRewardActivity。
     */
    public static void finishCurrent() {
       try {
           // The volatile field is read once, so the checks and the finish act on the same
           // instance.
           AMPSMixRewardActivity current = sCurrent;
           if (current != null && !current.isFinishing()) {
               // finish 后由 onDestroy 完成清理
               current.finishWithCountdownStopped();
           }
           // Cleared even if the instance was already finishing. onDestroy's identity check then
           // leaves the field alone.
           sCurrent = null;
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * The reward countdown stops at once rather than waiting for onDestroy to clean up the
     * renderer.
     */
    private void finishWithCountdownStopped() {
        try {
            if (renderer != null) {
                renderer.stopRewardCountdown();
            }
            if (!isFinishing()) {
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 订阅宿主 Activity 生命周期：宿主销毁时同时结束本 Activity。
     */
    private void registerActivityLifecycle() {
        try {
            // Matches against the snapshot taken in onCreate, not the static reference, so only
            // the host that launched this instance can close it.
            activityEvent = new IAMPSActivityEvent() {
                @Override
                public void onActivityDestroy(Activity destroyed) {
                    try {
                        Activity host = (mHostRefSnapshot != null) ? mHostRefSnapshot.get() : null;
                        if (host != null && host == destroyed && !isFinishing()) {
                            AMPSLogUtil.d(TAG, "host activity destroyed, finish mix reward activity");
                            finishWithCountdownStopped();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override public void onActivityPause(Activity activity) {}
                @Override public void onActivityResume(Activity activity) {}
                @Override public void onActivityStop(Activity activity) {}
                @Override public void onActivityConfigurationChanged(boolean currentIsOrientationPortrait) {}
            };
          // Added immediately. Only the removal is posted to the main looper.
          AMPSActivityLifecycleCallback.getInstance().addListener(activityEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActivityLifecycle() {
        try {
            // The field is cleared first so a repeated call returns early. The local copy is what
            // the posted runnable removes.
            IAMPSActivityEvent event = activityEvent;
            activityEvent = null;
            if (event == null) { return; }
            // 投递到主线程再移除
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AMPSActivityLifecycleCallback.getInstance().removeListener(event);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMixAd() {
        try {
            // With no adapter for this space id, the Activity closes without rendering.
            if (mixAdapter == null) {
                finish();
                return;
            }
            boolean isUnifiedNative = mixAdapter instanceof AMPSUnifiedNativeAdapter;
            renderer = new AMPSMixAdRenderer(this, contentView, mixAdapter, mixItem, isUnifiedNative);
            // A close from the renderer finishes the Activity directly, and the renderer is
            // cleaned up in onDestroy.
            renderer.setDismissCallback(this::finish);
            if (isUnifiedNative) {
                // 原生类广告由渲染器触发奖励回调
                renderer.setRewardCallback(() -> MixAdManager.getInstance().triggerMixReward(spaceId));
            }
            renderer.showAd();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 系统重建 Activity 时直接结束自身
            if (savedInstanceState != null) {
                finish();
                return;
            }

            // Published so that finishCurrent and a relaunch for the same space id can reach this
            // instance.
            sCurrent         = this;
            // A snapshot of the host launch reference, used by the destroy listener and compared
            // in onDestroy.
            mHostRefSnapshot  = sHostActivityRef;

            spaceId = getIntent() != null ? getIntent().getStringExtra("spaceId") : "";

            contentView = new FrameLayout(this);
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            contentView.setLayoutParams(rootParams);
            contentView.setBackgroundColor(Color.BLACK);
            setContentView(contentView);

            controlOrientation();

            // 接入 Activity 生命周期：宿主销毁时同步关闭。
            registerActivityLifecycle();

            // Both values are looked up by spaceId. A null adapter is handled when showMixAd runs.
            mixAdapter = MixAdManager.getInstance().getMixAdapter(spaceId);
            mixItem = MixAdManager.getInstance().getMixItem(spaceId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mOnBackInvokedCallback =  new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        // 屏蔽返回键，防止手势或系统按鍵穿透导致意外关闭
                    }
                };
                // On API 33 and above this empty callback consumes back gestures. onKeyDown and
                // onBackPressed cover older paths.
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,mOnBackInvokedCallback);
            }
            // The exact Runnable is kept so that onDestroy removes the same object it registered.
            mRegisteredCloseCallback = this::finishWithCountdownStopped;
            MixAdManager.getInstance().addMixContainerCloseCallback(spaceId,mRegisteredCloseCallback);
            // Posted so rendering starts after onCreate returns and the container has been set as
            // content.
            contentView.post(this::showMixAd);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 屏蔽返回键，防止系统按键穿透导致意外关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键，防止系统按键穿透导致意外关闭
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty so the default finish on Back never runs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Activity 生命周期结束：释放 renderer 与回调，并清空宿主弱引用和全局单例指针。
     */
    @Override
    public void onDestroy() {
        // The base teardown runs first, then this instance's registrations are released one by
        // one, each guarded.
        super.onDestroy();
        try {
            if (renderer != null) {
                renderer.cleanup();
                renderer = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mOnBackInvokedCallback != null) {

                try {
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mOnBackInvokedCallback);
                }catch (Exception e){
                    e.printStackTrace();
                }
                mOnBackInvokedCallback = null;
            }
            // The close callback is removed only when there is a non-empty spaceId.
            if (spaceId != null && !spaceId.isEmpty() && mRegisteredCloseCallback != null) {
                MixAdManager.getInstance().removeMixContainerCloseCallback(spaceId,mRegisteredCloseCallback);
                mRegisteredCloseCallback = null;
            }
            // 只有本 Activity 还是当前实例时才清空，避免覆盖新进来的 Activity。
            if (sCurrent == this) {
                sCurrent = null;
            }
            // sHostActivityRef 只有与自己的快照一致时才清理。
            if (sHostActivityRef == mHostRefSnapshot) {
                sHostActivityRef = null;
            }
            unregisterActivityLifecycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
