package xyz.calretra.common.analyse2.publish;

import android.content.Context;

import xyz.calretra.common.AnalyseEventAnalyser;
import xyz.calretra.common.v2.singleton.IAbstractManager;

/** Hands out the analytics channel of each SDK key. */
public class ScopeEventAnalyserManager extends IAbstractManager<IScopeEventAnalyser> {
    private static final ScopeEventAnalyserManager INSTANCE = new ScopeEventAnalyserManager();

    public static ScopeEventAnalyserManager getInstance() {
        return INSTANCE;
    }

    @Override
    public IScopeEventAnalyser createNewImpl(Context context, String key) {
        return new AnalyseEventAnalyser(context, key);
    }
}
