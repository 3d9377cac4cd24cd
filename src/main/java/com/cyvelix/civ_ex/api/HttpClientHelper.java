/*
 * Builds Apache HttpClient instances for plain HTTP downloads, each with its own pooling
 * connection manager and fixed connect and read timeouts applied as the default request
 * configuration.
 */
package com.cyvelix.civ_ex.api;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Apache HttpClient的创建
 */
public class HttpClientHelper {
	/**
	 * Milliseconds, as RequestConfig takes them: 3 seconds to open a connection and 10 seconds
	 * without data allowed on a read before it fails.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int SOCKET_TIMEOUT = 10000;

	/**
	 * 每次返回一个新的客户端（连接超时3秒，读超时10秒）。各次下载互不共用连接，
	 * 一个没有读完应答的调用者不会占住别人要用的连接。只注册http：调用者只下载http地址，
	 * 而Android自带的旧org.apache.http.conn.ssl类与httpclient的SSL工厂不合。
	 */
	public static HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}
}
