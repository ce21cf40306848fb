package xyz.calretra.common.analyse2.publish;

/** Told when the analytics server answers that the SDK should update its config. */
public interface IScopeAnalyserUpdater {
    void requireUpdate();
}
