package xyz.calretra.common.analyse2.base.model.init;

import java.util.Collection;

/** One batching rule of the analytics: which event codes it takes, at what sample rate, in batches of what size. */
public class AnalyseEventModel {
    private final int batchSize;
    private final Collection<String> eventCodes;
    private final double sampleRate;
    private final String flushIntervalMs;

    public AnalyseEventModel(int batchSize, Collection<String> eventCodes, double sampleRate, String flushIntervalMs) {
        this.batchSize = batchSize;
        this.eventCodes = eventCodes;
        this.sampleRate = sampleRate;
        this.flushIntervalMs = flushIntervalMs;
    }

    /** Batch size. */
    public int getBatchSize() {
        return batchSize;
    }

    /** Event codes this rule takes. */
    public Collection<String> getEventCodes() {
        return eventCodes;
    }

    /** Sample rate, 0 to 1. */
    public double getSampleRate() {
        return sampleRate;
    }

    /** Flush interval in ms. */
    public String getFlushIntervalMs() {
        return flushIntervalMs;
    }
}
