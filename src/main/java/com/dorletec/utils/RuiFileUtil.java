/*
 * Places downloaded files in per-type folders under the application's cache, on external storage
 * when it is mounted and on internal storage otherwise, and it can launch installation of
 * downloaded APKs. init must run first, because every path, space and install method reads the
 * static app. A file name's suffix picks a FileType. That type maps to a subfolder of the download
 * folder: getFileTypeString names it for finished files and getFileTempTypeString for temporary
 * ones. Names with an unrecognised suffix go straight into the download folder. The APK helpers
 * build a name from a ComponentName and an optional version, then create or look up that file
 * through the same folder logic.
 */
package com.dorletec.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 保持文件可读可写，7代表文件所有者可读写执行，一代表其他人执行
public class RuiFileUtil {
    /**
     * Subfolder names for in-progress temporary files, kept apart from the finished-file folder
     * names below.
     */
    private static final String RAR_TEMP = "ruirartemp";
    private static final String IMAGE_TEMP = "ruiimagetemp";
    private static final String TXT_TEMP = "ruitxttemp";
    private static final String APK_TEMP = "ruiapktemp";
    private static final String XML_TEMP = "ruixmltemp";
    private static final String ZIP_TEMP = "ruiziptemp";
    
    private static final String RAR = "ruirar";
    private static final String IMAGE = "ruiimage";
    private static final String TXT = "ruitxt";
    private static final String APK = "ruiapk";
    private static final String XML = "ruixml";
    private static final String ZIP = "ruizip";
    
    /**
     * A FileType is only ever derived from a name suffix in getFileTypeByName, and each constant
     * has its own pair of folder names.
     */
    public enum FileType {
        FILE_APK,
        FILE_TXT,
        FILE_XML,
        FILE_IMAGE,
        FILE_ZIP,
        FILE_RAR
    }

    /**
     * 外存剩余空间大小，单位:MB(20兆)。
     */
    public static final int SPARE_SPACE = 20;
    /**
     * Null until init is called; the folder, space and install methods dereference it without
     * checking.
     */
    public static Application app;
    public static final String DOWNLAOD_FOLDER_NAME = "download";

    public static void init(Application app) {
        RuiFileUtil.app = app;
    }
    
    /**
     * 将FileType转化为缓存下载文件夹的二级目录。
     * @param fileType
     * @return
     */
    public static String getFileTypeString(FileType fileType) {
        String strRet = null;
        // Switching on a null fileType throws NullPointerException, so callers check for null
        // before calling, as getValidLoadFolder does; the default branch is never reached for the
        // six constants.
        switch (fileType) {
        case FILE_APK:
            strRet = APK;
            break;
        case FILE_TXT:
            strRet = TXT;
            break;
        case FILE_XML:
            strRet = XML;
            break;
        case FILE_IMAGE:
            strRet = IMAGE;
            break;
        case FILE_ZIP:
            strRet = ZIP;
            break;
        case FILE_RAR:
            strRet = RAR;
            break;
        default:
            break;
        }
        return strRet;
    }
    
    /**
     * 将FileType转化为缓存下载文件夹二级目录下的临时文件夹类型。
     * @return
     */
    public static String getFileTempTypeString(FileType fileType) {
        String strRet = null;
        switch (fileType) {
        case FILE_APK:
            strRet = APK_TEMP;
            break;
        case FILE_TXT:
            strRet = TXT_TEMP;
            break;
        case FILE_XML:
            strRet = XML_TEMP;
            break;
        case FILE_IMAGE:
            strRet = IMAGE_TEMP;
            break;
        case FILE_ZIP:
            strRet = ZIP_TEMP;
            break;
        case FILE_RAR:
            strRet = RAR_TEMP;
            break;
        default:
            break;
        }
        return strRet;
    }

    /**
     * 根据文件名获取文件的类型。如果不满足相关文件类型，则返回null。
     * @param strFileName 格式满足为：[name].[suffix].
     * @return
     */
    public static FileType getFileTypeByName(String strFileName) {
        FileType ret = null;
        // Matching is case-sensitive and checked in order, so "a.PNG" or "a.jpg" returns null;
        // only ".png" counts as an image.
        if (strFileName.endsWith(".apk")) {
            ret = FileType.FILE_APK;
        } else if (strFileName.endsWith(".png")) {
            ret = FileType.FILE_IMAGE;
        } else if (strFileName.endsWith(".txt")) {
            ret = FileType.FILE_TXT;
        } else if (strFileName.endsWith(".xml")) {
            ret = FileType.FILE_XML;
        } else if (strFileName.endsWith(".zip")) {
            ret = FileType.FILE_ZIP;
        } else if (strFileName.endsWith(".rar")) {
            ret = FileType.FILE_RAR;
        }
        return ret;
    }

    /**
     * 获取缓存文件夹下的download文件夹。
     * @return
     */
    public static File getValidDownloadCacheFolder() {
        File cacheFolder = getValidRuiCacheFolder();
        // The folder is only named here and not created; getValidLoadFolder and
        // getValidLoadTempFolder call mkdirs before using it.
        File cacheDownFolder = new File(cacheFolder, DOWNLAOD_FOLDER_NAME);
        return cacheDownFolder;
    }
    
    /**
     * sd卡插在，则使用sd卡的缓存文件夹。<br>
     * 否则，使用手机内存卡的缓存文件夹。
     * @return
     */
    public static File getValidRuiCacheFolder() {
        // The mount state is read on every call, so the root can change between calls, and a file
        // created under one root is not found later when the other is chosen.
        if (isSdcradMounted()) {
            return app.getExternalCacheDir();
        }
        return app.getCacheDir();
    }

    /**
     * 获取系统缓存文件夹。
     * @return
     */
    public static File getCacheDir() {
        return app.getCacheDir();
    }

    /**
     * 获取sd卡缓存文件夹。
     * @return
     */
    public static File getExternalCacheDir() {
        return app.getExternalCacheDir();
    }

    /**
     * 获得有效的下载文件夹。
     * @param fileType
     * @return
     */
    public static File getValidLoadFolder(FileType fileType) {
        File cacheDownFolder = getValidDownloadCacheFolder();
        // The mkdirs result is not checked; a failure only shows later, when files are created
        // inside the folder.
        if (!cacheDownFolder.exists()) {
            cacheDownFolder.mkdirs();
        }

        if (null != fileType) {
            String strFolderName = getFileTypeString(fileType);
            if (null != strFolderName) {
                File cacheLoadFile = new File(cacheDownFolder, strFolderName);
                if (!cacheLoadFile.exists()) {
                    cacheLoadFile.mkdirs();
                    // In octal chmod terms, 771 gives owner and group read, write and execute, and
                    // others execute only. It is applied only when the folder is newly created, so
                    // an existing folder keeps its mode.
                    String strAllRWX = "771";
                    changeFileMode(cacheLoadFile, strAllRWX);
                }

                // For example, "app.apk" maps to FILE_APK and resolves to <cache
                // root>/download/ruiapk.
                cacheDownFolder = cacheLoadFile;
            }
        }
        return cacheDownFolder;
    }

    /**
     * 获得下载过程中的临时文件夹
     * @param fileType
     * @return
     */
    public static File getValidLoadTempFolder(FileType fileType) {
        // An unknown type has no temp folder and uses the download root.
        String strFolderName = fileType == null ? null : getFileTempTypeString(fileType);
        File cacheDownFolder = getValidDownloadCacheFolder();
        if (!cacheDownFolder.exists()) {
            cacheDownFolder.mkdirs();
        }

        if (null != strFolderName) {
            File cacheLoadFile = new File(cacheDownFolder, strFolderName);
            if (!cacheLoadFile.exists()) {
                // A single mkdir is enough because the parent download folder was ensured just
                // above.
                cacheLoadFile.mkdir();
                String strAllRWX = "771";
                changeFileMode(cacheLoadFile, strAllRWX);
            }

            cacheDownFolder = cacheLoadFile;
        }
        return cacheDownFolder;
    }

    /**
     * 生成一个下载文件的临时文件。
     * @param fileName 下载完成后的文件名称。
     * @return
     */
    public static File generateLoadTempFile(String fileName) {
        FileType fileType = getFileTypeByName(fileName);
        File tmpFolder = getValidLoadTempFolder(fileType);
        
        File ret = null;
    
        // fileName must contain a dot; the part before the last dot becomes the prefix, so
        // "app.apk" gives "app".
        int where = fileName.lastIndexOf(".");
        String tmpFileName = fileName.substring(0, where);
        
        try {
            // createTempFile inserts a unique number between prefix and suffix, giving something
            // like "app_rui12345.tmp"; the added "_rui" also keeps the prefix at the
            // three-character minimum. On IOException null is returned.
            ret = File.createTempFile(tmpFileName + "_rui", ".tmp" , tmpFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    
        return ret;
    }

    /**
     * 生成下载完成后的正常文件。(权限为771。)
     * @param fileName 文件名称。
     * @return
     */
    public static File generateValidLoadFile(String fileName) {
        FileType fileType = getFileTypeByName(fileName);
        File tmpFolder = getValidLoadFolder(fileType);

        // If the file already exists, createNewFile leaves it untouched and it is still re-moded.
        // On IOException, the handle is returned even though the file may not exist.
        File ret = new File(tmpFolder, fileName);
        try {
            ret.createNewFile();

            String strAllRWX = "771";
            changeFileMode(ret, strAllRWX);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取下载过的文件。
     * @param fileName
     * @return
     */
    public static File getLoadFileByName(String fileName) {
        FileType fileType = getFileTypeByName(fileName);
        // This is the same folder generateValidLoadFile writes to, so a name resolves to the file
        // that method created. Nothing is created here, and null is returned rather than a path
        // that does not exist.
        // An unknown type is looked for in the download root, where generateValidLoadFile puts it.
        String sFolderName = fileType == null ? null : getFileTypeString(fileType);

        File cacheRoot = getValidDownloadCacheFolder();
        // For example, "notes.txt" is looked up as <cache root>/download/ruitxt/notes.txt, while
        // "notes.doc" is looked up as <cache root>/download/notes.doc.
        File downFolder = sFolderName == null ? cacheRoot : new File(cacheRoot, sFolderName);
        File loadFile = new File(downFolder, fileName);
        if (!loadFile.exists()) {
            loadFile = null;
        }

        return loadFile;
    }

    /**
     * 改变单个文件的操作权限。
     * @param file
     * @param sMode “777”表示rwx（4，2，1）。
     * @return
     */
    public static boolean changeFileMode(File file, String sMode) {
        try {
            String strPath = file.getAbsolutePath();
            // Runs an external chmod process and blocks until it exits. The exit code is not read,
            // so true only means the command was started and waited on without an exception.
            Runtime.getRuntime().exec("chmod " + sMode + " " + strPath).waitFor();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制文件（文件较小）。
     * @param srcFile
     * @param desFile
     * @return true表示操作成功，false表示操作失败。
     */
    public static boolean copyFile(File srcFile, File desFile) {
        try {
            // If either file cannot be opened, FileNotFoundException reaches the outer catch and
            // false is returned.
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = null;

            try {
                // Opened inside the try, so a destination that can't be opened still closes fis.
                fos = new FileOutputStream(desFile);
                byte[] buffer = new byte[8192];
                int read = 0;

                try {
                    // Copies in 8192-byte chunks until read returns -1. True is returned only
                    // after the whole copy and the flush, and the finally block still closes both
                    // streams on that return.
                    while ((read = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }

                    fos.flush();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                safeCloseStream(fis);
                // fos is still null when opening the destination failed; safeCloseStream swallows
                // the resulting exception, so fis is still closed.
                safeCloseStream(fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 安静的关闭Closeable。
     * @param stream
     */
    public static void safeCloseStream(Closeable stream) {
        try {
            // Catching Exception also swallows the NullPointerException from a null stream, so
            // callers may pass streams that were never opened.
            stream.close();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * 下载时缓存文件位置空间是否足够。
     */
    public static boolean isDownLoadSpaceAvilable() {
        boolean isSpaceAvilable = false;
        // Checks the same root that getValidRuiCacheFolder would choose at this moment.
        if (isSdcradMounted()) {
            File cancheFolder = app.getExternalCacheDir();
            isSpaceAvilable = isSpaceAvilable(cancheFolder);

        } else {
            File cancheFolder = app.getCacheDir();
            isSpaceAvilable = isSpaceAvilable(cancheFolder);

        }
        return isSpaceAvilable;
    }

    /**
     *
     * 判断文件夹所在存储的剩余空间。
     * @return 存储卡空间是否可用
     */
    public static boolean isSpaceAvilable(File f) {
        boolean retVal = false;

        if (f != null) {
            StatFs stat = new StatFs(f.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes are converted to whole megabytes with integer division. With 4096-byte
            // blocks and 10000 available, that is 40960000 bytes, then 40000 KB, then 39 MB, which
            // is more than 20, so true. Exactly 20 MB gives false, and a null folder gives false.
            long invalidSize = availableBlocks * blockSize / 1024 / 1024;

            if (invalidSize > SPARE_SPACE) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * 安装Apk 文件
     * 
     * @param fileur
     */
    public static boolean installApkFromFile(File fileur) {
        Intent intent = new Intent();
        // A new task is required because the activity is started from the Application context
        // rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fileur), "application/vnd.android.package-archive");
        try {
            // Any exception from startActivity, such as no handler for the intent, is reported as
            // false.
            app.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断sd卡是否插上。
     * @return
     */
    public static boolean isSdcradMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** ********************** 针对Apk文件处理 **************************** */
    /**
     * 建立具有版本号的apk文件句柄。
     * 
     * @param cn ComponentName。
     * @param version
     *            版本号。
     * @return
     */
    public static File generateApkLoadFile(ComponentName cn, int version) {
        // The version is appended before the extension, so a base name N with version 3 becomes
        // "N3.apk", stored in the ruiapk folder.
        String fileName = generateApkFileName(cn) + version + ".apk";
        File ffv = generateValidLoadFile(fileName);

        return ffv;
    }

    /**
     * 建立无版本号的 apk文件名。
     * 
     * @param cn ComponentName。
     * @return
     */
    public static File generateApkLoadFile(ComponentName cn) {
        String fileName = generateApkFileName(cn) + ".apk";
        File ffv = generateValidLoadFile(fileName);

        return ffv;
    }

    /**
     * 获取有版本号的Apk文件句柄。
     * 
     * @param cn ComponentName。
     * @param version
     *            版本号。
     * @return
     */
    public static File findApkLoadFile(ComponentName cn, int version) {
        String fileName = generateApkFileName(cn) + version + ".apk";
        // Returns null when no file with this name has been saved yet.
        File ffv = getLoadFileByName(fileName);

        return ffv;
    }

    /**
     * 获取无版本号的Apk文件句柄。
     * 
     * @param cn ComponentName。
     * @return
     */
    public static File findApkLoadFile(ComponentName cn) {
        String fileName = generateApkFileName(cn) + ".apk";
        File ffv = getLoadFileByName(fileName);

        return ffv;
    }

    /**
     * The package name and the short class name are joined with a dot; the version and extension
     * are added by the callers.
     */
    public static String generateApkFileName(ComponentName cn) {
        String packageName = cn.getPackageName();
        String shortClassName = cn.getShortClassName();
        String ret = packageName + "." + shortClassName;

        return ret;
    }

    /**
     * 安装具有版本号的 apk文件。
     * 
     * @param cn ComponentName。
     * @param version
     * @return
     */
    public static boolean installApk(ComponentName cn, int version) {
        File fileVer = findApkLoadFile(cn, version);
        // Returns false without launching anything when the versioned file is absent.
        return fileVer == null ? false : installApkFromFile(fileVer);
    }

    /**
     * 安装无版本号的 apk文件。
     * 
     * @param cn ComponentName。
     * @return
     */
    public static boolean installApk(ComponentName cn) {
        File fileNoVer = findApkLoadFile(cn);
        // Same as the versioned form, but for the name without a version number.
        return fileNoVer == null ? false : installApkFromFile(fileNoVer);
    }
}
