package com.solrovia.playfi.speaker;

/**
 * Sends the last touched progress of a SeekBar to the owner's callbacks once a delayed update is due.
 */
class SeekRunnable implements Runnable {

    final SeekBarListener seekBarListener;

    SeekRunnable(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    @Override
    public void run() {
        // Reads touchProgress at run time, so the latest value since posting is sent.
        seekBarListener.owner.callbacks.setVolume(seekBarListener.touchProgress);
    }
}
