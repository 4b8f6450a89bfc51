/*
 * Switches the password field between visible and masked text when a toggle changes, setting both
 * the input type and the transformation method so they match.
 */
package com.solrovia.playfi.setup;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * <p>
 * Listener to monitor when the toggle enabled state for the password field has changed.
 * </p>
 */
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final SetupEnterPasswordActivity activity;

    PasswordVisibilityListener(SetupEnterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection end is saved before the change and restored after it, so the cursor stays
        // where the user left it.
        int selection = activity.passwordField.getSelectionEnd();
        // An unchecked toggle shows the text; a checked toggle masks it.
        if (!isChecked) {
            // show password
            activity.passwordField.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.passwordField.setTransformationMethod(null);
        } else {
            // hide password
            activity.passwordField.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            activity.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        activity.passwordField.setSelection(selection);
    }
}
