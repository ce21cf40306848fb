package biz.dalrilor.adn.ad.plugin.render;

/** Controls the video of a plug-in rendered ad. */
public interface ISPVideoController {
}
