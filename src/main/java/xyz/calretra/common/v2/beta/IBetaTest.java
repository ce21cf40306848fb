package xyz.calretra.common.v2.beta;

import java.util.List;

/** One beta plan: its id and the ids let into it. */
public interface IBetaTest {
    void initBetaConfig(String sdkVersion, String betaId, List<String> whiteList);

    /** True when the plan is set and lets the id in. */
    boolean isInBeta(String id);
}
