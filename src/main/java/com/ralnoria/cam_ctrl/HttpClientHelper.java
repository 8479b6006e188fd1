package com.ralnoria.cam_ctrl;

import java.io.InputStream;

import my.fun.cam.thinkure.MyCloseableHttpClient;

/**
 * Creates the reporting client that the cam_ctrl, lock, ARP, admin, boss and doorbell clients use.
 */
public class HttpClientHelper {
	/**
	 * Wraps the pooled client from operation_sys_client. A non-null key stream is loaded as a
	 * PKCS12 trust store.
	 */
	public static MyCloseableHttpClient CreateHttpClient(InputStream key, String pass) throws Exception {
		return new MyCloseableHttpClient(
				com.ralnoria.operation_sys_client.HttpClientHelper.CreateHttpClient(key, pass));
	}
}
