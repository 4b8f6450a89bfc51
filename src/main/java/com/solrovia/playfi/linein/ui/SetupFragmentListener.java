package com.solrovia.playfi.linein.ui;

/**
 * A class that handles the response to the {@link StreamFromWarningDialogFragment}.
 */
class SetupFragmentListener implements StreamFromWarningDialogFragment.DialogActionListener {

    final LineInActivity activity;

    SetupFragmentListener(final LineInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Confirming does nothing unless a LineInSetupFragment is found under this tag and its
        // isVisible() returns true.
        LineInSetupFragment f = (LineInSetupFragment) activity.getSupportFragmentManager().findFragmentByTag("LineInSetupFragment");
        if(f != null && f.isVisible()) {
            f.startSetup();
        }
    }
}
