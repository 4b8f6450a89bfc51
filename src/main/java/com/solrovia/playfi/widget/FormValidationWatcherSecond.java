/*
 * Reads both fields of the owning AbsLoginFragment after every edit, whichever field changed, and
 * updates its sign-in button and status text.
 */
package com.solrovia.playfi.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.philips.playfi.R;

/**
 * Applies the same rules as FormValidationWatcher: sign-in is enabled only when neither field is
 * blank.
 */
class FormValidationWatcherSecond implements TextWatcher {

    final AbsLoginFragment owner;


    FormValidationWatcherSecond(AbsLoginFragment owner) {
        this.owner = owner;
    }


    @Override
    public void afterTextChanged(Editable editable) {
        if (org.apache.commons.lang3.StringUtils.isBlank(owner.usernameEditText.getText().toString()) ||
                org.apache.commons.lang3.StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            // Example: username "bob" with an empty or whitespace-only password disables the
            // button.
            owner.signInButton.setEnabled(false);
        } else {
            owner.signInButton.setEnabled(true);
        }

        if (org.apache.commons.lang3.StringUtils.isBlank(owner.usernameEditText.getText().toString()) &&
                org.apache.commons.lang3.StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            // A null statusText is skipped; the text is reset before hiding so old text does not
            // come back if the view is shown again.
            if ((owner.statusText != null) && (owner.statusText.getVisibility() == View.VISIBLE)) {
                owner.statusText.setText(owner.getString(R.string.Empty_String));
                owner.statusText.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Only afterTextChanged does work; the other two callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
