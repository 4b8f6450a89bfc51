/*
 * Dialog key listener that reports only the initial search-key event as handled. Repeats (repeat
 * count above zero) and all other keys return false, so the dialog handles them by default.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchFragmentKeyListener implements DialogInterface.OnKeyListener {
  final SearchFragment fragment;

  SearchFragmentKeyListener(SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
    // Consume the first press of the search key
    return i == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
  }
}
