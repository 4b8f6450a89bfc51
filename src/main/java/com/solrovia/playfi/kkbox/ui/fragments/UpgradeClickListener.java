/*
 * Handles the upgrade button of TimeLimitFragment. It disables both buttons, opens the billing
 * page through AppSession.openUrl, and starts a background logout with RefreshRunnable. It then
 * asks for the launch fragment at once, without waiting for the logout to finish.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;

class UpgradeClickListener implements View.OnClickListener
{
    final TimeLimitFragment fragment;

    UpgradeClickListener(TimeLimitFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) 
	{
        fragment.upgradeButton.setEnabled(false);
        fragment.skipButton.setEnabled(false);
		AppSession.openUrl(fragment.getActivity(), Uri.parse("https://ssl.kkbox.com/billing.php"));					// Open URL.
		Thread refreshThread = new Thread(new RefreshRunnable(this));
		refreshThread.start();

		Intent i = new Intent("com.solrovia.playfi.kkbox.launch_fragment");
		fragment.listener.sendBroadcast(i);
	}
}
