/*
 * Holds the settings for publishing a device share and computes a signature over them.
 * ComputeSignature concatenates these values in order: device id, share type, question id,
 * category, duration, the answer's MD5, descriptor, the snapshot file's MD5, the current time in
 * seconds and the title. It signs that text with HMAC-SHA1 keyed by the user password and returns
 * the result Base64-encoded without line breaks. The question answer must be set before signing,
 * since hashing it dereferences it.
 */
package com.ralnoria.usersysclient;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.thinkure.ValtaBexApplication;

public class SharePublishContext {
	private static final String _TAG_ = "SharePublishContext";
	private	String DeviceID;
	private	int	ShareType;
	private	String ShareTitle;
	private	int ValidateQuestionId;
	private	String ValidateQuestionAnswer;
	private	int CategoryId;
	private	long StartTime;
	private	int Duration;
	private	String Descriptor;
	private	String PermissionsDesc;
	/**
	 * Stays null until set; getSnapMd5 then returns null, and the signature text carries "null" in
	 * its place.
	 */
	private File SnapShot = null;
	
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public int getShareType() {
		return ShareType;
	}
	
	public String getShareTitle() {
		return ShareTitle;
	}
	public void setShareTitle(String shareTitle) {
		ShareTitle = shareTitle;
	}
	public void setShareType(int shareType) {
		ShareType = shareType;
	}
	public int getValidateQuestionId() {
		return ValidateQuestionId;
	}
	public void setValidateQuestionId(int validateQuestionId) {
		ValidateQuestionId = validateQuestionId;
	}
	public String getValidateQuestionAnswer() {
		return ValidateQuestionAnswer;
	}
	public void setValidateQuestionAnswer(String validateQuestionAnswer) {
		ValidateQuestionAnswer = validateQuestionAnswer;
	}
	public int getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}
	public long getStartTime() {
		return StartTime;
	}
	public void setStartTime(long startTime) {
		StartTime = startTime;
	}
	public int getDuration() {
		return Duration;
	}
	public void setDuration(int duration) {
		Duration = duration;
	}
	public String getDescriptor() {
		return Descriptor;
	}
	public void setDescriptor(String descriptor) {
		Descriptor = descriptor;
	}
	public String getPermissionsDesc() {
		return PermissionsDesc;
	}
	public void setPermissionsDesc(String permissionsDesc) {
		PermissionsDesc = permissionsDesc;
	}
	public File getSnapShot() {
		return SnapShot;
	}
	public void setSnapShot(File snapShot) {
		SnapShot = snapShot;
	}
	public String getSnapMd5()
	{
		return _compute_file_md5(this.getSnapShot());
	}
	public String ComputeSignature(String user_pass) throws InvalidKeyException, NoSuchAlgorithmException
	{
		// Values are joined with no separators in this fixed order, and a null String field or a
		// null snapshot hash is added as the text "null". Changing the order or any value changes
		// the signature.
		String msg = this.getDeviceID() + this.getShareType() + this.getValidateQuestionId() + this.getCategoryId() + 
				this.getDuration() + this.getValidateQuestionAnswer_MD() + this.getDescriptor() + this.getSnapMd5() + 
				this.getTimeStamp() + this.getShareTitle();
		// The key is the password's bytes in the platform default charset, the same charset
		// hash_hmac uses for the message.
		String signature = this._compute_signature(msg, user_pass.getBytes());
	    ValtaBexApplication.MyLog("d",_TAG_,"msg:" + msg + "signature:" + signature);
		return signature;
	}
	
	public String getValidateQuestionAnswer_MD()
	{
		// Returns null only if MD5 is unavailable; a null answer throws a NullPointerException at
		// getBytes instead.
		String re = null;
		try {
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("MD5");
			// All encoded bytes of the answer are hashed, including multibyte characters.
			byte[] answerBytes = this.getValidateQuestionAnswer().getBytes();
			messageDigest.update(answerBytes, 0, answerBytes.length);
			
			// The 16-byte digest becomes a 24-character Base64 string with no line breaks.
			re = new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e) {
			// cannot happen
		}
		return re;
	}
	
	private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
	    byte[] md = hash_hmac("HmacSHA1", msg, key);
        return new String(Base64.encode(md, Base64.NO_WRAP));
	}
	
	private byte[] hash_hmac(String type, String value, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(type);
        SecretKeySpec secret = new SecretKeySpec(key, type);
        mac.init(secret);
        byte[] digest = mac.doFinal(value.getBytes());
        return digest;
    }
	
	/**
	 * Returns null for a null file or on any read error, so callers cannot tell the two apart;
	 * otherwise it returns the Base64 MD5 of the whole file.
	 */
	private String _compute_file_md5(File f) {
		String re = null;
		MessageDigest messageDigest = null;
		if( null != f) { // when file is not null 
			boolean have_err = false;
			FileInputStream fis = null; 
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				fis = new FileInputStream(f);
				// Reads 2048 bytes at a time so large files are hashed without loading them whole;
				// only the bytes actually read are fed to the digest.
				byte[] buffer = new byte[2048];
				int length = -1;
				while ((length = fis.read(buffer)) != -1) {
					messageDigest.update(buffer, 0, length);
				}
			} catch (NoSuchAlgorithmException e) {
				ValtaBexApplication.MyLog("e", _TAG_, "NoSuchAlgorithmException");
				have_err = true;
			}catch (IOException e) {
				e.printStackTrace();
				have_err = true;
			} finally {
				// Closing runs in finally so the stream is released on errors too; a failed close
				// is only logged and does not discard a hash already computed.
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						ValtaBexApplication.MyLog("e", _TAG_, "can not close file.");
					}
				}
			}
			
			// messageDigest stays null only when getInstance failed, which also sets have_err, so
			// digest() is called only on a real instance.
			if (!have_err) {
				re = new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
			}
		}
		return re;
	}
	
	public String getTimeStamp() {
	    Date d = new Date();
	    // Dividing milliseconds by 1000 drops the fraction, e.g. 1234567 ms gives "1234". Each
	    // call reads the clock afresh, so a value fetched apart from ComputeSignature can differ
	    // from the signed one across a second boundary.
	    return Long.toString(d.getTime()/1000l);
	}
	
}
