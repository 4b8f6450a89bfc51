/*
 * Watches page loads in the Dropbox sign-in WebView for the app's callback URL and turns a match
 * into a completed login.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DropboxAuthWebViewClient extends WebViewClient {

    final DropboxAuthActivity activity;

    DropboxAuthWebViewClient(DropboxAuthActivity dropboxAuthActivity) {
        activity = dropboxAuthActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // On a match, the whole callback URL goes to the login notifier as a success. The activity
        // is then marked as having received the callback and closed, and returning true stops the
        // WebView from loading that URL.
        if (url.startsWith("db-DROPBOX_APP_KEY://callback")) {

            Log.d("Dropbox Callback called", "====== dropbox ========== ");
            Log.d("Dropbox Callback called", "====== dropbox =====");

            DropboxLoginNotifier.getInstance().notifyLoginCompleted(url, true);
            activity.callbackReceived = true;
            activity.finish();
            return true;
        } else {

            DropboxLogger.logInfo(DropboxAuthActivity.TAG, "DROPBOX --> no CALLBAC_URL match found .... return " + url);
            // Any other URL gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
