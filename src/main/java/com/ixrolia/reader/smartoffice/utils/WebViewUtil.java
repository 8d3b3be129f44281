/*
 * Sets up and tears down the WebViews that show documents. setWebView applies one fixed set of
 * settings and the given client, and destroy stops, detaches and frees a view.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtil {

    public static void setWebView(WebView webView, WebViewClient client) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // A wide viewport with overview mode lays a page out at its own width and then zooms out
        // to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        if (client != null) {
            webView.setWebViewClient(client);
        }
    }

    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            // Detached from its parent first, so the layout no longer holds the destroyed view.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            // the view is going away anyway
        }
    }
}
