/*
 * Wraps a banner ad and forwards load, show, click, dismiss and failure callbacks from a banner
 * open-API manager to the base ad's handlers. It builds three managers. The main one reports to
 * this object. The auto-preload and preload managers use anonymous listeners that record loaded ad
 * info and clear their own field on failure; the auto-preload listener also clears its field after
 * a load. show stores the container before delegating, so that onAmpsAdShow can place the
 * complaint button in it; a null mAdLoadManager at show time is reported as a failure.
 */
package xyz.calretra.amps.mediation.ad.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import xyz.calretra.amps.ad.banner.AMPSBannerLoadEventListener;
import xyz.calretra.amps.base.CalreTraMediationBaseAd;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.manager.inter.AMPSLoadEventListener;
import xyz.calretra.amps.manager.inter.IAMPSAdGeneralListener;
import xyz.calretra.amps.tool.complaint.AMPSComplaintManager;
import xyz.calretra.amps.tool.complaint.AMPSComplaintReportContext;

public class CalreTraMediationBannerAd extends CalreTraMediationBaseAd implements AMPSBannerLoadEventListener {
    /**
     * Container passed to show; onAmpsAdShow passes it to the complaint manager, and destroy
     * clears it.
     */
    private ViewGroup mAdContainer;
    public CalreTraMediationBannerAd(Context context, AMPSRequestParameters ampsRequestParameters, AMPSBannerLoadEventListener ampsBannerLoadEventListener) {
        super(context, ampsRequestParameters, ampsBannerLoadEventListener);
    }

    @Override
    public void destroy() {
        // Releases the container reference held since show before the base cleanup runs.
        this.mAdContainer = null;
        super.destroy();
    }

    @Override
    public CalreTraMediationBaseOpenApiManager getAMPSOpenApiManager() {
        // The main manager uses this object as its listener, so its events arrive at the onAmps
        // methods below.
        return new CalreTraMediationBannerOpenApiManager(mContext, parameters, this);
    }

    @Override
    public CalreTraMediationBaseOpenApiManager getAutoPreloadManager(Context context, AMPSRequestParameters requestParameters) {
        return new CalreTraMediationBannerOpenApiManager(context, requestParameters, new AMPSBannerLoadEventListener() {


            public void onAmpsAdFailed(AMPSError error) {
                // Clears the field on failure so no finished auto-preload manager stays
                // referenced.
                mAutoPreloadManager = null;
            }

            public void onAmpsAdLoaded() {
                // Records the loaded ad info before dropping the manager reference.
                addAutoPreloadAdInfo();
                mAutoPreloadManager = null;
            }


            public void onAmpsAdClicked() {

            }


            public void onAmpsAdDismiss() {

            }


            public void onAmpsAdShow() {

            }
        });
    }

    @Override
    public CalreTraMediationBaseOpenApiManager getPreloadAMPSOpenApiManager(Context context, AMPSRequestParameters requestParameters) {
        return new CalreTraMediationBannerOpenApiManager(context, requestParameters, new AMPSBannerLoadEventListener() {

            public void onAmpsAdFailed(AMPSError error) {
                // Only failure clears the preload field; a successful load leaves
                // mAdPreLoadManager set.
                mAdPreLoadManager = null;
            }

            public void onAmpsAdLoaded() {
                // Unlike the auto-preload listener, this does not clear the manager after
                // recording the info.
                addPreLoadAdInfo();
            }


            public void onAmpsAdClicked() {

            }


            public void onAmpsAdDismiss() {

            }


            public void onAmpsAdShow() {

            }
        });
    }

    public void onAmpsAdClicked() {
        onAdClicked();
    }

    public void onAmpsAdDismiss() {
        onAdDismiss();
    }

    public void onAmpsAdFailed(AMPSError ampsError) {
        onAdFailed(ampsError);
    }

    public void onAmpsAdLoaded() {
        onAdLoaded();
    }

    public void onAmpsAdShow() {
        // Creates or refreshes the complaint button inside mAdContainer, passing the load
        // manager's complaint context, or null when there is no manager. Complaint results go to
        // loadEventListener through a cast to IAMPSAdGeneralListener, so that listener must
        // implement that interface.
        View complaintView = AMPSComplaintManager.getInstance().tryCreateOrRefreshCarouselButton(this, mContext , mAdContainer , "4" , false , mAdLoadManager!= null ? mAdLoadManager.getComplaintContext() : null , complaintData -> {
            if(loadEventListener != null){
                ((IAMPSAdGeneralListener)loadEventListener).onAmpsComplaintSuccess(complaintData);
            }
        });

        onAdShow();

        // A second show callback that carries the view is sent only when a complaint button was
        // produced.
        if(complaintView != null && loadEventListener != null){
            ((IAMPSAdGeneralListener)loadEventListener).onAmpsAdShow(complaintView);
        }
    }

    public void refreshListener(){
        if(mAdLoadManager != null){
            // Rebinds the current load manager's events to this object.
            mAdLoadManager.refreshListener(this);
        }
    }

    public void show(ViewGroup adContainer){
        // The container is stored before the null check, so it is set even when the call fails.
        this.mAdContainer = adContainer;
        if(mAdLoadManager == null){
            onAdFailed();
            return;
        }
        mAdLoadManager.show(adContainer);
    }
}
