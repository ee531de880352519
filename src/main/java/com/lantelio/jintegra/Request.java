/*
 * Holds one RPC call: an operation number and method name, plus either prebuilt stub bytes that
 * writeBody sends as they are or typed parameter values. After a reply, readBody parses it with
 * readResponse and keeps the reader, so getInput hands back the stream from which the results are
 * read.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class Request extends Rpc
{
  public int opNum;
  byte[] stubData;
  public PduInputStream input;
  public String methodName;
  public Param[] paramTypes;
  public Object[] paramValues;

  String getRpcName()
  {
    return this.methodName;
  }

  PduInputStream getInput() {
    return this.input;
  }

  Request(int opNum, byte[] stubData, String methodName, Uuid uuid)
  {
    super.setInterfaceId(uuid);
    this.opNum = opNum;
    this.stubData = stubData;
    this.methodName = methodName;
  }

  /**
   * Null values for array or by-ref parameters become one-element holder arrays that a result can
   * be stored in. This writes into the caller's paramValues array, and only when both arrays are
   * non-empty and the same length.
   */
  Request(String methodName, int opNum, Param[] paramTypes, Object[] paramValues) {
    this.opNum = opNum;
    this.methodName = methodName;
    this.paramTypes = paramTypes;
    this.paramValues = paramValues;
    if ((paramTypes != null) && (paramTypes.length > 0) && (paramValues != null) && (paramValues.length == paramTypes.length))
    {
      for (int i = 0; i < paramTypes.length; i++) {
        if (((paramTypes[i].isArray()) || (paramTypes[i].isByRef())) && (paramValues[i] == null))
        {
          Object[] holder = { null };
          this.paramValues[i] = holder;
        }
      }
    }
  }

  /**
   * Needs stubData, which only the first constructor sets.
   */
  void writeBody(PduOutputStream marshaller) throws IOException {
    marshaller.writeBytes(this.stubData, 0, this.stubData.length, null);
  }

  void readBody(PduInputStream reader) throws IOException {
    reader.beginTrace(this.methodName + decrypt(""));

    readResponse(reader);
    // Kept so callers of getInput read on from where readResponse stopped.
    this.input = reader;
  }

  int getOpnum()
  {
    return this.opNum;
  }

  /**
   * Same positional XOR as in PureAuth, with its own five keys.
   */
  private static String decrypt(String encryptedString) {
    char[] buffer = encryptedString.toCharArray();

    for (int ix = 0; ix < buffer.length; ix++) {
      char currentChar = buffer[ix];

      int key;
      switch (ix % 5)
      {
      case 0:
        key = 29;
        break;
      case 1:
        key = 5;
        break;
      case 2:
        key = 1;
        break;
      case 3:
        key = 46;
        break;
      default:
        key = 27;
      }

      buffer[ix] = (char)(currentChar ^ key);
    }

    return new String(buffer);
  }
}
