/*
 * Shows a full-screen splash image over an activity's content and keeps that image current from a
 * server. showSplash adds an ImageView to the activity's android.R.id.content FrameLayout. The
 * image is the file named by the "splash" preference in the splash directory, or the bundled
 * xt_splash drawable when the preference holds that default or the file can't be decoded. A check
 * URL then reports the newest image name; a new name is downloaded, and only after the download
 * finishes is the preference switched, so later showSplash calls display it. dismissSplash posts a
 * message to this Handler, and handleMessage removes the view.
 */
package cn.midedor.core.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.midedor.core.download.DownloadListner;
import cn.midedor.core.download.DownloadManager;
import cn.midedor.core.download.HttpClient;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.FileUtil;
import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.PreferenceUtils;
import cn.midedor.core.utils.ViewUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/***
 * splash页面管理类
 */
public class SplashManager extends Handler {

    /**
     * Created on the first getInstance call. The no-argument Handler constructor binds to the
     * Looper of that calling thread, so that thread needs a Looper for handleMessage to run. One
     * instance serves every activity, so the view fields below refer to the most recently attached
     * activity.
     */
    private static SplashManager instance;
    private DownloadManager    downloader;

    /**
     * Set by attachSplashView and read by dismissSplash and handleMessage; both stay null until
     * showSplash has run, which is why dismissSplash checks them first.
     */
    private ImageView     splashView; // Splash页面的ImageView
    private FrameLayout   container; //content布局为 android.R.id.content，即 activity分隔 StatusBar 与 ContentView 最外层的 FrameLayout
    /**
     * Filled lazily by getSplashDir and ends with a separator, so a file name can be appended
     * directly.
     */
    private String     splashDir;

    /*获取单例*/
    public static SplashManager getInstance() {
        // Checked twice so the lock is taken only while no instance exists; the inner check stops
        // two threads that both passed the outer test from each creating one.
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    private SplashManager() {

    }

    /**
     * The view is attached before the fetch starts, so the cached image shows at once and the
     * fetch can only change what later calls display. A null activity does nothing.
     */
    public void showSplash(Activity activity) {
        if (activity != null) {
            attachSplashView(activity);
            // 获取AndroidManifest.xml的metadata属性中SDK使用者分配的Key MIDEDOR_CHECK_SPLASH"
            String checkUrl = AppUtil.getMetaDataForName("MIDEDOR_CHECK_SPLASH");  // 业务检查 Splash 地址
            // Without MIDEDOR_CHECK_SPLASH meta-data the cached or bundled image is kept and
            // nothing is fetched.
            if (!TextUtils.isEmpty(checkUrl)) {
                fetchSplashConfig(activity, checkUrl);
            }
        }
    }

    public void dismissSplash(final Activity activity) {
        if (container != null && splashView != null) {
            // handleMessage ignores msg.what and removes the view for any message; sending through
            // the Handler runs the removal on the handler's thread whatever thread calls
            // dismissSplash.
            Message msg = new Message();
            msg.what = 0;
            sendMessage(msg);
        }
    }

    /**
     * 加载splash图片
     *
     * @param file 图片路径
     * @return 文件不存在或解码失败时返回 null
     */
    private Bitmap loadBitmap(final String file) {
        // attachSplashView treats a null result as the cue to fall back to the bundled drawable.
        Bitmap bitmap = null;
        try {
            File splash = new File(file);
            if (splash.exists()) {
                MLog.i("===splash图片路径===path:" + file);
                bitmap = BitmapFactory.decodeFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * splash 默认图片存放目录
     */
    private String getSplashDir() {
        // A null or empty value triggers the lookup; every later call returns the cached string.
        if (TextUtils.isEmpty(splashDir)) {
            splashDir = FileUtil.getAppExternalFilePath("splash") + File.separator;
        }
        return splashDir;
    }


    private void attachSplashView(Activity activity) {
        // A new ImageView is made on each call. CENTER_CROP scales the image to cover the whole
        // view and crops the overflow rather than leaving bars.
        splashView = new ImageView(activity);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The preference holds either the sentinel "xt_splash", meaning the bundled drawable, or
        // the file name of a downloaded image; for example "abc.jpg" is loaded from getSplashDir()
        // + "abc.jpg".
        final String prefSplash = PreferenceUtils.getPrefString("splash", "xt_splash");
        if ("xt_splash".equals(prefSplash)) {
            int id = ViewUtil.findDrawableByName(activity, "xt_splash");
            splashView.setImageResource(id);
        } else {
            String splashPath = getSplashDir() + prefSplash;
            MLog.e("splashPath:" + splashPath);
            Bitmap bitmap = loadBitmap(splashPath);
            if (bitmap != null) {
                splashView.setImageBitmap(bitmap);
            } else {
                int id = ViewUtil.findDrawableByName(activity, "xt_splash");
                splashView.setImageResource(id);
            }
        }
        // FrameLayout.addView uses match-parent layout params, and adding the view last puts it on
        // top of the activity's own layout until handleMessage removes it.
        container = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        container.addView(splashView);
    }

    /**
     * 获取最新splash页面图片地址
     */
    private void fetchSplashConfig(final Activity activity, final String checkUrl) {
        try {
            // This callback runs on OkHttp's background thread. The surrounding try covers only
            // the enqueueing, so onResponse checks the body itself: one that is not a JSON object
            // with desc keeps the current image.
            HttpClient.getInstance().enqueueUrl(checkUrl, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MLog.e("===获取splash链接失败===");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a 200 response reads the body, and string() consumes and closes it;
                    // other codes close the body through closeQuietly without reading it.
                    if (response.code() == 200) {
                        String data = response.body().string();
                        MLog.i("SplashManager", "data:" + data);
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonObject = JSON.isValidObject(data) ? JSON.parseObject(data) : null;
                            final String splashUrl = jsonObject == null ? null : jsonObject.getString("desc");
                            if (splashUrl == null) { // 不是JSON对象或没有desc: 保留当前图片
                                return;
                            }
                            // This name is both the file name the download is saved under and the
                            // value compared with the stored preference.
                            final String fileName = FileUtil.getFileName(splashUrl);
                            final String prefSplash = PreferenceUtils.getPrefString("splash", "xt_splash"); // 之前splash页面图片名字
                            // Example: a desc ending in xt_splash.jpg sets the preference back to
                            // "xt_splash", so the next showSplash uses the bundled drawable.
                            if (fileName.equals("xt_splash.jpg")) {
                                PreferenceUtils.setPrefString("splash", "xt_splash"); // 重置成默认图片
                                return;
                            }

                            // A name matching the stored preference means the cached image is
                            // already the newest one, so nothing is downloaded.
                            if (prefSplash.equals(fileName)) { // 原来splash页面图片作为最新图片
                                return;
                            } else {
                                // 下载最新splash页面图片
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs through runOnUiThread, so DownloadManager.add and
                                        // download are called on the activity's UI thread rather
                                        // than OkHttp's callback thread.
                                        downloadSplash(splashUrl, getSplashDir(), fileName);
                                    }
                                });
                            }
                        }
                    } else {
                        closeQuietly(response.body());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载请求
     *
     * @param url 图片地址
     */
    private void downloadSplash(final String url, final String saveDir, final String fileName) {
        // The listener is registered with add before download is called with the same url.
        downloader = DownloadManager.getInstance();
        downloader.add(url, saveDir, fileName, new DownloadListner() {

            @Override
            public void onStart() {
                MLog.i("===showSplash() splash页面图片 开始下载===");
            }

            @Override
            public void onProgress(float progress) {


            }

            @Override
            public void onPause() {
                MLog.e("===showSplash() splash页面图片 下载暂停===");
            }

            @Override
            public void onFinished(File file) {
                MLog.i("===showSplash() splash页面图片 下载结束===file:" + file.getAbsolutePath());
                // The previously downloaded image is deleted first; the sentinel has no file, so
                // it is skipped. The preference then names the new file, which the next showSplash
                // loads.
                final String prefSplash = PreferenceUtils.getPrefString("splash", "xt_splash");
                if (!"xt_splash".equals(prefSplash)) {
                    FileUtil.deleteFile(getSplashDir() + prefSplash); // 删除之前使用的splash
                }
                PreferenceUtils.setPrefString("splash", FileUtil.getFileName(file.getAbsolutePath())); // 存储最近下载的图片名字
            }


            @Override
            public void onFailure(String reason) {
                MLog.i("===showSplash() splash页面图片 下载失败===");
            }

            @Override
            public void onCancel() {
                MLog.i("===showSplash() splash页面图片 下载取消===");
            }
        });
        downloader.download(url);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // removeView does nothing when splashView is not a child of container, so a repeated
        // message is harmless.
        container.removeView(splashView);
    }

    /**
     * 关流
     *
     * @param closeables 需要关闭的流
     */
    private void closeQuietly(Closeable... closeables) {
        // Used for non-200 responses so the body is released without being read; an IOException
        // from close is printed rather than thrown.
        try {
            for (Closeable mCloseable : closeables) {
                mCloseable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < closeables.length; i++) {
                closeables[i] = null;
            }
        }
    }
}
