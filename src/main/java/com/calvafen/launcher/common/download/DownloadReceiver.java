/*
 * Turns broadcasts into messages for a target Handler. A download state change becomes
 * STAT_DOWNLOAD, carrying the state and the DownloadInfo. The loss of both mobile and wifi becomes
 * CONNECTIVITY_CHANGE, and a cancel broadcast becomes CANCEL_DOWNLOAD with its info. The filter
 * starts with only the state-change action, so the owner adds further actions before it registers
 * the receiver with getFilter.
 */
package com.calvafen.launcher.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.calvafen.launcher.common.RuiIntent;

public class DownloadReceiver extends BroadcastReceiver {
	static final boolean DEBUG = true;
	static final String TAG = DownloadReceiver.class.getSimpleName();
	private IntentFilter mFilter;
	private Handler mTargetHandler;

	public DownloadReceiver(Handler target) {
		this.mTargetHandler = target;
		this.mFilter = new IntentFilter(RuiIntent.getAction4DownloadStateChange());
	}

	public IntentFilter getFilter() {
		return this.mFilter;
	}

	/**
	 * Null or empty actions are ignored. Any other action joins the same filter that getFilter
	 * returns for registration.
	 */
	public void addAction(String action) {
		if (action == null || action.length() == 0) {
			return;
		}
		if (this.mFilter == null) {
			this.mFilter = new IntentFilter();
		}
		this.mFilter.addAction(action);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (RuiIntent.getAction4DownloadStateChange().equals(action)) {
				// A missing state extra arrives as -1 and is still forwarded; only a missing
				// DownloadInfo drops the broadcast.
				int state = intent.getIntExtra(RuiIntent.EXTRA_DOWNLOAD_STATE, -1);
				DownloadInfo info = intent.getParcelableExtra(RuiIntent.EXTRA_DOWNLOAD_INFO);
				if (info != null) {
					sendDownloadMessage(state, info);
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// notify the handler when neither mobile nor wifi is connected
				// a missing network (a phone without a mobile radio) counts as not connected
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					sendMessage(DownloadManager.CONNECTIVITY_CHANGE, -1, -1, null);
				}
			} else if (RuiIntent.getAction4DownloadCancel().equals(action)) {
				DownloadInfo info = intent.getParcelableExtra(RuiIntent.EXTRA_DOWNLOAD_INFO);
				if (info != null)
					sendMessage(DownloadManager.CANCEL_DOWNLOAD, -1, -1, info);
			}
		}
	}

	private void sendDownloadMessage(int state, DownloadInfo info) {
		sendMessage(DownloadManager.STAT_DOWNLOAD, state, -1, info);
	}

	/**
	 * With no target handler the message is dropped silently. arg2 is always -1 here, and
	 * connectivity messages also carry -1 and a null object.
	 */
	private void sendMessage(int msg, int arg1, int arg2, Object obj) {
		if (this.mTargetHandler != null)
			this.mTargetHandler.obtainMessage(msg, arg1, arg2, obj).sendToTarget();
	}
}
