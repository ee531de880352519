/*
 * Runs COM initialization once on a dedicated daemon thread and hands its result back to callers.
 * initCOMWithOptions starts that thread under lock and waits on lock until run sets initDone and
 * notifies; later calls return the cached result. After initializing, the thread sleeps until
 * interrupted, which keeps it alive.
 */
package com.lantelio.jintegra;

/**
 * @see NativeInitInproc
 */
public class NativeInitThread
    implements Runnable
{
    /**
     * Guards thread start-up and the wait for completion.
     */
    static Object lock = new Object();
    /**
     * Set after the initialization attempt, whether it succeeded or failed.
     */
    static boolean initDone = false;

    int apartmentModel;
    boolean multiThreaded;
    boolean enableDcom;
    boolean enableSecurity;
    boolean enableRemote;
    boolean enableTrace;

    /**
     * Stays null if native initialization failed or threw.
     */
    static String result = null;

    private NativeInitThread(
    	int apartmentModel,
    	boolean multiThreaded,
    	boolean enableDcom,
    	boolean enableSecurity,
    	boolean enableRemote,
    	boolean enableTrace)
    {
    this.apartmentModel = apartmentModel;
    this.multiThreaded = multiThreaded;
    this.enableDcom = enableDcom;
    this.enableSecurity = enableSecurity;
    this.enableRemote = enableRemote;
    this.enableTrace = enableTrace;
    }

    public void run()
    {
    try {
		Log.logDebug( decodeString("") );
		result =
			com.lantelio.jintegra.NativeObjRef.initializeCOM(apartmentModel,multiThreaded,enableDcom,enableSecurity,enableRemote,enableTrace);
		if (result != null)
			Dispatch.nativeMode = true;
    }
    catch ( Throwable ex) {
		Log.logError( ErrorMessages.translate( ErrorMessages.ERROR_CALLING_INITIALIZE_COM, ex));
    }

    // Set before notifying, and also after a failure, so waiters see it and are released either
    // way.
    initDone = true;
    synchronized( lock) {
        lock.notifyAll();
    }

    // Keep the thread alive until it is interrupted.
    while ( true) {
        try { Thread.sleep( 100000); }
        catch ( InterruptedException e) { break; }
    }
    }


    static String initCOM( int apartmentModel, boolean multiThreaded)
        throws InterruptedException
    {
    	// All four extra options default to false.
    	return NativeInitThread.initCOMWithOptions(apartmentModel, multiThreaded, false, false, false, false);
    }

    /*
     * Synch with the completion of the init thread through the
     * "lock" monitor.
    **/
    static String initCOMWithOptions(
    	int apartmentModel,
    	boolean multiThreaded,
    	boolean enableDcom,
    	boolean enableSecurity,
    	boolean enableRemote,
    	boolean enableTrace)
        throws InterruptedException
    {
    	boolean waitAgain = !Dispatch.altFlow;

    	// Fast path without the lock; options passed on later calls are ignored.
    	if ( initDone) {
			return result;
    	}

		synchronized( lock) {
	    	// Checked again under the lock so that only one init thread is started.
	    	if ( !initDone) {
				Thread util = new Thread( new NativeInitThread(apartmentModel,multiThreaded,enableDcom,enableSecurity,enableRemote,enableTrace));
				util.setDaemon( true);
				util.setName( decodeString("") );
				util.start();
	
				// The loop also absorbs spurious wake-ups before initDone is set.
				while ( !initDone || !waitAgain) {
			    	lock.wait();
				}
	    	}  
			return result;
		}
	}

	/*
	* Decodes a String by XORing each character with a repeating key.
	**/
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();

		for( int i = 0, size = chars.length; i < size; i++) {

			char key;
			switch(i%5) {
				case 0: key = 48;break;
				case 1: key = 106;break;
				case 2: key = 30;break;
				case 3: key = 11;break;
				case 4: key = 101;break;
				default: key = 0;break;
			}

			chars[i] ^= key;
		}

		return new String(chars);
	}
}
