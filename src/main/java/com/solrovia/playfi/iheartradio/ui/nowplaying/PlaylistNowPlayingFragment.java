/*
 * Drives the now-playing screen for an iHeartRadio playlist, reading stream, streaming-URL and
 * repeat state from the AppSession singleton. onFragmentCreated must run first: it sets the
 * session and playlist launcher and registers a PlaylistRenameReceiver that onCleanup unregisters.
 * updateTrackInfo copies the stream's current item into currentItem. shouldShowAlbumArt and the
 * add-to-playlist menu action then use that field, so both see the item from the latest refresh.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.favorites.PlaylistTaskLauncher;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.ItemContent;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import java.util.ArrayList;

public class PlaylistNowPlayingFragment extends AbstractNowPlayingFragment {
    private AppSession iHeartRadioManager;
    /**
     * Keeps the last non-null item seen in updateTrackInfo, and is not cleared when the stream
     * later reports none.
     */
    private ItemContent currentItem;
    protected PlaylistTaskLauncher playlistManager;
    private BroadcastReceiver renameReceiver;

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.IHEARTRADIO_PLAYLIST;
    }

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected RepeatMode getRepeatMode() {
        // The repeat mode comes from the session's getController.
        return iHeartRadioManager.getController();
    }

    @Override
    protected boolean isShuffleOn() {
        // Shuffle is reported from the session's isAuthorized flag, which onShuffleClicked flips.
        return iHeartRadioManager.isAuthorized();
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> controls = new ArrayList<>();

        controls.add(PlaybackControl.REPEAT);
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        controls.add(PlaybackControl.SHUFFLE);

        return controls;
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        // True only when currentItem equals the stream's current item content, so a stale item
        // left from an earlier refresh hides the art.
        if (currentItem != null && iHeartRadioManager.getStreamItems() != null) {
            StreamItems stream = iHeartRadioManager.getStreamItems();
            if (stream != null && stream.getItemContent() != null && currentItem.equals(stream.getItemContent())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String isProgressHidden() {
        StreamingUrlInfo streamingUrlInfo = iHeartRadioManager.getStreamingUrl();
        // Returns an empty string when no streaming URL info exists.
        return streamingUrlInfo != null ? streamingUrlInfo.getImageUrl() : "";
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        getLocalBroadcastManager().unregisterReceiver(renameReceiver);
    }

    @Override
    protected int showOverlay() {
        // The options menu resource is offered only while a trial is active; otherwise -1 is
        // returned.
        return AppSession.getInstance().isTrialActive() ? R.menu.iheart_now_playing_menu : -1;
    }

    @Override
    protected String hideOverlay() {
        return (iHeartRadioManager.getStreamingUrl() != null && iHeartRadioManager.getStreamingUrl().getPlaylistName() != null) ? iHeartRadioManager.getStreamingUrl().getPlaylistName() : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.addToPlaylist) {
            if (currentItem != null) {
                // Wraps the single current item id in a one-element array for addTracksToPlaylist.
                // With no current item, the selection falls through to the base handler.
                int[] ids = new int[1];
                ids[0] = currentItem.getId();
                playlistManager.addTracksToPlaylist(ids, getLocalBroadcastManager());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isControlEnabled(final PlaybackControl playbackControl) {
        // Returns false for every control, whichever one is asked about.
        return false;
    }

    @Override
    protected void onRepeatClicked(View repeatControlView) {
        iHeartRadioManager.cycleRepeatMode();
        super.onRepeatClicked(repeatControlView);
    }

    @Override
    protected void onShuffleClicked(View shuffleControlView) {
        // Flips autoplay to the opposite of isAuthorized, which isShuffleOn also reads, before the
        // base handler redraws the control.
        iHeartRadioManager.setAutoplay(!iHeartRadioManager.isAuthorized());
        super.onShuffleClicked(shuffleControlView);
    }

    @Override
    protected CharSequence getTitleText() {
        // Uses the playlist name from the streaming URL info, or an empty string when the info or
        // name is missing; PlaylistRenameReceiver reads it after a rename.
        return (iHeartRadioManager.getStreamingUrl() != null && iHeartRadioManager.getStreamingUrl().getPlaylistName() != null) ? iHeartRadioManager.getStreamingUrl().getPlaylistName() : "";
    }

    @Override
    protected void onFragmentCreated(final Bundle inState) {
        super.onFragmentCreated(inState);
        iHeartRadioManager = AppSession.getInstance();
        // Uses the application context, so the launcher is not tied to this activity.
        playlistManager = IHeartRadioManager.getInstance().getCacheHelper(getActivity().getApplicationContext());

        // Receivers for a successful playlist rename
        IntentFilter renameIntentFilter = new IntentFilter();
        renameIntentFilter.addAction("com.solrovia.playfi.iheartradio.rename_playlist_success");
        renameReceiver = new PlaylistRenameReceiver(PlaylistNowPlayingFragment.this);
        getLocalBroadcastManager().registerReceiver(renameReceiver, renameIntentFilter);
    }

    @Override
    protected void updateTrackInfo(final ImageView imageView, final TextView text1View, final TextView text2View, final TextView text3View, final boolean isFullScreen) {
        StreamItems streamItems = iHeartRadioManager.getStreamItems();
        if (streamItems != null && streamItems.getItemContent() != null) {
            currentItem = streamItems.getItemContent();
        }

        if (getView() != null) {
            // Views are updated only when the fragment has a view and a current item exists.
            // text3View is optional and is skipped when null.
            if (currentItem != null) {
                text1View.setText(currentItem.getTitle());
                text2View.setText(currentItem.getArtistName());
                text2View.setSelected(true);
                if (null != text3View) {
                    text3View.setText(currentItem.getAlbumName());
                }
                Bitmap art = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
                if (art != null) {
                    imageView.setImageBitmap(art);
                }
                else {
                    imageView.setImageResource(getArtResourceId());
                }
            }
            else {
                // Logged when no item has been seen yet, leaving the views unchanged.
                Logger.error(tag, "onPlaylistTrackStarted - metadata was null");
            }
        }
    }
}
