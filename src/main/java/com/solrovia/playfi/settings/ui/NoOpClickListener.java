package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;

/**
 * Click listener for the dialog's cancel button that does nothing
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
    final DSPDelayFragment fragment;

    NoOpClickListener(DSPDelayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no op
    }
}
