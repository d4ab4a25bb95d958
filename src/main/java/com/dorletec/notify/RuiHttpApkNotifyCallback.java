/*
 * Builds a download notification callback for an APK. The file name comes from
 * RuiFileUtil.generateApkLoadFile, and the app name becomes both the title and the ticker.
 */
package com.dorletec.notify;

import android.content.ComponentName;

import com.dorletec.utils.RuiFileUtil;

public class RuiHttpApkNotifyCallback extends RuiHttpFileNotifyCallback {

    public RuiHttpApkNotifyCallback(ComponentName cn, int versionCode, String appName) {
        super(RuiFileUtil.generateApkLoadFile(cn, versionCode).getName());
        String tricker = "apk下载:" + appName;
        String contentTitle = appName;
        setContentTitle(contentTitle);
        setTricker(tricker);
    }
}
