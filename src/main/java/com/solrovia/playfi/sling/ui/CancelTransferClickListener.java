/*
 * Handler for the transfer dialog's cancel button: it clears the blur overlay when the host
 * activity is a PlayFiAppCompatActivityWithMasterVolume, and does nothing for any other activity.
 */
package com.solrovia.playfi.sling.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

final class CancelTransferClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    CancelTransferClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(activity instanceof PlayFiAppCompatActivityWithMasterVolume){
            ((PlayFiAppCompatActivityWithMasterVolume) activity).hideBlurView();
        }
    }
}
