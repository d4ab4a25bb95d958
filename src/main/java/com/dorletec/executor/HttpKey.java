/*
 * Identifies a request by URL plus parameter text; equals and hashCode both compare toString, so
 * keys built from different but identically printing params are equal.
 */
package com.dorletec.executor;

public class HttpKey {
	public String url;
	public RequestParams params;

	public HttpKey(String url, RequestParams params) {
		this.url = url;
		this.params = params;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o instanceof HttpKey) {
			HttpKey key = (HttpKey) o;
			return this.toString().equals(key.toString());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return url + (params == null ? "" : params.toString());
	}
}
