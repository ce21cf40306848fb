package biz.dalrilor.adn.ads;

import org.json.JSONObject;

/** A view of an express ad with a root that its elements register with. */
public interface ExpressView {
    ExpressRootView getExpressRoot();

    /** Gathers the attributes that elements give an express view. */
    class Builder {
        private final JSONObject attributes = new JSONObject();

        public Builder setAttributes(JSONObject more) {
            if (more != null) {
                for (java.util.Iterator<String> keys = more.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    xyz.calretra.common.v2.tool.json.JsonUtil.putObject(attributes, key, more.opt(key));
                }
            }
            return this;
        }

        public JSONObject getAttributes() {
            return attributes;
        }
    }
}
