/*
 * Writes and reads a small RPC frame holding a version, two bytes and a 32-bit value, using
 * RpcFrameHeader for the header. write() takes the call id from the bind PDU and declares a fixed
 * fragment length of 20 with no auth data. The reading constructor accepts input that ends after
 * the version, leaving timeout at 0.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class RpcPingPacket implements ByteArrayWriter
{
    int version;

    long timeout;

    long callId;

    /**
     * Only the call id is taken from the PDU; version comes from the caller.
     */
    RpcPingPacket(RpcBindPdu pdu, int version)
    {
        this.callId = pdu.getCallId();
        this.version = version;
    }

    RpcPingPacket(PduInputStream in) throws IOException
    {
        in.beginTrace(decodeString(""));
        version = in.readShort(decodeString(""), decodeString(""));

        // the trailing fields may be missing
        try
        {
            // An EOFException at any of these three reads is swallowed, so timeout keeps 0 if the
            // stream ends before the int is complete.
            in.readByte(decodeString(""), decodeString(""));
            in.readByte(decodeString(""), decodeString(""));
            timeout = in.readInt(decodeString(""), decodeString(""));
        }
        catch (EOFException e)
        {
        }

        in.endTrace();
    }

    void write(PduOutputStream out) throws IOException
    {
        out.beginTrace(decodeString(""));

        IRpcCommonHeader common = InternalInstanciator.getObj(this);
        // The fragment length is fixed at 20 and the auth length is 0, regardless of what follows.
        RpcFrameHeader header = new RpcFrameHeader(common.getValue(5), common.getValue(26), callId, 20);
        header.write(out);

        out.writeShort(version, decodeString(""), decodeString(""));
        // These are the same two common-header values that RpcFrameHeader writes as its leading
        // version bytes.
        out.writeByte(common.getValue(22), decodeString(""), decodeString(""));
        out.writeByte(common.getValue(23), decodeString(""), decodeString(""));
        out.writeUnsignedInt(5L, decodeString(""), decodeString(""));
        out.endTrace();
    }

    private static String decodeString(String arg)
    {
        // Same per-character XOR scheme as the other packet classes, with this class's own
        // five-step key cycle.
        char[] chars = arg.toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; index++)
        {
            int key;

            switch (index % 5)
            {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 23;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars);
    }
}
