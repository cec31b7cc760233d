/*
 * Keeps all navigation inside the dialog's WebView, turns images on once a page has loaded,
 * ignores load errors and stops any page with a certificate error.
 */
package cn.midedor.qipai.auth;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthWebViewClient extends WebViewClient {
    WebSettings settings;

    public AuthWebViewClient(WebSettings ws) {
        this.settings = ws;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL is left to the WebView. Otherwise this WebView loads the URL itself and true
        // is returned, so links never leave it; if loadUrl throws, false lets the WebView proceed
        // normally.
        if (url == null)
            return false;
        try {
            view.loadUrl(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This pairs with AuthWebDialog.loadPage, which leaves images off before KitKat.
        if (settings != null && !settings.getLoadsImagesAutomatically()) {
            settings.setLoadsImagesAutomatically(true);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling the handler stops the load on any SSL error.
        handler.cancel();
    }
}
