/*
 * Starts the recommendation update check and the icon download on their own threads, letting at
 * most one of the two run at a time. Both entry points synchronize on the class and check both
 * stored runnables through isRunning. If neither is busy, they replace the stored runnable with a
 * new one and start it on a new Thread. The stored references outlive their runs and are consulted
 * by the next call's isRunning check.
 */
package com.calvafen.launcher.common.tvupdaterec;

import android.content.Context;
import android.os.Handler;

import com.calvafen.launcher.common.services.UpdateRunnable;
import com.calvafen.launcher.common.utils.LogUtil;

/**
 * 推荐应用更新检测与图标下载的执行器
 */
public class RecUpdateExecutor {
	static final boolean DEBUG = false;
	private static final String TAG = RecUpdateExecutor.class
			.getSimpleName();
    private static UpdateRunnable recUpdateCheckRunnable; //推荐更新检测服务
    private static RecIconsDownloadRunnable recIconsDownloadRunnable; //推荐图标下载
	
    private static synchronized boolean isCheckThreadIsRunning() {
    	return (recUpdateCheckRunnable != null) && recUpdateCheckRunnable.isRunning();
    }
    
    private static synchronized boolean isDownloadThreadIsRunning() {
        return (recIconsDownloadRunnable != null) && recIconsDownloadRunnable.isRunning();
    }
    
    /**
     * 只要是有一个在运行就不能启动另外一个了
     */
    private static synchronized boolean isRunning() {
        return isCheckThreadIsRunning() || isDownloadThreadIsRunning();
    }
	//两个Service ，一个检测更新，一个下载服务
    public static synchronized void executeCheck(Context context, Handler observer,boolean auto) {
        if (isRunning()) {
        	LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"推荐更新检测线程已经在运行！");
            return;
        }
        // Both branches build a new UpdateRunnable; a previous one is never restarted, only
        // replaced.
        if (recUpdateCheckRunnable == null) {
        	LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"创建推荐更新检测线程！");
        	recUpdateCheckRunnable = new UpdateRunnable(context, observer,RecIconsDownloadRunnable.TYPE_UPDATE,auto);
        } else {
        	LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"重新创建推荐更新检测线程！");
        	recUpdateCheckRunnable = new UpdateRunnable(context, observer,RecIconsDownloadRunnable.TYPE_UPDATE,auto);
        }
        new Thread(recUpdateCheckRunnable).start();
    }
    
    public static synchronized void executeDownloadTask(Context context, Handler observer,String content,boolean auto){
    	// A running check also blocks a download, and the reverse, since isRunning covers both.
    	if (isRunning()) {
    		LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"推荐图标下载线程已经在运行！");
            return;
        }
        if (recIconsDownloadRunnable == null) {
        	LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"创建推荐图标下载线程！");
        	recIconsDownloadRunnable = new RecIconsDownloadRunnable(context, observer,content,auto);
        } else {
        	LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"重新创建推荐图标下载线程！");
        	recIconsDownloadRunnable = new RecIconsDownloadRunnable(context, observer,content,auto);
        }
        // The start happens inside the class lock, so a concurrent call that gets the lock next
        // already sees the new runnable.
        new Thread(recIconsDownloadRunnable).start();
    }
}
