package com.solrovia.playfi.preset.ui;

import android.view.View;

import com.solrovia.playfi.sdk.controller.RepeatMode;

class PlaybackControlClickListener implements View.OnClickListener {
    final RepeatModeDialogFragment host;

    PlaybackControlClickListener(RepeatModeDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // hardwarePresetCallback must be non-null whenever hardwarePresetData is set. Without
        // data, the repeat mode is stored on the preset through the repository instead.
        if (host.hardwarePresetData != null) {
            host.hardwarePresetData.setRepeatState(host.repeatModeIndex());
            // Repeat state 1 and shuffle are kept exclusive: choosing that state resets shuffle to
            // 0.
            if (host.hardwarePresetData.getRepeatState() == 1) {
                host.hardwarePresetData.setShuffleState(0);
            }
            host.hardwarePresetCallback.notifyChanged();
        } else {
            host.presetRepository.setRepeatMode(host.identifier, host.repeatMode);
            // Choosing REPEAT_ONE also turns the preset's shuffle off.
            if (host.repeatMode == RepeatMode.REPEAT_ONE) {
                host.presetRepository.setShuffleEnabled(host.identifier, false);
            }
        }
        host.dismiss();
    }
}
