package com.ralnoria.usersysclient;

import java.io.InputStream;

import my.fun.cam.thinkure.MyCloseableHttpClient;

/**
 * Creates the reporting client that UserSysClient uses for its GET requests.
 */
public class HttpClientHelperGet {
	/**
	 * Built the same way as the cam_ctrl helper: the operation_sys_client pooled client wrapped in
	 * MyCloseableHttpClient.
	 */
	public static MyCloseableHttpClient CreateHttpClient(InputStream key, String pass) throws Exception {
		return new MyCloseableHttpClient(
				com.ralnoria.operation_sys_client.HttpClientHelper.CreateHttpClient(key, pass));
	}
}
