/*
 * Builds an outgoing bind-style RPC frame from an RpcBindPdu and parses the matching reply from a
 * PduInputStream. write() emits an RpcFrameHeader, the fragment sizes, the association group id, a
 * length-prefixed client name, one presentation result entry and, when the source PDU carried auth
 * data, an auth trailer whose body comes from NTLMAuthenticate or a random fallback. The field
 * length starts as a marker, 40 when auth is present and 0 otherwise, and after write() holds the
 * trailer byte count. The reading constructor rejects any reply that does not have exactly one
 * result or that was not accepted, then hands any auth payload to an AuthMethod.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class RpcAuthPacket implements ByteArrayWriter
{
    /**
     * Before write() this is 40 or 0, depending on whether the bind PDU had auth data; after a
     * write with auth it is the number of bytes written after the auth context id.
     */
    final int getLength()
    {
        return length;
    }

    boolean isAuthenticated()
    {
        return authenticated;
    }

    long getAssocGroupId()
    {
        return assocGroupId;
    }

    long getAuthContextId()
    {
        return authContextId;
    }

    int getMaxXmitFragSize()
    {
        return maxXmitFragSize;
    }

    /**
     * Trace label for the outermost beginTrace in both write() and the reading constructor;
     * subclasses override it.
     */
    String getSignature()
    {
        return decodeString("");
    }

    long assocGroupId;

    int maxRecvFragSize;

    int maxXmitFragSize;

    long authContextId;

    long callId;

    private Uuid interfaceUuid;

    private int interfaceVersion;

    String clientName;

    long negotiateFlags;

    /**
     * Doubles as the "write an auth trailer" switch that write() tests and as the measured trailer
     * length it stores at the end.
     */
    int length;

    boolean authenticated = false;

    byte[] authBlob;

    String authDomain;

    NTLMAuthenticate ntlmAuth;

    /**
     * Read once when the class loads and shared by every instance; when null, no authenticator is
     * created and the random blob fallback is used.
     */
    private static String credentials = FeatureFlags.getCredentials();

    /**
     * Any nonzero value would do as the marker, because write() replaces length with the measured
     * size.
     */
    private static final int PADDING_SIZE = 40;

    /**
     * Shared generator that fills the eight-byte fallback blob when no authenticator produced one.
     */
    static Random random = new SecureRandom();

    RpcAuthPacket(RpcBindPdu pdu, long assocGroupId, String name)
    {
        this.interfaceUuid = pdu.getInterfaceUuid();
        this.interfaceVersion = pdu.getInterfaceVersion();
        this.maxXmitFragSize = pdu.getMaxXmitFragSize();
        this.maxRecvFragSize = pdu.getMaxRecvFragSize();
        this.callId = pdu.getCallId();
        this.assocGroupId = assocGroupId;
        this.clientName = name;
        this.authContextId = pdu.getAuthContextId();
        this.negotiateFlags = pdu.getFlags();

        // Without auth data length stays 0, so write() emits no trailer and the reading side sees
        // no auth payload.
        if (pdu.getAuthLength() != 0)
        {
            length = PADDING_SIZE;
        }
    }

    int getPacketType()
    {
        return InternalInstanciator.getObj(this).getValue(4);
    }

    void write(PduOutputStream out) throws IOException
    {
        // Every beginTrace here is matched by an endTrace, and the outermost one closes only at
        // the end of the method, so added fields must keep the nesting balanced.
        out.beginTrace(getSignature());

        // The three-argument header constructor writes fragment and auth lengths of 0;
        // RpcFrameHeader.writeHeaderLengths can patch real values into the finished bytes.
        RpcFrameHeader header = new RpcFrameHeader(getPacketType(),
                                                   InternalInstanciator.getObj(this).getValue(26),
                                                   callId);
        header.write(out);
        out.writeShort(maxXmitFragSize, decodeString(""), decodeString(""));
        out.writeShort(maxRecvFragSize, decodeString(""), decodeString(""));
        out.writeUnsignedInt(assocGroupId, decodeString(""), decodeString(""));
        out.beginTrace(decodeString(""));
        // The count is String.length(), a character count, written as a 16-bit value before the
        // raw name bytes.
        out.writeShort(clientName.length(), decodeString(""), decodeString(""));
        out.writeStringBytes(clientName, decodeString(""));
        out.endTrace();
        // Alignment is switched on before padding to a 4-byte boundary, so the result entry that
        // follows starts on that boundary.
        out.setAlignmentEnabled(true);
        out.align(4);

        out.beginTrace(decodeString(""));
        // A count of 1 followed by a zero byte and zero short; the reading constructor insists on
        // exactly this count.
        out.writeByte(1, decodeString(""), decodeString(""));
        out.writeByte(0, decodeString(""), decodeString(""));
        out.writeShort(0, decodeString(""), decodeString(""));
        out.beginTrace(decodeString(""));
        // Result 0 and reason 0, the pair the reading constructor treats as acceptance.
        out.writeShort(0, decodeString(""), decodeString(""));
        out.writeShort(0, decodeString(""), decodeString(""));
        out.beginTrace(decodeString(""));
        out.writeUuid(interfaceUuid, decodeString(""));
        out.writeUnsignedInt((long) interfaceVersion, decodeString(""), decodeString(""));
        out.endTrace();
        out.endTrace();
        out.endTrace();

        // Bit value 4 of the negotiate flags selects the domain layout, with offset 48 and the
        // domain bytes appended, over the empty layout with offset 40.
        boolean hasDomain = (negotiateFlags & 4L) != 0L;
        if (length != 0)
        {
            try
            {
                // Reset before the authenticator runs, so if credentials are null or negotiation
                // throws, the domain fields are written with length 0.
                authDomain = "";

                if (credentials != null)
                {
                    ntlmAuth = new NTLMAuthenticate(credentials);
                    authBlob = ntlmAuth.negotiate();
                    authDomain = ntlmAuth.getServerName();
                }
            }
            catch (Exception einner)
            {
                // A failure is only logged; the frame is still written, with whatever authBlob and
                // authDomain were set before the exception.
                Log.logError(ErrorMessages.translate(ErrorMessages.INITIALIZING_AUTH_EXCEPTION, einner));
            }

            out.beginTrace(decodeString(""));
            // Auth trailer header: the shared auth type, then bytes 2, 0 and 0, then the context
            // id taken from the bind PDU.
            out.writeByte(RpcBindPdu.authType, decodeString(""), decodeString(""));
            out.writeByte(2, decodeString(""), decodeString(""));
            out.writeByte(0, decodeString(""), decodeString(""));
            out.writeByte(0, decodeString(""), decodeString(""));
            out.writeUnsignedInt(authContextId, decodeString(""), decodeString(""));

            // Marks the position after the context id; the final length counts only bytes written
            // from here on.
            int frameEnd = out.position();
            out.writeStringBytes(decodeString(""), decodeString(""));
            out.align(4);
            out.writeUnsignedInt(2L, decodeString(""), decodeString(""));

            if (hasDomain)
            {
                out.writeShort(authDomain.length(), decodeString(""), decodeString(""));
                out.writeShort(authDomain.length(), decodeString(""), decodeString(""));
                out.writeUnsignedInt(48L, decodeString(""), decodeString(""));
                // The flags are sent with 0x10000 set and bit 1 cleared, for example 0x5 becomes
                // 0x10004.
                out.writeUnsignedInt((negotiateFlags | 0x10000L) & ~1L, decodeString(""), decodeString(""));
            }

            // without a domain (or when the dispatch flag is set) empty domain fields follow
            if (!hasDomain || Dispatch.fallThrough)
            {
                // When hasDomain and Dispatch.fallThrough are both true, this block follows the
                // domain block, so both sets of fields appear in sequence.
                out.writeShort(0, decodeString(""), decodeString(""));
                out.writeShort(0, decodeString(""), decodeString(""));
                out.writeUnsignedInt(40L, decodeString(""), decodeString(""));
                out.writeUnsignedInt(negotiateFlags, decodeString(""), decodeString(""));
            }

            // no blob from the authenticator: use 8 random bytes instead
            if (authBlob == null)
            {
                authBlob = new byte[8];
                random.nextBytes(authBlob);
            }

            // Only the first eight bytes are written, whatever the blob's length.
            out.writeBytes(authBlob, 0, 8, decodeString(""));
            // Eight zero bytes follow, and the field keeps those zeros, so a later write() finds
            // authBlob non-null and skips the random fill unless the authenticator sets it again.
            authBlob = new byte[8];
            out.writeBytes(authBlob, 0, 8, decodeString(""));

            if (hasDomain)
            {
                out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
                // The written offset is 48 plus the domain length, for example 51 for a
                // three-character domain, followed by the domain bytes themselves.
                out.writeUnsignedInt(48L + authDomain.length(),
                             decodeString(""), decodeString(""));
                out.writeStringBytes(authDomain, decodeString(""));
            }

            out.endTrace();
            // For example, if frameEnd was 60 and the stream ends at 120, length becomes 60.
            length = out.position() - frameEnd;
        }

        out.endTrace();
    }

    /**
     * Parses the reply in the same field order write() produces; protection is consulted only when
     * the header reports a nonzero auth length.
     */
    RpcAuthPacket(PduInputStream in, RpcFrameHeader header, AuthMethod protection) throws IOException
    {
        in.beginTrace(getSignature());
        maxXmitFragSize = in.readShort(decodeString(""), decodeString(""));
        maxRecvFragSize = in.readShort(decodeString(""), decodeString(""));
        assocGroupId = in.readInt(decodeString(""), decodeString(""));
        in.beginTrace(decodeString(""));
        // The name length is read first and that many characters are consumed and discarded.
        in.readFixedString(in.readShort(decodeString(""), decodeString("")), decodeString(""));
        in.endTrace();
        // Skips the padding that write() produced with align(4), so the result count is read from
        // the correct offset.
        in.alignTo(4);

        in.beginTrace(decodeString(""));
        int resultCount = in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readShort(decodeString(""), decodeString(""));

        // should always equal one
        if (resultCount != 1)
        {
            // Thrown as an unchecked RuntimeException, not an IOException, so callers that catch
            // only IOException will not handle it.
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT, Integer.toString(resultCount)));
        }

        in.beginTrace(decodeString(""));
        int ack_result = in.readShort(decodeString(""), decodeString(""));
        int ack_reason = in.readShort(decodeString(""), decodeString(""));

        if (ack_result != 0)
        {
            // The same message is logged and thrown, carrying both the result and reason codes.
            Log.logError(ErrorMessages.translate(ErrorMessages.EXPECTED_ACCEPTANCE_BUT_GOT, ack_result, ack_reason));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_ACCEPTANCE_BUT_GOT, ack_result, ack_reason));
        }

        in.beginTrace(decodeString(""));
        // The UUID and version are consumed only to advance the stream; the three endTrace calls
        // then close the traces opened for the version block, the result entry and the result
        // list.
        in.readUuid(decodeString(""), decodeString(""));
        in.readInt(decodeString(""), decodeString(""));
        in.endTrace();
        in.endTrace();
        in.endTrace();

        if (header.getAuthLength() != 0)
        {
            readBody(in, protection);
        }

        in.endTrace();
    }

    /**
     * Skips four single-byte trailer fields, then replaces authContextId with the peer's value
     * before the payload is read.
     */
    void readBody(PduInputStream in, AuthMethod protection) throws IOException
    {
        in.beginTrace(decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));

        authContextId = in.readInt(decodeString(""), decodeString(""));

        readPayload(in, protection);
        in.endTrace();
    }

    /** Reads the auth payload */
    void readPayload(PduInputStream in, AuthMethod protection) throws IOException
    {
        protection.read(in);
    }

    /**
     * XORs each character with a key that cycles every five positions, so the output has the same
     * length as the input.
     */
    private static String decodeString(String arg)
    {
        char[] chars = arg.toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; index++)
        {
            int key;

            switch (index % 5)
            {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 36;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars);
    }
}
