/*
 * Handles a dialog click whose action depends on the Brand it was built with. For KLIPSCH it opens
 * the stored URI string through AppSession.openUrl. For PORSCHE and PHILIPS it asks AppSession to
 * launch or install the app at the stored address.
 */
package com.solrovia.playfi;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.solrovia.playfi.sdk.controller.Brand;

class ServiceDialogClickListener implements DialogInterface.OnClickListener {

    final AppSession appManager;
    final Brand zone;
    final Context context;
    final String uriString;
    final String address;

    ServiceDialogClickListener(AppSession appManager, Brand zone, Context context, String uriString, String address){
        this.appManager = appManager;
        this.zone = zone;
        this.context = context;
        this.uriString = uriString;
        this.address = address;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Any other brand matches no case, so the click does nothing.
        switch (zone) {
            case KLIPSCH:
                AppSession.openUrl(context, Uri.parse(uriString));
                break;
            case PORSCHE:
            case PHILIPS:
                appManager.launchOrInstallApp(address);
                break;
        }
    }
}
