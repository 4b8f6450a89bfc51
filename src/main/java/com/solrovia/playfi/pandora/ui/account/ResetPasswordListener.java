/*
 * Forwards a click on the reset button to the fragment's sendPasswordReset, which validates the
 * email and starts the reset.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.view.View;

class ResetPasswordListener implements View.OnClickListener {
    final PandoraPasswordResetFragment fragment;

    ResetPasswordListener(PandoraPasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendPasswordReset();
    }
}
