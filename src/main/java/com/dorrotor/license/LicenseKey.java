package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.i;

import java.util.Date;
import java.util.GregorianCalendar;

public class LicenseKey
{
	private	String	key	=	null;	//	license	key	value
	private	String	secret	=	null;	//	secret	used	to	generate	the	key
	private	String	product	=	null;	//	product	cd	or	name	this	key	is	for
	private	Date	expiry	=	null;	//	expiry	date	of	key
	private	int	seed	=	-1;	//	random	extension	-	not	normally	of	application	
	private static final String EMPTY = "";
	private static final byte[] DECODE_TABLE = {
	    26, 27, 28, 29, 30, 31, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,
	    1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
	    17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1, -1, -1, -1, -1, 0,
	    1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
	    17, 18, 19, 20, 21, 22, 23, 24, 25
	};
    
	public LicenseKey(String licensekey, String secret)	throws	Exception
	{
		this.key = licensekey;
		this.secret = secret;
		if (verify()) {
			parse();
		}
	}
	
	public	LicenseKey()
	{
	}	
	
	public static LicenseKey generate(String product,	String secret) throws	Exception
	{
		return	generateAt(product, new Date(), secret);
	}

	public static LicenseKey generateAt(String product, Date d, String secret) throws	Exception
	{
		byte[] clear = new byte[13];	//	to	be	encrypted
		int	offset = 0;	//	offset	for	clear
	
		product = product.toUpperCase();	//	make	product	uppercase
		//	replace	non-valid	chars	by	underscore,	spaces	are	kept
		byte[] p = product.getBytes();
		for (int i = 0; i < product.length(); i++) {
			if ((p[i] <65 && p[i] != 32) || p[i] >'Z') {
				p[i] = 95;
			}
		}
		product = new String(p);

		if ( product.length()<7) {	//	pad	to	7	chars
			String tempproduct = product;
			for (int i = 0; i < 7 - product.length(); i++) {
				tempproduct += " ";
			}
			product = tempproduct;
		}
	
		byte[] packed = new byte[5];	//	5	bits/char,	7	chars
		int	n = pack(product, packed, 7);
		for (int	i	=	0;	i	<	packed.length;	i++)	{	//	the	5	packed	bytes
			clear[offset++] = packed[i];
		}
	
		//	get	13-bit	random	number	for	extension
		n = (int)(Math.random() * 100000) % 8192;
		clear[offset - 1] |= n >> 8;	//	put	to	last	byte	of	clear	and	...
		clear[offset++] = (byte)n;	//	overflow	to	new	byte
	
		//	get	minutes	since	31/12/1999	midnight
		n = (int)((d.getTime() - new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime())	/ 1000 / 60);
		for	(int	i	=	0;	i	<	3;	i++) { 
			clear[offset++] = (byte)(n >> (2 - i) * 8); 
		}
		i I	=	new	i();	//	calculate	checksum
		I.d(clear	, 0, 9);	//	of	9	bytes	product,	seed,	expiry
		for (int i = 0; i < 4; i++) {
			clear[offset++] = I.d()[i];
		}
		byte[] crypted = new byte[clear.length];	//	clear	has	13	bytes
		new	com.dorrotor.license.Acme.Crypto.f(secret)
			.c(clear, 0, crypted, 0, clear.length);
	
		return	new	LicenseKey(encode(crypted), secret);
	}

	private	void	parse() throws	Exception
	{
		if (!this	.verify()) {
			throw	new	IllegalArgumentException(xor("")	+	key	+	xor(""));
		}
		byte[] crypted	=	decode(key);	//	decode	the	license	key
		byte[] clear	=	new	byte[13];	//	to	hold	decrypted
		new	com.dorrotor.license.Acme.Crypto.f(secret)	//	decrypt
			.d(crypted, 0,	clear, 0, 13);
		byte[] p = new byte[5];	//	7	chars,	5	bits	=	5	bytes
		for ( int i = 0; i < p.length; i++) {
			p[i] = clear[i];	//	get	first	5	bytes	of	decrypted	block
		}
		p[p.length - 1] &= 0xE0;	//	clear	bottom	5	bits
		product = unpack(p, 7);	//	unpack	product
	
		//	unpack	seed,	13	bits,	2	bytes,	mask	off	remaining	3
		int	n = ((clear[4] << 8) & 0x1fff) | (clear[5] & 0xff);
		seed = n;
	
		n = 0;
		for	(int	i	=	0;	i	<	3;	i++) {
			n |= (clear[6 + i] & 0xff) << (2 - i) * 8;
		}
		
		long minutes = (long)n;
		//	n	is	number	of	minutes	since	31/12/1999	midnight	->	pin	time	to	that
		expiry = new Date(minutes * 60 * 1000 + new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime());
	}

	public	boolean	verify()	throws	Exception
	{
		byte[] clear	=	new	byte[13];	//	crypto	block
		byte[] crypted	=	decode(key);	//	decode	key	to	bytes
		new com.dorrotor.license.Acme.Crypto.f(secret)
			.d(crypted, 0, clear, 0, clear.length);
		//	extract	checksum	from	last	4	bytes
		int	n = 0;
		for	(int	i	=	0;	i	<	4;	i++) {
			n |= (clear[9 + i] & 0xff) << (3 - i) * 8;
		}
		//	calculate	checksum	as	in	generateAt
		i	I	=	new	i();
		I.d(clear, 0, 9);
	
		//	compute	int	from	4	bytes	of	checksum	value
		int	m = 0;
		for	(int	i	=	0;	i	<	4;	i++) {
			m |= (I.d()[i] & 0xff) << (3 - i) * 8;
		}
		return (m == n);
	}

	//	pack	n	chars	of	s	into	p,	5	bits	per	char
	private	static	int	pack(String s, byte[] p, int n) {
		int	j	=	0,	b	=	0;
		for (int	i	= 0;	i	<	n;	i++,	j += 5, b = j %	8) {
			byte	c	=	(byte)s.getBytes()[i];
			if ((c == 32)){c	=	(byte)(26);}
			else {c	-=	65;}
			if (b <= 3) {
				p[j / 8]	|=	c << (3 - b);
			} else {
				p[j	/	8]	|=	(byte)(c >> (b - 3));
				p[j	/	8	+	1] =	(byte)(c << (8 - (b - 3)));
			}
		}
		return	b	% 8;
	}

	//	unpack	n	chars	of	5	bits	each	from	p
	private	static	String	unpack(byte[] p, int n)	{
		byte[] s	=	new	byte[n];
		for (int	i	=	0, j	=	0;	i	<	s.length;	i++,	j	+=	5)	{
			int	b	=	j	%	8;
			int	c	=	0;
			if (b <= 3) {
				c	=	(p[j	/	8]	>>>	(3	- b))	& 0x1f;
			} else {
				c	=	((p[j	/	8]	&	(0xff	>>>	b))	<< (b - (8 - 5)))
						|	((j	/	8	+	1	<	p.length	?	p[j	/	8	+	1] & 0xff	:	0)	>>> (8 - (b - 3)));
			}
			s[i]	=	(byte)(c	+	65);
			if (s[i] == 91) {
				s[i] = (byte)(32);
			}
		}
		return new	String(s);
	}

	public String toString() {
		return key;
	}
	
	//	return	product	code
	public	String	getProduct()	{ return	product;	}

	//	return	seed
	public int	getSeed() {	return	seed;	}

	//	return	expiry	of	key
	public Date	getExpiry()	{	return	expiry;	}

	//	encode	byte	array	as	string	with	base32	coding	of	table
	private	static	String	encode(byte[] p) {
		StringBuffer	sb = new StringBuffer((8	*	p.length + 4)	/	5);
		for	(int	i	=	0;	i	<	p.length;) {
			int	c	=	0,	b = 0;
			c	=	(p[i] & 0xff) >>	3;
			sb.append(xor("").charAt(c)); 
			b	=	(p[i++] & 7) << 2;
			if (i >= p.length) {
				sb.append	(xor("").charAt(b));
				break;
			}
			c	=	(p[i] & 0xff)	>>	6;
			sb.append	(xor("").charAt(c	|	b));
			c	=	(p[i]	&	0xff) >>	1	&	0x1f;
			sb.append	(xor("").charAt(c)); 
			b	=	(p[i++] & 1) << 4;
			if (i >= p.length) {
				sb.append	(xor("").charAt(b));
				break;
			}
			c	=	(p[i] & 0xff)	>>	4;
			sb.append	(xor("").charAt(c	|	b));
			b	=	(p[i] & 0xf) << 1;
			i++;
			if (i >= p.length) {
				sb.append	(xor("").charAt(b));
				break;
			}
			c	=	(p[i] & 0xff)	>>	7;
			sb.append	(xor("").charAt(c	|	b)); 
			c	=	(p[i] & 0xff)	>>	2	& 0x1f;
			sb.append	(xor("").charAt(c));
			b	=	(p[i++] & 3) << 3;
			if (i	>=	p.length) {
				sb.append(xor("").charAt(b));
				break;
			}
			c	=	(p[i] & 0xff)	>>	5;
			sb.append	(xor("").charAt(c	|	b)); 
			b	=	(p[i++] & 0xff) &	0x1f;
			sb.append	(xor("").charAt(b));
		}
		return sb.toString();
	}

	//	decode	string	with	base32	coding	to	byte	array	using	DECODE_TABLE
	private	static	byte[]	decode(String s)	throws	IllegalArgumentException
	{
		int	n = 0;
		switch	(s.length()	%	8) {
			case 1:
			case 3:
			case 6:
				throw	new	IllegalArgumentException(xor(""));
			case 2:	//	1	byte	from	2	chars,	discard	bits	of	second
			case 4:	//	2	bytes	from	4	chars,	discard	bits	of	fourth
			case 5:	//	3	bytes	from	5	chars,	discard	bits	of	fifth
			case 7:	//	4	bytes	from	7	chars,	discard	bits	of	seventh
			default:
				n = s.length() * 5 / 8;
				break;
		}
		byte[] p = new byte[n];
		int	j	=	0;
		for	(int	i	=	0;	i	<	s.length();) {
			byte	b	=	0;
			int	c	=	0;
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException	(xor(""));
			}
			b	=	(byte)(DECODE_TABLE[c] << 3);
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException(xor(""));
			}
			b	|=	(DECODE_TABLE[c]	>>	2);
			p[j++]	=	b;
			b	=	(byte)((DECODE_TABLE[c]	&	3)	<<	6);
			if (i >= s.length()) {
				if (b != 0) {
					throw	new	IllegalArgumentException(xor(""));
				}
				return	p;
			}
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException	(xor(""));
			}
			b	|=	(byte)(DECODE_TABLE[c] << 1);
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException(xor(""));
			}
			b	|=	(byte)(DECODE_TABLE[c]	>>	4);
			p[j++]	=	b;
			b	=	(byte)((DECODE_TABLE[c]	&	0xf) << 4);
			if (i >= s.length()) {
				if (b != 0) {
					throw	new	IllegalArgumentException(xor(""));
				}
				return	p;
			}
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException	(xor(""));
			}
			b	|=	(byte)(DECODE_TABLE[c]	>>	1);
			p[j++]	=	b;
			b	=	(byte)((DECODE_TABLE[c] & 1) << 7);
			if (i >= s.length()) {
				if (b != 0) {
					throw	new	IllegalArgumentException(xor(""));
				}
				return	p;
			}
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException	(xor(""));
			}
			b	|=	(byte)(DECODE_TABLE[c] << 2);
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException	(xor(""));
			}
			b	|=	(byte)(DECODE_TABLE[c]	>>	3);
			p[j++]	=	b;
			b	=	(byte)((DECODE_TABLE[c]	&	7)	<<	5);
			if (i >= s.length()) {	
				if (b != 0) {
					throw	new	IllegalArgumentException(xor(""));
				}
				return	p;
			}
			c	=	s.charAt(i++) - 50;
			if (c < 0 || c >= DECODE_TABLE.length || DECODE_TABLE[c] == -1) {
				throw	new	IllegalArgumentException	(xor(""));
			}
			b	|=	(byte)(DECODE_TABLE[c]);
			p[j++]	=	b;
		}
		return	p;
	}
	
	//	simple	xor	of	each	char	with	a	5-char	key
	private	static	String	xor(String s) {
		char[] t	=	s.toCharArray();
		char[] xor	=	new	char[]	{
				0x7a,	0x69,	0x13,	0x08,	0x19	
				};
		for (int j	= 0;	j	<	t.length;	j++) {
			t[j]	= (char)(t[j] ^ xor[j % 5]);
		}
		return new String(t);
	}
}
