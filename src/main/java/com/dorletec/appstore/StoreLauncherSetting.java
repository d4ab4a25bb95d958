/*
 * Names the recommend database, table and authority, and the column names used by the load tasks
 * and the icon cache.
 */
package com.dorletec.appstore;

import android.provider.BaseColumns;

public final class StoreLauncherSetting {

	public static String TABLE_RECOMMEND = "recommend";

	public static String DATABASE_NAME = "appstore.db";

	public static String AUTHORITY = "com.dorletec.appstore.authority";

	/**
	 * Extends BaseColumns for _ID, the local row key that deleteLastRecommendData filters on.
	 */
	public static final class FireRecommend implements BaseColumns {

		/**
		 * The item id sent by the server, kept separate from the local _ID.
		 */
		public static final String ID = "id";

		public static final String APK_LOAD_STATE = "apkLoadState";

		public static final String ICON_LOAD_STATE = "iconLoadState";

		public static final String VERSION_CODE = "versionCode";

		public static final String PROPERTIES = "properties";

		public static final String PACKAGE_NAME = "packageName";

		public static final String LATELY_UPDATE_TIME = "latelyUpdateTime";

		public static final String CLASS_NAME = "className";

		public static final String CLASSIFY_INDEX = "classify_index";

		public static final String DATE_TIME = "dateTime";

		public static final String DESCRIPTION = "description";

		public static final String DOWNLOAD_URL = "downloadURL";

		public static final String DOWNLOAD_URL_TWO = "downloadURLTwo";

		public static final String ICON = "icon";

		public static final String ICON_NAME = "iconName";

		public static final String TITLE = "title";
	}
}
