/*
 * Base for ad renderers, holding one AdData2, a render listener and lifecycle flags. Subclasses
 * override the hooks (init, bindView, getView, createVideoController, isValid), whose defaults do
 * nothing, return null or return true. tryBegin lets only one render pass start.
 * notifyRenderSuccess turns the resulting view into a success or failure callback. destroy marks
 * both renderer and data as destroyed and drops the listener so no callback follows.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import biz.dalrilor.adn.ad.plugin.render.ISPAdListener;
import biz.dalrilor.adn.ad.plugin.render.ISPRenderListener;
import biz.dalrilor.adn.ad.plugin.render.ISPVideoConfig;
import biz.dalrilor.adn.ad.plugin.render.ISPVideoController;
import biz.dalrilor.adn.ad.plugin.render.ISPVideoListener;
import biz.dalrilor.adn.ad.plugin.render.SPExpressView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base renderer capability.
 */
public abstract class BaseAdRender {

    /**
     * Set by tryBegin and never cleared here, so a renderer renders at most once.
     */
    public boolean rendered = false;
    public boolean expired = false;
    public boolean destroyed = false;
    public Map<String, Object> extras = new HashMap<>();
    public ISPRenderListener renderListener;
    public AdData2 adData;

    public BaseAdRender(AdData2 adData) {
        this.adData = adData;
    }

    public void init(Context context) {
    }

    /**
     * The first call returns true and flips the flag; every later call returns false.
     */
    public boolean tryBegin() {
        if (rendered) {
            return false;
        }
        rendered = true;
        return true;
    }

    public void setRenderListener(ISPRenderListener listener) {
        renderListener = listener;
    }

    public void notifyRenderSuccess(SPExpressView view) {
        // With no listener, or after destroy cleared it, the outcome is silently dropped.
        if (renderListener == null) {
            return;
        }
        // A null view is reported as a failure with the RENDER_FAILED code instead of a success.
        if (view != null) {
            renderListener.adViewRenderSuccess(view);
        } else {
            renderListener.adViewRenderFail(AdErrorCode.RENDER_FAILED.code);
        }
    }

    public void bindView(ViewGroup container, List<View> clickableViews, ISPAdListener adListener) {
    }

    public boolean isValid() {
        return true;
    }

    public View getView() {
        return null;
    }

    public ISPVideoController createVideoController(ViewGroup videoContainer, ISPVideoConfig config, ISPVideoListener listener) {
        return null;
    }

    /**
     * Returns "" when there is no ad data.
     */
    public String getAdCodeId() {
        AdDataBase container = adData;
        if (container != null) {
            return container.getAdCodeId();
        }
        return "";
    }

    public AdData2 getAdData() {
        return adData;
    }

    /**
     * Release render resources and listeners.
     */
    public void destroy() {
        // Any throwable is swallowed, so destroy never fails its caller even if data or logging
        // throws.
        try {
            destroyed = true;
            if (adData != null) {
                adData.setDestroyed(true);
            }
            // Clearing the listener makes later notifyRenderSuccess calls no-ops.
            renderListener = null;
            // The ad code id and the data's call-when-destroy flag are only logged when logging is
            // enabled.
            if (Logger.isEnabled()) {
                AdDataBase container = adData;
                boolean callWhenDty = container != null && container.isCallWhenDestroy();
                Logger.log("plg call destroy adCodeId=" + getAdCodeId() + ", callwhendty=" + callWhenDty);
            }
        } catch (Throwable e) {
        }
    }
}
