package xyz.calretra.amps.plan;

import java.util.ArrayList;
import java.util.List;

/** The test plans this device is in; every event report names them. The config names no plans, so none is hit. */
public class TestPlanMediation {
    private static final TestPlanMediation INSTANCE = new TestPlanMediation();
    private final List<String> hitPlanIdList = new ArrayList<>();

    public static TestPlanMediation getInstance() {
        return INSTANCE;
    }

    public List<String> getHitPlanIdList() {
        return hitPlanIdList;
    }
}
