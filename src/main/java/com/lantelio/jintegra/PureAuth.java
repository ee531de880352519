/*
 * Performs a three-message NTLM-style login for a client. writeNegotiate sends the first message,
 * readChallenge parses the server's reply and keeps its 8-byte challenge and OEM flag, and
 * writeAuthenticate sends the domain, user, host and the two 24-byte responses. Each response
 * comes from buildNtResponse, which splits a padded hash into three DES keys and encrypts with
 * each through desEncryptBlock, using a DES engine looked up through Manager. write, read and
 * writeTo must run in that order, because writeAuthenticate uses the fields that readChallenge
 * sets. Credentials and flags come from the AuthInfo given to the constructor.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.DES;
import com.lantelio.spi.Manager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PureAuth extends AuthMethod
{
  /**
   * Set by readChallenge from bit 2 of the challenge flags; when true, writeAuthenticate writes
   * the user name as one byte per char instead of two.
   */
  private boolean oem;
  /**
   * Eight bytes from the last challenge read; null until readChallenge runs.
   */
  private byte[] challenge;
  private String targetName;
  String domain;
  private AuthInfo authInfo;

  private static final long FLAG_1 = 1L;
  private static final long FLAG_2 = 2L;
  static final long FLAG_3 = 3L;
  static final long FLAG_1B = 1L;
  static final long FLAG_2B = 2L;
  static final long FLAG_4 = 4L;
  private static final long FLAG_16 = 16L;
  private static final long FLAG_32 = 32L;
  private static final long FLAG_64 = 64L;
  private static final long FLAG_128 = 128L;
  private static final long FLAG_256 = 256L;
  private static final long FLAG_512 = 512L;
  static final long FLAG_4096 = 4096L;
  static final long FLAG_8192 = 8192L;
  private static final long FLAG_16384 = 16384L;
  private static final long FLAG_32768 = 32768L;
  static final long FLAG_65536 = 65536L;
  static final long FLAG_33554432 = 33554432L;
  /**
   * Results of loadClass, filled on the first call to desEncryptBlock and reused after that.
   */
  static Class desClass;
  static Class desImplClass;

  /**
   * Returns a 24-byte response to the given challenge keyed by the NT hash, or an empty array when
   * AuthInfo has no NT hash.
   */
  public byte[] ntResponseForChallenge(byte[] serverChallenge)
  {
    byte[] ntHash = this.authInfo.getNtHash();
    return ntHash == null ? new byte[0] : buildNtResponse(serverChallenge, ntHash);
  }

  /**
   * Same as ntResponseForChallenge but keyed by the LM hash; both use the same three-key DES
   * construction.
   */
  byte[] lmResponseForChallenge(byte[] serverChallenge)
  {
    byte[] lmHash = this.authInfo.getLmHash();
    return lmHash == null ? new byte[0] : buildNtResponse(serverChallenge, lmHash);
  }

  void readChallenge(PduInputStream reader) throws IOException
  {
    reader.beginTrace(decrypt(""));
    reader.readFixedString(7, decrypt(""));
    // Moves to the next 4-byte boundary before the fixed header fields that follow.
    reader.alignTo(4);
    reader.readUnsignedInt(decrypt(""), decrypt(""));
    // The target name length is kept for the read after the challenge; the next short and int are
    // read and dropped.
    int targetNameLength = reader.readUnsignedShort(decrypt(""), decrypt(""));
    reader.readUnsignedShort(decrypt(""), decrypt(""));
    reader.readUnsignedInt(decrypt(""), decrypt(""));
    long flags = reader.readUnsignedInt(decrypt(""), decrypt(""));
    // Only bit 2 of the flags is used here; it selects the user name encoding in
    // writeAuthenticate.
    this.oem = ((flags & 2L) != 0L);
    this.challenge = new byte[8];
    reader.readBytes(this.challenge, decrypt(""));
    // The target name is read straight after the challenge using the length above, not by seeking
    // to a stored offset.
    this.targetName = reader.readFixedString(targetNameLength, decrypt(""));
    reader.endTrace();
  }

  /**
   * Precondition: readChallenge has already run, since the responses are built from this.challenge
   * and the user encoding follows this.oem.
   */
  void writeAuthenticate(PduOutputStream marshaller) throws IOException
  {
    byte[] ntKey = this.authInfo.getNtHash();
    byte[] lmKey = this.authInfo.getLmHash();
    byte[] nt;
    byte[] lm;
    if (ntKey == null) {
      nt = new byte[0];
    } else nt = buildNtResponse(this.challenge, ntKey);
    if (lmKey == null) {
      lm = new byte[0];
    } else lm = buildNtResponse(this.challenge, lmKey);
    String domainName = this.authInfo.getDomain();
    String userName = this.authInfo.getUser();
    String hostName = AuthInfo.getHostName();
    marshaller.beginTrace(decrypt(""));
    // The payload begins at 64, after the fixed header, in the order it is written below: domain,
    // user, host, LM, NT. For domain "AB", user "bob" with oem false, host "PC1" and 24-byte
    // responses, the offsets are user 68, host 74, LM 80, NT 104 and session key 128.
    int domainOffset = 64;
    int userOffset = 64 + domainName.length() * 2;
    // This length must match how the user name is written further down, or every later offset is
    // wrong.
    int userLength = this.oem ? userName.length() : userName.length() * 2;
    int workstationOffset = userOffset + userLength;
    int lmOffset = workstationOffset + hostName.length() * 2;
    int ntOffset = lmOffset + lm.length;
    int sessionKeyOffset = ntOffset + nt.length;
    marshaller.writeStringBytes(decrypt(""), decrypt(""));
    marshaller.writeByte(0, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(3L, decrypt(""), decrypt(""));
    marshaller.writeShort(lm.length, decrypt(""), decrypt(""));
    marshaller.writeShort(lm.length, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(lmOffset, decrypt(""), decrypt(""));
    marshaller.writeShort(nt.length, decrypt(""), decrypt(""));
    marshaller.writeShort(nt.length, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(ntOffset, decrypt(""), decrypt(""));
    marshaller.writeShort(domainName.length() * 2, decrypt(""), decrypt(""));
    marshaller.writeShort(domainName.length() * 2, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(domainOffset, decrypt(""), decrypt(""));
    marshaller.writeShort(userLength, decrypt(""), decrypt(""));
    marshaller.writeShort(userLength, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(userOffset, decrypt(""), decrypt(""));
    marshaller.writeShort(hostName.length() * 2, decrypt(""), decrypt(""));
    marshaller.writeShort(hostName.length() * 2, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(workstationOffset, decrypt(""), decrypt(""));
    // The session key field has zero length; its offset points just past the NT response.
    marshaller.writeShort(0, decrypt(""), decrypt(""));
    marshaller.writeShort(0, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(sessionKeyOffset, decrypt(""), decrypt(""));
    // The low bits are 2 when the challenge asked for OEM and 1 otherwise.
    marshaller.writeUnsignedInt(0x8200 | (this.oem ? 2 : 1), decrypt(""), decrypt(""));
    // Domain and host are always written as two-byte chars, matching the doubled lengths in the
    // header.
    marshaller.writeChars(domainName, decrypt(""));
    if (this.oem) {
      marshaller.writeStringBytes(userName, decrypt(""));
      if (Dispatch.controlFlag) {
        marshaller.writeChars(userName, decrypt(""));
      }
    } else marshaller.writeChars(userName, decrypt(""));
    marshaller.writeChars(hostName, decrypt(""));
    marshaller.writeBytes(lm, 0, lm.length, decrypt(""));
    marshaller.writeBytes(nt, 0, nt.length, decrypt(""));
    marshaller.endTrace();
  }

  // The hash is padded to 21 bytes and split into three 7-byte DES keys,
  // each encrypting the challenge into 8 bytes of the 24-byte response.
  private byte[] buildNtResponse(byte[] serverChallenge, byte[] hash)
  {
    byte[] paddedHash = new byte[21];
    // A hash longer than 21 bytes makes this copy throw; a 16-byte hash leaves five zero bytes at
    // the end.
    System.arraycopy(hash, 0, paddedHash, 0, hash.length);
    byte[] block1 = desEncryptBlock(serverChallenge, paddedHash, 0);
    byte[] block2 = desEncryptBlock(serverChallenge, paddedHash, 7);
    byte[] block3 = desEncryptBlock(serverChallenge, paddedHash, 14);
    byte[] ntResponse = new byte[24];
    System.arraycopy(block1, 0, ntResponse, 0, block1.length);
    System.arraycopy(block2, 0, ntResponse, 8, block1.length);
    System.arraycopy(block3, 0, ntResponse, 16, block1.length);
    return ntResponse;
  }

  /**
   * Encrypts one 8-byte block of data with DES in ECB mode, taking the 7 bytes of keyMaterial at
   * offset as a 56-bit key, and returns the 8-byte result.
   */
  static byte[] desEncryptBlock(byte[] data, byte[] keyMaterial, int offset)
  {
    boolean flag = Dispatch.controlFlag;
    int[] schedule = new int[32];
    byte[] result = new byte[8];
    byte[] key = new byte[8];
    int[] keyBytes = new int[7];
    ByteArrayInputStream stream = new ByteArrayInputStream(keyMaterial, offset, 7);
    for (int j = 0; j < 7; j++) {
      keyBytes[j] = stream.read();
    }
    while (true) {
      // Spread the 56 key bits over eight bytes, seven bits each
      key[0] = ((byte)(keyBytes[0] >> 1));
      key[1] = ((byte)((keyBytes[0] & 1) << 6 & 0xFF | keyBytes[1] >> 2));
      key[2] = ((byte)((keyBytes[1] & 0x3) << 5 & 0xFF | keyBytes[2] >> 3));
      key[3] = ((byte)((keyBytes[2] & 0x7) << 4 & 0xFF | keyBytes[3] >> 4));
      key[4] = ((byte)((keyBytes[3] & 0xF) << 3 & 0xFF | keyBytes[4] >> 5));
      key[5] = ((byte)((keyBytes[4] & 0x1F) << 2 & 0xFF | keyBytes[5] >> 6));
      key[6] = ((byte)((keyBytes[5] & 0x3F) << 1 & 0xFF | keyBytes[6] >> 7));
      key[7] = ((byte)(keyBytes[6] & 0x7F));
      if (!flag) {
        for (int j = 0; j < 8; j++) {
          // Shifting left moves the seven key bits into the high bits and leaves the low bit free
          // for DES parity; for keyBytes[0] of 0xFF, key[0] is 0x7F and becomes 0xFE.
          key[j] = (byte)(key[j] << 1);
        }
        // The interface and implementation classes are each loaded once and cached in the static
        // fields; a null engine from Manager ends the call with a RuntimeException.
        DES des = (DES)Manager.get(desClass == null ? (desClass = loadClass(decrypt(""))) : desClass, desImplClass == null ? (desImplClass = loadClass(decrypt(""))) : desImplClass);
        if (des == null) {
          throw new RuntimeException(ErrorMessages.NO_SPI_DES);
        }
        // setKey fills the 32-int schedule, which ecbEncrypt then uses to encrypt data into
        // result.
        des.setKey(key, schedule);
        des.ecbEncrypt(data, result, schedule);
        return result;
      }
    }
  }

  /**
   * First step: sends the negotiate message.
   */
  void write(PduOutputStream out) throws IOException
  {
    writeNegotiate(out);
  }

  /**
   * Second step: parses the challenge and stores what the third step needs.
   */
  void read(PduInputStream in) throws IOException
  {
    readChallenge(in);
  }

  /**
   * Third step: sends the authenticate message built from the stored challenge.
   */
  void writeTo(PduOutputStream out) throws IOException
  {
    writeAuthenticate(out);
  }

  void release()
  {
  }

  public String toString()
  {
    return this.authInfo + "";
  }

  /**
   * Instances are equal when their AuthInfo values are equal, or when both are null.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof PureAuth)) return false;
    PureAuth other = (PureAuth)obj;
    if ((other.authInfo == null) && (this.authInfo == null)) return true;
    return this.authInfo.equals(other.authInfo);
  }

  /**
   * Delegates to AuthInfo so that equal instances hash alike.
   */
  public int hashCode()
  {
    return this.authInfo.hashCode();
  }

  AuthInfo getAuthInfo() {
    return this.authInfo;
  }

  public PureAuth(AuthInfo authInfo) {
    super();
    this.authInfo = authInfo;
  }

  /**
   * Writes message type 1 and the AuthInfo flags, then host and domain as one byte per char. The
   * host sits at offset 32 and the domain right after it, so for host "PC1" the domain offset is
   * 35.
   */
  void writeNegotiate(PduOutputStream marshaller) throws IOException
  {
    marshaller.beginTrace(decrypt(""));
    String domainName = this.authInfo.getDomain();
    String hostName = AuthInfo.getHostName();
    marshaller.writeStringBytes(decrypt(""), decrypt(""));
    marshaller.writeByte(0, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(1L, decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(getFlags(), decrypt(""), decrypt(""));
    marshaller.writeShort(domainName.length(), decrypt(""), decrypt(""));
    marshaller.writeShort(domainName.length(), decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(32 + hostName.length(), decrypt(""), decrypt(""));
    marshaller.writeShort(hostName.length(), decrypt(""), decrypt(""));
    marshaller.writeShort(hostName.length(), decrypt(""), decrypt(""));
    marshaller.writeUnsignedInt(32L, decrypt(""), decrypt(""));
    marshaller.writeStringBytes(hostName, decrypt(""));
    marshaller.writeStringBytes(domainName, decrypt(""));
    marshaller.endTrace();
  }

  int getFlags() {
    return this.authInfo.getFlags();
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so it can be called
   * inline in the caching expression in desEncryptBlock.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Each char is XORed with one of five keys chosen by its index modulo 5, so applying it twice
   * gives back the input, and the output has the same length as the input.
   */
  private static String decrypt(String encryptedString) {
    char[] buffer = encryptedString.toCharArray();

    for (int ix = 0; ix < buffer.length; ix++) {
      char currentChar = buffer[ix];

      int key;
      switch (ix % 5)
      {
      case 0:
        key = 54;
        break;
      case 1:
        key = 68;
        break;
      case 2:
        key = 88;
        break;
      case 3:
        key = 62;
        break;
      default:
        key = 22;
      }

      buffer[ix] = (char)(currentChar ^ key);
    }

    return new String(buffer);
  }
}
