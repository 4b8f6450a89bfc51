/*
 * Cancel handler for the location dialog of the other-network confirm screen; it dismisses the
 * fragment's gpsDialog only when one exists and is still showing.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;

class OtherNetworkDismissListener implements DialogInterface.OnClickListener {
  final OtherNetworkConfirmFragment fragment;

  OtherNetworkDismissListener(OtherNetworkConfirmFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (fragment.gpsDialog != null && fragment.gpsDialog.isShowing()) {
      fragment.gpsDialog.dismiss();
    }
  }
}
