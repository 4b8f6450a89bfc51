/*
 * Runnable that calls showLaunchPanel on the ZoneModule given at construction each time it is run.
 */
package com.solrovia.playfi.speaker;

class ShowLaunchPanelRunnable implements Runnable {

    final ZoneModule speakerFragment;

    ShowLaunchPanelRunnable(ZoneModule speakerFragment)
    {
        this.speakerFragment = speakerFragment;
    }

    @Override
    public void run() {
        speakerFragment.showLaunchPanel();

    }
}
