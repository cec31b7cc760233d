/*
 * Provides file-system helpers for app storage: age checks that compare a file's last-modified
 * time against an hour limit through pastTimeHour, recursive directory copy and delete,
 * single-file deletion, and lookups of app and external storage paths. The expiry checks build
 * their path from savePath and fileName, and the tmp check appends ".tmp" to the name. Directory
 * removal goes through the private deleteRecursive, which deleteDir reaches. Free-space reporting
 * logs through MLog, so its log lines appear only when MLog's debug flag is on.
 */
package cn.midedor.core.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件操作工具类
 */
public class FileUtil {

    /**
     * Resolved once when the class loads, so a later change of the storage root is not reflected
     * here.
     */
    public static final String PHONE_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 检查新包apk 是否过期
     *
     * @param hourNum  过期多少个小时
     * @param savePath 保存地址
     * @param fileName 文件名
     * @return true|false
     */
    public static boolean checkNewApkExpires(Long hourNum, String savePath, String fileName) {
        // True only when the file exists and is younger than hourNum hours. An expired file is
        // deleted and false is returned. A null limit means the file never expires.
        File apk = new File(savePath, fileName);
        if (apk.exists()) {
            if (hourNum == null) {
                return true;
            }
            // Whole hours since the last write, rounded down: a file written 90 minutes ago gives
            // 1, so with hourNum 2 it still counts as valid.
            long pastTimeHour = pastTimeHour(apk.lastModified());
            if (pastTimeHour >= hourNum) {
                apk.delete();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 检查tmp文件是否过期
     *
     * @param hourNum  过期多少个小时
     * @param savePath 保存地址
     * @param fileName 文件名
     * @return true|false
     */
    public static boolean checkTmpFileExpires(Long hourNum, String savePath, String fileName) {
        // A null limit means the temporary file never counts as expired, while a missing file is
        // reported as expired.
        if (hourNum == null) {
            return false;
        }
        File tmpFile = new File(savePath, fileName + ".tmp");
        // A missing tmp file returns true; an existing one is expired once its age in hours
        // reaches hourNum, e.g. 3 hours old with hourNum 3 gives true.
        if (tmpFile.exists()) {
            long pastTimeHour = pastTimeHour(tmpFile.lastModified());
            return pastTimeHour >= hourNum;
        }
        return true;
    }

    /**
     * 递归删除所有文件
     *
     * @param file file
     */
    private static void deleteRecursive(File file) {
        if (file == null) return;
        if (!file.exists()) return;
        if (!file.isDirectory()) return;
        File[] files = file.listFiles();
        for (File fChild : files) {
            if (fChild.isFile()) {
                fChild.delete();
            } else if (fChild.isDirectory()) {
                deleteRecursive(fChild);
            }
        }
        file.delete();
    }


    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径 如：/sdcard/data
     * @param newPath String 复制后路径 如：/sdcard/data
     * @return boolean
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        // Copies the tree depth-first. The target directory is created if missing, each child
        // directory recurses with "/"-joined paths, and each file is streamed in 1 KB chunks to a
        // same-named file in newPath, overwriting any file there. The first failing entry returns
        // false at once and leaves what was already copied in place; any exception is printed and
        // also yields false.
        try {
            //目标文件夹
            File newDir = new File(newPath);
            if (!newDir.exists()) {
                if (!newDir.mkdirs()) {
                    Log.e("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            File oldDir = new File(oldPath);
            //源文件夹下的所有文件
            String[] files = oldDir.list();
            File temp;
            for (String file : files) {
                //构建源文件路径
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file);
                } else {
                    temp = new File(oldPath + File.separator + file);
                }
                if (temp.isDirectory()) {   //如果是子文件夹
                    if (!copyFolder(oldPath + "/" + file, newPath + "/" + file)) {
                        return false;
                    }
                } else if (!temp.exists()) {
                    Log.e("--Method--", "copyFolder:  oldFile not exist.");
                    return false;
                } else if (!temp.isFile()) {
                    Log.e("--Method--", "copyFolder:  oldFile not file.");
                    return false;
                } else if (!temp.canRead()) {
                    Log.e("--Method--", "copyFolder:  oldFile cannot read.");
                    return false;
                } else {
                    FileInputStream fileInputStream = new FileInputStream(temp);
                    FileOutputStream fileOutputStream = new FileOutputStream(newPath + "/" + (temp.getName()));
                    byte[] buffer = new byte[1024];
                    int byteRead;
                    while ((byteRead = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteRead);
                    }
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除一个目录
     *
     * @param dirPath String
     */
    public static void deleteDir(String dirPath) {
        // A path to a plain file does nothing here, since deleteRecursive acts only on
        // directories; deleteFile handles single files.
        deleteRecursive(new File(dirPath));
    }

    /**
     * 删除文件
     *
     * @param filePath 文件绝对路径
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories are skipped here, and a missing path is ignored.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    public static String getAppDefaultPath() {
        // Joins the external storage root, "/SampleStudio/" and the package name; nothing is
        // created on disk.
        return Environment.getExternalStorageDirectory().getPath() + "/SampleStudio/" + AppUtil.getPackageName();
    }

    /**
     * 获取外部私有文件夹
     *
     * @return 路径，不可用时为 null
     */
    public static String getAppExternalFilePath() {
        final File filesDir = AppUtil.getAppContext().getExternalFilesDir(null);
        if (filesDir != null) {
            return filesDir.getAbsolutePath();
        }
        return null;
    }

    /**
     * 获取对应的外部文件夹
     *
     * @param dir 文件夹名称
     * @return 路径，不可用时为 null
     */
    public static String getAppExternalFilePath(String dir) {
        final File filesDir = AppUtil.getAppContext().getExternalFilesDir(dir);
        if (filesDir != null) {
            return filesDir.getAbsolutePath();
        }
        return null;
    }

    /**
     * 文件路径，一般不开放
     *
     * @return String
     */
    public static String getAppFilePath() {
        return AppUtil.getAppContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 获取文件名
     *
     * @param path 文件路径
     * @return 文件名
     */
    public static String getFileName(String path) {
        // A path with no "/" gives lastIndexOf -1, so the substring starts at 0 and the whole
        // string is returned; a trailing "/" gives an empty name.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 获取手机外部剩余空间大小
     *
     * @return 大小 MB
     */
    public static long getSDAvailaleSizeMB() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes are available blocks times block size, then divided by 1024 twice with
        // integer division: e.g. 2,000,000 blocks of 4096 bytes give 8,192,000,000 B, 8,000,000 KB
        // and 7812 MB, which is returned.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long size = availableBlocks * blockSize;

        MLog.e("FileUtil", "默认:" + size + " B");

        size = size / 1024;
        MLog.e("FileUtil", "KIB 单位:" + size + " KB");

        size = size / 1024;
        MLog.e("FileUtil", "MIB单位:" + size + " MB");

        // The GB figure is only logged, not returned.
        MLog.e("FileUtil", "GB单位:" + size / 1024 + " GB");
        return size;
    }

    public static long pastTimeHour(long lastModified) {
        // Elapsed milliseconds divided by 3,600,000 and truncated toward zero, so a time less than
        // an hour in the future gives 0 and one further ahead gives a negative value.
        long pastTime = System.currentTimeMillis() - lastModified;
        long pastTimeHour = pastTime / (60 * 60 * 1000);
        return pastTimeHour;
    }

}
