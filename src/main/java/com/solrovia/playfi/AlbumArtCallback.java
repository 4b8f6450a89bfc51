/*
 * Image-loader callback that shows a loaded album-art bitmap in the activity's now-playing footer,
 * together with the song metadata and source type captured at construction. When loading yields
 * null, it shows a default drawable instead.
 */
package com.solrovia.playfi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ImageManager;

class AlbumArtCallback implements ImageManager.BitmapCallback{
    final PlayFiAppCompatActivityWithMasterVolume activity;
    final SongMetadata controller;
    final MediaSourceType player;

    AlbumArtCallback(PlayFiAppCompatActivityWithMasterVolume a, final SongMetadata cont, final MediaSourceType play){
        activity = a;
        controller = cont;
        player = play;

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap is replaced by the bundled default art, so the footer never receives
            // null from this path.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modular_background_default_album_art);
        }
        // Skipped when either the footer or the remote session is absent. The playing flag is true
        // only when the session's state equals PLAYING, and one canShowPlaybackControls result
        // fills both trailing arguments.
        if (activity.modularFooter != null && activity.remoteSession != null) {
            activity.modularFooter.updateNowPlaying(controller, bitmap, activity.remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING), player, activity.canShowPlaybackControls(), activity.canShowPlaybackControls());
        }
    }
}
