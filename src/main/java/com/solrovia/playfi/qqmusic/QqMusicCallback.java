package com.solrovia.playfi.qqmusic;

/**
 * Told when QQ Music playback work completes.
 */
public interface QqMusicCallback {
    void onComplete();
}
