/*
 * Forwards render events to a bound RenderCallback, but only while the tracker is active. bind
 * links the callback both ways, activate enables forwarding, and deactivate or reset stops it;
 * reset also drops the callback.
 */
package biz.dalrilor.adn.ads;

import android.view.View;

public class ViewRenderCallback implements AdTracker<RenderCallback, Object, RenderData> {

    public boolean active = false;
    public RenderCallback renderCallback;

    /**
     * Each state maps to one callback method; any other event, or an event arriving while inactive
     * or unbound, is ignored.
     */
    public void onRenderEvent(PlayEvent pPlayEvent, View pView, RenderData pData) {
        if (active && null != renderCallback) {
            if (pPlayEvent == RenderCallback.RenderState.RENDER_FAILED) {
                renderCallback.renderFailed();
            }
            if (pPlayEvent == RenderCallback.RenderState.RENDER_SUCCESS) {
                renderCallback.renderSuccess();
            }
            if (pPlayEvent == RenderCallback.RenderState.SINGLE_VIEW_RENDERED) {
                renderCallback.onViewRendered(pData);
            }
        }
    }

    @Override
    public void activate() {
        active = true;
    }

    public void reset() {
        active = false;
        renderCallback = null;
    }

    @Override
    public void bind(RenderCallback pProvider) {
        renderCallback = pProvider;
        // Registers this tracker on the provider, so the provider can send render events back
        // through onRenderEvent.
        pProvider.setTracker(this);
    }

    /**
     * Stops forwarding; the argument is ignored and the bound callback is kept, unlike reset.
     */
    public void deactivate(Object pData) {
        active = false;
    }
}
