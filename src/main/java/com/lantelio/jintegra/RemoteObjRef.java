package com.lantelio.jintegra;

/**
 * A Java object that stands for a remote COM object through the Dispatch
 * proxy it holds: it is passed back to COM as a reference to that object.
 */
public interface RemoteObjRef
{
	/**
	 * The proxy that calls on the remote object go through; it is what gets marshalled when the
	 * Java object is passed to COM.
	 */
	Dispatch getJintegraDispatch();
}
