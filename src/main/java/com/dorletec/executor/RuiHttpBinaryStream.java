/*
 * Buffers the whole response body in memory and returns it as a byte array on success; the fail,
 * error and retry hooks do nothing.
 */
package com.dorletec.executor;

import java.io.ByteArrayOutputStream;

public class RuiHttpBinaryStream implements RuiHttpStreamType<byte[], ByteArrayOutputStream> {

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return new ByteArrayOutputStream();
	}

	@Override
	public byte[] onSuccess(ByteArrayOutputStream os) {
		return os.toByteArray();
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
