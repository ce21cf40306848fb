package biz.dalrilor.adn.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * An element of an express ad: it keeps the attributes of its config; window focus reaches it as
 * onFocusChanged.
 */
public class BaseElementView extends AdContainerView {
    public final AtomicReference<JSONObject> attributes = new AtomicReference<>(new JSONObject());
    public ExpressRootView expressRoot;

    public BaseElementView(Context context) {
        super(context);
    }

    public void setExpressRoot(ExpressRootView root) {
        expressRoot = root;
    }

    public void applyTo(ExpressView.Builder builder) {
        builder.setAttributes(attributes.get());
    }

    public void applyAdConfig(ElementConfig config) {
        if (config != null && config.mJsonObject != null) {
            attributes.set(config.mJsonObject);
        }
    }

    @Override
    public void onActiveChanged(boolean active) {
        onFocusChanged(active);
    }

    public void onFocusChanged(boolean hasFocus) {
    }
}
