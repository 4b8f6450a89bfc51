package com.solrovia.playfi.appwidget.first.ui;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Asks the input method manager to show the soft keyboard for the fragment's edit text. It does
 * nothing once the fragment has no activity, since the runnable may run after the fragment has
 * been detached.
 */
class ShowKeyboardRunnable implements Runnable {
  final NameFragment fragment;

  ShowKeyboardRunnable(NameFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    Activity activity = fragment.getActivity();
    if (activity != null) {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
      imm.showSoftInput(fragment.mEditText, InputMethodManager.SHOW_IMPLICIT);
    }
  }
}
