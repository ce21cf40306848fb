/*
 * Batches analytics logs per event model, with batchers linked in a chain. A batcher keeps a log
 * only if its model lists the event code and the sampling roll for the model's sample rate passes;
 * otherwise the log goes to the next batcher. Kept logs are stamped with the sample rate and
 * buffered. The buffer flushes when it reaches the batch size, or when the countdown started by
 * its first item runs out. A flush drains the buffer and hands the list through flushListener to
 * the BatchSendListener, together with the model, app id and SDK key. init must run before addLog,
 * because init creates the buffer.
 */
package xyz.calretra.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdCommon;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdEventLog;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog;
import xyz.calretra.common.analyse2.base.model.init.AnalyseEventModel;
import xyz.calretra.common.v2.thread.timer.task.ICommonTimeoutTask;
import xyz.calretra.common.v2.tool.roll.RandomProbability;

public final class AnalyseLogBatcher {
    private final String appId;
    private final String sdkKey;
    private final String rollKey;

    private BatchBuffer<AnalyseSimpleLog> buffer;
    private BatchSendListener listener;
    private AnalyseEventModel eventModel;

    private AnalyseLogBatcher nextBatcher;
    private final BatchFlushListener<AnalyseSimpleLog> flushListener;

    public AnalyseLogBatcher(String appId, String sdkKey, String rollKey) {
        this.appId = appId;
        this.sdkKey = sdkKey;
        this.rollKey = rollKey;
        // Bound once, so every flush of whatever buffer init creates reaches notifyListener.
        this.flushListener = AnalyseLogBatcher.this::notifyListener;
    }

    private boolean isSampled(AnalyseSimpleLog event) {
        // A model with no event codes accepts nothing, so every log is passed along the chain.
        if (eventModel == null || eventModel.getEventCodes() == null || eventModel.getEventCodes().isEmpty()
                || !eventModel.getEventCodes().contains(event.getEventCode())) {
            return false;
        }

        // Ad event logs with ad data are rolled on their ad id, so the roll depends on the ad; all
        // other logs use the batcher's rollKey.
        String key = rollKey;
        if (event instanceof AnalyseAdEventLog) {
            AnalyseAdCommon adCommon = ((AnalyseAdEventLog) event).getAdCommon();
            if (adCommon != null) {
                key = adCommon.getAdId();
            }
        }
        return RandomProbability.rollByCRCString(eventModel.getSampleRate(), key);
    }

    private void forwardToNext(AnalyseSimpleLog event) {
        if (nextBatcher != null) {
            nextBatcher.addLog(event);
        }
    }

    public void addLog(AnalyseSimpleLog event) {
        // Requires that init has already run, otherwise buffer is still null here.
        buffer.setFlushListener(flushListener);

        // Logs not picked by this batcher are handed down the chain
        if (isSampled(event)) {
            if (event != null) {
                // The sample rate is stored on the log as a string.
                event.setSampleRate(eventModel.getSampleRate() + "");
            }
            buffer.add(event);
        } else {
            // At the end of the chain there is no next batcher, so the log is not kept anywhere.
            forwardToNext(event);
        }
    }

    public void setNext(AnalyseLogBatcher next) {
        this.nextBatcher = next;
    }

    public void setListener(BatchSendListener listener) {
        this.listener = listener;
    }

    public void init(AnalyseEventModel eventModel) {
        this.eventModel = eventModel;
        // A missing or unparsable interval falls back to 0.
        long flushIntervalMs = 0;
        if (eventModel.getFlushIntervalMs() != null) {
            try {
                flushIntervalMs = Long.parseLong(eventModel.getFlushIntervalMs());
            } catch (NumberFormatException e) {
                flushIntervalMs = 0;
            }
        }
        buffer = new BatchBuffer<>(eventModel.getBatchSize(), flushIntervalMs);
    }

    public interface BatchSendListener {
        void onSend(List<AnalyseSimpleLog> eventList, AnalyseEventModel model,
                    String appId, String sdkKey);
    }

    public static final class BatchBuffer<E> extends CopyOnWriteArrayList<E> {
        private final int maxSize;
        private final FlushTimeoutTask flushTimer;

        private BatchFlushListener flushListener;

        public BatchBuffer(int maxSize, long flushIntervalMs) {
            // A batch size of zero or less becomes 1, so each add flushes at once.
            this.maxSize = maxSize <= 0 ? 1 : maxSize;
            this.flushTimer = new FlushTimeoutTask(flushIntervalMs);
        }

        @Override
        public boolean add(E parseExceptionModel) {
            // Locks the buffer so the size checks and a flush act on one consistent count against
            // the timeout flush.
            synchronized (this) {
                boolean added = super.add(parseExceptionModel);
                // The countdown starts only when the buffer goes from empty to one item, so later
                // adds do not restart it.
                if (added && size() == 1) {
                    flushTimer.startCountDown();
                }
                // Example with maxSize 3: the third add flushes and empties the buffer, and the
                // fourth add starts a new countdown.
                if (added && size() == maxSize) {
                    flush();
                }
                return added;
            }
        }

        private void flush() {
            // The countdown is cancelled first so the same batch is not flushed again on timeout.
            flushTimer.cancelCountDown();
            List<E> data = drain();
            notifyFlush(data);
        }

        public void setFlushListener(BatchFlushListener flushListener) {
            this.flushListener = flushListener;
        }

        private List<E> drain() {
            synchronized (this) {
                // Copying and clearing under one lock keeps an item from being lost or sent twice
                // between the two steps.
                List<E> data = new ArrayList<>(this);
                this.clear();
                return data;
            }
        }

        private void notifyFlush(List<E> data) {
            // With no flush listener the drained items are dropped.
            if (flushListener != null) {
                flushListener.onFlush(data);
            }
        }

        public class FlushTimeoutTask extends ICommonTimeoutTask {

            public FlushTimeoutTask(long count) {
                super(count);
            }

            @Override
            public void onScheduleTimeout() {
                // Locks on the outer buffer so a timeout flush cannot interleave with add.
                synchronized (BatchBuffer.this) {
                    BatchBuffer.this.flush();
                }
            }
        }
    }

    public interface BatchFlushListener<E> {
        void onFlush(List<E> eventList);
    }

    /**
     * Runs on whichever thread flushed, either the caller of add or the timeout callback.
     */
    private void notifyListener(List<AnalyseSimpleLog> eventList) {
        if (listener != null) {
            listener.onSend(eventList, eventModel, appId, sdkKey);
        }
    }
}
