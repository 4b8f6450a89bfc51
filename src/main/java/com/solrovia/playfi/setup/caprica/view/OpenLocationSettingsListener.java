/*
 * Dialog button handler that opens the system location-source settings screen, starting the
 * activity through the confirm-settings fragment; the dialog and which-button arguments are
 * ignored.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
  final ConfirmSettingsFragment fragment;

  OpenLocationSettingsListener(ConfirmSettingsFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }
}
