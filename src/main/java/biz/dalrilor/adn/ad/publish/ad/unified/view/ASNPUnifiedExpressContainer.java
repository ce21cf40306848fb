/*
 * A unified express ad view that behaves like its parent, except that loadAd also starts the
 * parent's monitor after issuing the request. Every constructor passes straight through to the
 * parent.
 */
package biz.dalrilor.adn.ad.publish.ad.unified.view;

import android.content.Context;
import android.util.AttributeSet;

import biz.dalrilor.adn.ads.AdLoadListener;
import biz.dalrilor.adn.ads.AdRequestData;
import biz.dalrilor.adn.ads.UnifiedExpressView;
import biz.dalrilor.adn.ads.VideoListener;

public class ASNPUnifiedExpressContainer extends UnifiedExpressView {

    public ASNPUnifiedExpressContainer(Context context, String adPosId) {
        super(context, adPosId);
    }

    @Override
    public void loadAd(AdRequestData requestData, AdLoadListener loadListener, final VideoListener videoListener) {
        super.loadAd(requestData, loadListener, videoListener);

        // Runs only after super.loadAd returns, so if that call throws, the monitor never starts.
        getMonitor().start();
    }

    /**
     * The attribute-set constructors follow the Android view constructor pattern used for layout
     * inflation, and unlike the adPosId constructor they take no position id.
     */
    public ASNPUnifiedExpressContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ASNPUnifiedExpressContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ASNPUnifiedExpressContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
