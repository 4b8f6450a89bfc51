/*
 * Dialog click listener that, for any button, removes from the fragment's pendingIntents every
 * queued intent whose action equals the sign-in-required result action, leaving all other queued
 * intents in place.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.content.Intent;

class ClearSignInRequiredIntentsListener implements DialogInterface.OnClickListener {

    final BaseListFragment fragment;

    ClearSignInRequiredIntentsListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Intent intent : fragment.pendingIntents) {
            // Intents without an action are skipped, so equals is never called on a null action.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.solrovia.playfi.preset.sign_in_required_result_intent_action")) {
                    fragment.pendingIntents.remove(intent);
                }
            }
        }
    }
}
