/*
 * Drives the now-playing screen for a pre-recorded episode by overriding hooks of
 * AbstractNowPlayingFragment. It reads the current content, titles and offset from the
 * SiriusXmManager singleton, which onAttach fetches. The base class calls updateTrackInfo and
 * updateSeekBarState to fill in text, art and progress, and calls onPlaybackStateChanged to react
 * to player events. A boolean argument marks a new playback request: onFragmentCreated shows a
 * progress dialog when it is set, and a PLAY_STARTED or END_OF_TRACK event clears the flag and
 * dismisses the dialog. onPresetSaved packs the episode title, art URL and a summary of the zone's
 * devices into a local broadcast.
 */
package com.solrovia.playfi.siriusxm.nowplaying;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.EpisodeLayerData;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for displaying the Now Playing UI for SiriusXM Pre-recorded AOD Episodes.
 */
public class EpisodeFragment extends AbstractNowPlayingFragment {

    /**
     * Assigned in onAttach, so every method that reads it depends on the fragment having been
     * attached first.
     */
    private SiriusXmManager siriusXmManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        siriusXmManager = SiriusXmManager.getInstance();
    }

    /**
     * instanceof is false for null, so when nothing is loaded, or the content is of another type,
     * the title falls back to the generic Now Playing string.
     */
    @Override
    protected CharSequence getTitleText() {
        //Check Raw response then use the title
        if (siriusXmManager.getCurrentContent() instanceof Episode) {
            Episode episode = (Episode) siriusXmManager.getCurrentContent();
            return episode.getShowTitle();
        } else {
            return getString(R.string.Now_Playing);
        }
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Keeps this instance across configuration changes instead of recreating it, so the
        // manager reference and the arguments bundle stay with the same object.
        setRetainInstance(true);

        // The flag is only read here. Once clearNewPlaybackRequestAndRefresh has written false
        // into the same bundle, a later onFragmentCreated does not bring back the dialog for a
        // playback that has already started.
        if (getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request")) {
            showProgressDialog();
        }
    }

    @Override
    protected boolean hasSeekBar() {
        // The seek bar is not offered, but updateSeekBarState still writes progress into it.
        return false;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.SIRIUSXM_EPISODE;
    }

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    /**
     * Writes false instead of removing the key, so later reads see false. It is called even when
     * no dialog is showing.
     */
    private void clearNewPlaybackRequestAndRefresh() {
        if (getArguments() != null) {
            getArguments().putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false);
        }
        dismissProgressDialog();
    }

    @Override
    protected void onPlaybackStateChanged(ZoneId zoneId, MediaSourceType sourcetype, PlayerEvent playerEvent) {

        // The base class handles the event first. This switch only adds episode-specific steps and
        // ignores every other event.
        super.onPlaybackStateChanged(zoneId, sourcetype, playerEvent);

        switch (playerEvent) {
            case PLAY_STARTED:
                // Clear out the New Playback Request status and dismiss progress dialog if any
                clearNewPlaybackRequestAndRefresh();
                break;

            case END_OF_TRACK:
                // Clear out the New Playback Request status and dismiss progress dialog if any
                clearNewPlaybackRequestAndRefresh();

                // Show a toast for the end of the playlist
                Logger.error(tag, "onSystemStateChanged - End of Playlist (1)");
                // getActivity() is dereferenced here, so the fragment must still be attached when
                // END_OF_TRACK arrives.
                Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    protected void updateTrackInfo(ImageView albumArt, TextView primaryText, TextView secondaryText, TextView textTertiary, boolean forceUpdate) {
        // When the current content is not an Episode nothing is updated, and the previous text and
        // art stay on screen.
        if (siriusXmManager.getCurrentContent() instanceof Episode) {

            Episode episode = (Episode) siriusXmManager.getCurrentContent();
            //First line is the show name or account name
            String primaryTextStr = StringUtils.isNotBlank(siriusXmManager.getTrackTitle()) ? siriusXmManager.getTrackTitle() : episode.getShowTitle();
            //second line is the episode name and channelID combined
            String textSecondary = StringUtils.isNotBlank(siriusXmManager.getAlbumTitle()) ? siriusXmManager.getAlbumTitle() : "";
            // The artist name is used when it is not blank, otherwise the long title. A non-blank
            // album title is appended after " - ", so a long title "T" and album "C" give "T -
            // C".
            String artistName = StringUtils.isNotBlank(siriusXmManager.getArtistName()) ? siriusXmManager.getArtistName() : episode.getLongTitle();
            artistName = StringUtils.isNotBlank(siriusXmManager.getArtistName()) ? siriusXmManager.getArtistName() : artistName;
            String secondaryTextStr = artistName;
            if (StringUtils.isNotBlank(textSecondary)) {
                secondaryTextStr = artistName + " - " + textSecondary;
            }
            primaryText.setText(primaryTextStr);
            secondaryText.setText(secondaryTextStr);
            // Art comes from the player manager's bitmap for the current zone. When that is not
            // ready, the default art resource is shown instead.
            Bitmap resource = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
            if (resource != null) {
                albumArt.setScaleType(ImageView.ScaleType.FIT_CENTER);
                albumArt.setBackgroundColor(ContextCompat.getColor(getThemedContext(), R.color.pandora_now_playing_info_header_background_color));
                albumArt.setImageBitmap(resource);
            } else {
                albumArt.setImageResource(getArtResourceId());
            }
        }
    }

    @Override
    protected void updateSeekBarState(SeekBar progressSeekBar, ProgressBar progressBar, ZoneId zoneId, MediaSourceType sourceType, long checkPointTimeInSeconds, long totalTrackTimeInSeconds) {
        super.updateSeekBarState(progressSeekBar, progressBar, zoneId, sourceType, checkPointTimeInSeconds, totalTrackTimeInSeconds);

        // Position comes from the manager's offset, not from checkPointTimeInSeconds. For example,
        // an offset of 600 with a total of 1800 gives a remaining time of 1200.
        int associatedTimeCode = siriusXmManager.getOffsetSeconds();
        long currentPosition = (long) associatedTimeCode; //in seconds
        long remainingTime = totalTrackTimeInSeconds - currentPosition;

        updateTimeDisplay(currentPosition, remainingTime);

        // Float division followed by an int cast truncates: 600 of 1800 gives 33.33, stored as 33.
        // The seek bar and the progress bar get the same value.
        int progress = (int) (((float) associatedTimeCode / totalTrackTimeInSeconds) * 100.0);
        progressSeekBar.setProgress(progress);
        progressBar.setProgress(progress);
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        return true;
    }

    @Override
    protected void onPresetSaved() {
        // The sub text names the first connected group and counts the rest. Groups A, B and C give
        // "A (+2)", a single group gives just "A", and null or empty gives an empty string.
        List<DeviceGroup> deviceGroups = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder textBuilder = new StringBuilder();
        if (deviceGroups != null && deviceGroups.size() > 0) {
            textBuilder.append(deviceGroups.get(0).getGroupLabel());
            if (deviceGroups.size() > 1) {
                textBuilder.append(" (+").append(deviceGroups.size() - 1).append(")");
            }
        }
        // The intent goes through the local broadcast manager, so only receivers registered in
        // this app's process see it.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getAlbumArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.sirius_list_icon);
        intent.putExtra("title_text_string", getEpisodeTitle());
        intent.putExtra("sub_text_string", textBuilder.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    private String getEpisodeTitle() {
        // The current content must be an Episode, or the cast throws. The track title is used
        // when it is not blank, otherwise the show title.
        Episode metaEpisode = (Episode) siriusXmManager.getCurrentContent();
        return !StringUtils.isBlank(siriusXmManager.getTrackTitle()) ? siriusXmManager.getTrackTitle() : metaEpisode.getShowTitle();
    }

    /**
     * Nothing is saved or restored here, because every displayed value is read back from
     * siriusXmManager when the view updates.
     */
    @Override
    protected void restoreState(Bundle bundle) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_SiriusXM_NowPlayingChannel;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.siriusxm_material_colorPrimaryDark;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.siriusxm_material_colorPrimary;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.sirusxm_list_icon;
    }

    @Override
    protected boolean isPlayFiZone() {
        return false;
    }

    private String getAlbumArtUrl() {
        // Returns an empty string instead of null, so the album-art extra is never null.
        return siriusXmManager.getAlbumArtUrl() != null ? siriusXmManager.getAlbumArtUrl() : "";
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.siriusxm_material_colorPrimaryDark;
    }

    /**
     * Only play/pause is listed, so this screen requests no skip controls.
     */
    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.PLAY_PAUSE);
        return controls;
    }
}
