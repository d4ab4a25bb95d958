/*
 * Initializes RuiHttpClient with the application when the process starts, before any activity
 * runs.
 */
package com.dorletec.appstore;

import android.app.Application;

import com.dorletec.executor.RuiHttpClient;

public class AppStoreLauncherApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		RuiHttpClient.init(this);
	}
	
}
