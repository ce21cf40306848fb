/*
 * Contract for a container that holds a UnifiedExpressView root, binds an AdCard, keeps a scope
 * view ID, a layer, and visible and enabled flags, and reports shown and hidden events by resource
 * ID through registered callbacks.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

public interface ExpressContainer {
    String getScopeViewID();

    void setExpressRoot(UnifiedExpressView expressView);

    UnifiedExpressView getExpressRoot();

    Context getContext();

    int getLayer();

    void addCallback(ExpressCallback expressCallback);

    void bindCard(AdCard ad);

    void refresh();

    void setScopeViewID(String scopeViewID);

    void setVisibleFlag(boolean visibleFlag);

    void setEnabledFlag(boolean enabledFlag);

    interface ExpressCallback {

        void onShown(String resourceId);

        void onHidden(String resourceId);
    }


    void attachListener(ExpressInteractionListener expressContainerInteractionListener);
}
