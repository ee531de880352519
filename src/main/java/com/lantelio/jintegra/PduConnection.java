/*
 * Serves one inbound RPC connection: the socket reader calls newPDU once per PDU, and newPDU reads
 * the fragment and routes it by packet type. Bind and alter-context packets are answered at once
 * on the output stream, and auth packets record the caller's credentials. Requests, reassembled by
 * call id if fragmented, go to dispatchCall, which hands them to OxidResolver. Replies return
 * through sendReply or sendFragments, both synchronized so their packets never interleave on out.
 * A bind must come first, because bindAck and maxFragmentSize are set there. A static listener
 * list is told of the connection at the first request and again when it closes.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PduConnection implements PDUFeedable, ManagerPinController
{

    /**
     * Association group ids handed out in bind acks start at 1 for each connection, and the
     * fragment table is per connection.
     */
    PduConnection(OutputStream outputstream, String names[], int remotePort, InetAddress inetaddress, int boundPort)
    {
        nextAssocGroupId = 1;
        logPrefix = decode("");
        pendingConnectNotify = false;
        pendingFragments = new Hashtable();
        endpointNames = names;
        port = remotePort;
        out = outputstream;
        address = inetaddress;
        localPort = boundPort;
    }

    /**
     * Parses a bind, keeps the client's maximum receive fragment size for sendFragments, and
     * replies with a bind ack. Listener notification is deferred to the first request by setting
     * pendingConnectNotify.
     */
    private final void handleBind(PduInputStream pduinputstream)
        throws IOException
    {
        RpcBindPdu rpcbindpdu = new RpcBindPdu(pduinputstream);
        maxFragmentSize = rpcbindpdu.getMaxRecvFragSize();
        sendBindAck(rpcbindpdu);
        lastUuid = rpcbindpdu.getSyntaxId();
        pendingConnectNotify = true;
    }

    /**
     * Each bind takes the next association group id (1, then 2, and so on). The ack also carries
     * this connection's port as text, and the sent ack is kept in bindAck for later auth handling.
     */
    private final RpcAuthPacket sendBindAck(RpcBindPdu rpcbindpdu)
        throws IOException
    {
        PduOutputStream pduoutputstream = new PduOutputStream(true, trace);
        bindAck = new RpcAuthPacket(rpcbindpdu, nextAssocGroupId++, port + "");
        bindAck.write(pduoutputstream);
        byte packet[] = pduoutputstream.toByteArray();
        // Lengths are patched into the header only after serialization, because only then is the
        // packet's total length known. The auth length comes from the ack itself.
        RpcFrameHeader.writeHeaderLengths(packet, packet.length, bindAck.getLength(), true);
        pduoutputstream.trace(null, null, packet);
        out.write(packet);
        return bindAck;
    }

    /**
     * The caller can be authenticated only when the bind set up NTLM state and the packet carries
     * an NT response. Otherwise the lines below record the domain and user as unauthenticated.
     */
    private final void handleCredentials(PduInputStream pduinputstream)
        throws IOException
    {
        RpcFrameHeader rpcframeheader = new RpcFrameHeader(pduinputstream);
        RpcRequestMessage rpcrequestmessage = new RpcRequestMessage(pduinputstream, rpcframeheader);
        if(bindAck.ntlmAuth != null && rpcrequestmessage.ntResponse != null)
        {
            boolean authenticated = bindAck.ntlmAuth.authenticate(rpcrequestmessage.domain, rpcrequestmessage.user, rpcrequestmessage.ntResponse, rpcrequestmessage.lmResponse);
            Log.log(Log.LEVEL_DEBUG, decode("") + rpcrequestmessage.domain + "" + rpcrequestmessage.user + decode(""));
            callerCredentials = new CallerCredentialsImpl(rpcrequestmessage.domain, rpcrequestmessage.user, authenticated);
            if(!Dispatch.flowFlag)
                return;
        }
        Log.log(Log.LEVEL_DEBUG, decode("") + rpcrequestmessage.domain + "" + rpcrequestmessage.user + decode(""));
        callerCredentials = new CallerCredentialsImpl(rpcrequestmessage.domain, rpcrequestmessage.user, false);
    }

    /**
     * Answers an alter-context by switching lastUuid to the new syntax and echoing the request's
     * call id. The reply header is written with an auth length of 0.
     */
    private final void handleAlterContext(PduInputStream pduinputstream)
        throws IOException
    {
        RpcFrameHeader rpcframeheader = new RpcFrameHeader(pduinputstream);
        RpcAlterContextPdu rpcaltercontextpdu = new RpcAlterContextPdu(pduinputstream, rpcframeheader);
        lastUuid = rpcaltercontextpdu.getSyntaxId();
        RpcAuthPacket rpcauthpacket = new RpcAuthTrailerPacket(rpcaltercontextpdu, rpcaltercontextpdu.getCallId(), port + "");
        PduOutputStream pduoutputstream = new PduOutputStream(true, trace);
        rpcauthpacket.write(pduoutputstream);
        byte packet[] = pduoutputstream.toByteArray();
        RpcFrameHeader.writeHeaderLengths(packet, packet.length, 0, true);
        pduoutputstream.trace(null, null, packet);
        out.write(packet);
    }

    static void printConnectionCount(PrintStream printstream)
    {
        // The printed number is the size of the static listener list.
        printstream.println(decode("") + connectionListeners.size());
    }

    static void addConnectionListener(ConnectionListener connectionlistener)
    {
        // The list is static, so every connection notifies the same listeners. Vector synchronizes
        // each add and remove.
        connectionListeners.addElement(connectionlistener);
    }

    static void removeConnectionListener(ConnectionListener connectionlistener)
    {
        connectionListeners.removeElement(connectionlistener);
    }

    /**
     * With flag true, each listener gets the peer address and the caller's domain, user and
     * authenticated state, or null, null and false when no credentials were recorded. The first
     * listener that returns false stops the walk with an IOException. With flag false, each
     * listener is told the address has closed.
     */
    private final void notifyListeners(boolean flag)
        throws IOException
    {
        boolean altFlow = Dispatch.flowFlag;
        Enumeration enumeration = connectionListeners.elements();
        boolean checkNext = !altFlow;
        while(true)
        {
            if(checkNext && !enumeration.hasMoreElements())
                return;
            checkNext = true;
            Object element = enumeration.nextElement();
            while(true)
            {
                ConnectionListener connectionlistener = (ConnectionListener)element;
                if(flag)
                {
                    String domain = callerCredentials != null ? callerCredentials.getCallerDomain() : null;
                    String user = callerCredentials != null ? callerCredentials.getCallerUser() : null;
                    boolean authenticated = callerCredentials != null ? callerCredentials.isCallerAuthenticated() : false;
                    if(!connectionlistener.newConnection(address, domain, user, authenticated))
                    {
                        // Listeners after the rejecting one are not consulted, and the exception
                        // propagates out of dispatchCall and newPDU.
                        element = new IOException(ErrorMessages.CONNECTION_LISTENER_REJECTED_CONNECTION);
                        if(!altFlow)
                            throw (IOException)element;
                        continue;
                    }
                } else
                {
                    connectionlistener.connectionClosed(address);
                }
                break;
            }
        }
    }

    /**
     * After the frame header it reads the allocation hint (discarded), the context id and the
     * opnum. When the object flag is set, it also reads the object UUID and a following object
     * reference. Object calls go to the registry along with callerCredentials; other calls go to
     * the resolver instance.
     */
    private final void dispatchCall(PduInputStream pduinputstream)
        throws IOException
    {
        RpcFrameHeader rpcframeheader = new RpcFrameHeader(pduinputstream);
        pduinputstream.readUnsignedInt(decode(""), decode(""));
        int contextId = pduinputstream.readUnsignedShort(decode(""), decode(""));
        int opnum = pduinputstream.readUnsignedShort(decode(""), decode(""));
        Uuid uuid = null;
        Uuid refUuid = null;
        if(rpcframeheader.hasObjectFlag())
        {
            uuid = pduinputstream.readUuid(decode(""), decode(""));
            pduinputstream.setAlignmentEnabled(true);
            refUuid = readObjectRef(pduinputstream);
        }
        // Alignment is switched on before the stub data so the handlers read aligned fields.
        pduinputstream.setAlignmentEnabled(true);
        if(uuid != null)
        {
            logPrefix = ErrorMessages.PRODUCT_NAME + decode("");
            OxidResolver.oxidRegistry.dispatchRequest(this, pduinputstream, opnum, rpcframeheader.getCallId(), contextId, uuid, refUuid, rpcframeheader.getAuthLength(), callerCredentials, trace);
            if(!Dispatch.flowFlag)
                return;
        }
        // Listeners are told only at the first non-object request after a bind. By then an auth
        // packet may have filled callerCredentials, and clearing the flag keeps later requests
        // from notifying again.
        if(pendingConnectNotify)
        {
            logPrefix = ErrorMessages.PRODUCT_NAME + decode("");
            pendingConnectNotify = false;
            notifyListeners(true);
            connectNotified = true;
        }
        OxidResolver.instance.handleRequest(this, pduinputstream, opnum, rpcframeheader.getCallId(), contextId, uuid, refUuid, rpcframeheader.getAuthLength(), trace);
    }

    /**
     * Reads two shorts, two unsigned ints, a UUID and a pointer. A non-zero pointer is followed by
     * an entry count and one more int. For each entry it reads a UUID, a length, another UUID and
     * an int, then reads and drops length bytes. Only the first UUID is returned. For example, a
     * count of 2 reads two such entries, then aligns to 8.
     */
    private final Uuid readObjectRef(PduInputStream pduinputstream)
        throws IOException
    {
        boolean altFlow = Dispatch.flowFlag;
        pduinputstream.beginTrace(decode(""));
        pduinputstream.beginTrace(decode(""));
        pduinputstream.readUnsignedShort(decode(""), decode(""));
        pduinputstream.readUnsignedShort(decode(""), decode(""));
        pduinputstream.endTrace();
        pduinputstream.readUnsignedInt(decode(""), decode(""));
        pduinputstream.readUnsignedInt(decode(""), decode(""));
        Uuid uuid = pduinputstream.readUuid(decode(""), decode(""));
        long pointer = pduinputstream.readUnsignedInt(decode(""), decode(""));
        if(pointer != 0L)
        {
            pduinputstream.beginTrace(decode(""));
            long count = pduinputstream.readUnsignedInt(decode(""), decode(""));
            pduinputstream.readUnsignedInt(decode(""), decode(""));
            int i = 0;
            boolean checkNext = !altFlow;
            while(true)
            {
                if(checkNext)
                {
                    if(i < count)
                    {
                        checkNext = false;
                        continue;
                    }
                    // Reached once i equals count; the stream is aligned to 8 before the entry
                    // list's trace is closed.
                    pduinputstream.alignTo(8);
                    if(!altFlow)
                    {
                        pduinputstream.endTrace();
                        break;
                    }
                } else
                {
                    pduinputstream.beginTrace(decode(""));
                    pduinputstream.readUuid(decode(""), decode(""));
                }
                long length = pduinputstream.readUnsignedInt(decode(""), decode(""));
                pduinputstream.readUuid(decode(""), decode(""));
                pduinputstream.readUnsignedInt(decode(""), decode(""));
                byte skipped[] = new byte[(int)length];
                pduinputstream.readBytes(skipped, decode(""));
                i++;
                checkNext = true;
            }
        }
        pduinputstream.endTrace();
        return uuid;
    }

    public void connectionClosed()
    {
        // Close is reported only if the open was reported, so listeners always see a close paired
        // with an earlier new connection. Listener IOExceptions are dropped.
        if(connectNotified)
            try
            {
                notifyListeners(false);
            }
            catch(IOException ignored) { }
    }

    /**
     * Reads a header whose size comes from getValue(21), takes the fragment length from it, then
     * reads the rest of the fragment into one buffer. A declared length shorter than the header is
     * logged and the PDU is skipped without reading further.
     */
    public void newPDU(InputStream inputstream)
        throws IOException
    {
        IRpcCommonHeader irpccommonheader = InternalInstanciator.getObj(this);
        pduCount++;
        PduInputStream pduinputstream = new PduInputStream(true, inputstream, trace);
        byte header[] = new byte[irpccommonheader.getValue(21)];
        pduinputstream.readFully(header, 0, header.length, null);
        int fragLength = RpcFrameHeader.readFragLength(header, true);
        byte fragment[] = new byte[fragLength];
        if(fragLength < header.length)
        {
            Object args[] = {
                logPrefix, Integer.toString(pduCount), Integer.toString(header.length), Integer.toString(fragLength)
            };
            Log.logError(ErrorMessages.translate(ErrorMessages.PDU_HEADER_LARGER_THAN_BODY, args));
            pduinputstream.trace(null, null, header);
            return;
        }
        System.arraycopy(header, 0, fragment, 0, header.length);
        pduinputstream.readFully(fragment, header.length, fragLength - header.length, null);
        // Each non-request type is given a fresh stream over the fragment copy, so its handler
        // parses from the start of the header.
        byte packetType = RpcFrameHeader.getPacketTypeByte(fragment);
        if(packetType == irpccommonheader.getValue(3))
        {
            pduinputstream.trace(null, null, fragment);
            handleBind(new PduInputStream(true, new ByteArrayInputStream(fragment), trace));
            return;
        }
        if(packetType == irpccommonheader.getValue(6))
        {
            handleAlterContext(new PduInputStream(true, new ByteArrayInputStream(fragment), trace));
            return;
        }
        if(packetType == irpccommonheader.getValue(8))
        {
            handleCredentials(new PduInputStream(true, new ByteArrayInputStream(fragment), trace));
            return;
        }
        // Any type other than bind, alter-context, auth or request is logged, then raised as a
        // RuntimeException out of newPDU.
        if(packetType != irpccommonheader.getValue(0))
        {
            pduinputstream.trace(null, null, fragment);
            Object args[] = {
                logPrefix, Integer.toString(pduCount), Integer.toString(packetType)
            };
            Log.logError(ErrorMessages.translate(ErrorMessages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER, args));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_REQUEST_BUT_GOT, Integer.toString(packetType)));
        }
        // NTLM state is released at the first request, so an auth packet arriving after this
        // records the caller as unauthenticated.
        if(bindAck.ntlmAuth != null)
        {
            bindAck.ntlmAuth.release();
            bindAck.ntlmAuth = null;
        }
        // Fragmented requests are collected per key until the last fragment arrives.
        Long callKey = new Long(RpcFrameHeader.readCallId(fragment, true));
        ByteArrayOutputStream pending = (ByteArrayOutputStream)pendingFragments.get(callKey);
        boolean isNew = pending == null;
        // A fragment that is both first for its call id and marked last is a complete request and
        // skips buffering.
        if(isNew && RpcFrameHeader.hasLastFragFlag(fragment))
        {
            Log.log(Log.LEVEL_DEBUG, logPrefix + pduCount + decode("") + callKey);
            pduinputstream.trace(null, null, fragment);
            dispatchCall(new PduInputStream(true, new ByteArrayInputStream(fragment), trace));
            return;
        }
        PduInputStream fragmentReader = pduinputstream.createReader(fragment);
        RpcFrameHeader rpcframeheader = new RpcFrameHeader(fragmentReader);
        int authLength = rpcframeheader.getAuthLength();
        // When auth data is present, the bytes removed from a fragment's end are the auth length
        // plus 8. For example, an auth length of 16 strips 24 bytes.
        if(authLength != 0)
            authLength += 8;
        // The header is 24 bytes, or 40 when a 16-byte object UUID follows it.
        int headerLength = 24 + (rpcframeheader.hasObjectFlag() ? 16 : 0);
        // The first fragment is kept with its header, so the reassembled body starts with a header
        // that dispatchCall can parse. The buffer is presized to the allocation hint plus the
        // header length.
        if(isNew)
        {
            Log.log(Log.LEVEL_DEBUG, logPrefix + pduCount + decode("") + callKey);
            int allocHint = (int)fragmentReader.readUnsignedInt(decode(""), decode(""));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(allocHint + headerLength);
            pendingFragments.put(callKey, buffer);
            buffer.write(fragment, 0, fragment.length - authLength);
            return;
        }
        if(!RpcFrameHeader.hasLastFragFlag(fragment))
        {
            Log.log(Log.LEVEL_DEBUG, logPrefix + pduCount + decode("") + callKey);
            // Middle fragments lose their header and auth tail. For example, a 1000-byte fragment
            // with a 24-byte header and authLength 24 appends 952 bytes.
            pending.write(fragment, headerLength, fragment.length - authLength - headerLength);
            return;
        } else
        {
            Log.log(Log.LEVEL_DEBUG, logPrefix + pduCount + decode("") + callKey);
            // For the last fragment only the header is skipped, so everything after it is
            // appended.
            pending.write(fragment, headerLength, fragment.length - headerLength);
            // Removing the entry frees the call id, so a later request with the same id starts a
            // new buffer.
            pendingFragments.remove(callKey);
            byte body[] = pending.toByteArray();
            fragmentReader.trace(null, null, body);
            dispatchCall(new PduInputStream(true, new ByteArrayInputStream(body), trace));
            return;
        }
    }

    /**
     * Serializes the exception as the body and frames it with type getValue(2) and flags
     * getValue(26). The whole packet goes out in one write, and IOExceptions are dropped.
     */
    final synchronized void sendReply(HResultException hresultexception, long callId, int contextId)
    {
        IRpcCommonHeader irpccommonheader = InternalInstanciator.getObj(this);
        try
        {
            PduOutputStream pduoutputstream = new PduOutputStream(true, trace);
            hresultexception.writeTo(pduoutputstream);
            byte body[] = pduoutputstream.toByteArray();
            PduOutputStream framed = new PduOutputStream(true, trace);
            (new RpcFrameHeader(irpccommonheader.getValue(2), irpccommonheader.getValue(26), callId)).write(framed);
            framed.writeBytes(body, 0, body.length, null);
            byte packet[] = framed.toByteArray();
            RpcFrameHeader.writeHeaderLengths(packet, packet.length, 0, true);
            framed.trace(null, null, packet);
            out.write(packet);
            out.flush();
        }
        catch(IOException ignored) { }
    }

    /**
     * Writes a zero, then a null pointer when there is no exception. Otherwise it writes a
     * sequence pointer, a one-element array and an object reference block whose size is padded to
     * a multiple of 8.
     */
    static final void writeFault(PduOutputStream pduoutputstream, AutomationException automationexception)
        throws IOException
    {
        pduoutputstream.beginTrace(decode(""));
        pduoutputstream.writeUnsignedInt(0L, decode(""), decode(""));
        if(automationexception == null)
        {
            pduoutputstream.writeUnsignedInt(0L, decode(""), decode(""));
            pduoutputstream.endTrace();
        } else
        {
            pduoutputstream.writeUnsignedInt(pduoutputstream.nextSequence(), decode(""), decode(""));
            pduoutputstream.beginTrace(decode(""));
            pduoutputstream.writeUnsignedInt(1L, decode(""), decode(""));
            pduoutputstream.writeUnsignedInt(0L, decode(""), decode(""));
            pduoutputstream.beginTrace(decode(""));
            pduoutputstream.writeUuid(new Uuid(decode("")), decode(""));
            PduOutputStream probe = new PduOutputStream(true, null);
            StdObjRef.writeErrorCustomObjRef(probe, automationexception);
            // Serializing once into a throwaway stream gives the size before the real write. For
            // example, 46 probe bytes give size 42 and pad 6, so 48 is written, while size 40
            // gives a pad of 8, which is reset to 0.
            int size = probe.toByteArray().length - 4;
            int pad = 8 - size % 8;
            if(pad == 8)
                pad = 0;
            pduoutputstream.writeUnsignedInt(size + pad, decode(""), decode(""));
            pduoutputstream.writeUuid(new Uuid(decode("")), decode(""));
            PduOutputStream child = pduoutputstream.createChildFlagged(true);
            StdObjRef.writeErrorCustomObjRef(child, automationexception);
            byte objRef[] = child.toByteArray();
            pduoutputstream.writeBytes(objRef, 0, objRef.length, null);
        }
    }

    /**
     * Splits the serialized body into fragments of at most maxFragmentSize minus 24 body bytes.
     * Each fragment carries the full body length, the context id and two zero bytes. The first
     * fragment gets flag getValue(24) and the final one getValue(25). For example, a limit of 1024
     * makes maxBody 1000, so a 2500-byte body goes out as 1000, 1000 and 500.
     */
    final synchronized void sendFragments(PduOutputStream pduoutputstream, long callId, int contextId, long authContextId)
    {
        IRpcCommonHeader irpccommonheader = InternalInstanciator.getObj(this);
        int maxBody = maxFragmentSize - 24;
        try
        {
            byte body[] = pduoutputstream.toByteArray();
            int offset = 0;
            boolean checkNext = !Dispatch.flowFlag;
            while(true)
            {
                // When checkNext is true, reaching the end of the body stops the loop, so an empty
                // body sends no fragment.
                if(checkNext && offset >= body.length)
                    break;
                checkNext = true;
                int chunk = body.length - offset;
                if(chunk > maxBody)
                {
                    // Once any chunk exceeds the limit, authContextId stays 0 for every later
                    // fragment. The auth trailer is therefore only written when the whole body
                    // fits in one fragment.
                    authContextId = 0L;
                    chunk = maxBody;
                }
                int flags = (offset != 0 ? 0 : irpccommonheader.getValue(24)) | (chunk != body.length - offset ? 0 : irpccommonheader.getValue(25));
                PduOutputStream fragment = new PduOutputStream(true, trace);
                (new RpcFrameHeader(irpccommonheader.getValue(1), flags, callId)).write(fragment);
                fragment.writeUnsignedInt(body.length, decode(""), decode(""));
                fragment.writeWord(contextId, decode(""), decode(""));
                fragment.writeByteChecked(0, decode(""), decode(""));
                fragment.writeByteChecked(0, decode(""), decode(""));
                fragment.writeBytes(body, offset, chunk, null);
                // The trailer pads to 16 bytes and records that padding count. It then writes the
                // auth type, a 2, a zero byte, the context id and a 16-byte verifier whose first
                // byte is 1, and the header's auth length is set to 16 to match.
                if(authContextId != 0L)
                {
                    fragment.beginTrace(decode(""));
                    int start = fragment.position();
                    fragment.setAlignmentEnabled(true);
                    fragment.align(16);
                    int padding = fragment.position() - start;
                    fragment.writeByteChecked(RpcBindPdu.authType, decode(""), decode(""));
                    fragment.writeByteChecked(2, decode(""), decode(""));
                    fragment.writeByteChecked(padding, decode(""), decode(""));
                    fragment.writeByteChecked(0, decode(""), decode(""));
                    fragment.writeUnsignedInt(authContextId, decode(""), decode(""));
                    byte verifier[] = new byte[16];
                    verifier[0] = 1;
                    fragment.writeBytes(verifier, 0, 16, decode(""));
                    fragment.endTrace();
                }
                byte packet[] = fragment.toByteArray();
                RpcFrameHeader.writeHeaderLengths(packet, packet.length, authContextId != 0L ? 16 : 0, true);
                fragment.trace(null, null, packet);
                out.write(packet);
                out.flush();
                // The offset advances by the chunk just sent, so the last-fragment test compares
                // each chunk with the bytes still remaining.
                offset += chunk;
            }
        }
        catch(IOException ignored) { }
    }

    // Strings are stored XOR-masked with a five-value rotating key.
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        for(int i = 0; i < length; i++)
        {
            int key;
            // The key cycles with the index, so index 7 uses 7 % 5 = 2, which is key 78. Applying
            // the routine twice restores the input.
            switch(i % 5)
            {
            case 0:
                key = 22;
                break;
            case 1:
                key = 88;
                break;
            case 2:
                key = 78;
                break;
            case 3:
                key = 124;
                break;
            default:
                key = 108;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

    private OutputStream out;
    private String endpointNames[];
    private int port;
    private InetAddress address;
    private int localPort;
    private int nextAssocGroupId;
    private PrintStream trace;
    private String logPrefix;
    private boolean pendingConnectNotify;
    private boolean connectNotified;
    /**
     * Set by each bind. sendFragments subtracts 24 from it to get the body bytes allowed per
     * fragment.
     */
    private int maxFragmentSize;
    private CallerCredentials callerCredentials;
    private Uuid lastUuid;
    /**
     * Replaced on every bind. newPDU and handleCredentials dereference it, so a request or auth
     * packet must follow a bind.
     */
    private RpcAuthPacket bindAck;
    private static Vector connectionListeners = new Vector();
    /**
     * Maps a call id, as a Long, to the bytes gathered so far for that call. An entry exists only
     * between a call's first and last fragments.
     */
    private Hashtable pendingFragments;
    private int pduCount;
}
