/*
 * Handles the second button of TimeLimitFragment. For an expired account it disables both buttons
 * and logs out through UpgradeTask, which re-enables them. For a trial account it continues as an
 * authorized login.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Intent;
import android.view.View;

class SkipClickListener implements View.OnClickListener
{
    final TimeLimitFragment fragment;

    SkipClickListener(TimeLimitFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) 
	{
    	if (fragment.isAccountExpired)
		{
			fragment.upgradeButton.setEnabled(false);
			fragment.skipButton.setEnabled(false);
			fragment.new UpgradeTask().execute();
		}
		else
		{
            Intent intent = new Intent("com.solrovia.playfi.kkbox.authorize_success");
			fragment.listener.sendBroadcast(intent);
		}
	}
}
