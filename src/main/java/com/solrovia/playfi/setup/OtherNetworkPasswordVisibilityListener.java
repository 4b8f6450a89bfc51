/*
 * Show-password checkbox handler: unchecked shows the password as plain text and checked masks it,
 * each by setting a fixed raw input type and a matching transformation.
 */
package com.solrovia.playfi.setup;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class OtherNetworkPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final SetupOtherNetworkActivity activity;

    OtherNetworkPasswordVisibilityListener(final SetupOtherNetworkActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection end is saved before the input type changes and restored afterwards, so the
        // caret stays where it was when toggling.
        int startSelection = activity.passwordInput.getSelectionEnd();
        if (!isChecked) {
            // show password
            activity.passwordInput.setRawInputType(0x91);
            activity.passwordInput.setTransformationMethod(null);
        } else {
            // hide password
            activity.passwordInput.setRawInputType(0x81);
            activity.passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        }
        activity.passwordInput.setSelection(startSelection);
    }
}
