/*
 * Drives the password screen from its text field: while typing, the next button is enabled only
 * when the trimmed text is non-empty, and after each edit the trimmed field text is stored on the
 * fragment.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.text.Editable;
import android.text.TextWatcher;

class AbsPasswordTextWatcher implements TextWatcher {
  final AbsPasswordFragment fragment;

  AbsPasswordTextWatcher(AbsPasswordFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Reads the fragment's edit text again rather than the editable passed in, and trims it, so "
    // abc " is stored as "abc".
    fragment.originalPassword = fragment.mPasswordEdittext.getText().toString().trim();
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    // Whitespace-only input such as "   " trims to length 0 and keeps the button disabled.
    if (text.toString().trim().length() > 0) {
      fragment.mNextButton.setEnabled(true);
    } else {
      fragment.mNextButton.setEnabled(false);
    }
  }
}
