package com.solrovia.playfi.speaker;

/**
 * Maps volume callbacks onto the module's volume hooks; with AbstractModule's
 * defaults the getters return 0 or false.
 */
class CardStateListener implements MasterVolumeControls.MasterVolumeCallbacks {
    final AbstractModule module;

    CardStateListener(AbstractModule module) {
        this.module = module;
    }

    @Override
    public void setVolume(int volume) {
        module.onMasterVolumeChanged(volume);
    }

    @Override
    public int getSavedVolume() {
        // The volume kept from before muting, 0 by default.
        return module.getSavedVolume();
    }

    @Override
    public void unmute() {

        module.restoreMasterVolume();
    }

    @Override
    public int getVolume() {
        // Current volume, 0 unless the module overrides it.
        return module.getMasterVolume();
    }

    @Override
    public boolean isVolumeAdjustable() {
        return module.isSourceSelected();
    }

    @Override
    public boolean isVolumeLocked() {
        return module.isVolumeLocked();
    }

    @Override
    public void refreshVolume() {
        module.onVolumeRefreshed();
    }

    @Override
    public boolean isProgressUpdateEnabled() {
        return module.isProgressUpdateEnabled();
    }
}
