package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A client association to an RPC server, opened through the PDUManager. It
 * binds the interfaces that its calls are made on (a bind, then an
 * alter_context for each further one), authenticating with an auth3 where it
 * has an authenticator, sends the fragments of each call and collects those
 * of the response of each call id. An association that a call has released
 * is kept for the next call to the same bindings with the same authentication.
 */
final class RpcConnectionInfo implements PDUFeedable
{
    // the fragment size until the server tells its own
    private static final int DEFAULT_FRAGMENT_LENGTH = 5840;

    // the associations no call uses, by the bindings they were opened to
    private static Hashtable idle = new Hashtable();

    /**
     * Shared by all associations and incremented only under the class lock, so each association
     * gets its own auth context id.
     */
    private static long lastAuthContextId = 0;

    /** True while a call uses the association. */
    boolean inUse;

    private BindingSet address;
    private AuthMethod auth;
    private OutputStream out;
    private boolean closed = false;
    private boolean bound = false;
    private long callId = 0;
    private long authContextId;
    private long assocGroupId = 0;
    private int maxFragmentLength = DEFAULT_FRAGMENT_LENGTH;

    // presentation context id (Integer) by interface id
    private Hashtable contexts = new Hashtable();

    // the fragments received (Vector of byte[]) by call id, those whose last fragment came,
    // and those whose response nobody reads
    private Hashtable responses = new Hashtable();
    private Vector complete = new Vector();
    private Vector discarded = new Vector();

    private RpcConnectionInfo(BindingSet address, AuthMethod auth) throws IOException
    {
        this.address = address;
        this.auth = auth;
        synchronized (RpcConnectionInfo.class)
        {
            authContextId = ++lastAuthContextId;
        }
        // A missing PDU manager is a RuntimeException, not an IOException, so callers catching
        // IOException do not see it.
        PDUManager manager = (PDUManager) Manager.get(RpcConnectionInfo.class, PDUManager.class);
        if (manager == null)
            throw new RuntimeException(ErrorMessages.NO_SPI_SOCKET_MANAGER);

        // try the string bindings one after the other
        IOException failure = null;
        // rewind and nextStringBinding move a cursor held in the BindingSet, so concurrent openers
        // on the same set must not interleave.
        synchronized (address)
        {
            int port = address.getPort();
            address.rewind();
            // Stops at the first binding that connects; every binding is tried on the same port.
            for (String host = address.nextStringBinding(); host != null && out == null; host = address.nextStringBinding())
            {
                try
                {
                    out = manager.openConnection(host, port, -1, 0, this);
                }
                catch (IOException e)
                {
                    failure = e;
                }
            }
        }
        if (out == null)
        {
            String text = ErrorMessages.translate(ErrorMessages.FAILED_TO_CONNECT_TO_HOST, address, failure);
            Log.logError(text);
            // Throws the last connect failure; when the set has no string bindings at all, a new
            // IOException carries the message.
            throw failure != null ? failure : new IOException(text);
        }
        // A new association starts out in use by the call that opened it.
        inUse = true;
    }

    /** An association to the resolver or the activator of a host, bound to the interface iid. */
    static RpcConnectionInfo getInstance(BindingSet address, Uuid iid, AuthInfo authInfo) throws IOException
    {
        return open(address, iid, authInfo, true);
    }

    /** An association to an object exporter, bound to the interface iid. */
    static RpcConnectionInfo create(BindingSet bindings, Uuid iid, AuthInfo authInfo) throws IOException
    {
        return open(bindings, iid, authInfo, false);
    }

    // an idle association with the same authentication where there is one, a new one otherwise
    private static RpcConnectionInfo open(BindingSet bindings, Uuid iid, AuthInfo authInfo, boolean toResolver)
        throws IOException
    {
        // Explicit authentication takes precedence over the method current for the caller.
        AuthMethod auth = authInfo != null ? new PureAuth(authInfo) : AuthMethod.getCurrent();
        RpcConnectionInfo ci = null;
        synchronized (idle)
        {
            Vector v = (Vector) idle.get(bindings);
            for (int i = 0; v != null && ci == null && i < v.size(); i++)
            {
                RpcConnectionInfo c = (RpcConnectionInfo) v.elementAt(i);
                // NullAuth instances match by type alone; other methods must be equal.
                if (c.auth instanceof NullAuth ? auth instanceof NullAuth : c.auth.equals(auth))
                {
                    // Matching entries are removed even when closed, so closed associations leave
                    // the pool here; i-- keeps the index on the element that moved down.
                    v.removeElementAt(i--);
                    if (!c.closed)
                        ci = c;
                }
            }
            // Marked in use while still under the pool lock, so no other caller can take it.
            if (ci != null)
                ci.inUse = true;
        }
        try
        {
            if (ci == null)
                ci = new RpcConnectionInfo(bindings, auth);
            ci.setInterfaceId(iid);
            return ci;
        }
        catch (IOException e)
        {
            // Closes the association whether it was new or reused, once binding the interface
            // fails.
            if (ci != null)
                ci.close();
            Log.logError(ErrorMessages.translate(toResolver
                ? ErrorMessages.UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM
                : ErrorMessages.UNABLE_TO_ESTABLISH_RPC_CONNECTION, bindings, e));
            throw e;
        }
    }

    /** Gives the association back once its call is done. */
    static void release(RpcConnectionInfo ci)
    {
        // A closed association is never pooled again.
        ci.inUse = false;
        if (ci.closed)
            return;
        synchronized (idle)
        {
            // Pooled under its own BindingSet, the same key that open looks it up by.
            Vector v = (Vector) idle.get(ci.address);
            if (v == null)
            {
                v = new Vector();
                idle.put(ci.address, v);
            }
            v.addElement(ci);
        }
    }

    /** Completes bindings that name no port with the port of the address they came from. */
    static void updateBindings(BindingSet bindings, BindingSet address)
    {
        bindings.setPort(address.getPort());
    }

    /** Binds the interface iid on the association where it is not bound yet. */
    void setInterfaceId(Uuid iid) throws IOException
    {
        if (!contexts.containsKey(iid))
            bind(iid);
    }

    // a bind (the first) or an alter_context, and its reply; after the bind, the auth3
    private void bind(Uuid iid) throws IOException
    {
        IRpcCommonHeader common = InternalInstanciator.getObj(this);
        // The bind gets a fresh call id, and the reply is looked up by it.
        nextCallId();
        RpcBindPdu pdu = bound ? new RpcAlterContextPdu(iid, 0, this) : new RpcBindPdu(iid, 0, this, auth);
        PduOutputStream wire = newMarshaller();
        pdu.writeTo(wire);
        byte[] packet = wire.toByteArray();
        // The header lengths are only known once the whole PDU has been marshalled, so they are
        // patched in afterwards.
        RpcFrameHeader.writeHeaderLengths(packet, packet.length, pdu.getAuthLength(), true);
        send(packet);

        // Only the first fragment of the reply is parsed.
        byte[] reply = getResponseFrames(new Long(callId)).firstElement();
        PduInputStream reader = newReader(reply);
        RpcFrameHeader header = new RpcFrameHeader(reader);
        // The reply must be an alter_context_resp after a bind, and a bind_ack for the first bind.
        if (header.getPacketType() != common.getValue(bound ? 7 : 4))
        {
            String text = ErrorMessages.translate(
                bound ? ErrorMessages.EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT : ErrorMessages.EXPECTED_BIND_ACK_BUT_GOT,
                Integer.toString(header.getPacketType()));
            Log.logError(text);
            throw new IOException(text);
        }
        RpcAuthPacket ack = new RpcAuthPacket(reader, header, auth);
        // Fragment size and association group come from the first bind_ack only; alter_context
        // replies do not change them.
        if (!bound)
        {
            // the server's max_recv_frag and the association group
            maxFragmentLength = ack.maxRecvFragSize;
            assocGroupId = ack.getAssocGroupId();
            bound = true;
            if (!(auth instanceof NullAuth))
            {
                RpcRequestMessage auth3 = new RpcRequestMessage(auth, authContextId);
                wire = newMarshaller();
                auth3.writeTo(wire);
                packet = wire.toByteArray();
                RpcFrameHeader.writeHeaderLengths(packet, packet.length, auth3.getLength(), true);
                send(packet);
            }
        }
        // Context ids are handed out 0, 1, 2 in binding order; getContextId predicts the next one
        // as contexts.size(), so both must stay in step.
        contexts.put(iid, new Integer(contexts.size()));
    }

    /** The presentation context id of a bound interface. */
    int getPresentationContextId(Uuid iid)
    {
        Integer id = (Integer) contexts.get(iid);
        if (id == null)
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_FIND_CONTEXT_FOR_IID, iid));
        return id.intValue();
    }

    /** The presentation context id of the interface: the next free one where it is not bound. */
    int getContextId(Uuid iid)
    {
        Integer id = (Integer) contexts.get(iid);
        return id != null ? id.intValue() : contexts.size();
    }

    /**
     * Synchronized so concurrent calls get distinct ids; getCallId reads the field without the
     * lock.
     */
    synchronized long nextCallId()
    {
        return ++callId;
    }

    /** The call id of the last PDU. */
    long getCallId()
    {
        return callId;
    }

    long getAssocGroupId()
    {
        return assocGroupId;
    }

    long getAuthContextId()
    {
        return authContextId;
    }

    int getMaxFragmentLength()
    {
        return maxFragmentLength;
    }

    AuthMethod getAuthenticator()
    {
        return auth;
    }

    PduOutputStream newMarshaller()
    {
        // Outgoing PDUs are always marshalled little-endian.
        return new PduOutputStream(true, NDRStream.traceStream);
    }

    /** A reader of a PDU, in the byte order its data representation gives. */
    PduInputStream newReader(byte[] pdu)
    {
        // Byte 4 begins the NDR data representation; bit 0x10 set means little-endian integers.
        return new PduInputStream((pdu[4] & 0x10) != 0, new ByteArrayInputStream(pdu), NDRStream.traceStream);
    }

    PduInputStream newOrderedReader(byte[] data, boolean bigEndian)
    {
        // The first argument means little-endian, hence the negation.
        return new PduInputStream(!bigEndian, new ByteArrayInputStream(data), NDRStream.traceStream);
    }

    void send(byte[] pdu) throws IOException
    {
        if (closed)
        {
            String text = ErrorMessages.translate(ErrorMessages.DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND, address);
            Log.logError(text);
            throw new IOException(text);
        }
        // One lock per stream keeps the bytes of concurrent PDUs from interleaving.
        synchronized (out)
        {
            out.write(pdu);
            out.flush();
        }
    }

    /** Waits for the last fragment of the response to the call and hands all its fragments over. */
    synchronized Vector<byte[]> getResponseFrames(Long id) throws IOException
    {
        // notifyAll wakes every waiter for any completed call, so each waiter rechecks its own id
        // and the closed flag.
        while (!complete.contains(id))
        {
            if (closed)
            {
                String text = ErrorMessages.translate(ErrorMessages.DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE, address);
                Log.logError(text);
                throw new IOException(text);
            }
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                throw new IOException(ErrorMessages.translate(ErrorMessages.RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED, e));
            }
        }
        // The fragments are removed as they are handed over, so each response is delivered once.
        complete.removeElement(id);
        return (Vector<byte[]>) responses.remove(id);
    }

    /** Drops the response to the call, now or when it comes. */
    synchronized void discardResponse(Long id)
    {
        // An already complete response is dropped now; otherwise the id is marked so that its
        // fragments are dropped as they arrive.
        boolean done = complete.removeElement(id);
        responses.remove(id);
        if (!done)
            discarded.addElement(id);
    }

    /** Takes a fragment read from the connection and files it under its call id. */
    public void newPDU(InputStream pdu) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[DEFAULT_FRAGMENT_LENGTH];
        // Reads until the stream ends, so one call gets one whole fragment; the buffer size only
        // sets the chunk size.
        for (int n = pdu.read(buffer); n > 0; n = pdu.read(buffer))
            bytes.write(buffer, 0, n);
        byte[] frame = bytes.toByteArray();
        // The call id is read in the fragment's own byte order.
        Long id = new Long(RpcFrameHeader.readCallId(frame, (frame[4] & 0x10) != 0));
        boolean last = RpcFrameHeader.hasLastFragFlag(frame);
        synchronized (this)
        {
            if (discarded.contains(id))
            {
                // The id stays marked until the last fragment, so later fragments of the same call
                // are dropped too.
                if (last)
                    discarded.removeElement(id);
                return;
            }
            Vector frames = (Vector) responses.get(id);
            if (frames == null)
            {
                frames = new Vector();
                responses.put(id, frames);
            }
            frames.addElement(frame);
            if (last)
            {
                complete.addElement(id);
                notifyAll();
            }
        }
    }

    public synchronized void connectionClosed()
    {
        // Wakes the waiters so that they throw instead of waiting for ever.
        closed = true;
        notifyAll();
    }

    // closes the connection: its reader then tells connectionClosed
    private void close()
    {
        // Set before closing, so sends and waits fail from now on; an error while closing is
        // ignored.
        closed = true;
        try
        {
            out.close();
        }
        catch (IOException e)
        {
        }
    }
}
