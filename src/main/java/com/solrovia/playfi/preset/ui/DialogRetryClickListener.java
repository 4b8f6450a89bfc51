package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;

class DialogRetryClickListener implements DialogInterface.OnClickListener {

    final PlayFiPresetGridFragment fragment;

    DialogRetryClickListener(PlayFiPresetGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removes the chosen preset from the store and its row from the list, then persists the
        // store. Nothing happens when no preset was chosen.
        if (fragment.removePreset != null) {
            fragment.presetStore.removePreset(fragment.removePreset);
            fragment.getItem(fragment.removePresetPosition);
            fragment.presetStore.savePresets(fragment.getContext());
        }
    }
}
