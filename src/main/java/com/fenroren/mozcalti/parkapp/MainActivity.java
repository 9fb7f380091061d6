package com.fenroren.mozcalti.parkapp;

/**
 * Shows Google's page in a WebView.
 */
public class MainActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return "https://www.google.com";
    }
}
