/*
 * The callbacks a task reports to: waiting, started, progress, then completed, cancel or failed,
 * each passed the task itself.
 */
package com.calvafen.launcher.common.download;

public abstract interface ITaskListener {
	public abstract void waiting(CallableTask<?> task);

	public abstract void started(CallableTask<?> task);

	public abstract void progress(CallableTask<?> task, long progress);

	public abstract void completed(CallableTask<?> task, Object result);

	public abstract void cancel(CallableTask<?> task, Throwable error);

	public abstract void failed(CallableTask<?> task, Throwable error);
}
