/*
 * Builds one HttpClient lazily and hands the same instance to every caller.
 */
package com.dorletec.appstore;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * The one HttpClient the store's loaders share. Its pooled connection manager makes it safe to use
 * from the pool's threads at once.
 */
public class CustomerHttpClient {
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	private static HttpClient httpClient;

	/**
	 * The lock keeps two first callers from each building a client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// Connecting times out after 15 s, and reading after 30 s without data. At most 10
			// connections go to one route and 20 in all; further requests wait for a free one.
			httpClient = HttpClientBuilder.create()
					.setDefaultRequestConfig(RequestConfig.custom()
							.setConnectTimeout(CONNECT_TIMEOUT)
							.setSocketTimeout(SOCKET_TIMEOUT).build())
					.setMaxConnPerRoute(10).setMaxConnTotal(20).build();
		}
		return httpClient;
	}
}
