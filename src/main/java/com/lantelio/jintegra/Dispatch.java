package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.Executor;
import com.lantelio.spi.License;
import com.lantelio.spi.Manager;

import java.io.IOException;
import java.security.AccessController;
import java.util.Hashtable;

/**
 * The runtime's entry point and the base of the proxies that call a COM object.
 */
public class Dispatch
{
    // branches that the runtime never takes
    static final boolean controlFlag = false;
    static final boolean flowFlag = false;
    static final boolean flowSwitch = false;
    static final boolean altFlow = false;
    static final boolean betaFlag = false;
    static final boolean forceBigEndian = false;
    static final boolean debug = false;
    static final boolean secondaryFlag = false;
    static final boolean fallThrough = false;

    /** What the log reports about the runtime. */
    static String description = BuildInfo.versionBanner;

    /** True when COM is reached in-process, through the native library. */
    static boolean nativeMode = false;

    /**
     * Read and written only inside initialize, under the class lock.
     */
    private static boolean licensed = false;

    // runs the runtime's tasks: set when the runtime starts
    private static Executor executor;

    static
    {
        // Runs once, on first use of the class, inside a privileged block.
        AccessController.doPrivileged(new ThreadManagerInitializer());
    }

    /** The reference to the COM object that this proxy calls. */
    StdObjRef objRef;

    /** The interface that this proxy calls. */
    Uuid iid;

    /** The NTLM identity of this proxy's calls, or null for the thread's own. */
    AuthInfo authInfo;

    // the object's connection points, once its events are listened to, and the cookie of each listener
    private ConnectionPointContainer connectionPoints;
    private Hashtable cookies = new Hashtable();

    Dispatch()
    {
    }

    /** Creates an object of the class clsid on the host and calls its IDispatch as the given identity. */
    public Dispatch(String clsid, String host, AuthInfo authInfo) throws IOException
    {
        this.iid = ComConstants.IID_IDISPATCH;
        this.authInfo = authInfo;
        objRef = HostConnection.forHostname(host).remoteActivate(new Uuid(clsid), iid, authInfo);
    }

    /**
     * A proxy calling an interface of an object: a reference to a COM object,
     * another proxy or a Java object.
     */
    public Dispatch(Object obj, String iid) throws IOException
    {
        this(obj, new Uuid(iid));
    }

    Dispatch(Object obj, Uuid iid) throws IOException
    {
        this.iid = iid;
        // authInfo is still null here, so marshalling uses the thread's own identity.
        objRef = ObjectProxyRegistry.marshal(obj, iid, authInfo);
    }

    StdObjRef getObjRef()
    {
        return objRef;
    }

    /** Makes sure that the reference is one to this proxy's interface. */
    void queryInterface() throws IOException
    {
        // Replaces the reference, so later calls go to the one returned.
        objRef = objRef.forInterface(iid, authInfo);
    }

    /** The version of the runtime that the proxy was made for. */
    protected String getJintegraVersion()
    {
        return ErrorMessages.CONFIG_VERSION;
    }

    /**
     * Calls the method in the given vtable slot of the proxy's interface. The
     * out parameters and the return value come back in the one-element arrays
     * that args holds for them.
     */
    protected void vtblInvoke(String name, int index, Object[] args) throws IOException
    {
        Marshaller marshaller = new Marshaller(iid, index, args);
        long exportId = 0L; // a native reference has no exporter
        if (!(objRef instanceof NativeObjRef))
        {
            RemObjectExporter exporter = objRef.getExporter(authInfo);
            // Marshalling follows the protocol version that the exporter reports.
            marshaller.setVersion(exporter.getProtocolMajor(), exporter.getProtocolMinor());
            exportId = exporter.getExportId();
        }
        Uuid causalityId = CausalityTracker.pushCausalityId(exportId, name);
        // The causality ID pushed above is sent as the request's UUID.
        marshaller.setUuid(causalityId);
        Request request = new Request(index, marshaller.createRequest().toByteArray(), name, causalityId);
        objRef.invoke(request, iid, authInfo);
        // The out arguments precede the HRESULT in the reply, so they are read first.
        marshaller.unmarshalOutArgs(request.getInput());
        long hresult = request.getInput().readUnsignedInt(name, null);
        // The severity bit decides: 0x80004005 fails, while 0 and 1 pass.
        if (hresult >= 0x80000000L)
        {
            AutomationException error = request.getException();
            // The code is the HRESULT read here. Only the description and source come from the
            // error information.
            AutomationException e = new AutomationException(hresult, error == null ? null : error.getDescription());
            if (error != null)
                e.source = error.getSource();
            throw e;
        }
    }

    /** Sends the events of a source interface of the object to a Java listener. */
    protected void addListener(String iid, Object listener) throws IOException
    {
        if (connectionPoints == null)
            connectionPoints = new ConnectionPointContainer(objRef, authInfo);
        // Adding the same listener twice keeps only the later cookie.
        cookies.put(listener, connectionPoints.getConnectionPoint(new Uuid(iid), authInfo).subscribe(listener, this, authInfo));
    }

    protected void removeListener(String iid, Object listener) throws IOException
    {
        if (connectionPoints == null)
            throw new RuntimeException(ErrorMessages.CONNECTION_POINT_CONTAINER_NOT_DEFINED);
        // Removed before unsubscribing, so a second remove of the same listener throws
        // COOKIE_NOT_DEFINED.
        Long cookie = (Long) cookies.remove(listener);
        if (cookie == null)
            throw new RuntimeException(ErrorMessages.COOKIE_NOT_DEFINED);
        connectionPoints.getConnectionPoint(new Uuid(iid), authInfo).unsubscribe(cookie, listener, authInfo);
    }

    /**
     * The runtime's own licence check: refuses, with a LicenseException,
     * where no licence is present or it does not check out.
     */
    static synchronized void initialize()
    {
        // Once a check passes, later calls return at once. A failure leaves licensed false, so the
        // next call checks again.
        if (licensed)
            return;
        License license = (License) Manager.get(Dispatch.class, License.class);
        if (license == null)
            throw new LicenseException(ErrorMessages.NO_SPI_LICENSE);
        // The two buffers are not read here.
        if (!license.check(true, new StringBuffer(), new StringBuffer()))
            throw new LicenseException(ErrorMessages.NO_LICENSE);
        licensed = true;
    }

    /** Starts the runtime's background work, once the executor is set. */
    static void start()
    {
        // Needs setExecutor first, since the sweeper is scheduled on getExecutor().
        ConnectionRegistry.start();
    }

    static Executor getExecutor()
    {
        return executor;
    }

    static void setExecutor(Executor executor)
    {
        Dispatch.executor = executor;
    }

    /** Whether the objects of remote hosts are pinged to keep them alive. */
    static boolean isPingEnabled()
    {
        // Pinging is on unless FeatureFlags disables it.
        return !FeatureFlags.isPingDisabled();
    }

    /** Whether references are released by the executor instead of the caller's thread. */
    static boolean useAsyncRelease()
    {
        return FeatureFlags.isAsyncRelease();
    }

    static boolean isNativeMode()
    {
        return nativeMode;
    }

    /** Whether the native library may be reached; needed tells that the caller can't do without it. */
    static boolean isNativeAccessAllowed(boolean needed)
    {
        return nativeMode;
    }
}
