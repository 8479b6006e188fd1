/*
 * Keeps a TCP connection to an access node and exchanges framed messages with it: each frame is an
 * 8-byte header (version, command, sequence, remark, body length) followed by a JSON body. A
 * background RecvThread reads frames and routes them. Push messages go to the CommCallback, and
 * all other responses go into a single shared slot guarded by lock, where a blocked request call
 * picks them up. StartClient must run before RequestAccessServer. A successful authentication
 * starts a 40-second heartbeat whose missed reply, like any read or parse failure, is reported
 * through OnCommunicationError and closes the connection.
 */
package com.ralnoria.pushsys;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccessNodeClient {
	
	/**
	 * Sent as dev_os in the auth body and also used as the prefix of the string that is signed.
	 */
	public static final String _OS_TYPE = "pc-windows";
	
	private int mAccessNodePort;
	
	private String mAccessNodeURI;	
	
	private Socket m_Socket;
	
	/**
	 * Upper bound in milliseconds that _wait_response blocks for a reply before the caller sees an
	 * empty slot.
	 */
	private static final long _MSG_RES_TIMEOUT = 15000;
	
	/**
	 * Reset to 0 by StartClient and incremented before each request header, so the first request
	 * carries sequence 1; after 32767 it wraps to -32768, which writeShort sends as 32768.
	 */
	private short mMessageSequence;
	
	/**
	 * Monitor for the response slot (mMessageHead, mMessageBody, mbResponseReady), so only one
	 * request or heartbeat send is in progress at a time.
	 */
	private Object lock = new Object();
	
	public static final int _MSG_TYPE_AUTH = 49;
	
	public static final int _MSG_TYPE_APPCHANNEL = 50;
	
	public static final int _MSG_TYPE_PUSHMSG = 51;
	
	public static final int _MSG_TYPE_HEART = 52;
	
	/**
	 * Together with mMessageBody this is the one-entry mailbox filled by the receive thread; null
	 * in both means a timeout or a communication error.
	 */
	private MessageHead mMessageHead;
	
	private String mMessageBody;
	
	private Timer mHeartBeatTimer;
	
	private RecvThread mRecvThread;
	
	/**
	 * 0 when closed and 1 when connected; the receive thread polls while it is 0.
	 */
	private int mStatus;
	
	private CommCallback mCommCallback;
	
	/**
	 * Cleared when a heartbeat is sent and set when its reply arrives, so a still-false value at
	 * the next tick means the previous beat went unanswered.
	 */
	private boolean mbHeartBeatRes = true;
	
	/**
	 * Set by the receive thread or by ProcessCommError so that _wait_response can tell a real
	 * wake-up from a spurious one.
	 */
	private boolean mbResponseReady = false;

	@Override
	protected void finalize() throws Throwable {
		if(mRecvThread!=null)
		{
			mRecvThread.StopThread();
			mRecvThread = null;
		}
	    super.finalize();
	}
	
	/**
	 * Only a connected client closes its socket and cancels its timer; the receive thread is left
	 * running and falls back to polling. A read that is blocked on the closed socket throws, so
	 * the receive thread also reports error -1.
	 */
	public synchronized void CloseClient()
	{
		if(mStatus == 1)
		{
			try {
				if(m_Socket!=null)
					m_Socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mStatus = 0;
			if(mHeartBeatTimer!=null)
			{
				// A cancelled Timer cannot be reused, so it is dropped here and StartClient
				// creates a new one.
				mHeartBeatTimer.cancel();
				mHeartBeatTimer = null;
			}
		}
		m_Socket = null;
	}
	
	/**
	 * readFully blocks until exactly msg_len bytes arrive and decodes them with the platform
	 * charset; a length of 0 yields an empty string, while an I/O error yields null.
	 */
	private String _wait_msg_body(int msg_len)
	{
		byte buf[];
		String msg_body = null;
		try {
			InputStream in = m_Socket.getInputStream();
			DataInputStream dis  = new DataInputStream(in);
			
			buf = new byte[msg_len];
			dis.readFully(buf);
			msg_body = new String(buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return msg_body;
	}
	
	/**
	 * Reads the 8-byte header in big-endian order: 2+1+2+1+2 bytes, matching what
	 * _construct_message_header writes.
	 */
	private MessageHead _wait_msg_header()
	{
		MessageHead h = null;
		try {
			InputStream in = m_Socket.getInputStream();
			DataInputStream dis  = new DataInputStream(in);

			h = new MessageHead();
			h.version = dis.readUnsignedShort();
			h.command = dis.readByte();
			h.seq = dis.readUnsignedShort();
			h.remark = dis.readByte();
			h.msg_len = dis.readUnsignedShort();
			
		} catch (IOException e) {
			e.printStackTrace();
			h = null;
		}
		return h;
	}
	
	/**
	 * Returns -1 without reading when the client is closed. Otherwise it blocks for one complete
	 * frame and hands it to ProcessPushMessage when the command is push, or to ProcessResponse
	 * otherwise.
	 */
	public int _do_socket_thread() throws IOException, InvalidateMessageException
	{
		synchronized (this) {
			if(mStatus == 0)
				return -1;
		}
		MessageHead h;
		String msg_body;
		h = _wait_msg_header();
		if(h == null)
			throw new java.io.IOException();
		
		msg_body = _wait_msg_body(h.msg_len);
		if(msg_body == null)
			throw new java.io.IOException();
		
		if(h.command == _MSG_TYPE_PUSHMSG)
			ProcessPushMessage(msg_body, h);
		else
			ProcessResponse(msg_body, h);
		return 0;
	}
	
	
	public void ProcessResponse(String msg_body, MessageHead h) throws IOException, InvalidateMessageException
	{
		// Heartbeat replies are checked in place and are never delivered to a waiting request.
		if(h.command == _MSG_TYPE_HEART)
		{
			mbHeartBeatRes = true;
			HeartbeatResponse res = new HeartbeatResponse();
			synchronized (lock) {
				// The slot is borrowed because WaitHearbeatResponse reads from it, and it is
				// restored in finally so that a request waiting on another reply does not lose its
				// result.
				MessageHead prevHead = mMessageHead;
				String prevBody = mMessageBody;
				mMessageHead = h;
				mMessageBody = msg_body;
				try {
					WaitHearbeatResponse(res);
				} finally {
					mMessageHead = prevHead;
					mMessageBody = prevBody;
				}
			}
		}
		else
		{
			synchronized (lock) {
				mMessageHead = h;
				mMessageBody = msg_body;
				mbResponseReady = true;
				lock.notify();
			}
		}
	}
	
	public void ProcessPushMessage(String msg_body, MessageHead h)
	{
		getmCommCallback().OnRecvPushMessage(msg_body, h.seq);
	}
	
	/**
	 * Wakes any waiting request with an empty slot, so that request fails at once instead of
	 * waiting out the 15-second timeout, and then informs the callback.
	 */
	public void ProcessCommError(int errorCode)
	{
		synchronized (lock) {
			mMessageHead = null;
			mMessageBody = null;
			mbResponseReady = true;
			lock.notify();
		}
		getmCommCallback().OnCommunicationError(errorCode);
	}
	
	public AccessNodeClient( String uri, int port, CommCallback call )
	{
		setmAccessNodePort(port);
		setmAccessNodeURI(uri);
		setmCommCallback(call);
		mStatus = 0;
	}	
	
	/**
	 * Throws when already started and returns -1 when the connection cannot be opened, in which
	 * case mStatus stays 0. A receive thread that already exists, for example after ResetClient,
	 * is reused.
	 */
	public synchronized int StartClient() throws StatusException
	{
		int re = 0;
		if(mStatus!=0)
		{
			throw new StatusException("aleady start.");
		}
		try {
			m_Socket = new Socket(getmAccessNodeURI(), getmAccessNodePort());
			mMessageSequence = 0;
			if(mRecvThread == null)
			{
				mRecvThread = new RecvThread();
				mRecvThread.start();
			}
			if(mHeartBeatTimer == null)
				mHeartBeatTimer = new Timer();
			mbHeartBeatRes = true;
			mStatus = 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			re = -1;
		} catch (IOException e) {
			re = -1;
			e.printStackTrace();
		}
		return re;
	}
	
	public int ResetClient() throws StatusException
	{
		CloseClient();
		return StartClient();
	}
	
	private class RecvThread extends Thread
	{
		private boolean mbStop = false;
		public void StopThread() throws InterruptedException
		{
			mbStop = true;
		}
		@Override
		public void run() {			
			// The loop continues after an error, so the thread outlives a broken connection and
			// resumes reading after the next StartClient, until StopThread is called.
			do
			{
				boolean isBreak = false;
				try {
					// not connected: wait a little before polling again
					if(_do_socket_thread()!=0)
					{
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}catch (InvalidateMessageException e) {
					// Error codes: -3 for a malformed or unexpected reply, -1 for any I/O or other
					// failure.
					isBreak = true;
					ProcessCommError(-3);
				} catch (IOException e) {
					isBreak = true;
					ProcessCommError(-1);
				} catch (Exception e) {
					isBreak = true;
					ProcessCommError(-1);
				}
				if(isBreak)
				{
					CloseClient();
				}
			}while(!mbStop);
		}		
	}
	
	/**
	 * Returns null on I/O, validation or interrupt failure, including when no reply arrives within
	 * the timeout. A result of 0 starts the heartbeat, and -707 also fills in the redirect field.
	 */
	public AuthenticationResponse RequestAccessServer(String dev_key, boolean redirect) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] head;
		AuthenticationResponse res;
		String msg = _construct_auth_msgbody(dev_key, redirect);
		int msg_data_len = msg.length();
		
		try {
			synchronized (lock) {
				
				// The slot is cleared before sending so that a stale reply cannot be taken as the
				// answer to this request.
				mbResponseReady = false;
				mMessageHead = null;
				mMessageBody = null;
				head = _construct_message_header(_MSG_TYPE_AUTH, msg_data_len);
				SendRawMessage(head, msg);
				
				_wait_response();
				
				res = new AuthenticationResponse();
				WaitAuthResponse(res);
				if(res.getResult()==0)
				{
					// The first beat is sent immediately and the following ones every 40 000 ms.
					mHeartBeatTimer.scheduleAtFixedRate(new HeartTask(), 0, 40*1000);
				}
			}
		} catch (IOException e) {
			res = null;
			e.printStackTrace();
		} catch (InvalidateMessageException e) {
			res = null;
			e.printStackTrace();
		} catch (InterruptedException e1) {
			res = null;
			e1.printStackTrace();
		}
	
		return res;
	}
	
	private void SendRawMessage(byte[] head, String msg) throws IOException
	{
		SendData(head);
		if(msg!=null)
			SendData(msg.getBytes());
	}
	
	/**
	 * Must be called while holding lock. The remaining time is recomputed after every wake-up, so
	 * a spurious wake at 5 s with no reply waits only about 10 000 ms more.
	 */
	private void _wait_response() throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + _MSG_RES_TIMEOUT;
		long remain = _MSG_RES_TIMEOUT;
		while(!mbResponseReady && remain > 0)
		{
			lock.wait(remain);
			remain = deadline - System.currentTimeMillis();
		}
	}
	
	/**
	 * Follows the same send-and-wait pattern as RequestAccessServer and returns null on any
	 * failure.
	 */
	public AppChannelResponse RequestSetAppChannel(String app_id, String op)
	{
		byte[] head;
		AppChannelResponse res;
		String msg = _construct_appchannel_msgbody(app_id, op);
		int msg_data_len = msg.length();
		
		try {
			synchronized (lock) {
				
				mbResponseReady = false;
				mMessageHead = null;
				mMessageBody = null;
				head = _construct_message_header(_MSG_TYPE_APPCHANNEL, msg_data_len);
				SendRawMessage(head, msg);
				
				_wait_response();
				
				res = new AppChannelResponse();
				WaitAppChannelResponse(res);
			}
		} catch (IOException e) {
			res = null;
			e.printStackTrace();
		} catch (InvalidateMessageException e) {
			res = null;
			e.printStackTrace();
		} catch (InterruptedException e1) {
			res = null;
			e1.printStackTrace();
		}
	
		return res;
	}
	
	private void WaitAppChannelResponse(AppChannelResponse res) throws InvalidateMessageException
	{
		// Both fields are null when the wait timed out or ProcessCommError ran.
		if(mMessageHead == null || mMessageBody == null)
		{
			throw new InvalidateMessageException("connection problem.");			
		}
		if( 65276 != mMessageHead.version )
		{
			throw new InvalidateMessageException("message hear version not right.");
		}
		if(mMessageHead.command!=_MSG_TYPE_APPCHANNEL)
		{
			throw new InvalidateMessageException("message cmd type not right." + (int) mMessageHead.command);
		}
		String msg_str = mMessageBody;
		JsonReader reader = new JsonReader(new StringReader(msg_str));
		JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
		if(json == null)
		{
			throw new InvalidateMessageException("message hear version not right.");
		}
		res.setResult(json.get("result").getAsInt());
	}
	
	/**
	 * Produces a body of the form {"op_type":op,"appids":[app_id]} holding a single app id.
	 */
	private String _construct_appchannel_msgbody( String app_id, String op )
	{
		String result = null;
		StringWriter json_str = new StringWriter();
		JsonWriter writer = new JsonWriter(json_str);
		try {
			writer.beginObject();
		
			writer.name("op_type").value(op);
			
			writer.name("appids");
			writer.beginArray();			
			writer.value(app_id);			
			writer.endArray();
			
			writer.endObject();			
			writer.close();
			
			result = json_str.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public synchronized String getmAccessNodeURI() {
		return mAccessNodeURI;
	}

	public synchronized void setmAccessNodeURI(String mAccessNodeURI) {
		this.mAccessNodeURI = mAccessNodeURI;
	}

	public synchronized int getmAccessNodePort() {
		return mAccessNodePort;
	}

	public synchronized void setmAccessNodePort(int mAccessNodePort) {
		this.mAccessNodePort = mAccessNodePort;
	}
	
	/**
	 * Acknowledges a received push: the header reuses the push's own sequence (the ack_id given to
	 * OnRecvPushMessage) with the push command type, and the counter is left untouched.
	 */
	public synchronized void MakeSureMessage( int sequence )
	{
		byte[] head;
		String msg = _construct_msgack_msgbody();
		int msg_data_len = msg.length();
		
		try {
			
			head = _construct_message_header(_MSG_TYPE_PUSHMSG, sequence, msg_data_len);
			SendRawMessage(head, msg);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The remark byte is always sent as 0. The length field is 16 bits, so the value written is
	 * msg_data_len modulo 65536.
	 */
	private byte[] _construct_message_header( int msgTypePushmsg, int sequence, int msg_data_len ) throws IOException
	{
		ByteArrayOutputStream bytes;
		DataOutputStream out;
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		
		out.writeShort(65276);
		out.writeByte(msgTypePushmsg);
		out.writeShort(sequence);
		out.writeByte(0);
		out.writeShort(msg_data_len);
		
		return bytes.toByteArray();
	}
	
	private String _construct_msgack_msgbody()
	{
		java.util.Map<String,String> data = new java.util.HashMap<String,String>();
		java.util.Date d = new java.util.Date();
		// The timestamp is in whole seconds since the epoch and is sent as a JSON string.
		long ts = d.getTime() / 1000;
		data.put("timestamp", Long.toString(ts));
		
		Gson json = new Gson();
		return json.toJson(data);
	}
	
	private void WaitAuthResponse(AuthenticationResponse res) throws IOException, InvalidateMessageException
	{
		if(mMessageHead == null || mMessageBody == null)
		{
			throw new InvalidateMessageException("connection problem.");			
		}
		if( 65276 != mMessageHead.version )
		{
			throw new InvalidateMessageException("message hear version not right.");
		}
		if(mMessageHead.command!=_MSG_TYPE_AUTH)
		{
			throw new InvalidateMessageException("message cmd type not right." + (int) mMessageHead.command);
		}
		String msg_str = mMessageBody;
		JsonReader reader = new JsonReader(new StringReader(msg_str));
		JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
		if(json == null)
		{
			throw new InvalidateMessageException("message hear version not right.");
		}
		res.setResult(json.get("result").getAsInt());
		// The redirect field is read only for result -707, because other replies are not expected
		// to carry it.
		if(res.getResult() == -707)
			res.setRedirect( json.get("redirect").getAsString() );
	}
			
	/**
	 * Sends nothing while the client is closed. A beat whose predecessor is still unanswered
	 * reports error -2 instead of sending.
	 */
	public void SendHeartBeat() throws IOException
	{
		byte[] head;
		if(mStatus == 1)
		{
			if(!mbHeartBeatRes)
			{
				// previous heartbeat got no response
				ProcessCommError(-2);
			}
			else
			{
				synchronized (lock) {
					
					// A heartbeat has no body, so its length field is 0, but it still consumes a
					// sequence number.
					head = _construct_message_header(_MSG_TYPE_HEART, 0);
					SendRawMessage(head, null);
					mbHeartBeatRes = false;
				}
			}
		}
	}
	
	private void WaitHearbeatResponse(HeartbeatResponse res) throws IOException, InvalidateMessageException
	{
		if(mMessageHead == null || mMessageBody == null)
		{
			throw new InvalidateMessageException("connection problem.");			
		}
		if( 65276 != mMessageHead.version )
		{
			throw new InvalidateMessageException("message hear version not right.");
		}
		if(mMessageHead.command!=_MSG_TYPE_HEART)
		{
			throw new InvalidateMessageException("message cmd type not right." + (int) mMessageHead.command);
		}
		String msg_str = mMessageBody;
		JsonReader reader = new JsonReader(new StringReader(msg_str));
		JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
		if(json == null)
		{
			throw new InvalidateMessageException("message hear version not right.");
		}
		// Only the server timestamp is taken. ProcessResponse discards res, so this call serves to
		// validate the reply, and a failure propagates as error -3.
		res.setTimeStamp(json.get("timestamp").getAsLong());
	}

	private void SendData(byte[] data) throws IOException
	{
		SendData(data, 0, data.length);
	}	
	
	/**
	 * Writing is silently skipped when there is no socket, for example after CloseClient.
	 */
	private void SendData(byte[] data, int off, int len) throws IOException
	{
		OutputStream out;
		
		if(m_Socket!=null)
		{
			out = m_Socket.getOutputStream();
			out.write(data, off, len);
		}
	}
	
	private String _construct_auth_msgbody( String dev_key, boolean redirect ) throws InvalidKeyException, NoSuchAlgorithmException
	{
		java.util.Date date = new java.util.Date();
		long ts = date.getTime() / 1000;
		
		JsonObject json = new JsonObject();
		json.addProperty("dev_key", dev_key);
		json.addProperty("dev_os", _OS_TYPE);
		// The signed text is the OS type followed by the second-based timestamp; with ts = 100 it
		// is "pc-windows100", and the same ts is sent alongside so the two can be matched.
		String hash_src = _OS_TYPE + Long.toString(ts);
		json.addProperty("signature", _compute_signature(hash_src, dev_key));
		json.addProperty("timestamp", ts);
		json.addProperty("redirect", redirect?1:0);
		return json.toString();
	}
	
	private static final String HMAC_SHA1 = "HmacSHA1";
	
	/**
	 * Computes HMAC-SHA1 with the device key bytes as the key and returns the 20-byte result
	 * Base64-encoded on one line.
	 */
	private String _compute_signature(String msg, String dev_key) throws NoSuchAlgorithmException, InvalidKeyException
	{
		SecretKeySpec signingKey = new SecretKeySpec(dev_key.getBytes(), HMAC_SHA1);
		Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(msg.getBytes());
        return new String(Base64.encode(rawHmac, Base64.NO_WRAP));        
	}
	
	/**
	 * Advances the shared counter first, so each request gets the next sequence number.
	 */
	private byte[] _construct_message_header( int msgType, int msg_data_len ) throws IOException
	{
		mMessageSequence++;
		return _construct_message_header(msgType, mMessageSequence, msg_data_len);
	}
	
	/**
	 * Runs on the Timer thread, so heartbeat sends happen in parallel with requests, and the two
	 * are kept apart only by lock inside SendHeartBeat.
	 */
	private class HeartTask extends TimerTask
	{
		@Override
		public void run() {
			try {
				SendHeartBeat();
			} catch (IOException e) {
				e.printStackTrace();
				ProcessCommError(-1);
			}
		}
	}
	
	public synchronized CommCallback getmCommCallback() {
		return mCommCallback;
	}

	public synchronized void setmCommCallback(CommCallback mCommCallback) {
		this.mCommCallback = mCommCallback;
	}	
	
	/**
	 * Both methods are called from the receive or timer thread, never from the caller's thread.
	 */
	public interface CommCallback
	{
		void OnCommunicationError(int errorCode);
		void OnRecvPushMessage(String msg_content, int ack_id);
	}
}
