/*
 * A Runnable that, when run, calls handlePreviousFailed on the fragment held by the given
 * LiveRadioActionTask.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

class UpdateRunnable implements Runnable {
    final LiveRadioNowPlayingFragment.LiveRadioActionTask task;

    UpdateRunnable(LiveRadioNowPlayingFragment.LiveRadioActionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.fragment.handlePreviousFailed();
    }
}
