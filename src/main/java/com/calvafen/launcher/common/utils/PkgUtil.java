/*
 * Reads APK archives through PackageManager without installing them. It gets their package info
 * and package name, renames an archive in the app's files directory to its package name, and
 * deletes that file by package name. reNameToPkg and delApkByPkg share the path rule
 * filesDir/<package>, so a file renamed by one is the file the other removes. It also reads the
 * unknown-sources setting.
 */
package com.calvafen.launcher.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;

public final class PkgUtil {

    /**
     * 根据包名删除apk下载文件。文件存放在应用的files目录下，文件名为包名，扩展名无。
     * 
     * @param context
     * @param pkg
     */
    public static boolean delApkByPkg(Context context, String pkg) {
        // Returns false both for bad input and when no such file exists. FileUtil.deleteFile, by
        // contrast, treats a missing file as success.
        if (context == null || pkg == null || pkg.length() == 0) {
            return false;
        }

        File apk = new File(context.getFilesDir() + "/" + pkg);
        if (apk.exists()) {
            return apk.delete();
        }

        return false;
    }

    /**
     * 在未安装前取得包信息
     * 
     * @param context
     * @param archiveFile
     */
    public static PackageInfo getPackageArchiveInfo(Context context, String archiveFile) {
        PackageInfo pi;
        try {
            PackageManager pkm = context.getPackageManager();
            // GET_ACTIVITIES fills pi.activities, which FileUtil's archive search walks. An
            // archive that can't be parsed, or any exception, yields null.
            pi = pkm.getPackageArchiveInfo(archiveFile, PackageManager.GET_ACTIVITIES);
            return pi;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 在未安装前取得包名
     * 
     * @param context
     * @param archiveFile
     */
    public static String getPkgArchiveApk(Context context, File archiveFile) {
        PackageManager pkm = context.getPackageManager();
        PackageInfo pi = pkm.getPackageArchiveInfo(archiveFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        // Unlike getPackageArchiveInfo above, this method catches no exceptions.
        return pi != null ? pi.applicationInfo.packageName : null;
    }

    /**
     * 重命名为包名
     * 
     * @param context
     * @param archiveFile
     */
    public static boolean reNameToPkg(Context context, File archiveFile) {
        String pkg;
        boolean ret = false;
        pkg = getPkgArchiveApk(context, archiveFile);
        if (pkg != null) {
            String parent = archiveFile.getParent();
            // Only archives directly inside getFilesDir are renamed. An archive anywhere else
            // returns false and nothing is changed.
            if (parent.equals(context.getFilesDir().getPath())) {
                File dest = new File(context.getFilesDir() + "/" + pkg);
                if (dest.exists()) {
                    dest.delete();
                }

                // Any existing file with the target name was deleted above. The result of renameTo
                // is what this method returns.
                ret = archiveFile.renameTo(dest);
            }
        }
        return ret;
    }

    /**
     * 允许安装未知来源的应用
     */
    @SuppressWarnings("deprecation")
    public static boolean isInstallingUnknownAppsAllowed( Context context ) {
        if ( context == null ) {
            return false;
        }
        // Any value above 0 counts as allowed. A missing setting reads as 0.
        return Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS,
                0) > 0;
    }
}
