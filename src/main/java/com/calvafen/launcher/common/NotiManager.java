/*
 * Shows download, update, network and classification status as status-bar notifications, and shows
 * short toasts. Each notification built here fills the one shared static Notification through
 * createNoti, then showNoti posts it under an id. Update, network and classification notices use
 * fixed constants; downloads use the download's own id. Most download status changes also
 * broadcast a theme_load_* action carrying the download URL. String helpers resolve resource ids,
 * and toasts are created on the main thread through a Handler on the main looper.
 */
package com.calvafen.launcher.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.launcher.common.utils.LogUtil;

public class NotiManager
{
	public static final int ID_BASE = 2011;
	public static final int NOTI_ID_CLASSFY = 2007;
	public static final int NOTI_ID_NETWORK = 2008;
	public static final int NOTI_ID_UPDATE = 2009;
	public static final int NOTI_ID_RUI_UPDATE = 2010;

	private static NotiManager sInstance = null;
	/**
	 * One Notification is reused for everything this class builds. createNoti overwrites it and
	 * showNoti posts it, so each build must be posted before the next build starts.
	 */
	final private static Notification sNoti = new Notification();
	private static final String TAG = NotiManager.class.getSimpleName();

	/**
	 * Bound to the main looper, so posted toast code runs on the UI thread whatever thread calls
	 * showMessage.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());

	static Object sSynLock = new Object();
	/**
	 * Lazily creates the one instance with the first context passed; later contexts are ignored.
	 * cancelNoti does nothing until this has run once.
	 */
	public static NotiManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new NotiManager(context);
		}
		return sInstance;
	}

	private Context mContext;
	private NotificationManager mNm;

	private NotiManager(Context context)
	{
		mContext = context;
		mNm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showToast(String string)
	{
		NotiManager.showMessage(mContext, Gravity.CENTER, string);
	}

	/**
	 * One argument is a string resource id. Two arguments are a format resource id and its
	 * argument, and an Integer argument is itself looked up as a resource. Any other count, or
	 * null, shows an empty toast. A non-Integer first element throws ClassCastException.
	 */
	public void showToast(Object... res)
	{
		String string = "";
		if (res != null)
		{
			int N = res.length;
			if (1 == N)
			{
				string = getString(((Integer) res[0]).intValue());
			} else if (2 == N)
			{
				string = getStringWithFormat(((Integer) res[0]).intValue(),
						res[1]);
			}
		}
		NotiManager.showMessage(mContext, Gravity.CENTER, string);
	}

	/**
	 * Overwrites icon, ticker, flags and time on n, and ignores a null n. Content title and text
	 * are set only when pendingIntent is non-null; the ticker stands in when contentText is null.
	 */
	private void createNoti(Notification n, int icon, int flags,
			CharSequence ticker, PendingIntent pendingIntent,
			CharSequence contentTitle, CharSequence contentText, int progress)
	{
		if (n != null)
		{
			n.icon = icon;
			n.tickerText = ticker;
			n.flags = flags;
			n.when = 0;
			if (pendingIntent != null)
			{
				n.setLatestEventInfo(mContext, contentTitle,
						contentText != null ? contentText : ticker,
						pendingIntent);
			}

		}
	}

	/**
	 * Builds the tap action first, then the notification and a broadcast for the given status.
	 * Flags outside the six listed statuses do nothing. info must be non-null for every listed
	 * status, because its id is read.
	 */
	public void showDownloadNotification(int flag, DownloadInfo info)
	{
		Intent intent = null;
		PendingIntent pendingIntent = null;
		switch (flag)
		{
		case DownloadManager.STAT_DOWNLOAD_START:
		case DownloadManager.STAT_DOWNLOAD_WAITING:
		case DownloadManager.STAT_DOWNLOAD_ING:
		case DownloadManager.STAT_DOWNLOAD_FAIL:
		case DownloadManager.STAT_DOWNLOAD_DONE:
		case DownloadManager.STAT_DOWNLOAD_CANCEL:
			// Tap actions by status: START, WAITING and ING broadcast the download-cancel action.
			// FAIL starts a service with the download action, limited to this package. CANCEL
			// starts DownloadService with no extras. DONE opens an activity with the install
			// action.
			if (flag != DownloadManager.STAT_DOWNLOAD_DONE)
			{
				intent = new Intent();
				if (flag != DownloadManager.STAT_DOWNLOAD_CANCEL)
				{
					intent.putExtra(RuiIntent.EXTRA_DOWNLOAD_INFO, info);
					intent.putExtra(RuiIntent.EXTRA_NOTI_ID, info.id);
					if (flag == DownloadManager.STAT_DOWNLOAD_FAIL)
					{
						intent.setAction(RuiIntent.getAction4Download());
						intent.setPackage(mContext.getPackageName());
					} else
					{
						intent.setAction(RuiIntent.getAction4DownloadCancel());
						// The download id is the request code, and FLAG_CANCEL_CURRENT replaces
						// any earlier pending intent. Each download therefore keeps its own
						// action, carrying the latest info.
						pendingIntent = PendingIntent.getBroadcast(mContext,
								info.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					}
				} else
				{
					intent.setClass(mContext, DownloadService.class);
				}
				if (pendingIntent == null)
				{
					pendingIntent = PendingIntent.getService(mContext, info.id,
							intent, PendingIntent.FLAG_CANCEL_CURRENT);
				}
			} else
			{
				if (intent == null)
				{
					intent = new Intent();
				}
				intent.setAction(RuiIntent.getAction4Insatll());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(RuiIntent.EXTRA_NOTI_ID, info.id);
				intent.putExtra(RuiIntent.EXTRA_DOWNLOAD_INFO, info);
				pendingIntent = PendingIntent.getActivity(this.mContext,
						info.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			}

			switch (flag)
			{
			case DownloadManager.STAT_DOWNLOAD_CANCEL:
				String string = getStringWithFormat(
						R.string.rui_download_cancel, info.name);
				createNoti(sNoti, R.drawable.stat_error,
						Notification.FLAG_AUTO_CANCEL, string,
						pendingIntent, getString(R.string.download_prompt),
						null, -1);

				intent = new Intent();
				intent.setAction("theme_load_cancel");
				intent.putExtra("url", info.downloadUrl);
				mContext.sendBroadcast(intent);
				break;

			case DownloadManager.STAT_DOWNLOAD_DONE:
				intent = new Intent();
				intent.setAction("theme_load_end");
				intent.putExtra("url", info.downloadUrl);
				mContext.sendBroadcast(intent);
				break;

			case DownloadManager.STAT_DOWNLOAD_ING:
				// Progress is passed as a String because getStringWithFormat looks an Integer
				// argument up as a resource id.
				createNoti(
						sNoti,
						R.drawable.stat_download,
						Notification.FLAG_ONGOING_EVENT,
						"",
						pendingIntent,
						info.name,
						getStringWithFormat(R.string.rui_download_progress,
								String.valueOf(info.progress)), info.progress);
				intent = new Intent();
				intent.setAction("theme_load_position");
				intent.putExtra("url", info.downloadUrl);
				intent.putExtra("position", info.progress);
				mContext.sendBroadcast(intent);
				break;

			case DownloadManager.STAT_DOWNLOAD_FAIL:
				string = getStringWithFormat(R.string.rui_download_fail_ticker,
						info.name);
				createNoti(sNoti, R.drawable.stat_error,
						Notification.FLAG_AUTO_CANCEL, string,
						pendingIntent, info.name,
						getString(R.string.rui_download_fail_content), -1);

				intent = new Intent();
				intent.setAction("theme_load_error");
				intent.putExtra("url", info.downloadUrl);
				mContext.sendBroadcast(intent);
				break;
			case DownloadManager.STAT_DOWNLOAD_START:

				// The ticker joins the prompt text and the formatted start text with no separator.
				string = getString(R.string.download_prompt)
						+ getStringWithFormat(
								R.string.rui_download_start_ticker, info.name);
				createNoti(sNoti, R.drawable.stat_download,
						Notification.FLAG_ONGOING_EVENT, string,
						pendingIntent, info.name, getStringWithFormat(
								R.string.rui_download_progress, "0"), -1);

				intent = new Intent();
				intent.setAction("theme_load_start");
				intent.putExtra("url", info.downloadUrl);
				mContext.sendBroadcast(intent);

				break;
			// Waiting only updates the notification; no theme_load broadcast is sent.
			case DownloadManager.STAT_DOWNLOAD_WAITING:

				string = getString(R.string.download_prompt)
						+ getStringWithFormat(
								R.string.rui_download_waiting_ticker, info.name);
				createNoti(sNoti, R.drawable.stat_waiting,
						Notification.FLAG_ONGOING_EVENT, string,
						pendingIntent, info.name,
						getString(R.string.rui_download_waiting_content), -1);

				break;

			}
			// A finished download removes its notification by id instead of posting sNoti.
			if (flag == DownloadManager.STAT_DOWNLOAD_DONE)
			{
				cancel(info.id);
			} else
			{
				showNoti(sNoti, info.id);
			}
			break;
		}
	}

	/**
	 * Returns the constant name of a download status, or other for any value outside the six.
	 */
	String getType(int flag)
	{
		String string;
		switch (flag)
		{
		case DownloadManager.STAT_DOWNLOAD_ING:
			string = "STAT_DOWNLOAD_ING";
			break;
		case DownloadManager.STAT_DOWNLOAD_START:
			string = "STAT_DOWNLOAD_START";
			break;
		case DownloadManager.STAT_DOWNLOAD_FAIL:
			string = "STAT_DOWNLOAD_FAIL";
			break;
		case DownloadManager.STAT_DOWNLOAD_DONE:
			string = "STAT_DOWNLOAD_DONE";
			break;
		case DownloadManager.STAT_DOWNLOAD_CANCEL:
			string = "STAT_DOWNLOAD_CANCEL";
			break;
		case DownloadManager.STAT_DOWNLOAD_WAITING:
			string = "STAT_DOWNLOAD_WAITING";
			break;

		default:
			string = "other";
			break;
		}
		return string;
	}

	/**
	 * msg.what picks the text. The check, error, no-update and new-version cases act only when
	 * arg1 is 0; otherwise id stays -1 and nothing is posted. Those cases share
	 * NOTI_ID_RUI_UPDATE, so each replaces the previous one.
	 */
	public void showUpdateNotification(Message msg, PendingIntent pendingIntent)
	{
		String string;
		int id = -1;
		switch (msg.what)
		{
		case RConstants.MSG_UPDATE_START: // 检测新RUI版本
			if (msg.arg1 == 0)
			{
				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "检测新RUI版本...");
				string = getString(R.string.rui_update_check_ticker);
				createNoti(sNoti, R.drawable.stat_rui, Notification.FLAG_NO_CLEAR,
						string, pendingIntent, getString(R.string.rui_prompt),
						null, -1);
				id = NOTI_ID_RUI_UPDATE;
			}
			break;

		case RConstants.MSG_SER_ERROR:
		case RConstants.MSG_PARSE_ERROR:
			if (msg.arg1 == 0)
			{
				string = getString(R.string.rui_network_erro);
				createNoti(sNoti,
						R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL, string,
						pendingIntent, getString(R.string.rui_prompt), null,
						-1);
				id = NOTI_ID_RUI_UPDATE;
			}
			break;

		case RConstants.MSG_NO_UPDATE: // 已是最新版本
			if (msg.arg1 == 0)
			{
				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "当前RUI桌面已经是最新版本");
				string = getString(R.string.rui_no_update);
				createNoti(sNoti, R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL,
						string, pendingIntent, getString(R.string.rui_prompt),
						null, -1);
				id = NOTI_ID_RUI_UPDATE;
			}
			break;

		case RConstants.MSG_NEW_VER: // 有新版本

			if (msg.arg1 == 0)
			{
				string = getString(R.string.rui_update_new_content);
				createNoti(sNoti, R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL,
						string, pendingIntent, getString(R.string.rui_prompt),
						getString(R.string.rui_update_new_content), -1);
				id = NOTI_ID_RUI_UPDATE;
			}

			break;

		case RConstants.MSG_UPDATE_DONE: // 更新完成
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "更新完成");
			// msg.obj must be an Integer; it is formatted as a number, not looked up as a
			// resource.
			string = getStringWithFormat(R.string.rec_update_done_ticker,
					msg.obj, true);
			createNoti(sNoti, R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL,
					string, pendingIntent, getString(R.string.rui_prompt),
					null, -1);
			id = NOTI_ID_UPDATE;
			break;
		case RConstants.MSG_NO_NETWORK: // 无网络
			string = getString(R.string.no_network);
			createNoti(sNoti,
					android.R.drawable.stat_sys_warning, Notification.FLAG_AUTO_CANCEL,
					string, pendingIntent, getString(R.string.download_prompt),
					null, -1);
			// This is the same id showInvalidNetwork uses, so the two network notices replace each
			// other.
			id = NOTI_ID_NETWORK;
		}
		if (id != -1)
		{
			showNoti(sNoti, id);
		}

	}

	private String getString(int strId)
	{
		return getString(mContext, strId);
	}

	private String getStringWithFormat(int strId, Object obj)
	{
		return NotiManager.getStringWithFormat(mContext, strId, obj);
	}

	/**
	 * Unlike the two-argument form, this casts obj to Integer and formats it directly.
	 */
	private String getStringWithFormat(int strId, Object obj, boolean isInt)
	{
		String s = NotiManager.getString(mContext, strId);
		return String.format(s, (Integer) obj);
	}

	/**
	 * Static, so callers without a context can cancel. Ignored before getInstance has run, or when
	 * id is -1.
	 */
	public static void cancelNoti(int id)
	{
		if (sInstance != null && id != -1)
		{
			sInstance.cancel(id);
		}
	}

	public void cancel(int id)
	{
		if (mNm != null && id != -1)
		{
			mNm.cancel(id);
		}
	}

	public void showNoti(Notification n, int id)
	{
		// Posting again with an id already shown replaces that notification.
		mNm.notify(id, n);
	}

	public static String getString(Context act, int rsId)
	{
		// A -1 resource id or a null context yields an empty string instead of a lookup.
		return rsId == -1 || act == null ? "" : act.getString(rsId);
	}

	public static String getStringWithFormat(Context act, int rsId, Object rs)
	{
		String value = getString(act, rsId);
		// An empty template or a null argument gives an empty string. An Integer argument is
		// treated as a resource id and its text is substituted: a template "%s done" with the id
		// of a string "Theme" gives "Theme done".
		if (value.length() == 0 || rs == null)
			return "";
		return String
				.format(value,
						rs instanceof Integer ? getString(act,
								((Integer) rs).intValue()) : rs);
	}

	public static void showMessage(final Context act, final String msg)
	{
		showMessage(act, Gravity.CENTER, msg);
	}

	public static void showMessage(final Context act, final int msgId)
	{
		showMessage(act, Gravity.CENTER, msgId);
	}

	/**
	 * The extra thread only posts to the main-looper handler, so the Toast is made and shown on
	 * the UI thread. The lock serialises toast creation.
	 */
	public static void showMessage(final Context act, final int gravity,
			final String msg)
	{
		(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized (sSynLock){
							Toast sToast = Toast.makeText(act, msg,
									Toast.LENGTH_SHORT);
							sToast.setGravity(gravity, 0, 0);
							sToast.show();
						}

					}
				});
			}
		})).start();
	}

	public static void showMessage(Context context, final int gravity,
			final int msgId)
	{
		// A -1 id resolves to an empty string, so an empty toast is still shown.
		showMessage(context, gravity, getString(context, msgId));
	}

	/**
	 * 显示无效网络提醒，如果onlyNotify为true则直接显示无网络提示，如果onlyNotify为fasle，则提示用户去设置网络
	 * 
	 * @param context
	 * @param onlyNotify
	 */
	public static void showInvalidNetwork(Context context, boolean onlyNotify)
	{
		// onlyNotify shows a toast. Otherwise a notification under NOTI_ID_NETWORK opens the
		// wireless settings screen when tapped.
		if (onlyNotify)
		{
			NotiManager.showMessage(context, R.string.no_network);
		} else
		{
			NotiManager nm = getInstance(context);
			Intent network = new Intent(
					Settings.ACTION_WIRELESS_SETTINGS);
			network.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, network,
					PendingIntent.FLAG_UPDATE_CURRENT);

			nm.createNoti(sNoti, android.R.drawable.stat_sys_warning, Notification.FLAG_AUTO_CANCEL,
					nm.getString(R.string.set_no_network), pendingIntent,
					nm.getString(R.string.download_prompt), null, -1);
			nm.showNoti(sNoti, NOTI_ID_NETWORK);
		}
	}

	/**
	 * 显示分类的提示
	 * 
	 * @param context
	 * @param action
	 * @param state
	 */
	public static void showClassifyNotifaction(Context context, String action,
			int state)
	{
		// The start notice cannot be cleared, while done and fail notices auto-cancel. All share
		// NOTI_ID_CLASSFY, so a later result replaces the start notice.
		NotiManager nm = getInstance(context);

		if (RuiIntent.getAction4ClassifyStart()
				.equals(action))
		{
			nm.createNoti(sNoti,R.drawable.stat_rui,Notification.FLAG_NO_CLEAR,nm
					.getString(R.string.classify_start), PendingIntent
					.getActivity(context, 0, new Intent("Nothing"),
							PendingIntent.FLAG_UPDATE_CURRENT), nm
							.getString(R.string.rui_prompt), null, -1);

		} else if (RuiIntent.getAction4ClassifyDone().equals(
						action))
		{
			// States other than these three build nothing.
			switch (state)
			{
			case RConstants.CLASSIFY_STATE_SUCCESS:
				nm.createNoti(sNoti,R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL, nm
						.getString(R.string.classify_done), PendingIntent
						.getActivity(context, 0, new Intent("Nothing"),
								PendingIntent.FLAG_UPDATE_CURRENT), nm
								.getString(R.string.rui_prompt), null, -1);
				break;
			case RConstants.CLASSIFY_STATE_UNNECESSARY:
				nm.createNoti(sNoti,R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL, nm
						.getString(R.string.classify_unnecessary),
						PendingIntent.getActivity(context, 0, new Intent(
								"Nothing"),
								PendingIntent.FLAG_UPDATE_CURRENT), nm
								.getString(R.string.rui_prompt), null, -1);
				break;
			// A zero-state result shows the same done text as success.
			case RConstants.CLASSIFY_STATE_ZERO:
				nm.createNoti(sNoti,R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL, nm
						.getString(R.string.classify_done), PendingIntent
						.getActivity(context, 0, new Intent("Nothing"),
								PendingIntent.FLAG_UPDATE_CURRENT), nm
								.getString(R.string.rui_prompt), null, -1);
				break;
			}
		} else if (RuiIntent.getAction4ClassifyFail().equals(
						action))
		{
			nm.createNoti(sNoti,R.drawable.stat_rui, Notification.FLAG_AUTO_CANCEL, nm
					.getString(R.string.classify_failed), PendingIntent
					.getActivity(context, 0, new Intent("Nothing"),
							PendingIntent.FLAG_UPDATE_CURRENT), nm
							.getString(R.string.rui_prompt), null, -1);
		}

		// Runs for every action, so an action matching no branch reposts whatever sNoti last held
		// under the classify id.
		nm.showNoti(sNoti, NOTI_ID_CLASSFY);
	}
}
