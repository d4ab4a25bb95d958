/*
 * Listener for text responses whose callbacks do nothing until a subclass overrides them.
 * RuiHttpClient.executorHttp pairs any instance of it with RuiHttpStringStream, so the task's
 * result is the response body as a String.
 */
package com.dorletec.executor;

import java.io.OutputStream;

public class RuiHttpStringCallback implements RuiHttpListener<String> {


	@Override
	public void onWait(RuiHttpTask<String,? extends OutputStream> task) {
	}
	@Override
	public void onStart(RuiHttpTask<String,? extends OutputStream> task) {
	}
	@Override
	public void onProgress(RuiHttpTask<String,? extends OutputStream> task,
			long totalSize, long currentSize) {
	}
	@Override
	public void onSuccess(RuiHttpTask<String,? extends OutputStream> task,String t, boolean inCache) {
	}
	@Override
	public void onCancel(RuiHttpTask<String,? extends OutputStream> task) {
	}
	@Override
	public void onFaile(RuiHttpTask<String,? extends OutputStream> task,String description) {
	}
	@Override
	public void onRetry(RuiHttpTask<String,? extends OutputStream> task,Exception e, int retryCount) {
		
	}
	@Override
	public void onFinish(RuiHttpTask<String,? extends OutputStream> task) {
	}
}
