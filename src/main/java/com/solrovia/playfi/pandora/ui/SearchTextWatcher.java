/*
 * Keeps the password field's clear icon in step with its contents and hides the login status once
 * the field is empty. Only afterTextChanged acts, and the icon it sets is what
 * ClearButtonTouchListener hit-tests.
 */
package com.solrovia.playfi.pandora.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.philips.playfi.R;

class SearchTextWatcher implements TextWatcher {

    final PresetLoginDialogFragment owner;

    SearchTextWatcher(PresetLoginDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Blank includes whitespace-only text, so spaces alone also remove the icon.
        if (org.apache.commons.lang3.StringUtils.isBlank(s.toString())) {
            owner.passwordEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The icon goes in the right slot, index 2 of the compound drawables.
            owner.passwordEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.core.content.ContextCompat.getDrawable(owner.getActivity().getApplicationContext(), R.drawable.generic_ic_action_clear), null);
        }

        // Rechecks the field itself, so clearing it with the icon also hides an earlier
        // login-failed message.
        if (org.apache.commons.lang3.StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            if (owner.statusText != null && owner.statusText.getVisibility() == View.VISIBLE) {
                owner.statusText.setText(owner.getString(R.string.Empty_String));
                owner.statusText.setVisibility(View.INVISIBLE);
            }
        }

    }

}
