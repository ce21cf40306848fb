/*
 * Registers itself as an event binder with the RewardController it is bound to. It forwards only
 * REWARD_CLAIM_EVENT to that controller. Events that arrive before binding, and every other event
 * type, are dropped.
 */
package biz.dalrilor.adn.ads;

import android.view.View;

public class RewardClaimListener implements EventBinder<RewardController, Object, Integer> {
    public RewardController rewardController;

    @Override
    public void bindController(RewardController controller) {
        this.rewardController = controller;
        controller.addEventBinder(this);
    }

    @Override
    public void reset() {

    }

    public void onEvent(PlayEvent playEvent, View view, Integer integer) {
        if (rewardController != null && playEvent instanceof RewardEventHandler.RewardEventType && RewardEventHandler.RewardEventType.REWARD_CLAIM_EVENT == playEvent) {
            rewardController.handleEvent(playEvent);
        }
    }
}
