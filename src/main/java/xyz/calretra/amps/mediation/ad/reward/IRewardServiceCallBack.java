package xyz.calretra.amps.mediation.ad.reward;

/**
 * The answer of the server-verified reward: the verdict with its reason, or no answer after the
 * retries.
 */
public interface IRewardServiceCallBack {
    void success(boolean isVerify, String reason);

    void failed();
}
