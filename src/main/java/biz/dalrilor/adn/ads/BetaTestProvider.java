package biz.dalrilor.adn.ads;

import org.json.JSONArray;

/** Collects the ids a beta plan is checked against and applies the plan from the SDK config. */
public interface BetaTestProvider extends ConfigSubscriber {
    void addId(String id);

    JSONArray toJsonArray();
}
