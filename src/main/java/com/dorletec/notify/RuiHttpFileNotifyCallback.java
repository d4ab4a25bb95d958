/*
 * Turns a file download's lifecycle events into notification updates. Each event callback except
 * onFinish first runs the parent RuiHttpFileCallback behaviour, then passes the task and the
 * stored title to the matching RuiNotifyManager method; on wait it also passes the ticker. Both
 * fields are read on every event, so they must be set before the task starts waiting, through the
 * three-argument constructor or the setters. RuiNotifyManager keys each notification by the task's
 * create id, and only waitLoad creates one, so onWait must run for a task before later events can
 * show anything.
 */
package com.dorletec.notify;

import com.dorletec.executor.RuiHttpFileCallback;
import com.dorletec.executor.RuiHttpTask;

import java.io.File;
import java.io.OutputStream;

public class RuiHttpFileNotifyCallback extends RuiHttpFileCallback {
	private String contentTitle;
	private String tricker;

	/**
	 * Title and ticker stay null until the setters are called; the APK subclass sets both right
	 * after this constructor.
	 */
	public RuiHttpFileNotifyCallback(String fileName) {
		super(fileName);
	}

	public RuiHttpFileNotifyCallback(String fileName, String tricker,
			String contentTitle) {
		super(fileName);
		this.contentTitle = contentTitle;
		this.tricker = tricker;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getTricker() {
		return tricker;
	}

	public void setTricker(String tricker) {
		this.tricker = tricker;
	}

	@Override
	public void onWait(RuiHttpTask<File, ? extends OutputStream> task) {
		super.onWait(task);
		RuiNotifyManager.waitLoad(task, tricker, contentTitle);
	}

	@Override
	public void onStart(RuiHttpTask<File, ? extends OutputStream> task) {
		// startLoad reads the stored notification without a null check, so it depends on onWait
		// having run first for this task.
		super.onStart(task);
		RuiNotifyManager.startLoad(task, contentTitle);
	}

	@Override
	public void onProgress(RuiHttpTask<File, ? extends OutputStream> task,
			long totalSize, long readCount) {
		super.onProgress(task, totalSize, readCount);
		RuiNotifyManager.progressLoad(task, contentTitle, totalSize, readCount);
	}

	@Override
	public void onSuccess(RuiHttpTask<File, ? extends OutputStream> task,
			File t, boolean inCache) {
		super.onSuccess(task, t, inCache);
		RuiNotifyManager.successLoad(task, contentTitle);
	}

	@Override
	public void onCancel(RuiHttpTask<File, ? extends OutputStream> task) {
		super.onCancel(task);
		RuiNotifyManager.cancelLoad(task, contentTitle);
	}

	@Override
	public void onFaile(RuiHttpTask<File, ? extends OutputStream> task,
			String description) {
		super.onFaile(task, description);
		// The title stays the file's, as for the other events; the text says it failed.
		RuiNotifyManager.failLoad(task, contentTitle);
	}

	@Override
	public void onRetry(RuiHttpTask<File, ? extends OutputStream> task,
			Exception e, int retryCount) {
		super.onRetry(task, e, retryCount);
		RuiNotifyManager.retryLoad(task, contentTitle);
	}

	@Override
	public void onFinish(RuiHttpTask<File, ? extends OutputStream> task) {
		super.onFinish(task);
	}
}
