/*
 * Re-checks both login fields after any edit in either. The sign-in button is enabled only when
 * username and password both hold non-whitespace text. A visible status message is blanked and
 * hidden once both fields are empty.
 */
package com.solrovia.playfi.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.philips.playfi.R;

class FormValidationWatcher implements TextWatcher {

    final AbsLoginFragment owner;


    FormValidationWatcher(AbsLoginFragment owner) {
        this.owner = owner;
    }


    public void afterTextChanged(Editable editable) {
        // The button is enabled only when neither field is blank.
        if (org.apache.commons.lang3.StringUtils.isBlank(owner.usernameEditText.getText().toString()) ||
                org.apache.commons.lang3.StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            // StringUtils.isBlank treats whitespace-only text as blank, so a password of three
            // spaces keeps the button disabled.
            owner.signInButton.setEnabled(false);
        } else {
            owner.signInButton.setEnabled(true);
        }

        if (org.apache.commons.lang3.StringUtils.isBlank(owner.usernameEditText.getText().toString()) &&
                org.apache.commons.lang3.StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            // Runs only when both fields are blank, so with one filled an earlier status stays;
            // INVISIBLE keeps the view's space, so the form does not shift.
            if ((owner.statusText != null) && (owner.statusText.getVisibility() == View.VISIBLE)) {
                owner.statusText.setText(owner.getString(R.string.Empty_String));
                owner.statusText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
};
