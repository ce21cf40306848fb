package xyz.calretra.common.analyse2.publish;

/** An analytics channel of one SDK. */
public interface IScopeEventAnalyser {
}
