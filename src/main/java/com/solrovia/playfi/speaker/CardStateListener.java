package com.solrovia.playfi.speaker;

/**
 * Maps volume callbacks onto module hooks by position, not by meaning; with AbstractModule's
 * defaults the getters return 0 or false.
 */
class CardStateListener implements MasterVolumeControls.MasterVolumeCallbacks {
    final AbstractModule module;

    CardStateListener(AbstractModule module) {
        this.module = module;
    }

    @Override
    public void setVolume(int volume) {
        // The volume value arrives as a selection position.
        module.onSelectionChanged(volume);
    }

    @Override
    public int getMaxVolume() {
        // Maximum volume is whatever index the module reports, 0 by default.
        return module.getSelectedIndex();
    }

    @Override
    public void unmute() {

        module.onPauseModule();
    }

    @Override
    public int getVolume() {
        // Current volume is the module's default position, 0 unless overridden.
        return module.getDefaultPosition();
    }

    @Override
    public boolean isVolumeAdjustable() {
        return module.isSourceSelected();
    }

    @Override
    public boolean isVolumeLocked() {
        return module.isCardReady();
    }

    @Override
    public void refreshVolume() {
        module.onBecomeHidden();
    }

    @Override
    public boolean isProgressUpdateEnabled() {
        return module.canSwitchSource();
    }
}
