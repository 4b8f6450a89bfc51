/*
 * Handles the two local broadcasts that NowPlayingFragment registers it for. A toggle result is
 * written into the fragment's playbackMetaData as a like or block status, and the controls are
 * refreshed. A hide-progress action dismisses the fragment's progress dialog. It keeps a direct
 * reference to the fragment for as long as it is registered.
 */
package com.solrovia.playfi.soundmachine.ui.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;

class ToggleReceiver extends BroadcastReceiver {
    final NowPlayingFragment fragment;

    ToggleReceiver(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Intents without an action, and actions other than these two, are ignored.
        if (action != null) {
            switch (action) {
                case "com.solrovia.playfi.soundmachine.update_toggle_controls_intent_action":
                    ToggleStatus status = (ToggleStatus) intent.getSerializableExtra("com.solrovia.playfi.soundmachine.extra.toggle_status");
                    NowPlayingFragment.ToggleType type = (NowPlayingFragment.ToggleType) intent.getSerializableExtra("com.solrovia.playfi.soundmachine.extra.toggle_task_type");
                    // A missing status, or metadata that has not loaded yet, drops the update
                    // without refreshing the controls.
                    if (fragment.playbackMetaData != null && status != null) {
                        switch (type) {
                            case TOGGLE_LIKE:
                                fragment.playbackMetaData.setToggleLikeStatus(status);
                                break;
                            case TOGGLE_BLOCK:
                                fragment.playbackMetaData.setToggleBlockStatus(status);
                                break;
                        }
                        // One refresh after either status change, so the enabled checks reread the
                        // updated metadata.
                        fragment.updateAllControls();
                    }
                    break;
                case "com.solrovia.playfi.soundmachine.now_playing_hide_progress":
                    fragment.dismissProgressDialog();
                    break;
            }
        }
    }
}
