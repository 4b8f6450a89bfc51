/*
 * After every edit, this watcher shows a clear icon at the username field's right end and enables
 * the reset button when the text is not blank; otherwise it removes the icon and disables the
 * button. Blank covers both empty and whitespace-only text, so "  " leaves the button off.
 */
package com.solrovia.playfi.soundmachine.ui.password;

import android.text.Editable;
import android.text.TextWatcher;

import com.philips.playfi.R;

import androidx.core.content.ContextCompat;

import org.apache.commons.lang3.StringUtils;

class PasswordTextWatcher implements TextWatcher {

    final ResetPasswordFragment fragment;

    PasswordTextWatcher(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Setting the right drawable is what lets ClearTextTouchListener react. Its setText on
        // clear runs this watcher again, which hides the icon and disables the button.
        if (!StringUtils.isBlank(fragment.usernameEditText.getText().toString())) {
            fragment.usernameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(fragment.getContext(), R.drawable.soundmachine_ic_action_clear), null);
        } else {
            // Passing null for all four slots also drops any other compound drawables the field
            // had.
            fragment.usernameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The button uses the same blank test as the icon, so both change together.
        if (StringUtils.isBlank(fragment.usernameEditText.getText().toString())) {
            fragment.resetButton.setEnabled(false);
        } else {
            fragment.resetButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
