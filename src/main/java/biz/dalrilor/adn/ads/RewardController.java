package biz.dalrilor.adn.ads;

import java.util.ArrayList;
import java.util.List;

/** Passes reward events from its binders to the ad's reward handler. */
public class RewardController {
    private final RewardEventHandler handler;
    private final List<RewardClaimListener> binders = new ArrayList<>();

    public RewardController(RewardEventHandler handler) {
        this.handler = handler;
    }

    public void addEventBinder(RewardClaimListener binder) {
        binders.add(binder);
        handler.onVideoEvent(binder);
    }

    public void handleEvent(PlayEvent event) {
        handler.onRewardEvent(event);
    }
}
