/*
 * Holds one recommended app as parsed from the server and stored in the recommend table, along
 * with its download and icon states. The title and the description each arrive as one string, with
 * a Chinese part and an English part split at the first "|". The setters split them and the locale
 * getters choose a part. The item also builds an install intent for its APK, and sorting puts apps
 * that are not installed before installed ones.
 */
package com.dorletec.appstore;

import android.content.ComponentName;
import android.content.Intent;

import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;

import java.util.Locale;

public class RecommendItemInfo implements Comparable<RecommendItemInfo> {
	public static final int APK_UNLOAD = 0;// 在fire数据库中使用
	public static final int APK_LOADED = 1;
	public static final int APK_LOADING = 2;

	public static final int ICON_UNLOAD = 0;// 在fire数据库中使用
	public static final int ICON_LOADED = 1;
	public static final int ICON_LOADING = 2;

	public long _id;
	public int apkLoadState;
	public String className;
	public String classify_index;
	public String dateTime;
	public String downloadURL;
	public String downloadURLTwo;

	/** 安装时附带的额外信息 */
	public String saved;
	public int iconLoadState;
	public String iconName;
	public int id;
	public String latelyUpdateTime;
	public String packageName;
	public String properties;
	/** 中文标题 */
	public String sCHTitle = "";
	/** 英文标题 */
	public String enTitle = "";
	public String versionCode;

	private String description = null;
	private String chDescription = null;
	private String enDescription = null;

	public String tableName;

	private String title = null;

	/**
	 * The raw string is kept as title. For example, "A | B" gives sCHTitle "A" and enTitle "B";
	 * "A|" gives "A" and ""; a string with no bar goes entirely into sCHTitle. A null or empty
	 * input leaves both parts unchanged.
	 */
	public void setTitle(String titleStr) {
		title = titleStr;
		if (titleStr == null || titleStr.length() == 0) {
			return;
		}
		String s = titleStr.toString();
		int len = s.length();

		// Find the first "|" separator
		int end = s.indexOf("|");
		if (end == -1) {
			sCHTitle = s.trim();
			enTitle = "";
		} else {
			sCHTitle = s.substring(0, end).trim();
			if (end < len - 1) {
				enTitle = s.substring(end + 1, len).trim();
			} else {
				enTitle = "";
			}
		}
	}

	private int apkExit;

	public void setExit(boolean isExit) {
		if (isExit) {
			apkExit = 1;
		} else {
			apkExit = 0;
		}
	}

	public int getApkExit() {
		return apkExit;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A null locale returns the raw title. Otherwise, country CN prefers the Chinese part and any
	 * other country the English part, falling back to the other part when the first is empty. For
	 * example, a US locale with enTitle "" returns sCHTitle.
	 */
	public CharSequence getTitleByLocale(Locale locale) {
		if (locale == null) {
			return title;
		} else {
			CharSequence ret;
			if ("CN".equals(locale.getCountry())) {
				ret = sCHTitle;
			} else {
				ret = enTitle;
			}
			if (ret.length() == 0) {
				ret = sCHTitle;
			}
			if (ret.length() == 0) {
				ret = enTitle;
			}
			return ret;
		}
	}

	public void setDescription(String descriptionStr) {
		description = descriptionStr;
		if (descriptionStr == null || descriptionStr.length() == 0) {
			return;
		}
		int len = descriptionStr.length();
		// Find the first "|" separator
		int end = descriptionStr.indexOf("|");
		if (end == -1) {
			chDescription = descriptionStr.trim();
			enDescription = "";
		} else {
			chDescription = descriptionStr.substring(0, end).trim();
			if (end < len - 1) {
				enDescription = descriptionStr.substring(end + 1, len).trim();
			} else {
				enDescription = "";
			}
		}
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Unlike the title, there is no fallback. A part is null if setDescription never received a
	 * non-empty string.
	 */
	public String getDescriptionByLocale(Locale locale) {
		if (locale == null) {
			return description;
		} else {
			return ("CN".equals(locale.getCountry())) ? chDescription
					: enDescription;
		}
	}

	public Intent getInstallIntent() {
		Intent mainintent = new Intent(RuiIntent.ActionsForPhone.ACTION_INSTALL);
		mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainintent.putExtra(RuiIntent.EXTRA_REPLACE_DOWNLOAD, true);
		mainintent.putExtra(RuiIntent.EXTRA_NOTI_ID, -1);
		DownloadInfo downloadInfo = new DownloadInfo(
				getTitleByLocale(Locale.getDefault()), downloadURL,
				DownloadManager.DOWNLOAD_TYPE_APK, getComponent());
		downloadInfo.content = saved;
		mainintent.putExtra(RuiIntent.EXTRA_DOWNLOAD_INFO, downloadInfo);
		return mainintent;
	}

	public ComponentName getComponent() {
		return new ComponentName(packageName, className);
	}

	/**
	 * apkExit is 0 or 1, so the difference is -1, 0 or 1, and a sort puts apps that are not
	 * installed first.
	 */
	@Override
	public int compareTo(RecommendItemInfo another) {
		return apkExit - another.getApkExit();
	}

}
