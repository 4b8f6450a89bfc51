/*
 * Dialog button handler that skips setup on the multi-sign-in fragment whatever dialog or button
 * index it receives.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

class AlexaMultiSignInCancelListener implements DialogInterface.OnClickListener {

    final AlexaMultiSignInFragment fragment;

    AlexaMultiSignInCancelListener(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.skipSetup();
    }
}
