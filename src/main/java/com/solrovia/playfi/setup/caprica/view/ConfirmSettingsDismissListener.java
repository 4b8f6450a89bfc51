/*
 * Dialog button handler that closes the confirm-settings fragment's location dialog; the null and
 * isShowing checks make a click harmless when no dialog exists or it has already closed.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;

class ConfirmSettingsDismissListener implements DialogInterface.OnClickListener {
  final ConfirmSettingsFragment fragment;

  ConfirmSettingsDismissListener(ConfirmSettingsFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (fragment.locationDialog != null && fragment.locationDialog.isShowing()) {
      fragment.locationDialog.dismiss();
    }
  }
}
