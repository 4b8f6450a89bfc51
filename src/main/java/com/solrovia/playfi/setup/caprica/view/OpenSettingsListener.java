package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission dialog's Settings button opens this app's system settings page, where the
 * location permission can be granted. It does not check whether the permission gets granted.
 */
class OpenSettingsListener implements DialogInterface.OnClickListener {
  final SelectNetworkFragment fragment;

  OpenSettingsListener(SelectNetworkFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", fragment.requireContext().getPackageName(), null)));
  }
}
