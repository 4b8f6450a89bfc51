/*
 * Now-playing screen built on AbstractNowPlayingFragment: the overrides choose colors, theme,
 * controls and zone, and updateTrackInfo copies the current PlaybackMetaData from the SDK
 * SoundMachineManager into the title, artist, album and artwork views. Thumbs-up and thumbs-down
 * clicks start a ToggleTask, which calls the manager off the UI thread and, on success, broadcasts
 * the new ToggleStatus locally. ToggleReceiver, registered in onViewReady and unregistered in
 * onCleanup, writes that status into the shared playbackMetaData field and refreshes the controls.
 * The controls' enabled states are read back from that same metadata, and togglePending lets only
 * one toggle run at a time.
 */
package com.solrovia.playfi.soundmachine.ui.c;

import static com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Now playing screen for the Sound Machine service
 */
public class NowPlayingFragment extends AbstractNowPlayingFragment {

    /**
     * True from ToggleTask construction until its onPostExecute; both click handlers ignore clicks
     * while it is set.
     */
    private boolean togglePending;
    /**
     * Created and registered in onViewReady and unregistered in onCleanup, so the two calls run as
     * a pair.
     */
    private BroadcastReceiver toggleReceiver;
    /**
     * Package-private so ToggleReceiver can write toggle statuses into it; replaced with whatever
     * playerController returns on every updateTrackInfo, and null until the first call.
     */
    PlaybackMetaData playbackMetaData;

    /**
     * Assigned in onAttach; onPresetSaved and updateTrackInfo dereference it, so both depend on
     * attachment having happened.
     */
    private SoundMachineManager playerController;

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // On a PlayFiAppCompatActivityWithMasterVolume host, restores the main background color on
        // the action bar and turns the accent off.
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
                if (((PlayFiAppCompatActivityWithMasterVolume) activity).getSupportActionBar() != null)
                    ((PlayFiAppCompatActivityWithMasterVolume) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.soundmachine_main_background_color)));
                ((PlayFiAppCompatActivityWithMasterVolume) activity).setAccentEnabled(false);
            }
        }
        // Pairs with the registration in onViewReady.
        getLocalBroadcastManager().unregisterReceiver(toggleReceiver);
    }

    @Override
    protected boolean isThumbsDownEnabled() {
        // Enabled only when a block status exists and its status is 0; no metadata or no block
        // status means disabled.
        return playbackMetaData != null && playbackMetaData.getToggleBlockStatus() != null && playbackMetaData.getToggleBlockStatus().getStatus() == 0;
    }

    @Override
    protected boolean isThumbsUpEnabled() {
        // A like status, when present, decides on its own: enabled when it equals 1. Without one
        // the metadata's isLike flag decides, and with no metadata the control is off.
        if (playbackMetaData != null) {
            if (playbackMetaData.getToggleLikeStatus() != null) {
                return playbackMetaData.getToggleLikeStatus().getStatus() == 1;
            } else {
                return playbackMetaData.isLike();
            }
        }
        return false;
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    @Override
    protected void onPresetSaved() {
        Intent presetSavedIntent = new Intent();
        presetSavedIntent.setAction("com.solrovia.playfi.soundmachine.show_saved_preset_dialog");
        presetSavedIntent.putExtra("audio_content_source_enum", getAudioSource());
        presetSavedIntent.putExtra("album_art_url_string", "");
        presetSavedIntent.putExtra("service_icon_drawable_res", R.drawable.soundmachine_list_icon);
        // The title comes from the current station name; album art is sent as an empty string and
        // the icon as a fixed drawable.
        presetSavedIntent.putExtra("title_text_string", playerController.getStationName());

        // The subtitle names the first zone device group and counts the rest: groups A, B and C
        // give "A (+2)", a single group gives just its label, and a null or empty list gives an
        // empty string.
        List<DeviceGroup> groups = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder builder = new StringBuilder();
        if (groups != null && groups.size() > 0) {
            builder.append(groups.get(0).getGroupLabel());
            if (groups.size() > 1) {
                builder.append(" (+").append(groups.size() - 1).append(")");
            }
        }
        presetSavedIntent.putExtra("sub_text_string", builder.toString());
        getLocalBroadcastManager().sendBroadcast(presetSavedIntent);
    }

    @Override
    protected void onThumbsDownClicked(View view) {
        // Ignored while a toggle is in flight or before any metadata has loaded.
        if (!togglePending && playbackMetaData != null)
            new ToggleTask(playbackMetaData.getId(), ToggleType.TOGGLE_BLOCK).execute();
    }

    @Override
    protected void onThumbsUpClicked(View view) {
        if (!togglePending && playbackMetaData != null)
            new ToggleTask(playbackMetaData.getId(), ToggleType.TOGGLE_LIKE).execute();
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.soundmachine_material_colorAccent;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.soundmachine_ab_icon;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.soundmachine_material_colorPrimaryDark;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected CharSequence getTitleText() {
        // Null station names become an empty string; onViewReady wraps this value in a
        // SpannableString, which does not accept null.
        return SoundMachineManager.getInstance().getStationName() == null ? "" : SoundMachineManager.getInstance().getStationName();
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_SoundMachine;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.SOUNDMACHINE_MEDIA;
    }

    @Override
    protected ZoneId getZone() {
        return AppSession.getInstance().getCurrentZone();
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // These four are exactly the controls that isControlEnabled disables when the metadata is
        // a message.
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.THUMBS_UP);
        controls.add(PlaybackControl.THUMBS_DOWN);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);

        return controls;
    }

    @Override
    protected boolean isControlEnabled(PlaybackControl control) {
        // While the metadata is a message item, all four controls from getPlaybackControls are
        // disabled; any other control, or missing metadata, leaves the control enabled.
        if (playbackMetaData != null && playbackMetaData.isMessage()) {
            switch (control) {
                case THUMBS_DOWN:
                case THUMBS_UP:
                case PLAY_PAUSE:
                case NEXT_TRACK:
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        playerController = SoundMachineManager.getInstance();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Nothing to restore
    }

    @Override
    protected void saveState(Bundle outState) {
        // Nothing to save
    }

    @Override
    protected void onViewReady(Context context, View view, Bundle savedInstanceState) {
        super.onViewReady(context, view, savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // Colors the whole title white: the span runs from 0 to the text length, inclusive
                // at both ends.
                Spannable spannableTitle = new SpannableString(getTitleText());
                spannableTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity.getApplicationContext(), R.color.soundmachine_white)), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(spannableTitle);
            }
        }
        // Listens for the result broadcast sent by ToggleTask and for the hide-progress action;
        // ToggleReceiver handles both.
        IntentFilter toggleUpdateIntentFilter = new IntentFilter();
        toggleUpdateIntentFilter.addAction("com.solrovia.playfi.soundmachine.update_toggle_controls_intent_action");
        toggleUpdateIntentFilter.addAction("com.solrovia.playfi.soundmachine.now_playing_hide_progress");
        toggleReceiver = new ToggleReceiver(this);
        getLocalBroadcastManager().registerReceiver(toggleReceiver, toggleUpdateIntentFilter);
    }

    @Override
    protected void updateTrackInfo(ImageView albumImage, TextView titleView, TextView artistView, TextView albumView, boolean updateControls)
    {
        // The field is refreshed here, so the enabled-state checks read whatever metadata was
        // fetched last.
        playbackMetaData = playerController.getPlaybackMetaData();
        if (playbackMetaData != null) {
            titleView.setText(playbackMetaData.getTitle());
            // Without a separate album view, artist and album share one line, e.g. "Artist -
            // Album", one of the two alone, or empty when both are empty.
            if (albumView == null) {
                String artistAlbumText = "";
                if (playbackMetaData.getArtist() != null && !org.apache.commons.lang3.StringUtils.isEmpty(playbackMetaData.getArtist())) {
                    artistAlbumText += playbackMetaData.getArtist();
                }
                if (playbackMetaData.getAlbum() != null && !org.apache.commons.lang3.StringUtils.isEmpty(playbackMetaData.getAlbum())) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(artistAlbumText)) {
                        artistAlbumText += " - ";
                    }
                    artistAlbumText += playbackMetaData.getAlbum();
                }
                artistView.setText(artistAlbumText);
                artistView.setSelected(true);
            } else {
                artistView.setText(playbackMetaData.getArtist());
                albumView.setText(playbackMetaData.getAlbum());
            }

            // The fetched bitmap is used for the current zone when one is returned; otherwise the
            // default art resource is shown.
            Bitmap artwork = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
            if (artwork != null) {
                albumImage.setImageBitmap(artwork);
            } else {
                albumImage.setImageResource(getArtResourceId());
            }
        } else {
            // Null metadata leaves every view unchanged and is only logged.
            Logger.error("NowPlayingFragment", " onTrackStarted - metadata was null");

        }
    }

    /**
     * Runs one like or block toggle for an item id; constructing it sets togglePending, and its
     * onPostExecute clears the flag whatever the outcome.
     */
    private class ToggleTask extends PriorityTask<Void, Void, SoundMachineErrorCode> {

        private final String itemId;
        private final ToggleType toggleType;
        /**
         * Status returned by the manager; written in doInBackground and sent in the success
         * broadcast.
         */
        private ToggleStatus toggleStatus;

        /**
         * Constructor for the task
         *
         * @param itemId     Id of the playback item that is being toggled
         * @param toggleType Flag to indicate 'Like' or 'Block'
         */
        ToggleTask(String itemId, ToggleType toggleType) {
            super();
            this.itemId = itemId;
            this.toggleType = toggleType;
            // Set here on the creating UI thread, so a second click before the task starts is
            // already rejected.
            togglePending = true;
        }

        @Override
        protected SoundMachineErrorCode doInBackground(Void... params) {
            // Stays SUCCESS unless the manager throws; the exception's enum then becomes the
            // result.
            SoundMachineErrorCode errorCode = PLAYFI_SOUND_MACHINE_SUCCESS;
            try {
                switch (toggleType) {
                    case TOGGLE_LIKE:
                        // togglePending is first set when the task is created, on the UI thread,
                        // and is set again here.
                        togglePending = true;
                        toggleStatus = SoundMachineManager.getInstance().toggleLikedSong(itemId);
                        break;
                    case TOGGLE_BLOCK:
                        togglePending = true;
                        toggleStatus = SoundMachineManager.getInstance().toggleBlockedSong(itemId);
                        break;
                }
            } catch (SoundMachineException e) {
                // toggleStatus stays null after a failure, and no broadcast is sent for it.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(SoundMachineErrorCode error) {
            super.onPostExecute(error);
            // Cleared before the result is checked, so a failed toggle still lets the next click
            // through.
            togglePending = false;
            if (error == PLAYFI_SOUND_MACHINE_SUCCESS) {
                // Carries the toggle type and new status to ToggleReceiver, which updates
                // playbackMetaData and the controls; a failed toggle changes nothing on screen.
                Intent toggleStatusIntent = new Intent("com.solrovia.playfi.soundmachine.update_toggle_controls_intent_action");
                toggleStatusIntent.putExtra("com.solrovia.playfi.soundmachine.extra.toggle_task_type", toggleType);
                toggleStatusIntent.putExtra("com.solrovia.playfi.soundmachine.extra.toggle_status", toggleStatus);
                getLocalBroadcastManager().sendBroadcast(toggleStatusIntent);
            }
        }
    }

    /**
     * Enum constants are Serializable, which lets the type travel to ToggleReceiver as an intent
     * extra.
     */
    enum ToggleType {TOGGLE_LIKE, TOGGLE_BLOCK}
}
