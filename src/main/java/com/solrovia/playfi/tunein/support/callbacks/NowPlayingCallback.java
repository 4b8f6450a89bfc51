package com.solrovia.playfi.tunein.support.callbacks;

/**
 * <p>
 * Interface allowing on complete callbacks from Now Playing tasks.
 * </p>
 */
public interface NowPlayingCallback {
    /**
     * Callback fired after the Now Playing task has completed.
     */
    void onComplete();
}
