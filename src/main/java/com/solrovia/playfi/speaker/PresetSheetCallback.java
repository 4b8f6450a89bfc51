package com.solrovia.playfi.speaker;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class PresetSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final StartPanelController startPanel;

    PresetSheetCallback(final StartPanelController startPanel) {
        this.startPanel = startPanel;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Expanded refreshes footer buttons and layout before marking it uncollapsed and
        // notifying; collapsed notifies first. Settling only notifies; other states are ignored.
        switch (newState) {
            case BottomSheetBehavior.STATE_SETTLING:
                startPanel.listener.onSheetSettling();
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                startPanel.startPanelFooter.updateButtons();
                startPanel.startPanelFooter.updateLayout();
                startPanel.startPanelFooter.setCollapsed(false);
                startPanel.listener.onSheetExpanded();
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                startPanel.listener.onSheetCollapsed();
                startPanel.startPanelFooter.setCollapsed(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {

    }
}
