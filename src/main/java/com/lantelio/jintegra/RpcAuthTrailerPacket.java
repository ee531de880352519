/*
 * Variant of RpcAuthPacket that reuses its writing and reading logic while overriding only the
 * trace label and packet type. Writing takes an RpcAlterContextPdu, which must be an RpcBindPdu
 * subtype because it is passed straight to the superclass constructor. Reading passes a null
 * AuthMethod to the superclass.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAuthTrailerPacket extends RpcAuthPacket
{
    RpcAuthTrailerPacket(RpcAlterContextPdu source, long id, String name)
    {
        super(source, id, name);
    }

    RpcAuthTrailerPacket(PduInputStream in, RpcFrameHeader head) throws IOException
    {
        // Passes null for the AuthMethod, so this reader supplies no handler for the auth payload.
        super(in, head, null);
    }

    void skipRead(PduInputStream reader) throws IOException
    {
    }

    /**
     * Called from the superclass constructor before this class's constructor body runs; that works
     * because it relies only on a static helper.
     */
    String getSignature()
    {
        return decodeString("");
    }

    int getPacketType()
    {
        // Index 7 replaces the superclass's 4; the inherited write() calls this override, so the
        // frame header carries this type.
        return InternalInstanciator.getObj(this).getValue(7);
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
                    key = 17;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 122;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars);
    }
}
