/*
 * Adds to ThreadPoolExecutor a live list of the tasks its workers are running, kept by the
 * beforeExecute and afterExecute hooks, and executeDelay, which waits on the main looper before
 * handing a task to the pool.
 */
package com.dorletec.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool that knows which runnables its workers are running now, and can run one after a
 * delay.
 */
public class RuiThreadPoolExecutor extends ThreadPoolExecutor {

	/**
	 * The runnables a worker is running now.
	 */
	protected final List<Runnable> runingQueue = new CopyOnWriteArrayList<Runnable>();

	/**
	 * Posts delayed work on the main looper.
	 */
	protected final Handler schedulHandler = new Handler(Looper.getMainLooper());

	public RuiThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	public RuiThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	public RuiThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public RuiThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
				handler);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// Added on the worker thread before the task runs; copy-on-write lets other threads read
		// the list while workers change it. A task given to submit() is listed as the FutureTask
		// that wraps it, not as the caller's object.
		runingQueue.add(r);
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// afterExecute runs even when the task threw, so a failed task also leaves the list.
		// remove drops one equal entry, so a runnable running on two workers at once stays listed
		// until both finish.
		runingQueue.remove(r);
	}

	public void executeDelay(final Runnable runnable, long delay) {
		// The wait happens on the main looper's handler, so no worker is held during the delay; if
		// the pool has shut down by then, execute rejects the task on the main thread.
		schedulHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				execute(runnable);
			}
		}, delay);
	}
}
