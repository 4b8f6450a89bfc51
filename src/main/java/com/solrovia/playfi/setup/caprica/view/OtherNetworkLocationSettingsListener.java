/*
 * Settings button handler for the other-network location dialog: it starts the system
 * location-source settings activity through the confirm fragment and ignores which button or
 * dialog fired.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OtherNetworkLocationSettingsListener implements DialogInterface.OnClickListener {
  final OtherNetworkConfirmFragment fragment;

  OtherNetworkLocationSettingsListener(OtherNetworkConfirmFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }
}
