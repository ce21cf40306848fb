package biz.dalrilor.adn.ad.plugin.render;

/** How a plug-in rendered ad plays its video. */
public interface ISPVideoConfig {
}
