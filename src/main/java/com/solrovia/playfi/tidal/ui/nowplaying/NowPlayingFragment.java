package com.solrovia.playfi.tidal.ui.nowplaying;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder.ImageSize;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder.ImageType;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.actions.TidalActionHandler;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tidal implementation of AbstractNowPlayingFragment.
 *
 */
public class NowPlayingFragment extends AbstractNowPlayingFragment {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "NowPlayingFragment - ";

    /**
     * A reference to the Tidal player manager for use inside the fragment.
     */
    private TidalManager playerManager;

    /**
     * A reference to the currently playing track (from Tidal), if applicable.
     */
    private Track track;

    /**
     * Action logic for tracks
     */
    private TidalActionHandler trackActions;

    /**
     * Title comes from the manager on each call, not from the stored track.
     */
    private String getCurrentTitle() {
        return playerManager.getCurrentTitle();
    }

    private String getAlbumArtUrl() {
        return playerManager.getCurrentAlbumArtUrl();
    }

    // Getters + Setters

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.tidal_material_colorPrimaryDark;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.tidal_material_colorPrimary;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.tidal_ab_main_icon_full;
    }

    @Override
    protected CharSequence getTitleText() {
        return "";
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Tidal_NowPlaying;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected boolean isControlEnabled(PlaybackControl keyArg) {
        return false;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return playerManager.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return playerManager.isShuffleEnabled();
    }

    @Override
    protected MediaSourceType getAudioSource() {
        // Fixed to Tidal. The same value is sent as the source extra when a preset is saved.
        return MediaSourceType.TIDAL_MEDIA;
    }

    @Override
    protected ZoneId getZone() {
        // Read from the zone manager on each call. The preset sub text and the next/previous
        // checks use it.
        return AppSession.getInstance().getCurrentZone();
    }

    /**
     * Nothing is kept across recreation. The track is fetched again on each view update.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle bundle) {

    }

    /**
     * The base cleanup runs first. Then any tasks keyed by the stored track's id are cancelled.
     * With no track, nothing is cancelled.
     */
    @Override
    protected void onCleanup() {
        super.onCleanup();

        // Cleanup any tasks for the track
        if (trackActions != null && track != null) {
            // The key format String.valueOf(track.getId()) matches the one used by lookupFavorite
            // and the menu actions.
            trackActions.cancelTasks(String.valueOf(track.getId()));
        }
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // Controls are handed to the base class in this order.
        ArrayList<PlaybackControl> playbackControls = new ArrayList<PlaybackControl>();
        playbackControls.add(PlaybackControl.REPEAT);
        playbackControls.add(PlaybackControl.PREVIOUS_TRACK);
        playbackControls.add(PlaybackControl.PLAY_PAUSE);
        playbackControls.add(PlaybackControl.NEXT_TRACK);
        playbackControls.add(PlaybackControl.SHUFFLE);
        return playbackControls;
    }

    /**
     * False only when a player exists and it is NO_CONTENT. With no player at all, presets are
     * still offered.
     */
    @Override
    protected boolean hasPresets() {
        return TidalManager.getInstance().getContentType() == null
                || TidalManager.getInstance().getContentType() != ContentType2.NO_CONTENT;
    }

    /**
     * False until updateTrackViews has stored a track. Also false once the manager moves on to a
     * different track.
     */
    @Override
    protected boolean shouldShowAlbumArt() {
        // Check the stored track matches the currently playing track
        return track != null && track.equals(playerManager.getCurrentTrack());
    }

    /**
     * Sets the track field on every call. Everything else in this fragment reads that field, so it
     * stays null until the first update.
     */
    @Override
    protected void updateTrackInfo(ImageView albumArtImageView, TextView mainLabel, TextView secondaryLabel, TextView tertiaryLabel, boolean trackChanged) {

        // Get a reference to the current track
        track = TidalManager.getInstance().getCurrentTrack();

        // Check for the track
        if (track != null) {

            // Update the track name
            mainLabel.setText(track.getTitle());

            // Without a third label, show artist and album together on the second label
            if (tertiaryLabel == null) {

                // Start with the artist name
                String artistAlbumText = "";
                if (!org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistsName())) {
                    artistAlbumText = track.getArtistsName();
                }

                // Add the album information
                if (track.getAlbum() != null && !org.apache.commons.lang3.StringUtils.isEmpty(track.getAlbum().getName())) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(artistAlbumText)) {
                        artistAlbumText += " - ";
                    }
                    artistAlbumText += track.getAlbum().getName();
                }

                // Selecting the label lets it scroll when it uses marquee ellipsizing.
                secondaryLabel.setText(artistAlbumText);
                secondaryLabel.setSelected(true);

            } else {
                // Otherwise show the artist and the album on separate labels
                secondaryLabel.setText(track.getArtistsName());
                tertiaryLabel.setText(track.getAlbum() != null ? track.getAlbum().getName() : "");
            }

            // Load the album art for the current track
            Bitmap trackArt = PlayerManager.getInstance().getBitmapIfReady(false, AppSession.getInstance().getCurrentZone());
            // Check if album art is available
            if (trackArt != null) {

                // Update the album art with the image we have
                albumArtImageView.setImageBitmap(trackArt);
            } else {

                // Set the service logo as the placeholder image
                albumArtImageView.setImageResource(getArtResourceId());
            }
        } else {
            // With no current track, the labels and art keep what they last showed.
            Logger.error(logTag, logPrefix + " onTrackStarted - metadata was null");
        }

    }
    // Event Handling

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Logger.debug(logTag, logPrefix + " onCreateOptionsMenu [" + NowPlayingFragment.this + "]");

        // Inflate the menu
        inflater.inflate(R.menu.tidal_now_playing_track_menu, menu);

        // Add all the items for it to fragment
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs each time the menu is prepared. It does nothing when there is no track or the menu has
     * no favorite item. The item itself is passed to lookupFavorite.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Get a reference to the like menu option
        final MenuItem likeMenuItem = menu.findItem(R.id.addToFavorites);

        // Check if the like is present
        if (likeMenuItem != null && track != null) {

            // Disable the like menu item until the favorite state is known
            likeMenuItem.setEnabled(false);

            // Look up whether the current track is a favorite
            trackActions.lookupFavorite(String.valueOf(track.getId()), likeMenuItem);
        }
    }

    /**
     * The player manager and track actions are set up here. The other methods expect them, so they
     * rely on this having run first.
     */
    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        // Set that the options menu exists
        setHasOptionsMenu(true);

        // Initialize the player manager
        playerManager = TidalManager.getInstance();

        // Initialize the track actions
        trackActions = TidalUiManager.getInstance().getListLoader(getActivity().getApplicationContext());
    }

    @Override
    protected void onRepeatClicked(View view) {
        playerManager.stopPlayback();
        super.onRepeatClicked(view);
    }

    /**
     * The extra keys are plain strings, and the dialog receiver must use the same ones. Album art
     * and title are read from the manager when the preset is saved.
     */
    @Override
    protected void onPresetSaved() {

        // Create Intent
        Intent dialogIntent = new Intent();

        // Set action
        dialogIntent.setAction("com.solrovia.playfi.tidal.show_saved_preset_dialog");

        // Set source
        dialogIntent.putExtra("audio_content_source_enum", getAudioSource());

        // Set album art
        dialogIntent.putExtra("album_art_url_string", getAlbumArtUrl());

        // Set list icon
        dialogIntent.putExtra("service_icon_drawable_res", R.drawable.tidal_list_icon);

        // Set title
        dialogIntent.putExtra("title_text_string", getCurrentTitle());

        // Get the device groups connected to the zone
        final List<DeviceGroup> deviceGroups = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);

        // Setup sub text
        StringBuilder metaSubText = new StringBuilder();
        // A null or empty group list leaves the sub text empty.
        if (deviceGroups != null && deviceGroups.size() > 0) {

            // Set name of first group
            metaSubText.append(deviceGroups.get(0).getGroupLabel());

            // If there is more than one group then append the count of the others
            if (deviceGroups.size() > 1) {
                // Groups "Kitchen", "Den" and "Patio" give "Kitchen (+2)". A single group gives
                // just its label.
                metaSubText.append(" (+").append(deviceGroups.size() - 1).append(")");
            }
        }

        // Set sub text
        dialogIntent.putExtra("sub_text_string", metaSubText.toString());

        // Send intent
        getLocalBroadcastManager().sendBroadcast(dialogIntent);
    }

    @Override
    protected void onShuffleClicked(View view) {
        // Toggled before the base handler runs, so isShuffleOn already returns the new value by
        // then.
        playerManager.setShuffleEnabled(!playerManager.isShuffleEnabled());
        super.onShuffleClicked(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Worked out once, before any item is looked at.
        boolean canNavigate = PlayerManager.getInstance().dispatchCommand(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone(), true}) instanceof DefaultPlayer
                || PlayerManager.getInstance().dispatchCommand(391803, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone()}) instanceof DefaultPlayer;

        // With neither a next nor a previous track, every item shows this toast and is consumed.
        // That includes the items left to the base class.
        if (!canNavigate) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.action_add_scene:
                    // Scenes only show a notice here.
                    Toast.makeText(getActivity().getApplicationContext(), "Not Currently Supported", Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.action_queue:
                    // Open the now playing queue
                    Intent intent = new Intent();
                    // The queue screen is opened with search turned off.
                    intent.putExtra("com.solrovia.playfi.tidal.extra.search_disabled", true);
                    intent.setAction("com.solrovia.playfi.tidal.now_playing_queue_fragment");
                    getLocalBroadcastManager().sendBroadcast(intent);

                    return true;
                case R.id.addToFavorites:
                    if (track != null) {
                        // Update the favorite status of the track
                        trackActions.updateFavorite(String.valueOf(track.getId()), track.getTitle(), item, null, false);
                        return true;
                    }
                    // Returning false leaves the item to other handlers.
                    return false;
                case R.id.addToPlaylist:
                    if (getLocalBroadcastManager() != null && track != null) {
                        // Show the add to playlist dialog for this track
                        trackActions.showAddToPlaylistDialog(String.valueOf(track.getId()), track.getTitle(), getLocalBroadcastManager());
                        return true;
                    }
                    return false;
                case R.id.moreFromThisAlbum:
                    if (getLocalBroadcastManager() != null && track != null && track.getAlbum() != null) {
                        // Display the track's album
                        Album album = track.getAlbum();
                        // Album art is passed on as a large cover URL built from the album's cover
                        // id.
                        String albumArt = ImageUrlBuilder.buildImageUrl(album.getCover(), ImageType.TYPE_ALBUM, ImageSize.SIZE_LARGE);
                        trackActions.openAlbum(String.valueOf(album.getId()), albumArt, album.getName(), track.getArtistName(), getLocalBroadcastManager());
                        return true;
                    }
                    return false;
                case R.id.moreFromThisArtist:
                    if (getLocalBroadcastManager() != null && track != null && track.getArtist() != null) {
                        // Display the track's artist
                        Artist artist = track.getArtist();
                        // Artist art is built the same way, from the artist's picture id.
                        String artistArt = ImageUrlBuilder.buildImageUrl(artist.getPicture(), ImageType.TYPE_ARTIST, ImageSize.SIZE_LARGE);
                        trackActions.openArtist(String.valueOf(artist.getId()), artistArt, artist.getName(), getLocalBroadcastManager());
                        return true;
                    }
                    return false;
                case R.id.playTrackRadio:
                    if (track != null) {
                        // Play the radio for this track
                        trackActions.lookupLibrary(String.valueOf(track.getId()), getLocalBroadcastManager());
                        return true;
                    }
                    return false;
                case R.id.showTrackInfo:
                    if (getLocalBroadcastManager() != null && track != null) {
                        // Show the info dialog for this track
                        trackActions.showTrackInfoDialog(String.valueOf(track.getId()), track.getTitle(), getLocalBroadcastManager());
                        return true;
                    }
                    return false;
                default:
                    // Let the base menu options be handled
                    return super.onOptionsItemSelected(item);
            }
        }
    }
}
