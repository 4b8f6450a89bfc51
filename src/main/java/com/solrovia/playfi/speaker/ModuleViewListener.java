package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.speaker.util.MenuEntry;

/**
 * Forwards card events to the module; touch, tertiary action, context menu and onCardShown are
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
    public void onCardTouch(View view) {
        // Touches are ignored while the module is busy.
        if (!module.isBusy) {
            module.onCardTouch(view);
        }
    }

    @Override
    public void onSourceLoaded() {
        module.onBecomeVisible();
    }

    @Override
    public void onCardClick(View view) {
        module.onCardClick(view);
    }

    @Override
    public void onPrimaryAction(View view) {
        module.onPrimaryAction(view);
    }

    @Override
    public void onTertiaryAction(View view) {
        // Ignored while the module is busy.
        if (!module.isBusy) {
            module.onTertiaryAction(view);
        }
    }

    @Override
    public void onItemClicked(MenuEntry entry, boolean isExpandable) {
        module.onItemClicked(entry, isExpandable);
    }

    @Override
    public void onSecondaryAction(View view) {
        module.onSecondaryAction(view);
    }

    @Override
    public boolean isPreviousEnabled() {
        return module.isPlaybackDisabled();
    }

    @Override
    public boolean isForwardHighlighted() {
        return module.isSourceLoaded();
    }

    @Override
    public void showContextMenu(View view) {
        // No context menu while the module is busy.
        if (!module.isBusy) {
            module.showContextMenu(view);
        }
    }

    @Override
    public void onFooterClick() {
        // Not forwarded while the module is busy.
        if (!module.isBusy) {
            module.onCardShown();
        }
    }

    @Override
    public boolean isForwardEnabled() {
        return module.isTransitioning();
    }
}
