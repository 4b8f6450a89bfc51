package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;

class DialogRetryClickListener implements DialogInterface.OnClickListener {

    final PlayFiPresetGridFragment fragment;

    DialogRetryClickListener(PlayFiPresetGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Restores the removed preset at its old position and persists the store. Nothing happens
        // when no preset was removed.
        if (fragment.removePreset != null) {
            fragment.presetStore.add(fragment.removePreset);
            fragment.onPresetRestored(fragment.removePresetPosition);
            fragment.presetStore.persist(fragment.getContext());
        }
    }
}
