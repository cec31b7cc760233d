/*
 * Static helpers built around the Application stored by initApplication: app name, package and
 * version details, manifest meta-data, storage and file maintenance, network state, and intents
 * for dialing, installing and uninstalling. The name, package and version lookups read that
 * Application, so initApplication must run before them. Most lookups that can fail catch the
 * exception and return a fallback such as null, -1, false or an empty string instead of throwing.
 */
package cn.midedor.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.midedor.core.view.TipsDialog;
import cn.midedor.core.view.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppUtil {

    /**
     * Written only by initApplication; getAppContext is the accessor the other methods use.
     */
    @Deprecated
    public static Application mApp;

    private AppUtil() {

    }

    public static Application getAppContext() {
        return mApp;
    }

    /**
     * Also switches MLog to debug mode on every call.
     */
    public static void initApplication(Application application) {
        mApp = application;
        MLog.setDebugModel();
    }

    public static String getAppName() {

        String appName = "";
        try {
            // 名称
            appName = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).applicationInfo.loadLabel(getAppContext().getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException ex) {

            ex.printStackTrace();
            // A failed package lookup returns this fixed name instead of an empty one.
            appName = "\u946b\u9014\u6e38\u620f";
        }
        return appName;
    }

    /**
     * Unlike getAppName, a failed lookup here returns null.
     */
    public static String getApplicationName() {

        String appName = null;
        try {
            PackageManager packageManager = getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), 0);
            // labelRes is 0 when the label is a literal string rather than a resource; loadLabel
            // then gives that string, as getString(0) would throw Resources.NotFoundException.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = labelRes == 0 ? packageInfo.applicationInfo.loadLabel(packageManager).toString() : getAppContext().getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取包名
     *
     * @return String
     */
    public static String getPackageName() {
        return getAppContext().getPackageName();

    }

    /**
     * 获取版本号
     */
    public static String getVersionName() {
        try {
            PackageManager packageManager = getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The int versionCode is widened to long; -1 marks a failed lookup.
     */
    public static long getVersionCode() {
        try {
            PackageManager packageManager = getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A missing entry gives "" through getMetaDataForName, and a value ending in L loses that
     * letter.
     */
    public static String getChannelID() {
        String channelId = getMetaDataForName("UMENG_CHANNEL"); //渠道id
        return channelId;
    }

    public static String getChannelName() {
        String channelName = getMetaDataForName("CHANNEL_NAME"); //渠道名称
        return channelName;

    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as no card.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取SD卡可用空间  单位MB
     *
     * @return 可用空间（MB）
     */
    @Deprecated
    public static long getSDAvailaleSizeMB() {
        // Example: 262144 available blocks of 4096 bytes give 1073741824 B, then 1048576 KiB, then
        // 1024 MiB, which is returned; each division truncates, and the GB figure is only logged.
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        int blockCount = statFs.getAvailableBlocks();
        //获取到的可用空间的byte大小
        long remainToDisk = blockCount * blockSize;
        //默认 单位 B
        MLog.e("FileUtil", "\u9ed8\u8ba4:" + remainToDisk + " B");
        //获取到的可用空间的 KiB 大小
        long remainToUnitDisk = remainToDisk / 1024;
        MLog.e("FileUtil", "KIB \u5355\u4f4d:" + remainToUnitDisk + " KB");
        //获取到的可用空间的 MiB大小
        remainToUnitDisk = remainToUnitDisk / 1024;
        MLog.e("FileUtil", "MIB\u5355\u4f4d:" + remainToUnitDisk + " MB");
        //获取到的可用空间的 G 大小
        MLog.e("FileUtil", "GB\u5355\u4f4d:" + remainToUnitDisk / 1024 + " GB");
        return remainToUnitDisk;
    }

    /**
     * 检查临时文件是否存在及是否过期
     */
    @Deprecated
    public static boolean checkTmpFileExpires(long hourTime, String filePath, String fileName) {
        // Returns true, meaning download again, when the .tmp file is missing or at least hourTime
        // whole hours old; with hourTime 24, a 30-hour-old file gives true and a 23.9-hour-old one
        // gives 23 and false.
        File tmpFile = new File(filePath, fileName + ".tmp");
        if (tmpFile.exists()) {
            long pastHours = pastTimeHour(tmpFile.lastModified());
            //大于具体时间 退回  重新下载
            if (pastHours >= hourTime) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }


    /**
     * 完整的安装包路径   检查过期
     *
     * @param hourTime 几个小时过期
     * @param filePath 安装包所在目录
     */
    @Deprecated
    public static boolean checkNewApkExpires(long hourTime, String filePath, String fileName) {
        // Same rule as checkTmpFileExpires, applied to the finished file without the .tmp suffix.
        File apkFile = new File(filePath, fileName);
        if (apkFile.exists()) {
            long pastHours = pastTimeHour(apkFile.lastModified());
            //大于具体时间 退回  重新下载
            if (pastHours >= hourTime) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Deprecated
    public static long pastTimeHour(long lastModified) {//时

        long current = System.currentTimeMillis();
        // Integer division truncates, so 119 minutes counts as 1 hour; a lastModified in the
        // future gives zero or a negative count.
        long pastHours = (current - lastModified) / (1000 * 60 * 60);
        return pastHours;
    }

    @Deprecated
    public static void deleteDir(String filePath) {
        File file = new File(filePath);
        deleteDirWihtFile(file);
    }

    @Deprecated
    public static void deleteDirWihtFile(File dir) {
        // Depth-first: files and subfolders are removed before the directory itself, because
        // File.delete only removes empty directories. Failed deletes are not reported.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                AppUtil.deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    @Deprecated
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths are left as they are.
        if (file.exists() && file.isFile()) {//是文件则删除
            file.delete();
        }
    }

    @Deprecated
    public static String getFileName(String path) {
        // Takes everything after the last '/'; with no '/' lastIndexOf gives -1, so "a/b/c.apk"
        // and "c.apk" both yield "c.apk".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath 需要复制的文件夹路径
     * @param newPath 复制后路径
     * @return 是否复制成功
     */
    @Deprecated
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            // The target tree is created first, and a failed mkdirs stops with false before
            // anything is read.
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                if (!newFile.mkdirs()) {
                    Log.e("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            File oldFile = new File(oldPath);
            // list() returns null when oldPath is not a readable directory; the loop then throws,
            // and the catch returns false.
            String[] files = oldFile.list();
            File temp = null;
            for (String str : files) {// 如果oldpath以＇／＇结尾，则不添加＇／＇否则，手动添加
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + str);
                } else {
                    temp = new File(oldPath + File.separator + str);
                }
                // Subfolders are copied recursively. The first entry that is missing, not a
                // regular file or unreadable, or a subfolder that fails, stops the copy with false,
                // and files already copied stay in place.
                if (temp.isDirectory()) {// 如果是子文件夹
                    // Subfolder paths are joined with "/" here, while files use the separator
                    // logic above.
                    if (!copyFolder(oldPath + "/" + str, newPath + "/" + str)) {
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
                    // Copies in 1024-byte chunks; an exception during the copy goes to the catch,
                    // and the method returns false.
                    FileInputStream fileInputStream = new FileInputStream(temp);
                    FileOutputStream fileOutputStream = new FileOutputStream(newPath + "/"
                            + (temp.getName()).toString());
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = fileInputStream.read(buffer)) != -1) { //文件内容
                        fileOutputStream.write(buffer, 0, len);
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

    @Deprecated
    public static boolean isNetworkAvailable(Context context) {
        try {
            // Needs an active network that reports both isConnected and state CONNECTED; no
            // service, no network or any exception gives false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void phoneCall(final Activity context, final String phone) {
        // The intent uses ACTION_DIAL, which opens the dialer with the number filled in; it is
        // sent only after CALL_PHONE is granted, and otherwise a toast is shown.
        PermissionUtils.newInstance().checkPermission(context, new PermissionUtils.PermissionsCallback() {
            @Override
            public void onPermissionsResult(boolean allPermissionsGranted) {
                if (allPermissionsGranted) {
                    //执行业务逻辑
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToast("\u8bf7\u5f00\u542f\u7535\u8bdd\u6743\u9650\uff01\uff01");
                }
            }
        }, Manifest.permission.CALL_PHONE);

    }

    /**
     * 发送Intent来安装应用或游戏
     */
    private static void openApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //  provider authorities
            Uri apkUri =
                    FileProvider.getUriForFile(context, context.getPackageName() + ".XtFileProvider", file);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 跳转到设置页申请安装未知来源应用的权限
     */
    private static void requestInstallPermission(File file, Context context) {
        // Opens the unknown-sources settings page for this package on API 26 and above; from an
        // Activity it is started for a result, otherwise as a plain start. Below O nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri packageURI = Uri.parse("package:" + getPackageName());//额外的数据
            Intent unKnowSetting = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            if (context instanceof Activity) {
                int REQUEST_CODE = 10086;
                ((Activity) context).startActivityForResult(unKnowSetting, REQUEST_CODE);
            } else {
                context.startActivity(unKnowSetting);
            }
        }
    }

    /**
     * 点击apk文件之前先判断当前有没有安装权限
     * 8.0的权限问题：先判断有没有权限，没有就去申请，有就去跳转到安装界面
     *
     * @param file 安装包文件
     */
    public static void installProcess(final File file, final Context context) {
        // On O and above without install permission, a dialog is shown and the method returns;
        // confirming only opens the settings page, so installation starts on a later call once
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                TipsDialog tipsDialog = new TipsDialog(context, "\u53bb\u8bbe\u7f6e", "\u5b89\u88c5\u5e94\u7528\u9700\u8981\u6253\u5f00\u672a\u77e5\u6765\u6e90\u6743\u9650\uff0c\u8bf7\u53bb\u8bbe\u7f6e\u4e2d\u5f00\u542f\u6743\u9650", new TipsDialog.OnTipsListener() {
                    @Override
                    public void onConfirm() {
                        requestInstallPermission(file, context);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
                return;
            }
        }
        openApk(file, context);

    }

    public static void uninstallApk(Context context, String packageName) {
        // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt for that
        // package.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        Uri packageUri = Uri.parse("package:" + packageName);
        intent.setData(packageUri);
        context.startActivity(intent);
    }

    /**
     * XORs each byte of data in the platform default charset with the low 8 bits of key, then
     * rebuilds a string with the same charset. Example: 'A' (0x41) with key 1 becomes 0x40 '@'.
     * Applying the method twice with the same key restores the bytes whenever the charset
     * round-trips them.
     */
    public static String decodeData(String data, int key) {
        byte[] bytes = data.getBytes();

        byte[] newBytes = new byte[bytes.length];
        //使用异或算法编码
        int i = 0;
        for (byte bt : bytes) {
            newBytes[i++] = (byte) (bt ^ key);
        }
        //返回对应的字符串
        return new String(newBytes);
    }

    /**
     * 获取manifest 中指定name值
     *
     * @param metaData meta-data 的 name
     * @return 对应的值，获取失败时返回空字符串
     */
    public static String getMetaDataForName(final String metaData) {
        // A missing key makes metaData.get return null, and the toString call then throws; the
        // catch turns that into "", as it does when the app has no meta-data at all. Values are
        // stringified from their stored type, and a trailing L is dropped, so "123456L" becomes
        // "123456".
        String value;
        try {
            ApplicationInfo appInfo = AppUtil.getAppContext().getPackageManager().getApplicationInfo(AppUtil.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                value = appInfo.metaData.get(metaData).toString();
                // L-sdk 稍显兼容处理
                if (value.endsWith("L")) {
                    value = value.substring(0, value.length() - 1);
                }
            } else {
                value = "";
            }

        } catch (Exception e) {
            value = "";
        }

        return value;
    }

}
