/*
 * Dialog button handler that runs the SessionModule action matching the command captured at
 * construction, on the captured device. Which button was pressed is not checked.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SessionCommandClickListener implements DialogInterface.OnClickListener {
    final SessionModule module;
    final SessionModule.SolroviaCommand command;
    final DeviceGroup device;
    SessionCommandClickListener(SessionModule module, SessionModule.SolroviaCommand command, DeviceGroup device) {
        this.module = module;
        this.command = command;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (command) {
            case SOLROVIA_STOP_REDISTRIBUTION:
                module.stopRedistribution(device, false);
                break;
            case SOLROVIA_PAIR_COMMAND:
            // Both pair variants share one call and pass command on, so pairDevice receives
            // whichever variant was chosen.
            case SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL:
                module.pairDevice(device, false, false, command);
                break;
            case SOLROVIA_LINK_COMMAND:
                module.linkDevice(device, false, false);
                break;
            case SOLROVIA_LINK_SPEAKER_SELECTION:
                // Selection commands change module.selectedSpeakers directly instead of calling a
                // module method.
                module.selectedSpeakers.add(device);
                break;
            case SOLROVIA_UNLINK_SPEAKER_SELECTION:
                module.selectedSpeakers.remove(device);
                break;
            case SOLROVIA_UNLINK_COMMAND:
                module.unlinkFromPrimary(device, false);
                break;
            case SOLROVIA_STOP_REMOTE_SESSION_COMMAND:
                // Stopping a remote session here only sets the loading flag.
                module.setLoadingFlag(true);
                break;
            case SOLROVIA_REMOTE_LINK_COMMAND:
                module.remoteLinkDevice(device);
                break;
            case SOLROVIA_REMOTE_UNLINK_COMMAND:
                module.remoteUnlinkDevice(device);
                break;
            // Any other command does nothing.
            default:
            // No actions
        }
    }
}
