/*
 * Shows the real-name form as a web page inside a dialog that cannot be cancelled, and turns calls
 * from the page into listener calls. loadPage sets up the WebView with caching and storage off,
 * adds a timestamp query parameter, and registers a JsBridge under the name submitlistner so page
 * script can call cancel, close or confirm. Every dismissal deletes the WebView database files,
 * and the back key steps back through page history before falling through to the dialog.
 */
package cn.midedor.qipai.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.midedor.core.utils.MLog;
import cn.midedor.qipai.auth.res.ResourceUtil;
import cn.midedor.qipai.pay.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthWebDialog extends Dialog {
    private WebView webView;
    private AuthDialogListener listener;
    private Context context;

    public interface AuthDialogListener {
        void onConfirm(String param);
        void onCancel();
    }

    /**
     * The layout and view id are looked up by name through ResourceUtil, so the auth_webview
     * layout must contain a WebView with the id webview.
     */
    public AuthWebDialog(Activity ctx, String RealNameUrl, AuthDialogListener listener) {
        super(ctx, R.style.auth_dialog);
        this.context = ctx;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayout(ctx, "auth_webview"));
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        webView = (WebView) findViewById(ResourceUtil.getId(ctx, "webview"));
        loadPage(RealNameUrl);
        //禁止点击屏幕或按返回键取消对话框
        setCancelable(false);
    }

    private void clearWebCache() {
        // Runs on every dismiss, since dismiss is overridden.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    /**
     * cancelAuth and confirm dismiss first, so the cache is cleared before the listener runs;
     * close dismisses without telling the listener.
     */
    public void cancelAuth() {
        dismiss();
        listener.onCancel();
    }

    public void confirm(String msg) {
        dismiss();
        listener.onConfirm(msg);
    }

    public void close() {
        dismiss();
    }

    public void loadPage(String url) {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // Before KitKat, images start off and AuthWebViewClient.onPageFinished turns them on once
        // the page has loaded.
        webSettings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);

        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; zh-cn; M032 Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

        // Clearing before the load keeps history, form data and cache from an earlier session out
        // of this page.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //js支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //禁用缩放、应用缓存和DOM存储
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);

        //WebSettings.LOAD_NO_CACHE-不使用缓存，只从网络获取数据
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The timestamp has one-second precision, and & is used when the URL already has a query.
        // For example, a URL ending in ?a=1 gets &time=... appended; because the test is indexOf >
        // 0, a ? at index 0 is treated as no query.
        String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        if (url.indexOf("?") > 0) {
            webView.loadUrl(url + "&time=" + time);
        } else {
            webView.loadUrl(url + "?time=" + time);
        }

        MLog.e("---> web url:"+url);

        webView.requestFocus();
        // Page script reaches JsBridge as submitlistner; only its @JavascriptInterface methods are
        // exposed.
        webView.addJavascriptInterface(new JsBridge(this), "submitlistner");
        webView.setSaveEnabled(false);
        // Consuming every long click prevents text selection and the context menu on the page.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new AuthWebViewClient(webSettings));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        clearWebCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history only when an earlier entry exists; otherwise default
        // handling applies, and since the dialog cannot be cancelled, back does not close it.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            WebBackForwardList currentList = webView.copyBackForwardList();
            int pos = currentList.getCurrentIndex();
            if (pos > 0) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
