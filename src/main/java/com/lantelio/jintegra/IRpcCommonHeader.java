package com.lantelio.jintegra;

/**
 * The table of DCE/RPC connection-oriented constants (packet types, header
 * length, version, header flags) that the PDU classes read by index.
 */
interface IRpcCommonHeader
{
    /**
     * The index picks a constant by its fixed position in the table.
     */
    int getValue(int index);
}
