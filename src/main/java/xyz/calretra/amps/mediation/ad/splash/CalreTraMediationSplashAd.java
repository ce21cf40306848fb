/*
 * Wraps a splash ad whose loading and showing go through a CalreTraMediationSplashOpenApiManager,
 * and forwards that manager's events to the base-class onAd* handlers. Three kinds of manager are
 * built. The main one reports to this object. The auto-preload and preload ones use anonymous
 * listeners that only record preload info or drop their reference. When the ad is shown, a
 * complaint button is built into the container given to show() and is passed to the listener.
 * After a load failure or a dismissal, a punchline ad may be started from the global mediation
 * share list.
 */
package xyz.calretra.amps.mediation.ad.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import xyz.calretra.amps.ad.splash.AMPSSplashLoadEventListener;
import xyz.calretra.amps.base.CalreTraMediationBaseAd;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.AMPSAdSourceDataProvider;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.manager.inter.IAMPSAdGeneralListener;
import xyz.calretra.amps.mediation.share.PunchlineAdManager;
import xyz.calretra.amps.model.AMPSGlobalModel;
import xyz.calretra.amps.model.config.response.MediationModel;
import xyz.calretra.amps.model.config.response.SpaceModel;
import xyz.calretra.amps.tool.complaint.AMPSComplaintManager;
import xyz.calretra.amps.tool.complaint.AMPSComplaintReportContext;

public class CalreTraMediationSplashAd extends CalreTraMediationBaseAd implements AMPSSplashLoadEventListener {

    private ViewGroup mAdContainer;

    public CalreTraMediationSplashAd(Context context, AMPSRequestParameters parameters,AMPSSplashLoadEventListener loadEventListener) {
        super(context, parameters, loadEventListener);
        // Kept on this instance because onAmpsAdShow casts this field to IAMPSAdGeneralListener to
        // deliver the complaint button and complaint results.
        this.loadEventListener = loadEventListener;
    }

    @Override
    public void destroy() {
        // The container reference is dropped before the base teardown, so this object no longer
        // holds the caller's view after destroy.
        mAdContainer = null;
        super.destroy();
    }

    @Override
    public CalreTraMediationBaseOpenApiManager getAMPSOpenApiManager() {
        // The main manager reports to this object, so its events arrive in the onAmps* methods
        // below.
        return new CalreTraMediationSplashOpenApiManager(mContext, parameters, this);
    }

    @Override
    public CalreTraMediationBaseOpenApiManager getAutoPreloadManager(Context context, AMPSRequestParameters parameters) {
        // On load it records the auto-preload info and then releases mAutoPreloadManager. A
        // failure only releases it. Show, click and dismiss are ignored here.
        return new CalreTraMediationSplashOpenApiManager(context, parameters, new AMPSSplashLoadEventListener() {
            @Override
            public void onAmpsAdLoaded() {
                addAutoPreloadAdInfo();
                mAutoPreloadManager = null;
            }

            @Override
            public void onAmpsAdFailed(AMPSError error) {
                mAutoPreloadManager = null;
            }

            @Override
            public void onAmpsAdShow() {
            }

            @Override
            public void onAmpsAdClicked() {
            }

            @Override
            public void onAmpsAdDismiss() {
            }
        });
    }

    @Override
    public CalreTraMediationBaseOpenApiManager getPreloadAMPSOpenApiManager(Context context, AMPSRequestParameters parameters) {
        // Unlike the auto-preload listener, a successful load keeps mAdPreLoadManager. Only a
        // failure clears it.
        return new CalreTraMediationSplashOpenApiManager(context, parameters, new AMPSSplashLoadEventListener() {
            @Override
            public void onAmpsAdLoaded() {
                addPreLoadAdInfo();
            }

            @Override
            public void onAmpsAdFailed(AMPSError error) {
                mAdPreLoadManager = null;
            }

            @Override
            public void onAmpsAdShow() {
            }

            @Override
            public void onAmpsAdClicked() {
            }

            @Override
            public void onAmpsAdDismiss() {
            }
        });
    }

    @Override
    public void onAmpsAdLoaded() {
        onAdLoaded();
    }

    @Override
    public void onAmpsAdFailed(AMPSError error) {
        // The failure is reported first. The punchline check runs afterwards and does nothing
        // unless the space's load strategy allows it.
        onAdFailed(error);
        loadSplashPunchLine();
    }

    @Override
    public void onAmpsAdShow() {
        AMPSComplaintManager instance = AMPSComplaintManager.getInstance();
        Context context = mContext;
        ViewGroup adContainer = mAdContainer;
        // The complaint context comes from the current load manager, or is null when there is
        // none.
        AMPSComplaintReportContext complaintReportContext = mAdLoadManager != null ? mAdLoadManager.getComplaintContext() : null;
        // The button is placed in the container saved by show(). Its callback forwards the
        // complaint id to the listener when a listener exists.
        View complaintButton = instance.tryCreateComplaintButton(this, context, adContainer,
                "2", true, complaintReportContext, complaintId -> {
            if (loadEventListener != null) {
                ((IAMPSAdGeneralListener) loadEventListener).onAmpsComplaintSuccess(complaintId);
            }
        });
        // The plain show event goes out first. The listener then gets the second onAmpsAdShow
        // overload, and only if a button was actually created.
        onAdShow();
        if (complaintButton != null && loadEventListener != null) {
            ((IAMPSAdGeneralListener) loadEventListener).onAmpsAdShow(complaintButton);
        }
    }

    @Override
    public void onAmpsAdClicked() {
        onAdClicked();
    }

    @Override
    public void onAmpsAdDismiss() {
        // The cleanup steps are wrapped so that an exception in any of them still lets onAdDismiss
        // below run.
        try {
            AMPSComplaintManager.getInstance().onSplashAdDismissed();
            autoRefreshAd();
            loadSplashPunchLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onAdDismiss();
    }

    @Override
    public void refreshListener() {
        super.refreshListener();
        ((CalreTraMediationSplashOpenApiManager)mAdLoadManager).refreshLoadEventListener(this);
    }

    public void show(ViewGroup adContainer) {
        // Saved before showing so that onAmpsAdShow can attach the complaint button to the same
        // container.
        mAdContainer = adContainer;
        if (mAdLoadManager == null) {
            // With no load manager, nothing is shown and the no-argument failure handler runs
            // instead.
            onAdFailed();
        } else {
            mAdLoadManager.show(adContainer);
        }
    }

    /**
     * Each missing level of configuration makes it return quietly, and any exception is printed
     * and swallowed. For example, a load strategy whose getIsPunchline() is 0 stops at the third
     * check.
     */
    private void loadSplashPunchLine() {
        try {
            SpaceModel dispatcherModel = AMPSAdSourceDataProvider.getInstance().buildDispatcherModel(parameters);
            if (dispatcherModel == null) {
                return;
            }

            if (dispatcherModel.getLoadStrategy() == null) {
                return;
            }

            if (dispatcherModel.getLoadStrategy().getIsPunchline() != 1) {
                return;
            }

            AMPSGlobalModel amsGlobalModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
            if (amsGlobalModel == null || amsGlobalModel.getConfigureResponseModel() == null) {
                return;
            }

            MediationModel mediationModel = amsGlobalModel.getConfigureResponseModel().getMediation();
            if (mediationModel == null) {
                return;
            }

            List<SpaceModel> shareList = mediationModel.getShareList();
            if (shareList == null || shareList.isEmpty()) {
                return;
            }

            // Only the first share-list entry whose ad type equals "9" is used, and the loop stops
            // there. The manager receives the result of deepCopy() rather than the list entry
            // itself. An entry with a null ad type throws at equals, and the catch below ends the
            // search.
            for (SpaceModel item : shareList) {
                if (item.getAdType().equals("9")) {
                    SpaceModel newAdmodel = item.deepCopy();
                    PunchlineAdManager.getInstance().initPunchlineAd(newAdmodel);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
