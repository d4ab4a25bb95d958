/*
 * Receives download lifecycle events keyed by download URL: start, progress position, cancel,
 * error and completion, matching what DownloadListener reports through DownLoadObserverable.
 */
package com.calvafen.launcher.common.download;

public interface DownloadObserver {

	/**
	 * 开始下载
	 *
	 * @param downloadUrl 下载地址
	 */
	public void onLoadStart(String downloadUrl);

	/**
	 * 下载进度回调
	 *
	 * @param downloadUrl 下载地址
	 */
	public void onLoadPosition(String downloadUrl, long position);

	/**
	 * 取消下载
	 *
	 * @param downloadUrl 下载地址
	 */
	public void onLoadCancel(String downloadUrl);

	/**
	 * 下载错误
	 *
	 * @param downloadUrl 下载地址
	 */
	public void onLoadError(String downloadUrl);

	/**
	 * 下载完成
	 *
	 * @param downloadUrl 下载地址
	 */
	public void onLoadEnd(String downloadUrl);
}
