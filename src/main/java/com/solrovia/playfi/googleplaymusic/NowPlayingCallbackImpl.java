/*
 * Forwards start and finish events from a PlaylistDialogs progress listener straight to the
 * now-playing activity's onPlaylistTaskStarted and onPlaylistTaskFinished.
 */
package com.solrovia.playfi.googleplaymusic;

class NowPlayingCallbackImpl implements PlaylistDialogs.ProgressListener {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingCallbackImpl(GooglePlayMusicNowPlayingActivity nowPlayingActivityFragment) {
        this.activity = nowPlayingActivityFragment;
    }

    @Override
    public void onTaskStarted() {
        activity.onPlaylistTaskStarted();
    }

    @Override
    public void onTaskFinished() {
        activity.onPlaylistTaskFinished();
    }
}
