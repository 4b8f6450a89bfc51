/*
 * Dialog button handler for three SessionModule commands on a captured device: pair, link, or add
 * to the speaker selection; any other command does nothing.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SessionDialogClickListener implements DialogInterface.OnClickListener
{
    final SessionModule module;
    final SessionModule.SolroviaCommand command;
    final DeviceGroup device;

    SessionDialogClickListener(SessionModule module, SessionModule.SolroviaCommand command, DeviceGroup device) {
        this.module = module;
        this.command = command;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (command) {
            case SOLROVIA_PAIR_COMMAND:
                // Compared with SessionCommandClickListener, pair and link pass true as the third
                // argument, and pairing always sends SOLROVIA_PAIR_COMMAND.
                module.pairDevice(device, false, true, SessionModule.SolroviaCommand.SOLROVIA_PAIR_COMMAND);
                break;

            case SOLROVIA_LINK_COMMAND:
                module.linkDevice(device, false, true);
                break;

            case SOLROVIA_LINK_SPEAKER_SELECTION:
                module.selectedSpeakers.add(device);
                break;

            default:
                // No action
        }
    }
}
