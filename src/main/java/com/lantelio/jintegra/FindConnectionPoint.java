/*
 * Asks a remote object for the connection point of an outgoing interface: writeBody sends the bind
 * part and then the interface IID, readBody reads the response part, a pointer marker, the object
 * reference and the HRESULT, and getObjRef returns that reference once readBody has run.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IConnectionPointContainer::FindConnectionPoint (opnum 4): asks the object
 * for its connection point of an outgoing interface.
 */
class FindConnectionPoint extends Rpc
{
    Uuid iid;
    StdObjRef objRef;

    FindConnectionPoint(Uuid iid)
    {
        this.iid = iid;
    }

    StdObjRef getObjRef()
    {
        return this.objRef;
    }

    String getRpcName()
    {
        return null;
    }

    void writeBody(PduOutputStream out) throws IOException
    {
        out.beginTrace(getRpcName());
        writeBind(out);
        out.writeUuid(this.iid, null);
        out.endTrace();
    }

    void readBody(PduInputStream in) throws IOException
    {
        in.beginTrace(getRpcName());
        readResponse(in);
        // A zero marker means no reference follows; the value read next is logged and the call
        // fails.
        if (in.readUnsignedInt(null, null) == 0L)
        {
            long code = in.readUnsignedInt(null, null);
            Log.logError(ErrorMessages.translate(ErrorMessages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT, Long.toString(code)));
            throw new RuntimeException(ErrorMessages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT);
        }
        this.objRef = new StdObjRef(false, in);
        long hresult = in.readUnsignedInt(null, null);
        // A nonzero HRESULT still throws even though objRef is already set.
        if (hresult != 0L)
            throw new AutomationException(hresult);
        in.endTrace();
    }

    int getOpnum()
    {
        return 4;
    }
}
