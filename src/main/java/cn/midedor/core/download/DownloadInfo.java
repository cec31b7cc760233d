/*
 * Holds the description of one download: source URL, target directory, file name and an optional
 * cache time that DownloadTask passes to the FileUtil expiry checks.
 */
package cn.midedor.core.download;

/**
 * 下载信息
 *
 */
public class DownloadInfo {

    //url
    private String url;
    //本地存储路径
    private String filePath;
    //本地存储文件名
    private String fileName;
    //缓存时间
    private Long cacheTime;


    /**
     * Leaves cacheTime null, so getCacheTime() returns null for tasks added without one.
     */
    public DownloadInfo(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public DownloadInfo(long cacheTime, String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.cacheTime = cacheTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getCacheTime() {
        return cacheTime;
    }

    public String getUrl() {
        return url;
    }
}
