package biz.dalrilor.adn.ads;

import android.content.Context;

/** A BaseAdListener that hands each config it hears of to handleConfig. */
public abstract class ConfigObserver extends BaseAdListener {
    public final Context context;
    public final String adCodeId;

    public ConfigObserver(Context context, String adCodeId) {
        super(context, adCodeId);
        this.context = appContext;
        this.adCodeId = adCodeId;
    }

    public abstract void handleConfig(AdConfigResponse config, ConfigInstance.ConfigStatus status);

    @Override
    public void onStatusChanged(AdConfigResponse config, ConfigInstance.ConfigStatus status) {
        handleConfig(config, status);
    }

    @Override
    public Listener createListener() {
        return new Listener();
    }

    public class Listener extends ExpiryFilterListener {
    }
}
