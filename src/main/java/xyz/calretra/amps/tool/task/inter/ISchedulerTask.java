package xyz.calretra.amps.tool.task.inter;

/**
 * Work that repeats on a schedule until stopped.
 */
public interface ISchedulerTask {
    void startSchedulerTask();

    void stopSchedulerTask();
}
