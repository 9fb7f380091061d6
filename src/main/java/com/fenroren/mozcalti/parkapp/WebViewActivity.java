package com.fenroren.mozcalti.parkapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the maker's web page in a WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    protected String getUrl() {
        return "http://www.mozcalti.com";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links and redirects stay in this WebView instead of opening the browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getUrl());
    }
}
