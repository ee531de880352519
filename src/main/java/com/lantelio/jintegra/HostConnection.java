package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Instances of this class represent connections to remote COM servers.
 *  <P>
 *  HostConnections manage the state of connections to COM servers, keeping
 *  track of the objects exported by each host and pinging them regularly.
 */

final class HostConnection implements Executable
{	
	/** Interval between scheduled executions, in milliseconds. */
	private final static int EXECUTE_INTERVAL_MS = 10000;
	
    /** The address of this host */
    private BindingSet address;
    
    /** The distributed shared minor version used in propagating the lowest
     * known minor version to newly created HostConnections. */
    static int sharedMinorVersion = 4;
    
    /** True if host connections are executed repeatedly by the scheduler. */
    static boolean schedulePings = Dispatch.isPingEnabled();
		
    /** The table of all host connections we have, indexed by BindingSet. */
    private static Hashtable hosts = new Hashtable();
    
    /** A lock object. */        
	private Object lock = new Object();
    
    /** The table of object exporters of this host, indexed by oid. */
    private Hashtable objects = new Hashtable();

	/** The DCOM major version. */
	int majorVersion = 5;
	
	/** The DCOM minor version. */
	int minorVersion = 4;
	
	/** A flag indicating whether we're shutting down or not. */
	private static boolean shuttingDown = false;
	
	/** Reference time for scheduling the next complex ping, expressed in
	 * terms of the System time in milliseconds. */
	long lastPingMillis = 0;

	/** The number of milliseconds between calls to pingStaleObjects. */
	private static final long COMPLEX_PING_INTERVAL_MS = 2 * 60 * 1000L;
	
	/** The last set for which a ping was sent. */
	private Vector pingSet;

	/** The id of the set of the last complex ping we sent, or 0. */
	private long pingSetId = 0;
	
	/** The number of complex pings sent, used as their sequence number. */
	private int pingCount;
    
    BindingSet getAddress()
    {
        return address;
    }

    public String toString()
    {
        return ErrorMessages.translate(ErrorMessages.REM_OXID_RESOLVER_TO_STRING,address);
    }
    
    private HostConnection(BindingSet address)
	{
		Log.log(Log.LEVEL_DEBUG,xorDecode("")+address);
	    this.address = address;
		minorVersion = sharedMinorVersion;
	}

    /**
     * Prints the status of all host connections to the given stream.
     */
    static void printStatus(PrintStream out)
    {
        out.println(xorDecode("")+hosts.size());
		int num = 0;
		Enumeration e = hosts.elements();
		while (e.hasMoreElements())
		{
			HostConnection hc = (HostConnection)e.nextElement();
			out.println(xorDecode("")+(num++)+xorDecode("")+hc.objects.size());
		}
    }
    
    /**
     * Gets (creating if necessary) a host connection for a given remote host, 
	 * as an address.
     */
    static synchronized HostConnection forAddress(BindingSet address, AuthInfo authInfo) throws IOException
    {
        // check for an existing host connection for that address
        HostConnection hc = (HostConnection) hosts.get(address);
        if (hc == null)
        {
			hc = new HostConnection(address);
			if (schedulePings)
			{
				Dispatch.getExecutor().executeRepeatedly(hc, EXECUTE_INTERVAL_MS);
			}
			hosts.put(address, hc);
        }
        return hc;
    }
    
    /**
     * Gets (creating if necessary) a host connection for a given remote host, 
	 * as a hostname
     * @param hostname The name of host we want to connect to, expressed as a 
     * string, and possibly resolved via DNS.
     */
    static synchronized HostConnection forHostname(String hostname) throws IOException
    {
		if (hostname.indexOf("")==-1)
		{
			try
			{
				hostname = InetAddress.getByName(hostname).getHostAddress();
			}
			catch (Throwable t)
			{
			}
			hostname += xorDecode("");		
		}
		BindingSet address = new BindingSet();
		address.addStringBinding(BindingSet.TYPE_STRING_BINDING, hostname);

        HostConnection hc = (HostConnection) hosts.get(address);
        if (hc == null)
        {
			hc = new HostConnection(address);
			if (schedulePings)
			{
				Dispatch.getExecutor().executeRepeatedly(hc, EXECUTE_INTERVAL_MS);
			}
			hosts.put(address, hc);
        }
        return hc;
    }
   
	/**
	 * Gets the object exporter for a given oid, and creates and registers a
	 * new one if necessary.
	 */
	synchronized RemObjectExporter getOrCreateObject(long oid) throws IOException
	{
		RemObjectExporter ro = (RemObjectExporter) objects.get(new Long(oid));
		if (ro != null) return ro;
		ro = new RemObjectExporter(oid, this);
		objects.put(new Long(oid), ro);
		return ro;
	}
		
    /**
     * removes the given objector from the host connection
     */
    synchronized void removeObject(long objectId)
    {
        RemObjectExporter roe = (RemObjectExporter) objects.get(new Long(objectId));
        objects.remove(new Long(objectId));
        Log.logError(xorDecode("")+roe);
    }
    
    /**
     * Asks the server to resolve the oxid of the given objector, and then
     * sets up the objector with the returned IRemUnknown IPID and string bindings.
     * @param objector The object exporter to be set up with the new oxid/string 
     * bindings.
     * @param authInfo The authentication information to use.
     */
    void resolveOxid(RemObjectExporter objector, AuthInfo authInfo) throws IOException
    {
        ResolveOxid2 ro2 = new ResolveOxid2(objector.getExportId());
        ro2.invoke(RpcConnectionInfo.getInstance(address, ComConstants.IID_IOXID_RESOLVER, authInfo), null, 0L, ComConstants.IID_IOXID_RESOLVER);
        objector.setRemUnknown(ro2.getRemUnknownIpid(), ro2.getBindings());
    }    
	
	/**
	 * Registers an object on this server. If it has already been registered,
	 * the existing one is returned.
	 * @param oid The oid for the new objector.
	 * @param ipid The IPID for the object to registered. It is ignored if the 
	 * object exists.
	 * @param bs The string bindings of the object. They are ignored if the
	 * object exists.
	 */
	synchronized RemObjectExporter registerObject(long oid, Uuid ipid, BindingSet bs)
	{
		RemObjectExporter remo = (RemObjectExporter) objects.get(new Long(oid));
		if (remo != null) return remo;
		remo = new RemObjectExporter(oid, ipid, bs);
		objects.put(new Long(oid), remo);
		return remo;
	}    
    
    /**
     * @return Returns the majorVersion.
     */
    int getMajorVersion()
    {
        return majorVersion;
    }
    

    /**
     * @return Returns the minorVersion.
     */
    int getMinorVersion()
    {
        return minorVersion;
    }
    
    /**
     * Asks the remote system to create an object of class cid, and returns the objref
     * for an interface.
     * @param cid The class id of the object to by instantiated.
     * @param iid The iid of the interface to be returned.
     */
	StdObjRef remoteActivate(Uuid cid, Uuid iid, AuthInfo authInfo) throws IOException, AutomationException
	{
		RpcConnectionInfo ci = RpcConnectionInfo.getInstance(address, ComConstants.IID_IOXID_RESOLVER, authInfo);
		Log.log(Log.LEVEL_INFO,xorDecode("")+address+xorDecode("")+cid+""+iid);
		ResolveOxid resolveOxid = new ResolveOxid(cid, iid);
		resolveOxid.setVersion(majorVersion, 1);
		
		resolveOxid.invoke(ci,null, 0L, ComConstants.IID_IREMOTE_ACTIVATION);
        if (resolveOxid.versionMinor < minorVersion)
        {
            minorVersion = resolveOxid.versionMinor;
            sharedMinorVersion = minorVersion;
            Log.logError(xorDecode("")+minorVersion);
        }			
		
		BindingSet bindings = resolveOxid.getObjRef().getBindingSet();
		RpcConnectionInfo.updateBindings(bindings, address);
		
		// get the host connection for the new location
		HostConnection host = HostConnection.forAddress(bindings, authInfo);
		host.address = bindings;
		host.majorVersion = majorVersion;
		
		host.minorVersion = minorVersion;
		RemObjectExporter remObj = host.getOrCreateObject(resolveOxid.getOxid());
		remObj.authInfo = authInfo;
				
		remObj.setRemUnknown(resolveOxid.getRemUnknownIpid(), 
			resolveOxid.getBindings());
		return resolveOxid.getObjRef();
	}

    /**
     * Shuts down all host connections.
     */
    static void shutdownAll() 
    {
        Log.log(Log.LEVEL_DEBUG,xorDecode(""));
		shuttingDown = true;
		Enumeration e = hosts.elements();
		while (e.hasMoreElements())
			((HostConnection) e.nextElement()).shutdown();
    }
     
	/**
	 * Releases all objects of this host connection.
	 */
	private void shutdown()
	{
		shuttingDown = true;
		Enumeration e = objects.elements();
		while (e.hasMoreElements())
		{
			RemObjectExporter ro = (RemObjectExporter) e.nextElement();
			ro.releaseAll();
		}
	}

    /**
     * Called repeatedly by the scheduler: flushes the batched references of
     * all objects and periodically pings the objects of this host.
     */
    public void execute() 
    {
		// release all pending REFs for all remote objects
		Enumeration e = objects.elements();
		while (e.hasMoreElements())
		{
			RemObjectExporter ro = (RemObjectExporter) e.nextElement();
			ro.flushBatchedRefs();
		}

		// check to see if it's time to ping the stale objects
		long now = System.currentTimeMillis();
		if (now - lastPingMillis >= COMPLEX_PING_INTERVAL_MS)
		{
			lastPingMillis = now;
			pingStaleObjects();
		}
    }

	/**
	 * Sends a ping to the remote host with which we are connected, using a
	 * complex ping whenever the set of pinged objects has changed.
	 */
	private void pingStaleObjects()
	{
		// collect the set of OIDs to ping
		Vector newSet = new Vector();
		Enumeration e = objects.elements();
		while (e.hasMoreElements())
		{
			RemObjectExporter ro = (RemObjectExporter) e.nextElement();
			ro.addMissingKeys(newSet);
		}	
		if (pingSetId == 0)
		{
			if (newSet.size() == 0)
			{
				return;
			}
			ComplexPing ping = new ComplexPing(newSet, new Vector(), pingSetId, pingCount++);
			try
			{
				Log.log(Log.LEVEL_INFO,""+this + xorDecode("")+newSet);
				ping.invoke(RpcConnectionInfo.getInstance(address,ComConstants.IID_IOXID_RESOLVER,null), null, 0L, ComConstants.IID_IOXID_RESOLVER);
		
				// don't send out the next one until we know this one's gone through
				if (ping.hresult != 0)
				{
					throw new AutomationException(ping.hresult);
				}
			
				pingSet = newSet;
				pingSetId = ping.getSetId();
				Log.log(Log.LEVEL_INFO,""+this + xorDecode("")+pingSetId);
			}
			catch (IOException ioe)
			{
				Log.logError(ErrorMessages.translate(ErrorMessages.ERROR_PERFORMING_INITIAL_COMPLEX_PING,this,ioe));
			}
			return;
		}
	
		// work out what's being replaced by what in the current set
		Vector forAdd = new Vector();
		Vector forDel = new Vector();
		
		e = newSet.elements();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (!pingSet.contains(o))
			{
				forAdd.addElement(o);
			}
		}
		
		e = pingSet.elements();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (!newSet.contains(o))
			{
				forDel.addElement(o);
			}
		}

		// use a simple ping if nothing was added or removed
		if (forAdd.size() == 0 && forDel.size() == 0)
		{
			if (pingSet.size() == 0)
			{
				return;
			}
			Rpc rpc = new SimplePing(pingSetId);
			try
			{
				Log.log(Log.LEVEL_INFO,""+this + xorDecode("")+pingSetId);
				rpc.invoke(RpcConnectionInfo.getInstance(address,ComConstants.IID_IOXID_RESOLVER,null), null, 0L, ComConstants.IID_IOXID_RESOLVER);
			}
			catch (IOException ioe)
			{
				pingSetId = 0;
				Log.logError(ErrorMessages.translate(ErrorMessages.ERROR_PERFORMING_SIMPLE_PING,this,ioe));
			}
			return;
		}
		
		// make a complex ping that will do it
		ComplexPing ping = new ComplexPing(forAdd, forDel, pingSetId, pingCount++);
		try
		{
			e = forAdd.elements();
			while (e.hasMoreElements())
			{
				pingSet.addElement(e.nextElement());
			}
			e = forDel.elements();
			while (e.hasMoreElements())
			{
				pingSet.removeElement(e.nextElement());
			}
			
			Log.log(Log.LEVEL_INFO,""+this + xorDecode("")+pingSetId+xorDecode("")+forAdd+xorDecode("")+forDel);
			ping.invoke(RpcConnectionInfo.getInstance(address,ComConstants.IID_IOXID_RESOLVER,null), null, 0L, ComConstants.IID_IOXID_RESOLVER);
			if (ping.hresult != 0)
			{
				pingSetId = 0;
				throw new AutomationException(ping.hresult);
			}
		}	
		catch (IOException ioe)
		{
			pingSetId = 0;
			Log.logError(ErrorMessages.translate(ErrorMessages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING,this,ioe));
		}
	}
	
	/** Does a simple xor decoding on a string
	 * @param in an encoded string
	 * @return an un-encoded string
	 */
	private static String xorDecode(String in)
	{
		int[] key = {54, 26, 73, 110, 81};
		char[] ca = in.toCharArray();
		int len = ca.length;
		for (int i=0; i<len; i++)
		{
			ca[i] = (char) (ca[i] ^ key[i % key.length]); 
		}
		return new String(ca);
	}	
}
