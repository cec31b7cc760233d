/*
 * Holds the methods that page JavaScript can call through the name AuthWebDialog registers. Each
 * forwards to the dialog, and a null dialog turns every call into a no-op. Android runs these
 * bridge methods on a WebView background thread, not the UI thread.
 */
package cn.midedor.qipai.auth;

import android.webkit.JavascriptInterface;

public class JsBridge {
    AuthWebDialog listener;
    public JsBridge(AuthWebDialog listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void cancel() {
        if (listener != null)
            listener.cancelAuth();
    }

    @JavascriptInterface
    public void close() {
        if (listener != null)
            listener.close();
    }

    @JavascriptInterface
    public void confirm(String msg) {
        if (listener != null)
            listener.confirm(msg);
    }
}
