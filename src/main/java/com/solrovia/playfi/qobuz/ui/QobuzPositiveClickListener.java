/*
 * Handles the alert dialog's positive button by broadcasting the action that matches the
 * fragment's task. It then dismisses the dialog and clears the fragment's dialog reference.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.DialogInterface;
import android.content.Intent;

class QobuzPositiveClickListener implements DialogInterface.OnClickListener {

    final QobuzAlertDialogFragment fragment;

    QobuzPositiveClickListener(QobuzAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // alertTask is non-null here, because the builder adds this button only when a task
        // exists. HI_RES_QUALITY has no case, so it sends nothing and only dismisses.
        switch (fragment.alertTask) {
            case LOGOUT:
                Intent logoutIntent = new Intent();
                logoutIntent.setAction("com.solrovia.playfi.qobuz.log_out");
                fragment.localBroadcastManager.sendBroadcast(logoutIntent);
                break;
            case RENEW_SUBSCRIPTION:
                Intent subIntent = new Intent();
                subIntent.setAction("com.solrovia.playfi.qobuz.renew_subscription");
                fragment.localBroadcastManager.sendBroadcast(subIntent);
                break;
            case GENERAL_ERROR:
                Intent closeIntent = new Intent("com.solrovia.playfi.qobuz.navigate_back_to_main_menu");
                fragment.localBroadcastManager.sendBroadcast(closeIntent);
        }
        dialog.dismiss();
        fragment.dialog = null;
    }
}
