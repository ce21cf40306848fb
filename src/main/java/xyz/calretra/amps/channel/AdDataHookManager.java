/*
 * Collects ad material data (material URLs, landing pages, deep links) for an adapter's ad. When
 * the adapter has a channel ad object, that object goes to a per-channel collector chosen by its
 * class name. When it has none and the seat id matches, the data is parsed from a JSON extra
 * string instead. hookAdData runs performActualHookLogic on a shared pool, and both the pooled
 * path and the submission-failure path report through notifyCallback, which turns a null result
 * into an empty list and swallows callback errors. performActualHookLogic can also be called
 * directly, and then it may return null.
 */
package xyz.calretra.amps.channel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.channel.gain.collection.hook.GainAdDataHookUtils;
import xyz.calretra.amps.channel.mp.collection.hook.MPHookManager;
import xyz.calretra.amps.channel.ms.collection.hook.MSAdDataHookUtils;
import xyz.calretra.amps.channel.oct.collection.hook.OCTHookManager;
import xyz.calretra.amps.channel.qm.collection.hook.QMHookManager;
import xyz.calretra.amps.channel.sigmob.collection.hook.SigmobAdDataHookUtils;
import xyz.calretra.amps.channel.taku.collection.hook.TakuAdDataHookUtils;
import xyz.calretra.amps.channel.ubix.collection.hook.UbixHookManager;
import xyz.calretra.amps.report.model.request.HookAdInfoModel;
import xyz.calretra.amps.tool.migration.JsonProxy;
import xyz.calretra.common.v2.thread.pool.CommonThreadPool;

/**
 * 广告数据 Hook 管理器 全局工具类
 */
public class AdDataHookManager {

    /**
     * Returns without doing any work when callback is null. Otherwise the callback runs on a pool
     * thread, or on the calling thread when submitting the task throws.
     */
    public static void hookAdData(AMPSBaseAdapter baseAdapter, IAdDataHookCallback callback) {
        if (callback == null) return;

        try {
            // 提交到公共线程池执行
            CommonThreadPool.getInstance().executeResourceCacheTask(new Runnable() {
                @Override
                public void run() {
                    // Starts as null so that an exception in performActualHookLogic still reaches
                    // the finally block, with a null result that notifyCallback reports as an
                    // empty list.
                    List<HookAdInfoModel> result = null;
                    try {
                        result = performActualHookLogic(baseAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        notifyCallback(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // 线程池提交失败时也回调空结果
            notifyCallback(callback, null);
        }
    }

    // 统一回调，结果为空时回传空列表
    private static void notifyCallback(IAdDataHookCallback callback, List<HookAdInfoModel> result) {
        // Callers never receive null, because a missing result becomes a new empty list. An
        // exception thrown by onHookSuccess is printed and dropped, so it cannot escape into the
        // pool thread or the caller.
        try {
            if (result != null) {
                callback.onHookSuccess(result);
            } else {
                callback.onHookSuccess(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace(); // 捕获业务层回调里的报错
        }
    }

    // 按渠道广告对象的类名分发到对应渠道的素材采集逻辑
    public static List<HookAdInfoModel> performActualHookLogic(AMPSBaseAdapter baseAdapter) {
        // 先获取渠道广告对象，然后对广告对象进行判断
        if (baseAdapter == null) {
            return null;
        }
        List<HookAdInfoModel> hookAdInfoModels = null;
        try {
            // The runtime class name of this object selects the channel collector. The prefixes
            // are checked in order and the first match wins.
            Object adObj = baseAdapter.getChannelAdObject();
            if (adObj != null) {
                String cName = adObj.getClass().getName();
                List<HookAdInfoModel> hookedModelList = null;
                // Uses contains rather than startsWith, so a name that carries this string
                // anywhere, not only at its start, is routed here.
                if (cName.contains("com.meishu.sdk")) {
                    hookedModelList = MSAdDataHookUtils.hookMaterial(adObj);
                } else if (cName.startsWith("com.octopus")) {
                    // The boolean passed is true only for exactly three class names under this
                    // prefix. Every other class in the package passes false.
                    hookedModelList = OCTHookManager.hookMaterial(adObj,
                            "com.octopus.ad.SplashAd".equals(cName)
                                    || "com.octopus.ad.InterstitialAd".equals(cName)
                                    || "com.octopus.ad.RewardVideoAd".equals(cName));
                } else if (cName.startsWith("com.qumeng")) {
                    hookedModelList = QMHookManager.hookMaterial(adObj);
                } else if (cName.startsWith("com.ubix")) {
                    hookedModelList = UbixHookManager.hookMaterial(adObj);
                } else if (cName.contains("com.smartdigimkt")) {
                    hookedModelList = TakuAdDataHookUtils.hookMaterial(adObj);
                } else if (cName.startsWith("com.adgain.sdk")) {
                    hookedModelList = GainAdDataHookUtils.hookMaterial(adObj);
                } else if (cName.startsWith("com.sigmob")) {
                    hookedModelList = SigmobAdDataHookUtils.hookMaterial(adObj);
                } else if (cName.startsWith("com.bz.")) {
                    hookedModelList = MPHookManager.hookMaterial(adObj);
                }

                // A class that matches no prefix leaves hookedModelList null, which becomes an
                // empty list when delivered through notifyCallback.
                return hookedModelList;
            } else {
                /**
                 * 广告对象为 null 时不进行渠道判断
                 * seatId 为 6666 时，从 mediaCustomExtraJsonInfo 的 materialInfo 中取出素材、落地页和深度链接信息
                 */
                if ("6666".equals(baseAdapter.getSeatId())) {
                    String mediaCustomExtraJsonInfo = baseAdapter.getMediaCustomExtraJsonInfo();
                    if (!TextUtils.isEmpty(mediaCustomExtraJsonInfo)) {
                        // The list and its single model, with three empty lists already attached,
                        // are created before parsing. A failure later in parsing is caught below
                        // and still returns this model with whatever entries were added by then.
                        hookAdInfoModels = new ArrayList<>();
                        HookAdInfoModel hookAdInfoModel = new HookAdInfoModel();
                        hookAdInfoModels.add(hookAdInfoModel);

                        List<String> materialUrlList = new ArrayList<>();
                        List<String> urlList = new ArrayList<>();
                        List<String> deepLinkList = new ArrayList<>();
                        hookAdInfoModel.setMaterialUrl(materialUrlList);
                        hookAdInfoModel.setUrl(urlList);
                        hookAdInfoModel.setDeepLink(deepLinkList);

                        Map map = JsonProxy.fromGson(mediaCustomExtraJsonInfo, Map.class);
                        Object materialInfoObj = map.get("materialInfo");
                        // Only a nested JSON object is read. Any other materialInfo value leaves
                        // all three lists empty.
                        if (materialInfoObj != null && materialInfoObj instanceof Map) {
                            Map materialInfoMap = (Map) materialInfoObj;

                            // Example: materialInfo {imageUrl:a, videoUrl:b, deeplinkUrl:c,
                            // miniProgramPath:d, landingPageUrl:e} gives materialUrl [a, b],
                            // deepLink [c, d] and url [e]. A non-string value makes its cast
                            // throw, which ends collection at that key.
                            Object imageUrlObj = materialInfoMap.get("imageUrl");
                            if (imageUrlObj != null) {
                                materialUrlList.add((String) imageUrlObj);
                            }

                            Object videoUrlObj = materialInfoMap.get("videoUrl");
                            if (videoUrlObj != null) {
                                materialUrlList.add((String) videoUrlObj);
                            }

                            Object deepLinkObj = materialInfoMap.get("deeplinkUrl");
                            if (deepLinkObj != null) {
                                deepLinkList.add((String) deepLinkObj);
                            }

                            Object miniProgramPathObj = materialInfoMap.get("miniProgramPath");
                            if (miniProgramPathObj != null) {
                                deepLinkList.add((String) miniProgramPathObj);
                            }

                            Object landingUrlObj = materialInfoMap.get("landingPageUrl");
                            if (landingUrlObj != null) {
                                urlList.add((String) landingUrlObj);
                            }
                        }
                        return hookAdInfoModels;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This is non-null only when the failure came after the seat-id list was built. A
            // failure on the channel path returns null.
            return hookAdInfoModels;
        }

        // Reached when there is no ad object and either the seat id differs or the extra JSON
        // string is empty.
        return null;
    }
}
