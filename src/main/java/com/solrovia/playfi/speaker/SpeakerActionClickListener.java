/*
 * When a confirmation dialog button is pressed, runs the SessionModule command fixed at
 * construction on one speaker. Nothing happens while the module is locked remotely. The two
 * selection actions only edit module.selectedSpeakers; the other actions call a module method.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SpeakerActionClickListener implements DialogInterface.OnClickListener {

    final SessionModule module;
    final DeviceGroup speaker;
    final SessionModule.SolroviaCommand action;

    SpeakerActionClickListener(SessionModule module, DeviceGroup speaker, SessionModule.SolroviaCommand action) {
        this.module = module;
        this.speaker = speaker;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {

        if (module.isNotLockedRemotely()) {
            // whichButton is ignored, so any button that carries this listener runs the action.
            switch (this.action) {

                case SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND:
                    module.selectPrimaryDevice(this.speaker);
                    break;

                case SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND:
                    module.toggleMultiroomDevice(this.speaker);
                    break;

                case SOLROVIA_UNLINK_COMMAND:
                    module.unlinkFromPrimary(this.speaker, false);
                    break;

                // The selection cases only change the collection; this listener sends nothing to
                // the speaker for them.
                case SOLROVIA_UNLINK_SPEAKER_SELECTION:
                    module.selectedSpeakers.remove(this.speaker);
                    break;

                case SOLROVIA_LINK_SPEAKER_SELECTION:
                    module.selectedSpeakers.add(this.speaker);
                    break;

                case SOLROVIA_LINK_COMMAND:
                    module.linkDevice(this.speaker, false, false);
                    break;

                case SOLROVIA_PAIR_COMMAND:
                // Both pair variants share one call, and the action is passed through unchanged.
                case SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL:
                    module.pairDevice(this.speaker, false, false, this.action);
                    break;

                case SOLROVIA_STOP_REDISTRIBUTION:
                    module.stopRedistribution(this.speaker, false);
                    break;

                case SOLROVIA_REMOTE_UNLINK_COMMAND:
                    module.remoteUnlinkDevice(this.speaker);
                    break;

                case SOLROVIA_REMOTE_LINK_COMMAND:
                    module.remoteLinkDevice(this.speaker);
                    break;

                case SOLROVIA_STOP_REMOTE_SESSION_COMMAND:
                    // For a remote session stop, this listener only sets the loading flag and
                    // issues no stop command.
                    module.setLoadingFlag(true);
                    break;

                // Any other command is ignored.
                default:
                    break;
            }
        }
    }
}
