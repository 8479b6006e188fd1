/*
 * Keeps one TCP connection to an access node and exchanges framed messages over it. Each frame is
 * an 8-byte header (version 0xFEFC, command, sequence, a zero byte, body length) followed by a
 * JSON body. StartClient opens and registers the channel, and OnConnected queues a signed login.
 * After that, OnRead assembles header then body and dispatches on the command, while outgoing
 * frames are queued by SendData and drained by OnWrite. Results and failures go to a CommCallback,
 * and the public entry points synchronize on the client because they share the read state, mStatus
 * and the write queue.
 */
package com.ralnoria.pushsys;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.thinkure.ValtaBexApplication;

public class AccessNodeClient2 implements EventHandler
{
	/**
	 * Receives every login, push, app-channel, connection and error event; it is read through the
	 * synchronized getter.
	 */
	private CommCallback mCommCallback;
	public static final String _OS_TYPE = "android";
	/**
	 * Command codes carried in the header's command byte; a reply carries the same code as its
	 * request.
	 */
	public static final int _MSG_TYPE_AUTH = 49; 
	public static final int _MSG_TYPE_APPCHANNEL = 50;
	public static final int _MSG_TYPE_PUSHMSG = 51;
	public static final int _MSG_TYPE_HEART = 52;
	private static final String HMAC_SHA1 = "HmacSHA1";
	/**
	 * Body of the frame most recently read in full, decoded as UTF-8; the Wait* parsers read it
	 * from here.
	 */
	private String mMessageBody;
	/**
	 * Outgoing sequence counter; it is reset to 0 on start and incremented before each header, so
	 * the first frame carries 1. As a short it wraps after 32767 to -32768, which writeShort sends
	 * as 0x8000.
	 */
	private short mMessageSequence;
	private String mDevKey;
	/**
	 * Index 0 holds the fixed 8-byte header being read; index 1 holds the body, sized from that
	 * header's length.
	 */
	private ByteBuffer[] mDateBuffer;
	/**
	 * Frame currently being written; it is kept across OnWrite calls until no bytes are left.
	 */
	private ByteBuffer mWriteBuffer;
	private MessageHead mMessageHead;
	/**
	 * Read phase: 0 while filling the header buffer, 1 while filling the body buffer.
	 */
	private int mFlag;
	/**
	 * 0 before StartClient or after CloseClient, 1 once started; incoming frames and heartbeats
	 * are handled only in state 1.
	 */
	private int mStatus;
	/**
	 * Set when login is answered with -707. While it is set, channel errors are not reported and
	 * any login sent carries redirect 0.
	 */
	private boolean mRedirect;
	/**
	 * Frames waiting for OnWrite, in send order.
	 */
	private Queue<ByteBuffer> mWriteQueue;
	private int mAccessNodePort;
	private String mAccessNodeURI;
	/**
	 * False from sending a heartbeat until its reply arrives; SendHeartBeat reports a broken
	 * heartbeat if it is still false at the next beat.
	 */
	private boolean mbHeartBeatRes;
	private int mnHeartBeatTimes;
	/**
	 * 1 after a successful connect; 0 after start or close.
	 */
	public int isConnected = 0;
	private SocketChannel mChannel;

	public AccessNodeClient2(String dev_key, CommCallback call)
	{
		mMessageHead = new MessageHead();
		mbHeartBeatRes = true;
		mnHeartBeatTimes = 0;
		mDateBuffer = new ByteBuffer[2];
		mFlag = 0;
		mRedirect = false;
		mWriteQueue = new LinkedList<ByteBuffer>();
		setmCommCallback(call);
		mDateBuffer[0] = ByteBuffer.allocate(8);
		mDevKey = dev_key;
		mStatus = 0; // not start
	}

	/**
	 * Called when the channel is readable. Each call does one read into the current phase's
	 * buffer, so a frame may span many calls. It returns 0 and handles failures itself by closing
	 * the channel.
	 */
	public synchronized int OnRead(SelectionKey key)
	{
		boolean err_flag = false;
		int count;
	    try
		{
	    	if (0 == mFlag)
	    	{
	    		count = mChannel.read(mDateBuffer[0]);
                // A read of 0 bytes or -1 (end of stream) counts as a channel failure.
                if (count <= 0)
                {
                	err_flag = true; // error happened
                }
                else if (mDateBuffer[0].position() == 8)
                {
                	byte [] dst = new byte [8];
                	((Buffer) mDateBuffer[0]).flip();
                	mDateBuffer[0].get(dst);
                	mMessageHead.fromByteArray(dst);
                	mFlag = 1;
                	// Body buffer sized to the header's length, 0 to 65535 bytes.
                	mDateBuffer[1] = ByteBuffer.allocate (mMessageHead.msg_len);
                	((Buffer) mDateBuffer[0]).clear();
                }
	    	}
	    	else
	    	{
	    		 count = mChannel.read(mDateBuffer[1]);
	             if (count <= 0)
	             {
	            	 err_flag = true; // error happened
 	             }
	             else if (mDateBuffer[1].position() == mMessageHead.msg_len)
	             {
	            	 mFlag = 0;
	            	 ((Buffer) mDateBuffer[1]).flip();
	            	 byte []_t = new byte [mMessageHead.msg_len];
	            	 mDateBuffer[1].get(_t);
	            	 mMessageBody = new String (_t, "utf-8");
	            	 ((Buffer) mDateBuffer[1]).clear();
	                 // A nonzero result, or a thrown parse or validation error, closes the
	                 // connection.
	                 if (0 != _process_message())
	                 {
	                	err_flag = true; 
	                 }
	             }
	    	}
		}
		catch (IOException e)
		{	
			e.printStackTrace();
			err_flag = true;
		} catch (InvalidateMessageException e)
		{
			e.printStackTrace();
			err_flag = true;
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	err_flag = true;
	    }
	    if (err_flag)
	    { // some error happened on channel
	    	try
			{
				mChannel.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			key.cancel();
			// A channel dropped after a -707 redirect is expected, so no error is raised.
			if (! mRedirect)
			{
				getmCommCallback().OnCommunicationError(ERROR_CODE.ERR_CODE_IO_EXCEPTION);
			}
	    }
	    return 0;
	}
	
	/**
	 * Dispatches the frame just read by its command. Frames are ignored unless the client is
	 * started, and unknown commands are dropped. Validation failures surface as exceptions.
	 */
	private int _process_message()
		       throws IOException, InvalidateMessageException
	{
		int re = 0;
		if (mStatus == 1)
		{
			switch (mMessageHead.command)
			{
			case _MSG_TYPE_AUTH:
				AuthenticationResponse res = new AuthenticationResponse ();
				WaitAuthResponse (res);
				if (res.getResult() == 0)
				{
					// auth OK
					getmCommCallback().OnLoginFinish (0);
					mRedirect = false;
				}
				else if (res.getResult() == -707)
				{
					// The redirect value is host:port; for example host:9000 sets the URI to host
					// and the port to 9000. A value without exactly one colon changes neither, but
					// mRedirect is still set.
					String ip = res.getRedirect();
					mRedirect = true;
					String [] tmp = ip.split(":");
					ip = tmp[0];
					if (tmp.length == 2)
					{
						setmAccessNodeURI (ip);
						setmAccessNodePort (Integer.parseInt(tmp [1]));
					}
					getmCommCallback().OnLoginFinish (res.getResult());
				}
				else
				{
					getmCommCallback().OnLoginFinish (res.getResult());
				}
				break;
			case _MSG_TYPE_APPCHANNEL:
				AppChannelResponse res1 = new AppChannelResponse();
				WaitAppChannelResponse(res1);
				getmCommCallback().onAppChannelSetFinish(res1.getResult());
				break;
			case _MSG_TYPE_PUSHMSG:
				// Acknowledges with the server's own sequence before handing the message to the
				// callback.
				MakeSureMessage(mMessageHead.seq);
				getmCommCallback().OnRecvPushMessage (mMessageBody, mMessageHead.seq);
				break;
			case _MSG_TYPE_HEART:
				HeartbeatResponse res2 = new HeartbeatResponse();
				WaitHearbeatResponse(res2);
				ValtaBexApplication.MyLogS("mlog", "myu ", "recv HeartBeatRes");
				// The reply arrived, so the next SendHeartBeat sends a beat instead of reporting a
				// broken link.
				mbHeartBeatRes = true;
				mnHeartBeatTimes = 0;
				break;
			default:
			}
		}
		return re;
	}
	
    /**
     * Queues an acknowledgement frame of the push type. It echoes the given sequence instead of
     * advancing mMessageSequence.
     */
    public void MakeSureMessage(int sequence)
    		    throws IOException
    {
		String msg = _construct_msgack_msgbody ();
		int msg_data_len = msg.length();
		byte [] head = _construct_message_header (_MSG_TYPE_PUSHMSG, sequence, msg_data_len);
		SendRawMessage(head, msg);
    }
  
    /**
     * Builds a JSON object whose timestamp member is the current Unix time in seconds written as a
     * string, e.g. {"timestamp":"1000"}.
     */
    private String _construct_msgack_msgbody () 
    {
    	Map<String, String> data = new HashMap<String, String>();
		Date d = new Date();
		long ts = d.getTime() / 1000;
	    data.put("timestamp", Long.toString(ts));
	    Gson json = new Gson();
	    return json.toJson (data);
	}

	/**
	 * Checks that the current frame is an app-channel reply with version 0xFEFC, parses its body
	 * as a JSON object and copies the integer result member.
	 */
	private void WaitAppChannelResponse (AppChannelResponse res)
			     throws InvalidateMessageException
	{
	    if (mMessageHead == null || mMessageBody == null)
	    {
		    throw(new InvalidateMessageException ("connection problem."));
	    }
	    if (0xFEFC != mMessageHead.version)
	    {
		    throw(new InvalidateMessageException ("message hear version not right."));
	    }
	    if (mMessageHead.command != _MSG_TYPE_APPCHANNEL)
	    {
		    throw(new InvalidateMessageException ("message cmd type not right."+ mMessageHead.command));
	    }
	    String msg_str = mMessageBody;
	    JsonReader jsonReader = new JsonReader(new StringReader(msg_str));
	    JsonObject jObject = null;
	    JsonParser parser = new JsonParser();
	    try
	    {
		    // Any parse error, or a body that is not an object, leaves jObject null, which becomes
		    // InvalidateMessageException below.
		    jObject = parser.parse(jsonReader).getAsJsonObject();
	    }
	    catch (Exception e)
	    {
	    }
	    if (jObject == null)
	    {
	    	throw(new InvalidateMessageException ("message hear version not right."));
	    }
	    res.setResult(jObject.get ("result").getAsInt());
	}

	/**
	 * Does the same checks for a heartbeat reply and reads its long timestamp member.
	 */
	private void WaitHearbeatResponse (HeartbeatResponse res)
		         throws IOException,
		      		    InvalidateMessageException
	{
	    if (mMessageHead == null || mMessageBody == null)
	    {
		    throw(new InvalidateMessageException("connection problem."));
	    }
	    if (0xFEFC != mMessageHead.version)
	    {
		    throw(new InvalidateMessageException("message hear version not right."));
	    }
	    if (mMessageHead.command != _MSG_TYPE_HEART)
	    {
		    throw(new InvalidateMessageException("message cmd type not right."+ mMessageHead.command));
	    }
	    String msg_str = mMessageBody;
	    JsonReader jsonReader = new JsonReader(new StringReader(msg_str));
	    JsonObject jObject = null;
	    JsonParser parser = new JsonParser();
	    try
	    {
		    jObject = parser.parse(jsonReader).getAsJsonObject();
	    }
	    catch (Exception e)
	    {
	    }
	    if (jObject == null)
	    {
	    	throw(new InvalidateMessageException("message hear version not right."));
	    }
	    res.setTimeStamp(jObject.get("timestamp").getAsLong());
	}

	/**
	 * Does the same checks for a login reply. The redirect member is read only when result is
	 * -707, so other replies need not carry it.
	 */
	private void WaitAuthResponse(AuthenticationResponse res)
		         throws IOException,
		                InvalidateMessageException
	{
	    if (mMessageHead == null || mMessageBody == null)
	    {
		    throw(new InvalidateMessageException("connection problem."));
	    }
	    if (0xFEFC != mMessageHead.version)
	    {
		    throw(new InvalidateMessageException("message hear version not right."));
	    }
	    if (mMessageHead.command != _MSG_TYPE_AUTH)
	    {
		    throw(new InvalidateMessageException("message cmd type not right."+ mMessageHead.command));
	    }
	    String msg_str = mMessageBody;
	    JsonReader jsonReader = new JsonReader(new StringReader(msg_str));
	    JsonObject jObject = null;
	    JsonParser parser = new JsonParser();
	    try
	    {
		    jObject = parser.parse(jsonReader).getAsJsonObject();
	    }
	    catch (Exception e)
	    {
	    }
	    if (jObject == null)
	    {
	    	throw(new InvalidateMessageException("message hear version not right."));
	    }
	    res.setResult(jObject.get("result").getAsInt());
	    if (res.getResult() == -707)
	    {
		    res.setRedirect (jObject.get("redirect").getAsString());
	    }
    }
	
	/**
	 * Called when the channel is writable, and does at most one write per call. A partly written
	 * buffer stays in mWriteBuffer for the next call, and a finished one is replaced by the queue
	 * head. An empty queue drops write interest so the selector stops reporting writability.
	 */
	public synchronized int OnWrite(SelectionKey key)
	{
		 boolean err_flag = false;
		 try
		 {
			 if (mWriteBuffer != null)
			 {
				if (! mWriteBuffer.hasRemaining ())
				{
					mWriteBuffer = null;
				}
			 }
			 if (mWriteBuffer == null)
			 {
				 mWriteBuffer = mWriteQueue.poll();
			 }
			 if (mWriteBuffer == null)
			 {
				 // A key canceled after an error must not have its interest set, which would throw
				 // CancelledKeyException.
				 if (key.isValid())
				 {
					 key.interestOps(SelectionKey.OP_READ);
				 }
			 }
			 else
			 {
				 int retWrite = mChannel.write (mWriteBuffer);
				 ValtaBexApplication.MyLog("e","myu","retWrite: "+retWrite);
			 }
		 }
		 catch (IOException e)
		 {
			 e.printStackTrace();
			 err_flag = true;
		 }
		 catch (Exception ee)
		 {
			 err_flag = true;
		 }
		 if (err_flag)
		 { // some error happened on channel
		    	try
				{
					mChannel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				key.cancel();
				if (! mRedirect)
				{
					getmCommCallback().OnCommunicationError(ERROR_CODE.ERR_CODE_IO_EXCEPTION);
				}
		 }
		 return 0;
	}

	/**
	 * Completes the connect. On success it marks the client connected and queues the login, whose
	 * failures are only logged; on failure it releases the key and channel. The callback hears err
	 * either way.
	 */
	@Override
	public synchronized int OnConnected(int err, SelectionKey key)
	{
		if (err == 0)
		{
			isConnected = 1;
			try
	        {
				// The login body says redirect 1 unless a -707 redirect is in progress.
				RequestAccessServer (! mRedirect);
			} catch (InvalidKeyException e)
		    {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			key.cancel();
			try
			{
				mChannel.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		getmCommCallback().OnConnectionFinish (err);
		return err;
	}

	/**
	 * Timer job that sends one heartbeat and reports an I/O failure as an I/O error.
	 */
	private class HeartTask extends TimerTask
	{
		@Override
		public void run()
		{
			try
	        {
				SendHeartBeat ();
			} catch (IOException e)
			{
				e.printStackTrace();
				ProcessCommError (ERROR_CODE.ERR_CODE_IO_EXCEPTION);
			}
		}
	}
	
	/**
	 * Opens a channel, registers it for connect and read with this handler and starts connecting;
	 * completion arrives through OnConnected. It must be called only while stopped, otherwise it
	 * throws StatusException. Returns 0, or -1 after any setup exception, in which case the
	 * channel is closed and mStatus stays 0.
	 */
	public synchronized int StartClient() throws StatusException
	{
	    if (mStatus != 0)
	    {
	    	ValtaBexApplication.MyLogS("mlog", "myu", "StartClient aleady start ");
	    	throw (new StatusException ("aleady start."));
	    }
	    int re = 0;
	    boolean retConnect = false;
	    try
	    {
	    	isConnected = 0;
			mChannel = NioEngine.CreateChannel();
			NioEngine.Instance().RegisterChannel(mChannel, SelectionKey.OP_CONNECT | SelectionKey.OP_READ, this);
			ValtaBexApplication.MyLogS("mlog","PushMessageService2","mAccessNodeURI mAccessNodePort"+mAccessNodeURI+" "+mAccessNodePort);
		 	retConnect = mChannel.connect(new InetSocketAddress(mAccessNodeURI, mAccessNodePort));
		 	ValtaBexApplication.MyLogS("mlog", "myu", "retConnect " + retConnect);
			mChannel.socket().setTcpNoDelay(true);

			// Reset so the first header after a start carries sequence 1.
			mMessageSequence = 0;
		    mStatus = 1;
		    
		    // A fresh connection starts with no heartbeat outstanding.
		    mbHeartBeatRes = true;
			mnHeartBeatTimes = 0;
		} catch (Exception e)
		{
			e.printStackTrace();
			ValtaBexApplication.MyLogS("mlog", "myu", "StartClient exception "+Log.getStackTraceString(e));
			if (mChannel != null)
			{
				try
				{
					mChannel.close();
				} catch (IOException ce)
				{
					ce.printStackTrace();
				}
			}
			re = -1;
		}
	    return re;
	}

	/**
	 * Sends a header-only heartbeat (length 0) if the previous one was answered; otherwise reports
	 * ERR_CODE_HEART_BROKEN and sends nothing. Does nothing unless started.
	 */
	public synchronized void SendHeartBeat ()
			throws IOException
	{
		if (mStatus == 1)
		{
			if (! mbHeartBeatRes)
			{
				// previous heartbeat got no response
				ProcessCommError(ERROR_CODE.ERR_CODE_HEART_BROKEN);
			}
			else
			{
				// send beat 
				byte [] head = _construct_message_header(_MSG_TYPE_HEART, 0);	
				SendRawMessage (head, null);
				mbHeartBeatRes = false;
			}
		}
	}
	
	/**
	 * Queues the header and body as two separate buffers; a null body sends the header alone. Body
	 * bytes come from String.getBytes with the platform default charset.
	 */
	private void SendRawMessage(byte[] head, String msg) 
	{
		SendData(head);
		if (msg != null)
		{
			SendData(msg.getBytes());
		}
	}

	private void SendData(byte[] data) 
	{
		SendData (data, 0, data.length);
	}

	/**
	 * ByteBuffer.wrap does not copy, so the array must stay unchanged until OnWrite has sent it.
	 * The channel is then registered for OP_WRITE through NioEngine. If the channel is closed, the
	 * buffer stays queued until CloseClient clears it.
	 */
	private void SendData(byte[] data, int off, int len) 
	{
		ByteBuffer buffer = ByteBuffer.wrap(data, off, len);
		mWriteQueue.offer(buffer);
		try
		{
			NioEngine.Instance().RegisterChannel(mChannel, SelectionKey.OP_WRITE, this);
		}
		catch (ClosedChannelException e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Stops a started client: closes the channel, drops queued and partly written frames and
     * clears the redirect flag. A stopped client is left unchanged, so repeated calls are
     * harmless.
     */
    public synchronized void CloseClient ()
    {
    	ValtaBexApplication.MyLogS("mlog", "myu", "CloseClient "+mStatus);
    	if (mStatus == 1)
    	{
    		isConnected = 0;
		    mStatus = 0;
		    try
			{
				mChannel.close();
			} catch (IOException e)
			{
				ValtaBexApplication.MyLogS("mlog", "myu", "CloseClient exception "+Log.getStackTraceString(e));
				e.printStackTrace();
			}
		    mWriteQueue.clear();
		    mWriteBuffer = null;
		    
		    mRedirect = false;
    	}
    }
    
    /**
     * Builds {"op_type":op,"appids":[app_id]} and returns null if the writer throws.
     */
    private String _construct_appchannel_msgbody (String app_id, String op)
	{
		String result = null;
		StringWriter json_str = new StringWriter();
		JsonWriter writer = new JsonWriter(json_str);
		try
		{
			writer.beginObject ();
			writer.name("op_type").value(op);
			writer.name("appids");
			    writer.beginArray();
				writer.value(app_id);
				writer.endArray();
			writer.endObject();
			writer.close();
			result = json_str.toString();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Queues an app-channel request; the reply comes back through onAppChannelSetFinish.
     */
    public synchronized void RequestSetAppChannel (String app_id, String op)
    		throws IOException
    {
        String msg = _construct_appchannel_msgbody(app_id, op);
        int msg_data_len = msg.length();
        byte [] head = _construct_message_header(_MSG_TYPE_APPCHANNEL, msg_data_len);
        SendRawMessage(head, msg);
    }
    
    /**
     * Computes HMAC-SHA1 over msg, keyed with the dev key's bytes, and Base64-encodes it on one
     * line (NO_WRAP).
     */
    private String _compute_signature(String msg, String dev_key)
    		throws NoSuchAlgorithmException,
    		       InvalidKeyException
    {
		SecretKeySpec signingKey = new SecretKeySpec(dev_key.getBytes(), HMAC_SHA1);
		Mac mac = Mac.getInstance(HMAC_SHA1);
		mac.init(signingKey);
		byte [] rawHmac = mac.doFinal(msg.getBytes());
		return new String(Base64.encode(rawHmac, Base64.NO_WRAP));
	}
    
    /**
     * Advances the outgoing sequence and builds a header with it.
     */
    private byte [] _construct_message_header(int msgType, int msg_data_len)
    		throws IOException
    {
    	mMessageSequence ++;
		return _construct_message_header (msgType, mMessageSequence, msg_data_len);
	}

	/**
	 * Writes the 8-byte big-endian header: 0xFEFC, type, low 16 bits of sequence, a zero byte, low
	 * 16 bits of length. For example, type 52, sequence 3 and length 0 give FE FC 34 00 03 00 00
	 * 00.
	 */
	private byte[] _construct_message_header(int msgTypePushmsg,
			int sequence, int msg_data_len) throws IOException {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(m);
		d.writeShort(0xFEFC);
        d.writeByte (msgTypePushmsg);
        d.writeShort (sequence);
        d.writeByte (0);
        d.writeShort (msg_data_len);
		return m.toByteArray();
	}
	
	/**
	 * Forwards a code to the callback without touching the channel.
	 */
	public void ProcessCommError (int errorIoException)
	{
		getmCommCallback().OnCommunicationError(errorIoException);
	}

	/**
	 * Timer job that restarts the client, closing it and then starting it against the current URI
	 * and port; any failure is reported as an I/O error.
	 */
	private class RediectTask extends TimerTask
	{
		@Override
		public void run()
		{
			CloseClient();
			try
			{
				if (0 != StartClient())
				{
					ProcessCommError (ERROR_CODE.ERR_CODE_IO_EXCEPTION);
				}
			} catch (StatusException e)
			{
				ProcessCommError (ERROR_CODE.ERR_CODE_IO_EXCEPTION);
				e.printStackTrace();
			}
			catch (Exception e)
			{
				ProcessCommError (ERROR_CODE.ERR_CODE_IO_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues the login frame built from the dev key.
	 */
	private void RequestAccessServer(boolean redirect)
		          throws InvalidKeyException,
		                 NoSuchAlgorithmException, IOException
	{
		String msg = _construct_auth_msgbody(mDevKey, redirect);
		int msg_data_len = msg.length();
		byte [] head = _construct_message_header(_MSG_TYPE_AUTH, msg_data_len);
		SendRawMessage(head, msg);
	}
	
	/**
	 * Builds the login body with dev key, OS, signature, seconds timestamp and redirect flag. The
	 * signature covers "android" plus the same timestamp, e.g. ts 1000 signs "android1000".
	 */
	private String _construct_auth_msgbody(String dev_key, boolean redirect)
		        throws InvalidKeyException, NoSuchAlgorithmException
	{
		Date d = new Date();
		long ts = d.getTime() / 1000;
	    JsonObject json = new JsonObject();
	    json.addProperty("dev_key", dev_key);
	    json.addProperty("dev_os", _OS_TYPE);
	    json.addProperty ("signature", _compute_signature(_OS_TYPE + Long.toString(ts), dev_key));
	    json.addProperty("timestamp", ts);
	    json.addProperty("redirect", redirect ? 1 : 0);
	    return json.toString();
	}

	public synchronized CommCallback getmCommCallback() 
	{
		return mCommCallback;
	}

	public synchronized void setmCommCallback(CommCallback mCommCallback)
	{
		this.mCommCallback = mCommCallback;
	}

	
	/**
	 * OnCommunicationError receives ERROR_CODE values; the others pass on server results, push
	 * data or the connect error code.
	 */
	public interface CommCallback
	{
		void OnCommunicationError(int errCode);
		void OnLoginFinish(int loginResult);
		void OnRecvPushMessage(String pushMsg, int sequence);
		void onAppChannelSetFinish(int result);
		void OnConnectionFinish (int errCode);
	}

	public String getmDevKey() {
		return mDevKey;
	}

	/**
	 * Read when the next login body is built.
	 */
	public void setmDevKey(String mDevKey) {
		this.mDevKey = mDevKey;
	}

	public int getmAccessNodePort() {
		return mAccessNodePort;
	}

	/**
	 * Port and URI are read only by StartClient, so a change applies to the next connection.
	 */
	public void setmAccessNodePort(int mAccessNodePort) {
		this.mAccessNodePort = mAccessNodePort;
	}

	public String getmAccessNodeURI() {
		return mAccessNodeURI;
	}

	public void setmAccessNodeURI(String mAccessNodeURI) {
		this.mAccessNodeURI = mAccessNodeURI;
	}
}
