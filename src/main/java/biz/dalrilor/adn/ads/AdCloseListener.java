/*
 * Reports an ad-close event, passing along the clicked view and its slide distance, whenever the
 * base click listener calls onClick.
 */
package biz.dalrilor.adn.ads;

import android.view.View;

/**
 * 广告关闭-点击监听
 */
public class AdCloseListener extends BaseClickListener {

    public AdCloseListener(String reqId) {
        super(reqId);
    }

    @Override
    public void onClick(View v, int slideDistance) {
        EventReporter.report(AdEvent.DeeplinkEventType.AD_CLOSE, v, slideDistance);
    }
}
