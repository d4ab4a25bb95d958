/*
 * Serves recommendation icons from a memory cache of at most 40 bitmaps, evicting the one with the
 * oldest last-use time. A miss returns the default app icon at once and loads the real icon on a
 * thread pool. The load reads the icon blob from the database, or else downloads the icon, then
 * posts the bitmap to the caller's IconCallBack on the main thread. hashMap and nameToModified
 * hold the same keys, and both are changed only under the instance lock.
 */
package com.dorletec.appstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;

import com.dorletec.executor.RuiHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/** 推荐应用图标的缓存，最多保留CAPACITY个，满时移除最久未使用的图标 */
public class RecommendIconCache {
	private HashMap<String, Bitmap> hashMap;
	/**
	 * Last-use time for each icon name, in SystemClock.uptimeMillis. It is updated on every hit
	 * and insert, and findLatestNotUsed reads it to choose the eviction.
	 */
	private HashMap<String, Long> nameToModified;
	private Bitmap systemIcon;
	private Context context;
	private static RecommendIconCache iconCache;
	private final int CAPACITY = 40;
	private Handler mainHandler;

	private RecommendIconCache(Context context) {
		super();
		hashMap = new HashMap<String, Bitmap>(CAPACITY);
		nameToModified = new HashMap<String, Long>();
		// Only the application context is kept, because this single instance outlives any caller.
		this.context = context.getApplicationContext();
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
				android.R.mipmap.sym_def_app_icon);
		AppStoreUtil iconDrawUtils = AppStoreUtil.getInstance(context);
		temp = iconDrawUtils.changeSize(context, temp);
		systemIcon = temp;
		// A main-looper handler, so IconCallBack always runs on the UI thread whichever pool
		// thread did the load.
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * The first caller's context builds the shared instance, and later contexts are ignored.
	 */
	public static RecommendIconCache getInstance(Context context) {
		if (iconCache == null) {
			iconCache = new RecommendIconCache(context);
		}
		return iconCache;
	}

	public synchronized Bitmap getBitmap(final RecommendItemInfo info, IconCallBack callBack) {
		Bitmap bitmap = null;
		// Every miss schedules a fresh load, even while another load for the same name is still
		// running.
		if (hashMap.get(info.iconName) == null) {
			setBitmap(info, callBack);
			bitmap = systemIcon;
		} else {
			nameToModified.put(info.iconName, SystemClock.uptimeMillis());
			bitmap = hashMap.get(info.iconName);
		}
		return bitmap;
	}

	private void setBitmap(final RecommendItemInfo info, final IconCallBack callBack) {
		RuiHttpClient.getThreadPoolExecutor().execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				// The source depends on iconLoadState. UNLOAD downloads the icon; on success the
				// task stores it and sets LOADED, so the next miss reads it from the database.
				// LOADED decodes the stored blob. LOADING gives nothing, so the default icon is
				// shown.
				switch (info.iconLoadState) {
				case RecommendItemInfo.ICON_UNLOAD:
					RecommendIconLoadTask task = new RecommendIconLoadTask(info);
					try {
						bitmap = task.getBitmap(context);
					} catch (Exception e1) {
						info.iconLoadState = RecommendItemInfo.ICON_UNLOAD;
						e1.printStackTrace();
					}
					break;

				case RecommendItemInfo.ICON_LOADED:
					AppStoreDBHelper dbHelper = AppStoreDBHelper.getInstance(context);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					Cursor cursor = db.query(info.tableName, new String[] { StoreLauncherSetting.FireRecommend.ICON },
							StoreLauncherSetting.FireRecommend.ICON_NAME + "=?",
							new String[] { info.iconName }, null, null, null);
					try {
						if (cursor.moveToFirst()) {
							byte[] by = cursor.getBlob(0);
							if (by != null) {
								bitmap = BitmapFactory.decodeByteArray(by, 0,
										by.length);
							} else {
								// A row with a null blob ends the task without posting any
								// callback.
								return;
							}
						}
					} finally {
						cursor.close();
					}
					break;
				case RecommendItemInfo.ICON_LOADING:

					break;
				default:
					break;
				}
				// A failed load shows the default icon but is not cached, so a later call tries again.
				boolean loaded = bitmap != null;
				if (bitmap == null) {
					bitmap = systemIcon;
				}
				bitmap = AppStoreUtil.getInstance(context).changeSize(context, bitmap);
				if (loaded) {
					addBitmap(info.iconName, bitmap);
				}
				handleBitmap(callBack, bitmap);
			}

		});
	}
	
	private void handleBitmap(final IconCallBack callBack, final Bitmap bitmap) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (callBack != null) {
					callBack.setBitmap(bitmap);
				}
			}
		});
	}

	public synchronized void addBitmap(String name, Bitmap bitmap) {
		if (hashMap.size() < CAPACITY) {
			hashMap.put(name, bitmap);
			nameToModified.put(name, SystemClock.uptimeMillis());
		} else {
			String oldest = findLatestNotUsed();
			hashMap.remove(oldest);
			nameToModified.remove(oldest);
			hashMap.put(name, bitmap);
			nameToModified.put(name, SystemClock.uptimeMillis());
		}
	}

	/**
	 * Sorting in ascending timestamp order puts the least recently used name first. For example,
	 * times 500, 120 and 300 yield the name stamped 120. It is called only when the map is full,
	 * so the list is never empty.
	 */
	private String findLatestNotUsed() {
		String key = "";
		ArrayList<Map.Entry<String, Long>> lists = new ArrayList<Map.Entry<String, Long>>(
				nameToModified.entrySet());
		Collections.sort(lists, new MyComparator());
		key = lists.get(0).getKey();
		return key;
	}

	private static class MyComparator implements Comparator<Map.Entry<String, Long>> {

		@Override
		public int compare(Map.Entry<String, Long> lhs, Map.Entry<String, Long> rhs) {
			return lhs.getValue().compareTo(rhs.getValue());
		}

	}

	/**
	 * Receives either the loaded bitmap or the default one, always on the main thread.
	 */
	protected static interface IconCallBack {
		public void setBitmap(Bitmap bitmap);
	}

}
