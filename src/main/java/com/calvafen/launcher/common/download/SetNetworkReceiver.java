/*
 * On the set-network broadcast it calls NotiManager.showInvalidNetwork with false; the intent's
 * contents are not read.
 */
package com.calvafen.launcher.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvafen.launcher.common.NotiManager;

/**
 * Handles the set-network broadcast (RuiIntent.getAction4SetNetwork()): asks the user to set up a
 * network.
 */
public class SetNetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotiManager.showInvalidNetwork(context, false);
	}
}
