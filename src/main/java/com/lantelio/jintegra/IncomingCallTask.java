package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

/** Dispatches an incoming call.
 */
final class IncomingCallTask implements Executable
{
	/** The local object exporter. */
	private ObjectProxyRegistry exporter;
	
	/** Stream of data for this call */
	private PduInputStream requestStream;
	
	/** The buffer to write the reply to */
	private PduOutputStream replyBuffer;
	
	/** The operation number */
	private int opnum;
	
	/** The call ID of this task */
	private long requestId;
	
	/** The presentation context ID of this task */
	private int contextId;
	
	/** The IPID of this Task */
	private Uuid ipid;
	
	/** The length of the authentication data, or 0 */
	private int authLength;
		
	/** The CausalityID to propagate */
	private Uuid activityId;
	
	/** The pdu connection to send the response on */
	private PduConnection responder;
	
	/** The credentials of the caller. */
	CallerCredentials credentials;
	
	/** True if calls should be scheduled by the thread context of the target
	 *  object instead of the activity id. */
	private static boolean useThreadContext = FeatureFlags.useThreadContext();
	
	
	
	IncomingCallTask(ObjectProxyRegistry exporter, PduConnection responder, PduInputStream requestStream, PduOutputStream replyBuffer, int opnum, long requestId, int contextId, Uuid ipid, Uuid activityId, int authLength, CallerCredentials credentials)
	{
		this.responder = responder;
		this.exporter = exporter;
		this.requestStream = requestStream;
		this.replyBuffer = replyBuffer;
		this.opnum = opnum;
		this.requestId = requestId;
		this.contextId = contextId;
		this.ipid = ipid;
		this.activityId = activityId;
		this.authLength = authLength;		
		this.credentials = credentials;
	}
	
	private IncomingCallTask()
	{
	}

	/** Called by the scheduler to run this call. */
	public void execute()
	{
		handleRequest();
	}

    /** Decodes the request, dispatches it, and encodes and sends the
     *  appropriate response back.
     */
	private void handleRequest()
	{
		try
		{        
            replyBuffer.setAlignmentEnabled(true);

			AutomationException asex = null;
			
			if (ipid == null)
			{
				Log.log(Log.LEVEL_ERROR,ErrorMessages.RECEIVED_A_REQUEST_WITH_NO_IPID);
				throw new HResultException(0x80010113L);		
			}
            
            CausalityTracker.setCurrentUuid(activityId);
            
			Log.log(Log.LEVEL_DEBUG,xorDecode("")+ipid+xorDecode("")+opnum);
            
            if (ipid.equals(ObjectProxyRegistry.getLocalUuid()))
            {
                switch (opnum)
                {
                    case 3:
                       exporter.handleQueryInterface(requestStream, replyBuffer);
                       break;

                    case 4:
                        exporter.handleAddRef(requestStream, replyBuffer);
                        break;

                    case 5:
                        exporter.handleRelease(requestStream, replyBuffer);
                        break;
                        
                    default:
                        Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD,Integer.toString(opnum)));
                        throw new HResultException(0x000006D1); // RPC_S_PROCNUM_OUT_OF_RANGE	            
                }
            }
            else
            {
                ExportedObject target = ObjectProxyRegistry.getByIpid(ipid);
        
                if (target == null)
                {
                    Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID,ipid,Integer.toString(opnum)));
                    Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.OBJECT_EXPORTER_IPID_IS,ObjectProxyRegistry.getLocalUuid()));
                    throw new HResultException(0x80010113L);
                }        

                asex = target.dispatchInvoke(requestStream, replyBuffer, ipid, opnum);
            }
			
			// If there is Authentication Information
            long authContextId = 0L;
			if (authLength != 0)
			{
                authContextId = readAuthTrailer(requestStream);
			}
	
			// Take the return buffer and create the actual RPC reply as a new
			// stream.
			byte[] returnBuffer = replyBuffer.toByteArray();
			
			replyBuffer = replyBuffer.createChild();     
            replyBuffer.setAlignmentEnabled(true);
	
			PduConnection.writeFault(replyBuffer, asex);					
            replyBuffer.writeBytes(returnBuffer, 0, returnBuffer.length, null);
            
			responder.sendFragments(replyBuffer, requestId, contextId, authContextId);
		}
		catch (HResultException hre)
		{		
			responder.sendReply(hre, requestId, contextId);
		}
		catch (IOException ioe)
		{
			Log.log(Log.LEVEL_ERROR,ErrorMessages.translate(ErrorMessages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST,ioe));
		}
        finally
        {
            CausalityTracker.clearCurrentUuid();
        }
	}	
	
	/** Skips the remaining request data and reads the authentication
	 * verifier that follows it. Returns the auth context id.
     * 
     * @param requestStream The stream to read from
	 */
	long readAuthTrailer(PduInputStream requestStream) throws IOException
	{        
        requestStream.beginTrace(xorDecode(""));
        
        // everything except the last 24 bytes is skipped
        int privLength = requestStream.bytesAvailable() - 24;
        
        if (privLength < 0)
        {
            Log.logError(ErrorMessages.NOT_ENOUGH_DATA_IN_PDU);
            throw new IOException(ErrorMessages.NOT_ENOUGH_DATA_IN_PDU);
        }
        
        requestStream.readBytes(new byte[privLength],xorDecode(""));  // The private data to skip
        
        // Buffer: RPC_(C|S)_AUTH_VERIFIER

        // first byte : auth_type
        int type = requestStream.readUnsignedByte(xorDecode(""), xorDecode(""));
        if (type != RpcBindPdu.authType)
        {
            Log.logError(ErrorMessages.translate(ErrorMessages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, type));
        }
        requestStream.readUnsignedByte(xorDecode(""), xorDecode(""));  // 1 byte : auth_level
        requestStream.readUnsignedByte(xorDecode(""), xorDecode(""));  // 1 byte : auth_pad_length
        requestStream.readUnsignedByte(xorDecode(""), xorDecode(""));
        long authContextId = requestStream.readUnsignedInt(xorDecode(""), xorDecode("")); // Context_id
        requestStream.readBytes(new byte[16],xorDecode(""));  // 16 byte : The signature (we'll ignore it)

        requestStream.endTrace();
        return authContextId;
	}
    
	static void dispatchRequest(IncomingCallTask task)
	{
        Object threadContext = null;
        if (useThreadContext)
        {
            ObjectProxy proxy = ObjectProxyRegistry.getByIpid(task.ipid);
            if (proxy == null)
            {
                threadContext = task.activityId;
            }
            else
            {
                threadContext = proxy.getThreadContext();
            }
        }
        else
        {
            threadContext = task.activityId;
        }
        
        Log.logDebug(xorDecode("")+threadContext);
    
        // schedule the call, rejecting it if the scheduler refuses
        if (!Dispatch.getExecutor().executeOnce(task, threadContext, task.credentials))
        {
            try
            {
                task.responder.sendReply(new HResultException(0x80010001L), task.requestId, task.contextId);
            }
            catch (Throwable t)
            {
                Log.logError(ErrorMessages.translate(ErrorMessages.EXCEPTION_REJECTING_CALL,t));
            }
        }
    }

	/** Does a simple xor decoding on a string
	 * @param in an encoded string
	 * @return an un-encoded string
	 */
	private static String xorDecode(String in)
	{
		int[] key = {102, 71, 102, 24, 69};
		char[] ca = in.toCharArray();
		int len = ca.length;
		for (int i=0; i<len; i++)
		{
			ca[i] = (char) (ca[i] ^ key[i % key.length]); 
		}
		return new String(ca);
	}
}
