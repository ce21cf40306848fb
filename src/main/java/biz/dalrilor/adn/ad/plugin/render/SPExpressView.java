package biz.dalrilor.adn.ad.plugin.render;

/** A view that a plug-in render shows its ad in. */
public interface SPExpressView {
}
