/*
 * Interface for a feed-style ad. It offers text, icon, logo and image URL getters for rendering,
 * the ad pattern, and download-ad details. Other methods bind the ad to a media view, a root
 * container (with views excluded from handling), clickable views and a close area with reasons,
 * plus a bind listener. Factory.create returns a UnifiedAdImpl built from the context, bid
 * response, ad config and event data.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;

import biz.dalrilor.adn.ad.publish.ad.unified.ASNPUnifiedPattern;
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedAdBindListener;
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedDownloadInfo;
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedExpressContainer;
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedMediaView;

import java.util.List;

/**
 * 信息流总接口
 *
 */

public interface UnifiedAd extends BaseAd {
    String getDesc();

    String getTitle();

    String getIconUrl();

    String getActionButtonText();

    String getAdLogoUrl();

    String getMainImageUrl();

    List<String> getImagesUrl();

    ASNPUnifiedPattern getAdPattern();

    /**
     * 是否是下载广告
     *
     * @return
     */
    boolean isDownloadAd();

    /**
     * 下载类广告信息
     *
     * @return
     */
    IUnifiedDownloadInfo getDownloadInfo();

    /**
     * 绑定广告到媒体容器
     * @param mediaView 媒体类容器
     */
    void bindAdToMediaView(Context context, ASNPUnifiedMediaView mediaView);

    /**
     * 绑定广告到根容器
     * @param rootView 广告主容器
     */
    void bindAdToRootContainer(Context context, ASNPUnifiedExpressContainer rootView, List<View> exceptionViews);

    /**
     * 绑定响应广告点击事件的View
     * @param actionableViews 用于响应点击事件的View。
     */
    void bindAdActionView(List<View> actionableViews);

    /**
     * 绑定关闭广告的交互区域
     *
     * @param closeViews
     * @param reasons
     */
    void bindNegativeFeedbackView(View closeViews, String[] reasons);

    /**
     * Sets the listener notified about binding.
     */
    void setBindAdListener(IUnifiedAdBindListener listener);

    class Factory {
        public static UnifiedAd create(Context context, BidResponse response, AdConfigBase adConfig, AdEventData eventData) {
            return new UnifiedAdImpl(context, response, adConfig, eventData);
        }
    }
}
