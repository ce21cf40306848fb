package biz.dalrilor.adn.ads;

/** Hears that the user earned an ad's reward. */
public interface RewardListener {
    void onReward();
}
