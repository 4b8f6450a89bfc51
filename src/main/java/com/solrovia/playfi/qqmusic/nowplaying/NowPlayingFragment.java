/*
 * Drives the QQ Music now-playing screen by filling in the hooks of AbstractNowPlayingFragment:
 * theme and bar colours, five playback controls with no seek bar, the QQ Music source type and the
 * current zone. On each track update it first reads the current song from the LibraryManager
 * singleton, then writes the song, singer and album text and sets the album art from the player
 * manager. A local broadcast receiver for the play-controls update action is registered in
 * onActivityCreated and unregistered in onDestroy. libraryManager is also assigned in
 * onActivityCreated, so the repeat and shuffle hooks depend on that call having run.
 */
package com.solrovia.playfi.qqmusic.nowplaying;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.SongInfo;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class NowPlayingFragment extends AbstractNowPlayingFragment {
    private LibraryManager libraryManager;
    private BroadcastReceiver updateReceiver;
    /**
     * Song read by the last refreshNowPlaying call; while it is null, the text fields and album
     * art are left as they are.
     */
    private SongInfo nowPlaying;

    private final String packagePrefix = "com.solrovia.playfi";
    private final String logTag = "NowPlayingActivityFragment - ";

    /**
     * *******************************************************
     * Override Functions for the AbstractNowPlayingFragment                                          *
     * *******************************************************
     */

    // General
    @Override
    protected int getThemeResource() {
        return R.style.Theme_QQMusic_NowPlaying;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.qqmusic_material_colorPrimaryDark;
    }

    /**************************
     * Actionbar and Status Bar Colors
     ***************************/
    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return  R.color.qqmusic_material_colorPrimary;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.qq_music_list_icon;
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Now_Playing);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    /**************************
     * UI
     ***************************/
    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    // Playback Controls
    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        final ArrayList<PlaybackControl> playbackControls = new ArrayList<>();
        playbackControls.add(PlaybackControl.REPEAT);
        playbackControls.add(PlaybackControl.PREVIOUS_TRACK);
        playbackControls.add(PlaybackControl.PLAY_PAUSE);
        playbackControls.add(PlaybackControl.NEXT_TRACK);
        playbackControls.add(PlaybackControl.SHUFFLE);
        return playbackControls;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return libraryManager.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return libraryManager.isLoading();
    }

    @Override
    protected void onRepeatClicked(View v) {
        libraryManager.stop();
        super.onRepeatClicked(v);
    }

    @Override
    protected void onShuffleClicked(View v) {
        libraryManager.setAutoPlay(!libraryManager.isLoading());
        super.onShuffleClicked(v);
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.QQMUSIC_MEDIA;
    }

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected void updateTrackInfo(ImageView albumArt, TextView primaryText, TextView secondaryText, TextView altText, boolean configChanged) {
        // The refresh must come first, because setTextFields and loadAlbumArt both read
        // nowPlaying.
        refreshNowPlaying();

        //Text fields
        setTextFields(primaryText, secondaryText, altText);

        //Album Art
        loadAlbumArt(albumArt);
    }

    private void refreshNowPlaying() {
        nowPlaying = LibraryManager.getInstance().getPlaylist();
        // Without a player manager the screen closes its host activity, and the isFinishing check
        // keeps finish from being called on an activity that is already closing.
        if (playerManager == null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    private void setTextFields(TextView primaryText, TextView secondaryText, TextView altText) {
        if (nowPlaying != null) {
            primaryText.setText(nowPlaying.getSongName());
            // With no separate alt view, singer and album share the secondary line. For example,
            // singer "A" and album "B" give "A - B", only album "B" gives "B", and neither gives
            // an empty line.
            if (altText == null) {
                String subTitle = "";
                if (nowPlaying != null) {
                    if (nowPlaying.getSingerName() != null && !StringUtils.isEmpty(nowPlaying.getSingerName())) {
                        subTitle = nowPlaying.getSingerName();
                    }
                    if (nowPlaying.getAlbumName() != null && !StringUtils.isEmpty(nowPlaying.getAlbumName())) {
                        // The separator is added only when a singer is already in the subtitle, so
                        // an album-only subtitle never starts with " - ".
                        if (!StringUtils.isEmpty(subTitle)) {
                            subTitle += " - ";
                        }
                        subTitle += nowPlaying.getAlbumName();
                    }
                }
                secondaryText.setText(subTitle);
                // Selecting the view lets a marquee ellipsize, if the layout sets one, scroll a
                // subtitle too long to fit.
                secondaryText.setSelected(true);
            } else {
                // With an alt view, singer and album go to separate views as they are, with no
                // joining.
                secondaryText.setText(nowPlaying.getSingerName());
                altText.setText(nowPlaying.getAlbumName());
            }
        }
    }

    void loadAlbumArt(final ImageView albumArt) {
        // When there is no song, no target view or no player manager, the view keeps whatever
        // image it already shows.
        if (nowPlaying != null && albumArt != null && playerManager != null) {
           Bitmap art = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
            if (art != null) {
                albumArt.setImageBitmap(art);
            }
            else {
                // Falls back to the base class's art resource when the player has no bitmap ready
                // for the current zone.
                albumArt.setImageResource(getArtResourceId());
            }
        }
    }

    /**************************
     * Lifecycle
     ***************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        libraryManager = LibraryManager.getInstance();

        final IntentFilter tFilter = new IntentFilter();
        tFilter.addAction("com.solrovia.playfi.qqmusic.update_play_controls");
        // Unregistering the earlier receiver first keeps a repeated onActivityCreated from leaving
        // two receivers registered for the same action.
        if (updateReceiver != null) {
            getLocalBroadcastManager().unregisterReceiver(updateReceiver);
        }
        updateReceiver = new UpdateReceiver(this);
        getLocalBroadcastManager().registerReceiver(updateReceiver, tFilter);
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onActivityCreated, so the receiver does not outlive
        // the fragment.
        getLocalBroadcastManager().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
