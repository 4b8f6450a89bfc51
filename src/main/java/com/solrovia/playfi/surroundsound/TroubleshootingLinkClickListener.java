/*
 * Dialog button handler that opens the fixed troubleshooting web page; it serves as the Learn More
 * button of the 2.4 GHz warning dialog.
 */
package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.solrovia.playfi.AppSession;

/**
 * Opens the troubleshooting page.
 */
class TroubleshootingLinkClickListener implements DialogInterface.OnClickListener {

    final SurroundSetupBaseFragment host;

    TroubleshootingLinkClickListener(SurroundSetupBaseFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The host's themed context is passed to AppSession.openUrl, and the pressed button index
        // is ignored.
        Context themedContext = host.getThemedContext();
        AppSession.openUrl(
                themedContext,
                Uri.parse("https://support.example/support/trouble_shooting_6.html")
        );
    }
}
