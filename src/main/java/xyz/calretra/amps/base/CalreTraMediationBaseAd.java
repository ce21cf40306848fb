package xyz.calretra.amps.base;

import android.content.Context;

import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.manager.inter.AMPSAdEventListener;
import xyz.calretra.amps.manager.inter.AMPSLoadEventListener;

/**
 * An ad of one format for one space, as a host app holds it: loadAd loads it (or takes an ad that
 * preload or the automatic refresh already loaded), and its events reach the host's listener. The
 * format says which manager loads it.
 */
public abstract class CalreTraMediationBaseAd {
    protected Context mContext;
    protected AMPSRequestParameters parameters;
    protected AMPSLoadEventListener loadEventListener;
    protected CalreTraMediationBaseOpenApiManager mAdLoadManager;
    protected CalreTraMediationBaseOpenApiManager mAutoPreloadManager;
    protected CalreTraMediationBaseOpenApiManager mAdPreLoadManager;
    /** A manager that has loaded an ad ahead of loadAd. */
    private CalreTraMediationBaseOpenApiManager mReadyManager;

    public CalreTraMediationBaseAd(Context context, AMPSRequestParameters parameters, AMPSLoadEventListener listener) {
        this.mContext = context;
        this.parameters = parameters;
        this.loadEventListener = listener;
    }

    public abstract CalreTraMediationBaseOpenApiManager getAMPSOpenApiManager();

    public abstract CalreTraMediationBaseOpenApiManager getAutoPreloadManager(Context context, AMPSRequestParameters requestParameters);

    public abstract CalreTraMediationBaseOpenApiManager getPreloadAMPSOpenApiManager(Context context, AMPSRequestParameters requestParameters);

    public void loadAd() {
        if (mAdLoadManager != null) {
            mAdLoadManager.destroy();
        }
        if (mReadyManager != null) {
            mAdLoadManager = mReadyManager;
            mReadyManager = null;
            refreshListener();
            onAdLoaded();
            return;
        }
        mAdLoadManager = getAMPSOpenApiManager();
        mAdLoadManager.loadAd();
    }

    /** Loads the next ad ahead, for a later loadAd. */
    public void preload() {
        mAdPreLoadManager = getPreloadAMPSOpenApiManager(mContext, parameters);
        mAdPreLoadManager.loadAd();
    }

    /** Loads the next ad once this one is gone, for a later loadAd. */
    public void autoRefreshAd() {
        mAutoPreloadManager = getAutoPreloadManager(mContext, parameters);
        mAutoPreloadManager.loadAd();
    }

    protected void addPreLoadAdInfo() {
        mReadyManager = mAdPreLoadManager;
        mAdPreLoadManager = null;
    }

    protected void addAutoPreloadAdInfo() {
        mReadyManager = mAutoPreloadManager;
    }

    /** Points the loading manager's events at this ad; a format whose manager keeps a typed listener overrides it. */
    public void refreshListener() {
    }

    protected void onAdLoaded() {
        if (loadEventListener instanceof AMPSAdEventListener) {
            ((AMPSAdEventListener) loadEventListener).onAmpsAdLoaded();
        }
    }

    protected void onAdFailed(AMPSError error) {
        if (loadEventListener != null) {
            loadEventListener.onAmpsAdFailed(error);
        }
    }

    /** Nothing was loaded to show. */
    protected void onAdFailed() {
        onAdFailed(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.toError());
    }

    protected void onAdShow() {
        if (loadEventListener != null) {
            loadEventListener.onAmpsAdShow();
        }
    }

    protected void onAdClicked() {
        if (loadEventListener instanceof AMPSAdEventListener) {
            ((AMPSAdEventListener) loadEventListener).onAmpsAdClicked();
        }
    }

    protected void onAdDismiss() {
        if (loadEventListener != null) {
            loadEventListener.onAmpsAdDismiss();
        }
    }

    public void destroy() {
        for (CalreTraMediationBaseOpenApiManager manager : new CalreTraMediationBaseOpenApiManager[]{mAdLoadManager, mAutoPreloadManager, mAdPreLoadManager, mReadyManager}) {
            if (manager != null) {
                manager.destroy();
            }
        }
        mAdLoadManager = mAutoPreloadManager = mAdPreLoadManager = mReadyManager = null;
    }
}
