/*
 * Keeps one status-bar notification per download task, keyed by the task's create id, and rewrites
 * it as the task waits, starts, progresses, retries, succeeds, fails or is cancelled. init must
 * run first, because every later call uses the stored Application, the NotificationManager and the
 * texts loaded from resources. waitLoad is the only method that builds a Notification: it shows it
 * and stores it in notifyMap. The other update methods fetch that same object, change its icon,
 * flags or text in place, and post it again under the same id. Each posted notification carries a
 * broadcast to RuiNotifyBroadCast, tagged with a TYPE_ value, so that a tap can cancel a running
 * task.
 */
package com.dorletec.notify;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.example.ruithreadpoolexecutor.R;
import com.dorletec.executor.RuiHttpTask;

import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
*@Description: 下载通知管理器<br>
*
**/
public class RuiNotifyManager {
	/**
	 * Context for intents, pending intents and builders; it is null until init and again after
	 * release.
	 */
	private static Application app;
	private static NotificationManager notificationManager;
	private static String startLoad;
	private static String loading;
	private static String loadError;
	private static String loadCancel;
	private static String loadComplete;
	private static String loadWait;
	/**
	 * Notification objects keyed by task create id; ConcurrentHashMap lets put, get and remove
	 * come from different threads without extra locking.
	 */
	private static ConcurrentHashMap<Integer, Notification> notifyMap = new ConcurrentHashMap<Integer, Notification>();

	/**
	 * Values of the intent's "type" extra; RuiNotifyBroadCast cancels the task only for wait,
	 * start, progress and retry.
	 */
	public final static int TYPE_WAIT = 1;
	public final static int TYPE_START = 2;
	public final static int TYPE_PROGRESS = 3;
	public final static int TYPE_RETRY = 4;
	public final static int TYPE_SUCCESS = 5;
	public final static int TYPE_FAIL = 6;
	public final static int TYPE_FINISH = 7;

	public static void init(Application app) {
		RuiNotifyManager.app = app;
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources rs = app.getResources();
		startLoad = rs.getString(R.string.start_load);
		loading = rs.getString(R.string.loading);
		loadError = rs.getString(R.string.load_error);
		loadCancel = rs.getString(R.string.cancel_load);
		loadComplete = rs.getString(R.string.load_complete);
		loadWait = rs.getString(R.string.load_wait);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @SuppressWarnings("deprecation") protected static void waitLoad(RuiHttpTask<?, ? extends OutputStream> task, String tricker,
			String contentTitle) {
		// 销毁通知intent
		Intent intent = new Intent();
		intent.setClass(app, RuiNotifyBroadCast.class);
		int createID = task.getCreateId();
		intent.putExtra("type", TYPE_WAIT);
		intent.putExtra("createID", createID);
		// The create id is also the request code, and FLAG_UPDATE_CURRENT replaces the extras of a
		// matching PendingIntent. Each task therefore keeps one pending broadcast whose type
		// follows its latest state.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(app, createID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notif;
		// Jelly Bean (API 16) and up use Notification.Builder; older versions fill the fields and
		// call setLatestEventInfo directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notif = new Notification.Builder(app).setTicker(tricker)
					.setContentIntent(pendingIntent).setContentTitle(contentTitle).setContentText(loadWait)
					.setSmallIcon(R.drawable.stat_waiting).setOngoing(true).build();
		} else {
			notif = new Notification();
			notif.when = System.currentTimeMillis();
			notif.icon = R.drawable.stat_waiting;
			notif.flags = Notification.FLAG_ONGOING_EVENT;
			notif.tickerText = tricker;
			notif.setLatestEventInfo(app, contentTitle, loadWait, pendingIntent);
		}
		// Posting under the create id means later updates with that id replace this entry rather
		// than add a new one.
		notificationManager.notify(task.getCreateId(), notif);
		notifyMap.put(task.getCreateId(), notif);
	}

	@SuppressWarnings("deprecation") protected static void startLoad(RuiHttpTask<?, ? extends OutputStream> task, String contentTitle) {
		int createID = task.getCreateId();
		// 取消通知intent
		Intent intent = new Intent();
		intent.setClass(app, RuiNotifyBroadCast.class);
		intent.putExtra("type", TYPE_START);
		intent.putExtra("createID", createID);
		PendingIntent pIntent = PendingIntent.getBroadcast(app, createID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// There is no null check here, so waitLoad must already have stored a notification for
		// this id.
		Notification notif = notifyMap.get(createID);
		notif.icon = R.drawable.stat_download;
		notif.setLatestEventInfo(app, contentTitle, startLoad, pIntent);
		notificationManager.notify(task.getCreateId(), notif);
	}

	@SuppressWarnings("deprecation") protected static void progressLoad(RuiHttpTask<?, ? extends OutputStream> task, String contentTitle, long totalSize,
			long readCount) {
		int createID = task.getCreateId();
		Notification notif = notifyMap.get(createID);
		if (notif != null) {
			Intent intent = new Intent();
			intent.setClass(app, RuiNotifyBroadCast.class);
			intent.putExtra("type", TYPE_PROGRESS);
			intent.putExtra("createID", createID);
			PendingIntent pIntent = PendingIntent.getBroadcast(app, createID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notif.icon = R.drawable.stat_download;
			// Sizes are shown in megabytes. A total of 5,242,880 bytes gives 5.0 and 1,572,864
			// read bytes gives 1.5; these go to the loading format as the strings "1.5" and "5.0",
			// current first.
			float total = totalSize * 1.0f / (1024 * 1024);
			float current = readCount * 1.0f / (1024 * 1024);
			notif.setLatestEventInfo(app, contentTitle,
					String.format(loading, current + "", total + ""), pIntent);
			notificationManager.notify(task.getCreateId(), notif);
		}
	}

	protected static void cancelLoad(RuiHttpTask<?, ? extends OutputStream> task, String contentTitle) {
		int createID = task.getCreateId();
		// Removes both the shown notification and the stored object, so later progress, fail,
		// success or retry updates for this id find nothing and skip.
		notificationManager.cancel(createID);
		notifyMap.remove(createID);
	}

	/**
	 * Same as the task overload, for callers that hold only the create id.
	 */
	protected static void cancelLoad(int taskCreateID) {
		notificationManager.cancel(taskCreateID);
		notifyMap.remove(taskCreateID);
	}

	@SuppressWarnings("deprecation") protected static void failLoad(RuiHttpTask<?, ? extends OutputStream> task, String contentTitle) {
		// A null task is accepted here and does nothing.
		if (task != null) {
			int createID = task.getCreateId();
			Notification notif = notifyMap.get(createID);
			if (notif != null) {
				Intent intent = new Intent();
				intent.setClass(app, RuiNotifyBroadCast.class);
				intent.putExtra("type", TYPE_FAIL);
				intent.putExtra("createID", createID);
				PendingIntent pIntent = PendingIntent.getBroadcast(app, createID, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notif.icon = R.drawable.stat_error;
				// Replacing the flags drops FLAG_ONGOING_EVENT, so the user can dismiss the notice
				// and a tap clears it; the receiver ignores the TYPE_FAIL broadcast.
				notif.flags = Notification.FLAG_AUTO_CANCEL;
				notif.setLatestEventInfo(app, contentTitle, loadError, pIntent);
				notificationManager.notify(task.getCreateId(), notif);
			}
		}
	}

	@SuppressWarnings("deprecation") protected static void successLoad(RuiHttpTask<?, ? extends OutputStream> task, String contentTitle) {
		int createID = task.getCreateId();
		Notification notif = notifyMap.get(createID);
		if (notif != null) {
			Intent intent = new Intent();
			intent.setClass(app, RuiNotifyBroadCast.class);
			intent.putExtra("type", TYPE_SUCCESS);
			intent.putExtra("createID", createID);
			PendingIntent pIntent = PendingIntent.getBroadcast(app, createID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notif.icon = R.drawable.stat_download_complete;
			// Same flag change as on failure; a tap sends TYPE_SUCCESS, which cancels nothing.
			notif.flags = Notification.FLAG_AUTO_CANCEL;
			notif.setLatestEventInfo(app, contentTitle, loadComplete, pIntent);
			notificationManager.notify(task.getCreateId(), notif);
		}
	}

	@SuppressWarnings("deprecation") protected static void retryLoad(RuiHttpTask<?, ? extends OutputStream> task, String contentTitle) {
		int createID = task.getCreateId();
		Notification notif = notifyMap.get(createID);
		if (notif != null) {
			Intent intent = new Intent();
			intent.setClass(app, RuiNotifyBroadCast.class);
			intent.putExtra("type", TYPE_RETRY);
			intent.putExtra("createID", createID);
			PendingIntent pIntent = PendingIntent.getBroadcast(app, createID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Keeps the current icon and shows the waiting text again while the task retries.
			notif.setLatestEventInfo(app, contentTitle, loadWait, pIntent);
			notificationManager.notify(task.getCreateId(), notif);
		}
	}

	protected static void finishLoad(RuiHttpTask<?, ? extends OutputStream> task) {
		// Only forgets the stored object; a shown notification stays on screen, and later updates
		// for this id are skipped.
		notifyMap.remove(task.getCreateId());
	}

	protected static void release() {
		// After this, init must be called again before any other method.
		app = null;
		notificationManager = null;
	}
}
