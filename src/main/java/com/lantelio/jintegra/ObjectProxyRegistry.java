/*
 * Keeps the process-wide tables of exported local objects, looked up by OID, by IPID and by the
 * local object itself, and answers the remote reference-counting and interface-query requests made
 * against them. All tables, the shared host and the export checker are static, so every instance
 * and caller sees the same state. marshal turns a local object into an object reference, creating
 * and registering an export when none exists yet. handleQueryInterface, handleAddRef and
 * handleRelease each read a request payload, look targets up by IPID and write one result per
 * requested item. refreshExports and releaseIdle walk the export table and release exports whose
 * zero-count deadline has passed.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ObjectProxyRegistry
{
	// Exported objects keyed by OID (Long)
	private static Hashtable oidTable = new Hashtable();
	// Exported objects keyed by IPID (Uuid)
	private static Hashtable ipidTable = new Hashtable();

	private static Uuid localUuid = new Uuid();
	private static long startTime = System.currentTimeMillis();

    /**
     * These fields are per instance while everything else here is static.
     */
    private int pendingRefs;
	
	private static volatile int generation;

    private static Executor executor = Dispatch.getExecutor();
    private static boolean licensed = false;
    
    private static ObjectExportChecker exportChecker = null; 

	static String stats() {
		return  decode("") + oidTable.size() +
				decode("") + ipidTable.size();
	}
	
	/**
	 * The check passes only when the caller's class name starts with the decoded prefix. On
	 * success it sets the static licensed flag, which stays set for the life of the class.
	 */
	protected static synchronized void checkLicense(Class caller) {
		if (!caller.getName().startsWith(decode(""))) {
			throw new LicenseException(decode(""));	
		}
		licensed = true;	
	}
	
	static void printStats(PrintStream ps) {
		ps.println(decode("") + oidTable.size());
		ps.println(decode("") + ipidTable.size());		
	}

    /**
     * A checker can be installed only once. A second call throws SecurityException even if it
     * passes the same checker, so the first installation cannot be replaced.
     */
    static synchronized void setExportChecker(ObjectExportChecker checker) throws SecurityException {
        if (exportChecker != null)
            throw new SecurityException(ErrorMessages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
        else
            exportChecker = checker;
    }

	static void logTables() {
		Log.log(Log.LEVEL_DEBUG,decode("") + oidTable);
		Log.log(Log.LEVEL_DEBUG,decode("") + ipidTable);
	}

	/**
	 * A null reference yields null; otherwise the reference resolves itself.
	 */
	static Object deref(StdObjRef objRef) {
		return objRef == null ? null : objRef.resolve();
	}

	static long getStartTime() {
		return startTime;
	}

    static void registerIpid(Uuid ipid, ExportedObject obj) {
        ipidTable.put(ipid, obj);		
    }
    
    /**
     * The OID is boxed as a Long because Hashtable keys must be objects, so getByOid must also be
     * given a Long that equals this key.
     */
    static void registerOid(long oid, ExportedObject obj) {
        oidTable.put(new Long(oid),obj);
    }
    
    static void unregisterIpid(Uuid ipid) {
        ipidTable.remove(ipid);		
    }
    
    static void unregisterOid(long oid) {
        oidTable.remove(new Long(oid));
    }
	
	static Uuid getLocalUuid() {
		return localUuid;
	}
	
	static ExportedObject getByIpid(Uuid ipid) {
		return (ExportedObject) ipidTable.get(ipid);
	}

	static ExportedObject getByOid(Long oid) {
		return (ExportedObject) oidTable.get(oid);
	}
	
	static BindingSet getHost() {
		return host;
	}

	// Shared host
	private static BindingSet host;
	
	/**
	 * Constructing an instance replaces the shared static host, so the most recently built
	 * registry decides what getHost returns for all callers.
	 */
	ObjectProxyRegistry(BindingSet host) {
		this.host = host;
		
		Log.log(Log.LEVEL_INFO,decode("") + host + decode("") + startTime);
	}

	// Hands the incoming request over to a call task for execution
	void dispatchRequest(PduConnection pc, PduInputStream payload,	int opnum,
				long requestId, int contextId, Uuid ipid, Uuid activityId,int authLength, CallerCredentials creds, PrintStream traceLog) {
		// Alignment is switched on before the stream reaches the call task, so everything the task
		// writes is padded to the required boundaries.
		PduOutputStream out = new PduOutputStream(true, traceLog);
		out.setAlignmentEnabled(true);
		IncomingCallTask.dispatchRequest(new IncomingCallTask(this, pc, payload, out, opnum, requestId, contextId, ipid, activityId, authLength, creds));
	}
			
	void handleQueryInterface(PduInputStream payload,PduOutputStream out) throws IOException {
		payload.beginTrace(decode(""));
		// The request is read in a fixed order: the IPID, an unsigned int that is skipped, the
		// signed interface count, then another skipped unsigned int.
		Uuid ipid = payload.readUuid(decode(""),decode(""));
		payload.readUnsignedInt(decode(""),decode(""));
		int ifaces = payload.readInt(decode(""),decode(""));
		payload.readUnsignedInt(decode(""),decode(""));
		// A negative count means the request is malformed. It is rejected before the loop so that
		// no IIDs are read.
		if (ifaces < 0) {
			throw new IOException();
		}
	
		Vector iidList = new Vector();

		for (int i=0; i<ifaces; i++) {
			iidList.addElement(payload.readUuid(decode(""),decode("")+i+""));
		}
		Uuid[] iids = new Uuid[iidList.size()];
		iidList.copyInto(iids);
		payload.endTrace();

		out.beginTrace(decode(""));
		out.beginTrace(decode(""));
		ExportedObject obj = getByIpid(ipid);

		if (obj!=null) {
			Log.log(Log.LEVEL_INFO,decode("") + obj);		
			
			out.writeUnsignedInt(out.nextSequence(),decode(""),decode(""));

			out.writeUnsignedInt((long) iids.length,decode(""),decode(""));
			// nsi: every interface supported, nri: no interface supported
			boolean nsi = true;
			boolean nri = true;

			for (int i=0; i<iids.length; i++) {
				StdObjRef objRef = obj.getInterfaceRef(iids[i]);
				if (objRef==null) {
					Object[] args = { ipid, obj, iids[i] };
					Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_IID_NOT_SUPPORTED, args));

					// E_NOINTERFACE followed by an empty object reference
					out.writeUnsignedInt(2147500034L,decode(""),decode(""));
					// The placeholder reference keeps the same layout as a real one, so the reply
					// stays positional and the client can still match each result to the IID at
					// its index.
					out.align(8);
					out.writeUnsignedInt(0L,decode(""),decode(""));
					out.writeUnsignedInt(0L,decode(""),decode(""));
					out.writeLongHeaded(0L,decode(""),decode(""));
					out.writeLongHeaded(0L,decode(""),decode(""));
					out.writeUuid(ComConstants.NULL_UUID,decode(""));

					nsi = false;
				}
				else {
					Log.log(Log.LEVEL_DEBUG,decode("") + objRef.describe());
					out.writeUnsignedInt(0L,decode(""),decode(""));
					// The current stream position is written as a non-zero pointer value before
					// the reference itself.
					out.writeUnsignedInt(out.position(),decode(""),decode(""));
					objRef.writeTo(out);
					nri = false;
				}
			}

			// S_OK if all interfaces were found, E_NOINTERFACE if none, otherwise S_FALSE
			long hresult = 1L;
			if (nsi) {
				hresult = 0L;
			}
			else if (nri) {
				hresult = 2147500034L;
			}
			out.writeUnsignedInt(hresult,decode(""),decode(""));
			out.endTrace();
			out.endTrace();

			return;
		}

		// Was a DCOM Request to an unknown IPID 
	
		Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID,decode(""),ipid));

		// For an unknown IPID no per-interface results are written, only a zero and this failure
		// code.
		out.writeUnsignedInt(0L,decode(""),decode(""));
		out.writeUnsignedInt(2147549460L,decode(""),decode(""));
		out.endTrace();
		out.endTrace();
	}

	void handleAddRef(PduInputStream payload,PduOutputStream out) throws IOException {
		payload.beginTrace(decode(""));
		// The count is checked for being negative before any entry is read, for the same reason as
		// in handleQueryInterface.
		int ipids = payload.readInt(decode(""),decode(""));
		payload.readUnsignedInt(decode(""),decode(""));
		if (ipids < 0) {
			throw new IOException();
		}
		
		Vector results = new Vector();

		Log.log(Log.LEVEL_INFO,decode("") + ipids + decode(""));
		
		for (int i=0; i<ipids; i++) {
			payload.beginTrace(decode("")+i+"");
			Uuid ipid = payload.readUuid(decode(""),decode(""));
			long deltaRefs = payload.readUnsignedInt(decode(""),decode(""));
			payload.readUnsignedInt(decode(""),decode(""));

			ExportedObject target = getByIpid(ipid);

			if (target!=null) {
				Log.log(Log.LEVEL_DEBUG,decode("") + deltaRefs + decode("") + localUuid + decode("") + target + "");
				// The status list gets 0 for a known IPID and 1 for an unknown one, always in
				// request order, so the client can match results by index.
				results.addElement(new Long(0L));
				target.addReferences((int) deltaRefs);
			}
			else {
				Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,decode(""),ipid));
				results.addElement(new Long(1L));
			}
			payload.endTrace();
		}
		
		payload.endTrace();

		long[] hresults = toLongArray(results);

		out.beginTrace(decode(""));
		out.writeUnsignedInt((long) hresults.length,decode(""),decode(""));
		for (int i=0; i<hresults.length; i++) {
			out.writeUnsignedInt(hresults[i],decode(""),decode("")+i+"");
		}
		// The reply is the count, then one status per entry, then a trailing zero.
		out.writeUnsignedInt(0L,decode(""),decode(""));
		out.endTrace();
		return;
	}

	void handleRelease(PduInputStream payload,PduOutputStream out) throws IOException {
		payload.beginTrace(decode(""));
		int ipids = payload.readInt(decode(""),decode(""));
		payload.readUnsignedInt(decode(""),decode(""));
		if (ipids < 0) {
			throw new IOException();
		}
		
		Vector results = new Vector();
		
		Log.log(Log.LEVEL_INFO,decode("") + ipids + decode(""));

		for (int i=0; i<ipids; i++) {
			payload.beginTrace(decode("")+i+"");
			Uuid id = payload.readUuid(decode(""),decode(""));
			long refs = payload.readUnsignedInt(decode(""),decode(""));
			payload.readUnsignedInt(decode(""),decode(""));

			ExportedObject target = getByIpid(id);			
			
			if (target!=null) {
				Log.log(Log.LEVEL_DEBUG,decode("") + refs + decode("") + id + decode("") + target + "");
				results.addElement(new Long(0L));
				// Locking proxyTable makes the release wait for marshal, which looks up an export
				// and adds a reference while holding the same lock.
				synchronized (proxyTable) {
					target.releaseReferences((int) refs);
				} 
			}
			else {
				Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,decode(""),id));
				results.addElement(new Long(1L));
			}
			payload.endTrace();
		}

		payload.endTrace();

		long[] hresults = toLongArray(results);

		out.beginTrace(decode(""));
		// Unlike handleAddRef, no count is written before the statuses.
		for (int i=0; i<hresults.length; i++) {
			out.writeUnsignedInt(hresults[i],decode(""),decode("")+i+"");
		}
		out.writeUnsignedInt(0L,decode(""),decode(""));
		out.endTrace();

		return;
	}

	private static long[] toLongArray(Vector values) {
		long[] result = new long[values.size()];
		for (int i=0; i<result.length; i++) {
			result[i] = ((Long) values.elementAt(i)).longValue();
		}
		return result;
	}

	// Exported objects keyed by the local object
	static JHashtable proxyTable = new JHashtable();

	static void unexport(Object obj) {
		proxyTable.remove(obj);
	}
	
	/**
	 * In native mode the proxy comes from NativeObjectProxy and proxyTable is not consulted.
	 */
	static ObjectProxy getProxy(Object o) {
		if (Dispatch.isNativeMode()) {
			return NativeObjectProxy.proxyFor(o);
		}
		else {
			return (ObjectProxy) proxyTable.get(o);
		}
	}

	static void registerExport(Object o, ExportedObject obj) {
		proxyTable.put(o, obj);
	}
	
	/**
	 * Objects that already carry a reference (RemoteObjRef, Dispatch or StdObjRef) are narrowed to
	 * the requested interface without touching the export tables. Otherwise native mode asks for a
	 * thunk, defaulting to IDispatch, and a zero handle yields null. In any other case the object
	 * is exported or reused.
	 */
	static StdObjRef marshal(Object o, Uuid iid, AuthInfo auth_info) throws IOException {
		StdObjRef objRef = null;
		ExportedObject localObj = null;

		if (o instanceof RemoteObjRef) {
			objRef = ((RemoteObjRef)o).getJintegraDispatch().getObjRef();
		}
		else if (o instanceof Dispatch) {
			objRef = ((Dispatch)o).getObjRef();
		}
		else if (o instanceof StdObjRef) {
			objRef = (StdObjRef) o;
		}

		if (objRef!=null) {
		 	return objRef.forInterface(iid, auth_info);
		}

		if (Dispatch.isNativeMode()) {
			if (iid==null) {
				iid = ComConstants.IID_IDISPATCH;
			}
			long intf = NativeObjectProxy.thunkFor(o, iid.toString());
			
			if (intf==0) {
				return null;
			}
			else {
				return new NativeObjRef(iid.toString(), 0, intf);
			}
		}

		try {
			// Lookup and creation happen under one lock, so two threads marshalling the same
			// object cannot create two exports for it.
			synchronized (proxyTable) {
				Log.log(Log.LEVEL_DEBUG,decode("") + o);
				localObj = (ExportedObject)proxyTable.get(o);

				if (localObj==null) {
					localObj = createExport(o);
				}
				else {
					localObj.addReferences(1);
					Log.log(Log.LEVEL_DEBUG,decode(""));						
				}
			}
			// A null IID returns the dispatch reference rather than an interface-specific one.
			if (iid==null) {
				return localObj.getDispatchRef();
			}
			else {
				return localObj.getInterfaceRef(iid);
			}
		}
		finally {
			if (localObj!=null) {
				// One reference is released once the result is built. This also runs when building
				// the reference throws.
				localObj.releaseReferences(1L);
			}
		}
	}

	/**
	 * A checker that refuses the target stops the export with an HResultException, before any
	 * context is captured and before the table is changed.
	 */
	private static ExportedObject createExport(Object target) throws HResultException {
        ExportedObject localObj = null;
        if ((exportChecker != null) && !exportChecker.exportAllowed(target))
        {
            Log.log(Log.LEVEL_DEBUG,decode("") + target + decode(""));
            throw new HResultException(2147549467L);
        }
        // The export's initial context comes from the executor's current thread context, falling
        // back to the causality UUID when there is none.
        Object initialContext = executor.getCurrentThreadContext();

        if (initialContext == null) {
            initialContext = CausalityTracker.getCurrentUuid();
        }
            localObj = new ExportedObject(target, initialContext);

        // put into export table keyed by the local object
        proxyTable.put(target,localObj);
        return localObj;
	}

	static void refreshExports() {
		long now = System.currentTimeMillis();

		Log.log(Log.LEVEL_DEBUG,decode(""));

		for (Enumeration e=proxyTable.elements(); e.hasMoreElements();) {
			ExportedObject obj = (ExportedObject) e.nextElement();
			Object impl = obj.getTarget();
			// the JVM object itself is skipped
			if (impl instanceof Jvm) {
				continue;
			}
			obj.getExpiryDelay(now);
		}
		Log.log(Log.LEVEL_DEBUG,decode(""));
	}

	/**
	 * An entry is released only when countZeroTime is neither -1 nor 0 and lies in the past. It is
	 * set to -1 before release() so that a later pass does not release it again.
	 */
	static void releaseIdle() {
		long now = System.currentTimeMillis();

		Log.log(Log.LEVEL_DEBUG,decode(""));

		for (Enumeration e=proxyTable.elements(); e.hasMoreElements();) {
			ObjectProxy obj = (ObjectProxy) e.nextElement();
			synchronized (obj) {
				if (obj.countZeroTime!=-1 && obj.countZeroTime!=0 && obj.countZeroTime<now) {
					Log.log(Log.LEVEL_DEBUG,decode("") + obj);
					obj.countZeroTime = -1;
					obj.release();
				}
			}
		}
		Log.log(Log.LEVEL_DEBUG,decode(""));
	}

	/**
	 * Each character is XORed with one of five keys chosen by its index modulo 5; index 7, for
	 * example, uses the key for case 2. XOR is its own inverse, so applying it twice gives back
	 * the input.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 49;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
