package com.lantelio.jintegra;

/**
 * Marks the classes that build or answer DCE/RPC PDUs.
 */
interface D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
}
