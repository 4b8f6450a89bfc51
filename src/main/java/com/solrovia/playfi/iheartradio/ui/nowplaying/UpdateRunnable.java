package com.solrovia.playfi.iheartradio.ui.nowplaying;

class UpdateRunnable implements Runnable {
    final LiveRadioActionTask task;

    UpdateRunnable(LiveRadioActionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.fragment.handlePreviousFailed();
    }
}
