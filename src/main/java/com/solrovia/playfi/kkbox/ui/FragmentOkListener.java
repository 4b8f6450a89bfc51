package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Click listener for KKBoxErrorDialogFragment.
 */
class FragmentOkListener implements DialogInterface.OnClickListener {

    final KKBoxErrorDialogFragment fragment;

    FragmentOkListener(KKBoxErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String action = null;

        // Only authentication and timeout errors navigate. Any other code leaves action null and
        // the click does nothing further here.
        switch (this.fragment.errorCode) {
            case PLAYFI_KKBOX_INVALID_AUTHENTICATION:
                // If authentication error occurs, then navigate back to the KKBox launch screen
                action = "com.solrovia.playfi.kkbox.launch_fragment";

                break;
            case CONNECTION_TIMEOUT:
                // If connection timeout, then navigate back to KKBox main menu screen
                action = "com.solrovia.playfi.kkbox.navigate_back_to_main_menu";
                break;
            default:
                break;
        }

        if (action != null) {
            Intent intent = new Intent(action);
            this.fragment.broadcastManager.sendBroadcast(intent);
            // Runs after the intent is sent, for both handled codes.
            this.fragment.dismiss();
        }
    }
}
