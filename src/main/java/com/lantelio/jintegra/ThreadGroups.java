/*
 * A worker thread that runs queued Executable tasks one at a time under each task's caller
 * credentials. It tells its ExecutorImpl when it goes idle and when it finishes. Producers call
 * enqueue or enqueueRepeating, which append to two parallel vectors and wake the worker. run takes
 * tasks from the front through dequeue until the worker is stopped, interrupted or left idle past
 * its timeout. Once enqueueRepeating has set an interval, every task run afterwards is put back on
 * the queue and the thread sleeps for that interval.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.util.Vector;

class ThreadGroups extends Thread {
    ExecutorImpl executor;
    /**
     * This vector and the next are parallel queues: element i of each belongs to the same task.
     */
    private Vector pendingExecutables;
    private Vector pendingCredentials;
    boolean reusable;
    private long idleTimeout;
    private boolean stopped;
    /**
     * -1 means no repetition; any other value is a sleep in milliseconds after each task.
     */
    long repeatInterval;
    /**
     * Resolved once when the class loads; it is null when the feature flag is off, and the Thread
     * constructor then picks the group itself.
     */
    private static ThreadGroup mainThreadGroup = (FeatureFlags.useMainThreadGroup() ? getMainThreadGroup() : null);

    /**
     * Tasks still queued are dropped: dequeue returns nothing once stopped is set, and run checks
     * the flag again after each task.
     */
    synchronized void shutdown() {
        this.stopped = true;
        notify();
    }

    synchronized void enqueue(Executable executable, CallerCredentials callerCredentials) {
        addTask(executable, callerCredentials);
    }

    synchronized void enqueueRepeating(Executable executable, long interval, CallerCredentials callerCredentials) {
        addTask(executable, callerCredentials);
        this.repeatInterval = interval;
    }

    synchronized void addTask(Executable executable, CallerCredentials callerCredentials) {
        this.pendingExecutables.addElement(executable);
        // A null credential is stored as a plain Object and turned back into null by dequeue, so
        // both vectors stay the same length.
        this.pendingCredentials.addElement(callerCredentials == null ? new Object() : callerCredentials);
        notify();
    }

    private synchronized void dequeue(Executable[] executableArr, CallerCredentials[] callerCredentialsArr) throws InterruptedException {
        // Checks only once rather than looping, so after a timeout or any notify the queue may
        // still be empty; the slot then stays null and run ends the worker. With an idleTimeout of
        // 30000, an unused worker exits about 30 seconds after going idle, while 0 waits until
        // notified.
        if (this.pendingExecutables.size() == 0 && !this.stopped) {
            this.executor.markIdle(this);
            wait(this.idleTimeout);
        }
        if (this.stopped) {
            return;
        }
        if (this.pendingExecutables.size() != 0) {
            executableArr[0] = (Executable) this.pendingExecutables.firstElement();
            Object firstElement = this.pendingCredentials.firstElement();
            callerCredentialsArr[0] = firstElement instanceof CallerCredentials ? (CallerCredentials) firstElement : null;
            this.pendingExecutables.removeElementAt(0);
            this.pendingCredentials.removeElementAt(0);
            Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(executableArr[0]).append(decryptString("")).append(this).toString());
        }
    }

    public void run() {
        try {
            // Calls a static no-argument method by reflection; any Throwable is ignored, so the
            // worker starts regardless.
            Class.forName(decryptString("")).getMethod(decryptString("")).invoke(null, new Object[0]);
            Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(this).toString());
        } catch (Throwable unused) {
        }
        try {
            // With Dispatch.flowSwitch false, stopped is checked at the top of every pass.
            boolean skipStopCheck = Dispatch.flowSwitch;
            while (true) {
                if (!skipStopCheck && this.stopped) {
                    break;
                }
                skipStopCheck = false;
                Executable[] executableArr = new Executable[1];
                CallerCredentials[] callerCredentialsArr = new CallerCredentials[1];
                dequeue(executableArr, callerCredentialsArr);
                if (this.stopped || executableArr[0] == null) {
                    break;
                }
                try {
                    // Credentials are set for this thread only while the task runs and are cleared
                    // in the finally block, so a failing task cannot leave them in place; errors
                    // are logged and the loop carries on.
                    AuthInfo.setCredentials(callerCredentialsArr[0]);
                    executableArr[0].execute();
                } catch (Throwable th) {
                    Log.logError(ErrorMessages.translate(ErrorMessages.EXECUTOR_UNEXPECTED_ERROR, th, executableArr[0]));
                    Log.printStackTrace(th);
                } finally {
                    AuthInfo.setCredentials(null);
                }
                if (this.stopped) {
                    break;
                }
                // The same task is re-queued with null credentials, so repeat runs carry no caller
                // credentials. The sleep follows the re-queue, so the next run starts about the
                // interval plus the execution time later.
                if (this.repeatInterval != -1) {
                    addTask(executableArr[0], null);
                    Thread.sleep(this.repeatInterval);
                }
            }
        } catch (InterruptedException unused2) {
            // an interrupted worker simply ends
        } finally {
            // Runs on every exit, including a stop, an idle timeout or an interruption, so the
            // executor learns the worker has ended.
            this.executor.finished(this);
        }
    }

    ThreadGroups(long idleTimeout, ExecutorImpl executor, boolean reusable) {
        // A null mainThreadGroup leaves the choice of group to Thread.
        super(mainThreadGroup, "");
        this.pendingExecutables = new Vector();
        this.pendingCredentials = new Vector();
        this.reusable = false;
        this.stopped = false;
        this.repeatInterval = -1;
        this.idleTimeout = idleTimeout;
        this.executor = executor;
        this.reusable = reusable;
    }

    /**
     * Returns the current thread's group if its name matches the fixed string. Otherwise, with
     * Dispatch.flowSwitch false, it walks up the parents and returns the first one with that name,
     * or the root group if none matches.
     */
    public static ThreadGroup getMainThreadGroup() {
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        if (!threadGroup.getName().equals(decryptString(""))) {
            while (threadGroup.getParent() != null) {
                threadGroup = threadGroup.getParent();
                ThreadGroup threadGroup2 = threadGroup;
                while (threadGroup2.getName().equals(decryptString(""))) {
                    threadGroup2 = threadGroup;
                    if (!Dispatch.flowSwitch) {
                        return threadGroup2;
                    }
                }
            }
        }
        return threadGroup;
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String str) {
        // Uses a five-key XOR cycle by character index, as in the other classes.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 121;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }
}
