package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.favorites.PlaylistTaskLauncher;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.ItemContent;
import com.solrovia.playfi.sdk.iheartradio.ItemType;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;

/**
 * This class displays the Now Playing UI for a Custom Radio Station
 */
public class NowPlayingCustomRadioFragment extends AbstractNowPlayingFragment {

    private final String logPrefix = "NowPlayingCustomRadioFragment - ";
    private AppSession radioManager;
    // Listen for station favorite updates
    private BroadcastReceiver metadataReceiver;
    // Strings for update messages
    private String addedToFavoritesMessage;
    private String removedFromFavoritesMessage;

    // Locks for voting and updating the favorite
    private boolean voteInProgress;
    /**
     * lastVoteResult holds the vote or favorite state from before the toggle. Each ActionTask keeps
     * its own copy, which its onPostExecute reads to pick the toast.
     */
    private boolean lastVoteResult;
    private boolean favoriteInProgress;
    private StreamItems streamItems;

    protected PlaylistTaskLauncher addToPlaylistHelper;

    /**
     * Remove the local broadcast receiver.
     */
    @Override
    public void onCleanup() {
        // Unregisters the receiver that onViewReady registered.
        getLocalBroadcastManager().unregisterReceiver(metadataReceiver);
    }

    @Override
    protected final void onNextNotSkippable() {
        // Same mapping as the NEXT_TRACK action. Logged in gives the daily limit, else streaming
        // enabled gives the hourly limit, else an internal error.
        IHeartRadioError errorCode;
        if (radioManager.isLoggedIn()) {
            errorCode = IHeartRadioError.IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED;
        } else if (radioManager.isStreamingEnabled()) {
            errorCode = IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED;
        } else {
            errorCode = IHeartRadioError.IHEARTRADIO_INTERNAL_SERVER_ERROR;
        }

        // A skip limit only shows a dialog. Any other case stops playback in the current zone and
        // asks the host to pop this fragment with an end-of-playlist message.
        if (errorCode == IHeartRadioError.IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED
                || errorCode == IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED) {
            showSkipLimitDialog(errorCode);
        } else {
            playerManager.stop(playFiPreferences.getCurrentZone());
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.error_code", R.string.Reached_the_end_of_the_playlist);
            intent.putExtra("com.solrovia.playfi.iheartradio.now_playing_fragment_tag", "NowPlayingCustomRadioFragment");
            intent.setAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Returns whether the thumbs-down button is enabled or not.
     *
     * @return true if the track is already voted for thumbs-down, false otherwise
     */
    @Override
    protected boolean isThumbsDownEnabled() {
        // "Enabled" here means the current track already carries this vote. It is false when no
        // track content or no custom radio is loaded.
        boolean isVoted = false;
        if (streamItems != null && streamItems.getItemContent() != null) {

            CustomRadioInfo customRadioInfo = radioManager.getCustomRadio();
            if (customRadioInfo != null) {
                ThumbsRating vote = customRadioInfo.getTrackVotingStatus(streamItems.getItemContent().getId());
                if (vote == ThumbsRating.THUMBS_DOWN) {
                    isVoted = true;
                }
            }
        }
        return isVoted;
    }

    /**
     * Returns whether the thumbs-up button is enabled or not.
     *
     * @return true if the track is already voted for thumbs-up, false otherwise
     */
    @Override
    protected boolean isThumbsUpEnabled() {
        boolean isVoted = false;
        if (streamItems != null && streamItems.getItemContent() != null) {

            CustomRadioInfo customRadioInfo = radioManager.getCustomRadio();
            if (customRadioInfo != null) {
                ThumbsRating vote = customRadioInfo.getTrackVotingStatus(streamItems.getItemContent().getId());
                if (vote == ThumbsRating.THUMBS_UP) {
                    isVoted = true;
                }
            }
        }
        return isVoted;
    }

    /**
     * Returns the album art URL of the custom radio, or of the current track if there is no custom radio.
     *
     * @return URL of the album art used on saved presets dialog.
     */
    @Override
    protected String isProgressHidden() {
        // Prefers the custom radio's image. Without a custom radio, the art URL is derived from
        // the track id, so streamItems and its item content must be set.
        String imageUrl;

        CustomRadioInfo customRadio = radioManager.getCustomRadio();
        if (customRadio != null) {
            imageUrl = IHeartRadioManager.getCustomRadioImageUrl(customRadio, ImageUtils.ImageSize.SIZE_LARGE);
        } else {
            imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(streamItems.getItemContent().getId()), ImageUtils.ImageType.TYPE_TRACK,
                    ImageUtils.ImageSize.SIZE_LARGE);
        }

        return imageUrl;
    }

    /**
     * Provide a resource id if the resource exists otherwise, return -1.
     *
     * @return the menu resource id to use for the action bar
     */
    @Override
    protected int showOverlay() {
        //If trial is active, show the Add to Playlist option on the ActionBar
        if (AppSession.getInstance().isTrialActive()) {
            return R.menu.iheart_now_playing_menu;
        }
        return -1;
    }

    /**
     * Returns the title text used on saved presets dialog.
     *
     * @return Title of the current track.
     */
    @Override
    protected String hideOverlay() {
        // Needs streamItems and its item content; updateNowPlayingViews assigns that field.
        return streamItems.getItemContent().getTitle();
    }

    /**
     * Returns whether the favorite button is enabled or not. For this class this
     * depends on whether a custom radio with the same {@code Id} is saved to the favorites.
     */
    @Override
    protected boolean isFavoriteEnabled() {
        boolean isFavorite = false;

        // False when there is no custom radio or when the preset lookup throws.
        if (radioManager.getCustomRadio() != null) {
            try {
                isFavorite = radioManager.hasPreset(radioManager.getCustomRadio().getId());
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }
        }
        return isFavorite;
    }

    /**
     * Returns the name of the custom radio, or an empty
     * string if there is no custom radio.
     */
    @Override
    protected CharSequence getTitleText() {
        String stationName = "";
        if (radioManager.getCustomRadio() != null) {
            stationName = radioManager.getCustomRadio().getName();
        }
        return stationName;
    }

    /**
     * Returns the {@link com.solrovia.playfi.sdk.player.MediaSourceType} of this fragment.
     */
    @Override
    protected com.solrovia.playfi.sdk.player.MediaSourceType getAudioSource() {
        return MediaSourceType.IHEARTRADIO_CUSTOM_RADIO;
    }

    /**
     * Returns the {@link ZoneId} of this fragment.
     */
    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    /**
     * Returns the list of {@link PlaybackControl}s of this fragment.
     *
     * @return a {@link ArrayList} of {@link PlaybackControl}s
     */
    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> playbackControls = new ArrayList<>();
        playbackControls.add(PlaybackControl.THUMBS_DOWN);
        playbackControls.add(PlaybackControl.THUMBS_UP);
        playbackControls.add(PlaybackControl.PLAY_PAUSE);
        playbackControls.add(PlaybackControl.NEXT_TRACK);
        playbackControls.add(PlaybackControl.FAVORITE);
        return playbackControls;
    }

    /**
     * Kick off a task to update whether the current station is a favorite or not.
     */
    @Override
    protected void onFavoriteClicked(View view) {
        // Taps are dropped while a favorite update runs; the flag is set here and the task clears it.
        if (!favoriteInProgress) {
            favoriteInProgress = true;
            new ActionTask(Action.UPDATE_FAVORITE).execute();
        }
    }

    @Override
    protected void onNextClicked(View view) {
        // Next has no in-progress guard; instead the task shows a progress dialog for it.
        new ActionTask(Action.NEXT_TRACK).execute();
    }

    @Override
    protected void onThumbsDownClicked(View view) {
        // Taps are dropped while a vote runs; the flag is set here and the task clears it.
        if (!voteInProgress) {
            voteInProgress = true;
            new ActionTask(Action.VOTE_DOWN).execute();
        }
    }

    @Override
    protected void onThumbsUpClicked(View view) {
        if (!voteInProgress) {
            voteInProgress = true;
            new ActionTask(Action.VOTE_UP).execute();
        }
    }

    /**
     * This will add the current track to a playlist.
     *
     * @param item the menu item that was clicked
     * @return true (to consume the click)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.addToPlaylist) {
            if (streamItems != null) {
                // addTracks takes an array of ids, so the single current track is wrapped. With no
                // track loaded, the click falls through to super.
                int[] weakTrackIds = new int[1];

                weakTrackIds[0] = streamItems.getItemContentId();

                addToPlaylistHelper.addTracksToPlaylist(weakTrackIds, getLocalBroadcastManager());

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the radio manager, the favorite messages and the playlist helper.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Get the radio manager
        radioManager = AppSession.getInstance();

        Resources resources = getResources();

        addedToFavoritesMessage = resources.getString(R.string.IHeartRadio_Added_To_Favorite_Stations);
        removedFromFavoritesMessage = resources.getString(R.string.IHeartRadio_Removed_From_Favorite_Stations);

        // Stored here so that onOptionsItemSelected can add tracks later.
        addToPlaylistHelper = IHeartRadioManager.getInstance().getCacheHelper(getActivity().getApplicationContext());
    }

    /**
     * When the fragment is ready for interaction with the user, register a
     * receiver for station favorite updates.
     */
    @Override
    protected void onViewReady(Context context, View parent, Bundle savedInstanceState) {

        // This is the same action that ActionTask broadcasts on success, so the fragment's own
        // vote and favorite changes come back through this receiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.iheart.station_favorite_update");

        // Create the Local Broadcast Receiver for station favorite updates
        metadataReceiver = new MetadataReceiver(this);

        // Registring for local broadcast
        getLocalBroadcastManager().registerReceiver(metadataReceiver, filter);
    }

    /**
     * Updates the views with the metadata of the current track.
     * For this UI there are only two lines of text.
     */
    @Override
    protected void updateTrackInfo(ImageView albumArtView, TextView subTextView, TextView titleTextView, TextView tertiaryTextView, boolean hasNoMetadata) {
        // Get the current stream items
        streamItems = AppSession.getInstance().getStreamItems();

        // Don't update UI if the context is null.
        if (getView() == null) {
            return;
        }

        // Without item content, the views keep their previous text and art.
        if (streamItems == null || streamItems.getItemContent() == null) {
            Logger.error(tag, "onTrackStarted - metadata was null");
            return;
        }

        ItemContent track = streamItems.getItemContent();

        // The track title goes to subTextView and the artist/album line goes to titleTextView, as
        // the parameter names stand.
        subTextView.setText(track.getTitle());

        StringBuilder trackDetails = new StringBuilder();
        // The album is appended only after an artist, giving e.g. "Artist - Album". A track with
        // an album but no artist shows an empty line.
        if (track.getArtistName() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(track.getArtistName())) {
            trackDetails.append(track.getArtistName());
        }
        if (track.getAlbumName() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(track.getAlbumName())
                && trackDetails.length() > 0) {
            trackDetails.append(" - ");
            trackDetails.append(track.getAlbumName());
        }
        titleTextView.setText(trackDetails.toString());
        // The selected state lets a marquee-styled TextView scroll long text.
        titleTextView.setSelected(true);

        // When the player has no bitmap for the current zone, the default art resource is shown.
        Bitmap albumArt = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
        if (albumArt != null) {
            albumArtView.setImageBitmap(albumArt);
        } else {
            albumArtView.setImageResource(getArtResourceId());
        }
    }

    private void showSkipLimitDialog(IHeartRadioError errorCode) {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", errorCode);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        return true;
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    /**
     * Defines the list of possible actions that the UI takes.
     */
    enum Action {
        NEXT_TRACK,
        VOTE_UP,
        VOTE_DOWN,
        UPDATE_FAVORITE
    }

    /**
     * Runs one Action off the UI thread. It returns SUCCESS or the error enum, and onPostExecute
     * reacts on the UI thread.
     */
    private class ActionTask extends PriorityTask<Void, Void, IHeartRadioError> {

        private final Action action;
        private boolean lastVoteResult;

        public ActionTask(Action action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only NEXT_TRACK shows a progress dialog; onPostExecute dismisses it for the same
            // action.
            if (action == Action.NEXT_TRACK) {
                showProgressDialog();
            }
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError result = IHeartRadioError.SUCCESS;

            try {
                switch (action) {
                    case NEXT_TRACK:
                        // skipToNext returning false is turned into an error using the same
                        // account-state rules as onNextNotSkippable.
                        if (!playerManager.skipToNext(playFiPreferences.getCurrentZone())) {
                            if (radioManager.isLoggedIn()) {
                                result = IHeartRadioError.IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED;
                            } else if (radioManager.isStreamingEnabled()) {
                                result = IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED;
                            } else {
                                result = IHeartRadioError.IHEARTRADIO_INTERNAL_SERVER_ERROR;
                            }
                        }
                        break;
                    case VOTE_UP:
                        // Votes toggle. When the track already has this vote it is sent as RESET,
                        // otherwise the vote is set.
                        voteInProgress = true;
                        lastVoteResult = isThumbsUpEnabled();
                        if (streamItems != null && streamItems.getItemContent() != null && radioManager.getCustomRadio() != null) {
                            radioManager.rateCustomRadioTrack(streamItems.getItemContent().getId(), radioManager.getCustomRadio().getId(), lastVoteResult ? ThumbsRating.RESET : ThumbsRating.THUMBS_UP);
                        }
                        voteInProgress = false;
                        break;
                    case VOTE_DOWN:
                        voteInProgress = true;
                        lastVoteResult = isThumbsDownEnabled();
                        if (streamItems != null && streamItems.getItemContent() != null && radioManager.getCustomRadio() != null) {
                            radioManager.rateCustomRadioTrack(streamItems.getItemContent().getId(), radioManager.getCustomRadio().getId(), lastVoteResult ? ThumbsRating.RESET : ThumbsRating.THUMBS_DOWN);
                        }
                        voteInProgress = false;
                        break;
                    case UPDATE_FAVORITE:
                        // The prior favorite state is captured before saveSearch; it picks the
                        // "removed" or "added" toast.
                        favoriteInProgress = true;
                        lastVoteResult = isFavoriteEnabled();
                        if (radioManager.getCustomRadio() != null) {
                            radioManager.saveSearch(radioManager.getCustomRadio().getId(), radioManager.getCustomRadio().getName(), ItemType.CR);
                        } else {
                            result = IHeartRadioError.IHEARTRADIO_INTERNAL_SERVER_ERROR;
                        }
                        favoriteInProgress = false;
                        break;
                }
            } catch (IHeartRadioException e) {
                // On failure the exception's error enum is returned, and the flags are cleared so
                // the buttons accept taps again.
                e.printStackTrace();
                result = e.getIHeartRadioErrorEnum();
                favoriteInProgress = false;
                voteInProgress = false;
                voteInProgress = false;
                lastVoteResult = false;
                lastVoteResult = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorCode) {
            super.onPostExecute(errorCode);

            if (action == Action.NEXT_TRACK) {
                dismissProgressDialog();
            }

            // On success the update broadcast refreshes this fragment's receiver. A vote toasts
            // only when it was newly set, not when it was reset.
            if (errorCode == IHeartRadioError.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheart.station_favorite_update");
                getLocalBroadcastManager().sendBroadcast(intent);
                switch (action) {
                    case VOTE_UP:
                        if (!lastVoteResult) {
                            Toast.makeText(getThemedContext(), R.string.IHeartRadio_CustomRadioNowPlaying_Thumbs_Up_Message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case VOTE_DOWN:
                        if (!lastVoteResult) {
                            Toast.makeText(getThemedContext(), R.string.IHeartRadio_CustomRadioNowPlaying_Thumbs_Down_Message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case UPDATE_FAVORITE:
                        if (lastVoteResult) {
                            Toast.makeText(getThemedContext(), String.format(removedFromFavoritesMessage, radioManager.getCustomRadio().getName()), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getThemedContext(), String.format(addedToFavoritesMessage, radioManager.getCustomRadio().getName()), Toast.LENGTH_SHORT).show();
                        }
                        // Asks the session manager to refresh "MyStationsFragment" after a
                        // favorite change.
                        IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
                        break;
                }
            } else if (errorCode == IHeartRadioError.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED) {
                Toast.makeText(getThemedContext(), R.string.IHeartRadio_Favorite_Size_Exceeded, Toast.LENGTH_SHORT).show();
            } else if (action == Action.NEXT_TRACK) {
                if (errorCode == IHeartRadioError.IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED
                        || errorCode == IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED) {
                    showSkipLimitDialog(errorCode);
                } else {
                    playerManager.stop(playFiPreferences.getCurrentZone());
                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.iheartradio.error_code", R.string.Reached_the_end_of_the_playlist);
                    intent.putExtra("com.solrovia.playfi.iheartradio.now_playing_fragment_tag", "NowPlayingCustomRadioFragment");
                    intent.setAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
                    getLocalBroadcastManager().sendBroadcast(intent);
                }
            }
        }
    }
}
