/*
 * Dialog button handler that sends the exit_application local broadcast through the EULA
 * fragment's broadcast manager, whichever button was pressed.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.DialogInterface;
import android.content.Intent;

class ExitAppClickListener implements DialogInterface.OnClickListener {
  final EULAFragment eulaFragment;

  ExitAppClickListener(EULAFragment eulaFragment) {
    this.eulaFragment = eulaFragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent closeAllActivities = new Intent();
    // Only receivers registered for this action on that LocalBroadcastManager react to it.
    closeAllActivities.setAction("com.solrovia.playfi.settings.exit_application");
    eulaFragment.broadcastManager.sendBroadcast(closeAllActivities);
  }
}
