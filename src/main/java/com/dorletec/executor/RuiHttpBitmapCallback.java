/*
 * Listener for image downloads whose callbacks do nothing until a subclass overrides them.
 * RuiHttpClient.executorHttp pairs any instance of it with RuiHttpBitmapStream, so the buffered
 * response body is decoded into a Bitmap before the result is produced.
 */
package com.dorletec.executor;

import android.graphics.Bitmap;

import java.io.OutputStream;

public class RuiHttpBitmapCallback implements RuiHttpListener<Bitmap> {


	@Override
	public void onWait(RuiHttpTask<Bitmap,? extends OutputStream> task) {
	}

	
	@Override
	public void onStart(RuiHttpTask<Bitmap,? extends OutputStream> task) {
	}

	
	@Override
	public void onProgress(RuiHttpTask<Bitmap,? extends OutputStream> task,
			long totalSize, long currentSize) {
	}

	
	@Override
	public void onSuccess(RuiHttpTask<Bitmap,? extends OutputStream> task, Bitmap t, boolean inCache) {
	}

	
	@Override
	public void onCancel(RuiHttpTask<Bitmap,? extends OutputStream> task) {
	}

	
	@Override
	public void onFaile(RuiHttpTask<Bitmap,? extends OutputStream> task, String description) {
	}

	
	@Override
	public void onRetry(RuiHttpTask<Bitmap,? extends OutputStream> task, Exception e, int retryCount) {
		
	}

	
	@Override
	public void onFinish(RuiHttpTask<Bitmap,? extends OutputStream> task) {
	}
}
