/*
 * Each call builds a fresh client whose pooled, thread-safe connection manager serves plain http
 * on port 80 and https on port 443.
 */
package com.ralnoria.pcs;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Creates PCSKeyManager's client, a DefaultHttpClient with the JVM's default trust for https.
 */
public class HttpClientHelper {
	public static HttpClient getHttpClient() {
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Without this registration the scheme registry would not know https, and requests to
		// https URLs would be refused.
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(schReg));
	}
}
