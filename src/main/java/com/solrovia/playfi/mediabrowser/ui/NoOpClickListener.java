/*
 * Dialog click listener that does nothing on any click; the stored activity is never used.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final MediaBrowserActivity activity;

    NoOpClickListener(MediaBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
