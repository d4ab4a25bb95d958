/*
 * Makes every pool thread a RuiThread with the default name.
 */
package com.dorletec.executor;

import java.util.concurrent.ThreadFactory;

public class RuiThreadFactory implements ThreadFactory{

	@Override
	public Thread newThread(Runnable r) {
		return new RuiThread(r);
	}

}
