/*
 * Reacts to broadcasts about the login page address for a WebViewLoginFragment. On success it
 * loads the delivered address into the fragment's web view. On failure it shows a retry toast and
 * asks for the launch fragment.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.philips.playfi.R;

class AuthUrlReceiver extends BroadcastReceiver
{
    final WebViewLoginFragment fragment;

    AuthUrlReceiver(WebViewLoginFragment fragment)
    {
        this.fragment = fragment;
    }
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Intent i = null;
		// Both cases are skipped once the fragment has no view, so a broadcast that arrives late
		// does nothing.
		if (fragment.getView() != null)
		{
			switch (action)
			{
				case "com.solrovia.playfi.kkbox.auth.url.sucess":
					fragment.mAuthUrl2 = intent.getStringExtra("com.solrovia.playfi.kkbox.auth_url");
					if (StringUtils.isNotEmpty(fragment.mAuthUrl2) && fragment.mWebView != null)
					{
						fragment.mWebView.loadUrl(fragment.mAuthUrl2);
					}
					break;
				case "com.solrovia.playfi.kkbox.auth.url.failed":
					Toast.makeText(context, R.string.Please_Try_Again_Later, Toast.LENGTH_SHORT).show();

					i = new Intent("com.solrovia.playfi.kkbox.launch_fragment");
					fragment.broadcastManager5.sendBroadcast(i);
					break;
			}
		 }

	}

}
