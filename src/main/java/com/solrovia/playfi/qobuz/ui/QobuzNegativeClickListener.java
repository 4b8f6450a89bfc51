/*
 * Handles the alert dialog's negative button. For a renew-subscription alert it broadcasts a
 * cancel action; otherwise it only clears the fragment's dialog reference and dismisses.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.DialogInterface;
import android.content.Intent;

class QobuzNegativeClickListener implements DialogInterface.OnClickListener {
    final QobuzAlertDialogFragment fragment;

    QobuzNegativeClickListener(QobuzAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button is shown even when no task was passed in
        if (fragment.alertTask != null) {
            // RENEW_SUBSCRIPTION is the only task with a cancel action; every other task goes
            // straight to dismissal.
            switch(fragment.alertTask) {
                case RENEW_SUBSCRIPTION:
                    Intent cancelIntent = new Intent();
                    cancelIntent.setAction("com.solrovia.playfi.qobuz.renew_subscription_cancel");
                    fragment.localBroadcastManager.sendBroadcast(cancelIntent);
                    break;

            }
        }
        fragment.dialog = null;
        dialog.dismiss();
    }
}
