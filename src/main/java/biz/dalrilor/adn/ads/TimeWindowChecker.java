/*
 * Checks an item against its expiry using the stored startTime, not the current clock. Null items
 * and non-positive expiry times are invalid. startTime is 0 until setStartTime is called.
 */
package biz.dalrilor.adn.ads;

/**
 * 广告过期检测辅助类
 */
public class TimeWindowChecker {
    public long startTime = 0;

    /**
     * 开始时间是否不晚于过期时间
     */
    public boolean isValid(TimedItem adInfo) {
        if (adInfo == null) {
            return false;
        }

        if (adInfo.getExpireTime() <= 0) {
            return false;
        }

        final long currentTime = startTime;
        return currentTime <= adInfo.getExpireTime();
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(long time) {
        startTime = time;
    }
}
