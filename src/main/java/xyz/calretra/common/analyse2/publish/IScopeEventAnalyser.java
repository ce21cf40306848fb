package xyz.calretra.common.analyse2.publish;

import java.util.concurrent.TimeUnit;

/** An analytics channel of one SDK: its init content, its events and crashes (each Base64 JSON), and the resending of what could not be sent. */
public interface IScopeEventAnalyser {
    void initializeAnalyse(String initContent);

    void scheduleHistoryEvent(long delay, long period, TimeUnit unit, String tag);

    void registerAnalyseUpdate(IScopeAnalyserUpdater updater);

    void reportEvent(String content, String version, String tag);

    void reportCrash(String content, String version, String tag);
}
