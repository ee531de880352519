package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The runtime's default Executor: the pool of worker threads (ThreadGroups) that run its
 * tasks and report to it when they wait idle and when they end. A task of a thread context
 * goes to the worker that last ran that context when that worker is free; a worker left idle
 * longer than the idle timeout ends.
 */
public class ExecutorImpl implements Executor
{
    /**
     * This value is handed to each new worker when it is made. Changing it later leaves running
     * workers as they were.
     */
    private long idleThreadTimeout;

    // reusable workers waiting for a task
    private Vector idleWorkers = new Vector();

    // thread context -> the worker that last ran a task of it
    private Hashtable workersByContext = new Hashtable();

    // worker -> the thread context of its task
    private Hashtable contextsByWorker = new Hashtable();

    // worker -> the task handed to it from the pool
    private Hashtable handedTasks = new Hashtable();

    public ExecutorImpl()
    {
    }

    /**
     * Null on a thread that is not a worker here, or whose task had no context.
     */
    public Object getCurrentThreadContext()
    {
        return contextsByWorker.get(Thread.currentThread());
    }

    public boolean executeOnce(Executable executable, Object threadContext, CallerCredentials credentials)
    {
        Task task = new Task(executable, threadContext, credentials);
        // The worker is taken from the pool and handed the task under the lock, so no other call
        // can take it as well.
        ThreadGroups worker = takeIdleWorker(task);
        if (worker != null)
        {
            worker.enqueue(task, credentials);
            return true;
        }
        try
        {
            worker = new ThreadGroups(idleThreadTimeout, this, true);
            worker.setDaemon(true);
            // The task is recorded before the thread starts, so finished() can find it if the new
            // worker ends without running it.
            hand(worker, task);
            worker.enqueue(task, credentials);
            worker.start();
            return true;
        }
        catch (Throwable e) // no thread for the task: a SecurityException or an OutOfMemoryError
        {
            // Drops the context binding and the recorded task, so that neither points at a worker
            // that never ran.
            if (worker != null)
                forget(worker);
            return false;
        }
    }

    /**
     * Each call gets its own new worker. It is never handed a task or bound to a thread context.
     */
    public void executeRepeatedly(Executable executable, long interval)
    {
        ThreadGroups worker = new ThreadGroups(idleThreadTimeout, this, false);
        worker.setDaemon(true);
        worker.enqueueRepeating(executable, interval, null);
        worker.start();
    }

    public void setIdleThreadTimeout(long timeout)
    {
        idleThreadTimeout = timeout;
    }

    // the free worker that last ran the task's context, else any free one; it gets the task
    private synchronized ThreadGroups takeIdleWorker(Task task)
    {
        // A task without a context binds no worker; it takes the most recently idled one.
        ThreadGroups worker = task.context == null ? null : (ThreadGroups) workersByContext.get(task.context);
        if (worker == null || !idleWorkers.contains(worker))
            worker = idleWorkers.isEmpty() ? null : (ThreadGroups) idleWorkers.lastElement();
        if (worker != null)
        {
            idleWorkers.removeElement(worker);
            hand(worker, task);
        }
        return worker;
    }

    private synchronized void hand(ThreadGroups worker, Task task)
    {
        // The worker's old context is unbound first, so each context maps to one worker and that
        // worker back to it.
        unbind(worker);
        handedTasks.put(worker, task);
        if (task.context != null)
        {
            contextsByWorker.put(worker, task.context);
            workersByContext.put(task.context, worker);
        }
    }

    private void unbind(ThreadGroups worker)
    {
        Object context = contextsByWorker.remove(worker);
        // The context's entry is removed only while it still names this worker; another worker may
        // have run that context since.
        if (context != null && workersByContext.get(context) == worker)
            workersByContext.remove(context);
    }

    // drops the worker; returns the task handed to it
    private synchronized Task forget(ThreadGroups worker)
    {
        idleWorkers.removeElement(worker);
        unbind(worker);
        return (Task) handedTasks.remove(worker);
    }

    /** A worker has run all its tasks and waits for the next. */
    synchronized void markIdle(ThreadGroups worker)
    {
        // The task is done, so finished() has nothing to run again for this worker.
        handedTasks.remove(worker);
        if (worker.reusable)
            idleWorkers.addElement(worker);
    }

    /** A worker has ended. */
    void finished(ThreadGroups worker)
    {
        // forget takes the lock; the new submission runs after it, because executeOnce takes the
        // lock itself.
        Task task = forget(worker);
        // a task handed over just as the worker timed out goes to another
        if (task != null && !task.started)
            executeOnce(task.executable, task.context, task.credentials);
    }

    // a task and the thread context it is run for
    private static final class Task implements Executable
    {
        final Executable executable;
        final Object context;
        final CallerCredentials credentials;
        volatile boolean started;

        Task(Executable executable, Object context, CallerCredentials credentials)
        {
            this.executable = executable;
            this.context = context;
            this.credentials = credentials;
        }

        public void execute()
        {
            // This is set before running, so finished() never runs a started task a second time.
            // It is volatile because finished() reads it on another thread.
            started = true;
            executable.execute();
        }

        public String toString()
        {
            return String.valueOf(executable);
        }
    }
}
