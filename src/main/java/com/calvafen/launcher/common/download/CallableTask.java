/*
 * Runs a prioritized background job and reports its lifecycle to an ITaskListener. run() wraps
 * call(), which announces the start, calls the subclass's get(), and then reports completion or
 * cancellation. run() turns a thrown exception into a failure report, or into a cancel report if
 * the task was canceled. Other threads set the canceled flag, and it is read under the task's own
 * lock. progress stays -1 until run() begins, which lets DownloadManager recognise a task that
 * never started.
 */
package com.calvafen.launcher.common.download;

import com.calvafen.launcher.common.utils.LogUtil;

import java.util.concurrent.Callable;

public abstract class CallableTask<V> implements Callable<V>, Runnable,
		Comparable<CallableTask<V>> {

	private static final String TAG = CallableTask.class.getSimpleName();

	/**
	 * Drawn from a static counter shared by all CallableTask subclasses;
	 * DownloadThreadPool.getTask looks tasks up by it.
	 */
	protected int id;
	protected int priority;
	protected ITaskListener listener;
	protected boolean canceled = false;
	protected int progress = -1;

	public static final int PRIORITY_HIGH = 10;
	public static final int PRIORITY_NORMAL = 5;
	public static final int PRIORITY_LOW = 1;
	private static int counter = 0;

	public CallableTask(int priority, ITaskListener taskListener) {
		this.id = counter++;
		this.priority = priority;
		this.listener = taskListener;
	}

	protected void cancel() {
		synchronized (this) {
			canceled = true;
		}
	}

	protected boolean isCanceled() {
		synchronized (this) {
			return canceled;
		}
	}

	/**
	 * Reports cancellation without touching the flag, so a task canceled before run() still
	 * reaches its listener.
	 */
	protected void setCancel() {
		if (listener != null) {
			listener.cancel(this, null);
		}
	}

	@Override
	public void run() {
		progress = 0;
		try {
			call();
		} catch (Exception e) {
			// An exception after a cancel is reported as a cancel, so onPreFailed and failed are
			// both skipped.
			if (isCanceled()) {
				if (listener != null) {
					listener.cancel(this, null);
				}
				return;
			}

			if (DownloadManager.DEBUG) {
				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, e.getLocalizedMessage(), e);
			}
			onPreFailed();

			if (listener != null) {
				listener.failed(this, e);
			}
		}
	}

	@Override
	public V call() throws Exception {
		V v = null;

		if(listener != null){
			listener.started(this);
		}
		try {
			v = get();

			// get() has already returned here, so a cancel only decides which event fires: cancel
			// instead of onPreDone and completed.
			if (isCanceled()) {
				if (listener != null) {
					listener.cancel(this, null);
				}
				return v;
			}
			onPreDone();
		} catch (Exception e) {
			throw e;
		}

		if (listener != null) {
			listener.completed(this, v);
		}
		return v;
	}

	protected void setProgress(int progress) {
		this.progress = progress;

		if (this.listener != null) {
			this.listener.progress(this, progress);
		}
	}

	protected abstract V get() throws Exception;

	protected abstract void onPreStart();

	protected abstract void onPreFailed();

	protected abstract void onPreDone();

	@Override
	public int compareTo(CallableTask<V> other) {

		// Orders by ascending priority value: for priorities 8 and 5 this returns 1, so the 8
		// sorts after the 5.
		return this.priority > other.priority ? 1
				: this.priority < other.priority ? -1 : 0;
	}

	protected abstract Object getTag();

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("# [priority=").append(this.priority).append("]");
		return sBuilder.toString();
	}

}
