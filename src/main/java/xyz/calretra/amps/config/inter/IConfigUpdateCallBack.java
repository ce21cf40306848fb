package xyz.calretra.amps.config.inter;

/** Told when the SDK's config should be fetched again. */
public interface IConfigUpdateCallBack {
    void onUpdate();
}
