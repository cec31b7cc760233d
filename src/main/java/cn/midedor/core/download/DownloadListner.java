/*
 * Callbacks for a download's course, from its start through progress updates to a finished file, a
 * failure with a reason, a pause or a cancel.
 */
package cn.midedor.core.download;

import java.io.File;

/**
 * 下载状态监听, 在 DownloadTask 所在线程回调
 */
public interface DownloadListner {

    void onStart();

    /**
     * @param progress 0 到 1 之间的进度
     */
    void onProgress(float progress);

    void onPause();

    void onFinished(File file);

    void onFailure(String reason);

    void onCancel();
}
