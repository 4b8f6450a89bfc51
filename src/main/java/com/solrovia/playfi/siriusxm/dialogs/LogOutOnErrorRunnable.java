package com.solrovia.playfi.siriusxm.dialogs;

import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;

/**
 * Background task that calls the SDK and logs out if the calls fail.
 */
class LogOutOnErrorRunnable implements Runnable {

    private final LogOutThreadListener mWrapper;

    LogOutOnErrorRunnable(LogOutThreadListener thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void run() {
        // Runs off the main thread. The session is only resumed if registering the SDK did not throw.
        try {
            mWrapper.owner.siriusXmSdkManager.registerUser();
            mWrapper.owner.siriusXmSdkManager.logout();
        } catch (SiriusXMException mxe){
            // A failure in either call sends the same log out action the confirm handler uses.
            Intent intent = new Intent("com.solrovia.playfi.siriusxm.log_out");
            mWrapper.owner.localBroadcastManager.sendBroadcast(intent);
        }
    }
}
