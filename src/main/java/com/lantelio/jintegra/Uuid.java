/*
 * Represents a 128-bit identifier in three interchangeable forms: dashed lowercase text, separate
 * field values, and a marshalled byte form. An instance is made by parsing text, by reading fields
 * from a stream, or by generating a new one from the current time, a shared counter and a node
 * computed once from the local address. Text is lowercased and interned, so equality is a
 * reference comparison. Instances built from text parse their fields only when writeTo first
 * marshals them, and getBytes caches that output.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/**
 *  Canonical universally unique identifier.
 */

public final class Uuid {

/**
 * Hash of the text form, fixed at construction so that hashCode agrees with equals on the interned
 * text.
 */
private int		hash;
private long	timeLow;
private int		timeMid;
private int		timeHighVersion;
private int		clockSeqHigh;
private int		clockSeqLow;
/**
 * Six node values, each 0-255; null only for text-built instances, until writeTo parses them.
 */
private int[]	node			= null;
private String	text			= null;
/**
 * Node shared by every generated id; toString checks identity against this array to reuse
 * localNodeHex instead of formatting the node again.
 */
private static int[]	    localNode			= new int[6];
private static String	    localNodeHex;
/**
 * Guards clock, a 14-bit sequence counter that all generated ids share; it starts at 0 as a static
 * default.
 */
private static Object clockLock			= new Object();
private static int			clock;
/**
 * Marshalled form, filled by the first getBytes call and returned unchanged on later calls.
 */
byte[] 		cachedBytes;
/**
 * Declared before the static block, so the value that block assigns from FeatureFlags is the one
 * that remains.
 */
static boolean legacyFormat = false;


static
{
    // Initialise the node to be the local IP address.
    byte[] localIPAddress  = null;
    
    try {
        // An IPv4 address gives four bytes, leaving the last two node entries at 0; a longer
        // address is cut to six bytes by the loop below.
        localIPAddress = InetAddress.getLocalHost ().getAddress();

    } catch (Throwable e) { 
        // Any failure, including a host name that cannot be resolved, is logged and replaced by
        // six random bytes, so class initialization still completes.
        Log.logError (ErrorMessages.translate (ErrorMessages.CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS, e));

        // If for some reason we can't get the IP address, then make up
        // a random node.

        localIPAddress = new byte[6];

        new Random ().nextBytes (localIPAddress);
    }

    // Masking with 0xFF turns signed bytes into 0-255, e.g. byte -64 becomes 192.
    for (int i = 0; i < localIPAddress.length && i < 6; ++i)
        localNode[i] = 0xFF & localIPAddress[i];

    StringBuffer sb = new StringBuffer ();

    for (int i = 0; i < localNode.length; ++i) {
        sb.append (localNode[i] < 0x10 ? "" : "");
        sb.append (Integer.toHexString (0xFF & localNode[i]));
    }

    // Computed once, so generated ids copy this text instead of formatting the node each time.
    localNodeHex = sb.toString ();

    legacyFormat = FeatureFlags.isLegacyUuidFormat ();
}

/**
 *  Parse a hexadecimal field of the given textual representation.
 */

private static int parseHex (String text, int start, int end)
{
    // end is exclusive, so (text, 9, 13) reads four digits; non-hex input raises
    // NumberFormatException.
    String digits = text.substring (start, end);

    return Integer.parseInt (digits, 16);
}

/**
 *  Create a Uuid from the given textual representation.
 */

public Uuid (String text)
{
    // Lowercasing before interning lets upper- and lowercase spellings share one reference, which
    // equals relies on; the fields stay unset until writeTo parses them.
    this.text = text.toLowerCase ().intern ();
    this.hash = this.text.hashCode ();
}


/**
 *  Marshall.
 */

static byte[] bytesOf (String guid) throws IOException
{
	// Builds a new instance each call, so the byte cache of any existing instance is not used.
	return new Uuid (guid).getBytes ();
}

byte[] getBytes () throws IOException
{	if (this.cachedBytes == null)
		{
		PduOutputStream out = new PduOutputStream (true, null);
		// writeTo parses the text first when this instance was built from a string.
		writeTo (out);
		this.cachedBytes = out.toByteArray ();
		}
	return this.cachedBytes;
	}

/**
 *  Create a Uuid from a stream.
 */

Uuid (DataInputStream dis) throws IOException
{
    // Masking with 0xFFFFFFFFL keeps all 32 bits unsigned, e.g. a readInt of -1 becomes
    // 4294967295.
    this.timeLow			= dis.readInt () & 0xFFFFFFFFL;
    this.timeMid			= dis.readUnsignedShort ();
    this.timeHighVersion	= dis.readUnsignedShort ();
    this.clockSeqHigh		= dis.readUnsignedByte ();
    this.clockSeqLow		= dis.readUnsignedByte ();
    this.node				= new int[6];

    for (int i = 0; i < 6; ++i)
        this.node[i] = dis.read ();

    // Hashing the formatted text gives the same hashCode the string constructor would give for
    // this id, and toString also sets the interned text that equals compares.
    this.hash = toString ().hashCode ();
}

/**
 *  Create a Uuid from a stream.
 */

Uuid (PduInputStream in) throws IOException
{
    this.timeLow			= in.readUnsignedInt (null, null);
    this.timeMid			= in.readUnsignedShort (null, null);
    this.timeHighVersion	= in.readUnsignedShort (null, null);
    this.clockSeqHigh		= in.readUnsignedByte (null, null);
    this.clockSeqLow		= in.readUnsignedByte (null, null);
    // Reading the six bytes back through a ByteArrayInputStream yields each one as 0-255 rather
    // than as a signed byte.
    byte[] nodeBytes 		= new byte [6];
    in.readBytes (nodeBytes, null);
    ByteArrayInputStream bais = new ByteArrayInputStream (nodeBytes);
    this.node			= new int[6];

    for (int i = 0; i < 6; ++i)
        this.node[i] = bais.read ();

    this.hash = toString ().hashCode ();
}

/**
 *  Create a Uuid.
 */

public Uuid ()
{
    long timeNow = System.currentTimeMillis ();
    int counter;

    synchronized (clockLock) {
        // Wraps to 1, not 0, after 0x3FFF so the counter stays within 14 bits; the lock keeps two
        // threads from taking the same value.
        if (clock >= 0x4000)
            clock = 0x0001;
        counter = clock++;
    }

    this.timeLow			= timeNow & 0xFFFFFFFFL;
    // timeMid takes bits 32-47 of the millisecond time and the next line takes bits 48-59; bits 60
    // and above are dropped.
    this.timeMid			= ((int)(timeNow >>> 32)) & 0xFFFF;
    this.timeHighVersion	= ((int)(timeNow >>> 48)) & 0x0FFF;
    // Puts 1 in bits 12-15, e.g. when bits 48-59 of the time are zero the field becomes 0x1000.
    this.timeHighVersion	|= 1 << 12;						// version number 1
    this.clockSeqLow		= counter & 0xFF;
    // The counter's upper six bits go here, and 0x80 then sets the top two bits to 10, e.g.
    // counter 0x0123 gives clockSeqHigh 0x81 and clockSeqLow 0x23.
    this.clockSeqHigh		= (counter >>> 8) & 0x3F;
    this.clockSeqHigh		|= 0x80;						// DCE variant
    // The array is shared rather than copied, which is what lets toString recognise the local node
    // by identity.
    this.node				= localNode;
    this.hash = toString ().hashCode ();
}

/**
 *  UUID as a string.
 */

public String oldToString ()
{
// Builds the form used when legacyFormat is set. The prefix for each field is chosen by how many
// hex digits it has, and the result is interned and cached in text, so later calls and equals
// reuse it.
if (this.text != null) return this.text;

    StringBuffer sb = new StringBuffer (36);


    StringBuffer llLow = new StringBuffer (Long.toHexString (this.timeLow));

    switch (llLow.length ())
    	{
    case 1 : llLow.insert (0, decodeString (""));
					break;
    case 2 : llLow.insert (0, decodeString (""));
					break;
    case 3 : llLow.insert (0, decodeString (""));
					break;
    case 4 : llLow.insert (0, decodeString (""));
					break;
    case 5 : llLow.insert (0, decodeString (""));
    	 			break;
    case 6 : llLow.insert (0, decodeString (""));
			 		break;
    case 7 : llLow.insert (0, "");
			 		break;
    	}
    sb.append (llLow + "");

    StringBuffer ii = new StringBuffer (Integer.toHexString (this.timeMid));
    switch (ii.length ()) {
      
      case 1: ii.insert (0, decodeString (""));
			break;
      case 2: ii.insert (0, decodeString (""));
			break;
      case 3: ii.insert (0, "");
			break;
    }
    sb.append (ii  +"");

    StringBuffer bb = new StringBuffer (Integer.toHexString (this.timeHighVersion));
    switch (bb.length ()) {
      case 1:   bb.insert (0, decodeString (""));
			break;
      case 2:   bb.insert (0, decodeString (""));
			break;
      case 3:   bb.insert (0, "");
			break;
    }
    sb.append (bb+"");

    StringBuffer b2 = new StringBuffer (Integer.toHexString (this.clockSeqHigh));

    if (b2.length () == 1)
        b2.insert (0, "");

    sb.append (b2);

    StringBuffer b3 = new StringBuffer (Integer.toHexString (this.clockSeqLow));

    if (b3.length () == 1)
        b3.insert (0, "");

    sb.append (b3+"");

    if (this.node == localNode) {
        sb.append (localNodeHex);
    }
    else {
        for (int i = 0; i < this.node.length; ++i) {
            sb.append (this.node[i] < 0x10 ? "" : "");
            sb.append (Integer.toHexString (0xFF & this.node[i]));
        }
    }
    this.text = sb.toString ().intern ();

    return this.text;
}

/**
 *  UUID as a string.
 */

public String toString ()
{
    // Cached text takes precedence, so the format chosen on the first call stays fixed for this
    // instance.
    if (this.text != null) return this.text;
    if (legacyFormat) return oldToString ();

    // The template supplies the leading zeros and the dashes at offsets 8, 13, 18 and 23.
    char[] buf = "00000000-0000-0000-0000-000000000000".toCharArray ();

    // Each hex field is right-aligned to end at its fixed offset in the buffer.

    char[] llLow = Long.toHexString (this.timeLow).toCharArray ();
    // Each field ends at its offset, e.g. timeLow 0x1a2b has four digits and lands at offsets 4-7,
    // giving 00001a2b.
    System.arraycopy (llLow, 0, buf, 8 - llLow.length, llLow.length);

    char[] ii = Integer.toHexString (this.timeMid).toCharArray ();
    System.arraycopy (ii, 0, buf, 13 - ii.length, ii.length);

    char[] bb = Integer.toHexString (this.timeHighVersion).toCharArray ();
    System.arraycopy (bb, 0, buf, 18 - bb.length, bb.length);

    char[] b2 = Integer.toHexString (this.clockSeqHigh).toCharArray ();
    // clockSeqHigh and clockSeqLow share the group between offsets 19 and 22, with no dash between
    // them.
    System.arraycopy (b2, 0, buf, 21 - b2.length, b2.length);

    char[] b3 = Integer.toHexString (this.clockSeqLow).toCharArray ();
    System.arraycopy (b3, 0, buf, 23 - b3.length, b3.length);

    if (this.node == localNode) {
        char[] nn = localNodeHex.toCharArray ();
        System.arraycopy (nn, 0, buf, 24, nn.length);
    }
    else {
        StringBuffer sb = new StringBuffer ();

        for (int i = 0; i < this.node.length; ++i) {
            sb.append (this.node[i] < 0x10 ? "" : "");
            sb.append (Integer.toHexString (0xFF & this.node[i]));
        }
        char[] nn = sb.toString ().toCharArray ();
        System.arraycopy (nn, 0, buf, 24, nn.length);
    }

    // Interning makes every instance with the same text share one String, which equals compares by
    // reference.
    this.text = new String (buf).intern ();

    return this.text;
}

/**
 *  Marshall.
 */

final void writeTo (PduOutputStream out) throws IOException
{
    // Only the string constructor leaves node null, so the dashed text is parsed once here and
    // later calls reuse the fields.
    if (this.node == null) {		// Catch construction from String case
    	// Long.valueOf is needed because eight hex digits can exceed the int range, e.g. ffffffff
    	// is 4294967295.
    	this.timeLow = Long.valueOf (this.text.substring (0, 8), 16).longValue ();
    	this.timeMid = parseHex (this.text, 9, 13);
    	this.timeHighVersion = parseHex (this.text, 14, 18);
    	this.clockSeqHigh = parseHex (this.text, 19, 21);
    	this.clockSeqLow = parseHex (this.text, 21, 23);
        this.node = new int[6];
        // Node entry i is read from the two digits at 24+2i, e.g. offsets 34 and 35 for i = 5.
        for (int i = 0; i < 6; ++i)
        	this.node[i] = parseHex (this.text, 24 + i * 2, 24 + i * 2 + 2);
    }
    
    out.writeUnsignedInt (this.timeLow, null, null);
    out.writeShort (this.timeMid, null, null);
    out.writeShort (this.timeHighVersion, null, null);
    out.writeByte (this.clockSeqHigh, null, null);
    out.writeByte (this.clockSeqLow, null, null);
    for (int i = 0; i < this.node.length; ++i)
        out.writeByte (this.node[i], null, null);
}


public int hashCode ()
{
    return this.hash;
}


/**
 * Reference comparison works only when both sides have text set; every constructor sets it, either
 * directly or through toString.
 */
public boolean equals (Object obj)
{
    // Works since we always intern the text representations
    return ((Uuid)obj).text == this.text;
}

/**
 * Returns a string of the same length in which each character is XORed with one of five values,
 * picked by its position modulo 5.
 */
private static String decodeString (String x)
{
char[] r = x.toCharArray (); for (int ri=0,rl=r.length; ri<rl; ri++) { char c = r[ri];
r[ri] = (char) (c ^ (((ri%5)==0?88:(ri%5)==1?77:(ri%5)==2?99:(ri%5)==3?104:51))); }
return new String (r); }
}
