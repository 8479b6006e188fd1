/*
 * Talks to a SOAP web service through ksoap2 to check, remove or add an alarm target, and each of
 * the three methods returns an int code. Each method builds a request from the target's group,
 * camera, device and user IDs plus a hex-encoded password digest. It posts the request to an
 * endpoint built from serverIP and parses the reply as an integer. Ordinary users send one SHA
 * digest, while the user ID "admin" sends an MD5 digest and, when the first reply is positive,
 * sends a second request whose password is derived from that reply. Local codes are -4 when
 * hashing fails, -3 when the call or parse fails and -1 when the admin's second reply is positive.
 */
package com.example.androidalarmtarget_account;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AlarmTargetManager {

	/**
	 * Lookup table indexed by a nibble value from 0 to 15, giving its lowercase hex digit.
	 */
	private static final char[] hexChar = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private String serverIP;
	
	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	
	/**
	 * Returns the digest of srcBytes under the JCA algorithm named by type, so "MD5" gives 16
	 * bytes and "SHA" gives 20; a name the provider lacks throws NoSuchAlgorithmException, which
	 * every caller turns into -4.
	 */
	private byte[] encrypt(byte[] srcBytes, String type) throws NoSuchAlgorithmException{
        MessageDigest md5 = MessageDigest.getInstance(type);
        md5.update(srcBytes);
        byte[] resultBytes = md5.digest();
        return resultBytes;
	}
	/**
	 * Encodes each byte as two lowercase hex digits, high nibble first, so a 16-byte MD5 digest
	 * becomes 32 characters and a SHA digest 40.
	 */
	private String toHexString(byte[] b){
        StringBuilder sb = new StringBuilder(b.length * 2);
        for(int i =0;i< b.length ; i++){
            // Masking before the unsigned shift drops the sign extension of negative bytes: byte
            // 0xA5 (-91) gives index 10 here and 5 below, producing "a5".
            sb.append(hexChar[(b[i] & 0xf0)>>>4]);
            sb.append(hexChar[b[i]&   0xf]);
        }
        return sb.toString();

    }
	
	/**
	 * Asks the service whether the target is registered and returns the service's integer reply,
	 * or one of the local codes -4, -3 or -1 set below.
	 */
	public int CheckAlarmTarget(AlarmTargetAndroid target, String password) {
		int retCode = 0;
		boolean isAdmin = false;
		// Only the exact, case-sensitive user ID "admin" takes the MD5 path and the second round
		// trip.
		if(target.getUserID().equals("admin")){
			isAdmin = true;
		}
		SoapObject request = new SoapObject(
				"http://webservice.platform.alarmvendor.example/",
				"Android_IsRegister");
		request.addProperty("GroupName", target.getGroupName());
		request.addProperty("CameraID", target.getCameraID());
		request.addProperty("DeviceID", target.getDeviceID());
		request.addProperty("UserName", target.getUserID());
		try{
			if(isAdmin){
				// String.getBytes uses the platform default charset, so for non-ASCII passwords
				// the digest sent depends on the device's charset.
				request.addProperty("Password", toHexString(encrypt(password.getBytes(), "MD5")));
			}
			else{
				request.addProperty("Password", toHexString(encrypt(password.getBytes(), "SHA")));
			}
		}
		catch (Exception e) {
			// A failed hash skips both network calls, because -4 is neither 0 nor positive.
			retCode = -4;
		}
		if (retCode == 0) {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			HttpTransportSE ht = new HttpTransportSE("http://"+ serverIP
					+ ":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
			// Preset so that any exception from the call, a missing response or a non-numeric
			// reply leaves -3 as the result.
			retCode = -3;
			try {
				ht.call(null, envelope);
				Object Response;
				Response = envelope.getResponse();
				retCode = Integer.parseInt(Response.toString());
			} catch (Exception e) {
				
			}
		}

		// admin: second request with MD5 of the first reply code and the password; a positive reply here means failure
		if(isAdmin && retCode > 0)
		{
			SoapObject request_admin = new SoapObject(
					"http://webservice.platform.alarmvendor.example/",
					"Android_IsRegister");
			request_admin.addProperty("GroupName", target.getGroupName());
			request_admin.addProperty("CameraID", target.getCameraID());
			request_admin.addProperty("DeviceID", target.getDeviceID());
			request_admin.addProperty("UserName", target.getUserID());
			try{
				byte[] tmpPasswordByte = password.getBytes();
				// Decimal text of the positive first reply; an int has at most 10 digits, so it
				// always fits the first 16 bytes, e.g. reply 1234 fills bytes 0-3 with
				// '1','2','3','4' and leaves 4-15 zero.
				byte[] tmpRetCodeByte = Integer.valueOf(retCode).toString().getBytes();
				byte[] combinedByte = new byte[32];
				for (int i=0; i<32; i++){
					combinedByte[i] = 0;
				}
				for (int i=0; i<tmpRetCodeByte.length && i<16; i++){
					combinedByte[i] = tmpRetCodeByte[i];
				}
				// Password bytes fill positions 16-31; a password longer than 16 bytes is cut to
				// its first 16 and a shorter one is zero-padded, e.g. "abc" occupies 16-18 with
				// 19-31 zero.
				for (int i=0; i<tmpPasswordByte.length && i<16; i++){
					combinedByte[i+16] = tmpPasswordByte[i];
				}
				request_admin.addProperty("Password", toHexString(encrypt(combinedByte, "MD5")));
			}
			catch (Exception e) {
				retCode = -4;
			}
			// Reached with the first positive reply still in retCode unless hashing just failed.
			if(retCode > 0)
			{
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request_admin;
				HttpTransportSE ht = new HttpTransportSE("http://"+ serverIP
						+ ":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
				retCode = -3;
				try {
					ht.call(null, envelope);
					Object Response;
					Response = envelope.getResponse();
					retCode = Integer.parseInt(Response.toString());
					// Any positive second reply becomes -1, while zero or a negative reply is
					// returned as the service sent it.
					if(retCode > 0)
					{
						retCode = -1;
					}
				} catch (Exception e) {
					
				}
			}
		}
		return retCode;		
	}

	/**
	 * Follows the same two-stage flow and return codes as CheckAlarmTarget but invokes the
	 * unregister operation on the same endpoint.
	 */
	public int RemoveAlarmTarget(AlarmTargetAndroid target, String password) {
		int retCode = 0;
		boolean isAdmin = false;
		if(target.getUserID().equals("admin")){
			isAdmin = true;
		}
		SoapObject request = new SoapObject(
				"http://webservice.platform.alarmvendor.example/",
				"Android_UnRegister");
		request.addProperty("GroupName", target.getGroupName());
		request.addProperty("CameraID", target.getCameraID());
		request.addProperty("DeviceID", target.getDeviceID());
		request.addProperty("UserName", target.getUserID());
		
		try{
			if(isAdmin){
				request.addProperty("Password", toHexString(encrypt(password.getBytes(), "MD5")));
			}
			else{
				request.addProperty("Password", toHexString(encrypt(password.getBytes(), "SHA")));
			}
		}
		catch (Exception e) {
			retCode = -4;
		}
		if (retCode == 0) {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			HttpTransportSE ht = new HttpTransportSE("http://"+ serverIP
					+ ":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
			retCode = -3;
			try {
				ht.call(null, envelope);
				Object Response;
				Response = envelope.getResponse();
				retCode = Integer.parseInt(Response.toString());
			} catch (Exception e) {
				
			}
		}
		// The admin's second round builds the same 32-byte reply-and-password buffer, keyed to
		// this method's own first reply.
		if(isAdmin && retCode > 0)
		{
			SoapObject request_admin = new SoapObject(
					"http://webservice.platform.alarmvendor.example/",
					"Android_UnRegister");
			request_admin.addProperty("GroupName", target.getGroupName());
			request_admin.addProperty("CameraID", target.getCameraID());
			request_admin.addProperty("DeviceID", target.getDeviceID());
			request_admin.addProperty("UserName", target.getUserID());
			try{
				byte[] tmpPasswordByte = password.getBytes();
				byte[] tmpRetCodeByte = Integer.valueOf(retCode).toString().getBytes();
				byte[] combinedByte = new byte[32];
				for (int i=0; i<32; i++){
					combinedByte[i] = 0;
				}
				for (int i=0; i<tmpRetCodeByte.length && i<16; i++){
					combinedByte[i] = tmpRetCodeByte[i];
				}
				for (int i=0; i<tmpPasswordByte.length && i<16; i++){
					combinedByte[i+16] = tmpPasswordByte[i];
				}
				request_admin.addProperty("Password", toHexString(encrypt(combinedByte, "MD5")));
			}
			catch (Exception e) {
				retCode = -4;
			}
			if (retCode > 0) {
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request_admin;
				HttpTransportSE ht = new HttpTransportSE("http://"+ serverIP
						+ ":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
				// -3 again covers transport and parse failures of the second request.
				retCode = -3;
				try {
					ht.call(null, envelope);
					Object Response;
					Response = envelope.getResponse();
					retCode = Integer.parseInt(Response.toString());
					if(retCode > 0)
					{
						retCode = -1;
					}
				} catch (Exception e) {}
			}
		}
		return retCode;
	}

	/**
	 * Registers the target through the register operation, with the same flow and return codes as
	 * the other two methods.
	 */
	public int AddAlarmTarget(AlarmTargetAndroid target, String password) {
		int retCode = 0;
		boolean isAdmin = false;
		if(target.getUserID().equals("admin")){
			isAdmin = true;
		}
		SoapObject request = new SoapObject(
				"http://webservice.platform.alarmvendor.example/",
				"Android_Register");
		request.addProperty("GroupName", target.getGroupName());
		request.addProperty("CameraID", target.getCameraID());
		request.addProperty("DeviceID", target.getDeviceID());
		request.addProperty("UserName", target.getUserID());
		try{
			if(isAdmin){
				request.addProperty("Password", toHexString(encrypt(password.getBytes(), "MD5")));
			}
			else{
				request.addProperty("Password", toHexString(encrypt(password.getBytes(), "SHA")));
			}
		}
		catch (Exception e) {
			retCode = -4;
		}
		if (retCode == 0) {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			HttpTransportSE ht = new HttpTransportSE("http://"+ serverIP
					+ ":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
			retCode = -3;
			try {
				ht.call(null, envelope);
				Object Response;
				Response = envelope.getResponse();
				retCode = Integer.parseInt(Response.toString());
			} catch (Exception e) {}
		}
		// A first reply of 0 or below, or a local failure, ends here for admin just as for other
		// users.
		if(isAdmin && retCode > 0)
		{
			SoapObject request_admin = new SoapObject(
					"http://webservice.platform.alarmvendor.example/",
					"Android_Register");
			request_admin.addProperty("GroupName", target.getGroupName());
			request_admin.addProperty("CameraID", target.getCameraID());
			request_admin.addProperty("DeviceID", target.getDeviceID());
			request_admin.addProperty("UserName", target.getUserID());
			try{
				byte[] tmpPasswordByte = password.getBytes();
				byte[] tmpRetCodeByte = Integer.valueOf(retCode).toString().getBytes();
				byte[] combinedByte = new byte[32];
				for (int i=0; i<32; i++){
					combinedByte[i] = 0;
				}
				for (int i=0; i<tmpRetCodeByte.length && i<16; i++){
					combinedByte[i] = tmpRetCodeByte[i];
				}
				for (int i=0; i<tmpPasswordByte.length && i<16; i++){
					combinedByte[i+16] = tmpPasswordByte[i];
				}
				request_admin.addProperty("Password", toHexString(encrypt(combinedByte, "MD5")));
			}
			catch (Exception e) {
				retCode = -4;
			}
			if(retCode > 0)
			{
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request_admin;
				HttpTransportSE ht = new HttpTransportSE("http://"+ serverIP
						+ ":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
				retCode = -3;
				try {
					ht.call(null, envelope);
					Object Response;
					Response = envelope.getResponse();
					retCode = Integer.parseInt(Response.toString());
					if(retCode > 0)
					{
						retCode = -1;
					}
				} catch (Exception e) {
					
				}
			}
		}
		// Non-admin users get the first reply, and admin gets the second stage's result whenever
		// that stage ran.
		return retCode;
			
	}

}
