/*
 * Now-playing screen for station playback, with thumbs-down and thumbs-up rating controls and a
 * limit on skipping. A rating click starts at most one RatingTask at a time: the ratingTask field
 * blocks new ones until onPostExecute clears it. pendingRatingTasks holds each started task under
 * a key per rating, so onPause can cancel any unfinished one and reset both. A RatingTask sets the
 * control's state, sends the rating only when the track is not already rated that way, and
 * refreshes all controls when it finishes. Next goes through a player command, and a skip-limit
 * dialog is broadcast when the result is not a DefaultPlayer.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RadioNowPlayingFragment extends AbsRhapsodyNowPlayingFragment {

    /**
     * Captured once in onFragmentCreated, so the title keeps this station even if the service's
     * current station changes later.
     */
    private RhapsodyStation radioStation;

    private RatingTask ratingTask;
    /**
     * Keyed by getRatingTaskKey, so each rating has at most one entry, and a newer task for the
     * same rating would replace the older one.
     */
    private final Map<String /* Task LOOKUP ID */, RatingTask> pendingRatingTasks = new LinkedHashMap<>();

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    private void startRatingTask(PlaybackControl playbackControl) {
        // Clicks made while any rating task is running are dropped, including clicks on the
        // opposite rating.
        if (ratingTask == null) {
            ratingTask = new RatingTask(playbackControl);
            ratingTask.execute();
        }
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.THUMBS_DOWN);
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        controls.add(PlaybackControl.THUMBS_UP);

        return controls;
    }

    @Override
    protected boolean isControlEnabled(PlaybackControl playbackControl) {
        boolean canEnable = false;
        // The thumbs controls are enabled only when a station is current and isPremiumRadio holds
        // for its ID. With no station the case falls into default and stays false; every other
        // control is always false.
        switch (playbackControl) {
            case THUMBS_DOWN:
            case THUMBS_UP:
                if(rhapsodyManager.getCurrentStation() != null) {
                    canEnable = rhapsodyManager.isPremiumRadio(rhapsodyManager.getCurrentStation().getId());
                    break;
                }
            default:

        }
        return canEnable;
    }

    @Override
    protected CharSequence getTitleText() {
        return radioStation != null ? radioStation.getName() : "";
    }

    @Override
    protected void onNextClicked(View view) {
        // A DefaultPlayer result lets the base class advance. Any other result, null included,
        // shows the skip-limit dialog instead of skipping.
        final PlayerBase skipResult = (PlayerBase) playerManager.dispatchCommand(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playFiPreferences.getCurrentZone(), true});

        if(skipResult instanceof DefaultPlayer) {
            super.onNextClicked(view);
        } else {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected final void onNextNotSkippable() {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean isThumbsDownEnabled() {
        // True when the cached track is already thumbed down on the service; false when there is
        // no track. The thumbs-up check below works the same way.
        return currentTrack != null && rhapsodyManager.isThumbedDown(currentTrack.getId());
    }

    @Override
    protected boolean isThumbsUpEnabled() {
        return currentTrack != null && rhapsodyManager.isThumbedUp(currentTrack.getId());
    }

    @Override
    protected void onThumbsDownClicked(View view) {
        startRatingTask(PlaybackControl.THUMBS_DOWN);
    }

    @Override
    protected void onThumbsUpClicked(View view) {
        startRatingTask(PlaybackControl.THUMBS_UP);
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        radioStation = rhapsodyManager.getCurrentStation();
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.RHAPSODY_RADIO;
    }

    @Override
    protected int isProgressHidden() {
        return R.menu.rhapsody_radio_now_playing_menu;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.rhapsody_ab_main_icon;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels unfinished tasks, then clears the map and ratingTask so that a click after
        // resuming can start a new task.
        for (RatingTask task : pendingRatingTasks.values()) {
            if (task.getStatus() != BackgroundTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        pendingRatingTasks.clear();
        ratingTask = null;
    }

    private String getRatingTaskKey(PlaybackControl rating) {
        return "getRatingTaskLookupID-" + rating;
    }

    private class RatingTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        private final PlaybackControl rating;

        public RatingTask(PlaybackControl rating) {
            this.rating = rating;
            // The task registers itself at construction, so it is in the map before execute runs.
            pendingRatingTasks.put(getRatingTaskKey(this.rating), this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getControlView finds the view of the control being rated, so only that control
            // changes state while the task runs.
            View view = getControlView(rating);
            setControlState(view, true, false);
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            try {
                switch (rating) {
                    case THUMBS_DOWN:
                        // Sends nothing when the track is already thumbed down, yet still returns
                        // SUCCESS. The station ID is read when the call is made, not when the task
                        // was created.
                        if (currentTrack != null && !isThumbsDownEnabled()) {
                            rhapsodyManager.thumbDown(currentTrack.getId(), rhapsodyManager.getCurrentStation().getId());
                        }
                        break;

                    case THUMBS_UP:
                        if (currentTrack != null && !isThumbsUpEnabled()) {
                            rhapsodyManager.thumbUp(currentTrack.getId(), rhapsodyManager.getCurrentStation().getId());
                        }
                        break;

                    default:
                        break;
                }
            } catch (RhapsodyException e) {
                // A skip-limit error also raises the dialog broadcast; every error code, including
                // that one, is returned to onPostExecute.
                if(e.getErrorEnum() == RhapsodyErrorCode.SKIP_LIMIT_REACHED) {
                    final Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment");
                    getLocalBroadcastManager().sendBroadcast(intent);
                }

                return e.getErrorEnum();
            }
            return RhapsodyErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            super.onPostExecute(errorCode);
            // Drops this task's entry, refreshes every control from the service, and clears
            // ratingTask so the next click can start a new task.
            pendingRatingTasks.remove(getRatingTaskKey(rating));
            updateAllControls();
            ratingTask = null;
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }
}
