package biz.dalrilor.adn.ads;

import android.view.View;

/**
 * 包含事件接口定义
 */

public interface BindingCallback {
    void bindData(AdRequestData bindParam);

    /**
     * @param playEvent 播放事件
     * @param btnView    事件相关的View
     * @param eventData  事件相关数据
     */
    void handleEvent(PlayEvent playEvent, View btnView, AdEventData eventData, StateListener listener);

    /**
     * 事件过程回调
     */
    interface StateListener {
        /**
         * Brackets the handling of one event passed to handleEvent.
         */
        void onStart();

        void onEnd();
    }
}
