package biz.dalrilor.adn.ad.plugin.render;

/** Hears the video of a plug-in rendered ad. */
public interface ISPVideoListener {
}
