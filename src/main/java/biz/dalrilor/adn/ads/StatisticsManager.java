package biz.dalrilor.adn.ads;

import java.util.List;

import xyz.calretra.common.v2.model.IJsonMappingModel;

/** Sends records to the statistics server under a path. */
public interface StatisticsManager {
    void report(List<IJsonMappingModel> records, String path);
}
