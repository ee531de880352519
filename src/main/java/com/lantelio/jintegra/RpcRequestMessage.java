package com.lantelio.jintegra;

import java.io.IOException;

final class RpcRequestMessage implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    String bindingName;
    String principalName;
    String serverPrincipal;
    long callId;
    AuthMethod target;
    byte[] payload;

    byte[] extraPayload;

    // Number of bytes written by the target's own marshalling
    int bodyLength = 0;

    int getLength() {
        return this.bodyLength;
    }

    RpcRequestMessage(AuthMethod authMethod, long j) {
        this.target = authMethod;
        this.callId = j;
    }

    RpcRequestMessage(PduInputStream inputReader, RpcFrameHeader rpcFrameHeader) throws IOException {
        inputReader.beginTrace(decryptString(""));
        byte[] bArr = new byte[4];
        inputReader.readBytes(bArr, decryptString(""));
        inputReader.beginTrace(decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedByte(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        inputReader.beginTrace(decryptString(""));
        byte[] bArr2 = new byte[8];
        inputReader.readBytes(bArr2, decryptString(""));
        long readUnsignedInt2 = inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        if (readUnsignedInt2 != 3) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU, Long.toString(readUnsignedInt2)));
            return;
        }
        int readUnsignedShort = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int readUnsignedShort3 = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int readUnsignedShort5 = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        long readUnsignedInt5 = inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int readUnsignedShort7 = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        int readUnsignedShort9 = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedShort(decryptString(""), decryptString(""));
        inputReader.readUnsignedInt(decryptString(""), decryptString(""));
        boolean z = readUnsignedInt5 == 52;
        if (z) {
            Log.log(3, decryptString(""));
        }
        boolean z2 = true;
        long j = 0;
        int i5 = 0;
        if (!z) {
            i5 = inputReader.readUnsignedShort(decryptString(""), decryptString(""));
            inputReader.readUnsignedShort(decryptString(""), decryptString(""));
            inputReader.readUnsignedInt(decryptString(""), decryptString(""));
            j = inputReader.readUnsignedInt(decryptString(""), decryptString(""));
            z2 = (j & 1) == 0;
        }
        if ((j & 33554432) != 0) {
            inputReader.readFixedString(8, decryptString(""));
        }
        this.bindingName = z2 ? inputReader.readFixedString(readUnsignedShort5, decryptString("")) : inputReader.readWideChars(decryptString(""), readUnsignedShort5 / 2);
        this.principalName = z2 ? inputReader.readFixedString(readUnsignedShort7, decryptString("")) : inputReader.readWideChars(decryptString(""), readUnsignedShort7 / 2);
        this.serverPrincipal = z2 ? inputReader.readFixedString(readUnsignedShort9, decryptString("")) : inputReader.readWideChars(decryptString(""), readUnsignedShort9 / 2);
        this.payload = new byte[readUnsignedShort];
        inputReader.readBytes(this.payload, decryptString(""));
        this.extraPayload = new byte[readUnsignedShort3];
        inputReader.readBytes(this.extraPayload, decryptString(""));
        if (!z) {
            inputReader.readBytes(new byte[i5], decryptString(""));
        }
        inputReader.endTrace();
        inputReader.endTrace();
        inputReader.endTrace();
    }

    final void writeTo(PduOutputStream marshaller) throws IOException {
        marshaller.beginTrace(decryptString(""));
        new RpcFrameHeader(InternalInstanciator.getObj(this).getValue(8), 0, 0).write(marshaller);
        marshaller.writeBytes(new byte[8], 0, 8, decryptString(""));
        marshaller.beginTrace(decryptString(""));
        marshaller.writeByteChecked(10, decryptString(""), decryptString(""));
        marshaller.writeByteChecked(2, decryptString(""), decryptString(""));
        marshaller.writeByteChecked(0, decryptString(""), decryptString(""));
        marshaller.writeByteChecked(0, decryptString(""), decryptString(""));
        marshaller.writeUnsignedInt(this.callId, decryptString(""), decryptString(""));
        int position2 = marshaller.position();
        this.target.writeTo(marshaller);
        this.bodyLength = marshaller.position() - position2;
        marshaller.endTrace();
        marshaller.endTrace();
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String str) {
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
