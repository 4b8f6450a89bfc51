package com.solrovia.playfi.speaker.list.viewholder;

/**< Delayed task used to send volume updates to the zone controller */
class DelayedVolumeRunnable implements Runnable {

    final ZoneVolumeSeekListener owner;

    DelayedVolumeRunnable(ZoneVolumeSeekListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // With no controller the deferred send does nothing. Otherwise it sends the newest
        // progress stored on the listener.
        if (owner.controller != null) {
            owner.controller.setVolume(owner.zone, owner.progress);
        }
    }
}
