package com.calvafen.launcher.common.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;

import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.collector.RUIDataCollector;
import com.calvafen.launcher.common.utils.FileUtil;
import com.calvafen.launcher.common.utils.LogUtil;

import java.io.File;

/**
 * Turns task lifecycle callbacks into two outputs: an ordered download-state broadcast and a call
 * on the DownLoadObserverable singleton. The broadcast carries the state code and the task's
 * DownloadInfo; the observer call is keyed by the download URL. Broadcasts go out only for
 * DownloadTask instances. On completion the listener also records the download with
 * RUIDataCollector and installs the saved APK. Every callback treats getTag() as a DownloadInfo.
 */
public class DownloadListener implements ITaskListener {

    private Context mContext;
    private Handler mHandler;

    public DownloadListener(Context c) {
        mContext = c;
    }

    @Override
    public void waiting(CallableTask<?> task) {
        if (task instanceof DownloadTask) {
            sendBroadcast(DownloadManager.STAT_DOWNLOAD_WAITING,
                    (DownloadInfo) task.getTag());
        }
    }

    @Override
    public void started(CallableTask<?> task) {
        if (task instanceof DownloadTask) {
            sendBroadcast(DownloadManager.STAT_DOWNLOAD_START,
                    (DownloadInfo) task.getTag());
        }
        // Unlike the broadcast above, the observer is notified for any task, so getTag() must
        // return a DownloadInfo here too.
        DownLoadObserverable.getInstance().notifyDownLoadStart(((DownloadInfo) task.getTag()).downloadUrl);
    }

    @Override
    public void progress(CallableTask<?> task, long value) {
        if (task instanceof DownloadTask) {
            // Fires on every setProgress call, so each progress step sends one ordered broadcast.
            sendBroadcast(DownloadManager.STAT_DOWNLOAD_ING,
                    (DownloadInfo) task.getTag());
        }
        // value is the number passed to setProgress, forwarded unchanged.
        DownLoadObserverable.getInstance().notifyDownLoadPosition(((DownloadInfo) task.getTag()).downloadUrl,
                value);
    }

    @Override
    public void completed(CallableTask<?> task, Object obj) {
        if (task instanceof DownloadTask) {
            sendBroadcast(DownloadManager.STAT_DOWNLOAD_DONE,
                    (DownloadInfo) task.getTag());
	        DownloadInfo info = (DownloadInfo) task.getTag();
	        // Formats the current time as year-month-day; the same string fills all three date
	        // slots of the record below.
	        String dateStr = (String)DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
	        // info.component must be non-null here; otherwise building the record throws a
	        // NullPointerException before any install.
	        RUIDataCollector.onDownloadCompleted(mContext, info.component.getPackageName() + "/1/"+dateStr+"/1/"+dateStr+"/0/"+dateStr);

			LogUtil.print(LogUtil.LOG_LEVEL.debug, "completed", "统计下载量：" + info.component.getPackageName()+info.name+" "+System.currentTimeMillis());
            int type = info.type;

            switch (type) {
                case DownloadManager.DOWNLOAD_TYPE_RUI:
                case DownloadManager.DOWNLOAD_TYPE_APK: {
                    // getContent() returns a File only once initContent has set content; a null
                    // here would fail at exists().
                    File savedFile = (File) info.getContent();
                    if (savedFile.exists()) {
                        // Installs only when the file exists on disk; otherwise nothing is
                        // installed, but observers are still told the download ended.
                        FileUtil.installApkFromFile(mContext, savedFile);
                    }

                }
                break;
                default:
                    break;
            }
		    DownLoadObserverable.getInstance().notifyDownLoadEnd(((DownloadInfo) task.getTag()).downloadUrl);
        }
    }

    @Override
    public void failed(CallableTask<?> task, Throwable e) {
        if (task instanceof DownloadTask) {
            sendBroadcast(DownloadManager.STAT_DOWNLOAD_FAIL,
                    (DownloadInfo) task.getTag());
	        DownLoadObserverable.getInstance().notifyDownLoadError(((DownloadInfo) task.getTag()).downloadUrl);
        }
    }

    @Override
    public void cancel(CallableTask<?> task, Throwable e) {
        if (task instanceof DownloadTask) {
            sendBroadcast(DownloadManager.STAT_DOWNLOAD_CANCEL,
                    (DownloadInfo) task.getTag());
	        DownLoadObserverable.getInstance().notifyDownLoadCancel(((DownloadInfo) task.getTag()).downloadUrl);
        }
    }

    private void sendMessage(int type, Object obj) {
        mHandler.obtainMessage(DownloadManager.STAT_DOWNLOAD, type, -1, obj)
                .sendToTarget();
    }

    /**
     * Sends an ordered broadcast with no receiver permission; receivers read the state and the
     * parcelled DownloadInfo from the two extras.
     */
    private void sendBroadcast(int state, DownloadInfo info) {
        Intent intent = new Intent(
                RuiIntent.getAction4DownloadStateChange());
        intent.putExtra(RuiIntent.EXTRA_DOWNLOAD_STATE, state);
        intent.putExtra(RuiIntent.EXTRA_DOWNLOAD_INFO, info);
        mContext.sendOrderedBroadcast(intent, null);
    }
}
