/*
 * Adds each download record to a string set kept in private shared preferences.
 */
package com.calvafen.launcher.common.collector;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The launcher's own data collection: keeps each completed-download record it is given. Nothing
 * uploads them.
 */
public class RUIDataCollector {
	private static final String PREFS = "rui_data_collector";
	private static final String KEY_DOWNLOADS = "downloadCompleted";

	public static synchronized void onDownloadCompleted(Context context, String record) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// getStringSet's result must not be changed in place, so it is copied first; a record
		// already stored is not added twice.
		Set<String> records = new HashSet<String>(sp.getStringSet(KEY_DOWNLOADS, new HashSet<String>()));
		records.add(record);
		// The static lock keeps two callers in this process from losing each other's additions.
		sp.edit().putStringSet(KEY_DOWNLOADS, records).commit();
	}
}
