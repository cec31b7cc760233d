/*
 * Opens a web page for an activity, either in a full-screen dialog holding a JavaScript-enabled
 * WebView or through a view intent. startH5 may be called off the UI thread and posts its work
 * there, while showPage must already run on the UI thread. showPage reports the dialog's dismissal
 * to the listener it is given.
 */
package cn.midedor.sdk.v20;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 页面: 应用内网页窗口或系统浏览器
 */
public class HCenter {

    private final Activity activity;

    private HCenter(Activity activity) {
        this.activity = activity;
    }

    public static HCenter newInstance(Activity activity) {
        return new HCenter(activity);
    }

    /**
     * @param inApp true 在应用内网页窗口打开, false 交给系统浏览器
     */
    public void startH5(final String url, final boolean inApp) {
        // Lua calls from the GL thread; the page's dialog needs the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inApp) {
                    showPage(url, null, null);
                } else {
                    // Opening in the browser needs an app that handles ACTION_VIEW for the url;
                    // startActivity throws if none does.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
    }

    /**
     * 在网页窗口中打开页面, http/https 以外的链接(如钱包应用)交给系统; 窗口关闭时通知 onClose
     */
    public void showPage(String url, String referer, DialogInterface.OnDismissListener onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                String scheme = Uri.parse(link).getScheme();
                // Returning false lets the web view load http and https links itself; any other
                // scheme is handed to the system as a view intent and is not loaded in the page.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return true;
            }
        });
        Map<String, String> headers = new HashMap<>();
        // The Referer header is sent only when one is given; otherwise the map stays empty and the
        // page loads with no extra headers.
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        webView.loadUrl(url, headers);
        dialog.setContentView(webView);
        // With a null listener, nothing is told when the page closes.
        dialog.setOnDismissListener(onClose);
        dialog.show();
    }
}
