/*
 * Keeps the network-name screen's next button in step with the text field: any non-blank entry
 * enables it, empty or blank text disables it, and the before and after callbacks do nothing.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.text.Editable;
import android.text.TextWatcher;

class NetworkNameTextWatcher implements TextWatcher {
  final OtherNetworkNameFragment fragment;

  NetworkNameTextWatcher(OtherNetworkNameFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    // Checking the trimmed text means a name of only spaces, such as "  ", still counts as empty
    // and leaves the button disabled.
    if (text.toString().trim().length() > 0) {
      fragment.mNextButton.setEnabled(true);
    } else {
      fragment.mNextButton.setEnabled(false);
    }
  }
}
