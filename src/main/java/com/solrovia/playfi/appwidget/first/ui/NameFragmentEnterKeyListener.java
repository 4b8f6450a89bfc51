/*
 * Enter saves the typed name and then pops back to the tagged screen. The event is consumed only
 * in that case; every other key returns false so normal handling goes on.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.view.KeyEvent;
import android.view.View;

class NameFragmentEnterKeyListener implements View.OnKeyListener {
  final NameFragment fragment;

  NameFragmentEnterKeyListener(NameFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(View view, int i, KeyEvent keyEvent) {
    // Checking ACTION_DOWN means one Enter press acts once, because the matching key-up event
    // fails this test.
    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        && (i == KeyEvent.KEYCODE_ENTER)) {
      fragment.saveName();
      fragment.popToSpecifiedTag();
      return true;
    }
    return false;
  }
}
