package com.lantelio.jintegra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * The calls to a remote COM object that load here (those that write or read
 * no Uuid and log nothing): their request bodies as a peer expects them, and
 * their responses read back. Uuid, Log, ErrorMessages and FeatureFlags fail
 * to initialise here, so the OBJREF, the ORPCTHIS and Rpc.invoke can't run.
 */
public class CallTest
{
    /**
     * Bodies are written little-endian with alignment on, so each value is padded to a multiple of
     * its own size, counted from the start of the body.
     */
    private static byte[] body(Rpc rpc) throws IOException
    {
        PduOutputStream out = new PduOutputStream(true, null);
        out.setAlignmentEnabled(true);
        rpc.writeBody(out);
        return out.toByteArray();
    }

    /**
     * The bytes are given as ints so values above 127, such as 0x80, need no cast. Each value
     * keeps only its low byte.
     */
    private static PduInputStream reader(int... bytes)
    {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) bytes[i];
        PduInputStream in = new PduInputStream(true, new ByteArrayInputStream(b), null);
        in.setAlignmentEnabled(true);
        return in;
    }

    // an ORPCTHAT (flags 0, no extensions) and the rest of a reply
    private static int[] orpc(int... rest)
    {
        // The first 8 bytes stay zero from the array's creation: a 4-byte flags word of 0 and a
        // null extensions pointer.
        int[] all = new int[8 + rest.length];
        System.arraycopy(rest, 0, all, 8, rest.length);
        return all;
    }

    // IOXIDResolver: ResolveOxid2 (4), SimplePing (1), ComplexPing (2) with its reply
    @Test
    public void resolverCallsWriteTheirRequestsAndReadTheComplexPingReply() throws IOException
    {
        // The protocol sequence array is a 4-byte count followed by one 2-byte entry, with no
        // padding after it: 18 bytes in all.
        ResolveOxid2 resolve = new ResolveOxid2(0x0102030405060708L);
        // OXID, cRequestedProtseqs 1, the array [ncacn_ip_tcp]
        assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1, 1, 0, 0, 0, 1, 0, 0, 0, 7, 0}, body(resolve));

        SimplePing ping = new SimplePing(0x0102030405060708L);
        assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, body(ping));

        Vector add = new Vector();
        add.addElement(new Long(0x1111L));
        Vector del = new Vector();
        del.addElement(new Long(0x2222L));
        ComplexPing complex = new ComplexPing(add, del, 0x0102030405060708L, 3);
        byte[] b = body(complex);
        // set id, sequence 3, one to add, one to delete, then each OID array behind a pointer
        byte[] expected = {8, 7, 6, 5, 4, 3, 2, 1, 3, 0, 1, 0, 1, 0, 0, 0,
            0, 0, 0, 0, 1, 0, 0, 0, 0x11, 0x11, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 1, 0, 0, 0, 0x22, 0x22, 0, 0, 0, 0, 0, 0};
        // The referent of a non-null pointer only has to be nonzero, so the test checks that it is
        // set and then copies it into the expected bytes. The layout is then pointer 16, count 20,
        // OID 24 and pointer 32, count 36, OID 40, so each OID lands on an 8-byte boundary.
        for (int p = 16; p < 48; p += 16)
        {
            assertTrue(b[p] != 0 || b[p + 1] != 0);
            System.arraycopy(b, p, expected, p, 4);
        }
        assertArrayEquals(expected, b);

        // set id, ping backoff factor, status
        complex.readBody(reader(9, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 5, 0, 7, 0x80));
        assertEquals(9L, complex.getSetId());
        assertEquals(2, complex.pingBackoffFactor);
        // The status starts at offset 12, after two bytes of padding behind the short backoff
        // factor. It is read unsigned: the bytes 05 00 07 80 give 0x80070005.
        assertEquals(0x80070005L, complex.hresult);
    }

    // replies behind an ORPCTHAT without extensions: IEnumConnections::Next,
    // ISupportErrorInfo::InterfaceSupportsErrorInfo
    @Test
    public void orpcRepliesAreReadBack() throws IOException
    {
        // the CONNECTDATA array (max 1, offset 0, none fetched), pcFetched, S_FALSE: the end
        EnumNextRequest next = new EnumNextRequest(1);
        next.readBody(reader(orpc(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0)));
        // An empty array ending in S_FALSE gives a zero-length cookies array, not null.
        assertEquals(0, next.cookies.length);
        try
        {
            // An actual count of 2 against a maximum of 1 must end in an IOException.
            new EnumNextRequest(1).readBody(reader(orpc(1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0)));
            fail();
        }
        catch (IOException e)
        {
            // more entries than asked for
        }

        SupportsErrorInfoRequest supports = new SupportsErrorInfoRequest(null);
        // The reply after the ORPCTHAT is a single 4-byte HRESULT: 0 means supported and 1 means
        // not. The same request reads twice, so each readBody replaces the earlier result.
        supports.readBody(reader(orpc(0, 0, 0, 0)));
        assertTrue(supports.isSupported());
        supports.readBody(reader(orpc(1, 0, 0, 0)));
        assertFalse(supports.isSupported());
    }
}
