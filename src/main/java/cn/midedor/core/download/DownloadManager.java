/*
 * Keeps one DownloadTask per URL in a process-wide singleton and forwards commands to the tasks by
 * URL. Tasks are registered with add and then driven with download, pause and cancel. Each command
 * silently skips URLs that were never added, so add must come first. The default directory and
 * file name are filled in at add time.
 */
package cn.midedor.core.download;

import android.text.TextUtils;

import cn.midedor.core.utils.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理类
 *
 */
public class DownloadManager {
    private static DownloadManager instance;

    private String downloadDir;
    private Map<String, DownloadTask> tasks;

    private DownloadManager() {
        this.tasks = new HashMap<>();
    }

    private String getDownloadDir() {
        if (TextUtils.isEmpty(downloadDir)) {
            // Resolved on first need and then kept, so the FileUtil lookup happens at most once.
            downloadDir = FileUtil.getAppExternalFilePath("down");
        }
        return downloadDir;
    }

    public static DownloadManager getInstance() {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void add(long cacheTime, String url, String downloadDir, String fileName, DownloadListner callback) {
        downloadDir = TextUtils.isEmpty(downloadDir) ? getDownloadDir() : downloadDir;
        // Example: a URL ending in /a/app.apk with an empty file name saves to app.apk; a URL with
        // no slash gives lastIndexOf -1 and uses the whole URL as the name.
        fileName = TextUtils.isEmpty(fileName) ? url.substring(url.lastIndexOf("/") + 1) : fileName;
        // A second add for the same URL replaces the map entry, so later commands reach only the
        // newest task.
        tasks.put(url, new DownloadTask(new DownloadInfo(cacheTime,url, downloadDir, fileName), callback));
    }

    public void add(String url, DownloadListner callback) {
        add(url, null, null, callback);
    }

    public void add(String url, String downloadDir, DownloadListner callback) {
        add(url, downloadDir, null, callback);
    }

    public void add(String url, String downloadDir, String fileName, DownloadListner callback) {
        downloadDir = TextUtils.isEmpty(downloadDir) ? getDownloadDir() : downloadDir;
        fileName = TextUtils.isEmpty(fileName) ? url.substring(url.lastIndexOf("/") + 1) : fileName;
        tasks.put(url, new DownloadTask(new DownloadInfo(url, downloadDir, fileName), callback));
    }

    public void cancel(String... urls) {
        for (String url : urls) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                task.cancel();
                // Removed after cancelling, so a later download of this URL does nothing until it
                // is added again.
                tasks.remove(url);
            }
        }
    }

    public void cleanCacheFile(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.deleteCacheFiles();
        }
    }

    public void cleanTmpFile(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.deleteTmpFile();
        }
    }

    public void download(String... urls) {
        for (String url : urls) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                task.start();
            }
        }
    }


    /**
     * Unknown URLs report 0; known ones read the on-disk .cache records, so this works even while
     * nothing runs.
     */
    public float getCacheProgress(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            return task.getCacheProgress();
        }
        return 0f;
    }

    public boolean isDownloading(String... urls) {
        boolean downloading = false;
        for (String url : urls) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                // Returns true if any listed URL has a running task; unknown URLs count as not
                // running.
                downloading |= task.isRunning();
            }
        }
        return downloading;
    }

    public void pause(String... urls) {
        for (String url : urls) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                task.pause();
            }
        }
    }
}
