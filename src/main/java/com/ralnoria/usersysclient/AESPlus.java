/*
 * encrypt returns raw bytes while decrypt takes a Base64 string, so a round trip needs the caller
 * to Base64-encode encrypt's output in between. Both sides derive the key through makeKey from the
 * same key string.
 */
package com.ralnoria.usersysclient;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding. The key is the first 16 bytes of the key string (its UTF-8 bytes,
 * zero-padded if shorter), so the password secret works with or without its trailing newline.
 * A random 16-byte IV leads the cipher text; decrypt takes that form Base64-encoded.
 */
public class AESPlus {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static SecretKeySpec makeKey(String key) throws UnsupportedEncodingException {
		// Arrays.copyOf cuts a longer byte array at 16, so key strings that differ only after
		// their 16th UTF-8 byte give the same key, and a multi-byte character crossing that point
		// is split.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
	}

	public static byte[] encrypt(String key, byte[] data) throws InvalidKeyException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] iv = new byte[16];
		// A fresh IV on every call means encrypting the same data twice gives different outputs.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		// The copy is IV length plus body length, with the IV in front; 5 bytes of data pad to a
		// 16-byte body, giving 32 bytes in all.
		byte[] out = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, out, 16, body.length);
		return out;
	}

	public static String decrypt(String key, String data) throws InvalidKeyException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] raw;
		try {
			raw = Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IllegalBlockSizeException("not Base64");
		}
		// 32 is one IV block plus one cipher block, the shortest output encrypt can produce.
		if (raw.length < 32) {
			throw new IllegalBlockSizeException("too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new IvParameterSpec(raw, 0, 16));
		return new String(cipher.doFinal(raw, 16, raw.length - 16), "UTF-8");
	}
}
