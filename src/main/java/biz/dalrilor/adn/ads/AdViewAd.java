/*
 * Wraps a factory-built ad view as a renderer. init builds the view once and links it back to this
 * object. getView prepares the view before handing it out. destroy tears it down and drops the
 * reference, so a later init builds a new view.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;

public class AdViewAd extends BaseAdRender {

    public AdView adView;

    public AdViewAd(AdData2 adData) {
        super(adData);
    }

    @Override
    public void init(Context context) {
        try {
            // Creates the view only when none exists, so repeated init calls keep the same view.
            if (adView == null) {
                adView = AdViewFactory.create(context, adData);
            }

            Logger.log("mAdView=" + adView);
            if (adView != null) {
                adView.setData(this);
            }
            // A null view from the factory is reported as a render failure.
            notifyRenderSuccess(adView);
        } catch (Throwable t) {
            // An exception during creation or setup is logged and swallowed, so no render result
            // is reported for that call.
            Logger.log(t);
        }
    }

    @Override
    public View getView() {
        AdView render = adView;
        if (render != null) {
            render.prepareView();
        }

        return adView;
    }

    @Override
    public void destroy() {
        try {
            super.destroy();

            AdRenderer render = adView;
            if (render != null) {
                render.adDestroy();
            }
            // Clearing the field lets a later init build a fresh view instead of reusing a
            // destroyed one.
            adView = null;
        } catch (Throwable t) {
            Logger.log(t);
        }
    }
}
