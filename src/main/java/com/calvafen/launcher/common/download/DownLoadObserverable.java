/*
 * Keeps one process-wide list of DownloadObserver objects and passes each download event, keyed by
 * its URL, to all of them in registration order.
 */
package com.calvafen.launcher.common.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered DownloadObserver what the downloads do, on the thread the download runs
 * on.
 */
public class DownLoadObserverable {
	private static final DownLoadObserverable sInstance = new DownLoadObserverable();
	/**
	 * Copy-on-write lets observers register or unregister while a notify loop runs; the loop goes
	 * on over the list as it was when it started.
	 */
	private final List<DownloadObserver> observers = new CopyOnWriteArrayList<DownloadObserver>();

	public static DownLoadObserverable getInstance() {
		return sInstance;
	}

	public void registerOnDownLoadObserver(DownloadObserver observer) {
		// An observer already registered, by equals, is not added again, so it never gets one
		// event twice.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unRegisterOnDownLoadObserver(DownloadObserver observer) {
		observers.remove(observer);
	}

	public void notifyDownLoadStart(String downloadUrl) {
		for (DownloadObserver o : observers) {
			o.onLoadStart(downloadUrl);
		}
	}

	public void notifyDownLoadPosition(String downloadUrl, long position) {
		for (DownloadObserver o : observers) {
			o.onLoadPosition(downloadUrl, position);
		}
	}

	public void notifyDownLoadEnd(String downloadUrl) {
		for (DownloadObserver o : observers) {
			o.onLoadEnd(downloadUrl);
		}
	}

	public void notifyDownLoadError(String downloadUrl) {
		for (DownloadObserver o : observers) {
			o.onLoadError(downloadUrl);
		}
	}

	public void notifyDownLoadCancel(String downloadUrl) {
		for (DownloadObserver o : observers) {
			o.onLoadCancel(downloadUrl);
		}
	}
}
