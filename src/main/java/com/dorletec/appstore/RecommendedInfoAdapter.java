/*
 * Binds recommended items to list rows and tracks their download state by listening to the shared
 * download observable. The constructor registers this adapter as an observer, and release must be
 * called to unregister it. Each download callback finds its item by downloadURL and updates that
 * item's apkLoadState.
 */
package com.dorletec.appstore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calvafen.launcher.common.download.DownLoadObserverable;
import com.calvafen.launcher.common.download.DownloadObserver;

import java.util.ArrayList;

public class RecommendedInfoAdapter extends ArrayAdapter<RecommendItemInfo>
		implements DownloadObserver {
	private ArrayList<RecommendItemInfo> apps;
	private Context mContext;

	public RecommendedInfoAdapter(Context context,
			ArrayList<RecommendItemInfo> apps) {
		super(context, 0, apps);
		this.apps = apps;
		mContext = context;
		try {
			DownLoadObserverable.getInstance().registerOnDownLoadObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendItemInfo info = apps.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.recommend_item, null);
		}
		// The root of the recommend_item layout must be a RecommandItemIcon, or this cast fails.
		RecommandItemIcon recommand = (RecommandItemIcon) convertView;
		recommand.applayRecommendIemInfo(info);
		return convertView;
	}

	/**
	 * True when the package is installed with a versionCode at least the item's. For example, item
	 * "12" with version 15 installed gives true. An unparsable versionCode counts as 0, so any
	 * installed version passes. A missing package throws NameNotFoundException, which gives false.
	 */
	public static boolean isExit(Context context, RecommendItemInfo info) {
		PackageManager manager = context.getPackageManager();
		int version = 0;
		try {
			version = Integer.parseInt(info.versionCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		boolean bool = false;
		try {
			PackageInfo packageInfo = manager.getPackageInfo(info.packageName, 0);
			if (packageInfo.versionCode >= version) {
				bool = true;
			}
		} catch (Exception e1) {
		}
		return bool;
	}

	public void release() {
		mContext = null;
		try {
			DownLoadObserverable.getInstance().unRegisterOnDownLoadObserver(
					this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadStart(String downLoadURL) {
		Log.v("recommend--", "onLoadStart-->" + downLoadURL);
	}

	@Override
	public void onLoadPosition(String downLoadURL, long position) {

	}

	/**
	 * Only the first item with a matching downloadURL changes, and only its state field. The
	 * adapter is not notified, so rows show the new state when they are next bound.
	 */
	@Override
	public void onLoadEnd(String downLoadURL) {
		int length = apps.size();
		for (int i = 0; i < length; i++) {
			RecommendItemInfo info = apps.get(i);
			if (info.downloadURL.equals(downLoadURL)) {
				info.apkLoadState = RecommendItemInfo.APK_LOADED;
				break;
			}
		}
	}

	@Override
	public void onLoadError(String downLoadURL) {
		int length = apps.size();
		for (int i = 0; i < length; i++) {
			RecommendItemInfo info = apps.get(i);
			if (info.downloadURL.equals(downLoadURL)) {
				info.apkLoadState = RecommendItemInfo.APK_UNLOAD;
				break;
			}
		}
	}

	@Override
	public void onLoadCancel(String downLoadURL) {
		Log.v("recommend--", "lond error-->" + downLoadURL);
		int length = apps.size();
		for (int i = 0; i < length; i++) {
			RecommendItemInfo info = apps.get(i);
			if (info.downloadURL.equals(downLoadURL)) {
				info.apkLoadState = RecommendItemInfo.APK_UNLOAD;
				break;
			}
		}
	}

}
