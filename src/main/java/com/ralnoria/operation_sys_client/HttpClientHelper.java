package com.ralnoria.operation_sys_client;

import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;
import ch.boye.httpclientandroidlib.ssl.SSLContexts;

import java.io.InputStream;
import java.security.KeyStore;

/**
 * Creates a pooled HTTP client. A PKCS12 key store, when given, is the trust store for https;
 * without one the JVM's default trust applies.
 */
public class HttpClientHelper {
	public static CloseableHttpClient CreateHttpClient(InputStream key, String pass) throws Exception {
		// The key stream is read but not closed here; the caller owns it.
		HttpClientBuilder builder = HttpClients.custom();
		// Without a key, the builder keeps its default SSL setup.
		if (key != null) {
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(key, pass == null ? null : pass.toCharArray());
			// A null trust strategy trusts only the certificates in this store, in place of the
			// default trust.
			builder.setSSLContext(SSLContexts.custom().loadTrustMaterial(trust, null).build());
		}
		return builder.build();
	}
}
