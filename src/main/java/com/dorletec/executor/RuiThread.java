/*
 * Worker thread for the pools: it names itself name-n from a counter shared by all instances, logs
 * any uncaught exception under the RuiThread tag, and counts how many threads are inside run. The
 * counters and DEBUG are static, so the getters report totals across every pool.
 */
package com.dorletec.executor;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class RuiThread extends Thread {

	private static final String DEAFULT_NAME = "RuiThread";
	private static volatile boolean DEBUG = false;
	
	private static final AtomicInteger CREATED = new AtomicInteger();
	private static final AtomicInteger ALIVE = new AtomicInteger();
	
	
	public RuiThread(Runnable r) {
		this(r, DEAFULT_NAME);
	}

	public RuiThread(Runnable r, String name) {
		// CREATED counts constructions, so names run RuiThread-1, RuiThread-2 and so on, even for
		// threads never started.
		super(r, name + "-" + CREATED.incrementAndGet());
		this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread,
					Throwable ex) {
				Log.e(DEAFULT_NAME,
						"uncaughtException in thread " + thread.getName(),
						ex);
			}
		});
	}

	@Override
	public void run() {
		// ALIVE counts only threads inside run; the finally lowers it even when the task throws.
		ALIVE.incrementAndGet();
		if (DEBUG)
			Log.v(DEAFULT_NAME, "run " + this.getName());

		try {
			super.run();
		} finally {
			ALIVE.decrementAndGet();
			if (DEBUG)
				Log.v(DEAFULT_NAME, "exit " + this.getName());
		}

	}
	
	public static void setDebug(boolean bl) {
		DEBUG = bl;
	}
	
	public static boolean getDebug() {
		return DEBUG;
	}
	
	public static int getThreadCreated() {
		
		return CREATED.get();
	}
	
	public static int getThreadAlive() {
		return ALIVE.get();
	}

}
