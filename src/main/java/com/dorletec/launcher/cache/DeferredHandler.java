/*
 * postIdle can be called from any thread.
 */
package com.dorletec.launcher.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * Runs work on the main thread once its message queue is idle.
 */
public class DeferredHandler {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void postIdle(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Looper.myQueue() runs here on the main thread, so the idle handler joins the
				// main queue. Returning false removes it after one call, so the work runs once.
				Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
					@Override
					public boolean queueIdle() {
						runnable.run();
						return false;
					}
				});
			}
		});
	}
}
