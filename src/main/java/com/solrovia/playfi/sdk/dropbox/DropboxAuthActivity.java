package com.solrovia.playfi.sdk.dropbox;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the Dropbox authorization page (the intent's data URL) in a WebView; DropboxAuthWebViewClient
 * catches the callback URL, reports the sign-in and closes this screen.
 */
public class DropboxAuthActivity extends Activity {
    static final String TAG = "sdk.dropbox";

    boolean callbackReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new DropboxAuthWebViewClient(this));
        setContentView(webView);
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }
}
