/*
 * Handles taps on the sign-up call button, dialing support only once the fragment's permission
 * helper exists and reports every permission granted.
 */
package com.solrovia.playfi.siriusxm.login;

import android.view.View;

class CallButtonListener implements View.OnClickListener {

    final SignUpFragment fragment;

    CallButtonListener(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.callbacks != null && fragment.callbacks.hasAllPermissions()) {
            fragment.dialSupportNumber();
        }
    }
}
