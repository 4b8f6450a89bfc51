package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.preset.viewmodel.PresetActionViewModel;

/**
 * DialogInterface.OnClickListener that hands the preset to the view model, then pops back to the
 * widget tag or finishes the current fragment.
 */

class PresetRemoveListener implements DialogInterface.OnClickListener {
    final PresetSettingsFragment fragment;

    PresetRemoveListener(PresetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no preset, nothing is deleted and no navigation broadcast is sent.
        if (fragment.preset != null) {
            ((PresetActionViewModel) fragment.viewModel).deletePreset(fragment.preset);
            // The widget flow pops back to popTag and carries the preset. Otherwise
            // PresetSettingsReceiver finishes the activity when it gets finish_current_fragment.
            if (fragment.widget) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.appwiget.pop_to_specified_tag");
                intent.putExtra("com.solrovia.playfi.appwiget.pop_tag_arg", fragment.popTag);
                intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", fragment.preset);
                fragment.getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.preset.ui.finish_current_fragment");
                fragment.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
