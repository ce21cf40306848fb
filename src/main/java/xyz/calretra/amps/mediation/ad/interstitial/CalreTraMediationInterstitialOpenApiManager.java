/*
 * Extends the base open-API manager for interstitials with skip and video callbacks and a mix-ad
 * dialog. showMixAd replaces any existing dialog with a new one built from the adapter and item.
 * onAdDismiss closes the dialog only when the winning source's ad type differs from the space's.
 * destroy dismisses it on the main thread. The show and dismiss callbacks also notify
 * EstimatePeakAdShowManager, keyed by space id.
 */
package xyz.calretra.amps.mediation.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import xyz.calretra.amps.ad.interstitial.AMPSInterstitialLoadEventListener;
import xyz.calretra.amps.ad.interstitial.adapter.AMPSInterstitialAdAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.mediation.mixad.AMPSMixAdDialog;
import xyz.calretra.amps.tool.estimatepeak.EstimatePeakAdShowManager;

public class CalreTraMediationInterstitialOpenApiManager extends CalreTraMediationBaseOpenApiManager implements AMPSInterstitialAdAdapterListener {
    /**
     * Interstitial-specific listener for the skip and video events; it may be null and is replaced
     * by refreshLoadEventListener.
     */
    private AMPSInterstitialLoadEventListener ampsIntersititialLoadEventListener;
    private AMPSMixAdDialog mMixAdDialog;
    public CalreTraMediationInterstitialOpenApiManager(Context context , AMPSRequestParameters parameters, AMPSInterstitialLoadEventListener eventListener){
        super(context , parameters , eventListener);
        this.ampsIntersititialLoadEventListener = eventListener;
    }


    @Override
    public void destroy() {
        // Copies the dialog and clears the field before posting, so the runnable keeps its own
        // reference and later calls see no dialog.
        final AMPSMixAdDialog dialog = this.mMixAdDialog;
        this.mMixAdDialog = null;
        if(dialog != null){
            // Posts the dismissal to the main looper, where Android view work must run, so destroy
            // works from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {


                public void run() {
                    try{
                        dialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
        super.destroy();
    }

    @Override
    public void onAdDismiss(AMPSBaseAdapter baseAdapter) {
        super.onAdDismiss(baseAdapter);
        try{
            EstimatePeakAdShowManager.getInstance().removeNativeView(false);
            EstimatePeakAdShowManager.getInstance().onInterstitialAdShow(mSpaceId);
            // When the winner's ad type equals the space's type, the dialog is left open.
            if(!getWinAdSourceModel().getAdType().equals( mSpaceModel.getAdType())){
                if(mMixAdDialog != null){
                    mMixAdDialog.dismiss();
                    mMixAdDialog = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShow(AMPSBaseAdapter baseAdapter) {
        super.onAdShow(baseAdapter);
        try{
            // Errors from the peak manager are only printed, so the base show handling has already
            // run.
            EstimatePeakAdShowManager.getInstance().onInterstitialNativeAdShow(mSpaceId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSkippedAd() {
        if(ampsIntersititialLoadEventListener != null){
            ampsIntersititialLoadEventListener.onAmpsSkippedAd();
        }
    }


    @Override
    public void onVideoPlayEnd() {
        if(ampsIntersititialLoadEventListener != null){
            ampsIntersititialLoadEventListener.onAmpsVideoPlayEnd();
        }
    }


    @Override
    public void onVideoPlayStart() {
        if(ampsIntersititialLoadEventListener != null){
            ampsIntersititialLoadEventListener.onAmpsVideoPlayStart();
        }
    }

    public void refreshLoadEventListener(AMPSInterstitialLoadEventListener eventListener){
        // Updates both this typed field and the listener held by the base class.
        this.ampsIntersititialLoadEventListener = eventListener;
        refreshListener(eventListener);
    }


    @Override
    public void showMixAd(AMPSBaseAdapter baseAdapter , Activity activity) {
        try{
            // Dismisses any previous dialog first, so at most one dialog is referenced at a time.
            if(mMixAdDialog != null){
                mMixAdDialog.dismiss();
                mMixAdDialog = null;
            }
            mMixAdDialog = new AMPSMixAdDialog(activity ,baseAdapter, item);
            mMixAdDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
