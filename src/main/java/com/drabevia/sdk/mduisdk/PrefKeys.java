package com.drabevia.sdk.mduisdk;

/**
 * Names of the SDK's preferences (file prefsName) and of its Intent extras.
 */
public class PrefKeys {
    public static final String prefsName = "mduisdk_prefs";
    public static final String CID = "cid";
    public static final String CUID = "cuid";
    public static final String APP_KEY = "app_key";
    public static final String APP_IDS = "app_ids";
    public static final String CEXTRA = "cextra";
    public static final String CMID = "cmid";
    public static final String DEVICE_ID = "device_id";
    public static final String OAID = "oaid";
    public static final String FIRST_DAY_FLAG = "first_day_flag";
    public static final String FULL_SCREEN = "full_screen";
    public static final String AD_URL = "ad_url";
    public static final String PARAMS_URL = "params_url";
    public static final String URL_KEY_PREFIX = "url_";
    public static final String KEY_LAST_DATE = "last_date";
    public static final String KEY_DAILY_COUNT = "daily_count";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String DOWNLOAD_SUCCESS_CODE = "download_success";
}
