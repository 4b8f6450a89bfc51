/*
 * Amazon now-playing screen built on the shared now-playing base fragment: it reads the title,
 * track text, modes and art from AmazonManager and PlayerManager, and reports user actions back to
 * AmazonManager. Repeat and shuffle clicks show a progress dialog, then a worker thread toggles
 * the mode and sends a local broadcast handled by the receiver that onFragmentCreated registers
 * and onCleanup unregisters. Seek-bar touches go through PlaybackSeekTask, reporting STOP when the
 * touch starts and START when it ends. updateTrackInfo caches the track it draws in currentTrack,
 * which the album-art check and both seek handlers read.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.PlayChangeReason;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TransportCommand;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingFragment extends AbstractNowPlayingFragment {

    private final String appPackage = "com.solrovia.playfi";
    private final String logTag = "NowPlayingFragment - ";

    /**
     * Track last drawn by updateTrackInfo; null until that runs or while the manager has no track,
     * and both seek handlers do nothing while it is null.
     */
    private TrackInstance currentTrack;
    /**
     * Package-private so the repeat and shuffle runnables in this package can call it; assigned
     * only in onFragmentCreated, so every override that dereferences it relies on that having run
     * first.
     */
    AmazonManager playerManager2;
    /**
     * Created in onFragmentCreated and unregistered in onCleanup; it listens only for the
     * hide-progress action that the runnables and onShuffleFinished send.
     */
    private BroadcastReceiver hideProgressReceiver;

    /**
     * Used only for the saved-preset dialog; an empty string stands in when the manager has no
     * container.
     */
    private String getNowPlayingTitle() {
        ContainerInfo2 containerInfo = AmazonManager.getInstance().getContainerInfo();
        return (containerInfo != null) ? containerInfo.getName() : "";
    }

    /**
     * Stays empty when there is no container or the container has no image URL, so the preset
     * intent never carries a null URL.
     */
    private String getNowPlayingArtUrl() {
        String artUrl = "";

        ContainerInfo2 containerInfo = AmazonManager.getInstance().getContainerInfo();
        if(containerInfo != null && containerInfo.getImageUrl()!=null) {
            artUrl = containerInfo.getImageUrl();
        }

        return artUrl;
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        // True only while the track drawn last is still equal to the manager's current track, so
        // art is hidden between a track change and the next updateTrackInfo call.
        return currentTrack != null && currentTrack.equals(playerManager2.getCurrentTrack());
    }

    @Override
    protected void onCleanup() {
        // Unregistering first means a broadcast sent later, for example by a toggle thread that
        // finishes after cleanup, no longer reaches this fragment's receiver.
        getLocalBroadcastManager().unregisterReceiver(hideProgressReceiver);

        super.onCleanup();

        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof PlayFiAppCompatActivityWithMasterVolume) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) fragmentActivity;

            // Puts back the Amazon footer colors, replacing the now-playing colors applied in
            // onViewReady.
            activity.applyFooterColors(R.color.amazon_window_background_color, R.color.amazon_white, true);
            activity.setPlayPauseButtonColor(R.color.amazon_white);
        }
    }

    @Override
    protected void onShuffleFinished() {
        // Sends the same action as the toggle runnables, so the dialog shown by onShuffleStarted
        // is closed through the same receiver.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.hide_progress_dialog_and_update_play_controls");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onShuffleStarted() {
        showProgressDialog();
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return playerManager2.getRepeatMode();
    }

    @Override
    protected boolean isShuffleAvailable() {
        return playerManager2.canToggleShuffle();
    }

    @Override
    protected boolean isShuffleOn() {
        return playerManager2.isShuffleActive();
    }

    @Override
    protected void onRepeatClicked(View v) {
        // The dialog is shown before the thread starts, and the thread broadcasts only after
        // toggleRepeatMode returns, so the hide request can never come before the show.
        showProgressDialog();

        //Run on a worker thread
        new Thread(new HidePlayerProgressAfterAsyncRunnable(NowPlayingFragment.this)).start();

        // Runs right after the thread starts, without waiting for the toggle to finish.
        super.onRepeatClicked(v);
    }

    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getNowPlayingArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.amazon_list_icon);
        intent.putExtra("title_text_string", getNowPlayingTitle());

        // Builds the sub text from the sorted zone devices, e.g. three devices with the first
        // labelled Kitchen give "Kitchen (+2)", one device gives just its label, and a null or
        // empty list gives an empty string.
        List<DeviceGroup> deviceList = PlayFiController.getInstance().getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder builder = new StringBuilder();
        if(deviceList!=null && deviceList.size()>0) {
            builder.append(deviceList.get(0).getGroupLabel());

            if(deviceList.size()>1) {
                builder.append(" (+");
                builder.append(deviceList.size()-1);
                builder.append(")");
            }
        }
        intent.putExtra("sub_text_string", builder.toString());

        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onShuffleClicked(View v) {
        // Same pattern as repeat: dialog first, then a worker thread that toggles shuffle and
        // broadcasts the hide action when done.
        showProgressDialog();

        //Run on a worker thread
        new Thread(new HidePlayerProgressRunnable(NowPlayingFragment.this)).start();
        super.onShuffleClicked(v);
    }

    @Override
    protected CharSequence getTitleText() {
        ContainerInfo2 containerInfo = AmazonManager.getInstance().getContainerInfo();
        return (containerInfo != null) ? containerInfo.getName() : "";
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.AMAZON_TRACK;
    }

    @Override
    protected ZoneId getZone() {
        // The zone from preferences drives the preset device list, the seek duration lookup and,
        // through the same preference, the album art lookup.
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // The base fragment gets these five controls in this order.
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.REPEAT);
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        controls.add(PlaybackControl.SHUFFLE);
        return controls;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Amazon_NowPlaying;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.amazon_material_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getActionBarBackgroundColor(){
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.amazon_material_colorPrimaryDark;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.amazon_ab_icon;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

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
    protected boolean isControlEnabled(PlaybackControl control) {
        // Reports every control as not enabled, whichever control is asked about.
        return false;
    }

    @Override
    protected void updateTrackInfo(ImageView artView, TextView topView, TextView middleView, TextView bottomView, boolean isPlaying) {
        // Refreshed on each call; when there is no track or no definition the method returns early
        // and leaves all views as they were.
        currentTrack = AmazonManager.getInstance().getCurrentTrack();

        if (currentTrack==null || currentTrack.getTrackDefinition() == null) {
            return;
        }

        TrackDefinition trackDefinition = currentTrack.getTrackDefinition();
        topView.setText(trackDefinition.getTitle());
        // With no bottom view, artist and album share the middle view.
        if (bottomView == null) {
            String tempString = ""; /* Combination of artist and album */

            /* Get artist */
            if (trackDefinition.getArtistName() != null && !StringUtils.isEmpty(trackDefinition.getArtistName())) {
                tempString = trackDefinition.getArtistName();
            }

            /* Get album */
            if (trackDefinition.getAlbumName() != null && !StringUtils.isEmpty(trackDefinition.getAlbumName())) {
                // The separator is added only after a non-empty artist: artist A and album B give
                // "A - B", while an album with no artist gives just "B".
                if (!StringUtils.isEmpty(tempString)) {
                    tempString += " - ";
                }
                tempString += trackDefinition.getAlbumName();
            }
            middleView.setText(tempString);
            middleView.setSelected(true);
        } else {
            middleView.setText(trackDefinition.getArtistName());
            bottomView.setText(trackDefinition.getAlbumName());
        }

        // Falls back to the fragment's default art resource when no bitmap is ready for the
        // current zone.
        Bitmap albumArtBitmap = PlayerManager.getInstance().getBitmapIfReady(false, playFiPreferences.getCurrentZone());

        if (albumArtBitmap != null) {
            artView.setImageBitmap(albumArtBitmap);
        } else {
            artView.setImageResource(getArtResourceId());
        }
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Must be set before any click, seek or mode query reaches this fragment, since those all
        // call through this field.
        playerManager2 = AmazonManager.getInstance();

        // Register receiver to hide the progress dialog and update the play controls.
        final IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction("com.solrovia.playfi.amazon.hide_progress_dialog_and_update_play_controls");
        // Registered on the local broadcast manager, so only broadcasts sent through that same
        // manager inside the app reach it.
        hideProgressReceiver = new HidePlayerProgressReceiver(NowPlayingFragment.this);
        getLocalBroadcastManager().registerReceiver(hideProgressReceiver, intentFilterLocal);
    }

    @Override
    protected void onViewReady(Context themedContext, View rootView, Bundle savedInstanceState) {
        super.onViewReady(themedContext, rootView, savedInstanceState);

        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof PlayFiAppCompatActivityWithMasterVolume) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) fragmentActivity;

            //Change the window color.
            int color = getActionBarBackgroundColor();
            activity.applyFooterColors(color, R.color.amazon_white, true);

            //Change the NSK color to white.
            activity.setPlayPauseButtonColor(R.color.amazon_white);

            //Specifically change the player speaker color to white.
            int speakerColorIdentifier = AppSession.getThemeResourceId(getThemedContext(), R.attr.footer_master_volume_speaker_name_color);
            int speakerColor = ContextCompat.getColor(getThemedContext(), speakerColorIdentifier);
            activity.applyNowPlayingTint(speakerColor, true);
        }
    }

    @Override
    protected boolean isSeekAllowed(SeekBar seekBar) {
        // The base result is ignored and this override always returns false, after reporting a
        // user seek stop for the current track.
        super.isSeekAllowed(seekBar);

        Logger.debug(appPackage, logTag+"AMAZON reporting  onStartTrackingTouch");
        if (currentTrack == null) {
            return false;
        }
        // The value from getState is used as the duration: progress 50 with a value of 200 gives
        // position 100, then 100000 after the multiply by 1000.
        int duration = PlayerManager.getInstance().getState(getZone());
        int position = (int) (seekBar.getProgress() * 0.01 * duration);

        new PlaybackSeekTask(TransportCommand.STOP, PlayChangeReason.USER_SEEK_STOP, currentTrack.getPlaybackEventCollector(), position * 1000).execute(new Void[0]);
        return false;
    }

    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        // The counterpart of isSeekAllowed: on release it reports START with USER_SEEK at the
        // position computed the same way.
        super.disableSeekBar(seekBar);

        Logger.debug(appPackage, logTag+"AMAZON reporting  onStopTrackingTouch");
        if (currentTrack == null) {
            return false;
        }
        int duration = PlayerManager.getInstance().getState(getZone());
        int position = (int) (seekBar.getProgress() * 0.01 * duration);

        new PlaybackSeekTask(TransportCommand.START, PlayChangeReason.USER_SEEK, currentTrack.getPlaybackEventCollector(), position * 1000).execute(new Void[0]);
        return false;
    }

    /**
     * Reports a seek transport event to AmazonManager off the main thread, with the progress
     * dialog shown for the duration. The result is always SUCCESS, so onPostExecute only
     * dismisses the dialog.
     */
    private class PlaybackSeekTask extends PriorityTask<Void, Void, AmazonErrorEnum> {

        private final TransportCommand event;
        private final PlayChangeReason userAction;
        private final String eventCollector;
        private final long position;

        PlaybackSeekTask(TransportCommand event, PlayChangeReason userAction, String eventCollector, long position) {
            this.event = event;
            this.userAction = userAction;
            this.eventCollector = eventCollector;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the dialog is up for the
            // whole report.
            NowPlayingFragment.this.showProgressDialog();
        }

        @Override
        protected AmazonErrorEnum doInBackground(Void... params) {
            // Runs off the main thread, so the blocking reportPlayback call does not stall the UI.
            NowPlayingFragment.this.playerManager2.reportPlayback(event, userAction, eventCollector, position);

            return AmazonErrorEnum.SUCCESS;
        }

        @Override
        protected void onPostExecute(AmazonErrorEnum result) {
            super.onPostExecute(result);
            // Pairs with the show in onPreExecute, so each seek task closes the dialog it opened.
            NowPlayingFragment.this.dismissProgressDialog();
        }
    }
}
