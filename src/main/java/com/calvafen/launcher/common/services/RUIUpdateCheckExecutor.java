package com.calvafen.launcher.common.services;

import android.content.Context;
import android.os.Handler;

import com.calvafen.launcher.common.RConstants;
import com.calvafen.launcher.common.utils.LogUtil;

/**
 * @description 重构RUI更新检测，把检测线程独立出来。 在这里为所有RUI更新做检测处理。<br>
 *              主要目的：保证任何时候，都不存在多个RUI更新线程运行，避免在某些场景下出现的并发问题。
 */
public class RUIUpdateCheckExecutor {

	private static final String TAG = RUIUpdateCheckExecutor.class
			.getSimpleName();

	private static UpdateRunnable ruiUpdateRunnable;

	static final boolean DEBUG = false;

	/**
	 * Synchronized on the class so checking and replacing the runnable is one step for all
	 * callers. A finished runnable is never restarted; a new one of TYPE_RUI_UPDATE replaces
	 * it.
	 */
	public static synchronized void execute(Context context, Handler handler,
			boolean auto) {
		System.out.println("RUIUpdateCheckExecutor.execute()");
		if (ruiUpdateRunnable != null && ruiUpdateRunnable.isRunning()) {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "RUI更新线程已经在运行！");
			return;

		} else {
			if (ruiUpdateRunnable == null) {

				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "创建RUI更新线程！");
				ruiUpdateRunnable = new UpdateRunnable(context, handler,
						RConstants.TYPE_RUI_UPDATE, auto);

				// 启动线程
				new Thread(ruiUpdateRunnable).start();

			} else {

				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "重新创建RUI更新线程！");
				ruiUpdateRunnable = new UpdateRunnable(context, handler,
						RConstants.TYPE_RUI_UPDATE, auto);

				// 启动线程
				new Thread(ruiUpdateRunnable).start();
			}
		}

	}
}
