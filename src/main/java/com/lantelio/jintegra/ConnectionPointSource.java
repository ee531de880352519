package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The connections of a connection point, exported to the client that asked
 * for them as an IEnumConnections: each enumeration, keyed by the IPID it is
 * reached through, goes over the objects advised to the connection point.
 */
final class ConnectionPointSource
{
	private DispatchRegistry registry;

	ConnectionPointSource(DispatchRegistry registry)
	{
		this.registry = registry;
	}

	// Fills in the cookies and references of the next connections; returns how many there were.
	int next(Uuid key, long[] cookies, StdObjRef[] objRefs)
		throws IOException
	{
		// The registry keeps each enumeration's state under its key.
		return registry.enumerateRefs(key, cookies, objRefs);
	}

	// How many connections there are.
	int size()
	{
		return registry.dispatchById.size();
	}

	// Ends the enumeration.
	void release(Uuid key)
	{
		registry.stopEnumeration(key);
	}
}
