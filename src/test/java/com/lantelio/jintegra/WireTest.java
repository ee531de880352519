/*
 * Builds DCE/RPC PDUs and NTLM messages with PduOutputStream, compares their bytes or fields and
 * parses them back. RpcFrameHeader writes the common header, and framed then patches in the
 * lengths once the whole PDU exists. The NTLM tests follow one exchange: PureAuth writes the
 * negotiate message and reads the challenge, RpcRequestMessage writes the AUTH3 that the challenge
 * shapes, and a server-side RpcRequestMessage parses an AUTH3. Credentials set on AuthInfo choose
 * the AuthMethod.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

/**
 * The PDUs and NTLM messages that load here, written as a peer expects them and read back.
 * RpcBindPdu, RpcAlterContextPdu (bind) and RpcAuthPacket (bind_ack) do not load: their static
 * fields reach Uuid and FeatureFlags, which stop at their hidden lookups.
 */
public class WireTest
{
    /**
     * The header constants are fetched from here by index. The index is not the value: getValue(2)
     * gives the fault type that reads back as 3.
     */
    private static final IRpcCommonHeader RPC = InternalInstanciator.getObj(null);

    private static byte[] hex(String s)
    {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static PduInputStream reader(byte[] b)
    {
        // Alignment stays off, so reads follow the bytes exactly as laid out.
        return new PduInputStream(true, new ByteArrayInputStream(b), null);
    }

    /**
     * The fragment and auth lengths are written into the header bytes only after the body is
     * complete, since they depend on its size.
     */
    private static byte[] framed(PduOutputStream out, int authLength) throws Exception
    {
        byte[] pdu = out.toByteArray();
        RpcFrameHeader.writeHeaderLengths(pdu, pdu.length, authLength, true);
        return pdu;
    }

    @Test
    public void requestAndResponseFragmentsCarryTheirHeaderFlags() throws Exception
    {
        PduOutputStream out = new PduOutputStream(true, null);
        new RpcFrameHeader(RPC.getValue(0), RPC.getValue(24) | RPC.getValue(27), 7L).write(out);
        out.writeUnsignedInt(100L, null, null); // alloc hint, context id, opnum
        out.writeShort(1, null, null);
        out.writeShort(3, null, null);
        // 16 header bytes plus alloc hint, context id and opnum give the 24 that is read back as
        // the fragment length.
        byte[] request = framed(out, 0);
        assertArrayEquals(hex("05000081 10000000 1800 0000 07000000 64000000 0100 0300"), request);
        assertTrue(RpcFrameHeader.isLittleEndian(request)); // little-endian data representation
        assertEquals(24, RpcFrameHeader.readFragLength(request, true));
        assertEquals(7L, RpcFrameHeader.readCallId(request, true));
        assertTrue(RpcFrameHeader.hasObjectFlag(request));
        // The two ORed flags set the object flag but not the last-fragment flag.
        assertFalse(RpcFrameHeader.hasLastFragFlag(request));
        RpcFrameHeader header = new RpcFrameHeader(reader(request));
        assertTrue(header.hasObjectFlag());
        assertEquals(0, header.getPacketType());
        assertEquals(24, header.getFragLength());
    }

    @Test
    public void faultCarriesTheStatusCode() throws Exception
    {
        PduOutputStream out = new PduOutputStream(true, null);
        new RpcFrameHeader(RPC.getValue(2), RPC.getValue(26), 9L).write(out);
        // The fault body of 16 bytes, with the status in its third word, brings the fragment to 32
        // (0x20).
        new HResultException(0x80010113L).writeTo(out);
        byte[] fault = framed(out, 0);
        assertArrayEquals(hex("05000303 10000000 2000 0000 09000000 00000000 0000 00 00 13010180 00000000"), fault);
        PduInputStream in = reader(fault);
        assertEquals(3, new RpcFrameHeader(in).getPacketType());
        assertEquals(0x80010113L, new HResultException(in).getCode());
    }

    @Test
    public void dualStringArrayHoldsSixteenBitEntries() throws Exception
    {
        BindingSet bindings = new BindingSet();
        bindings.addStringBinding(7, "host");
        bindings.addSecurityBinding(10, 0xffff, "");
        bindings.addSecurityBinding(0, 0, "");
        PduOutputStream out = new PduOutputStream(true, null);
        bindings.write(out);
        byte[] array = out.toByteArray();
        // Only the low byte is compared, which is enough for 14. computeTotalSize thus counts two
        // more 16-bit entries than the entry count written first.
        assertEquals(bindings.computeTotalSize() - 2, array[0]);
        assertArrayEquals(hex("0e00 0700 0700 6800 6f00 7300 7400 0000 0000 0a00 ffff 0000 0000 0000 0000 0000"), array);

        PduInputStream in = reader(array);
        BindingSet back = new BindingSet(in);
        // The parser must consume exactly the written array, and writing what it read must give
        // the same bytes.
        assertEquals(array.length, in.position());
        assertEquals("host", back.getKey());
        out = new PduOutputStream(true, null);
        back.write(out);
        assertArrayEquals(array, out.toByteArray());
    }

    @Test
    public void negotiateMessageNamesTheDomainAndWorkstation() throws Exception
    {
        PduOutputStream out = new PduOutputStream(true, null);
        new PureAuth(new AuthInfo("DOM", "user", "pw")).write(out);
        byte[] message = out.toByteArray();
        String host = AuthInfo.getHostName();
        PduOutputStream expected = new PduOutputStream(true, null);
        expected.writeUnsignedInt(1L, null, null); // after the signature: type, flags, domain and workstation fields
        expected.writeUnsignedInt(0xb203L, null, null);
        expected.writeShort(3, null, null);
        expected.writeShort(3, null, null);
        // The host name is placed first at offset 32, so the domain starts after it. Using the
        // real host name keeps the test valid on any machine.
        expected.writeUnsignedInt(32 + host.length(), null, null);
        expected.writeShort(host.length(), null, null);
        expected.writeShort(host.length(), null, null);
        expected.writeUnsignedInt(32L, null, null);
        expected.writeStringBytes(host + "DOM", null);
        byte[] tail = expected.toByteArray();
        assertArrayEquals(tail, Arrays.copyOfRange(message, message.length - tail.length, message.length));
    }

    @Test
    public void challengeDecidesHowTheAuth3MessageIsWritten() throws Exception
    {
        PureAuth auth = new PureAuth(new AuthInfo("DOM", "usr", null));
        // CHALLENGE: OEM strings, no target name, server challenge, reserved
        auth.read(reader(hex("4e544c4d53535000 02000000 0000 0000 30000000 02020000 0123456789abcdef 0000000000000000")));
        RpcRequestMessage auth3 = new RpcRequestMessage(auth, 4L);
        PduOutputStream out = new PduOutputStream(true, null);
        auth3.writeTo(out);
        byte[] pdu = out.toByteArray();
        // header without a call id, 8 zero bytes, auth verifier (NTLM, connect level, context id)
        assertArrayEquals(hex("05001000 10000000 0000 0000 0000000000000000 0a020000 04000000"), Arrays.copyOf(pdu, 28));
        // 16 header bytes, 8 zero bytes and the 8-byte auth verifier make 28. getLength counts
        // what follows.
        assertEquals(pdu.length - 28, auth3.getLength());

        String host = AuthInfo.getHostName();
        byte[] strings = ("D\0O\0M\0usr" + host.replaceAll("(.)", "$1\0")).getBytes(StandardCharsets.ISO_8859_1);
        int payload = pdu.length - strings.length;
        assertArrayEquals(strings, Arrays.copyOfRange(pdu, payload, pdu.length));
        // Each security buffer field is 8 bytes, so counting back from the flags word at payload-4
        // gives key -12, workstation -20, user -28, domain -36, NT -44 and LM -52.
        assertEquals(0x8202L, PduInputStream.readIntAt(true, pdu, payload - 4)); // OEM, as the challenge asked
        assertEquals(0x00030003L, PduInputStream.readIntAt(true, pdu, payload - 28)); // user name: 3 bytes, unpadded
        assertEquals(0L, PduInputStream.readIntAt(true, pdu, payload - 52)); // no LM response without a password
    }

    @Test
    public void auth3IsReadOnTheServer() throws Exception
    {
        byte[] lm = new byte[24];
        byte[] nt = new byte[24];
        Arrays.fill(lm, (byte) 1);
        Arrays.fill(nt, (byte) 2);
        PduOutputStream out = new PduOutputStream(true, null);
        new RpcFrameHeader(RPC.getValue(8), RPC.getValue(26), 0L).write(out);
        out.writeUnsignedInt(5L, null, null); // call id, then 4 bytes of padding
        out.writeBytes(new byte[4], 0, 4, null);
        out.writeUnsignedInt(0x0000020aL, null, null); // NTLM, connect level; context id
        out.writeUnsignedInt(0L, null, null);
        out.writeBytes(hex("4e544c4d53535000 03000000"), 0, 12, null);
        // Offsets traced: signature 8, type 4 and six 8-byte fields give 60, plus the flags word
        // 64 for the domain (6 bytes), then user at 70 (8), workstation at 78 (4), LM at 82, NT at
        // 106 (82+24) and an empty key at 130.
        int[][] fields = {{24, 82}, {24, 106}, {6, 64}, {8, 70}, {4, 78}, {0, 130}}; // LM NT domain user workstation key
        for (int i = 0; i < fields.length; i++)
        {
            out.writeShort(fields[i][0], null, null);
            out.writeShort(fields[i][0], null, null);
            out.writeUnsignedInt(fields[i][1], null, null);
        }
        out.writeUnsignedInt(0x8201L, null, null); // unicode
        out.writeChars("DOMuserWS", null);
        out.writeBytes(lm, 0, 24, null);
        out.writeBytes(nt, 0, 24, null);
        byte[] pdu = framed(out, 0);

        PduInputStream in = reader(pdu);
        // The header is parsed first and handed over, so the constructor starts reading after it.
        RpcRequestMessage message = new RpcRequestMessage(in, new RpcFrameHeader(in));
        assertEquals("DOM", message.domain);
        assertEquals("user", message.user);
        assertEquals("WS", message.workstation);
        assertArrayEquals(lm, message.lmResponse);
        assertArrayEquals(nt, message.ntResponse);
    }

    @Test
    public void ntHashIsMd4OfTheUnicodePassword()
    {
        // the NT hash of the NTLM specification's example password
        assertArrayEquals(hex("a46ecfd7d3e5be03630ec990b6f5164d"), new AuthInfo("DOM", "user", "Password").getNtHash());
    }

    @Test
    public void aServedCallerWithoutPasswordIsNotOfferedToNtlm()
    {
        // the thread serves an authenticated caller, whose password the server never learns
        AuthInfo.setCredentials(new CallerCredentialsImpl("DOM", "user", true));
        try
        {
            assertTrue(AuthMethod.getCurrent() instanceof NullAuth);
        }
        finally
        {
            // Cleared even on failure, so later tests don't run with these caller credentials.
            AuthInfo.setCredentials(null);
        }
    }
}
