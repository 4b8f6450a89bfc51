/*
 * Starts playback of the current channel or episode and closes the owning dialog, after storing
 * the ready flag as true when the never-show-again box is checked.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;

/**
 * Handler for when the user clicks the confirm button while playing a channel or episode
 */
class PlayOnConfirmListener implements DialogInterface.OnClickListener {

    private final CheckBox neverShowAgainCheckBox;
    private final SiriusXmFavoriteDialog mWrapper;

    PlayOnConfirmListener(SiriusXmFavoriteDialog thisWrapper, CheckBox neverShowAgainCheckBox){
        this.mWrapper = thisWrapper;
        this.neverShowAgainCheckBox = neverShowAgainCheckBox;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // An unchecked box leaves the stored flag as it was; it is not set to false here.
        if(neverShowAgainCheckBox.isChecked()){
            mWrapper.siriusXmManager.setReady(true);
        }
        Bundle extras;
        // A channel takes priority over an episode; its metadata goes into the bundle and playback
        // starts with the channel-buffer reason.
        if (mWrapper.channel != null) {
            extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata", mWrapper.channel);
            mWrapper.siriusXmManager.startPlayback(mWrapper.localBroadcastManager, extras, PlaybackReason.CHANNEL_BUFFER);
        } else if (mWrapper.showEpisodeInfo != null){
            // Show info without an episode starts nothing, so a show alone is never played here
            // and the dialog just closes.
            if (mWrapper.showEpisodeInfo.getEpisode() != null) {
                extras = new Bundle();
                extras.putSerializable("com.solrovia.playfi.siriusxm.episode", mWrapper.showEpisodeInfo.getEpisode());
                mWrapper.siriusXmManager.startPlayback(mWrapper.localBroadcastManager, extras, PlaybackReason.EPISODE);
            }
        }
        // Dismissal happens whether or not playback started.
        mWrapper.dismiss();
    }

}
