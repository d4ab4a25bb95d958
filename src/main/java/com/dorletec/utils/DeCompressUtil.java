/*
 * Extracts zip and rar archives into a target folder, writing each entry to the same relative path
 * there. Every entry path is first checked by ensureInside, so an entry that resolves outside the
 * target folder stops extraction with an IOException. deCompress and deCompressTheme pick the zip
 * or rar routine by file extension. The theme variants also treat the first directory entry as the
 * archive's top folder and give it the name replacePackageName in the output.
 */
package com.dorletec.utils;

import android.util.Log;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DeCompressUtil {
    public static final int BUFF_SIZE = 8192;

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The base gets a trailing
     * separator, so for base /data/out the path /data/out2/x is rejected, while /data/out/x and
     * /data/out itself pass.
     */
    private static File ensureInside(String baseDir, File file) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + file.getPath());
        }
        return file;
    }

    /**
     * @param zipFile 需要解压的文件
     * @param folderPath 解压缩后的文件夹
     * @throws ZipException
     * @throws IOException
     * @Description :解压文件夹
     **/
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }

        // 构建解压缩的实体
        ZipFile zf = new ZipFile(zipFile);
        Enumeration<?> entries = zf.entries(); // 获取文件下的实体
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement(); // 获取压缩文件中的实体（包含文件和文件夹）
            InputStream in = zf.getInputStream(entry); // 获取压缩文件实体的读取流

            String entryPath = folderPath + File.separator + entry.getName();
            // ZipFile has already decoded the name as text, so the path is used as it is.
            File desFile = ensureInside(folderPath, new File(entryPath));
            // A directory entry is made as a folder, not as a file its entries can't go into.
            if (entry.isDirectory()) {
                desFile.mkdirs();
                in.close();
                continue;
            }
            // Parent folders are made on demand, so the zip need not list a file's directories
            // before the file.
            if (!desFile.exists()) {
                File fileParentDir = desFile.getParentFile(); // 获取desFile的上级文件夹
                if (!fileParentDir.exists()) {
                    fileParentDir.mkdirs(); // 级联创建文件夹
                }
                desFile.createNewFile(); // 创建文件
            }

            OutputStream out = new FileOutputStream(desFile); // 构建解压的文件的输出流
            int realLength;
            byte[] buffer = new byte[BUFF_SIZE];
            // read returns -1 at the end of the entry, which ends the copy; data moves in
            // BUFF_SIZE blocks.
            while ((realLength = in.read(buffer)) > 0) {
                out.write(buffer, 0, realLength);
            }
            in.close();
            out.close();
        }
        zf.close();
    }

    /**
     * @param srcFile 输入的文件
     * @param unrarPath 输出的路径
     * @throws RarException
     * @throws IOException
     * @Description :解压rar文件
     **/
    public static void unrar(File srcFile, String unrarPath) throws RarException, IOException {
        Archive rarfile = new Archive(srcFile);
        FileHeader entry = rarfile.nextFileHeader();

        while (entry != null) {
            String entrypath;
            // Unicode archives carry a wide-character name; trim drops surrounding spaces from
            // either form.
            if (entry.isUnicode()) {
                entrypath = entry.getFileNameW().trim();
            } else {
                entrypath = entry.getFileNameString().trim();
            }
            // Rar names may use either slash, so they are turned into this platform's separator.
            // In the regex "\\\\" matches one backslash, and as a replacement it writes one
            // backslash.
            if (File.separator.equals("/")) {
                entrypath = entrypath.replaceAll("\\\\", "/");
            } else {
                entrypath = entrypath.replaceAll("/", "\\\\");
            }
            File file = ensureInside(unrarPath, new File(unrarPath + File.separator + entrypath));
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                FileOutputStream fileOut = new FileOutputStream(file);
                // The finally closes the output even when extractFile throws, which leaves a
                // partial file behind.
                try {
                    rarfile.extractFile(entry, fileOut);
                } finally {
                    fileOut.close();
                }
            }
            entry = rarfile.nextFileHeader();
        }
        rarfile.close();
    }

    /**
     * @param unZipfileName 输入的压缩包
     * @param mDestPath 输出的路径
     * @Description :解压只用到zip文件
     **/
    public static void unzip(String unZipfileName, String mDestPath) throws IOException {
        // An IOException, including an entry rejected by ensureInside, stops the loop and is
        // printed and thrown. Files written before it remain.
        if (!mDestPath.endsWith("/")) {
            // Entry names are appended directly, so the folder must end with "/": for "out", the
            // entry "a/b.txt" becomes "out/a/b.txt".
            mDestPath = mDestPath + "/";
        }
        FileOutputStream fileOut = null;
        ZipInputStream zipIn = null;
        ZipEntry zipEntry = null;
        File file = null;
        int readedBytes = 0;
        // 建立一个4K的缓冲区
        byte buf[] = new byte[4096];
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(unZipfileName)));
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                // 每次读出来的压缩文件实体,可用类ZipEntry来表示
                file = ensureInside(mDestPath, new File(mDestPath + zipEntry.getName()));

                if (zipEntry.isDirectory()) {
                    file.mkdirs();

                } else {
                    // 不是文件夹，就在目标位置创目录.

                    File parent = file.getParentFile();
                    // 不管创建成功不成功都做读输出压缩文件实体操作
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    fileOut = new FileOutputStream(file);
                    while ((readedBytes = zipIn.read(buf)) > 0) {
                        fileOut.write(buf, 0, readedBytes);
                    }
                    fileOut.close();

                }
                // closeEntry skips any unread data, so getNextEntry starts at the next entry's
                // header.
                zipIn.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            RuiFileUtil.safeCloseStream(fileOut);
            RuiFileUtil.safeCloseStream(zipIn);
        }
    }

    /**
     * @param sourceFile 输入的压缩包
     * @param destDir 输出的路径
     * @Description :解压rar或者zip文件
     **/
    public static void deCompress(String sourceFile, String destDir) throws Exception {
        // An empty destDir makes charAt(-1) throw StringIndexOutOfBoundsException before any
        // archive is opened.
        char lastChar = destDir.charAt(destDir.length() - 1);
        if (lastChar != '/' && lastChar != '\\') { // 如果行尾不是/或者\
            destDir += File.separator; // 加上/，各个系统通用
        }
        // The extension is whatever follows the last dot and is compared case-sensitively.
        // "themes/a.zip" gives "zip", "A.ZIP" gives "ZIP" and is rejected, and a name with no dot
        // yields the whole name.
        String type = sourceFile.substring(sourceFile.lastIndexOf(".") + 1); // 取后缀名

        if (type.equals("zip")) {
            unzip(sourceFile, destDir);
        } else if (type.equals("rar")) {
            unrar(new File(sourceFile), destDir);
        } else {
            throw new Exception("只支持zip和rar格式的压缩包！");
        }
    }

    /**
     * Same dispatch as deCompress, but to the theme routines, which rename the archive's top
     * folder.
     */
    public static void deCompressTheme(String sourceFile, String destDir, String replacePackageName) throws Exception {
        char lastChar = destDir.charAt(destDir.length() - 1);
        if (lastChar != '/' && lastChar != '\\') { // 如果行尾不是/或者\
            destDir += File.separator; // 加上/，各个系统通用
        }
        String type = sourceFile.substring(sourceFile.lastIndexOf(".") + 1); // 取后缀名

        if (type.equals("zip")) {
            unThemeZip(sourceFile, destDir, replacePackageName);
        } else if (type.equals("rar")) {
            unThemerar(new File(sourceFile), destDir, replacePackageName);
        } else {
            throw new Exception("只支持zip和rar格式的压缩包！");
        }
    }

    public static void unThemerar(File srcFile, String unrarPath, String replacePackageName) throws RarException,
            IOException {
        // Name of the first directory entry; it is used after the loop to rename that folder.
        String packageName = null;
        Archive rarfile = new Archive(srcFile);
        FileHeader entry = rarfile.nextFileHeader();

        while (entry != null) {
            String entrypath;
            if (entry.isUnicode()) {
                entrypath = entry.getFileNameW().trim();
            } else {
                entrypath = entry.getFileNameString().trim();
            }
            if (File.separator.equals("/")) {
                entrypath = entrypath.replaceAll("\\\\", "/");
            } else {
                entrypath = entrypath.replaceAll("/", "\\\\");
            }
            File file = ensureInside(unrarPath, new File(unrarPath + File.separator + entrypath));
            if (entry.isDirectory()) {
                // Only the first directory entry is redirected: an empty replacePackageName folder
                // is made, while its files still go under the original folder name, because rar
                // paths are not rewritten.
                if (packageName == null) {
                    packageName = entrypath;
                    Log.e("reslover", "packageName:" + packageName);
                    file = new File(unrarPath + File.separator + replacePackageName);
                }
                file.mkdirs();
            } else {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fileOut = new FileOutputStream(file);
                try {
                    rarfile.extractFile(entry, fileOut);
                } finally {
                    fileOut.close();
                }
            }
            entry = rarfile.nextFileHeader();
        }
        rarfile.close();
        // The archive must contain a directory entry, since with packageName still null, new
        // File(unrarPath, null) throws NullPointerException. For a top folder "theme" and
        // replacePackageName "skin", the empty "skin" made above is deleted and "theme" is renamed
        // to "skin".
        File packageFile = new File(unrarPath, packageName);
        File dstFile = new File(unrarPath, replacePackageName);
        if (dstFile.exists()) {
            dstFile.delete();
        }
        packageFile.renameTo(dstFile);
    }

    public static void unThemeZip(String unZipfileName, String mDestPath, String replacePackageName)
            throws IOException {
        FileOutputStream fileOut = null;
        ZipInputStream zipIn = null;
        ZipEntry zipEntry = null;
        File file = null;
        int readedBytes = 0;
        // 建立一个4K的缓冲区
        byte buf[] = new byte[4096];
        String mainPackageName = null;
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(unZipfileName)));
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                // 每次读出来的压缩文件实体,可用类ZipEntry来表示
                String name = zipEntry.getName();
                // Same separator normalisation as for rar names, so the prefix test and the rename
                // work on platform paths.
                if (File.separator.equals("/")) {
                    name = name.replaceAll("\\\\", "/");
                } else if (File.separator.equals("\\")) {
                    name = name.replaceAll("/", "\\\\");
                }
                // Entries after the first directory have their leading folder swapped. With
                // mainPackageName "theme" and replacePackageName "skin", "theme/res/a.png" becomes
                // "skin/res/a.png". replaceFirst reads mainPackageName as a regular expression and
                // replacePackageName as a replacement string.
                if (mainPackageName != null && name.startsWith(mainPackageName)) {
                    name = name.replaceFirst(mainPackageName, replacePackageName);
                }
                file = ensureInside(mDestPath, new File(mDestPath + File.separator + name));

                if (zipEntry.isDirectory()) {
                    // 第一个文件夹作为主包名，以替换后的名字创建
                    if (mainPackageName == null) {
                        // A trailing separator is cut off, so "theme/" is stored as "theme" and
                        // matches later entry prefixes.
                        if (name.endsWith(File.separator)) {
                            mainPackageName = name.substring(0, name.lastIndexOf(File.separator));
                        } else {
                            mainPackageName = name;
                        }
                        file = new File(mDestPath + File.separator + replacePackageName);
                        file.mkdirs();
                    }
                } else {
                    // 不是文件夹，就在目标位置创目录.
                    File parent = file.getParentFile();
                    // 不管创建成功不成功都做读输出压缩文件实体操作
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    fileOut = new FileOutputStream(file);
                    while ((readedBytes = zipIn.read(buf)) > 0) {
                        fileOut.write(buf, 0, readedBytes);
                    }
                    fileOut.close();

                }
                zipIn.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            RuiFileUtil.safeCloseStream(fileOut);
            RuiFileUtil.safeCloseStream(zipIn);
        }
    }
}
