package com.lantelio.jintegra;

/**
 * Hands the classes that read and write PDUs the table of DCE/RPC
 * connection-oriented constants, the same for every requester.
 */
final class InternalInstanciator implements IRpcCommonHeader
{
    /**
     * The PDU classes read these by position, so inserting a value shifts every later constant.
     */
    private static final int[] VALUES = {
        0, 2, 3, 11, 12, 13, 14, 15, 16,   // 0-8: request, response, fault, bind, bind_ack, bind_nak, alter_context, alter_context_resp, auth3
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, // 9-20: not used
        16,                                 // 21: length of the common header
        5, 0,                               // 22, 23: version 5.0
        1, 2, 3,                            // 24-26: first fragment, last fragment, both
        0x80                                // 27: an object uuid follows the header
    };

    private static final InternalInstanciator table = new InternalInstanciator();

    private InternalInstanciator()
    {
    }

    /**
     * The requester is ignored: every caller gets the same table.
     */
    static IRpcCommonHeader getObj(Object requester)
    {
        return table;
    }

    public int getValue(int index)
    {
        return VALUES[index];
    }
}
