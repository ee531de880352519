package com.lantelio.jintegra;

/**
 * Decides which local objects may be exported to COM clients; installed once
 * through ObjectProxyRegistry.setExportChecker.
 */
public interface ObjectExportChecker
{
	/**
	 * False keeps the object from being exported.
	 */
	boolean exportAllowed(Object object);
}
