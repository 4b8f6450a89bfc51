/*
 * Logs out of KKBox through the shared KkboxManager. UpgradeClickListener runs it on a separate
 * thread so the click does not block, and a KKBoxException ends the run silently.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

class RefreshRunnable implements Runnable
{
	final UpgradeClickListener fragment;

    RefreshRunnable(UpgradeClickListener fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        try
	    {
	        KkboxManager.getInstance().logout();
	    }
	    catch (KKBoxException e)
	    {
	        // ignored
	    }
            
    }
}
