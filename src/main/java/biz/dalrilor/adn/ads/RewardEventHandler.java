/*
 * Event interface for rewards, built on an event source of claim listeners, with one event type
 * that carries a numeric code and a name.
 */
package biz.dalrilor.adn.ads;

public interface RewardEventHandler extends EventSource<RewardClaimListener> {
    void onRewardEvent(PlayEvent eventType);

    enum RewardEventType implements PlayEvent {
        /**
         * Code 600, name "reward_claim".
         */
        REWARD_CLAIM_EVENT(600, "reward_claim");

        public final int eventCode;
        public final String eventName;

        RewardEventType(int evtCode, String evtName) {
            this.eventCode = evtCode;
            this.eventName = evtName;
        }

        @Override
        public int getEventCode() {
            return eventCode;
        }

        /**
         * Builds a new array on each call, so changing the result does not affect later calls.
         */
        public static RewardEventType[] all() {
            return (new RewardEventType[]{REWARD_CLAIM_EVENT});
        }

    }
}
