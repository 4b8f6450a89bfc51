package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * Skips the setup when the dialog button is clicked.
 */
class SplashScreenOkClickListener implements DialogInterface.OnClickListener {

    final AlexaSplashScreenFragment fragment;

    SplashScreenOkClickListener(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any button wired to this listener skips setup; which is not read.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.skipSetup();
    }
}
