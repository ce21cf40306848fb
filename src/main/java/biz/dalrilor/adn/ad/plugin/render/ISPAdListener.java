package biz.dalrilor.adn.ad.plugin.render;

/** Hears the events of a plug-in rendered ad. */
public interface ISPAdListener {
}
