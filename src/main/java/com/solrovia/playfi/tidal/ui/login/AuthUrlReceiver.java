/*
 * Reacts to the two auth-URL broadcasts for a WebViewLoginFragment, but only while that fragment
 * has a view. On success it loads the broadcast URL into the fragment's WebView. On failure it
 * shows a toast and re-broadcasts a login-fail intent through the fragment's local broadcast
 * manager.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;

class AuthUrlReceiver extends BroadcastReceiver {
    final WebViewLoginFragment fragment;

    AuthUrlReceiver(WebViewLoginFragment candidate) {
        fragment = candidate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (fragment.getView() != null) {
            switch (action) {
                case "com.solrovia.playfi.tidal.auth.url.sucess":
                    String authUrl = intent.getStringExtra("com.solrovia.playfi.tidal.auth_url");
                    // A null, empty or whitespace-only URL is ignored, and the WebView is left as
                    // it is.
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(authUrl)) {
                        if (fragment.webView != null) {
                            fragment.webView.loadUrl(authUrl);
                        }
                    }
                    break;
                case "com.solrovia.playfi.tidal.auth.url.failed":
                    // Both are needed: the toast needs the activity as its context, and the fail
                    // intent needs the manager.
                    if (fragment.broadcastManager != null && fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), R.string.Tidal_Authorized_Url_Failure, Toast.LENGTH_SHORT).show();
                        Intent intentFail = new Intent("com.solrovia.playfi.tidal.login_fail");
                        fragment.broadcastManager.sendBroadcast(intentFail);
                    }
                    break;
            }
        }
    }
}
