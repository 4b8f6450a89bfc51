/*
 * Drives the now-playing screen for an iHeartRadio live station, reading the current station and
 * track from the AppSession singleton cached in onAttach. Scan, thumbs and favorite clicks each
 * start a LiveRadioActionTask, guarded by a busy flag. The task calls the session or player,
 * records in lastActionResult the state from before the change, and then shows a toast or sends a
 * local broadcast based on the outcome. onViewReady registers a StationUpdateReceiver that
 * onCleanup unregisters. onActivityCreated must create mainHandler before any scan task finishes,
 * because a successful scan posts an UpdateRunnable to it.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.LocationDialogFragment;
import com.solrovia.playfi.iheartradio.ui.task.PlayLiveStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.ItemType;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;

public class LiveRadioNowPlayingFragment extends AbstractNowPlayingFragment implements TaskCompleteListener {
    private final String logTag = "NowPlayingLiveRadioFragment - ";

    private PlayLiveStationTask listener;

    /**
     * These busy flags are set by the click handlers on the main thread and cleared on the task's
     * background thread. The click handlers read them to skip a second request of the same kind
     * while one is still running.
     */
    private boolean isScanning;
    private boolean isVoting;
    private boolean isUpdatingFavorite;

    private AppSession iHeartRadioManager;

    /**
     * Holds the result of a check made in the task's background step just before the change:
     * hasItem for a thumbs up, hasPodcast for a thumbs down, isFavoriteEnabled for a favorite.
     * onPostExecute reads it to choose the toast, and it is forced to false when the session
     * throws.
     */
    private boolean lastActionResult;

    /**
     * Format patterns loaded in onAttach; a successful favorite toggle fills them with the current
     * station name through String.format.
     */
    private String addedToFavoritesMessage;
    private String removedFromFavoritesMessage;

    private BroadcastReceiver stationUpdateReceiver;
    /**
     * Created on the main looper in onActivityCreated. A successful scan posts an UpdateRunnable
     * through it, so it must exist before any scan completes.
     */
    private Handler mainHandler;

    @Override
    protected boolean isThumbsDownEnabled() {
        // True only for a signed-in user with a current station and a track whose id is nonzero,
        // and only when hasPodcast then reports that track id. Any failed guard, or an
        // IHeartRadioException from the lookup, gives false.
        if (getThemedContext() == null || !IHeartRadioManager.isSignedIn(getThemedContext())) {
            return false;
        }

        Track track = iHeartRadioManager.getTrack();
        if (iHeartRadioManager.getCurrentStation() == null || track == null || track.getTrackId() == 0) {
            return false;
        }

        try {
            return iHeartRadioManager.hasPodcast(track.getTrackId());
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean isThumbsUpEnabled() {
        // Uses the same guards as isThumbsDownEnabled, but the final answer comes from hasItem on
        // the track id instead of hasPodcast.
        if (getThemedContext() == null || !IHeartRadioManager.isSignedIn(getThemedContext())) {
            return false;
        }

        Track track = iHeartRadioManager.getTrack();
        if (iHeartRadioManager.getCurrentStation() == null || track == null || track.getTrackId() == 0) {
            return false;
        }

        try {
            return iHeartRadioManager.hasItem(track.getTrackId());
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.IHEARTRADIO_LIVE_RADIO;
    }

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // Builds a new list of five controls in a fixed order on each call.
        ArrayList<PlaybackControl> controls = new ArrayList<>();

        controls.add(PlaybackControl.THUMBS_DOWN);
        controls.add(PlaybackControl.THUMBS_UP);
        controls.add(PlaybackControl.PLAY_STOP);
        controls.add(PlaybackControl.SCAN);
        controls.add(PlaybackControl.FAVORITE);

        return controls;
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        return iHeartRadioManager.getTrack() != null;
    }

    @Override
    protected boolean isOverlayEnabled() {
        return false;
    }

    @Override
    protected int showOverlay() {
        // Returns -1, whereas PlaylistNowPlayingFragment returns a menu resource here when a trial
        // is active.
        return -1;
    }

    @Override
    protected String hideOverlay() {
        // Needs a current station, because its name is read without a null check.
        return iHeartRadioManager.getCurrentStation().getName();
    }

    @Override
    protected void onOverlayToggled(final View overlay) {

    }

    @Override
    protected boolean isScanEnabled() {
        // False when there is no station; otherwise the station's own scan setting decides.
        return iHeartRadioManager.getCurrentStation() != null && iHeartRadioManager.getCurrentStation().isScanEnabled();
    }

    @Override
    protected boolean isThumbsEnabled() {
        // Depends only on the track's voting setting, not on sign-in. The sign-in check is made by
        // isThumbsUpEnabled and isThumbsDownEnabled.
        Track track = iHeartRadioManager.getTrack();
        return track != null && track.isVotingEnabled();
    }

    @Override
    protected boolean isFavoriteEnabled() {
        // The station id is passed to hasPreset as a decimal string, so station 42 is looked up as
        // "42". Not signed in, no station, or a thrown IHeartRadioException all give false. The
        // task also calls this method to record the favorite state before toggling it.
        if (getThemedContext() != null && IHeartRadioManager.isSignedIn(getThemedContext()) && iHeartRadioManager.getCurrentStation() != null) {
            try {
                return iHeartRadioManager.hasPreset(Integer.toString(iHeartRadioManager.getCurrentStation().getId()));
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected String isProgressHidden() {
        // Builds the large live-station image URL from the station id string; like hideOverlay, it
        // needs a current station.
        return ImageUtils.getScaledImageUrl(String.valueOf(iHeartRadioManager.getCurrentStation().getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_LARGE);
    }

    @Override
    public void onCleanup() {
        // Matches the registration made in onViewReady.
        getLocalBroadcastManager().unregisterReceiver(stationUpdateReceiver);
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    protected CharSequence getTitleText() {
        // Gives an empty title when no station is set, which clears the action bar title in
        // handlePreviousFailed.
        return (iHeartRadioManager.getCurrentStation() != null) ? iHeartRadioManager.getCurrentStation().getName() : "";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean shouldRefreshOnPlayback() {
        return true;
    }

    @Override
    protected void updateTrackInfo(final ImageView imageView, final TextView text1View, final TextView text2View, final TextView text3View, final boolean isFullScreen) {

        // Refreshes the action bar title first, so it follows the station even when the track
        // views are not changed below.
        handlePreviousFailed();
        LiveStation liveStation = AppSession.getInstance().getCurrentStation();
        if (liveStation != null) {

            Track track = iHeartRadioManager.getTrack();

            StringBuilder stationDetails = new StringBuilder();
            // Track metadata is shown only while the zone is actually playing; otherwise the
            // station name and description are shown.
            if (track != null && PlayerManager.getInstance().isPlaying(getZone())) {
                text1View.setText(track.getTitle());

                if (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getArtistName())) {
                    stationDetails.append(track.getArtistName());
                }
                // The album is appended only after a non-empty artist. Artist "A" with album "B"
                // gives "A - B", but an empty artist with album "B" leaves the line empty.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getAlbum()) && stationDetails.length() > 0) {
                    stationDetails.append(" - ").append(track.getAlbum());
                }
                text2View.setText(stationDetails.toString());
            }
            else {
                text1View.setText(liveStation.getName());
                text2View.setText(liveStation.getDescription());
            }
        }

        // The art is set whether or not a station exists, falling back to the default art resource
        // until the player's bitmap is ready.
        Bitmap art = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
        if (art != null) {
            imageView.setImageBitmap(art);
        }
        else {
            imageView.setImageResource(getArtResourceId());
        }
    }

    /**
     * Method to refresh action bar.
     */
    protected void handlePreviousFailed() {
        // Skips the update when the host is not an AppCompatActivity or the fragment has no view
        // yet.
        if (getActivity() instanceof AppCompatActivity && getView() != null) {
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setTitle(getTitleText());
            }
        }
    }

    @Override
    protected void onScanClicked(View scanControlView) {
        // The base handler runs first. The flag then stops repeated taps from starting a second
        // skip while one is pending.
        super.onScanClicked(scanControlView);
        if (!isScanning) {
            isScanning = true;
            new LiveRadioActionTask(ActionType.SCAN).execute();
        }
    }

    @Override
    protected void onThumbsDownClicked(final View thumbDownControlView) {
        // Thumbs up and thumbs down share isVoting, so a tap on either is ignored while any vote
        // is still running.
        if (!isVoting) {
            isVoting = true;
            new LiveRadioActionTask(ActionType.VOTE_DOWN).execute();
        }
    }

    @Override
    protected void onThumbsUpClicked(final View thumbUpControlView) {
        if (!isVoting) {
            isVoting = true;
            new LiveRadioActionTask(ActionType.VOTE_UP).execute();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Caches the session singleton that every other method here reads through this field.
        iHeartRadioManager = AppSession.getInstance();

        Resources resources = getResources();
        addedToFavoritesMessage = resources.getString(R.string.IHeartRadio_Added_To_Favorite_Stations);
        removedFromFavoritesMessage = resources.getString(R.string.IHeartRadio_Removed_From_Favorite_Stations);
    }

    @Override
    protected void onPlaybackStateChanged(final ZoneId zone, final MediaSourceType mediaSourceType, final PlayerEvent event) {
        // Only PLAY_STARTED is handled. It closes the progress dialog opened by a scan or a new
        // playback request, and recomputes the controls for the new track.
        switch (event) {
            case PLAY_STARTED:
                dismissProgressDialog();
                updateAllControls();
                break;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        // The progress dialog is shown only when the launching arguments flag a new playback
        // request; a PLAY_STARTED event later dismisses it.
        if (null != getArguments() && getArguments().getBoolean("com.solrovia.playfi.iheartradio.extra.is_new_playback_request")) {
            showProgressDialog();
        }
    }

    @Override
    protected void onFavoriteClicked(View favoriteControlView) {
        // Ignores further favorite taps until the running update clears isUpdatingFavorite.
        if (!isUpdatingFavorite) {
            isUpdatingFavorite = true;
            new LiveRadioActionTask(ActionType.UPDATE_FAVORITE).execute();
        }
    }

    @Override
    public void onTaskComplete() {
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    protected void onViewReady(final Context context, final View fragmentView, final Bundle savedInstanceState) {
        IntentFilter stationUpdateIntentFilter = new IntentFilter();
        // Listens for two actions. A successful LiveRadioActionTask sends the first of them.
        stationUpdateIntentFilter.addAction("com.solrovia.playfi.iheart.station_favorite_update");
        stationUpdateIntentFilter.addAction("com.solrovia.playfi.iheartradio.pop_now_playing");
        stationUpdateReceiver = new StationUpdateReceiver(this);
        getLocalBroadcastManager().registerReceiver(stationUpdateReceiver, stationUpdateIntentFilter);
    }

    enum ActionType {
        SCAN, VOTE_UP, VOTE_DOWN, UPDATE_FAVORITE
    }

    /**
     * Runs one of the four actions away from the click handler and returns SUCCESS or the error
     * enum carried by a thrown IHeartRadioException.
     */
    class LiveRadioActionTask extends PriorityTask<Void, Void, IHeartRadioError> {
        private final ActionType actionType;
        final LiveRadioNowPlayingFragment fragment = LiveRadioNowPlayingFragment.this;

        public LiveRadioActionTask(ActionType actionType) {
            this.actionType = actionType;
        }

        @Override
        protected void onPreExecute() {
            // Only a scan shows the progress dialog; the PLAY_STARTED handling in
            // onPlaybackStateChanged closes it.
            if (actionType == ActionType.SCAN) {
                showProgressDialog();
            }
        }

        @Override
        protected IHeartRadioError doInBackground(Void... voids) {
            IHeartRadioError error = IHeartRadioError.SUCCESS;

            // Every action except scan needs a signed-in user. The vote and favorite flags are
            // reset here because this early return skips the per-case resets.
            if (actionType != ActionType.SCAN && !IHeartRadioManager.isSignedIn(getThemedContext())) {
                isVoting = false;
                isUpdatingFavorite = false;
                return IHeartRadioError.IHEARTRADIO_INVALID_USER;
            }

            try {
                switch (actionType) {
                    case SCAN:
                        isScanning = true;
                        // A scan is a skip to the next item in the current zone.
                        playerManager.skipToNext(getZone());
                        isScanning = false;
                        break;
                    case VOTE_UP:
                        isVoting = true;
                        Track track2 = iHeartRadioManager.getTrack();
                        // When there is no track or its id is 0, nothing is rated and
                        // lastActionResult keeps its earlier value.
                        if (track2 != null && track2.getTrackId() != 0) {
                            lastActionResult = iHeartRadioManager.hasItem(track2.getTrackId());
                            iHeartRadioManager.rateLiveRadioTrack(track2.getTrackId(), String.valueOf(iHeartRadioManager.getCurrentStation().getId()), ThumbsRating.THUMBS_UP);
                        }
                        isVoting = false;
                        break;
                    case VOTE_DOWN:
                        isVoting = true;
                        Track track = iHeartRadioManager.getTrack();
                        if (track != null && track.getTrackId() != 0) {
                            lastActionResult = iHeartRadioManager.hasPodcast(track.getTrackId());
                            iHeartRadioManager.rateLiveRadioTrack(track.getTrackId(), String.valueOf(iHeartRadioManager.getCurrentStation().getId()), ThumbsRating.THUMBS_DOWN);
                        }
                        isVoting = false;
                        break;
                    case UPDATE_FAVORITE:
                        isUpdatingFavorite = true;
                        // Records the favorite state before saveSearch runs. If the station was
                        // already a preset, this gives true and the success toast later says it
                        // was removed.
                        lastActionResult = isFavoriteEnabled();
                        iHeartRadioManager.saveSearch(String.valueOf(iHeartRadioManager.getCurrentStation().getId()), iHeartRadioManager.getCurrentStation().getName(), ItemType.LR);
                        isUpdatingFavorite = false;
                        break;
                }
            } catch (IHeartRadioException exception) {
                exception.printStackTrace();
                // Takes the error enum from the exception and clears every busy flag, so the next
                // tap can retry.
                error = exception.getIHeartRadioErrorEnum();

                isUpdatingFavorite = false;
                isVoting = false;
                isScanning = false;
                lastActionResult = false;
            }
            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioError error) {
            if (error == IHeartRadioError.SUCCESS) {
                Intent intent = new Intent();
                // Every successful action sends this favorite-update broadcast, including scans
                // and votes.
                intent.setAction("com.solrovia.playfi.iheart.station_favorite_update");
                getLocalBroadcastManager().sendBroadcast(intent);

                switch (actionType) {
                    case SCAN:
                        mainHandler.post(new UpdateRunnable(this));
                        break;
                    case VOTE_UP:
                        // The thumbs-up toast appears only when hasItem reported false before the
                        // rating was sent.
                        if (!lastActionResult) {
                            Toast.makeText(getThemedContext(), R.string.IHeartRadio_LiveRadioNowPlaying_Thumbs_Up_Message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case VOTE_DOWN:
                        if (!lastActionResult) {
                            Toast.makeText(getThemedContext(), R.string.IHeartRadio_LiveRadioNowPlaying_Thumbs_Down_Message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case UPDATE_FAVORITE:
                        // True means the station was a favorite before the call, so the "removed"
                        // pattern is used; otherwise the "added" pattern is used.
                        if (lastActionResult) {
                            Toast.makeText(getThemedContext(), String.format(removedFromFavoritesMessage, iHeartRadioManager.getCurrentStation().getName()), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getThemedContext(), String.format(addedToFavoritesMessage, iHeartRadioManager.getCurrentStation().getName()), Toast.LENGTH_SHORT).show();
                        }
                        // After either toast, records "MyStationsFragment" with a null value in
                        // the session manager.
                        IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
                        break;
                }
            }
            else if (error == IHeartRadioError.IHEARTRADIO_INVALID_USER) {
                // A signed-out user gets a broadcast asking for the sign-in-or-sign-up dialog,
                // identified by that dialog type's id.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.SIGNIN_OR_SIGNUP_DIALOG.getId());
                getLocalBroadcastManager().sendBroadcast(intent);
            }
            else if (error == IHeartRadioError.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED) {
                Toast.makeText(getThemedContext(), R.string.IHeartRadio_Favorite_Size_Exceeded, Toast.LENGTH_SHORT).show();
            }
            else {
                // Any other error stops playback in the current zone. It then broadcasts a request
                // to pop this screen, carrying the end-of-playlist message resource and this
                // fragment's tag.
                playerManager.stop(playFiPreferences.getCurrentZone());

                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", R.string.Reached_the_end_of_the_playlist);
                intent.putExtra("com.solrovia.playfi.iheartradio.now_playing_fragment_tag", "NowPlayingLiveRadioFragment");
                intent.setAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
