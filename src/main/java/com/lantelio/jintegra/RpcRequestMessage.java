/*
 * Holds one authentication message in either direction. The parsing constructor reads a 4-byte
 * pad, four single bytes and an unsigned int, then a message with an 8-byte signature and type 3.
 * From that message it pulls the domain, user and workstation names and the LM and NT response
 * bytes. The other constructor keeps an AuthMethod and a context id for writeTo. writeTo writes a
 * frame header, padding and a short trailer, lets the AuthMethod marshal the body, and records the
 * body size for getLength.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcRequestMessage implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    String domain;
    String user;
    String workstation;
    long authContextId;
    /**
     * Set only by the sending constructor; writeTo hands the message body to it.
     */
    AuthMethod target;
    byte[] lmResponse;

    byte[] ntResponse;

    // Number of bytes written by the target's own marshalling
    int bodyLength = 0;

    int getLength() {
        return this.bodyLength;
    }

    /**
     * Used for sending: writeTo needs both values, while the name and response fields stay null.
     */
    RpcRequestMessage(AuthMethod authMethod, long authContextId) {
        this.target = authMethod;
        this.authContextId = authContextId;
    }

    RpcRequestMessage(PduInputStream inputReader, RpcFrameHeader rpcFrameHeader) throws IOException {
        inputReader.beginTrace(decryptString(""));
        byte[] pad = new byte[4];
        inputReader.readBytes(pad, decryptString(""));
        inputReader.beginTrace(decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        inputReader.beginTrace(decryptString(""));
        byte[] signature = new byte[8];
        inputReader.readBytes(signature, decryptString(""));
        long messageType = inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        // Any type other than 3 is logged, and parsing stops with every name and response field
        // still null.
        if (messageType != 3) {
            Log.logError(ErrorMessages.translate(ErrorMessages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU, Long.toString(messageType)));
            return;
        }
        // Five 8-byte descriptors follow, for LM, NT, domain, user and workstation in that order.
        // Each holds an unsigned short length, an unsigned short and an unsigned int offset; only
        // the lengths and the domain offset are kept.
        int lmLength = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int ntLength = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int domainLength = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        long domainOffset = inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int userLength = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int workstationLength = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        // The fixed part read so far is 8 + 4 + 5 × 8 = 52 bytes. A domain offset of 52 therefore
        // means no session-key descriptor or flags field comes before the data; in that case
        // strings are read as OEM and no extra bytes are skipped.
        boolean noFlags = domainOffset == 52;
        if (noFlags) {
            Log.log(Log.LEVEL_DEBUG, decryptString(""));
        }
        boolean oem = true;
        long flags = 0;
        int sessionKeyLength = 0;
        if (!noFlags) {
            sessionKeyLength = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
            inputReader.readUnsignedShort(decryptString(""), decryptString(""));
            inputReader.readUnsignedInt(decryptString(""), decryptString(""));
            flags = inputReader.readUnsignedInt(decryptString(""), decryptString(""));
            // Flag bit 1 set selects wide-character strings; when it is clear, strings are OEM
            // byte strings.
            oem = (flags & 1) == 0;
        }
        // When bit 0x02000000 is set, 8 more bytes come before the data; they are read and
        // dropped.
        if ((flags & 33554432) != 0) {
            inputReader.readFixedString(8, decryptString(""));
        }
        // Wide strings use two bytes per character, so a domain length of 12 reads 6 characters.
        // Strings, responses and the session key are read back to back in this order, and only the
        // domain offset was kept, so the data must be laid out in exactly this sequence.
        this.domain = oem ? inputReader.readFixedString(domainLength, decryptString("")) : inputReader.readWideChars(decryptString(""), domainLength / 2);
        this.user = oem ? inputReader.readFixedString(userLength, decryptString("")) : inputReader.readWideChars(decryptString(""), userLength / 2);
        this.workstation = oem ? inputReader.readFixedString(workstationLength, decryptString("")) : inputReader.readWideChars(decryptString(""), workstationLength / 2);
        this.lmResponse = new byte[lmLength];
        inputReader.readBytes(this.lmResponse, decryptString(""));
        this.ntResponse = new byte[ntLength];
        inputReader.readBytes(this.ntResponse, decryptString(""));
        if (!noFlags) {
            inputReader.readBytes(new byte[sessionKeyLength], decryptString(""));
        }
        // These three endTrace calls close the three traces opened above.
        inputReader.endTrace();
        inputReader.endTrace();
        inputReader.endTrace();
    }

    final void writeTo(PduOutputStream marshaller) throws IOException {
        marshaller.beginTrace(decryptString(""));
        new RpcFrameHeader(InternalInstanciator.getObj(this).getValue(8), 0, 0).write(marshaller);
        // After the frame header come 8 zero bytes, then the authType byte, three fixed bytes and
        // the context id, all before the body.
        marshaller.writeBytes(new byte[8], 0, 8, decryptString(""));
        marshaller.beginTrace(decryptString(""));
        marshaller.writeByteChecked(RpcBindPdu.authType, decryptString(""), decryptString(""));
        marshaller.writeByteChecked(2, decryptString(""), decryptString(""));
        marshaller.writeByteChecked(0, decryptString(""), decryptString(""));
        marshaller.writeByteChecked(0, decryptString(""), decryptString(""));
        marshaller.writeUnsignedInt(this.authContextId, decryptString(""), decryptString(""));
        // Measuring the position before and after the target writes gives its byte count: from 40
        // to 96 yields 56. getLength returns 0 until this has run.
        int position2 = marshaller.position();
        this.target.writeTo(marshaller);
        this.bodyLength = marshaller.position() - position2;
        marshaller.endTrace();
        marshaller.endTrace();
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String str) {
        // Keys cycle by character index modulo 5, as in the other helpers.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 29;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }
}
