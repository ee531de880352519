/*
 * Encodes and decodes a connection-oriented RPC bind PDU carrying one interface context. The
 * building constructor copies the call, context and association ids from RpcConnectionInfo.
 * writeTo then emits the frame header through the overridable writeHeader, the fixed fragment
 * sizes, a single context pairing the interface with ndrSyntaxId, and, for a real auth method, an
 * auth section via writeAuthTrailer. Reading runs readHeader to check the packet type and readBody
 * to fill the fields, keeping only the first context and parsing any auth section. Subclasses
 * override getPduName, writeHeader and writeAuthTrailer, and authLength is set either from a read
 * header or by measuring the written trailer.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RpcBindPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
  static final int authType = 10;

  /**
   * writeTo always sends these fragment sizes; the maxXmitFragSize and maxRecvFragSize fields
   * below are filled only when reading.
   */
  private static final int xmitFragSize = 5840;

  private static final int recvFragSize = 5840;

  /**
   * Transfer syntax written with version 2 in every outgoing context; it is built once when the
   * class loads.
   */
  private static final Uuid ndrSyntaxId = new Uuid(xorString(""));

  private static final int authLevel = 2;

  private Uuid interfaceUuid;

  private int interfaceVersion;

  private long callId;

  private long authContextId;

  private int contextId;

  private long assocGroupId;

  private AuthMethod auth;

  Uuid syntaxId;

  int maxXmitFragSize;

  int maxRecvFragSize;

  long flags;

  /**
   * Zero until readBody copies it from the header or writeAuthTrailer measures the bytes it wrote.
   */
  int authLength = 0;

  Uuid getSyntaxId() {
    return syntaxId;
  }

  long getFlags() {
    return flags;
  }

  long getAssocGroupId() {
    return assocGroupId;
  }

  int getMaxXmitFragSize() {
    return maxXmitFragSize;
  }

  int getMaxRecvFragSize() {
    return maxRecvFragSize;
  }

  Uuid getInterfaceUuid() {
    return interfaceUuid;
  }

  int getInterfaceVersion() {
    return interfaceVersion;
  }

  long getAuthContextId() {
    return authContextId;
  }

  long getCallId() {
    return callId;
  }

  /**
   * Parses the frame header, then logs and throws a RuntimeException unless its packet type equals
   * common value 3.
   */
  RpcFrameHeader readHeader(PduInputStream rdr) throws IOException {
    RpcFrameHeader header = new RpcFrameHeader(rdr);
    IRpcCommonHeader common =
      InternalInstanciator.getObj(this);
    if (header.getPacketType() != common.getValue(3)) {
      Log.logError(ErrorMessages.translate(
        ErrorMessages.RPC_EXPECTED_BIND_BUT_GOT,
        Integer.toString(header.getPacketType())
      )
      );
      throw new RuntimeException(ErrorMessages.translate(
        ErrorMessages.EXPECTED_BIND_BUT_GOT,
        Integer.toString(header.getPacketType())
      )
      );
    }
    return header;
  }

  /**
   * Reads fields in wire order, so the sequence of reads must not change: the fragment sizes and
   * association group, then the context list, then the auth section when the header reports a
   * nonzero auth length. Each beginTrace needs a matching endTrace.
   */
  void readBody(
    PduInputStream rdr,
    RpcFrameHeader header
  ) throws IOException {
    callId = header.getCallId();
    authLength = header.getAuthLength();

    maxXmitFragSize = rdr.readShort(
      xorString(""),
      xorString("")
    );
    maxRecvFragSize = rdr.readShort(
      xorString(""),
      xorString("")
    );
    assocGroupId = rdr.readInt(
      xorString(""),
      xorString("")
    );

    rdr.beginTrace(xorString(""));
    // Context count; the first context below is read whatever this value is, and the loop skips
    // the rest, so a count of 3 gives one kept context and two discarded.
    int nCtx = rdr.readByte(
      xorString(""),
      xorString("")
    );
    int temp = rdr.readByte(
      xorString(""),
      xorString("")
    );
    rdr.readShort(
      xorString(""),
      xorString("")
    );

    rdr.beginTrace(xorString(""));

    contextId = rdr.readShort(
      xorString(""),
      xorString("")
    );

    temp = rdr.readByte(
      xorString(""),
      xorString("")
    );
    // Both the first and the later contexts must carry 1 in this byte, the same value writeTo
    // emits; anything else logs and throws.
    if (temp != 1) {
      Log.logError(ErrorMessages.RPC_BIND_PROTOCOL_ERROR);
      throw new RuntimeException(ErrorMessages.RPC_BIND_ERROR);
    }

    rdr.readByte(
      xorString(""),
      xorString("")
    );
    rdr.beginTrace(xorString(""));

    syntaxId = rdr.readUuid(
      xorString(""),
      xorString("")
    );
    rdr.readInt(
      xorString(""),
      xorString("")
    );
    rdr.beginTrace(xorString(""));
    interfaceUuid = rdr.readUuid(
      xorString(""),
      xorString("")
    );
    interfaceVersion = rdr.readInt(
      xorString(""),
      xorString("")
    );
    // Closes the four trace scopes opened for the list, the context and the two syntax entries.
    rdr.endTrace();
    rdr.endTrace();
    rdr.endTrace();
    rdr.endTrace();

    // The remaining context elements are read and discarded
    for (int c = 1; c < nCtx; c++) {
      rdr.beginTrace(xorString(""));
      rdr.readShort(
        xorString(""),
        xorString("")
      );
      temp = rdr.readByte(
        xorString(""),
        xorString("")
      );
      if (temp != 1) {
        Log.logError(ErrorMessages.RPC_BIND_PROTOCOL_ERROR);
        throw new RuntimeException(ErrorMessages.RPC_BIND_ERROR);
      }
      rdr.readByte(
        xorString(""),
        xorString("")
      );
      rdr.beginTrace(xorString(""));
      rdr.readUuid(
        xorString(""),
        xorString("")
      );
      rdr.readInt(
        xorString(""),
        xorString("")
      );
      rdr.beginTrace(xorString(""));
      rdr.readUuid(
        xorString(""),
        xorString("")
      );
      rdr.readInt(
        xorString(""),
        xorString("")
      );
      rdr.endTrace();
      rdr.endTrace();
      rdr.endTrace();
      rdr.endTrace();
    }
    // Auth section layout: four single bytes, the auth context id, a 7-char fixed string,
    // alignment to a 4-byte boundary, an ignored int, and then the flags that decide which
    // optional fields follow.
    if (authLength != 0) {
      rdr.beginTrace(xorString(""));
      rdr.readByte(
        xorString(""),
        xorString("")
      );
      rdr.readByte(
        xorString(""),
        xorString("")
      );
      rdr.readByte(
        xorString(""),
        xorString("")
      );
      rdr.readByte(
        xorString(""),
        xorString("")
      );
      authContextId = rdr.readInt(
        xorString(""),
        xorString("")
      );
      rdr.readFixedString(
        7,
        xorString("")
      );
      rdr.alignTo(4);
      rdr.readInt(
        xorString(""),
        xorString("")
      );
      flags = rdr.readInt(
        xorString(""),
        xorString("")
      );
      int domainLength = 0;
      int workstationLength = 0;
      boolean hasVersion = false;
      // Bit 0x2000000 is consumed here and cleared from the stored flags
      if ((flags & 0x2000000) != 0) {
        hasVersion = true;
        flags &= ~0x2000000;
      }
      // With 0x1000 set, the domain length is read and two more values are skipped; without it the
      // length stays 0.
      if ((flags & 0x1000) != 0) {
        domainLength = rdr.readShort(
          xorString(""),
          xorString("")
        );
        rdr.readShort(
          xorString(""),
          xorString("")
        );
        rdr.readInt(
          xorString(""),
          xorString("")
        );
      }
      if ((flags & 0x2000) != 0) {
        workstationLength = rdr.readShort(
          xorString(""),
          xorString("")
        );
        rdr.readShort(
          xorString(""),
          xorString("")
        );
        rdr.readInt(
          xorString(""),
          xorString("")
        );
      }
      // The optional 8-byte field comes before both strings, and the workstation string is read
      // before the domain string, whatever order their length fields had.
      if (hasVersion) {
        rdr.readFixedString(
          8,
          xorString("")
        );
      }
      rdr.readFixedString(
        workstationLength,
        xorString("")
      );
      rdr.readFixedString(
        domainLength,
        xorString("")
      );
      rdr.endTrace();
    }
  }

  RpcBindPdu() {
  }

  /**
   * Reads a whole bind PDU from the stream: the header checked through readHeader, then the body.
   */
  RpcBindPdu(PduInputStream rdr) throws IOException {
    rdr.beginTrace(getPduName());
    RpcFrameHeader header = readHeader(rdr);
    IRpcCommonHeader common =
      InternalInstanciator.getObj(this);
    if (header.getPacketType() != common.getValue(3)) {
      Log.logError(ErrorMessages.translate(
        ErrorMessages.RPC_EXPECTED_BIND_BUT_GOT,
        Integer.toString(header.getPacketType())
      )
      );
      throw new RuntimeException(ErrorMessages.translate(
        ErrorMessages.EXPECTED_BIND_BUT_GOT,
        Integer.toString(header.getPacketType())
      )
      );
    }
    readBody(rdr, header);
    rdr.endTrace();
  }

  /**
   * Builds an outgoing PDU; cinfo must be non-null and supplies the call id, auth context id,
   * association group and the context id mapped to this interface. With auth null or a NullAuth,
   * writeTo emits no auth section.
   */
  RpcBindPdu(Uuid id,
    int version,
    RpcConnectionInfo cinfo,
    AuthMethod auth) {
    interfaceUuid = id;
    interfaceVersion = version;
    callId = cinfo.getCallId();
    authContextId = cinfo.getAuthContextId();
    contextId = cinfo.getContextId(id);
    assocGroupId = cinfo.getAssocGroupId();
    this.auth = auth;
  }

  final int getAuthLength() {
    return authLength;
  }

  /**
   * Overridable so subclasses can stamp a different packet type; the bind uses common value 3, the
   * same value readHeader accepts.
   */
  void writeHeader(
    PduOutputStream wtr,
    long callId
  ) throws IOException {
    IRpcCommonHeader common =
      InternalInstanciator.getObj(this);
    RpcFrameHeader header = new RpcFrameHeader(common.getValue(3), 0, callId);
    header.write(wtr);
  }

  String getPduName() {
    return xorString("");
  }

  /**
   * Sends the fixed fragment sizes rather than any values read from a peer, and uses the callId
   * field for the header.
   */
  final void writeTo(
    PduOutputStream wtr
  ) throws IOException {
    wtr.beginTrace(getPduName());
    writeHeader(wtr, callId);

    wtr.writeShort(
      xmitFragSize,
      xorString(""),
      xorString("")
    );
    wtr.writeShort(
      recvFragSize,
      xorString(""),
      xorString("")
    );

    wtr.writeUnsignedInt(
      assocGroupId,
      xorString(""),
      xorString("")
    );

    wtr.beginTrace(xorString(""));
    // Context count of 1, so exactly one context follows.
    wtr.writeByte(
      1,
      xorString(""),
      xorString("")
    );

    wtr.writeByte(
      0,
      xorString(""),
      xorString("")
    );
    wtr.writeShort(
      0,
      xorString(""),
      xorString("")
    );

    wtr.beginTrace(xorString(""));
    wtr.writeShort(
      contextId,
      xorString(""),
      xorString("")
    );
    wtr.writeByte(
      1,
      xorString(""),
      xorString("")
    );
    wtr.writeByte(
      0,
      xorString(""),
      xorString("")
    );
    wtr.beginTrace(xorString(""));

    wtr.writeUuid(
      interfaceUuid,
      xorString("")
    );
    wtr.writeUnsignedInt(
      (long) interfaceVersion,
      xorString(""),
      xorString("")
    );
    wtr.beginTrace(xorString(""));
    wtr.writeUuid(
      ndrSyntaxId,
      xorString("")
    );
    wtr.writeUnsignedInt(
      2L,
      xorString(""),
      xorString("")
    );
    // These four endTrace calls balance the scopes opened for the list, the context, the interface
    // and the transfer syntax.
    wtr.endTrace();
    wtr.endTrace();
    wtr.endTrace();
    wtr.endTrace();
    // The auth section is written only for a non-null auth that is not a NullAuth; otherwise
    // authLength keeps its current value.
    if (auth != null && !(auth instanceof NullAuth)) {
      wtr.beginTrace(xorString(""));
      wtr.writeByte(
        authType,
        xorString(""),
        xorString("")
      );
      wtr.writeByte(
        authLevel,
        xorString(""),
        xorString("")
      );
      wtr.writeByte(
        0,
        xorString(""),
        xorString("")
      );
      wtr.writeByte(
        0,
        xorString(""),
        xorString("")
      );
      wtr.writeUnsignedInt(
        authContextId,
        xorString(""),
        xorString("")
      );
      writeAuthTrailer(wtr);
      wtr.endTrace();
    }
  }

  /**
   * Delegates the trailer bytes to the auth method and records their count; for example, a start
   * position of 72 and an end of 112 give authLength 40.
   */
  void writeAuthTrailer(PduOutputStream wtr) throws IOException {
    int start = wtr.position();
    auth.write(wtr);
    authLength = wtr.position() - start;
  }

  /**
   * XORs each char with one of five keys picked by index mod 5, so the transform is its own
   * inverse.
   */
  private static String xorString(String s) {
    char[] ca = s.toCharArray();
    int j = ca.length;
    for (int i = 0; i < j; i++) {
      char c = ca[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 0x44);
          break;
        case 1:
          c = (char) (c ^ 0x5E);
          break;
        case 2:
          c = (char) (c ^ 0x1F);
          break;
        case 3:
          c = (char) (c ^ 0x2A);
          break;
        case 4:
          c = (char) (c ^ 0x6D);
          break;
      }
      ca[i] = c;
    }
    return new String(ca);
  }
}
