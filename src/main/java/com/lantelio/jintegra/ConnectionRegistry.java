package com.lantelio.jintegra;

import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

/**
 * Starts the runtime's clean-up: the sweeper, run through the executor, that expires the
 * exports whose clients stopped pinging and releases the idle ones; and, at exit, the
 * release of the references still held on remote objects (ShutdownReleaseThread).
 */
final class ConnectionRegistry implements Executable
{
    // the sweeper's period: that of the host connections' task
    private static final long SWEEP_INTERVAL_MS = 10000;

    private static boolean started = false;

    private ConnectionRegistry()
    {
    }

    static void start()
    {
        // the executor is taken first: it starts the runtime, which calls here too
        Executor executor = Dispatch.getExecutor();
        synchronized (ConnectionRegistry.class)
        {
            // Only the first call schedules the sweeper and the hook. The flag is set under the
            // lock; the scheduling happens after the lock is released.
            if (started)
                return;
            started = true;
        }
        // Runs every 10 seconds.
        executor.executeRepeatedly(new ConnectionRegistry(), SWEEP_INTERVAL_MS);
        // Runs at JVM exit.
        Runtime.getRuntime().addShutdownHook(new ShutdownReleaseThread());
    }

    public void execute()
    {
        // Expiry runs first, then the idle release.
        ObjectProxyRegistry.refreshExports();
        ObjectProxyRegistry.releaseIdle();
    }
}
