/*
 * Gives each instance its own DefaultHttpClient and HttpContext, so attributes a request leaves in
 * the context stay with the one task that owns this object.
 */
package com.dorletec.executor;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The client and context one task runs on.
 */
public class AsyncHttpClient {
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final HttpContext httpContext = new BasicHttpContext();

	public AsyncHttpClient() {
		HttpParams params = httpClient.getParams();
		// Both values are in milliseconds: 15 s to connect, and 30 s without data on an open
		// socket.
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public HttpContext getHttpContext() {
		return httpContext;
	}
}
