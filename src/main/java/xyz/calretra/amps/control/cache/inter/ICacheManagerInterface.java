/*
 * Contract for ad-source caches: store a loaded adapter with its space and ad-source config, and
 * fetch a cached entry by ad type, optionally filtered by ecpm and placement. The session and ecpm
 * variants default to doing nothing or returning null, so an implementer overrides only the ones
 * it supports.
 */
package xyz.calretra.amps.control.cache.inter;

import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.model.cache.AMPSAdSourceCacheInfo;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

/**
 * 功能描述: 缓存管理inter接口
 */
public interface ICacheManagerInterface {

    default  void addAdSourceCacheInfo(String sessionId, SpaceModel space, AdSourceModel adSource, AMPSBaseAdapter baseAdapter) {

    }

    default AMPSAdSourceCacheInfo getAdSourceCacheInfo(String adType, int ecpm) {
        return null;
    }

    default AMPSAdSourceCacheInfo getAdSourceCacheInfo(String adType, int ecpm, String mediationSpaceId, String renderType) {
        return null;
    }

    void addAdSourceCacheInfo(SpaceModel space, AdSourceModel adSource, AMPSBaseAdapter baseAdapter);

    /**
     * 获取缓存
     */
    AMPSAdSourceCacheInfo getAdSourceCacheInfo(String adType);
}
