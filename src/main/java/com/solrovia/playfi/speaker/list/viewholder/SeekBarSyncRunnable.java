package com.solrovia.playfi.speaker.list.viewholder;

/**< Delayed task used to set the volume level that the seekbar is currently showing */
class SeekBarSyncRunnable implements Runnable {

    final VolumeSeekListener listener;

    SeekBarSyncRunnable(VolumeSeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Sends the progress the listener holds when this runs, not the value it had when posted.
        listener.owner.volumeController.setVolume(listener.pendingProgress);
    }
}
