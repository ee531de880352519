package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/// <summary>
/// This class is responsible for handling the IOXIDResolver dispatch requests, and managing some
/// of the related state.
/// </summary>
final class OxidResolver {

	private static final Uuid resolverUuid =
		new Uuid(decode(""));

	static boolean started = false;
	static boolean stopped = false;

	static OxidResolver instance = new OxidResolver();

	static ObjectProxyRegistry oxidRegistry;

	private static BindingSet bindings;

	// static stuff to track sets

	private static Hashtable setsById; // <Long,Vector>
	int sequenceNumber = 117669;

	static {
		ConnectionHandlerImpl.initialize(-1);

		bindings = new BindingSet();

		final String [] addrs =
		ConnectionHandlerImpl.getStringBindings();

		for (int i = 0; i < addrs.length; i++) {
			bindings.addStringBinding(BindingSet.TYPE_STRING_BINDING, addrs[i]);
		}

		bindings.addSecurityBinding(10, 0xffff, "");
		bindings.addSecurityBinding(0, 0, "");

		oxidRegistry = new ObjectProxyRegistry(bindings);

		setsById = new Hashtable();

		emptyUuid = new Uuid();

		ipidSets = new Hashtable();
	}// end static initializer

	static Uuid emptyUuid;

	private static Hashtable ipidSets;

	// OXID accepted without a warning besides the one matching the start time
	static final long localOxid = 7021788454466775370L;

	static BindingSet getBindings() {
		return bindings;
	}

	// Prints the number of entries in each hashtable.
	static void printStatus(PrintStream writeTo)
	{
		writeTo.println(decode("") + setsById.size());
		writeTo.println(decode("") + ipidSets.size());
	}

	/// <summary>
	/// Dispatch a client request to a suitable handler method in this class.
	/// </summary>
	void handleRequest(
		PduConnection connection,
		PduInputStream in,
		int opNum,
		long callId,
		int contextId,
		Uuid objectUuid,
		Uuid iPid,
		int ctx,
		PrintStream traceStream)
	{
		try {
			final PduOutputStream out =
				new PduOutputStream(true, traceStream);
			out.setAlignmentEnabled(true);

			switch (opNum) {
			case 0:
				handleResolve(in, out, false);
				break;
			case 1:
				handlePing(in, out);
				break;
			case 2:
				handleSetUpdate(in, out);
				break;
			case 3:
				Log.log(Log.LEVEL_INFO, decode(""));

				in.beginTrace(decode(""));
				in.endTrace();

				out.beginTrace(decode(""));
				out.writeUnsignedInt(0, decode(""), decode(""));
				out.endTrace();
				break;
			case 4:
				handleResolve(in, out, true);
				break;
			default:
				Log.log(Log.LEVEL_DEBUG,
						ErrorMessages.translate(
								ErrorMessages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED,
								Integer.toString(opNum)));

				throw new HResultException(0x000006d1);
			}

			connection.sendFragments(out, callId, contextId, 0);
		} catch (HResultException e) {
			connection.sendReply(e, callId, contextId);
		} catch (IOException e) {}
	}

	/// <summary>
	/// Processes a simple ping for a set: the access time of every object in
	/// the set is reset. An unknown set is answered with the value 1.
	/// </summary>
	private void handlePing(PduInputStream in, PduOutputStream out)
	throws IOException
	{
		in.beginTrace(decode(""));
		final long setId =
			in.readAlignedInt64(decode(""), decode(""));

		in.endTrace();

		Log.log(Log.LEVEL_INFO,
				decode("") + setId);

		Vector set;

		set = (Vector)setsById.get(new Long(setId));

		out.beginTrace(decode(""));

		if (set == null) {
			Log.log(Log.LEVEL_ERROR,
				ErrorMessages.translate(
					ErrorMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET,
					decode(""), Long.toString(setId)));

			out.writeUnsignedInt(1, decode(""), decode(""));
			out.endTrace();

			return;
		}

		resetAccessTimes(setId, set);

		out.writeUnsignedInt(0, decode(""), decode(""));

		out.endTrace();
	}

	/// <summary>
	/// Resets the access time of every known object in a set.
	/// </summary>
	private void resetAccessTimes(long setId, Vector set)
	{
		for(Enumeration it = set.elements(); it.hasMoreElements();){
			Long oid = (Long)it.nextElement();
			ExportedObject proxy = ObjectProxyRegistry.getByOid(oid);
			while (proxy != null) {
				Log.log(Log.LEVEL_DEBUG,
					decode("") + oid + decode("") + proxy + "");
				proxy.resetAccessTime();
				break;
			}
		}
	}

	/// <summary>
	/// Process a ComplexPing request message, which adds objects to and removes
	/// objects from a set. A set id of 0 creates a new set.
	/// </summary>
	private void handleSetUpdate(PduInputStream in, PduOutputStream out)
	throws IOException
	{
		ComplexPing request = new ComplexPing();
		request.readRequest(in);

		long setId = request.getSetId();

		Log.log(Log.LEVEL_INFO,
				decode("") + setId);

		Vector set = null;

		if (setId == 0) {
			setId = System.currentTimeMillis();

			set = new Vector();

			Log.log(Log.LEVEL_INFO, decode("") + setId);
			setsById.put(new Long(setId), set);
		} else {
			set = (Vector)setsById.get(new Long(setId));
			if (set == null) {
				Log.log(Log.LEVEL_ERROR,
					ErrorMessages.translate(
						ErrorMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT,
						decode(""), Long.toString(setId)));

				set = new Vector();

				Log.log(Log.LEVEL_INFO, decode("") + setId);
				setsById.put(new Long(setId), set);
			}
		}

		Vector add = request.getAdd();
		Vector del = request.getDel();

		for(Enumeration it = add.elements(); it.hasMoreElements();){
			Object oid = it.nextElement();

			Log.log(Log.LEVEL_DEBUG,
				decode("") + oid + decode("") + setId);

			set.addElement(oid);
		}

		// reset the access time of all objects in the set
		resetAccessTimes(setId, set);

		// and remove the deleted objects
		for(Enumeration it = del.elements(); it.hasMoreElements();){
			Object oid = it.nextElement();
			Log.log(Log.LEVEL_DEBUG,
				decode("") + oid + decode("") + setId);
			set.removeElement(oid);
		}

		request.setSetId(setId);

		request.writeReply(out, 0);
	}

	/// <summary>
	/// Handle an IOXIDResolver resolve method call.
	/// </summary>
	private void handleResolve(PduInputStream in, PduOutputStream out, boolean resolve2)
	throws IOException
	{
		String procName = decode("") + (resolve2 ? "" : "") + decode("");

		in.beginTrace(procName + decode(""));
		long oxid = in.readAlignedInt64(decode(""), decode(""));
		int requestedProtocolSeqs =
			in.readUnsignedShort(decode(""), decode(""));
		in.readUnsignedInt(decode(""), decode(""));
		for (int i = 0; i < requestedProtocolSeqs; i++) {
			// requested protocol sequence
			in.readUnsignedShort(decode(""), decode("") + i + "");
		}

		in.endTrace();

		// Now build a suitable ORPC response

		out.beginTrace(procName + decode(""));

		long retVal = 0x00000000;

		// Check the client is trying to talk to this application, not some
		// other old instance using a different port.

		int test = -((new Long(oxid)).compareTo(
				new Long(ObjectProxyRegistry.getStartTime())));

		if (test != 0 && oxid != localOxid) {
			Log.log(Log.LEVEL_ERROR,
					ErrorMessages.translate(
						ErrorMessages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID,
						procName, Long.toHexString(oxid)));
		}

		Log.log(Log.LEVEL_INFO,
				procName + decode("") + oxid);

		BindingSet bindings = ObjectProxyRegistry.getHost();

		Log.log(Log.LEVEL_DEBUG,
				procName + decode("") + bindings);
		out.writeUnsignedInt(out.nextSequence(), decode(""), decode(""));
		out.writeUnsignedInt(bindings.computeTotalSize() - 2, decode(""), decode(""));
		bindings.write(out);
		out.writeUuid(ObjectProxyRegistry.getLocalUuid(), decode(""));

		out.writeUnsignedInt(1, decode(""), decode(""));

		if (resolve2) {
			out.beginTrace(decode(""));
			out.writeWord(5, decode(""), decode(""));
			out.writeWord(2, decode(""), decode(""));
			out.endTrace();
		}

		out.writeUnsignedInt(retVal, decode(""), decode(""));
		out.endTrace();
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {char c[] = s.toCharArray(); for(int i=0; i < c.length; i++) { switch(i % 5) { case 0: c[i] ^= 63; break; case 1: c[i] ^= 91; break; case 2: c[i] ^= 53; break; case 3: c[i] ^= 102; break; default: c[i] ^= 99; }}return new String(c);}
}
