/*
 * Shows the Amazon radio now-playing screen by filling in the source-specific hooks of
 * AbstractNowPlayingFragment. Station data comes from AmazonManager's container info, and
 * updateTrackInfo caches the manager's current track in currentTrack, which the thumbs handlers
 * and RatingTask then read and change. A rating is applied to the track locally first, sent to
 * Amazon on a background task, then either confirmed with a toast or reported through a
 * rating-failed broadcast, while ratingInProgress disables the thumbs buttons. Seek-bar touches
 * are reported to Amazon as stop and start playback events. onActivityCreated must run before the
 * members that use amazonManager, and it registers the receiver that onDestroy removes.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.PlayChangeReason;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackRating;
import com.solrovia.playfi.sdk.amazon.TrackRatingResponse;
import com.solrovia.playfi.sdk.amazon.TransportCommand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingRadioFragment extends AbstractNowPlayingFragment {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "NowPlayingRadioFragment - ";
    /**
     * Created and registered in onActivityCreated and unregistered in onDestroy, so it listens
     * only between those two callbacks.
     */
    private BroadcastReceiver updateReceiver;

    /**
     * Set only in onActivityCreated; getAlbumArtUrl, getStationName, the thumbs checks and both
     * tasks read it, so calling them earlier would hit a null reference.
     */
    private AmazonManager amazonManager;
    /**
     * Snapshot of the manager's track, taken at the last updateTrackInfo call; it can lag behind
     * the manager, which shouldShowAlbumArt checks for.
     */
    private TrackInstance currentTrack;

    /**
     * Set by RatingTask.onPreExecute and cleared when the task ends; while true, isThumbsEnabled
     * reports false and the click handlers start no new rating.
     */
    private boolean ratingInProgress;

    /**
     * Returns an empty string instead of null when no container info exists, so the value can go
     * straight into an intent extra.
     */
    private String getAlbumArtUrl() {
        if(amazonManager.getContainerInfo() != null) {
            return amazonManager.getContainerInfo().getImageUrl();
        } else {
            return "";
        }
    }

    private String getStationName() {
        if(amazonManager.getContainerInfo() != null) {
            return amazonManager.getContainerInfo().getName();
        } else {
            return "";
        }
    }

    /**
     * Sends the same action this fragment's receiver is registered for, so the controls are
     * refreshed through the receiver.
     */
    private void broadcastPlayControlsUpdate() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.update_play_controls");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        // Shows art only when the cached track still equals the manager's current track; it is
        // false when no track has been cached yet.
        return currentTrack != null && currentTrack.equals(amazonManager.getCurrentTrack());
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the local broadcast manager from holding a
        // receiver tied to a destroyed fragment.
        getLocalBroadcastManager().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean isThumbsEnabled() {
        // Both thumbs buttons are disabled while any rating request is pending, whichever button
        // started it.
        return !ratingInProgress;
    }

    @Override
    protected boolean isThumbsDownEnabled() {
        return amazonManager.isNowPlayingThumbsDown();
    }

    @Override
    protected boolean isThumbsUpEnabled() {
        return amazonManager.isNowPlayingThumbsUp();
    }

    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getAlbumArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.amazon_list_icon);
        intent.putExtra("title_text_string", getStationName());
        List<DeviceGroup> zones = PlayFiController.getInstance().getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder subText = new StringBuilder();
        // The sub text names the first device group and counts the rest: three groups give "Label
        // (+2)", one gives "Label", and a null or empty list leaves it empty.
        if(zones != null && zones.size() > 0) {
            subText.append(zones.get(0).getGroupLabel());
            if(zones.size() > 1) {
                subText.append(" (+").append(zones.size() - 1).append(")");
            }
        }
        intent.putExtra("sub_text_string", subText.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected CharSequence getTitleText() {
        ContainerInfo2 containerInfo = AmazonManager.getInstance().getContainerInfo();
        return containerInfo != null ? containerInfo.getName() : "";

    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.AMAZON_RADIO;
    }

    @Override
    protected ZoneId getZone() {
        return AppSession.getInstance().getCurrentZone();
    }

    /**
     * Fixes the order of the five controls, thumbs down first and thumbs up last.
     */
    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> playbackControls = new ArrayList<>();
        playbackControls.add(PlaybackControl.THUMBS_DOWN);
        playbackControls.add(PlaybackControl.PREVIOUS_TRACK);
        playbackControls.add(PlaybackControl.PLAY_PAUSE);
        playbackControls.add(PlaybackControl.NEXT_TRACK);
        playbackControls.add(PlaybackControl.THUMBS_UP);
        return playbackControls;
    }

    @Override
    protected boolean isControlEnabled(PlaybackControl playbackControl) {
        // Only the two thumbs controls report enabled; previous, play/pause and next all report
        // disabled.
        switch(playbackControl) {
            case THUMBS_DOWN:
            case THUMBS_UP:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Calling super first lets the base class set itself up before this fragment adds its own
        // state.
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        amazonManager = AmazonManager.getInstance();

        AlphaAnimation inAnimation = new AlphaAnimation(1.0f, 1.0f);
        inAnimation.setDuration(0);
        inAnimation.setFillAfter(true);

        AlphaAnimation outAnimation = new AlphaAnimation(0.5f, 0.5f);
        outAnimation.setDuration(0);
        outAnimation.setFillAfter(true);

        // One receiver covers both the controls-update and hide-progress-dialog actions.
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction("com.solrovia.playfi.amazon.update_play_controls");
        updateIntentFilter.addAction("com.solrovia.playfi.amazon.hide_progress_dialog");
        updateReceiver = new PlayControlsReceiver(this);
        getLocalBroadcastManager().registerReceiver(updateReceiver, updateIntentFilter);
    }

    @Override
    protected void onThumbsDownClicked(View view) {
        // Rating needs a track, a track definition and a rating URI; lacking any of them, a toast
        // is shown and no task starts.
        if(currentTrack == null || currentTrack.getTrackDefinition() == null || currentTrack.getTrackDefinition().getRatingUri() == null) {
            Toast.makeText(getThemedContext(), "Track rating not be performed "
                    , Toast.LENGTH_SHORT).show();
        } else if(!ratingInProgress) {
            new RatingTask(TrackRating.THUMBS_DOWN).execute();
        }
        // The base handler runs in every case, whether or not a rating task was started.
        super.onThumbsDownClicked(view);
    }

    @Override
    protected void onThumbsUpClicked(View view) {
        // Same checks as onThumbsDownClicked, but the task sends a thumbs-up rating.
        if(currentTrack == null || currentTrack.getTrackDefinition() == null || currentTrack.getTrackDefinition().getRatingUri() == null) {
            Toast.makeText(getThemedContext(), "Track rating not be performed "
                    , Toast.LENGTH_SHORT).show();
        } else if(!ratingInProgress) {
            new RatingTask(TrackRating.THUMBS_UP).execute();
        }
        super.onThumbsUpClicked(view);
    }

    @Override
    protected boolean isSeekAllowed(SeekBar seekBar) {
        super.isSeekAllowed(seekBar);
        Logger.debug(logTag, logPrefix + "AMAZON reporting onStartTrackingTouch");
        // Converts seek-bar progress to a position: progress times 0.01 times the value getState
        // returns for the zone, cut to an int, then times 1000; progress 33 with a value of 100
        // gives 33.0000…04, cut to 33, then 33000.
        long updatePosition = (int) (((double) seekBar.getProgress()) * .01 *
                PlayerManager.getInstance().getState(getZone())) * 1000;
        // A stop event is reported when the user starts dragging, only if Amazon has a current
        // track to take the collector from.
        if(AmazonManager.getInstance().getCurrentTrack() != null) {
            new PlaybackEventTask(TransportCommand.STOP,
                    PlayChangeReason.USER_SEEK_STOP, AmazonManager.getInstance().getCurrentTrack().getPlaybackEventCollector(), updatePosition).execute();
        }
        // Returns false whatever the base class returned.
        return false;
    }

    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        super.disableSeekBar(seekBar);
        Logger.debug(logTag, logPrefix + "AMAZON reporting  onStopTrackingTouch");

        // Same position formula as isSeekAllowed, applied where the drag ends.
        long updatePosition = (int) (((double) seekBar.getProgress()) * .01 *
                PlayerManager.getInstance().getState(getZone())) * 1000;
        if(AmazonManager.getInstance().getCurrentTrack() != null) {
            // A start event with the seek reason pairs with the stop event sent when the drag
            // began.
            new PlaybackEventTask(TransportCommand.START,
                    PlayChangeReason.USER_SEEK, AmazonManager.getInstance().getCurrentTrack().getPlaybackEventCollector(), updatePosition).execute();
        }
        return false;
    }

    @Override
    protected void updateTrackInfo(ImageView imageView, TextView line1TextView, TextView line2TextView,
                                      TextView line3TextView, boolean albumArt) {
        // Refreshes the cached track on every call, so the later thumbs clicks and
        // shouldShowAlbumArt use this value.
        currentTrack = AmazonManager.getInstance().getCurrentTrack();

        if (currentTrack == null || currentTrack.getTrackDefinition() == null) {
            // End of playlist
            Logger.error(logTag, "onTrackStarted - metadata was null");

            // A missing track or definition is treated as the end of the playlist: a broadcast
            // asks for this fragment to be removed, with the end-of-playlist message resource as
            // the error code.
            Logger.error("temp4", "End of Playlist (3)");
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.amazon.extra.error_code", R.string.Reached_the_end_of_the_playlist);
            intent.setAction("com.solrovia.playfi.amazon.pop_now_playing_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        } else {
            TrackDefinition track = currentTrack.getTrackDefinition();
            line1TextView.setText(track.getTitle());

            if(line3TextView == null) {
                String subtitle = "";
                if(StringUtils.isNotEmpty(track.getArtistName())) {
                    subtitle = track.getArtistName();
                }
                if(StringUtils.isNotEmpty(track.getAlbumName())) {
                    if(StringUtils.isNotEmpty(subtitle)) {
                        subtitle += " - ";
                    }
                    subtitle += track.getAlbumName();
                }
                line2TextView.setText(subtitle);
                // Selecting the view lets a marquee-style TextView scroll a long subtitle.
                line2TextView.setSelected(true);
            } else {
                line2TextView.setText(track.getArtistName());
                line3TextView.setText(track.getAlbumName());
            }

            // Uses the player's bitmap for the current zone when one is ready, and the default art
            // resource when it is not.
            Bitmap art = PlayerManager.getInstance().getBitmapIfReady(false, AppSession.getInstance().getCurrentZone());
            if (art != null) {
                imageView.setImageBitmap(art);
            } else {
                imageView.setImageResource(getArtResourceId());
            }
        }
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.amazon_material_colorPrimaryDark;
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.amazon_material_colorPrimary;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.amazon_ab_icon;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Nothing to restore
    }

    @Override
    protected void saveState(Bundle outInstanceState) {
        // Nothing to save
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Amazon_NowPlaying;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    /**
     * Sends one thumbs rating for currentTrack and reconciles the displayed rating with the
     * result; it runs only on the fragment's tracks.
     */
    private class RatingTask extends PriorityTask<Void, Void, AmazonErrorEnum> {
        private final TrackRating ratingType;
        private TrackRatingResponse response;
        /**
         * True when the track already had this rating, so the request is sent as NEUTRAL and the
         * click clears the rating.
         */
        private boolean wasRated;

        public RatingTask(TrackRating ratingType) {
            this.ratingType = ratingType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Updates the track's rating before the request starts, so the button changes at once;
            // a thumbs down that is not yet set also shows the progress dialog.
            switch(ratingType) {
                case THUMBS_UP:
                    ratingInProgress = true;
                    if(!amazonManager.isThumbsUp(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_UP.name());
                        wasRated = false;
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        wasRated = true;
                    }
                    updateAllControls();
                    break;
                case THUMBS_DOWN:
                    ratingInProgress = true;
                    if(!amazonManager.isThumbsDown(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_DOWN.name());
                        wasRated = false;
                        showProgressDialog();
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        wasRated = true;
                    }
                    updateAllControls();
                    break;
            }
        }

        /**
         * Blocking network work runs here, away from the UI thread.
         */
        @Override
        protected AmazonErrorEnum doInBackground(Void... voids) {
            AmazonErrorEnum errorEnum = AmazonErrorEnum.SUCCESS;
            // With no track, SUCCESS is returned without a request, leaving response null, so
            // onPostExecute takes the rating-failed path.
            if(currentTrack == null) {
                return errorEnum;
            }
            try {
                switch (ratingType) {
                    case THUMBS_UP:
                        response = !wasRated ? amazonManager.rateTrack(TrackRating.THUMBS_UP, currentTrack) : amazonManager.rateTrack(TrackRating.NEUTRAL, currentTrack);
                        break;
                    case THUMBS_DOWN:
                        response = !wasRated ? amazonManager.rateTrack(TrackRating.THUMBS_DOWN, currentTrack) : amazonManager.rateTrack(TrackRating.NEUTRAL, currentTrack);
                        break;
                }
            } catch (AmazonException e) {
                e.printStackTrace();
                // The exception's error code becomes the result, which sends onPostExecute to its
                // error branch.
                errorEnum = e.getErrorEnum();
                ratingInProgress = false;
            }
            return errorEnum;
        }

        @Override
        protected void onPostExecute(AmazonErrorEnum amazonErrorEnum) {
            super.onPostExecute(amazonErrorEnum);
            // SUCCESS with a response means the rating went through, and any message from Amazon
            // is shown in a toast.
            if(amazonErrorEnum == AmazonErrorEnum.SUCCESS) {
                if(response != null) {
                    if(response.getMessage() != null) {
                        // Only THUMBS_UP and THUMBS_DOWN show the message; other rating types fall
                        // through silently.
                        switch(ratingType) {
                            case THUMBS_UP:
                            case THUMBS_DOWN:
                                Toast.makeText(getThemedContext(), ""+response.getMessage()
                                        , Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } else {
                    // Rate Request failed, alert user...
                    if(ratingType == TrackRating.THUMBS_UP) {
                        // The local rating is set again from the manager's stored state,
                        // overwriting the change made in onPreExecute.
                        if(!amazonManager.isThumbsUp(currentTrack.getTrackDefinition().getTrackTag())) {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_UP.name());
                        } else {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        }
                    } else if(ratingType == TrackRating.THUMBS_DOWN) {
                        if(!amazonManager.isThumbsDown(currentTrack.getTrackDefinition().getTrackTag())) {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_DOWN.name());
                        } else {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        }
                    }
                    // Closes the dialog that onPreExecute may have opened, then reports the
                    // failure with station and track names for the user alert.
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed");
                    intent.putExtra("com.solrovia.playfi.amazon.extra.station_name", getStationName());
                    intent.putExtra("com.solrovia.playfi.amazon.extra.track_name", currentTrack.getTrackDefinition().getTitle());
                    getLocalBroadcastManager().sendBroadcast(intent);
                }
                // Clearing the flag and broadcasting the update re-enables both thumbs buttons
                // after either outcome.
                ratingInProgress = false;
                broadcastPlayControlsUpdate();
            } else {
                // Rate Request failed, alert user...
                if(ratingType == TrackRating.THUMBS_UP) {
                    if(!amazonManager.isThumbsUp(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_UP.name());
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                    }
                } else if(ratingType == TrackRating.THUMBS_DOWN) {
                    if(!amazonManager.isThumbsDown(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_DOWN.name());
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                    }
                }
                ratingInProgress = false;
                broadcastPlayControlsUpdate();
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed");
                intent.putExtra("com.solrovia.playfi.amazon.extra.station_name", getStationName());
                intent.putExtra("com.solrovia.playfi.amazon.extra.track_name", currentTrack.getTrackDefinition().getTitle());
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Reports one playback event to Amazon in the background and keeps a progress dialog up while
     * the request runs.
     */
    private class PlaybackEventTask extends PriorityTask<Void, Void, AmazonErrorEnum> {
        private final TransportCommand eventType;
        private final PlayChangeReason eventReason;
        /**
         * Taken from the current track's playback event collector when the task is created.
         */
        private final String collector;
        private final long position;

        PlaybackEventTask(TransportCommand type, PlayChangeReason reason, String collector, long position) {
            this.eventType = type;
            this.eventReason = reason;
            this.collector = collector;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected AmazonErrorEnum doInBackground(Void... voids) {
            amazonManager.reportPlayback(eventType, eventReason, collector, position);
            // SUCCESS is always returned, so onPostExecute has no failure path to handle.
            return AmazonErrorEnum.SUCCESS;
        }

        @Override
        protected void onPostExecute(AmazonErrorEnum amazonErrorEnum) {
            super.onPostExecute(amazonErrorEnum);
            // Dismisses the dialog shown in onPreExecute once the report call returns.
            dismissProgressDialog();
        }
    }
}
