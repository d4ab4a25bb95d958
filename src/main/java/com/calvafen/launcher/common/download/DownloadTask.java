/*
 * Runs one download for a DownloadInfo and reports its lifecycle to an ITaskListener. run wraps
 * call, which announces the start, fetches with get, then reports either cancel or completion. Any
 * exception lands in run: a cancelled task reports cancel, and any other error deletes the partial
 * file and reports failure. get opens an HTTP connection and records the content length as
 * totalSize. It then reads the body into a string, or streams it into the info's file while
 * raising progress one percent at a time.
 */
package com.calvafen.launcher.common.download;

import com.calvafen.launcher.common.utils.FileUtil;
import com.calvafen.launcher.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends CallableTask<DownloadInfo> {
	static final boolean DEBUG = true;
	static final String TAG = DownloadTask.class.getSimpleName();
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 60000;
	private DownloadInfo mDInfo;
	/**
	 * Set in get to true when FileUtil.isInternalFile reports the target file as not internal.
	 */
	boolean accessExt = false;

	public DownloadTask(DownloadInfo info, ITaskListener l) {
		super(info.priority, l);
		this.mDInfo = info;
	}

	protected DownloadInfo getTag() {
		return this.mDInfo;
	}

	/**
	 * Removes a partly written file so a failed download leaves no truncated content; a string
	 * download has no file to delete.
	 */
	protected void onPreFailed() {
		Object obj = this.mDInfo.getContent();
		if ((obj instanceof File))
			FileUtil.deleteFile((File) obj);
	}

	/**
	 * Renames the finished file through reNameExternalApk and stores the new path String in
	 * content.
	 */
	protected void onPreDone() {
		Object obj = this.mDInfo.getContent();
		if ((obj instanceof File)) {
			File newFile = FileUtil.reNameExternalApk((File) obj);

			this.mDInfo.content = newFile.getPath();
		}
	}

	protected void onPreStart() {
		if (this.listener != null)
			this.listener.waiting(this);
	}

	public void run() {
		// Reset so a task that runs again starts its progress from zero.
		this.progress = 0;
		try {
			call();
		} catch (Exception ex) {
			// The cancel flag splits exceptions: a cancelled task reports cancel and keeps its
			// file, while any other error deletes it before failed.
			if (isCanceled())
				this.listener.cancel(this, null);
			else {
				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, ex.getLocalizedMessage(), ex);
				onPreFailed();
				if (this.listener != null)
					this.listener.failed(this, ex);
			}
		}
	}

	public DownloadInfo call() throws Exception {
		if (this.listener != null) {
			this.listener.started(this);
		}

		// get can return early on a cancel, and a cancel mid-copy ends the copy loop without
		// error, so this check catches both cases.
		DownloadInfo result = get();
		if (isCanceled()) {
			this.listener.cancel(this, null);
		} else {
			onPreDone();
			if (this.listener != null)
				this.listener.completed(this, result);
		}
		return result;
	}

	protected DownloadInfo get() throws Exception {
		this.mDInfo.initContent();
		this.accessExt = (!FileUtil.isInternalFile((File) this.mDInfo.getContent()));
		URL url = new URL(this.mDInfo.downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(SOCKET_TIMEOUT);
		conn.setDoInput(true);
		try {
			// A missing status and a non-200 status both surface as IOException "server fail",
			// which run reports as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(" server response error");
		} catch (Exception e) {
			throw new IOException("server fail");
		}
		conn.connect();
		if (isCanceled()) {
			conn.disconnect();
			return this.mDInfo;
		}
		// When the length is -1, totalSize becomes -1 and the copy loop skips progress, since it
		// computes progress only when totalSize > 0.
		float size = conn.getContentLength();
		InputStream is = conn.getInputStream();
		// a size of -1 is a response with no declared length, such as a chunked one
		if ((is == null) || (size == 0.0F)) {
			throw new IOException("stream is null");
		}
		this.mDInfo.totalSize = size;
		// type 0 keeps the content as a string, types 1 and 2 write it to a file
		switch (this.mDInfo.type) {
		case 0:
			this.mDInfo.content = convertStreamToString(is);
			break;
		case 1:
		case 2:
			File f = (File) this.mDInfo.getContent();
			convertStreamToFile(is, f, size);
			break;
		}
		conn.disconnect();
		return this.mDInfo;
	}

	private String convertStreamToString(InputStream is) throws IOException {
		String returnLine = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int oneByte;
			// Reads one byte at a time; toString decodes the bytes with the platform default
			// charset.
			while ((oneByte = is.read()) != -1) {
				baos.write(oneByte);
			}
			returnLine = baos.toString();
		} finally {
			baos.close();
		}
		return returnLine;
	}

	private void convertStreamToFile(InputStream ins, File file, float totalSize) throws Exception {
		FileOutputStream baos = null;
		try {
			baos = new FileOutputStream(file);
			float downSize = 0.0F;
			int lastProgress = 0;
			byte[] bufs = new byte[4096];
			int numRead;
			// The loop ends at end of stream or once canceled is set; a cancel returns normally
			// and leaves the file partial.
			while (!this.canceled) {
				numRead = ins.read(bufs);
				if (numRead == -1)
					break;
				baos.write(bufs, 0, numRead);
				downSize += numRead;
				if (totalSize > 0.0F) {
					// With totalSize 10000, a first read of 4096 gives floor(40.96) = 40, and the
					// inner loop calls setProgress for 1 through 40, so no percent is skipped;
					// downloadSize updates only when a percent is crossed.
					int curProgress = (int) Math.floor(downSize * 100.0F / totalSize);
					while ((!this.canceled) && (lastProgress < curProgress)) {
						this.mDInfo.downloadSize = downSize;
						lastProgress++;
						setProgress(lastProgress);
					}
				}
			}
		} catch (Throwable e) {
			// a failure before the file could be opened fails the download too
			if (baos != null) {
				baos.flush();
				baos.close();
			}
			throw e;
		}
		baos.flush();
		baos.close();
	}

	/**
	 * Mirrors the value into the info before the base class handles it.
	 */
	protected void setProgress(int progress) {
		if (this.mDInfo != null) {
			this.mDInfo.progress = progress;
		}
		super.setProgress(progress);
	}
}
