package com.lantelio.spi;

/**
 * Runs the runtime's tasks on its worker threads.
 */
public interface Executor
{
    /** The thread context of the task that the calling thread runs, or null. */
    Object getCurrentThreadContext();

    /**
     * Runs the task once, with the caller's credentials; a task of a thread
     * context goes to the thread that ran that context where it is free.
     * Returns false where the task can not be scheduled.
     */
    boolean executeOnce(Executable executable, Object threadContext, CallerCredentials credentials);

    /** Runs the task again and again, waiting the interval (ms) between runs. */
    void executeRepeatedly(Executable executable, long interval);

    /** How long (ms) an idle worker thread waits for a task before it ends. */
    void setIdleThreadTimeout(long timeout);
}
