/*
 * Handles a dialog button press for one device and one speaker command. The click does anything
 * only when owner.isDeviceBusy(device) returns true. In that case the device's group id is
 * recorded in the owner's previous-selection fields. A confirm command then calls confirmSelection
 * at once, while a selection command updates the owner's current selection.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * {@link DialogInterface.OnClickListener} for Line In fragments.
 */
class LineInSpeakerSelectionClickListener implements DialogInterface.OnClickListener {
    @NonNull
    final LineInSetupFragment owner;
    /**
     * The device the pressed button refers to, whose group id is recorded on the owner.
     */
    final DeviceGroup device;
    /**
     * Selects which of the four handlers runs. The default branch does nothing.
     */
    final LineInSetupFragment.SpeakerCommand command;

    LineInSpeakerSelectionClickListener(@NonNull LineInSetupFragment owner, DeviceGroup device, LineInSetupFragment.SpeakerCommand command) {
        this.owner = owner;
        this.device = device;
        this.command = command;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When isDeviceBusy returns false, the click leaves the owner unchanged.
        if (owner.isDeviceBusy(device)) {
            switch (command) {
                case LINE_IN_DESTINATION_SPEAKER_SELECTION_COMMAND:
                    onClickForLineInDestinationSpeakerSelectionCommand();
                    break;
                case LINE_IN_DESTINATION_SPEAKER_CONFIRM_COMMAND:
                    onClickForLineInDestinationSpeakerConfirmCommand();
                    break;
                case LINE_IN_SOURCE_SPEAKER_SELECTION_COMMAND:
                    onClickForLineInSourceSpeakerSelectionCommand();
                    break;
                case LINE_IN_SOURCE_SPEAKER_CONFIRM_COMMAND:
                    onClickForLineInSourceSpeakerConfirmCommand();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Source commands set previousSourceDeviceId to the device's group id. Destination commands keep the
     * current label and only add the id. Confirm commands call confirmSelection straight away;
     * selection commands update the owner's selection instead.
     */
    private void onClickForLineInSourceSpeakerConfirmCommand() {
        owner.previousSourceDeviceId = device.getGroupId();
        owner.previousDeviceIds.add(device.getGroupId());
        owner.confirmSelection(owner.previousSourceDeviceId, owner.previousDeviceIds);
    }

    private void onClickForLineInSourceSpeakerSelectionCommand() {
        owner.previousSourceDeviceId = device.getGroupId();
        owner.previousDeviceIds.add(device.getGroupId());
        owner.selectSourceDevice(device);
    }

    /**
     * previousSourceDeviceId is kept as it was, so confirming uses whichever source was recorded
     * earlier.
     */
    private void onClickForLineInDestinationSpeakerConfirmCommand() {
        owner.previousDeviceIds.add(device.getGroupId());
        owner.confirmSelection(owner.previousSourceDeviceId, owner.previousDeviceIds);
    }

    /**
     * The id is added to previousDeviceIds before the owner's selection of this device is toggled.
     */
    private void onClickForLineInDestinationSpeakerSelectionCommand() {
        owner.previousDeviceIds.add(device.getGroupId());
        owner.toggleDeviceSelection(device);
    }
}
