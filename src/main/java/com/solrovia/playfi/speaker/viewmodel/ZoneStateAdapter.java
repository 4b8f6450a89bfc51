package com.solrovia.playfi.speaker.viewmodel;

import com.solrovia.playfi.speaker.list.SpeakerListItem;
import com.solrovia.playfi.speaker.list.listener.ItemFilter;

class ZoneStateAdapter implements ItemFilter {
    final ZoneFragmentViewModel viewModel;

    ZoneStateAdapter(ZoneFragmentViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean matches(SpeakerListItem item, int currentTab) {
        return viewModel.matches(item, currentTab);
    }

    @Override
    public boolean isFilterActive() {
        // Active while the zone streams and is not paused; matches itself defers to the view
        // model.
        return viewModel.playerFacade.isPlaying(viewModel.currentZone) && !viewModel.playerFacade.isPaused(viewModel.currentZone);
    }
}
