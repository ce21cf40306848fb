package biz.dalrilor.adn.ad.plugin.render;

/** Hears whether a plug-in render made its view. */
public interface ISPRenderListener {
    void adViewRenderSuccess(SPExpressView view);

    void adViewRenderFail(int code);
}
