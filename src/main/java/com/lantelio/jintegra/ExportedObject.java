/*
 * Serves one Java object to remote COM clients: the constructors register a set of IPIDs and an
 * OID for it with ObjectProxyRegistry, and getDispatchRef, getRefFor and getInterfaceRef hand out
 * StdObjRef references that add to refCount. Each incoming call comes through dispatchInvoke,
 * which picks a handler by the called IPID. Handlers for IDispatch, IConnectionPointContainer,
 * IConnectionPoint, IEnumConnections and ISupportErrorInfo read the request from the
 * PduInputStream and write the reply to the PduOutputStream. Any other IPID goes to invokeMethod
 * through its InterfaceDesc. The count is lowered by releaseReferences, release or getExpiryDelay,
 * and when it reaches zero releaseAll unregisters every IPID and the OID and drops the target.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

//=============================================================================
/**
* Manages an exported object.
*/
final class ExportedObject extends ObjectProxy
//=============================================================================
{	
	//-------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------

	private	Hashtable interfaceDescs = new Hashtable();
	/**
	 * Maps each connection-point IPID made by findConnectionPoint to its DispatchRegistry.
	 * dispatchInvoke checks this map to send calls to handleConnectionPointCall, and advise,
	 * unadvise and enumConnections look up the registry here.
	 */
	private	Hashtable bindingsById = new Hashtable();
	/**
	 * Seeded from the clock when the class loads and raised by one for each object built by the
	 * first constructor. objectIdLock guards the increment, so two objects never get the same OID
	 * from it.
	 */
	private static long nextObjectId = System.currentTimeMillis();
	private static Object objectIdLock = new Object();
	private long objectId;
	/**
	 * These fixed IPIDs are each generated once per object and answer for one built-in interface;
	 * getInterfaceRef and dispatchInvoke match requests against them.
	 */
	private Uuid dispatchIpid = new Uuid();
	private Uuid containerIpid = new Uuid();
	private Uuid errorInfoIpid = new Uuid();
	private Uuid connectionPointIpid = new Uuid();
	private Uuid extraIpid = new Uuid();
	private Uuid enumConnectionsIpid = new Uuid();
	/**
	 * Count of public references handed out in StdObjRefs plus the initial and keep-alive
	 * references; releaseAll runs when it drops to zero.
	 */
	long refCount = 0;
	/**
	 * Set at construction and by resetAccessTime; getExpiryDelay treats the object as orphaned
	 * once this is older than ComConstants.ORPHAN_TIMEOUT_MILLIS.
	 */
	private long lastAccessTime = System.currentTimeMillis();
	int instanceNumber;
	static volatile int instanceCounter = 0;

	Throwable	lastError = null;

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------	
	
	// Adds n public references.
	synchronized void addReferences(int n) 
	{
		// Synchronized with releaseReferences and getExpiryDelay, so the count and the keep-alive
		// deadline change together.
		refCount += n;

		// A value of -1 turns off the keep-alive deadline. Otherwise any new reference clears a
		// deadline that releaseReferences may have set.
		if (countZeroTime != -1)
			countZeroTime = 0;

		Log.log(Log.LEVEL_DEBUG, decode("") + refCount + decode("") + this);
	}
	
	// Releases n public references.
	synchronized void releaseReferences(long n)
	{
		// n comes from getCPublicRefs when refs are returned, or equals the whole count when
		// getExpiryDelay drops an orphan, so the count reaches zero exactly when all handed-out
		// references are gone.
		refCount -= n;

		Log.log(Log.LEVEL_DEBUG, decode("") + refCount + decode("") + this);
		// Releases everything once the last reference is gone. After that the keep-alive step
		// below is not taken.
		if (refCount == 0) 
		{
			Log.log(Log.LEVEL_DEBUG, this + decode(""));
			releaseAll();
			if (!Dispatch.controlFlag)
				return;
		}

		// With a keep-alive delay the constructors add one extra reference, so a count of 1 means
		// only that reference is left. Example: delay 30000 ms, count goes 2 to 1 at time T, and
		// the deadline becomes T + 30000.
		if (countZeroTime != -1 && refCount == 1 && ObjectProxy.keepAliveDelay != 0L)
			countZeroTime = System.currentTimeMillis() + ObjectProxy.keepAliveDelay;
	}

	// Get number of milliseconds until the object expires.
	synchronized long getExpiryDelay(long now)
	{
		// An object with no references is already released, so a fixed two minutes is returned.
		if (refCount == 0)
		{
			return 120 * 1000;
		}

		Log.log(Log.LEVEL_DEBUG, this + decode("") + (now - lastAccessTime)/1000 + decode(""));

		// Example with a timeout of 600000 ms: if the last access was 700000 ms ago, all
		// references are dropped at once and two minutes is returned.
		if (lastAccessTime < now - ComConstants.ORPHAN_TIMEOUT_MILLIS)
		{
			Log.log(Log.LEVEL_INFO, this + decode("") + ComConstants.ORPHAN_TIMEOUT_MINUTES + decode(""));
			releaseReferences(refCount);
			return (2 * 60) * 1000;
		}

		// Time left before the orphan timeout. Example: timeout 600000 ms and last access 100000
		// ms ago gives 500000.
		return lastAccessTime + ComConstants.ORPHAN_TIMEOUT_MILLIS - now;
	}
	
	// Removes all objects.
	private void releaseAll()
	{
		// Each fixed IPID is removed from the registry so calls on it can no longer reach this
		// object.
		if (dispatchIpid != null)
		{
			ObjectProxyRegistry.unregisterIpid(dispatchIpid);
		}

		if (containerIpid != null)
		{
			ObjectProxyRegistry.unregisterIpid(containerIpid);
		}

		if (errorInfoIpid != null)
		{
			ObjectProxyRegistry.unregisterIpid(errorInfoIpid);
		}
				
		if (connectionPointIpid != null)
		{
			ObjectProxyRegistry.unregisterIpid(connectionPointIpid);
		}

		if (extraIpid != null)
		{
			ObjectProxyRegistry.unregisterIpid(extraIpid);
		}
		
		if (enumConnectionsIpid != null)
		{
			ObjectProxyRegistry.unregisterIpid(enumConnectionsIpid);

			// A target that is a connection-point enumerator also drops the state it holds under
			// enumConnectionsIpid.
			if (target instanceof ConnectionPointSource)
			{
				((ConnectionPointSource)target).release(enumConnectionsIpid);
			}
		}

		// Removes the IPIDs that getInterfaceRef, registerInterface and the collection and
		// enumerator cases added along with their InterfaceDesc.
		if (interfaceDescs != null)
		{
			for (Enumeration enm = interfaceDescs.keys(); enm.hasMoreElements();)
			{
				Uuid uuid = (Uuid)enm.nextElement();
				ObjectProxyRegistry.unregisterIpid(uuid);
			}	
		}

		// Unregisters and forgets the IPIDs of connection points created by findConnectionPoint.
		if (bindingsById != null)
		{	
			for (Enumeration enm = bindingsById.keys(); enm.hasMoreElements();)
			{
				Uuid uuid = (Uuid)enm.nextElement();
				bindingsById.remove(uuid);
				ObjectProxyRegistry.unregisterIpid(uuid);
			}
		}

		if (bindingsByIid != null)
		{	
			for (Enumeration enm = bindingsByIid.keys(); enm.hasMoreElements();)
			{
				Uuid uuid = (Uuid)enm.nextElement();
				bindingsByIid.remove(uuid);
				ObjectProxyRegistry.unregisterIpid(uuid);
			}
		}

		// The OID and the exported target go last, after every IPID, and the target and owner
		// fields are cleared after that.
		ObjectProxyRegistry.unregisterOid(objectId);
		ObjectProxyRegistry.unexport(target);
		Cleaner.release(target);
		target = null;
		owner = null;
	}

	long getLastAccessTime()
	{
		return lastAccessTime;
	}

	/**
	 * Called to push back the orphan deadline that getExpiryDelay checks.
	 */
	void resetAccessTime()
	{
		lastAccessTime = System.currentTimeMillis();
	}

	// Constructor.
	ExportedObject(Object target, Object owner)
	{
		super(target, owner);

		// instanceNumber is taken from the shared static counter, which then moves to the next
		// value.
		instanceNumber = instanceCounter++;

		// Starts the count at one for the reference the creator holds.
		addReferences(1);

		// The lock makes the read and increment of the shared counter one step when several
		// threads export objects at once.
		synchronized(objectIdLock)
		{
			this.objectId = nextObjectId++;
		}

		// Registers every fixed IPID except extraIpid, so incoming calls on them resolve to this
		// object through ObjectProxyRegistry.
		ObjectProxyRegistry.registerIpid(dispatchIpid, this);
		ObjectProxyRegistry.registerIpid(containerIpid, this);
		ObjectProxyRegistry.registerIpid(errorInfoIpid, this);
		ObjectProxyRegistry.registerIpid(connectionPointIpid, this);
		ObjectProxyRegistry.registerIpid(enumConnectionsIpid, this);
		ObjectProxyRegistry.registerOid(objectId, this);

		// Adds the extra keep-alive reference that releaseReferences watches for when the count
		// falls back to 1.
		if (ObjectProxy.keepAliveDelay != 0L)
			addReferences(1);
	}

	// Constructor -- with specified OID.
	ExportedObject(Object target, long objectId, Object owner)
	{
		super(target, owner);

		instanceNumber = instanceCounter++;

		// The OID is supplied by the caller, so the shared counter is not used or advanced, and
		// the count starts at zero apart from any keep-alive reference.
		this.objectId = objectId;

		ObjectProxyRegistry.registerIpid(dispatchIpid, this);
		ObjectProxyRegistry.registerIpid(containerIpid, this);
		ObjectProxyRegistry.registerIpid(errorInfoIpid, this);
		ObjectProxyRegistry.registerIpid(connectionPointIpid, this);
		ObjectProxyRegistry.registerIpid(enumConnectionsIpid, this);
		ObjectProxyRegistry.registerOid(objectId, this);

		if (ObjectProxy.keepAliveDelay != 0L)
			addReferences(1);
	}

	// Packages an IDispatch reference for transmission.
	StdObjRef getDispatchRef()
	{
		// Builds a reference to the IDispatch IPID, using the OID, the registry start time and the
		// resolver's network bindings.
		StdObjRef objRef = new StdObjRef(objectId, ObjectProxyRegistry.getStartTime(), OxidResolver.getBindings(), dispatchIpid);
		// The public references carried by the new StdObjRef are added to refCount, so later
		// releases of them balance out.
		addReferences(objRef.getCPublicRefs());
		return objRef;
	}

	// Packages a reference for transmission.
	StdObjRef getRefFor(Uuid ipid)
	{
		// Same as getDispatchRef but for any IPID this object has registered, such as a connection
		// point or an IPID created by getInterfaceRef.
		StdObjRef objRef = new StdObjRef(objectId, ObjectProxyRegistry.getStartTime(), OxidResolver.getBindings(), ipid);
		addReferences(objRef.getCPublicRefs());
		return objRef;
	}

	// Handles a call on this object.
	AutomationException dispatchInvoke(PduInputStream reader, PduOutputStream writer, Uuid interfaceIpid, int methodNum)
		throws IOException
	{
		// The fixed IPIDs are tested in turn, and a match is handled and returns null. The only
		// AutomationException returned comes from invokeMethod on an ordinary interface.
		boolean dummy = Dispatch.controlFlag;

		// Is this a call on IConnectionPointContainer?
		if (interfaceIpid.equals(containerIpid))
		{	
			handleContainerCall(reader, writer, methodNum);
			if (!dummy)
				return null;
		}

		// Is this a call on one of the connection points?
		if (bindingsById.containsKey(interfaceIpid))
		{	
			handleConnectionPointCall(reader, writer, methodNum, interfaceIpid);
			if (!dummy)
				return null;
		}

		// Is this a call on IDispatch?
		if (interfaceIpid.equals(dispatchIpid))
		{
			handleDispatchCall(reader, writer, methodNum);
			if (!dummy)
				return null;
		}

		// Is this a call on ISupportErrorInfo?
		if (interfaceIpid.equals(errorInfoIpid))
		{
			handleErrorInfoCall(reader, writer, methodNum);
			if (!dummy)
				return null;
		}

		// Calls on connectionPointIpid are answered by handleIUnknownCall with fixed replies.
		if (interfaceIpid.equals(connectionPointIpid))
		{
			handleIUnknownCall(reader, writer, methodNum);
			if (!dummy)
				return null;
		}

		// Is this a call on IEnumConnections?
		if (interfaceIpid.equals(enumConnectionsIpid))
		{
			handleConnectionPointsCall(reader, writer, methodNum, interfaceIpid);
			if (!dummy)
				return null;
		}

		// Normal method invocation.
		return invokeMethod(reader, writer, interfaceIpid, methodNum);
	}

	// Handles a call on connectionPointIpid.
	private void handleIUnknownCall(PduInputStream reader, PduOutputStream writer, int methodNum)
		throws IOException
	{
		boolean dummy = Dispatch.controlFlag;

		// Method 3 replies with three values of 1, and method 5 with 1, 1 and 0. No request data
		// is read for either.
		switch(methodNum)
		{
		case 3:
			Log.log(Log.LEVEL_INFO, decode("") + this + decode(""));

			writer.writeUnsignedInt(1L, decode(""), decode(""));
			writer.writeUnsignedInt(1L, decode(""), decode(""));
			writer.writeUnsignedInt(1L, decode(""), decode(""));
			if (!dummy)
				return;
			// fall through
		case 5:
			Log.log(Log.LEVEL_INFO, decode("") + this + decode(""));

			writer.writeUnsignedInt(1L, decode(""), decode(""));
			writer.writeUnsignedInt(1L, decode(""), decode(""));
			writer.writeUnsignedInt(0L, decode(""), decode(""));
			if (!dummy)
				return;
			break;
		}

		// Any other method number is logged and answered by throwing HResultException with the
		// fixed code 1745.
		Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(methodNum)));
		throw new HResultException(1745L);
	}

	// Handles an ISupportErrorInfo call.
	private void handleErrorInfoCall(PduInputStream reader, PduOutputStream writer, int methodNum)
		throws IOException
	{
		switch (methodNum)
		{
		case 3: //InterfaceSupportsErrorInfo(REFIID riid)
			{
				reader.beginTrace(decode(""));

				// Get the IID.
				Uuid iid = reader.readUuid(decode(""), decode(""));
				reader.endTrace();

				Log.log(Log.LEVEL_INFO, decode("") + this);
				Log.log(Log.LEVEL_DEBUG, decode("") + this + decode("") + iid);
							
				writer.beginTrace(decode(""));
				// Replies with 0 for every IID read, so the call succeeds whatever interface is
				// asked about.
				writer.writeUnsignedInt(0L, decode(""), decode(""));
				writer.endTrace();
				if (Dispatch.controlFlag)
					break;
				return;
			}
		}

		// Only method 3 is handled; the others throw the same fixed HResultException.
		Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(methodNum)));
		throw new HResultException(1745L);
	}

	// Handles an IConnectionPoint call.
	private void handleConnectionPointCall(PduInputStream reader, PduOutputStream writer, int methodNum, Uuid interfaceIpid)
		throws IOException
	{
		boolean dummy = Dispatch.controlFlag;

		// Methods 5, 6 and 7 map to advise, unadvise and enumConnections, and each works on the
		// registry stored under the called IPID.
		switch (methodNum)
		{
		case 5://Advise(IUnknown *pUnk, DWORD *pdwCookie)
			advise(reader, writer, interfaceIpid);
			if (!dummy)
				return;
			// fall through

		case 6://Unadvise(DWORD dwCookie)
			unadvise(reader, writer, interfaceIpid);
			if (!dummy)
				return;
			// fall through

		case 7://EnumConnections(IEnumConnections **ppEnum)
			enumConnections(reader, writer, interfaceIpid);
			if (!dummy)
				return;
			break;
		}

		// Numbers outside 5 to 7 are logged and rejected with the fixed HResultException.
		Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer.toString(methodNum)));
		throw new HResultException(1745L);
	}

	// Makes a new advise connection on the specified interface.
	private void advise(PduInputStream reader, PduOutputStream writer, Uuid interfaceIpid)
		throws IOException
	{
		Log.log(Log.LEVEL_INFO, decode("") + this + decode(""));

		// Get IUnknown callback.
		reader.beginTrace(decode(""));
		// A leading 32-bit value comes before the marshalled callback reference; it is read only
		// to move the stream past it.
		reader.readUnsignedInt(decode(""), decode(""));

		// The client's callback reference is read straight from the request stream.
		StdObjRef objRef = new StdObjRef(false, reader);

		reader.endTrace();

		try
		{
			// If the IPID has no registry, the lookup gives null and the call fails with
			// NullPointerException. The generic catch below wraps that, like any other failure, in
			// a RuntimeException.
			DispatchRegistry binding = (DispatchRegistry)bindingsById.get(interfaceIpid);
			long cookie = binding.registerObject(objRef);

			writer.beginTrace(decode(""));
			// The reply holds the cookie from registerObject, which a later unadvise must send
			// back, followed by a success status of 0.
			writer.writeUnsignedInt(cookie, decode(""), decode(""));
			writer.writeUnsignedInt(0L, decode(""), decode(""));
			writer.endTrace();
		}
		catch (InvocationTargetException e)
		{
			Log.logError(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			e.getTargetException().printStackTrace();
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
		}
		catch(Exception e)
		{
			Log.logError(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			e.printStackTrace();
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
		}
	}

	// Breaks an advise connection on the specified interface.
	private void unadvise(PduInputStream reader, PduOutputStream writer, Uuid interfaceIpid)
		throws IOException
	{
		Log.log(Log.LEVEL_INFO, decode("") + this + decode(""));

		// Get the cookie.
		reader.beginTrace(decode(""));
		long cookie = reader.readUnsignedInt(decode(""), decode(""));
		reader.endTrace();

		// The status stays at DISP_E_EXCEPTION unless unregisterObject returns normally.
		long result = 2147614729L; // DISP_E_EXCEPTION

		try
		{
			DispatchRegistry binding = (DispatchRegistry)bindingsById.get(interfaceIpid);
			// The cookie is the value advise returned when the connection was made.
			binding.unregisterObject(cookie);
			result = 0;
		}
		catch (IllegalAccessException e)
		{
			Log.logError(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
		}
		catch (InvocationTargetException e)
		{
			Log.logError(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
		}
		finally
		{
			// The finally block writes the status even when an exception is thrown. In that case
			// the DISP_E_EXCEPTION value still set is written before the exception leaves the
			// method.
			writer.beginTrace(decode(""));
			writer.writeUnsignedInt(result, decode(""), decode(""));
			writer.endTrace();
		}
	}


	// Get an enumerator of the connection points.
	private void enumConnections(PduInputStream reader, PduOutputStream writer, Uuid interfaceIpid)
		throws IOException
	{
		Log.log(Log.LEVEL_INFO, decode("") + this + decode(""));

		reader.beginTrace(decode(""));
		reader.endTrace();

		writer.beginTrace(decode(""));
		// A nonzero sequence value is written first, so the interface pointer in the reply is not
		// null.
		writer.writeUnsignedInt(writer.nextSequence(), decode(""), decode(""));
		
		DispatchRegistry binding = (DispatchRegistry)bindingsById.get(interfaceIpid);
		// The enumerator wraps the registry of the called connection point. nextConnectionPoints
		// casts target to ConnectionPointSource, so it works on an object whose target is a source
		// like this one.
		ConnectionPointSource source = new ConnectionPointSource(binding);

		// The source is exported as IEnumConnections and its reference is written into the reply.
		StdObjRef objRef = ObjectProxyRegistry.marshal(source, ComConstants.IID_IENUM_CONNECTIONS, null);
		objRef.write(writer, ComConstants.IID_IENUM_CONNECTIONS, false);

		Log.logDebug(decode("") + enumConnectionsIpid);

		// Status 0 closes the reply.
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		writer.endTrace();
	}

	// Handles an IEnumConnections call.
	private void handleConnectionPointsCall(PduInputStream reader, PduOutputStream writer, int methodNum, Uuid interfaceIpid)
		throws IOException	
	{
		switch(methodNum)
		{		
		case 3: // Next(ULONG cConnections, CONNECTDATA *rgcd, ULONG *pcFetched)
			nextConnectionPoints(reader, writer, interfaceIpid);
			if (Dispatch.controlFlag)
				break;
			return;
		}

 		Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED, Integer.toString(methodNum)));
		throw new HResultException(1745L);
	}

	// Get a number of next connection points.
	private void nextConnectionPoints(PduInputStream reader, PduOutputStream writer, Uuid interfaceIpid)
		throws IOException
	{
		Log.log(Log.LEVEL_INFO, decode(""));

		// Get Next() method call parameters
		reader.beginTrace(decode(""));
		// The requested count is checked before the cast to int below, and values above
		// Integer.MAX_VALUE are rejected.
		long cConnections = reader.readUnsignedInt(decode(""), decode(""));
		if (cConnections < 0 || cConnections > Integer.MAX_VALUE)
		{
			throw new HResultException(2147614719L);
		}

		// This handler assumes the exported target is a ConnectionPointSource. Any other target
		// makes the cast throw ClassCastException.
		ConnectionPointSource source = (ConnectionPointSource)target;

		reader.endTrace();

		// no more than the connections there are can be fetched
		int count = (int)Math.min(cConnections, source.size());
		long[] cookies = new long[count];
		StdObjRef[] objRefs = new StdObjRef[count];
		// next fills the arrays from the start and returns how many entries it filled, which
		// controls every loop below.
		int fetched = source.next(interfaceIpid, cookies, objRefs);
		
		// Write output parameter for cConnections
		writer.beginTrace(decode(""));
		// The array header gives the requested count as the maximum, then an offset of 0, then the
		// number actually filled.
		writer.writeUnsignedInt(cConnections, decode(""), decode(""));
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		writer.writeUnsignedInt((long)fetched, decode(""), decode(""));

		for (int i = 0; i < fetched; i++)
		{
			// Each connection writes its cookie twice, in the order the loop below then follows
			// with one IUnknown reference per non-null entry.
			writer.writeUnsignedInt(cookies[i], decode(""), decode(""));
			writer.writeUnsignedInt(cookies[i], decode(""), decode(""));
		}

		// Write ArrayData for cConnectons size
		for (int i = 0; i < fetched; i++)
		{
			if (objRefs[i] != null)
			{	
				StdObjRef objRef = objRefs[i];
				// Each stored callback reference is converted to an IUnknown reference before it
				// is written.
				objRef.forInterface(ComConstants.IID_IUNKNOWN, null).write(writer, ComConstants.IID_IUNKNOWN, false);
			}
		}

		writer.writeUnsignedInt((long)fetched, decode(""), decode(""));
		// Following the usual Next rule, 0 (S_OK) is returned when every requested connection was
		// filled and 1 (S_FALSE) when fewer were. Example: 10 requested, 3 filled gives 1.
		writer.writeUnsignedInt(fetched == cConnections ? 0L : 1L, decode(""), decode(""));
		writer.endTrace();
	}


	// Handles a call to IConnectionPointContainer.
	private void handleContainerCall(PduInputStream reader, PduOutputStream writer, int methodNum)
		throws IOException
	{
		switch (methodNum)
		{
		// Only FindConnectionPoint is handled. EnumConnectionPoints and the other methods fall to
		// the error below.
		case 4:// FindConnectionPoint
			findConnectionPoint(reader, writer);
			if (Dispatch.controlFlag)
				break;
			return;
		}

		Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED, Integer.toString(methodNum)));
		try
		{
			// The exception is thrown and caught only to print the current stack trace, so it
			// shows which caller made the unsupported call.
			throw new Exception();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		throw new HResultException(1745L);
	}

	// Find a connection point of the specified interface.
	private void findConnectionPoint(PduInputStream reader, PduOutputStream writer)
		throws IOException
	{
		boolean dummy = Dispatch.controlFlag;

		DispatchRegistry binding = null;
		StdObjRef objRef;

		// Get the pointer argument for the method
		reader.beginTrace(decode(""));

		Uuid iid = reader.readUuid(decode(""), decode(""));

		reader.endTrace();

		Log.log(Log.LEVEL_DEBUG, decode("") + iid + decode("") + this);
		// Connection points are cached by IID, so repeated lookups of one interface return the
		// same registry and IPID.
		binding = (DispatchRegistry)bindingsByIid.get(iid);
		if (binding == null)
		{
			// Create a connection point.
			String name = ObjectProxy.getInterfaceName(iid);
			// The event interface is resolved by name to a class. The advise method is found
			// through that interface's event class, and the unadvise method is then matched to the
			// advise method.
			Class cls = findInterfaceClass(name);
			Method adviseMethod = findAdviseMethod(name, getEventClass(cls));
			Method unadviseMethod = findUnadviseMethod(adviseMethod);

			// A connection point is made only when both an advise and an unadvise method exist;
			// otherwise the binding stays null and the client gets CONNECT_E_NOCONNECTION.
			if (adviseMethod != null && unadviseMethod != null)
			{
				Uuid ipid = new Uuid();

				Log.log(Log.LEVEL_DEBUG, decode(""));

				try
				{
					if (cls != null)
					{
						// With a resolved class, the registry is built from that class.
						binding = new DispatchRegistry(target, adviseMethod, unadviseMethod, cls, ipid, iid);
					}
					// Without a class, go by the type name of the advise method's parameter.
					if (cls == null || dummy)
					{
						binding = new DispatchRegistry(target, adviseMethod, unadviseMethod, (adviseMethod.getParameterTypes())[0].getName(), ipid, iid);
					}

					// The binding is stored under its new IPID for call routing and under the IID
					// for the cache, and the IPID is registered so its calls reach this object.
					bindingsById.put(ipid, binding);
					bindingsByIid.put(iid, binding);
					ObjectProxyRegistry.registerIpid(ipid, this);
				}
				catch (ClassNotFoundException e)
				{
					// No connection point can be made.
				}
				catch (NoSuchMethodException e)
				{
					// No connection point can be made.
				}
			}
		}

		// This covers both a cached binding and one just created.
		if (binding != null)
		{
			Uuid ipid = (Uuid)binding.getIpid();
			writer.beginTrace(decode(""));
			writer.writeUnsignedInt(writer.nextSequence(), decode(""), decode(""));
			// getRefFor adds the public references this IConnectionPoint reference carries to
			// refCount.
			objRef = getRefFor(ipid);
			objRef.write(writer, ComConstants.IID_ICONNECTION_POINT, false);
			writer.writeUnsignedInt(0L, decode(""), decode(""));

			// Send reply
			writer.endTrace();
			if (!dummy)
				return;
		}

		Log.logError(ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));
		writer.beginTrace(decode(""));
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		// The failure reply is a null interface pointer followed by the error status.
		writer.writeUnsignedInt(-2147220992L, decode(""), decode("")); // CONNECT_E_NOCONNECTION

		// Send reply
		writer.endTrace();
	}

	// Returns a reference for the requested interface, or null if not available on this object.
	StdObjRef getInterfaceRef(Uuid interfaceIid)
	{
		// Is it an enum connections call on this object.
		if (interfaceIid.equals(ComConstants.IID_IENUM_CONNECTIONS) && target instanceof ConnectionPointSource)
		{
			Log.log(Log.LEVEL_DEBUG, decode("") + this);
			// The enumerator IPID is handed out only when the target is itself a connection-point
			// source.
			return getRefFor(enumConnectionsIpid);
		}
		// Is it a connection point container call on this object?
		else if (interfaceIid.equals(ComConstants.IID_ICONNECTION_POINT_CONTAINER))
		{
			Log.log(Log.LEVEL_DEBUG, decode("") + this);
			return getRefFor(containerIpid);
		}
		// Is it an IDispatch call on this object?
		else if (interfaceIid.equals(ComConstants.IID_IDISPATCH))
		{
			Log.log(Log.LEVEL_DEBUG, decode("") + this);
			return getRefFor(dispatchIpid);
		}
		// Is it an IUnknown call on this object?
		else if (interfaceIid.equals(ComConstants.IID_IUNKNOWN))
		{
			Log.log(Log.LEVEL_DEBUG, decode("") + this);
			// IUnknown requests get the IDispatch IPID, so both interfaces share one IPID.
			return getRefFor(dispatchIpid);
		}
		// Is it an ISupportErrorInfo call on this object?
		else if (interfaceIid.equals(ComConstants.IID_ISUPPORT_ERROR_INFO))
		{
			Log.log(Log.LEVEL_DEBUG, decode("") + this);
			return getRefFor(errorInfoIpid);
		}
		// Is this a collection?
		else if (interfaceIid.equals(ComConstants.IID_VB_COLLECTION))
		{
			Collectionable collectionable = _CollectionProxy.findCollectionable(target);
			if (collectionable != null)
			{
				// Each request makes a new IPID, so asking twice leaves two registered IPIDs, and
				// releaseAll frees them all.
				Uuid enm = new Uuid();
				ObjectProxyRegistry.registerIpid(enm, this);

				// The collection descriptor is recorded so invokeMethod can find it for this IPID.
				// The Collectionable is attached as an intermediary so calls for this IID reach it
				// and not the target.
				this.interfaceDescs.put(enm, _CollectionProxy.interfaceDesc);
				this.addIntermediary(interfaceIid, collectionable);

				Log.log(Log.LEVEL_DEBUG, decode("") + this);
				return getRefFor(enm);
			}
			else
			{
				Log.log(Log.LEVEL_DEBUG, decode("") + this);
				return null;
			}
		}
		// Is this a enumerator?
		else if (interfaceIid.equals(ComConstants.IID_IENUM_VARIANT))
		{
			if (target instanceof EnumerationWrapper)
			{
				Uuid enm = new Uuid();
				ObjectProxyRegistry.registerIpid(enm, this);

				this.interfaceDescs.put(enm, InterfaceDesc.forIid(ComConstants.IID_IENUM_VARIANT));

				Log.log(Log.LEVEL_DEBUG, decode("") + this);
				return getRefFor(enm);
			}
			else
			{
				Log.log(Log.LEVEL_DEBUG, decode("") + this);
				return null;
			}
		}

		// Every other IID is prepared first, so its InterfaceDesc can be looked up right after.
		prepareInterface(interfaceIid);

		// Is the interface one we know about?
		InterfaceDesc interfaceDesc = InterfaceDesc.forIid(interfaceIid);
		if (interfaceDesc != null)
		{
			if (interfaceDesc.interfaceClass.isInstance(target))
			{
				// The IPID is new for each call and is valid only while the target implements the
				// interface's Java class.
				Uuid ipid = new Uuid();

				ObjectProxyRegistry.registerIpid(ipid, this);
				// invokeMethod later finds the interface's methods under this IPID.
				interfaceDescs.put(ipid, interfaceDesc);

				StdObjRef ref = getRefFor(ipid);

				Log.log(Log.LEVEL_DEBUG, decode("")
					+ ComConstants.nameOf(interfaceIid)
					+ decode("")
					+ this
					+ decode("")
					+ ref
					);

				return ref;
			}
			else
			{
				Log.logError(ErrorMessages.translate(ErrorMessages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, target, interfaceDesc.interfaceClass));

				if (Dispatch.controlFlag)
				{
					Log.logError(ErrorMessages.translate(ErrorMessages.INTERFACE_IS_NULL, interfaceIid));
				}
			}
		}
		else
		{
			Log.logError(ErrorMessages.translate(ErrorMessages.INTERFACE_IS_NULL, interfaceIid));
		}

		Log.log(Log.LEVEL_DEBUG, decode("")
			+ ComConstants.nameOf(interfaceIid)
			+ decode("")
			+ this
			);

		// A null return means this object does not support the requested interface.
		return null;
	}

	// Registers a new IPID for the specified interface.
	void registerInterface(Uuid ipid, Uuid interfaceIid)
	{
		ObjectProxyRegistry.registerIpid(ipid, this);
		// Hashtable rejects null values, so an IID with no known InterfaceDesc makes this put
		// throw NullPointerException after the IPID has been registered.
		interfaceDescs.put(ipid, InterfaceDesc.forIid(interfaceIid));
	}

	// Invokes a method on the exported object.
	private AutomationException invokeMethod(PduInputStream reader, PduOutputStream writer, Uuid interfaceIpid, int methodNum)
		throws IOException
	{		
		MemberDesc member = null;

		try
		{
			// Find the description of the interface being called.
			InterfaceDesc interfaceDesc = (InterfaceDesc)interfaceDescs.get(interfaceIpid);
			// An IPID with no descriptor gets the fixed HResultException, which the catch below
			// passes on unchanged.
			if (interfaceDesc == null)
			{
				Object[] args1 = {Integer.toString(methodNum), interfaceIpid, this};
				Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.CALL_METHOD_ON_NONEXISTANT_IPID, args1));
				throw new HResultException(1745L);
			}

			// A descriptor with no members answers methods 3 to 6 as IDispatch when its kind is 7
			// or it has no type info.
			if (interfaceDesc.members == null && methodNum <= 6 && (interfaceDesc.kind == 7 || interfaceDesc.typeInfo == null))
			{
				handleDispatchCall(reader, writer, methodNum);
				return null;
			}
			
			// Find the description of the method being called.
			member = interfaceDesc.getMember(methodNum);
			// The method number selects the member description, which drives both reading the
			// arguments and writing the results.
			Marshaller marshaller = new Marshaller(member);

			// Unmarshall the arguments.
			Object[] args = marshaller.unmarshalArgs(reader);

			// Invoke the method.
			Object result = null;
			AutomationException exception = null;
			// An AutomationException from the target is held so the out arguments can still be
			// written before the error code.
			try
			{
				result = invokeMember(interfaceDesc, methodNum, args);
			}
			catch (AutomationException e)
			{
				exception = e;
			}
			
			// Marshal the return arguments.
			marshaller.marshalArgs(writer, result);

			// Return the results.
			if (exception == null)
			{
				// Status 0 follows the marshalled results on success.
				writer.writeUnsignedInt(0L, decode(""), decode(""));
				return null;
			}
			else
			{
				if (exception instanceof AutomationException)
				{
					// The target's error code is written as the status, and a copy goes back to
					// dispatchInvoke's caller.
					writer.writeUnsignedInt(exception.getCode(), decode(""), decode(""));
					return AutomationException.copyOf(exception);
				}
				else
				{
					writer.writeUnsignedInt(2147549445L, decode(""), decode(""));
					return AutomationException.copyOf(exception);
				}
			}
		}
		catch (HResultException e)
		{
			// HResultExceptions already carry the intended code and pass through unchanged. Any
			// other failure is logged and turned into the fixed code below.
			throw e;
		}
		catch (Throwable e)
		{
			Log.logError(ErrorMessages.translate(ErrorMessages.UNEXPECTED_ERROR_INVOKING, e, member));
			Log.printStackTrace(e);
			e.printStackTrace();
			throw new HResultException(2147614719L);
		}
	}

	// Handles a call to IDispatch.
	private void handleDispatchCall(PduInputStream reader, PduOutputStream writer, int methodNum)
		throws IOException
	{
		boolean dummy = Dispatch.controlFlag;

		// Methods 3 to 6 are the four IDispatch methods after IUnknown's three, and each has its
		// own handler below.
		switch (methodNum)
		{
		case 3: //GetTypeInfoCount
			handleGetTypeInfo(reader, writer);
			if (!dummy)
				return;
			// fall through

		case 4: //GetTypeInfo
			handleUnsupportedCall(reader, writer);
			if (!dummy)
				return;
			// fall through

		case 5: //GetIDsOfNames
			getIdsOfNames(reader, writer);
			if (!dummy)
				return;
			// fall through

		case 6: //Invoke
			invoke(reader, writer);
			if (!dummy)
				return;
			break;
		}

		// Numbers outside 3 to 6 are logged and rejected with the fixed HResultException.
		Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString(methodNum), this));
		throw new HResultException(1745L);
	}

	// Answers with E_NOTIMPL.
	private void handleGetTypeInfo(PduInputStream reader, PduOutputStream writer)
		throws IOException
	{
		Log.log(Log.LEVEL_INFO, decode("") + this + decode(""));

		reader.beginTrace(decode(""));
		reader.endTrace();
		writer.beginTrace(decode(""));
		// Reports zero type infos and E_NOTIMPL without reading any request data.
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		writer.writeUnsignedInt(2147500033L, decode(""), decode("")); // E_NOTIMPL
		writer.endTrace();
	}

	// Answers with DISP_E_BADINDEX, as no type information is available.
	private void handleUnsupportedCall(PduInputStream reader, PduOutputStream writer)
		throws IOException
	{
		Log.log(Log.LEVEL_INFO, decode("") + this + decode(""));

		reader.beginTrace(decode(""));
		// The two request values are read only to move past them, and then DISP_E_BADINDEX is sent
		// with a zero pointer.
		reader.readUnsignedInt(decode(""), decode(""));
		reader.readUnsignedInt(decode(""), decode(""));
		reader.endTrace();
		writer.beginTrace(decode(""));
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		writer.writeUnsignedInt(2147614731L, decode(""), decode("")); // DISP_E_BADINDEX
		writer.endTrace();
	}

	// Handles a GetIDsOfNames call.
	private void getIdsOfNames(PduInputStream reader, PduOutputStream writer)
		throws IOException
	{
		boolean dummy = Dispatch.controlFlag;

		int dispId = -1;
		long result = 2147614726L; // DISP_E_UNKNOWNNAME

		reader.beginTrace(decode(""));
		
		// Skip the interface id and get the number of names being translated.
		reader.readUuid(decode(""), decode(""));
		// Only a lookup of one name is supported. Any other count gives dispId 0 and
		// DISP_E_NONAMEDARGS.
		long cNames = reader.readUnsignedInt(decode(""), decode(""));
		if (cNames != 1)
		{
			dispId = 0;
			result = 2147614727L; // DISP_E_NONAMEDARGS
			Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
		}
		if (cNames == 1 || dummy)
		{
			reader.readUnsignedInt(decode(""), decode(""));
			reader.readUnsignedInt(decode(""), decode(""));
			reader.readUnsignedInt(decode(""), decode(""));
			reader.readUnsignedInt(decode(""), decode(""));
			// The name is upper-cased before lookup, so "Foo" and "FOO" resolve to the same
			// dispatch id.
			String mszString = (reader.readWideCString(decode(""))).toUpperCase();
			reader.readUnsignedInt(decode(""), decode(""));
			reader.readUnsignedInt(decode(""), decode(""));
			
			reader.endTrace();

			// Get the dispatch Id for this member name
			dispId = getIdOfName(mszString);
			// -1 from getIdOfName means no match, and the status then stays DISP_E_UNKNOWNNAME.
			if (dispId != -1)
			{
				result = 0;
				Log.log(Log.LEVEL_INFO, decode("") + this + decode("") + mszString + decode("") + dispId);
				if (dummy)
				{
					Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, mszString));
				}
			}
			else
			{
				Log.log(Log.LEVEL_ERROR, ErrorMessages.translate(ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, mszString));
			}
		}

		writer.beginTrace(decode(""));
		// The reply is an array of one dispatch id followed by the status.
		writer.writeUnsignedInt(1L, decode(""), decode(""));
		writer.writeUnsignedInt((long)dispId, decode(""), decode(""));
		writer.writeUnsignedInt(result, decode(""), decode(""));
		writer.endTrace();
	}

	// Handles an Invoke call.
	private void invoke(PduInputStream reader, PduOutputStream writer)
		throws IOException
	{
		Variant[] args = null;

		try
		{
			// Get arguments.
			reader.beginTrace(decode(""));
			// After the dispatch id come the interface id and the locale, which are skipped, and
			// then the invocation flags.
			int dispatchId = reader.readInt(decode(""), decode(""));
			reader.readUuid(decode(""), decode(""));
			reader.readUnsignedInt(decode(""), decode(""));
			long wFlags = reader.readUnsignedInt(decode(""), decode(""));
			// A one-element array lets readArguments hand back the number of by-reference
			// arguments alongside its return value.
			int[] index = new int[1];
			index[0] = 0;
			Variant[] inputArgs = readArguments(reader, wFlags, index);
			int cInputArgs = inputArgs.length;
			// The by-reference argument indices follow the argument list. Each one must point
			// inside the argument array, or the call is rejected.
			int[] indices = readIndices(reader, index[0]);
			if (indices != null)
			{
				for (int i = 0; i < indices.length; i++)
				{
					if (indices[i] < 0 || indices[i] >= cInputArgs)
					{
						throw new HResultException(2147614719L);
					}
				}
			}
			long cNamed = reader.readUnsignedInt(decode(""), decode(""));
			// There cannot be more named arguments than arguments overall.
			if (cNamed < 0 || cNamed > cInputArgs)
			{
				throw new HResultException(2147614719L);
			}
			int nNamed = (int)cNamed;
			int[] rgdispIdNamedArgs = new int[nNamed];
			args = readNamedArguments(reader, inputArgs, rgdispIdNamedArgs);

			// Named arguments are read into inputArgs first, so storeResults then keeps only the
			// by-reference slots and clears the rest. The loop below drops named arguments whose
			// slot was cleared.
			storeResults(inputArgs, indices, wFlags);

			// performIDispatchInvoke gets the reordered arguments and returns the value that goes
			// back to the client.
			Variant ret = performIDispatchInvoke(
				dispatchId,
				wFlags,
				inputArgs);

			// Named arguments whose slot in the input arguments is empty are not sent back.
			for (int i = 0; i < nNamed; i++)
			{
				if (inputArgs[cInputArgs - rgdispIdNamedArgs[i] - 1] == null)
				{
					args[i] = null;
				}
			}

			writeResult(writer, null, ret, args);
		}
		catch (AutomationException exception2)
		{
			// An AutomationException from the call is still a normal reply: writeResult sends its
			// code and texts along with any named arguments already read.
			writeResult(writer, exception2, null, args);
		}
		catch (Throwable e)
		{
			Log.logError(ErrorMessages.translate(ErrorMessages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(-1), e));
			e.printStackTrace();
			// Any other failure becomes an HResultException with a fixed code, and no reply is
			// written here.
			throw new HResultException(2147614719L);
		}
	}

	// Reads the arguments for an Invoke call.
	private Variant[] readArguments(PduInputStream reader, long wFlags, int[] ncArgs)
		throws IOException
	{
		// Arguments list.
		reader.beginTrace(decode(""));

		// Some other 32 bit values.
		reader.readUnsignedInt(decode(""), decode(""));
		reader.readUnsignedInt(decode(""), decode(""));
		// The argument count is range-checked before the cast to int.
		long cArgs = reader.readUnsignedInt(decode(""), decode(""));
		if (cArgs < 0 || cArgs > Integer.MAX_VALUE)
		{
			throw new HResultException(2147614719L);
		}
		int nArgs = (int)cArgs;

		// The number of arguments read from the incoming network data (array is possibly a different size)
		long cRefArgs = reader.readUnsignedInt(decode(""), decode(""));
		// The by-reference count cannot exceed the argument count. It is handed back through
		// ncArgs for readIndices.
		if (cRefArgs < 0 || cRefArgs > nArgs)
		{
			throw new HResultException(2147614719L);
		}
		ncArgs[0] = (int)cRefArgs;

		// Some other 32 bit values.
		reader.readUnsignedInt(decode(""), decode(""));

		for (int i = 0; i < nArgs; i++)
		{
			// Each argument has a 4-byte value before the array body, and these are read only to
			// move past them.
			reader.readFixedString(4, decode(""));
		}

		// Arguments array.
		Variant[] args = new Variant[nArgs];

		// The array is filled from the last slot to the first, matching the right-to-left order of
		// DISPPARAMS, and each Variant is read on an 8-byte boundary.
		for (int j = nArgs - 1; j >= 0; j--)
		{
			// Align.
			reader.alignTo(8);

			// Store argument.
			args[j] = new Variant(decode("") + j);
			args[j].read(reader);
		}

		// Align.
		if (reader.position() % 8 >= 4)
		{
			// A 4-byte alignment is used when position mod 8 is 4 to 7, otherwise 8. Example:
			// position 20 gives 4, so alignTo(4); position 18 gives 2, so alignTo(8).
			reader.alignTo(4);
		}
		else
		{
			reader.alignTo(8);
		}
		reader.endTrace();

		return args;
	}

	// Reads the output arguments for an Invoke call.
	int[] readIndices(PduInputStream reader, int cOutArgs)
		throws IOException
	{
		// If no output arguments then return immediately.
		if (cOutArgs == 0)
		{
			// Without by-reference arguments nothing is read and null is returned, and
			// storeResults then leaves the arguments alone.
			return null;
		}

		int[] indices = new int[cOutArgs];

		// Read the indices.
		reader.readUnsignedInt(decode(""), decode(""));
		// The indices come after a leading count value. They are not range-checked here; invoke
		// does that.
		for (int i = 0; i < cOutArgs; i++)
		{
			indices[i] = (int)reader.readUnsignedInt(decode(""), decode(""));
		}

		return indices;
	}

	// Copy the out arguments to the first arguments array such that it can be used as first parameter for invoke.
	void storeResults(Variant[] args, int[] indices, long wFlags)
	{
		// If no output arguments then return immediately.
		if (indices == null)
		{
			return;
		}

		// Move the arguments aside.
		Variant[] tempArgs = new Variant[args.length];
		// Every slot is cleared, so only slots named by an index get an argument back.
		for (int i = 0; i < args.length; i++)
		{
			tempArgs[i] = args[i];
			args[i] = null;
		}

		// DISPATCH_PROPERTYPUT (flag 4) with a single by-reference index always puts that argument
		// in slot 0.
		if (((wFlags & 4L)) != 0 && indices.length == 1)
		{
			indices[0] = 0;
		}
 
		// Put the arguments back at their indices.
		for (int i = 0; i < indices.length; i++)
		{
			// Example with 3 arguments and indices {2, 0}: slot 2 gets the old slot 2 and slot 0
			// gets the old slot 1, while slot 1 stays null.
			args[indices[i]] = tempArgs[args.length - i - 1];
		}
	}

	// Reads the named arguments for an Invoke call.
	private Variant[] readNamedArguments(PduInputStream reader, Variant[] args, int[] indices)
		throws IOException
	{
		// A leading count value comes before the named dispatch ids.
		reader.readUnsignedInt(decode(""), decode(""));

		// Named indices.
		int cNamedArgs = indices.length;
		for (int i = 0; i < cNamedArgs; i++)
		{
			indices[i] = (int)reader.readUnsignedInt(decode(""), decode("") + i + "");
			// Each named dispatch id must be a valid position in args.
			if (indices[i] < 0 || indices[i] >= args.length)
			{
				throw new HResultException(2147614719L);
			}
		}

		reader.readUnsignedInt(decode(""), decode(""));

		// Each named argument has one 4-byte value before the Variant bodies, and the first may
		// have an extra one, as the comparison below decides.
		if (cNamedArgs > 0)
		{
			if (!reader.readFixedString(4, decode("")).equals(decode("")))
			{
				reader.readFixedString(4, decode(""));
			}

			for (int i = 1; i < cNamedArgs; i++)
			{
				reader.readFixedString(4, decode(""));
			}
		}

		// Arguments array.
		Variant[] tmpargs = new Variant[cNamedArgs];

		// Read the Variant arguments.
		for (int i = 0; i < cNamedArgs; i++)
		{
			// Align
			reader.alignTo(8);

			// Store argument.
			int index = args.length - indices[i] - 1;

			// Named id k goes into slot args.length - k - 1, matching the reversed order of
			// readArguments. Example: with 3 arguments, id 0 fills slot 2.
			Variant varg = new Variant(decode("") + index);
			tmpargs[i] = varg;
			// The same Variant object goes into args and the returned array, so reading it
			// afterwards fills both.
			args[index] = tmpargs[i];
			varg.read(reader);
		}

		return tmpargs;
	}


	// Writes the result of an Invoke call.
	void writeResult(PduOutputStream writer, AutomationException exception, Variant returnValue, Variant[] outgoingArgs)
		throws IOException
	{
		writer.beginTrace(decode(""));
				
		// A nonzero sequence marks a non-null pointer for the return Variant, which is written as
		// an empty Variant when none is given.
		writer.writeUnsignedInt(writer.nextSequence(), decode(""), decode(""));
		writer.writeUnsignedInt(1L, decode(""), decode(""));
		
		// A null return value, as on the exception path, is sent as an empty Variant.
		if (returnValue == null)
			Variant.writeEmpty(writer);
		else	
			returnValue.write(writer);
		
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		writer.writeUnsignedInt(writer.nextSequence(), decode(""), decode(""));
		
		long hresult = 0;
		String exceptionSource = null;
		
		String exceptionSource2 = null;
		String exceptionDescription = null;

		// Without an exception, the HRESULT stays 0 and the exception text fields stay null.
		if (exception != null)
		{
			hresult = exception.getCode();
			exceptionDescription = exception.getDescription();
			exceptionSource = exception.getSource();
			exceptionSource2 = decode("");
		}

		writer.beginTrace(decode(""));
		writer.writeShort(0, decode(""), decode(""));
		writer.writeShort(0, decode(""), decode(""));
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		writer.writeUnsignedInt(0L, decode(""), decode(""));
		// The error code goes inside the exception block here and is also written again as the
		// final status.
		writer.writeUnsignedInt(hresult, decode(""), decode(""));
		writer.writeBstr(exceptionSource, decode(""));
		writer.writeBstr(exceptionDescription, decode(""));
		writer.writeBstr(exceptionSource2, decode(""));
		writer.endTrace();

		writer.writeUnsignedInt(0L, decode(""), decode(""));
		// With no outgoing arguments, as when invoke failed before reading them, only a zero count
		// is written.
		if (outgoingArgs != null && outgoingArgs.length > 0)
		{
			writer.writeUnsignedInt((long)outgoingArgs.length, decode(""), decode(""));

			// Empty arguments and null interface pointers are sent as null pointers.
			for (int i = 0; i < outgoingArgs.length; i++)
			{
				// VT 9 (VT_DISPATCH) and VT 13 (VT_UNKNOWN) with no interface get a zero pointer,
				// as do null entries. Other entries get a nonzero sequence value.
				if (outgoingArgs[i] != null && (outgoingArgs[i].getVT() != 9 || outgoingArgs[i].getVARIANT() != null)
					&& (outgoingArgs[i].getVT() != 13 || outgoingArgs[i].getVARIANT() != null))
				{
					writer.writeUnsignedInt(writer.nextSequence(), decode(""), decode(""));
				}
				else
				{
					writer.writeUnsignedInt(0L, decode(""), decode(""));
				}
			}

			// align stream
			writer.align(8);

			// Only arguments given a nonzero pointer above have a body written, so the two loops
			// must use the same test.
			for (int j = 0; j < outgoingArgs.length; j++)
			{
				if (outgoingArgs[j] != null && (outgoingArgs[j].getVT() != 9 || outgoingArgs[j].getVARIANT() != null)
					&& (outgoingArgs[j].getVT() != 13 || outgoingArgs[j].getVARIANT() != null))
				{
					outgoingArgs[j].write(writer);
				}
			}
		}
		else
		{
			writer.writeUnsignedInt(0L, decode(""), decode(""));
		}

		// The HRESULT is repeated as the final status of the reply.
		writer.writeUnsignedInt(hresult, decode(""), decode(""));
		writer.endTrace();
	}

	void release()
	{
		// Drops one reference. If that was the last one, releaseAll runs through
		// releaseReferences.
		releaseReferences(1L);
	}

	private byte[] buildReleasePacket(long objectId)
		throws IOException
	{
		PduOutputStream writer = new PduOutputStream(true, null);

		writer.writeLongHeaded(objectId, null, null);

		return writer.toByteArray();
	}

	@Override
	protected void finalize()
	{
		target = null;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		int length = cs.length;
		for (int i = 0; i < length; i++)
		{
			int index = i;
			char c = cs[index];
			int key;
			// Each character is XORed with a key chosen by its index modulo 5, so characters 0 and
			// 5 share a key. Because XOR undoes itself, running the output through again gives
			// back the input.
			switch (i % 5)
			{
			case 0:
				key = 6;
				break;
			case 1:
				key = 13;
				break;
			case 2:
				key = 66;
				break;
			case 3:
				key = 89;
				break;
			default:
				key = 87;
				break;
			}
			cs[index] = (char)(c ^ key);
		}
		return new String(cs);
	}
}
