package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrovia.playfi.Logger;

class KKBoxWebViewClient extends WebViewClient
{
    final WebViewLoginFragment fragment;

    KKBoxWebViewClient(WebViewLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    /***
     * Hides the progress indicator once the page becomes visible.
     */
    @Override
    public void onPageCommitVisible(WebView view, String url)
    {
        super.onPageCommitVisible(view, url);
        fragment.mProgressBar.setVisibility(View.INVISIBLE);
    }

    /***
     * Intercepts the KKBox callback URL, extracts the auth code and broadcasts the login result.
     * Returns true when the callback was handled here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.startsWith("kk://"))
        {
            int end = url.indexOf('&');
            String code = url.substring((url.indexOf("=") + 1), end < 0 ? url.length() : end);
            Logger.debug("WebViewLoginFragment","Login success ========>>>>>  CODE = <hidden>");
			Logger.debug("WebViewLoginFragment","KKbox Callback url ==========>>>> <hidden>");
            fragment.authSucceeded = true;

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.kkbox.login_success");
            intent.putExtra("com.solrovia.playfi.kkbox.preset_login", fragment.mPresetLogin);
            intent.putExtra("com.solrovia.playfi.kkbox.auth_code", code);
            fragment.broadcastManager5.sendBroadcast(intent);

            // Returning true stops the web view from trying to load the custom scheme itself.
            return true;
        }
        else
        {
            Logger.debug("WebViewLoginFragment","KKbox --> no CALLBACK_URL match found .... return " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
