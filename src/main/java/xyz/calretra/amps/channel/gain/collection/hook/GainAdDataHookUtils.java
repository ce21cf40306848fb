/*
 * Finds one ad-unit object of a channel SDK inside an arbitrary channel ad object and copies its
 * title, description, price, material URLs, landing page and deep links into a HookAdInfoModel.
 * hookMaterial first tries a short fixed path of named fields and type lookups. If that fails, it
 * runs a bounded breadth-first search over instance field values and passes any match to
 * extractAdData. extractAdData calls zero-argument getters through invokeMethod, each in its own
 * try block, so an absent or failing getter leaves only its own part of the model unset.
 * Exceptions are logged or swallowed, and failures end in an empty list or empty fields.
 */
package xyz.calretra.amps.channel.gain.collection.hook;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import xyz.calretra.amps.channel.ReflectionUtil;
import xyz.calretra.amps.report.model.request.HookAdInfoModel;
import xyz.calretra.amps.tool.AMPSLogUtil;

/**
 * GainAd SDK 广告数据采集工具类
 * 从 AdgainAdUnit 对象中提取素材、跳转链接等广告信息
 */
public class GainAdDataHookUtils {

    private static final String TAG = "GainAdDataHook";
    /**
     * Loaded by name at runtime. When the class is absent, hookMaterial returns an empty list.
     */
    private static final String ADGAIN_AD_UNIT_CLASS = "com.adgain.sdk.base.models.AdgainAdUnit";
    /**
     * The number of field hops below the channel ad object that the search inspects. With 5,
     * values up to five references away are checked.
     */
    private static final int MAX_SEARCH_DEPTH = 5;
    /**
     * Caps the objects queued for traversal, the root included. Once the cap is reached, objects
     * already queued are still scanned but nothing new is added.
     */
    private static final int MAX_VISITED_NODES = 300;
    /**
     * Lists or arrays longer than this are skipped whole, with neither their items nor the
     * container inspected.
     */
    private static final int MAX_LIST_SIZE = 20;

    /**
     * Always returns a non-null list holding at most one model.
     */
    public static List<HookAdInfoModel> hookMaterial(Object channelAdObj) {
        List<HookAdInfoModel> hookAdInfoModelList = new ArrayList<>();
        if (channelAdObj == null) {
            return hookAdInfoModelList;
        }

        try {
            Class<?> adUnitClass;
            try {
                adUnitClass = Class.forName(ADGAIN_AD_UNIT_CLASS);
            } catch (ClassNotFoundException e) {
                return hookAdInfoModelList;
            }
            // The fixed path is tried first, and the deep search runs only when it finds nothing.
            Object adUnit = findAdUnitByLegacyPath(channelAdObj, adUnitClass);
            if (adUnit == null) {
                adUnit = findAdUnitByDeepSearch(channelAdObj, adUnitClass);
            }

            if (adUnit != null) {
                HookAdInfoModel model = extractAdData(adUnit);
                if (model != null) {
                    hookAdInfoModelList.add(model);
                }
            }
        } catch (Exception e) {
            AMPSLogUtil.e(TAG, "hookMaterial exception: " + e.getMessage());
        }

        return hookAdInfoModelList;
    }

    private static Object findAdUnitByLegacyPath(Object channelAdObj, Class<?> adUnitClass) {
        // Tries field b, then field f, as an intermediate holder, and reads that holder's field b
        // as the ad-unit candidate.
        Object bExpressBean = ReflectionUtil.getValueByFieldName(channelAdObj, "b");
        if (bExpressBean == null) {
            bExpressBean = ReflectionUtil.getValueByFieldName(channelAdObj, "f");
        }

        Object adUnit = null;
        if (bExpressBean != null) {
            adUnit = ReflectionUtil.getValueByFieldName(bExpressBean, "b");
        }
        // If the named path gives nothing, the first field whose declared type is the ad-unit
        // class is taken from the ad object, and then from the holder.
        if (adUnit == null) {
            adUnit = ReflectionUtil.getValueByClassName(channelAdObj, ADGAIN_AD_UNIT_CLASS);
        }
        if (adUnit == null && bExpressBean != null) {
            adUnit = ReflectionUtil.getValueByClassName(bExpressBean, ADGAIN_AD_UNIT_CLASS);
        }
        if (adUnit == null) {
            return null;
        }
        // Field b can hold any type, so a candidate that is not an instance of the ad-unit class
        // is rejected here and the deep search takes over.
        if (!adUnitClass.isInstance(adUnit)) {
            return null;
        }
        return adUnit;
    }

    // 按层广度优先遍历字段，查找 AdgainAdUnit 实例
    private static Object findAdUnitByDeepSearch(Object channelAdObj, Class<?> adUnitClass) {
        List<Object> currentLevel = new ArrayList<>();
        // Identity comparison ignores any equals or hashCode overrides in SDK objects and keeps a
        // cycle from queuing the same object twice.
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        currentLevel.add(channelAdObj);
        visited.add(channelAdObj);

        int visitedCount = 1;
        // Each pass scans the fields of one level and builds the next. Depth 0 scans the root's
        // own fields.
        for (int depth = 0; depth < MAX_SEARCH_DEPTH && !currentLevel.isEmpty(); depth++) {
            List<Object> nextLevel = new ArrayList<>();

            for (Object current : currentLevel) {
                List<Object> childValues = new ArrayList<>();
                collectFieldValues(current, childValues);

                for (Object childValue : childValues) {
                    // The match test runs before the node cap, so a match among the current values
                    // is still returned after the cap has been reached.
                    if (adUnitClass.isInstance(childValue)) {
                        return childValue;
                    }

                    if (visitedCount >= MAX_VISITED_NODES) {
                        continue;
                    }

                    // Values that are not traversable are never marked visited or counted. Only
                    // new traversable objects use up the cap.
                    if (isTraversable(childValue) && visited.add(childValue)) {
                        visitedCount++;
                        nextLevel.add(childValue);
                    }
                }
            }

            currentLevel = nextLevel;
        }

        return null;
    }

    /**
     * Static fields are skipped, so class-wide state is not searched. Any failure reading a field,
     * Throwable included, just drops that field.
     */
    private static void collectFieldValues(Object target, List<Object> out) {
        List<Field> allFields = ReflectionUtil.getAllFields(target);
        for (Field field : allFields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(target);
                collectChildValue(value, out);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Flattens one level. The items of a List or Object array become separate values and the
     * container itself is never added, while null items and any collection above MAX_LIST_SIZE are
     * dropped. For example, a field holding a 3-item list adds 3 values, and one holding 25 adds
     * none.
     */
    private static void collectChildValue(Object value, List<Object> out) {
        if (value == null) {
            return;
        }

        if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (list.size() <= MAX_LIST_SIZE) {
                for (Object item : list) {
                    if (item != null) {
                        out.add(item);
                    }
                }
            }
            return;
        }

        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            if (array.length <= MAX_LIST_SIZE) {
                for (Object item : array) {
                    if (item != null) {
                        out.add(item);
                    }
                }
            }
            return;
        }

        // Any other non-null value, maps and primitive arrays included, is added as a single
        // value.
        out.add(value);
    }

    /**
     * Boxed primitives, strings, enums and Class objects are treated as leaves.
     */
    private static boolean isTraversable(Object value) {
        Class<?> clazz = value.getClass();
        if (clazz == String.class
                || clazz == Boolean.class
                || clazz == Character.class
                || clazz == Class.class
                || Number.class.isAssignableFrom(clazz)
                || value instanceof Enum) {
            return false;
        }

        String className = clazz.getName();
        // Objects whose classes are in these platform, library or own-SDK packages are never
        // queued, so the walk continues only through classes outside these prefixes.
        if (className.startsWith("android.")
                || className.startsWith("androidx.")
                || className.startsWith("java.")
                || className.startsWith("javax.")
                || className.startsWith("dalvik.")
                || className.startsWith("kotlin.")
                || className.startsWith("org.json.")
                || className.startsWith("xyz.calretra.")) {
            return false;
        }

        return true;
    }

    private static HookAdInfoModel extractAdData(Object adUnit) {
        // Always returns a model, and every list is attached even when it is empty.
        HookAdInfoModel model = new HookAdInfoModel();
        List<String> materialUrlList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        List<String> deepLinkList = new ArrayList<>();

        // 提取标题
        try {
            String title = (String) invokeMethod(adUnit, "getTitle");
            if (!TextUtils.isEmpty(title)) {
                model.setTitle(title);
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getTitle failed: " + e.getMessage());
        }


        // 提取描述
        try {
            String desc = (String) invokeMethod(adUnit, "getDesc");
            if (!TextUtils.isEmpty(desc)) {
                model.setDesc(desc);
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getDesc failed: " + e.getMessage());
        }

        // 提取出价
        try {
            Object priceObj = invokeMethod(adUnit, "getPrice");
            // An Integer is taken as it is, and other Number types are truncated by intValue, so
            // 12.9 becomes 12. Any other type leaves the price unset.
            if (priceObj instanceof Integer) {
                model.setPrice((Integer) priceObj);
            } else if (priceObj instanceof Number) {
                model.setPrice(((Number) priceObj).intValue());
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getPrice failed: " + e.getMessage());
        }

        // 提取图片素材 URL 列表
        try {
            Object imageList = invokeMethod(adUnit, "getImageUrlList");
            if (imageList instanceof List) {
                List<?> list = (List<?>) imageList;
                for (Object imageObj : list) {
                    if (imageObj != null) {
                        // For each image item, the URL comes from getUrl, else from getImageUrl,
                        // else from the imageUrl field converted with String.valueOf. A non-string
                        // getter result throws ClassCastException, which the catch below turns
                        // into the end of the image loop.
                        String imageUrl = (String) invokeMethod(imageObj, "getUrl");
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = (String) invokeMethod(imageObj, "getImageUrl");
                        }
                        if (TextUtils.isEmpty(imageUrl)) {
                            Object urlObj = ReflectionUtil.getValueByFieldName(imageObj, "imageUrl");
                            imageUrl = urlObj == null ? null : String.valueOf(urlObj);
                        }
                        if (!TextUtils.isEmpty(imageUrl)) {
                            materialUrlList.add(imageUrl);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getImageUrlList failed: " + e.getMessage());
        }

        // 提取视频 URL
        try {
            // Material URLs are appended in a fixed order: images, then the video, then its cover.
            // Two images plus a video therefore give [img1, img2, video, cover].
            String videoUrl = (String) invokeMethod(adUnit, "getVideo_url");
            if (!TextUtils.isEmpty(videoUrl)) {
                materialUrlList.add(videoUrl);
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getVideo_url failed: " + e.getMessage());
        }

        // 提取视频封面 URL
        try {
            String videoThumbUrl = (String) invokeMethod(adUnit, "getVideoThumbUrl");
            if (!TextUtils.isEmpty(videoThumbUrl)) {
                materialUrlList.add(videoThumbUrl);
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getVideoThumbUrl failed: " + e.getMessage());
        }

        model.setMaterialUrl(materialUrlList);

        // 提取落地页 URL
        try {
            // getLanding_page is preferred, and getLandingPage is used only when the first one
            // gives null or empty.
            String landingUrl = (String) invokeMethod(adUnit, "getLanding_page");
            if (TextUtils.isEmpty(landingUrl)) {
                landingUrl = (String) invokeMethod(adUnit, "getLandingPage");
            }
            if (!TextUtils.isEmpty(landingUrl)) {
                urlList.add(landingUrl);
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getLanding_page failed: " + e.getMessage());
        }

        model.setUrl(urlList);

        // 提取深度链接
        try {
            String deeplinkUrl = (String) invokeMethod(adUnit, "getDeeplinkUrl");
            if (!TextUtils.isEmpty(deeplinkUrl)) {
                deepLinkList.add(deeplinkUrl);
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getDeeplinkUrl failed: " + e.getMessage());
        }

        // 提取小程序 id 和路径
        try {
            String miniAppId = (String) invokeMethod(adUnit, "getMini_app_id");
            String miniAppPath = (String) invokeMethod(adUnit, "getMini_app_path");
            // Added only when both parts are present, joined with a colon. For example, id abc and
            // path pages/x give abc:pages/x.
            if (!TextUtils.isEmpty(miniAppId) && !TextUtils.isEmpty(miniAppPath)) {
                deepLinkList.add(miniAppId + ":" + miniAppPath);
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "getMini_app_id/getMini_app_path failed: " + e.getMessage());
        }

        model.setDeepLink(deepLinkList);

        return model;
    }

    /**
     * Calls a zero-argument method by name, searching declared methods from the runtime class
     * upward and stopping before Object. Private methods are found this way, and Object's own
     * methods are never called. Any failure is logged at debug level and returns null.
     */
    private static Object invokeMethod(Object target, String methodName) {
        if (target == null || methodName == null) {
            return null;
        }
        try {
            Method method = null;
            Class<?> clazz = target.getClass();
            while (clazz != null && clazz != Object.class) {
                try {
                    method = clazz.getDeclaredMethod(methodName);
                    break;
                } catch (NoSuchMethodException ignored) {
                    clazz = clazz.getSuperclass();
                }
            }
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "invokeMethod " + methodName + " failed: " + e.getMessage());
            return null;
        }
    }
}
