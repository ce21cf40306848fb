package biz.dalrilor.adn.ads;

import org.json.JSONObject;

/** How an element is bound to its ad. */
public final class ElementBinding {
    private ElementBinding() {
    }

    /** The element's settings as the ad gives them. */
    public static class Params {
        public final JSONObject data;

        public Params(JSONObject data) {
            this.data = data;
        }
    }
}
