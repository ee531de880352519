package com.lantelio.spi;

/**
 * DES in ECB mode over single 8-byte blocks: the cipher of the NTLM responses.
 */
public interface DES
{
    /** Prepares the 8-byte key (parity bits ignored) into the schedule. */
    void setKey(byte[] key, int[] schedule);

    /** Encrypts the 8-byte block in into out with the key of the schedule. */
    void ecbEncrypt(byte[] in, byte[] out, int[] schedule);
}
