/*
 * Finds, names, copies and sets permissions on downloaded APK files. It chooses between an
 * external downloads folder and an internal folder under the data directory that depends on the
 * device type. A download starts as a .tmp temp file from getDownloadFile. reNameExternal later
 * turns it into an .apk by copying and then deleting the source, and chmod, run through
 * Runtime.exec, makes it readable. getArchiveFileByComponent searches both folders for an archive
 * that declares a given activity at a minimum version. DOWNLOAD caches the internal path after its
 * first lookup.
 */
package com.calvafen.launcher.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.calvafen.launcher.common.DeviceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Free space, in megabytes, that isSpaceAvilable requires. The check is a strict greater-than,
     * so exactly 20 MB fails.
     */
    public static final int SPARE_SPACE = 20;

	public static final String EXT_DOWNLOAD = "/rui/downloads";

    public static final String EXT_APK = ".apk";

    public static final String DOWNLOAD_PAD = "/data/com.dorletec.mid.launcher/downloads";
	public static final String DOWNLOAD_PHONE = "/data/com.dorletec.phone.launcher/downloads";
	public static final String DOWNLOAD_TV = "/data/com.dorletec.tv.launcher/downloads";

	/**
	 * Filled lazily by getInsideDownlaod and reused after that. It stays null until the first
	 * internal path lookup.
	 */
	public static String DOWNLOAD = null;

	public static final String DOWNLOAD_SUFFIX = ".tmp";

    public static boolean isFileExist(String path) {
    	if (path == null) {
    		return false;
    	}
    	
    	File f = new File(path);
    	return f.exists();
    }

    /**
	 * 定位下载目录的.apk文件，通过supportActivity 匹配
	 */
    public static File getArchiveFileByComponent(Context context, ComponentName supportActivity, int supportVersion) {
        // External storage is searched first. The internal folder is tried only when the external
        // one is missing or has no match, so an external match wins even if an internal copy has a
        // higher version.
        File downloadFile = null;
        File d = new File(Environment.getExternalStorageDirectory() + FileUtil.EXT_DOWNLOAD);
        
        if (d.exists()) {
            downloadFile = traversalDownloadDir(context, d, supportActivity, supportVersion);
        }

        // 当未找到支持应用程序或者一种情况不存在外部卡的情况下，在内部尝试定位。
        if (downloadFile == null) {
            d = new File(Environment.getDataDirectory() + getInsideDownlaod());

            if (d.exists()) {
                downloadFile = traversalDownloadDir(context, d, supportActivity, supportVersion);
            }
        }

        return downloadFile;
    }

    /**
     * Returns the first listed file whose archive has the wanted package, a versionCode of at
     * least supportVersion, and an activity whose name equals the component's class name. Listing
     * order decides between several matches. Any exception on one file is printed, and the scan
     * moves on to the next file.
     */
    private static File traversalDownloadDir(Context context, File dir, ComponentName supportActivity, int supportVersion) {
        File[] fs = dir.listFiles(FILE_FILTER(EXT_APK));
        // listFiles yields null when the directory can't be read. That case counts as no match.
        if (fs == null) {
            return null;
        }
        for (File f : fs) {
        	try {
        		if (f.isFile()) {
                    PackageInfo pi = PkgUtil.getPackageArchiveInfo(context, f.getPath());

                    if (pi == null) {
                        continue;
                    }

                    if (supportActivity.getPackageName().equals(pi.packageName) && pi.versionCode >= supportVersion) {
                    	ActivityInfo[] aiList = pi.activities;
                    	for (ActivityInfo ai : aiList) {
                    		if (ai.name.equals(supportActivity.getClassName())) {
                    			return f;
                    		}
                    	}
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        return null;
    }

    /**
     * 重命名成.apk文件
     * 
     * @param f
     * @return f为null时返回null，否则返回目标文件
     */
    public static File reNameExternalApk(File f) {
        return reNameExternal(f, EXT_APK);
    }

    /**
     * 将.tmp文件重命名为.apk文件
     * 
     * @param f
     * @return f为null或ext为空时返回f，复制失败时也返回f，否则返回目标文件
     */
    public static File reNameExternal(File f, String ext) {
        // dest starts as f, so a null file or an empty extension returns f unchanged, but the
        // chmod step below still runs on it.
        File dest = f;
        if (!(f == null || ext == null || ext.length() == 0)) {
            String name = f.getAbsolutePath();
            // Everything from the last .tmp onward is dropped, so /x/app123.tmp becomes /x/app123
            // and then /x/app123.apk.
            name = name.substring(0, name.lastIndexOf(DOWNLOAD_SUFFIX));
            name += ext;
            dest = new File(name);
            if (dest.exists()) {
                dest.delete();
            }

            // The file is copied and then deleted rather than renamed. If the copy fails, the
            // partial destination is removed and the original .tmp file is returned.
            if (copyFile(f, dest)) {
                deleteFile(f);
            } else {
                deleteFile(dest);
                dest = f;
            }
        }

        // APK targets get mode 644. Any other extension gets 604 through changeMode. The chmod
        // result is ignored.
        if (EXT_APK.equals(ext)) {
            changeApkFileMode(dest);
        }
        else {
        	changeMode(dest, false);
        }

        return dest;
    }

    /**
     * copy file to target
     * 
     * @return true on success, false otherwise
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        try {
            // Opening a missing source throws FileNotFoundException, which is an IOException, so
            // it returns false.
            InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * copy inputStream to target
     * 
     * @return true on success, false otherwise
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean result = false;
        try {
            if (destFile.exists()) {
                destFile.delete(); // delete file
            }
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of stream. A zero-length read writes nothing and the loop
                // continues.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
            // Reached only when every write and the close succeed. The input stream is left open
            // for the caller to close.
            result = true;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            // A null path counts as nothing to delete. This matches deleteFile(File), which
            // returns true for a missing file.
            return true;
        }

        return deleteFile(new File(path));
    }

    /**
     * 删除文件。
     * 
     * @param f
     * @return 文件不存在或删除成功时返回true；文件删除失败时返回false
     */
    public static boolean deleteFile(File f) {
        if (f == null || !f.exists()) {
            return true;
        }

        return f.delete();
    }

    public static File getDownloadFile(String uri, String target) throws IOException {
        File dir = getDownloadDir();

        // Short names are replaced because File.createTempFile rejects prefixes shorter than three
        // characters.
        if (target == null || target.length() < 3) {
            target = generateFileNameByUrl(uri);
        }

        // createTempFile inserts a random number between the prefix and .tmp, so repeated
        // downloads of the same name don't collide. The file is created empty on disk.
        File f = File.createTempFile(target, DOWNLOAD_SUFFIX, dir);

        LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, " dir = " + dir + ", name=" + target + ", f = " + f);

        return f;
    }

    public static String generateFileNameByUrl(String url) {
        String name = url;
        if (url != null) {
            // 从uri线索取出name
            int loc = url.lastIndexOf("/");
            if (-1 != loc) {
                name = url.substring(loc);
                name = name.replace("/", "");
            }
        }

        // 去除扩展名
        int dot = name.lastIndexOf(".");
        if (dot != -1) {
            name = name.substring(0, dot);
        }

        return name;
    }

    public static File getDownloadDir() {
        File dir;

        // Mounted external storage is used whenever it is present. The internal folder gets mode
        // 771 only when this method is the one that first creates it.
        if (isExternalStorageMounted()) {
        	dir = new File(Environment.getExternalStorageDirectory() + EXT_DOWNLOAD);
		} else {
			dir = new File(Environment.getDataDirectory() + getInsideDownlaod());
			if (!dir.exists()) {
				dir.mkdirs();
				changeDownLoadParentMode(dir);
			}
		}
		
		// Covers the external branch, which doesn't create its folder above. The result of mkdirs
		// is not checked.
		if (!dir.exists()) {
			dir.mkdirs();
		}

        return dir;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 确定文件所在目录的剩余空间是否超出限定值(SPARE_SPACE)
     * 
     * @param f
     */
    public static boolean isSpaceAvilable(File f) {
        boolean result = false;

        if (f != null) {
            StatFs sfs = new StatFs(f.getPath());
            long availbleBytes;
            // The cast to long comes before the multiply, so large volumes don't overflow int. For
            // example, 4096-byte blocks times 10000 free blocks is 40960000 bytes, which divides
            // down to 39 MB and passes the check.
            availbleBytes = (long) sfs.getBlockSize() * sfs.getAvailableBlocks();

            if ((availbleBytes / 1024 / 1024) > SPARE_SPACE) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The parent directory is set to 705 first. The file is set to 604 only if that step succeeds.
     */
    public static boolean changeApkMode(File f) {
        File parent = f.getParentFile();
        boolean result;

        result = changeMode(parent, true);
        if (!result) {
            return result;
        }

        result = changeMode(f, false);
        return result;
    }

    /**
     * change file mode
     * 
     * @param f
     * @param isDir
     */
    public static boolean changeMode(File f, boolean isDir) {
        boolean result = false;

        // Mode 705 is used for directories and 604 for files. Success means chmod exited with 0.
        // Any exception, including an interrupted wait, yields false.
        String cmd = "";
        try {
            cmd = "chmod";
            Process p;
            if (isDir) {
                cmd += " 705 ";
            } else {
                cmd += " 604 ";
            }
            cmd += f.getAbsolutePath();
            p = Runtime.getRuntime().exec(cmd);
            result = p.waitFor() == 0;
        } catch (Exception e) {
            result = false;
        }

        return result;

    }
    
    /**
     * Sets mode 771 on the internal download directory right after getDownloadDir creates it.
     */
    private static boolean changeDownLoadParentMode(File downFile) {
        boolean result = false;
        try {
            String cmd = downFile.getAbsolutePath();
            Process p;
            cmd = "chmod 771 " + cmd;
            p = Runtime.getRuntime().exec(cmd);
            result = p.waitFor() == 0;
        } catch (Exception e) {
            result = false;
        }
        return result;

    }
    
    /**
     * Sets mode 644 on an APK. A failure prints the stack trace and returns false.
     */
    public static boolean changeApkFileMode(File f) {
        boolean result;
        
        try {
            String cmd = f.getAbsolutePath();
            Process p;
            cmd = "chmod 644 " + cmd;
            p = Runtime.getRuntime().exec(cmd);
            result = p.waitFor() == 0;
        } catch (Exception e2) {
            e2.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean isInternalFile(File f) {
        if (f == null) {
            return false;
        }

        // True when the parent path contains the internal download path anywhere, not only as a
        // prefix.
        return f.getParent().contains(getInsideDownlaod());
    }

    /**
     * Accepts names whose lowercased form contains type anywhere. With .apk, both a.apk and
     * a.apk.tmp pass.
     */
    public static final FilenameFilter FILE_FILTER(final String type) {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File sel = new File(name);
                String filename = sel.getName();
                return (filename.toLowerCase().indexOf(type) != -1);
            }
        };
    }

    public static final void installApk(Context context, String filePath) {
        File f = new File(filePath);
        Intent intent = new Intent();
        // NEW_TASK lets this start the installer from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static final String getInsideDownlaod() {
    	// Resolved once from the device type. Unknown types fall back to the phone path.
    	if (DOWNLOAD == null) {
    		switch (DeviceType.getMyDeviceType()) {
			case DeviceType.DEVICE_PAD:
				DOWNLOAD = DOWNLOAD_PAD;
				break;
			case DeviceType.DEVICE_PHONE:
				DOWNLOAD = DOWNLOAD_PHONE;
				break;
			case DeviceType.DEVICE_TV:
				DOWNLOAD = DOWNLOAD_TV;
				break;

			default:
				DOWNLOAD = DOWNLOAD_PHONE;
				break;
			}
    	}
    	return DOWNLOAD;
    }
    
    /**
     * Builds the same intent as installApk, but any exception from startActivity is swallowed, so
     * the caller gets no signal of failure.
     */
    public static void installApkFromFile(Context context, File file) {
		Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    	try {
    		context.startActivity(i);
		} catch (Exception e) {
			
		}
	}
    
}
