/*
 * After each edit of the field it watches, toggles the fragment's clear button: INVISIBLE when the
 * text is empty or only whitespace, VISIBLE otherwise.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button of the email field only while the field holds text.
 */
class EmailTextWatcher implements TextWatcher {

    final PandoraPasswordResetFragment fragment;

    EmailTextWatcher(PandoraPasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE keeps the button's space in the layout, so the field doesn't shift when the
        // button appears.
        fragment.clearButton.setVisibility(org.apache.commons.lang3.StringUtils.isBlank(s.toString()) ? View.INVISIBLE : View.VISIBLE);
    }
}
