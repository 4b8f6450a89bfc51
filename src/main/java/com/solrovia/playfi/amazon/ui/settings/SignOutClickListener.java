/*
 * Positive-button handler for the sign-out dialog: it clears all WebView cookies, broadcasts the
 * log-out action through the fragment's broadcast manager, and nulls the fragment's dialog field.
 */
package com.solrovia.playfi.amazon.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;

class SignOutClickListener implements DialogInterface.OnClickListener {
    private final AmazonSettingsFragment fragment;

    SignOutClickListener(AmazonSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // removeAllCookies exists from API 21 and runs asynchronously; with a null callback
        // nothing is told when it finishes. Older releases use the synchronous removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }

	    /* request sign out */
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.log_out");
        fragment.getBroadcastManager().sendBroadcast(intent);
        // No dismiss call is made here because AlertDialog closes itself after a button click;
        // only the field needs clearing.
        fragment.dialog = null;
    }
}
