package com.lantelio.jintegra;

import java.io.IOException;

/// <summary>
/// This class represents an error condition in the form of a numeric
/// code. It is thrown as an IOException to indicate that the
/// operation failed, while carrying the code of the cause.
/// </summary>
final class HResultException extends IOException {

	private long code;

	/**
	* Retrieve the DCOM return code that caused this exception.
	*/
	long getCode() {
		return code;
	}

	/**
	* Create an HResultException with the specified code.
	* @param code The DCOM code.
	*/
	HResultException(long code) {
		this.code = code;
	}

	/**
	* Used to write the exception back to the client.
	*/
	void writeTo(PduOutputStream out) throws IOException {
		out.beginTrace(decode(""));
		out.writeUnsignedInt(0, decode(""), decode(""));
		out.writeWord(0, decode(""), decode(""));
		out.writeByteChecked(0, decode(""), decode(""));
		out.writeByteChecked(0, decode(""), decode(""));
		out.writeUnsignedInt(code, decode(""), decode("")); // Fault code
		out.writeUnsignedInt(0, decode(""), decode(""));

		out.endTrace();
	}

	/**
	* Used to read the exception object from client.
	*/
	HResultException(PduInputStream in) throws IOException {
		in.beginTrace(decode(""));

		in.readUnsignedInt(decode(""), decode(""));

		in.readUnsignedShort(decode(""), decode(""));

		in.readUnsignedByte(decode(""), decode(""));

		in.readUnsignedByte(decode(""), decode(""));

		// Fault code
		code = in.readUnsignedInt(decode(""), decode(""));

		in.endTrace();
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {char c[] = s.toCharArray(); for(int i=0; i < c.length; i++) { switch(i % 5) { case 0: c[i] ^= 92; break; case 1: c[i] ^= 115; break; case 2: c[i] ^= 45; break; case 3: c[i] ^= 75; break; default: c[i] ^= 36; }}return new String(c);}
}
