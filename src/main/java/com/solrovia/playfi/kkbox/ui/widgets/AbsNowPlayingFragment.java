/*
 * Shared KKBox now-playing screen. It supplies KKBox colours and theme, and fills the title,
 * album, artist and art from the track that KkboxManager reports. It also builds the request for
 * the saved-preset dialog. updateTrackInfo caches the track in currentTrack, and the preset
 * helpers, shouldShowAlbumArt and hasPresets read that cache, so they reflect the last update
 * rather than a fresh query. kkboxManager is assigned in onFragmentCreated, state saving and
 * restoring are empty, and every playback control reports disabled.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.List;

/**
 * An abstract class which the KKBox Now Playing UI classes will extend from.
 */
public abstract class AbsNowPlayingFragment extends AbstractNowPlayingFragment {

    /**
     * A reference to the KkboxManager that this fragment depends on
     */
    protected KkboxManager kkboxManager;

    /**
     * The last track read in updateTrackInfo; null before the first update or when the manager had
     * no track.
     */
    private Track currentTrack  = null;

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.kkbox_material_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.kkbox_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.kkbox_material_colorPrimaryDark;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.kkbox_material_now_playing_colorPrimary;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_KKBox_NowPlaying;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The only place kkboxManager is assigned, so every override that uses it depends on this
        // having run.
        kkboxManager = KkboxManager.getInstance();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // no op
    }

    /**
     * @inheritDoc
     */
    @Override
    protected boolean isControlEnabled(final PlaybackControl control) {
        // Returns false for every control, whichever one is asked about.
        return false;
    }

    @Override
    protected void updateTrackInfo(ImageView albumArtImageView, TextView titleTextView, TextView metadataTextView,
                                           TextView albumNameTextView, boolean useTransition) {

        // Cached here so getTitleText2, getAlbumArtUrl, shouldShowAlbumArt and hasPresets can use
        // it later.
        currentTrack = kkboxManager.getTrack();

        if (currentTrack != null) {
            titleTextView.setText(currentTrack.getName());

            // With no album field, album A and artist B become "A / B"; with only an artist it is
            // just "B", and with neither it is an empty string.
            if (albumNameTextView == null) {
                // If we have no albumNameTextView, combine album name and artist name
                String metaDataText = "";
                if (!org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getAlbumName())) {
                    metaDataText = currentTrack.getAlbumName();
                }
                if (!org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getAlbum().getArtist().getName())) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(metaDataText)) {
                        metaDataText += " / ";
                    }
                    metaDataText += currentTrack.getAlbum().getArtist().getName();
                }
                metadataTextView.setText(metaDataText);
                // Selecting the TextView lets a marquee-ellipsized text scroll.
                metadataTextView.setSelected(true);
            } else {
                // If we have a albumNameTextView, place album and artist accordingly
                albumNameTextView.setText(currentTrack.getAlbumName());
                metadataTextView.setText(currentTrack.getAlbum().getArtist().getName());
            }

            // Update Now Playing layout art
            Bitmap bitmap = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
            // When the current zone has no ready bitmap, the subclass's getArtResourceId
            // placeholder is shown instead.
            if (bitmap != null) {
                albumArtImageView.setImageBitmap(bitmap);
            } else {
                albumArtImageView.setImageResource(getArtResourceId());
            }
        } else {
            Logger.error(getTag(), "onTrackStarted - metadata was null");
        }
    }

    /**
     * Show the saved preset dialog
     */
    @Override
    protected void onPresetSaved() {
        // The extras describe the preset for the dialog: the source, art URL, KKBox list icon,
        // title, and a zone summary built below.
        final Intent showSavedPresetDialog = new Intent();
        showSavedPresetDialog.setAction("com.solrovia.playfi.kkbox.show_saved_preset_dialog");
        showSavedPresetDialog.putExtra("audio_content_source_enum", getAudioSource());
        showSavedPresetDialog.putExtra("album_art_url_string", getAlbumArtUrl());
        showSavedPresetDialog.putExtra("service_icon_drawable_res", R.drawable.kkbox_list_icon);
        showSavedPresetDialog.putExtra("title_text_string", getTitleText2());

        // Create String for sub text based on zone information
        List<DeviceGroup> currentZoneDevices = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        // Names the first device and counts the rest, so three devices with X first give "X (+2)".
        // One device gives just its label, and no devices give an empty string.
        StringBuilder infoText = new StringBuilder();
        if (currentZoneDevices != null && currentZoneDevices.size() > 0) {
            infoText.append(currentZoneDevices.get(0).getGroupLabel());
            if (currentZoneDevices.size() > 1) {
                infoText.append(" (+");
                infoText.append(currentZoneDevices.size() - 1);
                infoText.append(")");
            }
        }

        showSavedPresetDialog.putExtra("sub_text_string", infoText.toString());
        getLocalBroadcastManager().sendBroadcast(showSavedPresetDialog);
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.kkbox_list_icon;
    }

    @Override
    protected void saveState(Bundle outState) {
        //no op
    }

    // Handles the title text for presets, depending on if station and track data is available
    private String getTitleText2() {
        String titleText;
        // Track sources use the cached track's container name and other sources use the station's
        // name; with neither available, the title is empty.
        if (getAudioSource() == MediaSourceType.KKBOX_TRACK) {
            titleText = currentTrack != null ? currentTrack.getContainerName() : "";
        } else if (kkboxManager.getStation() != null) {
            titleText = kkboxManager.getStation().getName();
        }  else {
            titleText = "";
        }
        return titleText;
    }

    // Handles the Album Art Url for presets, depending on if station and track data is available
    private String getAlbumArtUrl() {
        String imageUrl;
        // Track sources use the cached track's container art, other sources the station's MEDIUM
        // image, and without a station an empty string.
        if (getAudioSource() == MediaSourceType.KKBOX_TRACK) {
            imageUrl = currentTrack != null ? currentTrack.getContainerArtUrl() : "";
        } else if (kkboxManager.getStation() != null) {
            imageUrl = ImageUtility.getImageUrl(kkboxManager.getStation().getImages(), ImageSize.MEDIUM);
        }  else {
            imageUrl = "";
        }
        return imageUrl;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected boolean shouldShowAlbumArt() {
        // True only when the cached track equals the track KkboxManager reports now, so after a
        // track change this returns false until updateTrackInfo runs again.
        if(currentTrack != null) {
            if (currentTrack.equals(kkboxManager.getTrack())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasPresets() {

        // Presets are refused only for track sources whose cached track has no provider or came
        // from search; stations and a missing track give true.
        if(getAudioSource() == MediaSourceType.KKBOX_TRACK && currentTrack != null) {
            // No presets for tracks without a provider or from search
            if(currentTrack.getTracksProvider() == null || TracksProviderType.fromValue(currentTrack.getTracksProvider()) == TracksProviderType.SEARCH) {
                return false;
            }
        }

        return true;
    }
}
