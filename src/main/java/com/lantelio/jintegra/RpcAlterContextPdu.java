/*
 * Alter-context variant of the bind PDU: it reuses the parent's body layout and reading path, but
 * stamps its frame header with common value 6 instead of 3. It also replaces the auth trailer with
 * a fixed block whose byte count it records in authLength.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAlterContextPdu extends RpcBindPdu {
  RpcAlterContextPdu(Uuid id,
    int version,
    RpcConnectionInfo ci
  ) {
    // No auth method is passed, so the parent's private auth field stays null for PDUs built this
    // way.
    super(id, version, ci, null);
  }

  String getPduName() {
    return xorString2("");
  }

  void writeHeader(
    PduOutputStream wtr,
    long callId
  ) throws IOException {
    IRpcCommonHeader common =
      InternalInstanciator.getObj(this);
    RpcFrameHeader header = new RpcFrameHeader(common.getValue(6), 0, callId);
    header.write(wtr);
  }

  /**
   * The caller must already have consumed the frame header; unlike the parent's reading
   * constructor, no packet type check happens here.
   */
  RpcAlterContextPdu(
    PduInputStream rdr,
    RpcFrameHeader header
  ) throws IOException {
    rdr.beginTrace(getPduName());
    readBody(rdr, header);
    rdr.endTrace();
  }

  void writeAuthTrailer(PduOutputStream wtr) throws IOException {
    wtr.beginTrace(xorString2(""));
    int start = wtr.position();
    wtr.writeStringBytes(
      xorString2(""),
      xorString2("")
    );
    wtr.writeByte(
      0,
      xorString2(""),
      xorString2("")
    );
    wtr.writeUnsignedInt(
      3L,
      xorString2(""),
      xorString2("")
    );

    // A 52-byte block, all zero except byte 40, which is set to 0x17.
    byte[] authenticateFields = new byte[52];
    authenticateFields[40] = 0x17;
    wtr.writeBytes(
      authenticateFields,
      0,
      authenticateFields.length,
      xorString2("")
    );

    wtr.endTrace();
    authLength = wtr.position() - start;
  }

  /**
   * Each char is XORed with a key picked by its index mod 5, so index 6 uses 0x29; applying it
   * twice restores the input.
   */
  private static String xorString2(String s) {
    char[] ca = s.toCharArray();
    int j = ca.length;
    for (int i = 0; i < j; i++) {
      char c = ca[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 0x65);
          break;
        case 1:
          c = (char) (c ^ 0x29);
          break;
        case 2:
          c = (char) (c ^ 0x64);
          break;
        case 3:
          c = (char) (c ^ 0x7D);
          break;
        case 4:
          c = (char) (c ^ 0x7F);
          break;
      }
      ca[i] = c;
    }
    return new String(ca);
  }
}
