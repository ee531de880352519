package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Contains the methods and information required for a single DCE-RPC call to
 * take place via a connection. This includes translating between the data held
 * in the fields of this class and the serialized byte representation of it
 * required by the raw RPC call. Subclasses of this class can thus focus on
 * only maintaining the data in their fields and the task of converting to and
 * from that data to a byte stream is handled with a set of standard method
 * calls from this class down to the subclass.<p>
 * 
 * It also includes code to marshal this rpc call over the connection supplied.
 */
abstract class Rpc implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
    private static int headerSize = 0;
    private static int alignment = 16;
    
    RpcConnectionInfo connection;
    Uuid interfaceId = null;
    int majorVersion = 0;
    int minorVersion = 0;
    long cookie;
    AutomationException exception;
    
    private byte[] sentBytes;
    private byte[] receivedBytes;

    static
    {
        // load what we need from the common header. We do it just once
        // here rather than for each request call.
        headerSize = 
            InternalInstanciator.getObj(new CommonHeaderSource()).getValue(21) + 8;
    }
   
    /**
     * Used to retrieve the operation number associated with this request.
     * @return int - the operation number
     */
    abstract int getOpnum();
    
    /**
     * Used to retrieve the name of this rpc request
     * @return String
     */
    abstract String getRpcName();

    /**
     * Used to retrieve any exception that is passed back from the ORPC
     * call.
     * @return AutomationException - whatever was returned from the
     * ORPC call
     */
    AutomationException getException()
    {
        return this.exception;
    }
    
    /**
     * Set the interface id used by this call.
     * @param interfaceId - the interface id
     */
    void setInterfaceId(Uuid interfaceId)
    {
        this.interfaceId = interfaceId;
    }
    
    /**
     * Set the currently negotiated version number to the value supplied.
     * @param major - major version number
     * @param minor - minor version number
     */
    void setVersion(int major, int minor)
    {
        this.majorVersion = major;
        this.minorVersion = minor;
    }

    /**
     * Write the call header to the wire: the negotiated version, the id
     * looked up for this cookie and call, and the surrounding zero fields.
     * @param wire
     */
    final void writeBind(PduOutputStream wire) throws IOException     
    {
        // Check that the version has been initialised
        if (this.majorVersion == 0)
        {
            throw new RuntimeException(
                ErrorMessages.COM_VERSION_NOT_INITIALIZED_IN_RPC);
        }
        
        // write client version
        wire.beginTrace(decodeString(""));
        wire.beginTrace(decodeString(""));
        wire.writeShort(this.majorVersion, decodeString(""), decodeString(""));
        wire.writeShort(this.minorVersion, decodeString(""), decodeString(""));
        
        wire.endTrace();

        // write two zero fields
        wire.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        wire.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        
        // Look up the iid
        this.interfaceId = CausalityTracker.pushCausalityId(this.cookie, getRpcName());
        
        // write iid
        wire.writeUuid(this.interfaceId, decodeString(""));
        
        // write a trailing zero field
        wire.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        
        wire.endTrace();
    }

    /**
     * Write the authentication trailer to the wire. Nothing is written when
     * the connection does not use authentication.
     * @param conn - the connection the trailer is written for
     * @param wire - the reference to marshalling buffer
     * @throws IOException - indicates a comms problem
     */
    private final void writeAuthTrailer(
        RpcConnectionInfo conn, PduOutputStream wire) throws IOException
    {
        // do we have an authenticator to use
        if (conn.getAuthenticator() instanceof NullAuth)
        {
            return;
        }
            
        wire.setAlignmentEnabled(true);
        
        wire.beginTrace(decodeString(""));
        
        // context id to use
        long contextId = conn.getAuthContextId();
        
        // work out the padding needed to reach the alignment boundary
        int start = wire.position();
        wire.align(Rpc.alignment);
        int end = wire.position();
        int blockLen = end - start;
        
        
        wire.writeByte(RpcBindPdu.authType, decodeString(""), decodeString(""));
        wire.writeByte(2, decodeString(""), decodeString(""));
        wire.writeByte(blockLen, decodeString(""), decodeString(""));
        wire.writeByte(0, decodeString(""), decodeString(""));
        wire.writeUnsignedInt(contextId, decodeString(""), decodeString(""));
        
        // authenticate
        byte[] authDataBytes = new byte[0x10];
        authDataBytes[0] = 0x01;
        wire.writeBytes(authDataBytes, 0, 0x10, decodeString(""));
        
        wire.endTrace();
    }
    
    /**
     * Read the response header, including any error information that is
     * carried in its extensions.
     * @param reader - the reader holding the response
     * @throws IOException - indicates a read problem
     */
    void readResponse(PduInputStream reader) throws IOException
    {
        reader.beginTrace(decodeString(""));
    	
        // read flags
        reader.readInt(decodeString(""), decodeString(""));
        
        // read the extensions, if present
        if (reader.readInt(decodeString(""), decodeString("")) != 0L)
        {
            reader.beginTrace(decodeString(""));
            
            // get the count
            long count = reader.readInt(decodeString(""), decodeString(""));
           
            // read the flag for the count
            reader.readInt(decodeString(""), decodeString(""));
            
            // loop through the entries
            int idx = 0;
            while (idx < count)
            {
                reader.beginTrace(decodeString(""));
                reader.alignTo(8);
                Uuid nullCoherencyGuid = idx == 0
                    ? reader.readUuid(decodeString(""), decodeString(""))
                    : ComConstants.NULL_UUID;
                
                // read size
                long id = reader.readInt(decodeString(""), decodeString(""));
                    
                Uuid ifPointerGuid1 = reader.readUuid(decodeString(""), decodeString(""));
                
                Log.log(Log.LEVEL_DEBUG,
                    decodeString("")
                    + nullCoherencyGuid
                    + decodeString("")
                    + ifPointerGuid1);
                
                boolean ifPointerIsErrUuid;
                ifPointerIsErrUuid = 
                    nullCoherencyGuid.equals(ComConstants.ERR_UUID1) || 
                    nullCoherencyGuid.equals(ComConstants.ERR_UUID2) ||
                    nullCoherencyGuid.equals(ComConstants.NULL_UUID);
                ifPointerIsErrUuid =
                    ifPointerIsErrUuid &&
                    ifPointerGuid1.equals(ComConstants.ERR_UUID3);
                
                if (ifPointerIsErrUuid)
                {
                    byte[] exceptionData = new byte[checkedLength(id)];
                    
                    // read an array
                    reader.readBytes(exceptionData, null);
                    readException(reader, exceptionData);
                }
                else
                {
                    reader.readInt(decodeString(""), decodeString(""));
                    
                    // skip the data
                    byte[] idData = new byte[checkedLength(id)];
                    reader.readBytes(idData, decodeString(""));
                }
                
                reader.endTrace();
                idx++;
            }
            reader.alignTo(8);
            reader.endTrace();
        }

        reader.endTrace();
    }

    /**
     * Check a length read from the response against the size of the data
     * that was received.
     * @param size - the length read from the response
     * @return int - the length as an array size
     * @throws IOException - if the length does not fit the received data
     */
    private int checkedLength(long size) throws IOException
    {
        int limit = this.receivedBytes == null
            ? Integer.MAX_VALUE : this.receivedBytes.length;
        if (size < 0 || size > limit)
        {
            throw new IOException("Invalid length in response: " + size);
        }
        return (int)size;
    }

    /**
     * Read an objref from the data provided and keep the exception it
     * describes.
     * @param reader - the reader the data was read from
     * @param data - the bytes of the objref
     * @throws IOException
     */
    void readException(PduInputStream reader, byte[] data) throws IOException
    {
        // Read the objref from the data
        PduInputStream buffer = reader.createReader(data);
        buffer.setAlignmentEnabled(true);
        StdObjRef stdRef = new StdObjRef(false, false, buffer);
        
        // Consume the remaining bytes
        buffer.readBytes(new byte[data.length - buffer.position()], decodeString(""));
        
        // Turn the standard objref into the exception
        this.exception = stdRef.toAutomationException();
    }
    
    /**
     * Indicates if this call returns without waiting for a response.
     * @return boolean - <code>true</code> if no response is read;
     * <code>false</code> otherwise (default). 
     */
    boolean supportsFragments()
    {
        return false;
    }
    
    /**
     * Retrieve the byte array that was written to the wire to initiate this
     * request.
     * @return byte[] containing the data sent when the rpc was called.
     */
    byte[] getSentBytes()
    {
        return this.sentBytes;
    }
    
    /**
     * Retrieve the byte array that was received from the wire for this
     * request.
     * @return byte[] containing the data received when the rpc was called. If
     * the returned data has been split over multiple frames, only the data
     * portion is returned.
     */
    byte[] getReceivedBytes()
    {
        return this.receivedBytes;   
    }
    
    /**
     * Actions the rpc call over the supplied connection.
     * @param connection - the rpc connection details to the server
     * @param ipid - the IPID to communicate to
     * @param cookie - the cookie value
     * @param destIpid - the id the connection is set up for and whose
     *        context id is written into each request
     * @throws IOException - indicates a comms problem
     */
    void invoke(
            RpcConnectionInfo connection, Uuid ipid, long cookie, Uuid destIpid) 
            throws IOException
    {
        // check the state of the connection
        if (!connection.inUse)
        {
            throw new RuntimeException(
                ErrorMessages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);
        }
        
        try
        {
            this.connection = connection;
            // Store the cookie value for the duration of this call.
            this.cookie = cookie;
            
            // setup the connection with the destination IPID
            connection.setInterfaceId(destIpid);
            
            // byte buffer holding this call NDR data
            PduOutputStream wire = connection.newMarshaller();
            
            // reserve starting space for rpc frame header, this takes into
            // account the fact that we may or may not have a destination
            // ipid.
            wire.setAlignmentEnabled(true);
            wire.reserve(ipid == null ? 24 : 40);
            
            // write the call info
            this.writeBody(wire);
            
            // record all bytes written for this action
            this.sentBytes = wire.toByteArray();

            Vector<byte[]> responseChain = new Vector<byte[]>();
            
            // maximum fragment length and the number of bytes to allow for
            // the header and the authentication trailer
            int maxFragLen = connection.getMaxFragmentLength();
            
            int commonLen = headerSize + (ipid == null ? 0 : 16);
            int authLen = connection.getAuthenticator() instanceof NullAuth ? 0 : 24;
            int maxBodyLen = maxFragLen - commonLen - authLen;
            if (authLen != 0)
            {
                // keep the body aligned
                int paddingLen = 
                    alignment
                    - (maxBodyLen + commonLen) % alignment;
                if (paddingLen == alignment)
                {
                    paddingLen = 0;
                }
                maxBodyLen -= paddingLen;
            }
            
            long callId = connection.nextCallId();
    
            Log.log(Log.LEVEL_INFO, decodeString("")
                + this.getRpcName()
                + decodeString("")
                + callId
                + decodeString("")
                + ipid);
            
            // send the data split over as many fragments as needed
            boolean firstFragment = true;
            int offset = 0;
            while (offset < this.sentBytes.length)
            {
                int remaining = this.sentBytes.length - offset;
                int bodyLen = remaining > maxBodyLen ? maxBodyLen : remaining;
                
                // add the header, the trailer and any padding
                int fragLen = bodyLen + commonLen + authLen;
                if (authLen != 0)
                {
                    int paddingLen =
                        alignment
                        - (bodyLen + commonLen) % alignment;
                    if (paddingLen == alignment)
                    {
                        paddingLen = 0;
                    }
                    fragLen += paddingLen;
                }
                boolean lastFragment = remaining <= maxBodyLen;

                // a single fragment is not logged
                if (!firstFragment || !lastFragment)
                {
                    if (firstFragment)
                    {
                        // beginning
                        Log.log(Log.LEVEL_DEBUG,
                            decodeString("")
                            + this.getRpcName()
                            + decodeString("")
                            + callId);
                    }
                    else if (lastFragment)
                    {
                        // ending
                        Log.log(Log.LEVEL_DEBUG,
                            decodeString("")
                            + this.getRpcName()
                            + decodeString("")
                            + callId);
                    }
                    else
                    {
                        // middle
                        Log.log(Log.LEVEL_DEBUG,
                            decodeString("")
                            + this.getRpcName()
                            + decodeString("")
                            + callId);
                    }
                }

                IRpcCommonHeader commonHeader =
                    InternalInstanciator.getObj(this);
                int flags = 0;
                if (firstFragment)
                {
                    flags |= commonHeader.getValue(24);
                }
                if (lastFragment)
                {
                    flags |= commonHeader.getValue(25);
                }
                if (ipid != null)
                {
                    flags |= commonHeader.getValue(27);
                }
                firstFragment = false;

                // write header
                RpcFrameHeader rpcFrameHeader = 
                    new RpcFrameHeader(
                        commonHeader.getValue(0),
                        flags, callId, fragLen,
                        connection.getAuthenticator() instanceof NullAuth ?
                            0 : 16);
    
                wire = connection.newMarshaller();
                rpcFrameHeader.write(wire);

                // write allocation hint: the size of all the fragments
                // added together
                wire.writeUnsignedInt((long)this.sentBytes.length, decodeString(""), decodeString(""));
                
                // write context id
                int contextId = connection.getPresentationContextId(destIpid);
                wire.writeShort(contextId, decodeString(""), decodeString(""));
                
                // write opnum
                wire.writeShort(this.getOpnum(), decodeString(""), decodeString(""));
                
                // write IPID
                if (ipid != null)
                {
                    wire.writeUuid(ipid, decodeString(""));
                }
                
                // write out the data up to the max that this PDU can take
                wire.writeBytes(this.sentBytes, offset, bodyLen, null);
                offset += bodyLen;
                
                // write the authentication trailer and data
                wire.setAlignmentEnabled(true);
                writeAuthTrailer(connection, wire);
                // write the data to the connection
                connection.send(wire.toByteArray());
                
                wire.trace(null, null, wire.toByteArray());
            }
    
            // no response is read for this call
            if (supportsFragments())
            {
                connection.discardResponse(new Long(callId));
                return;
            }

            
            Vector<byte[]> framesReceived = 
                connection.getResponseFrames(new Long(callId));
            byte[] firstFrame = framesReceived.firstElement();
            
            PduInputStream reader = 
                connection.newReader(firstFrame);
            boolean bigendian = !reader.littleEndian;
            RpcFrameHeader rpcFrameHeader =
                new RpcFrameHeader(reader);
            
            IRpcCommonHeader irpcCommonHeader =
                InternalInstanciator.getObj(this);
            
            // anything other than a response is an error
            if (rpcFrameHeader.getPacketType() != irpcCommonHeader.getValue(1))
            {
                // catch a fault coming in
                if (rpcFrameHeader.getPacketType() == irpcCommonHeader.getValue(2))
                {
                    HResultException rpcFault = new HResultException(reader);
                    wire.trace(null, null, firstFrame);
                    Object[] messageParamsArray = {
                        Long.toString(rpcFault.getCode()),
                        this.getRpcName(),
                        Long.toString(callId)};
                    String messageString = ErrorMessages.translate(
                        ErrorMessages.RPC_FAULT_RECEIVED, messageParamsArray);
                    Log.logError(messageString);
                    throw new AutomationException(
                        rpcFault.getCode(),
                        ErrorMessages.INVOKE);
                }
                Object[] messageParamsArray = {
                    this.getRpcName(),
                    Long.toString(callId),
                    Integer.toString(rpcFrameHeader.getPacketType())};
                String messageString = ErrorMessages.translate(
                    ErrorMessages.RPC_PROTOCOL_ERROR, messageParamsArray);
                Log.logError(messageString);
                throw
                    new RuntimeException(
                        ErrorMessages.translate(
                            ErrorMessages.EXPECTED_RESPONSE_BUT_GOT,
                            Integer.toString(rpcFrameHeader.getPacketType())));
            }
                
            Log.log(Log.LEVEL_INFO, 
                decodeString("")
                + this.getRpcName()
                + decodeString("")
                + callId);
            
            // unmarshall the size of the response
            int requestSize = reader.readInt(decodeString(""), decodeString(""));
            reader.readShort(decodeString(""), decodeString(""));
            reader.readByte(decodeString(""), decodeString(""));
            
            // Read the cancel count
            reader.readByte(decodeString(""), decodeString(""));
            
            // prepare to handle multiple PDUs
            int len = rpcFrameHeader.getAuthLength();
            
            // padding if required
            if (len != 0)
            {
                len += 8;
            }
            
            // add in the header size
            len += 24;
            
            // join the data portions of all the frames received
            long totalLen = 0;
            for (byte[] frame : framesReceived)
            {
                totalLen += frame.length;
            }
            int capacity = requestSize;
            if (capacity < 0 || capacity > totalLen)
            {
                capacity = (int)Math.min(totalLen, Integer.MAX_VALUE);
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream(capacity);
            Enumeration enumerator2 = framesReceived.elements();
    
            while (enumerator2.hasMoreElements())
            {
                byte[] frame = (byte[])enumerator2.nextElement();
                if (len < 24 || frame.length < len)
                {
                    throw new IOException(
                        "Invalid frame length in response: " + frame.length);
                }
                // append on to the end of the existing chain, minus header
                // and trailer
                os.write(frame, 24, frame.length - len);
            }
            // get this renewed entry
            this.receivedBytes = os.toByteArray();
            wire.trace(null, null, this.receivedBytes);
            
            // create reader
            reader = connection.newOrderedReader(this.receivedBytes, bigendian);
    
            // read the response
            reader.setAlignmentEnabled(true);
            this.readBody(reader);
        }
        finally
        {
            if (cookie != 0 && this.interfaceId != null)
            {
                CausalityTracker.popCausalityId(
                    cookie, 
                    getRpcName(),
                    this.interfaceId);
            }
            
            // Release the connection back to the server
            RpcConnectionInfo.release(connection);
        }
    }
    
    /**
     * Writes the body of the call. The fragmenting and the frame headers are
     * handled separately in the invoke call above.
     * @param wire
     * @throws IOException
     */
    abstract void writeBody(PduOutputStream wire) throws IOException;

    /**
     * Reads the body of the call from the connection. This includes any
     * information returned and converts it into fields in the subclass.
     * @param reader
     * @throws IOException
     */
    abstract void readBody(PduInputStream reader) throws IOException;

    private static String decodeString(String encodedString)
    {
        char[] chars = encodedString.toCharArray();
        int len = chars.length;

        for (int i = 0; i < len; i++) 
        {
            chars[i] = 
                (char)(chars[i] ^ 
                (i % 5 == 0 ? 24 :
                i % 5 == 1 ? 5 :
                i % 5 == 2 ? 69 :
                i % 5 == 3 ? 41 :
                59));
        }
        return new String(chars);
    }
}
