package xyz.calretra.common.v2.beta;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** Keeps one beta plan per key. */
public class BetaTestManager extends IAbstractManager<IBetaTest> {
    private static final BetaTestManager INSTANCE = new BetaTestManager();

    public static BetaTestManager getInstance() {
        return INSTANCE;
    }

    @Override
    public IBetaTest createNewImpl(Context context, String key) {
        return new IBetaTest() {
            private volatile String betaId;
            private volatile List<String> whiteList = new ArrayList<>();

            @Override
            public void initBetaConfig(String sdkVersion, String id, List<String> ids) {
                betaId = id;
                whiteList = new ArrayList<>(ids);
            }

            @Override
            public boolean isInBeta(String id) {
                return betaId != null && whiteList.contains(id);
            }
        };
    }
}
