/*
 * Adapts NowPlayingViewHolder.CardListener events to AbstractModule hooks, each method being a
 * single call on the wrapped module, so a subclass changes card behaviour by overriding those
 * hooks.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.speaker.util.MenuEntry;

/**
 * Forwards card events to the module; volume click, source click, context menu and footer click are
 * dropped while module.isBusy is set, while the rest always pass through.
 */
class ModuleViewListener implements NowPlayingViewHolder.CardListener {
    final AbstractModule module;
    ModuleViewListener(AbstractModule module) {
        this.module = module;
    }

    @Override
    public boolean isPlaying() {
        return module.isPlaying();
    }

    @Override
    public void onVolumeClick(View view) {
        // isBusy is read on every click, so changing it takes effect from the next event without
        // registering anything again.
        if (!module.isBusy) {
            module.onVolumeClick(view);
        }
    }

    @Override
    public void onPlayPauseClick() {
        // Playback, next and previous clicks are not gated by isBusy.
        module.onPlayPauseClick();
    }

    @Override
    public void onCardClick(View view) {
        module.onCardClick(view);
    }

    @Override
    public void onNextClick(View view) {
        module.onNextClick(view);
    }

    @Override
    public void onSourceClick(View view) {
        if (!module.isBusy) {
            module.onSourceClick(view);
        }
    }

    @Override
    public void onItemClicked(MenuEntry entry, boolean isExpandable) {
        // Entry clicks also bypass isBusy; AbstractModule.onItemClicked decides whether the host
        // hears about them.
        module.onItemClicked(entry, isExpandable);
    }

    @Override
    public void onPreviousClick(View view) {
        module.onPreviousClick(view);
    }

    @Override
    public boolean isPreviousHighlighted() {
        // Query methods pass the module's answer through unchanged, and the base versions all
        // return false.
        return module.isPreviousHighlighted();
    }

    @Override
    public boolean isForwardHighlighted() {
        return module.isForwardHighlighted();
    }

    @Override
    public void showContextMenu(View view) {
        if (!module.isBusy) {
            module.showContextMenu(view);
        }
    }

    @Override
    public void onFooterClick() {
        if (!module.isBusy) {
            module.onFooterClick();
        }
    }

    @Override
    public boolean isForwardEnabled() {
        return module.isForwardEnabled();
    }
}
