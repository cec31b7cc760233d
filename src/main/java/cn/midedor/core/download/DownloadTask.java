/*
 * Downloads one file in two parallel HTTP range requests that can resume across pauses and
 * restarts. start() first requests the whole URL only to read its content length and preallocates
 * a .tmp file of that size. downloadChunk then fetches each half into its own region, while a
 * per-chunk .cache file records the absolute byte position reached. OkHttp threads never call the
 * listener directly: they post numbered messages to this Handler, and handleMessage counts them so
 * that finish, pause and cancel are reported once per run, not once per chunk.
 */
package cn.midedor.core.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.midedor.core.utils.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 下载任务类
 *
 */
public class DownloadTask extends Handler {

    private static String TAG = "DownloadTask";

    private DownloadInfo info;
    private DownloadListner listener;
    private HttpClient client;
    /**
     * Volatile because they are set on the caller's thread and read inside the chunk loops on
     * OkHttp threads.
     */
    private volatile boolean cancelRequested;
    private volatile boolean pauseRequested;
    /**
     * True from start() until reset(). It blocks a second start while chunks run and decides
     * whether cancel must notify the listener itself.
     */
    private boolean running = false;

    //已完成任务计数
    private int finishCount;
    //下载取消任务计数
    private int cancelCount;
    //任务暂停计数
    private int pauseCount;
    //每段的下载进度(共2段)
    private long[] chunkProgress;
    //临时下载文件
    private File tmpFile;
    //文件总长度
    private long totalLength;

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so
     * handleMessage and every listener call run on that thread.
     */
    public DownloadTask(DownloadInfo info, DownloadListner listener) {
        this.info = info;
        this.listener = listener;
        chunkProgress = new long[2];
        client = HttpClient.getInstance();
    }

    /**
     * Codes used: 0 started, 1 progress, 2 one chunk finished, 3 one chunk paused, 4 one chunk
     * cancelled, 5 existing file reported as finished, -1 failure.
     */
    private void sendWhat(int what) {
        Message message = new Message();
        message.what = what;
        sendMessage(message);
    }

    /**
     * Clears the flags and counters but keeps chunkProgress, which only the cancel path zeroes.
     */
    private void reset() {
        pauseRequested = false;
        cancelRequested = false;
        running = false;
        cancelCount = finishCount = pauseCount = 0;
    }

    public void downloadChunk(long start, long end, final int requestId) throws IOException {
        // The record is named <fileName>_<requestId>.cache and holds the absolute position in the
        // .tmp file as decimal text.
        final File cacheFile = new File(info.getFilePath(), info.getFileName() + "_" + requestId + ".cache");
        final RandomAccessFile cacheRecord = new RandomAccessFile(cacheFile, "rwd");
        String line;
        long offset = start;
        if (cacheFile.exists() && ((line = cacheRecord.readLine()) != null)) {
            // An empty record leaves offset at start, so a fresh chunk begins at its first byte.
            offset = Integer.valueOf(line);
        }
        final long pos = offset;
        // The range runs from pos to end inclusive, so a resumed chunk fetches only the bytes
        // still missing.
        client.downloadRange(info.getUrl(), pos, end, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeQuietly(cacheRecord);
                chunkFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //---3--如果返回非206---复位下载status标志位,通知失败---return
                if (response.code() != 206) { // 206：请求部分资源成功码
                    // A server that ignores Range answers 200 with the whole body, which does not
                    // fit this chunk's region, so any code but 206 fails the run.
                    closeQuietly(cacheRecord, response.body());
                    chunkFailed();
                    return;
                }
                InputStream is = response.body().byteStream();
                // Each chunk opens its own handle on the shared .tmp file; the two regions never
                // overlap, so the writers never touch the same bytes.
                RandomAccessFile fos = new RandomAccessFile(tmpFile, "rw");
                fos.seek(pos);//设置fos的写入起始位置
                byte[] buffer = new byte[1024 << 2]; // 4K
                int len; //本次读取的字节数
                int total = 0;//第requestId个子请求本次已读取的字节数
                // The flags are checked after each read and before writing, so that read's bytes
                // are discarded and the record still points to where a resume must start.
                while ((len = is.read(buffer)) > 0) {
                    //---4--下载取消---->4
                    if (cancelRequested) {
                        closeQuietly(cacheRecord, is, response.body(), fos);
                        deleteCacheFiles();
                        sendWhat(4);
                        return;
                    }
                    //--5--暂停下载---->3
                    if (pauseRequested) {
                        closeQuietly(cacheRecord, is, response.body(), fos);
                        sendWhat(3);
                        return;
                    }
                    fos.write(buffer, 0, len);
                    total += len;
                    long currentPos = pos + total;

                    // Positions only grow, so overwriting from offset 0 never leaves stale digits
                    // from a shorter earlier value.
                    cacheRecord.seek(0); //记录文件指针复位到开头
                    String s = currentPos + "";
                    cacheRecord.write(s.getBytes("UTF-8"));
                    // Counted from the chunk start, so bytes from earlier runs are included.
                    // Example: in a 1000-byte file chunk 1 starts at 500, and at position 620 its
                    // progress is 120.
                    chunkProgress[requestId] = currentPos - start;
                    //接下来对应下载进度handleMessage()
                    //---6--总进度更新---->1
                    sendWhat(1);
                }
                closeQuietly(cacheRecord, is, response.body(), fos);
                cacheFile.delete(); //只删除本段的进度记录,另一段可能仍在下载
                //--7--下载完成---id---->2
                sendWhat(2);
            }
        });

    }


    /**
     * 分段请求失败: 复位并通知失败,两段都失败时只通知一次
     */
    private synchronized void chunkFailed() {
        // synchronized makes the running check and the reset atomic across the two chunk callback
        // threads, so only the first failing chunk reports.
        if (running) {
            reset();
            sendWhat(-1);
        }
    }

    public void cancel() {
        cancelRequested = true;
        // Files are removed at once whether or not chunks are running; running chunks then see
        // cancelRequested on their next read and post 4.
        deleteCacheFiles();
        deleteTmpFile();
        // With nothing running, no chunk loop will post 4, so the listener is told here directly
        // on the caller's thread.
        if (!running && listener != null) {
            deleteCacheFiles();
            //----> 1复位标志位 to-> 2 listener.onCancel()
            reset();

            listener.onCancel();
        }
    }

    /**
     * 删除缓存文件
     */
    public void deleteCacheFiles() {
        for (int i = 0; i < 2; i++) {
            File cacheFile = new File(info.getFilePath(), info.getFileName() + "_" + i + ".cache");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
    }

    /**
     * 删除临时下载文件
     */
    public void deleteTmpFile() {
        File tmp = new File(info.getFilePath(), info.getFileName() + ".tmp");
        if (tmp.exists()) {
            tmp.delete();
        }
    }

    /**
     * Example: with a 1000-byte .tmp file and records 300 and 700, the result is (300 - 0 + 700 -
     * 500) / 1000 = 0.5.
     */
    public float getCacheProgress() {
        RandomAccessFile cacheRecord = null;
        float progress = 0f;
        try {
            File tmp = new File(info.getFilePath(), info.getFileName() + ".tmp");
            long total = 0;
            if (tmp.exists()) {
                total = tmp.length();
            } else {
                return 0;
            }
            // Each chunk's start is derived from the preallocated .tmp length, matching the split
            // made in start().
            long step = total / 2;
            for (int i = 0; i < 2; i++) {
                String s;
                long offset = i * step;
                File cacheFile = new File(info.getFilePath(), info.getFileName() + "_" + i + ".cache");
                if (!cacheFile.exists()) {
                    continue;
                }
                cacheRecord = new RandomAccessFile(cacheFile, "rwd");
                if ((s = cacheRecord.readLine()) != null) {
                    progress += (float) (Long.valueOf(s) - offset);
                }
                cacheRecord.close();
            }
            return progress * 1.0f / total;
        } catch (Exception e) {
            e.printStackTrace();
            return progress;
        } finally {
            if (cacheRecord != null) {
                try {
                    cacheRecord.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        // A pause while idle is ignored, so no flag is left set for the next run.
        if (running) {
            pauseRequested = true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With no listener, every message, including finish, is dropped.
        if (listener == null) {
            return;
        }
        int what = msg.what;
        File realFile;
        switch (what) {
            case 0:
                listener.onStart();
                break;
            case 1:
                // Example: totalLength 1000 with chunkProgress {300, 120} reports 0.42.
                long downLoadTotal = 0L;
                for (long progress : chunkProgress) {
                    downLoadTotal += progress;
                }
                listener.onProgress(downLoadTotal * 1.0f / totalLength);
                break;
            case 2:
                finishCount++;
                // Example: the first chunk to finish makes finishCount 1 and is ignored; the
                // second makes it 2 and completes the run.
                int mod = finishCount % 2;
                if (mod != 0) { //两段都下载完成后才通知listener
                    return;
                }
                //tmp文件重命名为最终文件
                realFile = new File(info.getFilePath(), info.getFileName());
                tmpFile.renameTo(realFile);
                reset();
                listener.onFinished(realFile);
                break;
            case 4:
                cancelCount++;
                // Chunks that already finished will never post 4, so only the remaining ones are
                // awaited. Example: with one chunk done, unfinished is 1, and the first cancel
                // message completes.
                int unfinished = 2 - finishCount;
                mod = cancelCount % unfinished;
                if (mod != 0) { //所有未完成的分段都取消后才通知listener
                    return;
                }
                reset();
                chunkProgress = new long[2];
                listener.onCancel();
                break;
            case -1:
                listener.onFailure("网络链接失败，请检查当前网络环境！！！");
                break;
            case -2:
                listener.onFailure("存储空间不足");
                break;
            case 5:
                // Posted by start() when FileUtil.checkNewApkExpires returns true; the file
                // already at the final path is reported as finished without any request.
                realFile = new File(info.getFilePath(), info.getFileName());
                reset();
                listener.onFinished(realFile);
                break;
            case 3:
                pauseCount++;
                // Counted the same way as cancel. reset() clears running, so a later start()
                // resumes each chunk from its .cache record.
                unfinished = 2 - finishCount;
                mod = pauseCount % unfinished;
                if (mod != 0) { //所有未完成的分段都暂停后才通知listener
                    return;
                }
                reset();
                listener.onPause();
                break;
            default:
                break;
        }
    }


    /**
     * 关闭所有Closeable
     */
    public void closeQuietly(Closeable... closeable) {
        int N = closeable.length;
        try {
            for (int i = 0; i < N; i++) {
                if (null != closeable[i]) {
                    closeable[i].close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < N; i++) {
                closeable[i] = null;
            }
        }
    }

    /**
     * 开启下载
     */

    public synchronized void start() {
        try {
            if (FileUtil.checkNewApkExpires(info.getCacheTime(), info.getFilePath(), info.getFileName())) {
                sendWhat(5);
                return;
            }
            //---1--tmp文件过期则清除tmp文件及缓存,准备开启下载
            if (FileUtil.checkTmpFileExpires(info.getCacheTime(), info.getFilePath(), info.getFileName())) {
                deleteTmpFile();
                deleteCacheFiles();
            }
            // running is tested and set inside this synchronized method, so two concurrent start
            // calls cannot both launch requests.
            if (running) {
                return;
            }

            running = true;
            client.enqueueDownload(info.getUrl(), new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "==开始下载 ==onFailure()===请求失败===");
                    reset();
                    sendWhat(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //发送Start状态信息
                    sendWhat(0);
                    //---1--如果返回非200---复位下载status标志位---return
                    if (200 != response.code()) {
                        // Message 0 was already posted, so on a rejected request onStart comes
                        // before onFailure.
                        closeQuietly(response.body());
                        reset();
                        sendWhat(-1);
                        return;
                    }
                    //---2--请求成功,更新 totalLength信息,并断开连接
                    if (response.body() != null) {
                        // Only the length is used; the body is closed unread, and the data comes
                        // from the range requests instead.
                        totalLength = response.body().contentLength();
                        closeQuietly(response.body());
                    }
                    tmpFile = new File(info.getFilePath(), info.getFileName() + ".tmp");
                    //---3--父目录不存在时创建
                    if (!tmpFile.getParentFile().exists()) {
                        tmpFile.getParentFile().mkdirs();
                    }
                    RandomAccessFile randomAccessFile = new RandomAccessFile(tmpFile, "rw");
                    // Preallocating the full length lets both chunks seek to their own offsets,
                    // and lets getCacheProgress derive the split from the file size.
                    randomAccessFile.setLength(totalLength);
                    randomAccessFile.close();
                    //---4--正常状态,准备切换分片下载

                    long step = totalLength / 2; //每段长度
                    for (int i = 0; i < 2; i++) {
                        long start = step * i; //k*step,k+1 * step,最后一个,全部的totalLength
                        // Example: totalLength 1001 gives step 500, with chunk 0 covering bytes
                        // 0-499 and chunk 1 covering 500-1000, so the last chunk takes the odd
                        // byte.
                        long end = (i + 1) * step - 1;
                        if (i == 1) {
                            end = totalLength - 1;
                        }
                        //按.cache文件中记录的进度继续下载该段
                        downloadChunk(start, end, i);
                    }
                }
            });

        } catch (IOException e) {
            // Reached when enqueueDownload throws; the run is reset so a later start can try
            // again.
            e.printStackTrace();
            Log.e(TAG, "==开始下载 ==onFailure()===下载失败===");
            reset();
            sendWhat(-1);
        }

    }

}
