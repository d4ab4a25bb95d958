/*
 * Supplies the buffer a response is written into and turns that buffer into a result of type T.
 */
package com.dorletec.executor;

import java.io.OutputStream;

public interface RuiHttpStreamType<T, O extends OutputStream> {
	public O getOutputStream();

	public T onSuccess(O os);

	public void onFail();

	public void onError();
	
	public void onRetroy();
}
