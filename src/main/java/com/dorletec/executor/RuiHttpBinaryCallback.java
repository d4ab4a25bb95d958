/*
 * Listener for byte-array downloads whose callbacks do nothing until a subclass overrides them.
 * Its class matters: RuiHttpClient.executorHttp pairs any instance of it with RuiHttpBinaryStream,
 * so the task's result type is the raw response bytes.
 */
package com.dorletec.executor;

import java.io.OutputStream;

public class RuiHttpBinaryCallback implements RuiHttpListener<byte[]> {

	@Override
	public void onWait(RuiHttpTask<byte[],? extends OutputStream> task) {
	}


	@Override
	public void onStart(RuiHttpTask<byte[],? extends OutputStream> task) {
	}

	@Override
	public void onProgress(RuiHttpTask<byte[],? extends OutputStream> task,
			long totalSize, long currentSize) {
	}


	@Override
	public void onSuccess(RuiHttpTask<byte[],? extends OutputStream> task, byte[] t, boolean inCache) {
	}


	@Override
	public void onCancel(RuiHttpTask<byte[],? extends OutputStream> task) {
	}


	@Override
	public void onFaile(RuiHttpTask<byte[],? extends OutputStream> task, String description) {
	}


	@Override
	public void onRetry(RuiHttpTask<byte[],? extends OutputStream> task, Exception e, int retryCount) {
		
	}


	@Override
	public void onFinish(RuiHttpTask<byte[],? extends OutputStream> task) {
	}
}
