/*
 * Runnable that calls onRefresh on the ZoneModule given at construction each time it is run.
 */
package com.solrovia.playfi.speaker;

class RefreshRunnable implements Runnable{

    final ZoneModule speakerFragment;

    RefreshRunnable(ZoneModule speakerFragment)
    {
        this.speakerFragment = speakerFragment;
    }

    @Override
    public void run() {
        speakerFragment.onRefresh();

    }
}
