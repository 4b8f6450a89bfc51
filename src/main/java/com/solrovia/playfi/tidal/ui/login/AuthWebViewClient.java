/*
 * WebView client for the Tidal login page that hides the fragment's progress bar once a page is
 * shown and catches the app redirect carrying the auth code. When that redirect arrives, it marks
 * the login as successful on the fragment. It then broadcasts the code together with the
 * fragment's launched-externally flag.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrovia.playfi.Logger;

/**
 * AuthWebViewClient
 * Web-client implementation for the WebViewLoginFragment WebView
 */
class AuthWebViewClient extends WebViewClient {
    final WebViewLoginFragment fragment;

    AuthWebViewClient(WebViewLoginFragment candidate) {
        fragment = candidate;
    }

    @Override
    public void onPageCommitVisible(WebView view, final String url) {
        super.onPageCommitVisible(view, url);
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Intercept the redirect carrying the auth code; other URLs are handled by the default implementation
        String keyCode = "app://player.example/tidal/";

        if (url.startsWith(keyCode)) {
            // Takes the text between the first '=' and the first '&', so the redirect must contain
            // both in that order; for example, ...tidal/?code=abc&state=x yields abc.
            String authCode = url.substring(url.indexOf("=") + 1, url.indexOf('&'));
            Logger.debug(WebViewLoginFragment.class.getSimpleName(), "TIDAL --> Redirect URL received");
            Logger.debug(WebViewLoginFragment.class.getSimpleName(), "TIDAL --> Login success");
            fragment.loginSuccess = true;
            String keyCode1 = "com.solrovia.playfi.tidal.auth_code_received";

            Intent intent = new Intent();
            intent.setAction(keyCode1);
            intent.putExtra("com.solrovia.playfi.tidal.extra.preset_login", fragment.launchedExternally);
            intent.putExtra("com.solrovia.playfi.tidal.extra.auth_code", authCode);

            fragment.broadcastManager.sendBroadcast(intent);
            // Returning true keeps the WebView from trying to load the app redirect itself.
            return true;
        }

        Logger.debug(WebViewLoginFragment.class.getSimpleName(), "TIDAL --> NO Redirect URL match found ");
        return super.shouldOverrideUrlLoading(view, url);
    }
}
