/*
 * Measures how long the user is away after an ad click and reports whether a time limit was
 * reached. start marks a click pending. Lifecycle callbacks from ActivityLifecycleMonitor record
 * when browsing begins, either on entering a landing page or on the app going to the background.
 * When the window regains focus, the elapsed time is added to a running total and compared with
 * limitSeconds: rewardCallback fires on success, or countdownCallback gets the seconds left.
 * release unregisters the listener and drops both callbacks.
 */
package biz.dalrilor.adn.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

public class RewardClickTracker {
    public ResultCallback<Boolean> rewardCallback = null;
    public ResultCallback<Integer> countdownCallback = null;
    /**
     * With 0, any focus return while a click is pending reaches the limit, because the total is
     * never negative.
     */
    public int limitSeconds = 0;
    public boolean clickPending = false;
    public boolean cancelled = false;
    /**
     * Accumulates across focus returns and is only ever added to, including by start.
     */
    public long totalBrowseTime = 0L;
    /**
     * 0 means no browsing start has been recorded for the pending click.
     */
    public long startBrowseTime = 0L;
    /**
     * Gates only the landing-page callbacks. onAppBackground and onWindowFocusChanged do not read
     * it.
     */
    public boolean enabled = true;
    public String requestId;
    public boolean reachedLanding = false;
    public boolean landingPageShown = false;
    public LifecycleListener lifecycleCallback = null;

    public RewardClickTracker() {
        lifecycleCallback = new LifecycleListener.Adapter() {
            @Override
            public void onEnterLandingPage() {
                super.onEnterLandingPage();
                if (Logger.isEnabled()) {
                    Logger.log("plgreward clicheck lpage1 bc=" + clickPending + ", bts=" + startBrowseTime+", cdp="+enabled);
                }
                if(!enabled)return;
                // A deep-link failure flag re-arms the pending click when the landing page is
                // entered.
                if((reachedLanding||landingPageShown)&&!clickPending) {
                    clickPending = true;
                }
                // Only the first start is kept. Later callbacks never move it while it is
                // non-zero.
                if (clickPending && startBrowseTime == 0) {
                    startBrowseTime = SystemClock.elapsedRealtime();
                }
                if (Logger.isEnabled()) {
                    Logger.log("plgreward clicheck lpage2 bc=" + clickPending + ", bts=" + startBrowseTime);
                }
                // The flags are consumed, so the next landing entry needs a fresh failure callback
                // to re-arm.
                landingPageShown = false;
                reachedLanding = false;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
            }

            @Override
            public void onDpFailEnterLandingPage(String reqId) {
                super.onDpFailEnterLandingPage(reqId);
                if (Logger.isEnabled()) {
                    Logger.log("plgreward clicheck onDpFailEnterLandingPage bc=" + clickPending + ", bts=" + startBrowseTime + ",rid=" + reqId + ", crequestId=" + requestId+",dpfCalc="+enabled);
                }
                // Acts only for this tracker's request id. TextUtils.equals also treats two nulls
                // as equal.
                if (TextUtils.equals(reqId, requestId)&&enabled) {
                    clickPending = true;
                    reachedLanding = true;
                }
            }

            @Override
            public void onAppBackground(int flag, long durationMs) {
                super.onAppBackground(flag, durationMs);
                // Going to the background starts timing too, if a click is pending.
                if (clickPending && startBrowseTime == 0) {
                    startBrowseTime = SystemClock.elapsedRealtime();
                }
                if (Logger.isEnabled()) {
                    Logger.log("plgreward clicheck onAppBackground bc=" + clickPending + ", bts=" + startBrowseTime);
                }
            }
        };
        // The listener stays registered from construction until release is called.
        ActivityLifecycleMonitor.INSTANCE.addListener(lifecycleCallback);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLimit(int seconds) {
        this.limitSeconds = seconds;
    }

    public void setRequestId(String reqId) {
        this.requestId = reqId;
    }

    public void setRewardCallback(ResultCallback<Boolean> callback) {
        this.rewardCallback = callback;
    }

    public void setCountdownCallback(ResultCallback<Integer> callback) {
        this.countdownCallback = callback;
    }

    public void start() {
        Logger.log("plgreward clicheck start");
        clickPending = true;
        startBrowseTime = 0;
        reachedLanding = false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            if (hasFocus) {
                if (Logger.isEnabled()) {
                    Logger.log("plgreward clicheck onWindowFocusChanged clickts=" + clickPending + ", startBrowsets=" + startBrowseTime + " cancel=" + cancelled+", ttbs="+ totalBrowseTime+", limit="+limitSeconds);
                }
                if(clickPending&&!cancelled){
                    long durationMs = 0;
                    // With no recorded start, the duration is 0, but the existing total is still
                    // compared with the limit.
                    if (startBrowseTime > 0) {
                        durationMs = SystemClock.elapsedRealtime() - startBrowseTime;
                    }
                    totalBrowseTime += durationMs;
                    long limitMs = limitSeconds * 1000;
                    if (Logger.isEnabled()) {
                        Logger.log("plgreward qget onWindowFocusChanged bdura=" + durationMs+",ttbs="+totalBrowseTime +", limitdura="+limitMs);
                    }
                    if (totalBrowseTime >= limitMs) {
                        if (rewardCallback != null) {
                            rewardCallback.onResult(true, 0, "");
                        }
                    } else {
                        // 剩余秒数向上取整
                        long remainingMs = limitMs - totalBrowseTime;
                        // Rounds up. With a 15 s limit and 12300 ms browsed, 2700 ms remain, which
                        // gives 2 + 1 = 3 seconds.
                        int remainingSeconds = (int) (remainingMs / 1000) + (remainingMs % 1000 > 0 ? 1 : 0);
                        if (countdownCallback != null) {
                            countdownCallback.onResult(remainingSeconds, 0, "");
                        }
                    }
                }
                // Any focus gain clears the pending click, so later returns add nothing until
                // start or a landing callback arms it again.
                clickPending = false;
                startBrowseTime = 0;
            }
        } catch (Throwable th) {
            Logger.log(th);
        }
    }

    public void release() {
        if (lifecycleCallback != null) {
            ActivityLifecycleMonitor.INSTANCE.removeListener(lifecycleCallback);
        }
        lifecycleCallback = null;
        rewardCallback = null;
        countdownCallback = null;
    }
}
