/*
 * Callbacks a task reports through, each receiving the task itself; T is the result type onSuccess
 * gets, and RuiHttpClient matches it to a stream that produces that type.
 */
package com.dorletec.executor;

import java.io.OutputStream;

public interface RuiHttpListener<T> {
	public void onWait(RuiHttpTask<T,? extends OutputStream> task);
	public void onStart(RuiHttpTask<T,? extends OutputStream> task);
	public void onProgress(RuiHttpTask<T,? extends OutputStream> task,long totalSize,long currentSize);
	public void onSuccess(RuiHttpTask<T,? extends OutputStream> task,T t, boolean inCache);
	public void onCancel(RuiHttpTask<T,? extends OutputStream> task);
	public void onFaile(RuiHttpTask<T,? extends OutputStream> task,String description);
	public void onRetry(RuiHttpTask<T,? extends OutputStream> task,Exception e,int retryCount);
	public void onFinish(RuiHttpTask<T,? extends OutputStream> task);
}
