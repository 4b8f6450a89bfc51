/*
 * Drives the DLNA now-playing screen on top of AbstractNowPlayingFragment by filling in its hooks
 * (source type, zone, control set, theme and colour resources) and reading track, shuffle and
 * repeat state from the DlnaFacade singleton. onActivityCreated fetches the facade and starts a
 * PollingThread built around MediaServerCheckHandler. Each handled message refreshes the server
 * list; when the current server is no longer listed, the handler marks it lost, may stop DLNA
 * playback and finishes the host activity. onResume registers the fragment as the playback
 * listener and restarts polling if it was cancelled; onPause undoes both. Queue and preset actions
 * leave as local broadcasts.
 */
package com.solrovia.playfi.dlna.nowplaying;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaEventType;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.dlna.PlaybackChangeListener;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Now playing screen for DLNA media.
 */
public class NowPlayingFragment extends AbstractNowPlayingFragment implements PlaybackChangeListener {

    /**
     * String that contains the fragment name, placed in front of the actual logging message
     */
    private final String logTag = "DlnaNowPlayingActivityFragment - ";

    /**
     * Created once in onActivityCreated and reused by every PollingThread that onResume later
     * creates.
     */
    private MediaServerCheckHandler serverCheckHandler;

    /**
     * Non-null only while polling runs; onPause and onDestroy cancel it and set it to null, which
     * is how onResume knows to start a new thread.
     */
    private PollingThread serverCheckTask;

    /**
     * Assigned in onActivityCreated; onResume, onPause and the track and queue methods dereference
     * it and rely on that having run first.
     */
    private DlnaFacade dlnaManager;

    /*
    Returns the container name of the current item, or an empty string.
     */
    private String getContainerName2(){
        // Falls back to an empty string when there is no current item or StringUtils.isNotBlank rejects its
        // container name.
        String containerName = "";
        if(dlnaManager.getCurrentItemId() != null && StringUtils.isNotBlank(dlnaManager.getCurrentItemId().getContainerName())){
            containerName = dlnaManager.getCurrentItemId().getContainerName();
        }
        return containerName;
    }

    /*
    Returns the container art url of the current item, or an empty string.
     */
    private String getContainerArtUrl2(){
        // Same rule as getContainerName2, applied to the art URL, so the preset broadcast always
        // receives a non-null string.
        if(dlnaManager.getCurrentItemId() != null && StringUtils.isNotBlank(dlnaManager.getCurrentItemId().getContainerArtUrl())){
            return dlnaManager.getCurrentItemId().getContainerArtUrl();
        }
        return "";
    }

    @Override
    protected int getDefaultStatusBarColor() {
        // Returns the resource id the colorPrimaryDark attribute resolves to, not a colour value;
        // resolveRefs true follows references so resourceId is filled when the attribute points at
        // a colour resource.
        TypedValue colorTypedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, colorTypedValue, true);
        return colorTypedValue.resourceId;
    }

    @Override
    public void onDestroy() {
        // Normally already null because onPause ran first; the null check keeps cancel from
        // running twice.
        if(serverCheckTask != null){
            serverCheckTask.cancel();
            serverCheckTask = null;
        }
        if(serverCheckHandler != null){
            serverCheckHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters from playback updates each time onPause runs, before server polling stops.
        dlnaManager.clearPlaybackListener();

        if(serverCheckTask != null){
            serverCheckTask.cancel();
            serverCheckTask = null;
        }
    }

    @Override
    protected void onCleanup() {
        // Reset the color of the ActionBar and the master volume visibility on the hosting activity
        FragmentActivity activity = getActivity();
        if(activity instanceof PlayFiAppCompatActivityWithMasterVolume){
            // getDefaultActionBarColor yields a resource id, which ContextCompat.getColor turns
            // into the actual colour for the drawable.
            Drawable defaultBackground = new ColorDrawable(ContextCompat.getColor(getThemedContext(),
                    getDefaultActionBarColor()));
            // The master volume is shown only when the current zone is neither playing nor
            // paused.
            boolean shouldShowMasterVolume = !playerManager.isPlaying(zoneController.getCurrentZone()) &&
                    !playerManager.isPaused(zoneController.getCurrentZone());
            // Only the background change is guarded against a missing action bar; setAccentEnabled
            // runs either way.
            if (((PlayFiAppCompatActivityWithMasterVolume) activity).getSupportActionBar() != null) {
                ((PlayFiAppCompatActivityWithMasterVolume) activity).getSupportActionBar().setBackgroundDrawable(defaultBackground);
            }
            ((PlayFiAppCompatActivityWithMasterVolume) activity).setAccentEnabled(shouldShowMasterVolume);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered on every resume, even when the activity is finishing.
        dlnaManager.setPlaybackListener(this);

        if(!getActivity().isFinishing()) {
            // On the first resume the thread from onActivityCreated already exists, so a new one
            // is built only after onPause has cancelled it; the same serverCheckHandler is reused.
            if (null == serverCheckTask) {
                serverCheckTask = new PollingThread(serverCheckHandler, 5000L, "DlnaCheckForMediaServerAvailability");
                serverCheckTask.start();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Abstract method implementation
    //----------------------------------------------------------------------------------------------

    @Override
    protected CharSequence getTitleText() {
        // Gives an empty title when no server is selected; the facade is queried again for the
        // device name.
        return DlnaFacade.getInstance().getCurrentServer() != null
                ? DlnaFacade.getInstance().getCurrentServer().getDeviceName()
                : "";
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.DLNA_MEDIA;
    }

    @Override
    protected ZoneId getZone() {
        return zoneController.getCurrentZone();
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls(){
        // A new list is built on each call with five controls in this order: repeat, previous,
        // play/pause, next, shuffle.
        ArrayList<PlaybackControl> playbackControls = new ArrayList<>();
        playbackControls.add(PlaybackControl.REPEAT);
        playbackControls.add(PlaybackControl.PREVIOUS_TRACK);
        playbackControls.add(PlaybackControl.PLAY_PAUSE);
        playbackControls.add(PlaybackControl.NEXT_TRACK);
        playbackControls.add(PlaybackControl.SHUFFLE);
        return playbackControls;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return dlnaManager.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return dlnaManager.isShuffle();
    }

    /**
     * Shuffle, the seek bar and presets are reported as available unconditionally for DLNA media.
     */
    @Override
    protected boolean isShuffleAvailable(){
        return true;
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
        // Same resolution as getDefaultStatusBarColor but for colorPrimary; onCleanup passes the
        // resulting id to ContextCompat.getColor.
        TypedValue colorTypedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, colorTypedValue, true);
        return colorTypedValue.resourceId;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.media_server_ab_main_icon;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Dlna_NowPlaying;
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
     * Nothing is saved or restored; the screen is filled again from DlnaFacade and the player
     * after recreation.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        // The queue menu is inflated before the base class adds its own items.
        inflater.inflate(R.menu.generic_queue_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In a zone that is neither playing nor paused, the queue item only shows a toast and
        // never opens the queue.
        if(!playerManager.isPlaying(getZone()) && !playerManager.isPaused(getZone()) && item.getItemId() == R.id.action_queue){
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            return true;
        } else if(item.getItemId() == R.id.action_queue){
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.now_playing_queue_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.show_saved_preset_dialog");
        // Art URL and title come from the current item's container and are empty strings when
        // there is no item.
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getContainerArtUrl2());
        intent.putExtra("service_icon_drawable_res", R.drawable.dlna_server_icon);
        intent.putExtra("title_text_string", getContainerName2());
        // Sub text is the first device's label plus a count of the rest: with devices labelled A,
        // B and C it becomes "A (+2)", with only A just "A", and with a null or empty list "".
        List<DeviceGroup> devices = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder deviceListStringBuilder = new StringBuilder();
        if(null != devices && devices.size() > 0){
            deviceListStringBuilder.append(devices.get(0).getGroupLabel());
            if(devices.size() > 1){
                deviceListStringBuilder.append(" (+");
                deviceListStringBuilder.append(devices.size()-1);
                deviceListStringBuilder.append(")");
            }
        }
        intent.putExtra("sub_text_string", deviceListStringBuilder.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void updateTrackInfo(ImageView albumArtView, TextView titleText, TextView artistText, TextView albumText, boolean fetchingOverride) {
        // Without a playerManager the host activity is finished unless it is absent or already
        // finishing, and the views are left untouched.
        if(playerManager == null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
        if(playerManager == null) {
            return;
        }

        // Text views are filled before album art; each step reads the facade's current item on its
        // own.
        updateTrackInfo(titleText, artistText, albumText);

        updateAlbumArt(albumArtView);
    }

    @Override
    protected void onShuffleClicked(View shuffleButton) {
        // setShuffleAndRepeat receives the negated current flag, so each click toggles shuffle
        // before the base handler runs.
        dlnaManager.setShuffleAndRepeat(!dlnaManager.isShuffle());
        super.onShuffleClicked(shuffleButton);
    }

    @Override
    protected void onRepeatClicked(View repeatButton) {
        // The facade advances the repeat mode itself; the base handler runs only after the mode
        // has changed.
        dlnaManager.cycleRepeatMode();
        super.onRepeatClicked(repeatButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        dlnaManager = DlnaFacade.getInstance();

        // The cast requires the host to be a DlnaMainActivity; any other host throws
        // ClassCastException here.
        serverCheckHandler = new MediaServerCheckHandler((DlnaMainActivity)getActivity());
        // Polling starts here, so the first onResume finds serverCheckTask non-null and does not
        // start a second thread.
        serverCheckTask = new PollingThread(serverCheckHandler, 5000L, "DlnaCheckForMediaServerAvailability");
        serverCheckTask.start();
    }

    /**
     * Static and holding the activity weakly, so pending messages do not keep it reachable; a
     * message arriving after the activity is collected does nothing.
     */
    private static class MediaServerCheckHandler extends Handler {
        private final WeakReference<DlnaMainActivity> activityRef;

        private MediaServerCheckHandler(DlnaMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DlnaMainActivity activity  = activityRef.get();
            if(activity != null) {

                // Check if the Dlna server is still present in the network
                boolean serverLost = true;
                // serverLost stays true when the list is null or empty or when there is no current
                // server. A thrown exception is logged and the server counts as present.
                try {
                    // Handler() binds to the looper of the creating thread, so this refresh runs
                    // there on every message.
                    List<MediaServer> serverList = DlnaFacade.getInstance().refreshMediaServers(true);

                    if(serverList != null && serverList.size() > 0) {
                        if (DlnaFacade.getInstance().getCurrentServer() != null) {
                            for (MediaServer mediaServer : serverList) {
                                // UDNs are compared ignoring case; the loop does not stop at a
                                // match, so the debug line repeats for duplicate entries.
                                if (StringUtils.equalsIgnoreCase(mediaServer.getDeviceUdn(), DlnaFacade.getInstance().getCurrentServer().getDeviceUdn())) {
                                    serverLost = false;
                                    Logger.debug("UpdateControlsHandler : ", "DLNA Server is present !!!!!!");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Counting a failed check as present means an exception never finishes the
                    // activity.
                    serverLost = false;
                    Logger.debug("UpdateControlsHandler : ", "DLNA server check failed: " + e);
                }
                // If media server is lost then we should clear the playback screen.
                if(serverLost && !activity.isFinishing()) {
                    // The lost state is set before playback is stopped or the activity finished.
                    DlnaFacade.getInstance().setServerState(DlnaEventType.MEDIA_SERVER_LOST);
                    // getCallingActivity is non-null only when the activity was started for a
                    // result. A DlnaMainActivity or SubContentActivity caller, matched by class
                    // name ignoring case, gets result code 869. Any other caller, like the
                    // no-caller branch below, gets the current zone stopped only when its source
                    // kind is DLNA_MEDIA, then the activity finishes.
                    if(activity.getCallingActivity() != null) {
                        String callingActivityPkg = activity.getCallingActivity().getClassName();
                        if(callingActivityPkg != null && callingActivityPkg.equalsIgnoreCase(DlnaMainActivity.class.getName())) {
                            activity.setResult(869);
                            activity.finish();
                        } else if(callingActivityPkg != null && callingActivityPkg.equalsIgnoreCase("com.solrovia.playfi.dlna.SubContentActivity")) {
                            activity.setResult(869);
                            activity.finish();
                        }else {
                            if(PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.DLNA_MEDIA) {
                                PlayerManager.getInstance().stop(AppSession.getInstance().getCurrentZone());
                            }
                            activity.finish();
                        }
                    } else {

                        if(PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.DLNA_MEDIA) {
                            PlayerManager.getInstance().stop(AppSession.getInstance().getCurrentZone());
                        }
                        activity.finish();
                    }
                }

            }
        }
    }

    void updateAlbumArt(ImageView albumArtView) {
        // Without a current item or an image view, the view keeps whatever it showed.
        if (DlnaFacade.getInstance().getCurrentItemId() != null && albumArtView != null) {
            // When getBitmapIfReady returns null, the default art from getArtResourceId is shown.
            Bitmap bitmap = playerManager.getBitmapIfReady(false, zoneController.getCurrentZone());
            if (bitmap != null) {
                albumArtView.setImageBitmap(bitmap);
            } else {
                albumArtView.setImageResource(getArtResourceId());
            }
        }
    }

    private void updateTrackInfo(TextView titleText, TextView artistText, TextView albumText) {
        // With no current item, all three text views keep their previous text.
        ItemId playItem = dlnaManager.getCurrentItemId();
        if (playItem != null) {
            titleText.setText(playItem.getTitleName());

            // Without an album view, artist and album share artistText, e.g. "X - Y". Each part is
            // added only when it is non-null and StringUtils.isEmpty is false for it, and " - " is added only
            // when StringUtils.isEmpty is false for what is already there.
            if (albumText == null) {

                String info = "";
                if ((playItem.getArtist() != null) && (!StringUtils.isEmpty(playItem.getArtist()))) {
                    info += playItem.getArtist();
                }

                if ((playItem.getAlbum() != null) && (!StringUtils.isEmpty(playItem.getAlbum()))) {
                    if (!StringUtils.isEmpty(info)) {
                        info += " - ";
                    }
                    info += playItem.getAlbum();
                }
                artistText.setText(info);
                artistText.setSelected(true);
            } else {

                // With a separate album view, artist and album are set as they are, null values
                // included.
                artistText.setText(playItem.getArtist());
                albumText.setText(playItem.getAlbum());
            }
        }
    }

    @Override
    public void onPlaybackChanged(ZoneId mZone, MediaSourceType sourceKind, MediaErrorCode errorCode) {
        // Every notification shows the end-of-playlist toast, whatever the zone, source or error
        // code, then closes any progress dialog and refreshes the controls.
        Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
        updateAllControls();
    }
}
