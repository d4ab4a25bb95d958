/*
 * Buffers the response in memory and decodes it as text on success; the other hooks are empty.
 */
package com.dorletec.executor;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class RuiHttpStringStream implements RuiHttpStreamType<String, ByteArrayOutputStream> {

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return new ByteArrayOutputStream();
	}

	@Override
	public String onSuccess(ByteArrayOutputStream os) {
		try {
			// Always decodes as UTF-8, whatever charset the response declares; the null return
			// only runs if that encoding is unsupported.
			return os.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public void onFail() {
	}
	@Override
	public void onError() {
	}
	@Override
	public void onRetroy() {
		
	}
}
