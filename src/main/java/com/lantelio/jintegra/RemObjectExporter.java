/*
 * Keeps reference counts for objects reached through one remote exporter and sends the matching
 * add-reference, release and query-interface calls over that exporter's IRemUnknown interface.
 * Counts are kept twice: once per IPID and once per OID, in two tables that change together under
 * this object's lock. Releases can be sent one at a time, handed to a ReleaseTask, or collected in
 * a batch table that is later sent as one RemRelease. The connection is looked up lazily by
 * ensureConnected before the first RPC. After releaseAll has run to the end, queryInterface and
 * invokeRemote throw.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class RemObjectExporter {
	/**
	 * IPID used as the target of every IRemUnknown RPC here; it is set by the first constructor or
	 * by setRemUnknown.
	 */
	private Uuid remUnknownIpid;

	/**
	 * Stays null until it is supplied; while it is null, ensureConnected asks host to resolve it.
	 */
	private BindingSet connection;

	/**
	 * Passed with every rpc.invoke and to host.removeObject; toString shows it in hex.
	 */
	private long exportId;

	/**
	 * Null when the three-argument constructor is used, yet getProtocolMajor, getProtocolMinor and
	 * queryInterface dereference it.
	 */
	private HostConnection host;

	/**
	 * Passed to host.resolveOxid when the connection is looked up.
	 */
	AuthInfo authInfo;

	private boolean released = false;

	/**
	 * Read once when the class loads; when true, releaseRef asks host to drop this exporter once
	 * both count tables are empty.
	 */
	private static boolean autoRelease = FeatureFlags.isAutoRelease();

	/**
	 * IPID to RefCounter; this table and refsById are read and changed only under this object's
	 * monitor.
	 */
	private Hashtable refsByUuid = new Hashtable();

	private Hashtable refsById = new Hashtable();

	/**
	 * Pending release counts per IPID, guarded by the table's own monitor rather than this
	 * object's, and replaced wholesale by flushBatchedRefs.
	 */
	private Hashtable batchedRefs = new Hashtable();

	/**
	 * When true, releaseRemoteRef hands batchable releases to a ReleaseTask instead of sending
	 * them itself.
	 */
	static boolean asyncRelease = Dispatch.useAsyncRelease();

	long getExportId() {
		return exportId;
	}

	/**
	 * Protocol version from host, stamped on every Rpc before it is invoked.
	 */
	int getProtocolMajor() {
		return host.getMajorVersion();
	}

	int getProtocolMinor() {
		return host.getMinorVersion();
	}

	/**
	 * Adds refs to the local counts under both the IPID key and the OID key; no RPC is sent, and
	 * addRemoteRef calls it once the remote add succeeds.
	 */
	void addRef(Uuid ipid, long remaddrOID, int refs) {
		boolean flag = Dispatch.flowFlag;
		Log.log(Log.LEVEL_INFO, new StringBuffer().append(decodeString("")).append(refs)
				.append(decodeString("")).append(ipid).append(
						decodeString("")).append(remaddrOID).toString());
		// Separate counters for each table, so adding to the IPID entry cannot also change the OID
		// entry.
		RefCounter ipidRefs = new RefCounter(refs);
		RefCounter remaddrOIDRefs = new RefCounter(refs);
		boolean freshIPID = false;
		boolean freshId = false;
		String name = "";
		Long longKey = new Long(remaddrOID);
		int ipidCount = 0;
		int remaddrOIDCount = 0;
		// Both tables are updated in one critical section, so releaseRef and releaseAll, which
		// take the same lock, never see one table updated and the other not.
		synchronized (this) {
			RefCounter ref = (RefCounter) refsByUuid.get(ipid);
			Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decodeString("")).append(ref)
					.toString());
			if (ref == null)
				freshIPID = true;
			if (freshIPID) {
				refsByUuid.put(ipid, ipidRefs);
				if (flag)
					ref.add(refs);
			} else
				ref.add(refs);
			// A new entry reports refs itself, and an existing one its count after the add; the
			// value is only logged.
			ipidCount = (freshIPID ? refs : ref.count);
			RefCounter ref2 = (RefCounter) refsById.get(longKey);
			Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decodeString("")).append(
					ref2).toString());
			if (ref2 == null)
				freshId = true;
			if (freshId) {
				refsById.put(longKey, remaddrOIDRefs);
				if (flag)
					ref2.add(refs);
			} else
				ref2.add(refs);
			remaddrOIDCount = (freshId ? refs : ref2.count);
		}
		name = new StringBuffer().append(decodeString("")).append(ipid).append(
				decodeString("")).append(ipidCount).toString();
		Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(name).append(decodeString(""))
				.append(remaddrOID).append(decodeString("")).append(
						remaddrOIDCount).toString());
	}

	/**
	 * Subtracts refs under both keys and removes any entry whose count reaches exactly zero.
	 * Missing entries and negative counts are reported after the lock is released, and name
	 * collects the log text.
	 */
	void releaseRef(Uuid ipid, long remaddrOID, int refs) {
		boolean flag = Dispatch.flowFlag;
		Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decodeString("")).append(refs)
				.append(decodeString("")).append(ipid).append(
						decodeString("")).append(remaddrOID).toString());
		String name = "";
		Long longKey = new Long(remaddrOID);
		int ipidCount = 0;
		int remaddrOIDCount = 0;
		RefCounter ref;
		RefCounter ref2;
		synchronized (this) {
			ref = (RefCounter) refsByUuid.get(ipid);
			if (ref != null) {
				ref.release(refs);
				ipidCount = ref.count;
				// Only a count of exactly zero removes the key, so a negative count stays in the
				// table.
				if (ipidCount == 0)
					refsByUuid.remove(ipid);
			}
			ref2 = (RefCounter) refsById.get(longKey);
			if (ref2 != null) {
				ref2.release(refs);
				remaddrOIDCount = ref2.count;
				if (remaddrOIDCount == 0)
					refsById.remove(longKey);
			}
			// Checked while the lock is still held, so no addRef can slip in between the emptiness
			// test and removeObject.
			if (autoRelease && refsByUuid.size() == 0
					&& refsById.size() == 0) {
				host.removeObject(exportId);
			}
		}
		// The do/while(false) lets break skip the log text for the IPID when no entry was found.
		do {
			if (ref == null) {
				Log.logError(ErrorMessages
						.translate(
								ErrorMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
								decodeString(""), ipid));
				if (!flag)
					break;
			}
			name = new StringBuffer().append(decodeString("")).append(ipid)
					.append(decodeString("")).append(ipidCount).toString();
		} while (false);
		// A negative count means more releases than adds were recorded for this IPID.
		if (ipidCount < 0)
			Log.logError(ErrorMessages.translate(
					ErrorMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
					decodeString(""), ipid));
		do {
			if (ref2 == null) {
				Log
						.logError(ErrorMessages
								.translate(
										ErrorMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
										decodeString(""), Long
												.toString(remaddrOID)));
				if (!flag)
					break;
			}
			name = new StringBuffer().append(name).append(decodeString("")).append(
					longKey).append(decodeString("")).append(
					remaddrOIDCount).toString();
		} while (false);
		if (remaddrOIDCount < 0)
			Log.logError(ErrorMessages.translate(
					ErrorMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
					decodeString(""), Long.toString(remaddrOID)));
		Log.log(Log.LEVEL_DEBUG, name);
	}

	/**
	 * Marks ReleaseTask disposed, sends pending batched releases, then releases every IPID count
	 * in one RemRelease. With an empty IPID table it returns before setting released; an
	 * IOException is logged and released is still set.
	 */
	synchronized void releaseAll() {
		ReleaseTask.setDisposed(true);
		flushBatchedRefs();
		if (refsByUuid.size() == 0)
			return;
		Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decodeString("")).append(refsByUuid.size())
				.append(decodeString("")).toString());
		// Only the IPID table is sent; refsById is not used here.
		Rpc rpc = new RemRelease(refsByUuid);
		rpc.setVersion(getProtocolMajor(), getProtocolMinor());
		try {
			ensureConnected();
			rpc.invoke(RpcConnectionInfo.create(connection,
					ComConstants.IID_IREM_UNKNOWN, null), remUnknownIpid,
					exportId, ComConstants.IID_IREM_UNKNOWN);
		} catch (IOException e) {
			Log.logError(ErrorMessages
					.translate(
							ErrorMessages.ERROR_RELEASING_ALL_OBJ_REFS,
							e));
		}
		released = true;
	}

	// Appends every exported OID key not yet present in the given vector.
	void addMissingKeys(Vector v) {
		boolean flag = Dispatch.flowFlag;
		// Enumerates a copy taken at this moment, so keys added or removed afterwards are not
		// seen.
		Hashtable scratch = (Hashtable) refsById.clone();
		Enumeration e = scratch.keys();
		boolean needNext = !flag;
		while (true) {
			if (needNext) {
				if (!e.hasMoreElements())
					return;
				needNext = false;
				continue;
			}
			Object oKey = e.nextElement();
			while (!v.contains(oKey)) {
				if (!flag) {
					v.addElement(oKey);
					break;
				}
			}
			needNext = true;
		}
	}

	/**
	 * Used when the IRemUnknown IPID and binding are already known; host stays null.
	 */
	RemObjectExporter(long exportId, Uuid remUnknownIpid, BindingSet connection) {
		Log.log(Log.LEVEL_INFO, new StringBuffer().append(decodeString("")).append(exportId).append(
				decodeString("")).append(remUnknownIpid).append(
				decodeString("")).append(connection).toString());
		this.exportId = exportId;
		this.remUnknownIpid = remUnknownIpid;
		this.connection = connection;
	}

	/**
	 * Used when only the host is known; the binding is resolved on the first RPC through
	 * ensureConnected.
	 */
	RemObjectExporter(long exportId, HostConnection host) {
		Log.log(Log.LEVEL_INFO, new StringBuffer().append(decodeString("")).append(exportId).append(
				decodeString("")).append(host).toString());
		this.exportId = exportId;
		this.host = host;
	}

	/**
	 * Replaces the IRemUnknown target and binding; connection must be non-null because its key is
	 * logged.
	 */
	void setRemUnknown(Uuid remUnknownIpid, BindingSet connection) {
		Log.log(Log.LEVEL_INFO, new StringBuffer().append(decodeString("")).append(exportId).append(
				decodeString("")).append(remUnknownIpid).append(
				decodeString("")).append(connection.getKey()).toString());
		this.remUnknownIpid = remUnknownIpid;
		this.connection = connection;
	}

	/**
	 * Double-checked: the first test skips locking once a connection exists, and the second,
	 * inside the lock, lets only one thread at a time call resolveOxid.
	 */
	private void ensureConnected() throws IOException {
		if (connection == null) {
			Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decodeString("")).append(this).toString());
			synchronized (this) {
				if (connection == null) {
					host.resolveOxid(this, authInfo);
				}
			}
		}
	}

	/**
	 * Sends RemAddRef first and records the counts locally only if invoke returns; an IOException
	 * leaves the local tables unchanged.
	 */
	void addRemoteRef(Uuid ipid, long remaddrOID, int refs, AuthInfo ai)
			throws IOException {
		Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decodeString("")).append(ipid).toString());
		Rpc rpc = new RemAddRefRequest(ipid, refs);
		rpc.setVersion(getProtocolMajor(), getProtocolMinor());
		ensureConnected();
		rpc.invoke(RpcConnectionInfo.create(connection,
				ComConstants.IID_IREM_UNKNOWN, ai), remUnknownIpid, exportId,
				ComConstants.IID_IREM_UNKNOWN);
		addRef(ipid, remaddrOID, refs);
	}

	/**
	 * Adds refs to the pending batch for ipid without any RPC; remaddrOID is not stored.
	 */
	void addBatchedRef(Uuid ipid, long remaddrOID, int refs) {
		boolean flag = Dispatch.flowFlag;
		RefCounter extRefs = new RefCounter(refs);
		RefCounter ref;
		synchronized (batchedRefs) {
			ref = (RefCounter) batchedRefs.get(ipid);
			if (ref == null) {
				batchedRefs.put(ipid, extRefs);
				if (flag)
					ref.add(refs);
			} else
				ref.add(refs);
		}
	}

	/**
	 * Swaps in an empty batch table, then sends the old table's counts in one RemRelease. On an
	 * IOException the error is logged and the old batch is not put back.
	 */
	void flushBatchedRefs() {
		Log.log(Log.LEVEL_DEBUG, decodeString(""));
		Hashtable extRefs = batchedRefs;
		Hashtable newBatchedRefs = new Hashtable();
		// The swap holds the old table's monitor, the same lock addBatchedRef takes.
		synchronized (extRefs) {
			batchedRefs = newBatchedRefs;
		}
		if (extRefs.size() == 0) {
			Log.log(Log.LEVEL_DEBUG, decodeString(""));
			return;
		}
		Log.log(Log.LEVEL_INFO, new StringBuffer().append("").append(this).append(
				decodeString("")).append(extRefs.size()).append(
				decodeString("")).toString());
		Rpc rpc = new RemRelease(extRefs);
		rpc.setVersion(getProtocolMajor(), getProtocolMinor());
		try {
			Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(this).append(
					decodeString("")).toString());
			ensureConnected();
			Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(this).append(decodeString(""))
					.toString());
			RpcConnectionInfo conn = RpcConnectionInfo.create(connection,
					ComConstants.IID_IREM_UNKNOWN, null);
			Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(this).append(decodeString(""))
					.toString());
			rpc.invoke(conn, remUnknownIpid, exportId,
					ComConstants.IID_IREM_UNKNOWN);
			Log.log(Log.LEVEL_DEBUG, decodeString(""));
		} catch (IOException e) {
			Log
					.logError(ErrorMessages
							.translate(
									ErrorMessages.ERROR_RELEASING_BATCHED_OBJ_REFS,
									extRefs, e));
		}
	}

	/**
	 * With asyncRelease set and noBatch false, a ReleaseTask is scheduled and the method returns.
	 * Otherwise the local counts are reduced first and RemRelease is sent; an IOException from the
	 * call is swallowed, so the local release stands.
	 */
	void releaseRemoteRef(Uuid ipid, long remaddrOID, int refs, boolean noBatch,
			AuthInfo ai) throws IOException {
		if (asyncRelease) {
			if (noBatch) {
			} else {
				Dispatch.getExecutor().executeOnce(
						new ReleaseTask(this, ipid, remaddrOID, refs), null, null);
				return;
			}
		}
		releaseRef(ipid, remaddrOID, refs);
		Rpc rpc = new RemRelease(ipid, refs);
		rpc.setVersion(getProtocolMajor(), getProtocolMinor());
		try {
			ensureConnected();
			rpc.invoke(RpcConnectionInfo.create(connection,
					ComConstants.IID_IREM_UNKNOWN, ai), remUnknownIpid,
					exportId, ComConstants.IID_IREM_UNKNOWN);
		} catch (IOException e) {
		}
	}

	/**
	 * Asks the remote IRemUnknown for interface iid on remunknwnIPID. A missing object reference
	 * is logged and yields null. Otherwise the returned StdObjRef is tied to this exporter, the
	 * host address and iid.
	 */
	StdObjRef queryInterface(Uuid remunknwnIPID, Uuid iid, AuthInfo ai)
			throws IOException {
		checkNotReleased();
		Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decodeString("")).append(iid).append(
				decodeString("")).append(remunknwnIPID).toString());
		// A null iid fails with a NullPointerException
		if (iid == null)
			((Object) null).toString();
		RemQueryInterface rem = new RemQueryInterface(remunknwnIPID, iid);
		rem.setVersion(getProtocolMajor(), getProtocolMinor());
		ensureConnected();
		rem.invoke(RpcConnectionInfo.create(connection,
				ComConstants.IID_IREM_UNKNOWN, ai), remUnknownIpid,
				exportId, ComConstants.IID_IREM_UNKNOWN);
		if (rem.getObjRef() == null) {
			Log.logError(ErrorMessages.translate(
					ErrorMessages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID,
					iid, remunknwnIPID));
			return null;
		}
		StdObjRef stdRef = rem.getObjRef();
		stdRef.setExporter(host.getAddress(), this, iid);
		return stdRef;
	}

	/**
	 * Sends any prepared Rpc to ipid on interface iid after checking released and making sure a
	 * connection exists.
	 */
	void invokeRemote(Uuid ipid, Rpc rpc, Uuid iid, AuthInfo ai)
			throws IOException {
		checkNotReleased();
		ensureConnected();
		RpcConnectionInfo conn = RpcConnectionInfo.create(connection, iid, ai);
		conn.setInterfaceId(iid);
		rpc.setVersion(getProtocolMajor(), getProtocolMinor());
		rpc.invoke(conn, ipid, exportId, iid);
	}

	/**
	 * Logs the message and throws once releaseAll has set released.
	 */
	private void checkNotReleased() {
		if (released) {
			String e = ErrorMessages.translate(
					ErrorMessages.CANNOT_USE_COM_OBJS, decodeString(""));
			Log.logError(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * connection may be null before it has been resolved.
	 */
	public String toString() {
		return ErrorMessages.translate(
				ErrorMessages.REM_OBJECT_EXPORTER_TO_STRING,
				Long.toHexString(exportId), connection);
	}

	// XOR-decodes an obfuscated string literal with a repeating 5-value key.
	private static String decodeString(String encoded) {
		// Each character is XORed with keyPart0[i % 5], so the key repeats every five characters,
		// the length is kept, and applying it twice gives back the input.
		char[] chars = encoded.toCharArray();
		int l = chars.length;
		for (int i = 0; i < l; i++) {
			chars[i] = (char) (chars[i] ^ keyPart0[i % 5]);
		}
		return new String(chars);
	}

	private static final int keyPart0[] = { 102, 97, 40, 38, 85 };
}
