/*
 * Instances are either built from explicit values for writing or parsed from a PduInputStream,
 * while the static helpers read raw header bytes at fixed offsets without building an object. The
 * flags are at byte 3, the data representation at 4, the fragment length at 8, the auth length at
 * 10 and the call id at 12. Version bytes, flag masks and the one packet type that omits the call
 * id are fetched by index from the IRpcCommonHeader returned by InternalInstanciator.
 * writeHeaderLengths patches both lengths into an already serialized buffer using the byte order
 * the caller gives.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads and writes the common RPC frame header: version bytes, packet type,
 * packet flags, padding, fragment length, auth length and call id.
 */
final class RpcFrameHeader implements ByteArrayWriter
{
    /**
     * Byte offsets into the header: two version bytes, type and flags occupy 0 to 3, the four data
     * representation bytes 4 to 7, then the two 16-bit lengths and the 32-bit call id.
     */
    private static final int FRAG_LENGTH_OFFSET = 8;

    private static final int AUTH_LENGTH_OFFSET = 10;

    private static final int CALL_ID_OFFSET = 12;

    private static final int FLAGS_INDEX = 3;

    private static final int DATA_REP_INDEX = 4;

    private int packetType;

    private int packetFlags;

    // the NDR data representation: little-endian integers, ASCII characters, IEEE floats
    private byte[] dataRepresentation = {0x10, 0, 0, 0};

    /**
     * Every constructor assigns fragLength, so this initial 72 never survives construction.
     */
    private int fragLength = 72;

    private int authLength;

    private long callId;

    int getFragLength()
    {
        return fragLength;
    }

    int getAuthLength()
    {
        return authLength;
    }

    int getPacketType()
    {
        return packetType;
    }

    long getCallId()
    {
        return this.callId;
    }

    boolean hasObjectFlag()
    {
        IRpcCommonHeader px = InternalInstanciator.getObj(this);
        // Requires every bit of the mask to be set, while the static byte-array variant accepts
        // any overlapping bit.
        return ((packetFlags & px.getValue(27)) == px.getValue(27));
    }

    static boolean hasObjectFlag(byte[] h) throws IOException
    {
        // The new ObjectFlagKey serves only as the lookup argument for the shared header values.
        IRpcCommonHeader px = InternalInstanciator.getObj(new ObjectFlagKey());
        return (h[FLAGS_INDEX] & px.getValue(27)) != 0;
    }

    static boolean isLittleEndian(byte[] h)
    {
        // A nonzero high nibble in byte 4 means little-endian, so the default first byte 0x10
        // gives true.
        return (h[DATA_REP_INDEX] & 0xf0) != 0;
    }

    static byte getPacketTypeByte(byte[] h) throws IOException
    {
        return h[2];
    }

    static int readFragLength(byte[] h, boolean littleEndian) throws IOException
    {
        // Wraps only the two bytes at offset 8 and decodes them with the requested byte order;
        // null trace labels are passed because no trace is recorded.
        ByteArrayInputStream i = new ByteArrayInputStream(h, FRAG_LENGTH_OFFSET, 2);
        return new PduInputStream(littleEndian, i, null).readShort(null, null);
    }

    static long readCallId(byte[] h, boolean littleEndian) throws IOException
    {
        return PduInputStream.readIntAt(littleEndian, h, CALL_ID_OFFSET);
    }

    static boolean hasLastFragFlag(byte[] h) throws IOException
    {
        IRpcCommonHeader px = InternalInstanciator.getObj(new LastFragFlagKey());
        return (h[FLAGS_INDEX] & px.getValue(25)) != 0;
    }

    /** Patches the fragment and auth lengths into an already written header. */
    static void writeHeaderLengths(byte[] h, int frameSize, int authSize, boolean littleEndian) throws IOException
    {
        PduOutputStream o = new PduOutputStream(littleEndian, null);
        o.writeShort(frameSize, null, null);
        o.writeShort(authSize, null, null);

        byte[] components = o.toByteArray();
        System.arraycopy(components, 0, h, FRAG_LENGTH_OFFSET, 2);
        System.arraycopy(components, 2, h, AUTH_LENGTH_OFFSET, 2);
    }

    RpcFrameHeader(int packetType, int headerFlags, long id) throws IOException
    {
        // Both lengths default to 0, for callers that patch them later with writeHeaderLengths.
        this(packetType, headerFlags, id, 0, 0);
    }

    RpcFrameHeader(int packetType, int headerFlags, long id, int frameSize) throws IOException
    {
        this(packetType, headerFlags, id, frameSize, 0);
    }

    RpcFrameHeader(int packetType, int headerFlags, long id, int frameSize, int authSize) throws IOException
    {
        this.packetType = packetType;
        this.packetFlags = headerFlags;
        fragLength = frameSize;
        authLength = authSize;
        this.callId = id;
    }

    final void write(PduOutputStream out) throws IOException
    {
        // Writes 16 bytes, or 12 when the packet type is the one that omits the call id.
        out.beginTrace(decodeString(""));

        IRpcCommonHeader rf = InternalInstanciator.getObj(this);
        out.writeByte(rf.getValue(22), decodeString(""), decodeString(""));
        out.writeByte(rf.getValue(23), decodeString(""), decodeString(""));
        out.writeByte(packetType, decodeString(""), decodeString(""));
        out.writeByte(packetFlags, decodeString(""), decodeString(""));
        out.writeBytes(dataRepresentation, 0, 4, decodeString(""));
        out.writeShort(fragLength, decodeString(""), decodeString(""));
        out.writeShort(authLength, decodeString(""), decodeString(""));

        // this packet type carries no call id
        if (packetType != rf.getValue(8))
        {
            out.writeUnsignedInt(callId, decodeString(""), decodeString(""));
        }

        out.endTrace();
    }

    /**
     * The two version bytes are read and discarded, and the call id is always read, even for the
     * packet type that write() writes without one.
     */
    RpcFrameHeader(PduInputStream in) throws IOException
    {
        in.beginTrace(decodeString(""));

        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        packetType = in.readByte(decodeString(""), decodeString(""));
        this.packetFlags = in.readByte(decodeString(""), decodeString(""));

        // Fills the existing dataRepresentation array in place, replacing the default bytes.
        in.readBytes(dataRepresentation, decodeString(""));

        fragLength = in.readShort(decodeString(""), decodeString(""));
        authLength = in.readShort(decodeString(""), decodeString(""));
        callId = in.readInt(decodeString(""), decodeString(""));

        in.endTrace();
    }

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
                    key = 66;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 93;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars);
    }
}
