/*
 * Shows a web page in a WebView, with a loading dialog shown while each page loads. onCreate
 * builds the dialog first, because the page callbacks show and dismiss it. It then configures the
 * WebView, attaches the clients and starts the load. All links stay inside the same view, and
 * onDestroy dismisses the dialog and tears the WebView down.
 */
package com.dalvoza.itbgp.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.widget.SimpleDialog;

public class AgreementActivity extends Activity {
    WebView webView;
    private SimpleDialog loadingDialog;

    /**
     * Ends the activity; the View parameter matches the signature that a layout onClick attribute
     * requires.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Created before the load starts, because onPageStarted shows it.
        loadingDialog= new SimpleDialog.Builder(this).create();
        webView = findViewById(R.id.web_view);
        configureWebView();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("http://site.example/mobile/#/privacy/");
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away, so its window is not
        // leaked.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the page's scripts, while file URLs are blocked
        // from reaching other files or origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Zoom
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pictures
        webSettings.setLoadsImagesAutomatically(true);
        // encoding
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * Ties the loading dialog to each navigation: shown when a page starts, dismissed when it
     * finishes.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.show();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every link loads in this same WebView; returning true marks the navigation as
            // handled, so no other app opens it.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Cancelling stops any load whose certificate check fails, instead of going on with
            // it.
            handler.cancel();
        }

    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Confirms every alert at once and returns true, so no native dialog appears and the
            // page script continues.
            jsResult.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Only delegates to the default; progress is not shown.
            super.onProgressChanged(webView, newProgress);
        }
    };

}
