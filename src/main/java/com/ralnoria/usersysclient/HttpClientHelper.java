package com.ralnoria.usersysclient;

import java.io.InputStream;
import java.security.KeyStore;

import my.fun.cam.thinkure.MyHttpClient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Creates the shared MyHttpClient. A PKCS12 key store, when given, is the trust store for https;
 * without one the JVM's default trust applies. The https scheme is registered through the
 * SocketFactory form, which Android's own SSLSocketFactory also supports.
 */
public class HttpClientHelper {
	public static HttpClient CreateHttpClient(InputStream key, String pass) throws Exception {
		// The default factory is replaced only when a key store is given. The new factory then
		// trusts only that store's certificates.
		SSLSocketFactory ssl = SSLSocketFactory.getSocketFactory();
		// The stream is read but not closed here; the caller owns it.
		if (key != null) {
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(key, pass == null ? null : pass.toCharArray());
			ssl = new SSLSocketFactory(trust);
		}
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", ssl, 443));
		// Each call builds its own ThreadSafeClientConnManager, so every created client has a
		// separate connection pool.
		return new MyHttpClient(new ThreadSafeClientConnManager(schReg));
	}
}
