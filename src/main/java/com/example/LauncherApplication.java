package com.example;

import android.app.Application;

import com.android.launcher3.LauncherAppState;
import com.calvafen.launcher.common.DeviceType;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.launcher.cache.MemoryModel;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.notify.RuiNotifyManager;

/**
 * Sets the device type and the launcher's state, then initialises the shared HTTP client, notifier
 * and image loader, before any activity, service or receiver is created. A first start saves the
 * default theme.
 */
public class LauncherApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		DeviceType.setMyDeviceType(DeviceType.DEVICE_PHONE);
		LauncherAppState.setApplicationContext(this);
		RuiHttpClient.init(this);
		RuiNotifyManager.init(this);
		MemoryModel.getInstance().init(this);
		if (ThemeHelp.getThemeInfo(this).themeName == null) {
			ThemeHelp.saveDefaultTheme(this);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	

}
