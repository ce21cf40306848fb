package com.drabevia.sdk.mduisdk.download;

/**
 * Examples: (null, "a") and ("a", "b") are changes, while ("a", "a") and ("a", null) are not.
 */
public final class ChangeDetector {

    /**
     * 判断新值（current）相对旧值（previous）是否发生了变化。
     *
     * @param previous 旧值，可为 {@code null} 或空串
     * @param current  新值，为 {@code null} 时视为无变化
     * @return 是否发生了变化
     */
    public static boolean isChanged(String previous, String current) {
        // 新值为空：视为无变化
        if (null == current) {
            return false;
        }
        // 旧值为空：只要有新值即视为变化
        if ((null == previous) || (0 == previous.length())) {
            return true;
        }
        // 双方都有值：仅当内容不同才视为变化
        return !current.equals(previous);
    }
}
