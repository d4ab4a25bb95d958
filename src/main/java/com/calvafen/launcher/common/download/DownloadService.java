/*
 * A started service that takes download commands and queues each DownloadInfo on the shared
 * DownloadManager. While the service exists, a DownloadReceiver forwards state, connectivity and
 * cancel broadcasts to the manager's handler. Callers enter through startDownload, which reaches
 * onStartCommand with the download action.
 */
package com.calvafen.launcher.common.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.utils.LogUtil;
import com.calvafen.launcher.common.utils.RUtilities;

public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getSimpleName();
	/**
	 * Holds an object made in the static initializer until onCreate replaces it with the instance
	 * the system created; getService returns whichever is current.
	 */
	public static DownloadService sInstance;

	static {
		sInstance = new DownloadService();
	}

	private DownloadManager mDManager;
	private DownloadReceiver mDlReceiver;

	public static Service getService() {
		return sInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		this.mDManager = DownloadManager.getInstance(this);
		// The receiver is built after the manager because it posts to the manager's handler, and
		// both extra actions are added before registerReceiver so the registered filter covers
		// them.
		this.mDlReceiver = new DownloadReceiver(this.mDManager.getHandler());

		this.mDlReceiver.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.mDlReceiver.addAction(RuiIntent.getAction4DownloadCancel());
		registerReceiver(this.mDlReceiver, this.mDlReceiver.getFilter());
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(this.mDlReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (this.mDManager == null) {
			this.mDManager = DownloadManager.getInstance(this);
		}
		LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "onStartCommand");
		if (intent != null) {
			String action = intent.getAction();
			if (RuiIntent.getAction4Download().equals(action)) {
				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "收到下载命令");
				// Without a network nothing is queued and no notification is cancelled; a
				// set-network broadcast goes out instead and the command is not kept.
				if (RUtilities.isNetworkAvailable(this)) {
					DownloadInfo info = intent.getParcelableExtra(RuiIntent.EXTRA_DOWNLOAD_INFO);
					if (info != null) {
						int nid = intent.getIntExtra(RuiIntent.EXTRA_NOTI_ID, -1);
						NotiManager.cancelNoti(nid);
						this.mDManager.addDownloadTask(info);
					}
				} else {
					sendBroadcast(new Intent(RuiIntent.getAction4SetNetwork()));
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * No notification id is put on this intent, so onStartCommand reads -1 for EXTRA_NOTI_ID and
	 * passes that to cancelNoti.
	 */
	public static void startDownload(Context context, DownloadInfo info) {
		LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "startDownload intent");
		Intent intent = new Intent(RuiIntent.getAction4Download());
		// The package makes the intent explicit, as Android 5 and later require for services.
		intent.setPackage(context.getPackageName());
		intent.putExtra(RuiIntent.EXTRA_DOWNLOAD_INFO, info);
		context.startService(intent);
	}
}
