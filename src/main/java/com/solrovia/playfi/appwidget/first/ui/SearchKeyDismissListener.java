package com.solrovia.playfi.appwidget.first.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes only the first press of the search key (repeat count 0) while the dialog is open.
 * Held-key repeats and all other keys return false and get default handling.
 */
class SearchKeyDismissListener implements DialogInterface.OnKeyListener {
  final FirstPlayFiAppWidgetConfigActivity activity;

  SearchKeyDismissListener(FirstPlayFiAppWidgetConfigActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
    return (i == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
  }
}
