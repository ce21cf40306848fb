package biz.dalrilor.adn.ad.publish.ad.unified;

/** The app a download ad offers. */
public interface IUnifiedDownloadInfo {
    String getPackageName();

    String getAppName();
}
