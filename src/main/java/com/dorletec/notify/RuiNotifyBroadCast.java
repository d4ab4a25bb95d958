/*
 * Handles taps on download notifications. For wait, start, progress or retry, it cancels the task
 * whose createID the intent carries; success, failure and intents without a type do nothing.
 */
package com.dorletec.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorletec.executor.RuiHttpClient;

public class RuiNotifyBroadCast extends BroadcastReceiver {

	public RuiNotifyBroadCast() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("type", -1);
		int createID = intent.getIntExtra("createID", -1);
		switch (type) {
		case RuiNotifyManager.TYPE_WAIT:
		case RuiNotifyManager.TYPE_START:
		case RuiNotifyManager.TYPE_PROGRESS:
		case RuiNotifyManager.TYPE_RETRY:
			RuiHttpClient.cancelTask(createID);
			break;
		default:
			break;
		}
	}

}
