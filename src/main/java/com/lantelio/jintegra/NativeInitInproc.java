/*
 * Loads a native library once and initializes COM through it, registers the named JVM, and can
 * start a main class on a daemon thread and then block until that JVM is registered.
 * getThunkForJvm runs init, then registers or waits for the JVM, and asks NativeObjectProxy for a
 * thunk bound to the current JVM. Threads blocked in waitForJvm are released when wakeWaiters
 * calls notifyAll on the shared monitor class. The public entry points are static synchronized, so
 * init, registration and waiting run under the class lock.
 */
package com.lantelio.jintegra;

import java.util.StringTokenizer;
import java.util.Vector;

public class NativeInitInproc
    implements Runnable
{
    /**
     * Set only after initializeCOM returns a non-null version, so later init calls return early
     * and a failed load is retried on the next call.
     */
    private static boolean libraryLoaded = false;

    /**
     * Arguments handed to the entry method run on the server thread.
     */
    String args[];
    private java.lang.reflect.Method method;

    /**
     * Returns a version string, or null when native initialization fails; the three flags come
     * from FeatureFlags.
     */
    private static native String initializeCOM( boolean useWeakJvmPointer,
                                           boolean safeCoArrays,
                                           boolean alignVtblPointers);

    /**
     * Set on every init call, including calls that return early or fail.
     */
    static boolean initCalled = false;

    /**
     * Class object loaded by name on first use, whose monitor waitForJvm and wakeWaiters share.
     */
    static Class monitor;

    /**
     * Parameter type for the entry-method lookup, loaded once and then cached.
     */
    static Class stringArrayClass;

    private NativeInitInproc( java.lang.reflect.Method method, String args[])
    {
    this.method = method;
    this.args = args;
    }

    public void run()
    {
    try
        {
        // The array is wrapped in an Object[] so it reaches the method as its single parameter
        // rather than being spread across several.
        method.invoke( null, new Object[] { args});
        }
        catch ( Throwable t) {
        // Failures are logged with the arguments and not rethrown, so the daemon thread just ends.
        Log.log( Log.LEVEL_DEBUG, decode("") + t + decode("") + java.util.Arrays.asList( args));
        }
    }

    static synchronized void waitForJvm( String jvmName) {
    Log.log( Log.LEVEL_DEBUG, decode("") + jvmName + decode(""));
    // With Dispatch.altFlow set, the first pass skips the lookup and waits at least once.
    boolean checkJvm = !Dispatch.altFlow;
    while ( true) {
        if ( checkJvm && Jvm.find(jvmName) != null) {
            return;
        }
        try {
        if ( monitor == null) {
            monitor = loadClass(decode(""));
        }
        monitor.wait();
        }
        catch ( InterruptedException e) {
        }
        // After any wake-up or interruption the registry is checked again.
        checkJvm = true;
    }
    }

    /**
     * Wakes threads waiting in waitForJvm.
     */
    static synchronized void wakeWaiters()
    {
    if ( monitor == null) {
        monitor = loadClass(decode(""));
    }
    monitor.notifyAll();
    }

    public static synchronized long getThunkForJvm( String opt, String jvmName)
    {
    try {
        // Makes sure the native library is loaded; the returned version is not used here.
        init( opt, jvmName, null);

        // Register the JVM or wait until it has been registered
        if ( Jvm.find( jvmName) == null) {
        // With no options this process registers the JVM itself; with options the server started
        // by init is left to register it.
        if ( opt == null || opt.length() == 0) {
            Jvm.register( jvmName);
            if ( Dispatch.altFlow) {
            waitForJvm( jvmName);
            }
        }
        else {
            waitForJvm( jvmName);
        }
        Jvm.find( jvmName);
        }

        long rv = NativeObjectProxy.thunkFor(
        Jvm.current(), decode(""));
        Log.flush();
        return rv;
    }
    catch ( Throwable t) {
        // Any failure is logged with its stack trace and 0 is returned as the failure value.
        java.io.StringWriter strWriter = new java.io.StringWriter();
        t.printStackTrace( new java.io.PrintWriter( strWriter));
        Log.log( Log.LEVEL_DEBUG, strWriter.toString());
    }
    return 0L;
    }

    public static synchronized String init( String opt, String jvmname)
    {
    return init( opt, jvmname, null);
    }

    public static synchronized String init( String opt, String jvmname, String logfile)
    {
    boolean waitAgain = !Dispatch.altFlow;

    // A non-blank logfile redirects both System.out and System.err to it; a file that cannot be
    // opened leaves the streams unchanged.
    if ( logfile != null)  {
        if ( logfile.trim().length() != 0) {
        try {
            java.io.PrintStream out = new java.io.PrintStream(
            new java.io.FileOutputStream( logfile));
            System.setOut( out);
            System.setErr( out);
        }
        catch ( java.io.IOException e) {
            // Oops, can't open file
        }
        }
    }

    initCalled = true;

    if ( libraryLoaded) {
        return decode("");
    }
    
    Log.log( Log.LEVEL_DEBUG, decode(""));

    try {
        boolean useWeakJvmPointer = FeatureFlags.useWeakJvmPointer();
        boolean safeCoArrays = FeatureFlags.useSafeCoArrays();
        boolean alignVtblPointers = FeatureFlags.alignVtblPointers();

        try {
        // Optional step; any failure, including a missing class, is ignored.
        Class.forName(decode("")).getMethod( decode("")).invoke( null);
        Log.log( Log.LEVEL_DEBUG, decode(""));
        }
        catch ( Throwable t) {
        // optional; ignored when not available
        }

        System.loadLibrary( decode(""));

        String ver = initializeCOM( useWeakJvmPointer,
                                    safeCoArrays,
                                    alignVtblPointers);
        // libraryLoaded stays false here, so a later call tries again.
        if ( ver == null) {
        Log.logError( ErrorMessages.FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY);
        Log.flush();
        return null;
        }
        Log.log( Log.LEVEL_DEBUG, ver);
        Dispatch.nativeMode = true;
        libraryLoaded = true;

        boolean startServer = true;
        // Empty options register the JVM here, and the server is started only when
        // Dispatch.altFlow is set.
        if ( opt == null || opt.length() == 0) {
        Jvm.register( jvmname);
        startServer = !waitAgain;
        }

        if ( startServer) {
		Vector args = new Vector();
		
        // The first token names the main class, the rest are its arguments
        StringTokenizer opts = new StringTokenizer( opt);
        // The first token becomes the class name; with "Main a b" the loop collects a then b,
        // finds no more tokens, and passes [a, b].
        opt = opts.nextToken();
        boolean checkTokens = waitAgain;
        while ( true) {
				if( checkTokens && !opts.hasMoreTokens() )
				{
					String allArg[] = new String[args.size()];

					if( waitAgain )
					{
						int curArg = 0;
						for (java.util.Enumeration e = args.elements() ; e.hasMoreElements() ;)
						{
							allArg[curArg++] = e.nextElement()+"";
						}

						// The method is looked up with one parameter of the cached
						// stringArrayClass type.
						java.lang.reflect.Method m = Class.forName(opt).getMethod(decode(""),
																	stringArrayClass != null? 
																	stringArrayClass:
																	( stringArrayClass = loadClass(decode("")))
						);

						Thread server = new Thread( new NativeInitInproc( m, allArg), decode(""));
						// Daemon, so the server thread does not keep the process alive.
						server.setDaemon( true);
						server.start();

						// Blocks, still holding the class lock, until the started class registers
						// the JVM.
						waitForJvm( jvmname);
						break;
					}
				}
				args.addElement( opts.nextElement() );
				checkTokens = true;
        }
        }

        Log.flush();
        return decode("") + ver;
    }
    catch ( Throwable t) {
        // libraryLoaded may already be true at this point, so a later call returns early instead
        // of retrying.
        Log.logError( ErrorMessages.translate( ErrorMessages.INITIALIZE_FAILED, t));
        Log.flush();
        return null;
    }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so callers need no
     * throws clause.
     */
    static Class loadClass( String name)
    {
    try {
        return Class.forName( name);
    }
    catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError( ex.getMessage());
    }
    }
    
    /**
     * XORs each character with a key that repeats every five positions, so index 5 uses the same
     * key as index 0; applying it twice returns the input.
     */
    private static String decode( String s) {
        char[] chars = s.toCharArray();

        for( int i = 0, size = chars.length; i < size; i++) {

            char key;

            switch(i%5) {
                case 0: key = 63;break;
                case 1: key = 100;break;
                case 2: key = 100;break;
                case 3: key = 99;break;
                case 4: key = 92;break;
                default: key = 0;break;
            }
            
            chars[i] ^= key;
        }

        return new String(chars);
    }
}
