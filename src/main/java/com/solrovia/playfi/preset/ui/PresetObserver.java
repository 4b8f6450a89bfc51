/*
 * Keeps the settings fragment in step with the observed preset: each non-null value replaces the
 * fragment's preset, rebuilds its item list and then sends a widget update.
 */
package com.solrovia.playfi.preset.ui;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;

/**
 * Observer that refreshes {@link PresetSettingsFragment} when its preset changes.
 */

class PresetObserver implements Observer<PresetRecord> {
    final PresetSettingsFragment fragment;

    PresetObserver(PresetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(PresetRecord livePreset) {
        // Null emissions are ignored, so the fragment keeps its previous preset and list.
        if (livePreset == null) {
            return;
        }
        Logger.debug(fragment.tag, "onChanged preset: " + livePreset);
        fragment.preset = livePreset;
        fragment.rebuildItemList();
        PresetSettingsFragment.sendWidgetUpdate(fragment.getActivity().getApplicationContext());
    }
}
