package com.lantelio.jintegra;

import java.io.IOException;

/**
 * An OBJREF, the marshalled form of an interface pointer: the signature
 * 'MEOW', the flags, the IID, then for a standard reference the STDOBJREF
 * (flags, cPublicRefs, OXID, OID, IPID) and the DUALSTRINGARRAY of the
 * bindings of its object exporter's resolver; for a custom one (the error
 * object of a failed call) the CLSID and the object's data. A reference to a
 * remote object makes its calls through the RemObjectExporter of its OXID.
 */
class StdObjRef
{
    // 'MEOW'
    private static final long SIGNATURE = 0x574f454dL;
    private static final int OBJREF_STANDARD = 1;
    private static final int OBJREF_CUSTOM = 4;

    // the references handed out with a reference to an object exported here
    private static final int PUBLIC_REFS = 5;

    // the port of the resolver of a host (the endpoint mapper's)
    private static final int RESOLVER_PORT = 135;

    /**
     * The HRESULT E_FAIL, given to every error built from a custom reference.
     */
    private static final long E_FAIL = 0x80004005L;

    /** The interface the reference is for. */
    Uuid iid;

    private long stdFlags;
    private int cPublicRefs;
    private long oxid;
    private long oid;
    private Uuid ipid;
    private BindingSet bindings;
    private RemObjectExporter exporter;
    private boolean released;

    // the error object of a custom reference
    private String source;
    private String description;

    /** A reference to the interface ipid of an object exported here. */
    StdObjRef(long oid, long oxid, BindingSet bindings, Uuid ipid)
    {
        this.oid = oid;
        this.oxid = oxid;
        this.bindings = bindings;
        this.ipid = ipid;
        // An object exported here is handed out with PUBLIC_REFS references, which are released by
        // whoever receives it.
        this.cPublicRefs = PUBLIC_REFS;
    }

    /** Reads a STDOBJREF alone, as a REMQIRESULT holds it. */
    StdObjRef(PduInputStream reader) throws IOException
    {
        readStd(reader);
    }

    /** Reads an interface pointer: see the next constructor. */
    StdObjRef(boolean pointer, PduInputStream reader) throws IOException
    {
        this(pointer, false, reader);
    }

    /**
     * Reads an interface pointer: the referent id of its pointer first where
     * pointer is set; then the MInterfacePointer (ulCntData, the size of the
     * array, the bytes of the OBJREF), or where raw is set the OBJREF alone,
     * filling the rest of the reader.
     */
    StdObjRef(boolean pointer, boolean raw, PduInputStream reader) throws IOException
    {
        reader.beginTrace(null);
        if (pointer)
            reader.readUnsignedInt(null, null);
        byte[] data;
        if (raw)
        {
            // Everything left in the reader is taken as the OBJREF.
            data = new byte[reader.bytesAvailable()];
        }
        else
        {
            // ulCntData gives the size; the array's conformant max count that follows is skipped.
            data = new byte[(int)reader.readUnsignedInt(null, null)];
            reader.readUnsignedInt(null, null);
        }
        reader.readBytes(data, null);
        // The OBJREF is parsed from a separate reader over just these bytes.
        readObjRef(reader.createReader(data));
        reader.endTrace();
    }

    private void readObjRef(PduInputStream in) throws IOException
    {
        in.beginTrace(null);
        if (in.readUnsignedInt(null, null) != SIGNATURE)
        {
            Log.logError(ErrorMessages.OBJ_REF_MEOW_NOT_FOUND);
            throw new IOException(ErrorMessages.OBJREF_SIG_NOT_FOUND);
        }
        long flags = in.readUnsignedInt(null, null);
        iid = in.readUuid(null, null);
        // Every flags value other than OBJREF_CUSTOM is read as a standard reference.
        if (flags == OBJREF_CUSTOM)
        {
            readCustom(in);
        }
        else
        {
            readStd(in);
            bindings = new BindingSet(in);
        }
        in.endTrace();
    }

    private void readStd(PduInputStream in) throws IOException
    {
        in.beginTrace(null);
        stdFlags = in.readUnsignedInt(null, null);
        cPublicRefs = (int)in.readUnsignedInt(null, null);
        // OXID and OID are 8-byte values read aligned.
        oxid = in.readAlignedInt64(null, null);
        oid = in.readAlignedInt64(null, null);
        ipid = in.readUuid(null, null);
        in.endTrace();
    }

    // OBJREF_CUSTOM: clsid, cbExtension, size, then the ErrorObjectData of the error object
    private void readCustom(PduInputStream in) throws IOException
    {
        Uuid clsid = in.readUuid(null, null);
        // cbExtension and the size are read and not used.
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        if (!clsid.equals(ComConstants.ERROR_HANDLER_CLSID))
        {
            Log.logError(ErrorMessages.translate(ErrorMessages.CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID, clsid));
            // The rest of the data is left unread, so source and description stay null.
            return;
        }
        // Two longs and a GUID come before the strings and are skipped; writeErrorCustomObjRef
        // writes 0, 0 and NULL_UUID in their place.
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        in.readUuid(null, null);
        source = readErrorString(in);
        description = readErrorString(in);
        // The third string is read and dropped; the writer always sends it as absent.
        readErrorString(in);
    }

    // a signature (0 where the string is absent), then the string with its terminating null
    private static String readErrorString(PduInputStream in) throws IOException
    {
        if (in.readUnsignedInt(null, null) == 0L)
            return null;
        String s = in.readWString(null);
        // The terminating null is counted in the wire length and stripped here.
        return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
    }

    private static void writeErrorString(PduOutputStream out, String s) throws IOException
    {
        if (s == null)
        {
            out.writeUnsignedInt(0L, null, null);
            return;
        }
        // A nonzero marker, then max count, offset 0 and actual count: "abc" goes out as 4, 0, 4
        // and four characters with the null.
        out.writeUnsignedInt(0xffffffffL, null, null);
        out.writeUnsignedInt(s.length() + 1, null, null);
        out.writeUnsignedInt(0L, null, null);
        out.writeUnsignedInt(s.length() + 1, null, null);
        out.writeChars(s + "\0", null);
    }

    /**
     * Writes the error information of the exception as an interface pointer
     * to an error object (a custom OBJREF), padded to 8 bytes.
     */
    static void writeErrorCustomObjRef(PduOutputStream out, AutomationException e) throws IOException
    {
        // The object data is built first, since its length must be written before it.
        PduOutputStream data = out.createChild();
        data.writeUnsignedInt(0L, null, null);
        data.writeUnsignedInt(0L, null, null);
        data.writeUuid(ComConstants.NULL_UUID, null);
        writeErrorString(data, e.getSource());
        writeErrorString(data, e.getDescription());
        writeErrorString(data, null);
        byte[] objectData = data.toByteArray();

        PduOutputStream objRef = out.createChild();
        objRef.writeUnsignedInt(SIGNATURE, null, null);
        objRef.writeUnsignedInt(OBJREF_CUSTOM, null, null);
        // IID_IErrorInfo
        objRef.writeUuid(new Uuid("1cf2b120-547d-101b-8e65-08002b2bd119"), null);
        objRef.writeUuid(ComConstants.ERROR_HANDLER_CLSID, null);
        objRef.writeUnsignedInt(0L, null, null);
        objRef.writeUnsignedInt(objectData.length, null, null);
        objRef.writeBytes(objectData, 0, objectData.length, null);
        objRef.writeBytes(new byte[8], 0, objRef.paddingFor(8), null);
        // Written without a referent id.
        writeInterfacePointer(out, objRef.toByteArray(), false);
    }

    private static void writeInterfacePointer(PduOutputStream out, byte[] objRef, boolean pointer) throws IOException
    {
        out.beginTrace(null);
        if (pointer)
            out.writeUnsignedInt(out.nextSequence(), null, null);
        // ulCntData and the conformant max count are both the OBJREF's length.
        out.writeUnsignedInt(objRef.length, null, null);
        out.writeUnsignedInt(objRef.length, null, null);
        out.writeBytes(objRef, 0, objRef.length, null);
        out.endTrace();
    }

    /**
     * Writes the reference as an interface pointer of the given interface:
     * the referent id of its pointer first where pointer is set.
     */
    void write(PduOutputStream out, Uuid iid, boolean pointer) throws IOException
    {
        checkNotReleased(ErrorMessages.ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ);
        PduOutputStream objRef = out.createChild();
        objRef.writeUnsignedInt(SIGNATURE, null, null);
        objRef.writeUnsignedInt(OBJREF_STANDARD, null, null);
        // An explicit iid overrides the one stored with the reference.
        objRef.writeUuid(iid != null ? iid : this.iid, null);
        writeTo(objRef);
        bindings.write(objRef);
        writeInterfacePointer(out, objRef.toByteArray(), pointer);
    }

    /** Writes the STDOBJREF alone, as a REMQIRESULT holds it. */
    void writeTo(PduOutputStream out) throws IOException
    {
        out.beginTrace(null);
        // Aligned to 8 because the OXID and OID that follow are 8-byte values.
        out.align(8);
        out.writeUnsignedInt(stdFlags, null, null);
        out.writeUnsignedInt(cPublicRefs, null, null);
        out.writeLongHeaded(oxid, null, null);
        out.writeLongHeaded(oid, null, null);
        out.writeUuid(ipid, null);
        out.endTrace();
    }

    /** The object exported here that the reference is for, or null. */
    Object resolve()
    {
        // Only objects exported by this process carry an OXID equal to the registry's start time.
        if (oxid != ObjectProxyRegistry.getStartTime())
            return null;
        ExportedObject local = ObjectProxyRegistry.getByIpid(ipid);
        return local == null ? null : local.getTarget();
    }

    /** A reference for the interface iid of the same object (this one where it is for it already). */
    StdObjRef forInterface(Uuid iid, AuthInfo authInfo) throws IOException
    {
        checkNotReleased(ErrorMessages.ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ);
        // The same interface returns this reference and adds no references; any other interface
        // costs a remote call.
        if (iid == null || iid.equals(this.iid))
            return this;
        return queryInterface(iid, authInfo);
    }

    /** Asks the object for the interface iid: null where it has none. */
    StdObjRef queryInterface(Uuid iid, AuthInfo authInfo) throws IOException
    {
        checkNotReleased(ErrorMessages.ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ);
        // May return null when the object does not have the interface.
        return getExporter(authInfo).queryInterface(ipid, iid, authInfo);
    }

    /** Makes the call on the interface iid of the object. */
    void invoke(Rpc rpc, Uuid iid, AuthInfo authInfo) throws IOException
    {
        checkNotReleased(ErrorMessages.ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ);
        getExporter(authInfo).invokeRemote(ipid, rpc, iid, authInfo);
    }

    /** Gives back the references that this reference holds on the object. */
    void release(AuthInfo authInfo)
    {
        synchronized (this)
        {
            // The flag is tested and set under the lock, so only one release goes out; a second
            // one is logged, not thrown.
            if (released)
            {
                Log.logError(ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT, this));
                return;
            }
            released = true;
        }
        try
        {
            // Gives back all cPublicRefs at once; on failure the reference still counts as
            // released.
            getExporter(authInfo).releaseRemoteRef(ipid, oid, cPublicRefs, false, authInfo);
        }
        catch (IOException e)
        {
            Log.logError(ErrorMessages.translate(ErrorMessages.FAILED_TO_RELEASE, this, e));
        }
    }

    /** Sets the exporter whose object the reference was obtained from, which counts its references. */
    synchronized void setExporter(BindingSet bindings, RemObjectExporter exporter, Uuid iid)
    {
        this.bindings = bindings;
        this.exporter = exporter;
        this.iid = iid;
        // The references are counted with the exporter as soon as it is set.
        exporter.addRef(ipid, oid, cPublicRefs);
    }

    /**
     * The exporter of the reference's OXID, which counts the references that
     * it holds; a new one resolves the OXID as the given identity.
     */
    synchronized RemObjectExporter getExporter(AuthInfo authInfo) throws IOException
    {
        if (exporter == null)
        {
            // The shared BindingSet is changed to point at the host's resolver port before the
            // OXID is resolved.
            bindings.setPort(RESOLVER_PORT);
            RemObjectExporter e = HostConnection.forAddress(bindings, authInfo).getOrCreateObject(oxid);
            // The first identity that resolves the OXID remains the exporter's.
            if (e.authInfo == null)
                e.authInfo = authInfo;
            // The references are counted once, when the exporter is first obtained.
            e.addRef(ipid, oid, cPublicRefs);
            exporter = e;
        }
        return exporter;
    }

    private void checkNotReleased(String message)
    {
        if (released)
        {
            String text = ErrorMessages.translate(message, this);
            Log.logError(text);
            throw new RuntimeException(text);
        }
    }

    /** The error information that a custom reference to an error object carries. */
    AutomationException toAutomationException()
    {
        AutomationException e = new AutomationException(E_FAIL, description);
        e.source = source;
        return e;
    }

    BindingSet getBindingSet()
    {
        return bindings;
    }

    long getObjectId()
    {
        return oid;
    }

    int getCPublicRefs()
    {
        return cPublicRefs;
    }

    String describe()
    {
        return iid + " " + ipid + " " + Long.toHexString(oxid) + " " + Long.toHexString(oid)
            + " " + cPublicRefs + " " + bindings;
    }

    public String toString()
    {
        return describe();
    }
}
