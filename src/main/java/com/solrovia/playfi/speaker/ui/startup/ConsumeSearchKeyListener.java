/*
 * Dialog key listener that consumes search-key events which are not auto-repeats, and leaves every
 * other key to the dialog's default handling.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConsumeSearchKeyListener implements DialogInterface.OnKeyListener {
  final EULAFragment eulaFragment;

  ConsumeSearchKeyListener(EULAFragment eulaFragment) {
    this.eulaFragment = eulaFragment;
  }

  @Override
  public boolean onKey(DialogInterface p, int keyCode, KeyEvent event) {
    // Returning true consumes the event. Held-key repeats, with a repeat count above zero, return
    // false like any other key.
    if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
