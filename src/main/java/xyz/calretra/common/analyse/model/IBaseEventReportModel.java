package xyz.calretra.common.analyse.model;

import org.json.JSONObject;

/** One event report, as the JSON that is sent. */
public interface IBaseEventReportModel {
    JSONObject toJson();
}
