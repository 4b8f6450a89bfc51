/*
 * Clicking the clear button empties both the fragment's email field and its status text, reaching
 * them through package-visible fields.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.view.View;

class ClearEmailListener implements View.OnClickListener {
    final PandoraPasswordResetFragment fragment;

    ClearEmailListener(PandoraPasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.emailEditText.setText("");
        fragment.statusTextView.setText("");
    }
}
