/*
 * Listener for downloads saved to disk. It carries a final file and a temporary file, and
 * RuiHttpClient.executorHttp passes both to RuiHttpFileStream. Its callbacks are empty for
 * subclasses to override.
 */
package com.dorletec.executor;

import com.dorletec.utils.RuiFileUtil;

import java.io.File;
import java.io.OutputStream;

public class RuiHttpFileCallback implements RuiHttpListener<File> {
	private File file;
	private File tmpFile;

	/**
	 * Both paths are derived from the same name, through generateValidLoadFile and
	 * generateLoadTempFile.
	 */
	public RuiHttpFileCallback(String fileName) {
		this(RuiFileUtil.generateValidLoadFile(fileName),
				RuiFileUtil.generateLoadTempFile(fileName));
	}

	public RuiHttpFileCallback(File file) {
		// Uses the given file as is and derives only the temp file from its name, so the temp
		// location does not depend on the file's directory; the file must not be null.
		this(file, RuiFileUtil.generateLoadTempFile(file.getName()));
	}

	/**
	 * Both public constructors end here, so each instance has both paths set.
	 */
	private RuiHttpFileCallback(File file, File tmpFile) {
		this.file = file;
		this.tmpFile = tmpFile;
	}

	public File getFile() {
		return file;
	}

	public File getTmpFile() {
		return tmpFile;
	}

	@Override
	public void onWait(RuiHttpTask<File, ? extends OutputStream> task) {
	}

	@Override
	public void onStart(RuiHttpTask<File, ? extends OutputStream> task) {
	}

	@Override
	public void onProgress(RuiHttpTask<File, ? extends OutputStream> task,
			long totalSize, long currentSize) {
	}

	@Override
	public void onSuccess(RuiHttpTask<File, ? extends OutputStream> task, File t, boolean inCache) {
	}

	@Override
	public void onCancel(RuiHttpTask<File, ? extends OutputStream> task) {
	}

	@Override
	public void onFaile(RuiHttpTask<File, ? extends OutputStream> task, String description) {
	}

	@Override
	public void onRetry(RuiHttpTask<File, ? extends OutputStream> task, Exception e, int retryCount) {
	}

	@Override
	public void onFinish(RuiHttpTask<File, ? extends OutputStream> task) {
	}
}
