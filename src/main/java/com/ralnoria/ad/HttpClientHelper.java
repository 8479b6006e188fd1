package com.ralnoria.ad;

import java.io.InputStream;

import org.apache.http.client.HttpClient;

/**
 * Creates this client's HTTP client (the same kind as the user-system client's).
 */
public class HttpClientHelper {
	/**
	 * Delegates to the user-system helper, so a non-null key stream is loaded as a PKCS12 trust
	 * store.
	 */
	public static HttpClient CreateHttpClient(InputStream key, String pass) throws Exception {
		return com.ralnoria.usersysclient.HttpClientHelper.CreateHttpClient(key, pass);
	}
}
