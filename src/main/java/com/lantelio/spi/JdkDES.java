package com.lantelio.spi;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The default DES provider: keeps the key in the schedule and hands each
 * block on to the JDK's DES cipher.
 */
class JdkDES implements DES
{
    public void setKey(byte[] key, int[] schedule)
    {
        // The schedule holds only the raw key bytes, so it needs at least eight ints.
        for (int i = 0; i < 8; i++)
            schedule[i] = key[i] & 0xff;
    }

    public void ecbEncrypt(byte[] in, byte[] out, int[] schedule)
    {
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++)
            key[i] = (byte) schedule[i];
        try
        {
            // A new cipher is made per block; NoPadding takes exactly 8 bytes, so in and out each
            // need at least 8 bytes.
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            des.doFinal(in, 0, 8, out, 0);
        }
        catch (GeneralSecurityException e)
        {
            // Any security failure surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
