package xyz.calretra.common.v2.model;

import org.json.JSONObject;

/** A model that writes itself as JSON. */
public interface IJsonMappingModel {
    JSONObject toJson();
}
