/*
 * Keeps key-value pairs in insertion order and renders them form-encoded in UTF-8.
 */
package com.dorletec.executor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters: the query string of a GET, the form body of a POST, in the order put.
 */
public class RequestParams {
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * A repeated key is kept as a separate pair; this is returned so calls chain.
	 */
	public RequestParams put(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
		return this;
	}

	public String getParamString() {
		// put("a", "1").put("b", "x y") gives "a=1&b=x+y".
		return URLEncodedUtils.format(params, "UTF-8");
	}

	public HttpEntity getEntity() {
		// Builds a new entity on each call.
		return new UrlEncodedFormEntity(params, java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
