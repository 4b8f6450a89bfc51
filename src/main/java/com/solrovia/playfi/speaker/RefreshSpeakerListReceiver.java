/*
 * Broadcast receiver that, on the refresh-speaker-list action, clears a ZoneFragment's speaker
 * selection and pairing, rebuilds its list and hides the stream-from and next controls.
 */
package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class RefreshSpeakerListReceiver extends BroadcastReceiver {
    final ZoneFragment zoneFragment;

    RefreshSpeakerListReceiver(final ZoneFragment zoneFragment) {
        this.zoneFragment = zoneFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored; calling equals on the literal also copes
        // with a null action.
        if ("com.solrovia.playfi.speaker.refresh_speaker_list".equals(intent.getAction())) {
            zoneFragment.selectedSpeakers = null;
            zoneFragment.viewModel.clearPairing();
            zoneFragment.viewModel.setViewUpdatesEnabled(true);
            zoneFragment.viewModel.updateView();
            zoneFragment.buildListItems(false);

            zoneFragment.streamFromButtonsContainer.setVisibility(View.GONE);
            zoneFragment.nextButton.setVisibility(View.GONE);
            // Both panel flags are cleared together, so the fragment is left in neither state.
            zoneFragment.expanded = false;
            zoneFragment.collapsed = false;
        }
    }
}
