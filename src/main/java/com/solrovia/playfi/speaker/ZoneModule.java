/*
 * Runs one zone's card in the speaker list. It pairs the zone with a speaker or a speaker group,
 * shows what the zone plays, and forwards the card's buttons to the zone's player. Panel state,
 * paired device, group and preset data are kept in the module registry under the module name, and
 * onRefresh redraws the card from that state plus the player's source, metadata and art. Connect
 * and switch requests first pass update and MCU checks that can stop at a dialog. A switch runs a
 * background loader that stops and unpairs the zone, and its result says whether to pair
 * afterwards.
 */
package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.AlbumArtListener;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.speaker.util.PlaybackControls;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.speaker.util.TakeoverHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A card for one zone: the speakers paired in it and what they play. Its state (panel state, zone
 * type, paired device or group) lives in ModuleRegistry under getModuleName(). Pairing goes
 * through the same update and MCU checks as the zone screen; switching the primary speaker runs
 * in SwitchAsyncTaskLoader.
 */
public class ZoneModule extends AbstractModule implements PlaybackMetadataListener, AlbumArtListener {

    /**
     * Kind of zone as stored in the registry; getZoneType reads it back per module name rather
     * than holding it here.
     */
    public enum ZoneType {
        DEFAULT_ZONE,
        CRITICAL_LISTENING_ZONE
    }

    /**
     * Used as the parent of every dialog and for the activity transition; the inherited context is
     * used for strings, drawables and broadcasts.
     */
    final Activity hostActivity;
    final ModuleFragment fragment;
    final ZoneId zone;
    /**
     * Shared singletons, so every card talks to the same player, controller and update state.
     */
    final PlayerManager playerManager = PlayerManager.getInstance();
    final PlayFiController playFiController = PlayFiController.getInstance();
    private final UpdateManager updateManager = UpdateManager.getInstance();

    /**
     * Name for the group loader: the new group's name, or the name of the group it overwrites.
     */
    String pendingText;
    /**
     * Group picked in the save-as-group dialog, or null when a new group is created.
     */
    DeviceGroup2 overwriteGroup;
    /**
     * Set when the group loader is started and not cleared in this class.
     */
    boolean groupLoaderInitialized;
    boolean switchLoaderInitialized;
    /**
     * While true, onRefresh shows Connecting whatever the registry state or pairing, so the card
     * does not fall back to the speaker picker while the zone is released mid-switch.
     */
    boolean transitioningToSwitch;
    /**
     * While true, handleTransitionEnd skips its redraw.
     */
    boolean animationRunning;
    /**
     * Set once a restarted play queue is accepted; the next metadata event refreshes the card.
     */
    boolean pendingPlayStart;

    /**
     * The one dialog this card has open; every show path dismisses the previous one first, so at
     * most one is held and it can be closed in onModuleCreated.
     */
    private AlertDialog dialog;
    private final AudioSourceChangeListener sourceChangeListener = new AudioSourceChangeListener(this);
    private final SpeakerPlaybackListener playbackStartedListener = new SpeakerPlaybackListener(this);
    /**
     * Bound to the main looper, so runnables posted from player callbacks touch the views on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The zone id is fixed for the card's life; the module name and both loader ids are derived
     * from it.
     */
    ZoneModule(Activity activity, ViewGroup viewContainer, ZoneId zone, ModuleFragment fragment) {
        super(activity, viewContainer, fragment);
        this.hostActivity = activity;
        this.zone = zone;
        this.fragment = fragment;
    }

    public ZoneId getZoneEnum() {
        return zone;
    }

    public ZoneType getZoneType() {
        return moduleRegistry.getZoneType(getModuleName());
    }

    @Override
    public String getModuleName() {
        return ModuleRegistry.describeZone(zone);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_ZoneModule;
    }

    /**
     * Asks the controller each time rather than caching, so the answer follows pairing made
     * elsewhere.
     */
    final boolean isPaired() {
        return playFiController.isZonePaired(zone);
    }

    @Override
    SessionType getSessionType() {
        return SessionType.PLAYFI_LOCAL_SESSION;
    }

    @Override
    protected boolean isSourceSelected() {
        MediaSourceType source = playerManager.getSourceKind(zone);
        // A paired zone counts as having a source only when the player reports one other than
        // NO_MUSIC_SOURCE; an unpaired zone is never treated as having a source, even if the
        // player still reports one.
        return isPaired() && source != null && source != MediaSourceType.NO_MUSIC_SOURCE;
    }

    @Override
    protected boolean isDeviceAvailable() {
        return isPaired();
    }

    @Override
    boolean isSavePresetAllowed() {
        return isSourceSelected();
    }

    @Override
    boolean isTransferMenuVisible() {
        return isSourceSelected();
    }

    @Override
    protected boolean isPlaying() {
        return playerManager.isPlaying(zone);
    }

    @Override
    public void onModuleCreated() {
        // Called when the card leaves the list; the player listeners go with it.
        playerManager.removeListener(sourceChangeListener);
        // Removals mirror the registrations in onFocusLost and onPlaybackStarted, so the card
        // stops receiving events for this zone.
        playerManager.removeStatusListener(playbackStartedListener, zone);
        playerManager.removeStatusListener(this, zone);
        playerManager.removeQueueListener(this, zone);
        dismissDialog();
    }

    @Override
    public void onFocusLost() {
        playerManager.addListener(sourceChangeListener);
        playerManager.addStatusListener(playbackStartedListener, zone);
        // The card itself only listens for status and queue events when the zone is paired;
        // onPlaybackStarted adds the same listeners once a zone starts playing.
        if (isPaired()) {
            playerManager.addStatusListener(this, zone);
            playerManager.addQueueListener(this, zone);
        }
        // Redraws right away so the card reflects the current state without waiting for the first
        // event.
        onRefresh();
    }

    /**
     * Redraws the card from the registry state and the zone's player.
     */
    @Override
    public void onRefresh() {
        // Branches are checked in order, and the first match sets the state and label. Switching
        // or connecting wins over pairing, pairing wins over preset start, and a paired zone is
        // then split by source and metadata.
        requireCardView();
        SpeakerPanelState state = moduleRegistry.getModuleState(getModuleName());
        setTitle(SpeakerHelper.resolveDisplayName(zone, context.getString(R.string.Select_Speakers)));

        // A switch state or transitioningToSwitch also shows Connecting, because the loader
        // unpairs the zone before the new pairing exists.
        if (state == SpeakerPanelState.CONNECTING_STATE || state == SpeakerPanelState.SWITCH_DEVICE
                || state == SpeakerPanelState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE || transitioningToSwitch) {
            updateConnectionState(SpeakerPanelState.CONNECTING_STATE, R.string.Connecting, null);
        } else if (!isPaired()) {
            updateConnectionState(SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP, R.string.Select_Speakers, null);
        } else if (state == SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
            updateConnectionState(SpeakerPanelState.CONNECTING_STATE, R.string.Connecting, null);
        } else {
            MediaSourceType source = playerManager.getSourceKind(zone);
            SongMetadata song = playerManager.getMetadata(zone);
            // No source: the card asks the user to pick music.
            if (source == null || source == MediaSourceType.NO_MUSIC_SOURCE) {
                updateConnectionState(SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE, R.string.Music, null);
            } else if (song == null) {
                MenuEntry entry = settings.getServiceInfo(AppSession.getServiceForContent(source));
                updateConnectionState(SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT, R.string.Music, entry);
            } else {
                updateConnectionState(SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_ACTIVE, R.string.Music, null);
                // The last argument is true here and false for the art callback; the cached art,
                // or the source's default art, is shown immediately.
                showArt(song, playerManager.getAlbumArt(zone), AppSession.getDefaultAlbumArt(source), true);
                // Which buttons are enabled and which icons they use depend on the source and
                // session type, so a source that cannot skip gets a disabled next button.
                PlaybackControls controls = settings.getNowPlayingInfo(source, true, getSessionType());
                setNowPlayingControls(controls.isPreviousEnabled(), controls.isPlayPauseEnabled(), controls.isNextEnabled(),
                        controls.getBackwardResId(), controls.getPlayResId(), controls.getForwardResId());
                updateNowPlaying();
            }
        }
        // Runs after every branch, so the now-playing area's active flag always follows the
        // critical-listening check for this zone.
        setNowPlayingActive(SpeakerHelper.isCriticalListening(zone));
    }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSource, PlayerEvent event) {
        // Events for other zones are ignored, because the listener is keyed per zone but the same
        // object may see other zones' callbacks.
        if (zoneId == zone) {
            // Any metadata event, for this zone, ends the wait that began when a restarted queue
            // was accepted.
            pendingPlayStart = false;
            handler.post(new RefreshRunnable(this));
        }
    }

    @Override
    public void onArtworkLoaded(ZoneId zoneId, MediaSourceType mediaSource, Bitmap bitmap, boolean isLocalFile) {
        // A null bitmap is dropped, so the art already shown stays.
        if (zoneId == zone && bitmap != null) {
            // Metadata is read when the runnable runs, not when the art arrived, so the title
            // matches the latest song.
            handler.post(() -> showArt(playerManager.getMetadata(zone), bitmap, AppSession.getDefaultAlbumArt(mediaSource), false));
        }
    }

    /**
     * The card's play button pauses a playing zone and resumes a paused one.
     */
    @Override
    protected void onPlayPauseClick() {
        // The play state is read on the worker thread just before acting, so a tap toggles
        // whatever the zone is doing at that moment.
        new Thread(() -> {
            if (isPlaying()) playerManager.pause(zone); else playerManager.resume(zone);
        }).start();
    }

    /**
     * The card's next button moves the zone to its next track, off the main thread as now playing does.
     */
    @Override
    protected void onNextClick(View view) {
        // Player calls can block, so they run on a new thread and the click returns at once.
        new Thread(() -> playerManager.skipToNext(zone)).start();
    }

    /**
     * The card's previous button moves the zone back a track.
     */
    @Override
    protected void onPreviousClick(View view) {
        new Thread(() -> playerManager.isStreaming(zone)).start();
    }

    @Override
    protected boolean isForwardEnabled() {
        return isSourceSelected();
    }

    /**
     * The source tile opens the music-service grid for this zone.
     */
    @Override
    protected void onSourceClick(View view) {
        // The card does not open screens itself; it broadcasts locally with its zone as an extra,
        // and the host that receives the broadcast opens the panel.
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_source_browser");
        intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", zone);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The footer's volume button opens the zone volume panel.
     */
    @Override
    protected void onVolumeClick(View view) {
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
        intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", zone);
        // The filter tells the volume panel to show only this zone's speakers.
        intent.putExtra("com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_enum", ZonePanelController.FilterMode.ZONE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The footer opens the add/remove/switch panel; an unpaired zone opens the start panel.
     */
    @Override
    protected void onFooterClick() {
        // An unpaired zone has no speakers to add, remove or switch, so the start panel is opened
        // instead through the handler.
        if (!isPaired()) {
            handler.post(new ShowLaunchPanelRunnable(this));
            return;
        }
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_add_remove_switch_speaker_panel");
        intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", zone);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    final void showLaunchPanel() {
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_start_panel");
        intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", zone);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    void onMenuItemSelected(int itemId) {
        // Other item ids are ignored.
        if (itemId == R.id.close_zone_menu) {
            // The zone is unpaired and the registry reset before the host is told the module
            // closed.
            unpairZone();
            moduleHost.onModuleClosed(getModuleName());
        } else if (itemId == R.id.save_as_preset_menu) {
            saveToPresetFromDialog();
        } else if (itemId == R.id.transfer_playback_menu) {
            SlingDialogHelper.showTransferDialog(hostActivity, zone, new SlingTransferListener(this));
        }
    }

    /**
     * Releases the zone's speakers; the card goes back to offering the speaker picker.
     */
    void unpairZone() {
        Logger.debug(getModuleName(), "unpairZone");
        // Playback is stopped before the speakers are released. The registry is then cleared of
        // both device and group, so onRefresh falls to the picker branch.
        playerManager.stop(zone);
        TakeoverHelper.unpairZone(zone);
        moduleRegistry.setControlInfo(null, getModuleName());
        moduleRegistry.setGroupInfo(null, getModuleName());
        moduleRegistry.setModuleState(SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP, getModuleName());
    }

    /**
     * Marks the card as starting the preset; playback itself is started by ModuleFragment.
     */
    void applyPreset(PresetRecord presetRecord) {
        moduleRegistry.setPresetData(presetRecord, getModuleName());
        // A null record clears the stored preset but leaves the panel state as it was.
        if (presetRecord != null) {
            moduleRegistry.setModuleState(SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS, getModuleName());
        }
    }

    /**
     * Ends the preset start; the card shows the zone's own state again.
     */
    void stopPresetLoading() {
        moduleRegistry.setPresetData(null, getModuleName());
        // The state is reset only if the card is still in preset start, so a state set meanwhile,
        // such as Connecting, is kept.
        if (moduleRegistry.getModuleState(getModuleName()) == SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
            moduleRegistry.setModuleState(SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE, getModuleName());
        }
    }

    final void updatePlayFiSource() {
        MediaSourceType source = playerManager.getSourceKind(zone);
        // With no source or NO_MUSIC_SOURCE, the icon shown before is left in place.
        if (source != null && source != MediaSourceType.NO_MUSIC_SOURCE) {
            setSourceIconAndColor(settings.getServiceInfo(AppSession.getServiceForContent(source)), source);
        }
    }

    /**
     * Called once a zone plays. It ends any preset start and subscribes the card to status and
     * queue events for the zone.
     */
    final void onPlaybackStarted() {
        moduleRegistry.setPresetData(null, getModuleName());
        playerManager.addStatusListener(this, zone);
        playerManager.addQueueListener(this, zone);
    }

    /**
     * Stores the control state, redraws, and then lets the fragment update the other cards for
     * this zone, so they see the new pairing.
     */
    final void setConnectedControlMode2() {
        moduleRegistry.setModuleState(SpeakerPanelState.CONNECTED_SPEAKER_CONTROL, getModuleName());
        onRefresh();
        fragment.updateOtherModulesFromZoneModule(zone);
    }

    final void setSourceIconAndColor(MenuEntry entry, MediaSourceType source) {
        moduleRegistry.setServiceInfo(entry, getModuleName());
        // The entry is stored even when null; only a non-null entry is drawn, with its icon and
        // name.
        if (entry != null) {
            showDrawable(context.getDrawable(entry.getSourceIconRes()), entry.getName());
        }
    }

    /**
     * Result of StatusCheckRunnable: a zone that is paired but holds no playing queue gets its
     * queue restarted.
     */
    final void setAccessImpl(boolean primed) {
        // The queue is restarted only when the check is not primed, a source is selected, and the
        // zone is neither playing nor paused. A paused zone is left alone, and the restart runs on
        // its own thread.
        if (!primed && isSourceSelected() && !playerManager.isPlaying(zone) && !playerManager.isPaused(zone)) {
            new Thread(new RestartPlayQueueTask(this, false)).start();
        }
    }

    final void handleTransitionEnd() {
        // A transition ending mid-animation does not redraw; the card keeps its current look until
        // a later refresh.
        if (!animationRunning) {
            onRefresh();
        }
    }

    // region Connecting and switching speakers

    final void handleConnectingDevice(DeviceGroup device, boolean noPrompt, boolean noMcuPrompt) {
        // Checks run in order: firmware update, then MCU update, each skippable by its flag. A
        // dialog ends the request here, and its buttons decide what follows.
        if (!noPrompt && AppSession.needsUpdate(device)) {
            showUpdateDeviceDialog(device, false);
        } else if (!noMcuPrompt && settings.isMcuUpdateNeeded(device)) {
            showMcuUpdateDialog(device, false);
        } else if (playFiController.isZonePaired(zone)) {
            try {
                playFiController.linkDevice(device, zone);
            } catch (DeviceGroup.GroupException e) {
                Logger.error(getModuleName(), "handleConnectingDevice - link failed", e);
            }
        } else {
            // An empty zone is paired with the device as its first speaker.
            pairWithDevice(device);
        }
    }

    /**
     * Same checks as connecting, but a passing device replaces the zone's speakers through the
     * switch loader instead of joining it.
     */
    final void handleSwitchDevice(DeviceGroup device, boolean noPrompt, boolean noMcuPrompt) {
        if (!noPrompt && AppSession.needsUpdate(device)) {
            showUpdateDeviceDialog(device, true);
        } else if (!noMcuPrompt && settings.isMcuUpdateNeeded(device)) {
            showMcuUpdateDialog(device, true);
        } else {
            // No group is given, so the loader's result pairs this single device.
            startSwitchLoader(device, null, null);
        }
    }

    final void handleConnectingGroup(DeviceGroup2 group, boolean noPrompt, boolean noMcuPrompt) {
        // The group prompt appears only when neither flag is set; either flag alone skips both
        // checks.
        if (!noPrompt && !noMcuPrompt && groupNeedsUpdate(group)) {
            showUpdateGroupDialog(group, false);
        } else {
            // The device list is copied, so pairing works on a snapshot of the group's members.
            pairWithGroup(group, false, new ArrayList<>(group.getDevices()));
        }
    }

    final void handleSwitchGroup(DeviceGroup2 group, boolean noPrompt, boolean noMcuPrompt) {
        if (!noPrompt && !noMcuPrompt && groupNeedsUpdate(group)) {
            showUpdateGroupDialog(group, true);
        } else {
            // The device argument is null; the loader passes the group and its copied device list
            // through to its result.
            startSwitchLoader(null, group, new ArrayList<>(group.getDevices()));
        }
    }

    /**
     * Same path as handleConnectingDevice, kept as a separate entry point for dialog callbacks.
     */
    final void confirmDevice(DeviceGroup device, boolean noPrompt, boolean noMcuPrompt) {
        handleConnectingDevice(device, noPrompt, noMcuPrompt);
    }

    /**
     * Forwards to the switch path, so the zone's current speakers are released first.
     */
    final void confirmDeviceKeepOpen(DeviceGroup device, boolean noPrompt, boolean noMcuPrompt) {
        handleSwitchDevice(device, noPrompt, noMcuPrompt);
    }

    /**
     * True as soon as any member needs either update; an empty group returns false and pairs
     * without a prompt.
     */
    private boolean groupNeedsUpdate(DeviceGroup2 group) {
        for (DeviceGroup device : group.getDevices()) {
            if (AppSession.needsUpdate(device) || settings.isMcuUpdateNeeded(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The registry is set to this device, with no group, and to Connecting before joining, so the
     * card shows Connecting while the call runs.
     */
    final void pairWithDevice(DeviceGroup device) {
        Logger.debug(getModuleName(), "pairWithDevice - " + device.getGroupLabel());
        moduleRegistry.setControlInfo(device, getModuleName());
        moduleRegistry.setGroupInfo(null, getModuleName());
        moduleRegistry.setModuleState(SpeakerPanelState.CONNECTING_STATE, getModuleName());
        onRefresh();
        try {
            playFiController.joinZone(device, zone);
        } catch (DeviceGroup.GroupException e) {
            Logger.error(getModuleName(), "pairWithDevice failed", e);
            // On failure the device and state are rolled back, and the redraw shows the picker
            // again.
            moduleRegistry.setControlInfo(null, getModuleName());
            moduleRegistry.setModuleState(SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP, getModuleName());
            onRefresh();
        }
    }

    /**
     * Pairs the zone with the group's first device and links the others once paired.
     */
    final void pairWithGroup(DeviceGroup2 group, boolean switching, List<DeviceGroup> devices) {
        Logger.debug(getModuleName(), "pairWithGroup - " + group.getGroupName() + ", switching: " + switching);
        // A null or empty list returns before the registry is touched, so the card keeps its prior
        // state.
        if (devices == null || devices.isEmpty()) {
            return;
        }
        // A group replaces any single paired device, so control info is cleared and the full
        // device list stored for the later linking step.
        moduleRegistry.setControlInfo(null, getModuleName());
        moduleRegistry.setGroupInfo(group, getModuleName());
        moduleRegistry.setZoneList(devices, getModuleName());
        moduleRegistry.setModuleState(SpeakerPanelState.CONNECTING_STATE, getModuleName());
        onRefresh();
        try {
            // Only the first device joins here. With a list of three speakers, the first pairs the
            // zone and the other two wait in the registry's zone list.
            playFiController.joinZone(devices.get(0), zone);
        } catch (DeviceGroup.GroupException e) {
            Logger.error(getModuleName(), "pairWithGroup failed", e);
            // On failure the group and state are reset; the stored zone list is left as it was.
            moduleRegistry.setGroupInfo(null, getModuleName());
            moduleRegistry.setModuleState(SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP, getModuleName());
            onRefresh();
        }
    }

    private void startSwitchLoader(DeviceGroup device, DeviceGroup2 group, ArrayList<DeviceGroup> devices) {
        // Only one switch is started while the flag is set; a second request returns here and is
        // dropped.
        if (switchLoaderInitialized) {
            return;
        }
        switchLoaderInitialized = true;
        // Set before the redraw, so onRefresh already shows Connecting.
        transitioningToSwitch = true;
        moduleRegistry.setModuleState(SpeakerPanelState.SWITCH_DEVICE, getModuleName());
        onRefresh();

        Bundle args = new Bundle();
        args.putSerializable("switch_playfi_device", device);
        args.putSerializable("switch_playfi_group", group);
        args.putSerializable("switch_playfi_group_device_list", devices);
        // The loader id is the zone index plus 3002, for example 3004 for index 2. restartLoader
        // drops any running loader with that id and starts anew with these arguments.
        moduleHost.getModuleLoaderManager().restartLoader(settings.getZoneIndex(zone) + 3002, args, new SwitchLoaderCallbacks(this));
    }

    // endregion

    // region Dialogs

    private void dismissDialog() {
        // Clearing the field after dismissing keeps showDialog and onModuleCreated from dismissing
        // the same dialog twice.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Every builder-based dialog goes through here, so opening one closes the last.
     */
    private void showDialog(AlertDialog.Builder builder) {
        dismissDialog();
        dialog = builder.create();
        dialog.show();
    }

    private void showUpdateDeviceDialog(DeviceGroup device, boolean switching) {
        UpdateAvailability2 availability = updateManager.getUpdateAvailability(device);
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.Update_Required);
        builder.setMessage(R.string.Update_Required_Verbose);
        builder.setCancelable(true);
        builder.setOnKeyListener(new KeyConsumeListener(this));
        builder.setNegativeButton(android.R.string.cancel, new CancelDialogClickListener(this));
        builder.setPositiveButton(R.string.Update, new UpdateDialogClickHandler(this, false, availability));
        // The Connect button, which goes on without updating, is offered only when the update is
        // not mandatory or recovery and the device is still supported; otherwise the user can only
        // update or cancel.
        if (availability != UpdateAvailability2.MANDATORY_UPDATE && availability != UpdateAvailability2.NO_LONGER_SUPPORTED
                && availability != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                && availability != UpdateAvailability2.RECOVERY_UPDATE) {
            // When switching, Connect continues down the switch path; otherwise it continues down
            // the connect path. Both carry the device.
            builder.setNeutralButton(R.string.Connect, switching ? new ConfirmDialogListener(this, true, device)
                    : new SpeakerDialogClickListener(this, true, device));
        }
        showDialog(builder);
    }

    private void showMcuUpdateDialog(DeviceGroup device, boolean switching) {
        AlertDialog mcuDialog = settings.createMcuUpdateDialog(hostActivity, device, new DeviceDialogClickListener(this, switching, device));
        // The factory may return null; then nothing is shown, any open dialog stays, and the
        // request goes no further here.
        if (mcuDialog != null) {
            dismissDialog();
            dialog = mcuDialog;
            dialog.show();
        }
    }

    private void showUpdateGroupDialog(DeviceGroup2 group, boolean switching) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.Update_Required);
        builder.setMessage(R.string.Unable_To_Connect_All_Speakers);
        builder.setCancelable(true);
        builder.setOnKeyListener(new KeyDismissListener(this));
        builder.setNegativeButton(android.R.string.cancel, new DismissDialogClickListener(this));
        // The group dialog always offers Connect, unlike the single-device dialog, because
        // groupNeedsUpdate does not tell which update is required.
        builder.setPositiveButton(R.string.Update, new UpdateDialogClickListener(this, false, UpdateAvailability2.UPDATE));
        builder.setNeutralButton(R.string.Connect, new ConfirmDialogClickListener(this, switching, group));
        showDialog(builder);
    }

    final void showSaveAsGroupDialog() {
        List<DeviceGroup2> groups = playFiController.getGroups();
        // Row 0 creates a new group and row i+1 is groups[i]. With two groups the dialog lists
        // three rows, and a null group gets a null label.
        String[] items = new String[groups.size() + 1];
        items[0] = context.getString(R.string.Create_Speaker_Group);
        for (int i = 0; i < groups.size(); i++) {
            items[i + 1] = groups.get(i) != null ? groups.get(i).getGroupName() : null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.Save_as_Group);
        builder.setOnKeyListener(new MenuKeyBlockListener(this));
        builder.setNegativeButton(android.R.string.cancel, new ZoneModuleNoOpClickListener(this));
        builder.setItems(items, new GroupSaveDialogClickListener(this, groups.size(), groups));
        showDialog(builder);
    }

    final void showNameGroupDialog(String name) {
        showCreateGroupDialog(name);
    }

    final void showCreateGroupDialog(String name) {
        EditText input = new EditText(hostActivity);
        input.setSingleLine();
        input.setHint(R.string.Name_Speaker_Group);
        input.setFilters(playFiController.getFilters());
        // A null name leaves the field empty with only the hint; a given name, such as one typed
        // before, is placed in it for editing.
        if (name != null) {
            input.setText(name);
        }
        input.setOnFocusChangeListener(new FocusKeyboardListener(this, input));
        input.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.Speaker_Groups);
        builder.setCancelable(true);
        builder.setView(input);
        builder.setOnKeyListener(new CreateGroupKeyFilterListener(this));
        builder.setNegativeButton(android.R.string.cancel, new CreateGroupCancelListener(this));
        builder.setPositiveButton(android.R.string.ok, new CreateGroupClickListener(this, input));
        showDialog(builder);
    }

    final void showOverwriteGroupDialog(DeviceGroup2 group) {
        // Devices come in the order they joined the zone, and the message shows the group's
        // current speakers beside the speakers that would replace them.
        List<DeviceGroup> zoneDevices = playFiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(String.format(context.getString(R.string.Save_Item), group.getGroupName()));
        builder.setMessage(String.format(context.getString(R.string.Current_Speakers_New_Speakers),
                SpeakerHelper.joinDeviceNames(group.getDevices()),
                zoneDevices != null ? SpeakerHelper.joinDeviceNames(zoneDevices) : ""));
        builder.setCancelable(true);
        builder.setOnKeyListener(new MenuKeyDialogListener(this));
        builder.setNegativeButton(android.R.string.cancel, new ZoneModuleNoOpClickListener(this));
        builder.setPositiveButton(android.R.string.ok, new OverwriteGroupClickListener(this));
        showDialog(builder);
    }

    /**
     * Saves the zone's speakers under pendingText, overwriting overwriteGroup when one is set.
     */
    final void startGroupLoader() {
        // The flag is set before the loader starts. The loader id is the zone index plus 3001; the
        // loader's null arguments mean it reads pendingText and overwriteGroup through the
        // callbacks.
        groupLoaderInitialized = true;
        fragment.getLoaderManager().restartLoader(settings.getZoneIndex(zone) + 3001, null, new GroupLoaderCallbacks(this));
    }

    final void showSlingNotYetSupportedDialog() {
        dismissDialog();
        dialog = SlingDialogHelper.createTransferNotYetSupportedDialog(hostActivity, new ZoneModuleNoOpClickListener(this));
        // Only this sling dialog gets a key listener; the other sling dialogs below take the
        // default key handling.
        dialog.setOnKeyListener(new ZoneModuleSearchKeyListener(this));
        dialog.show();
    }

    final void showSlingPrimaryUnsupportedDialog() {
        dismissDialog();
        dialog = SlingDialogHelper.createTransferUnsupportedDialog(hostActivity, new ZoneModuleNoOpClickListener(this));
        dialog.show();
    }

    final void showSlingTransferFailedDialog() {
        dismissDialog();
        dialog = SlingDialogHelper.createTransferFailedDialog(hostActivity, new ZoneModuleNoOpClickListener(this));
        dialog.show();
    }

    final void showSlingLocalMediaUnsupportedDialog() {
        dismissDialog();
        dialog = SlingDialogHelper.createLocalStorageDialog(hostActivity, new ZoneModuleNoOpClickListener(this));
        dialog.show();
    }

    /**
     * The sling data and target zone travel as serializable extras, and the activity opens without
     * an animation.
     */
    final void launchSlingActivity(SlingData data, ZoneId zoneId) {
        Bundle extras = new Bundle();
        extras.putSerializable("extra_sling_data", data);
        extras.putSerializable("extra_zone", zoneId);
        TransitionUtils.startActivityWithTransition(hostActivity, SlingActivity.class, TransitionUtils.TransitionType.NO_ANIMATION, extras);
    }

    // endregion

    // region Presets

    /**
     * Saves what the zone plays as a preset, as the now-playing screens do, and asks the home
     * screen to show the saved-preset dialog.
     */
    final void saveToPresetFromDialog() {
        // No preset handler for the source means no details, and the save then stops after
        // logging.
        MediaSourceType source = playerManager.getSourceKind(zone);
        PresetHandler presetHandler = PresetHelper.getPresetHandler(source);
        PresetDetails details = presetHandler != null ? presetHandler.getPresetDetails() : null;
        List<DeviceGroup> devices = playFiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        // A preset needs both the content details and the zone's devices; without either, nothing
        // is stored and no dialog is requested.
        if (details == null || devices == null) {
            Logger.error(getModuleName(), "saveToPresetFromDialog - nothing to save for " + source);
            return;
        }
        List<String> deviceIds = new ArrayList<>();
        List<Integer> deviceVolumes = new ArrayList<>();
        List<Boolean> volumeOverrides = new ArrayList<>();
        // The three lists stay parallel, with one entry per device name. For two devices, one
        // naming a and b at volume 40 and one naming c at volume 25, the lists are ids [a, b, c],
        // volumes [40, 40, 25], and overrides all false.
        for (DeviceGroup device : devices) {
            List<String> ids = device.getDeviceNames();
            deviceIds.addAll(ids);
            int volume = playFiController.getDeviceVolume(device);
            // Each name under a device gets that device's single volume, since volume is read per
            // device, not per name.
            for (int i = 0; i < ids.size(); i++) {
                deviceVolumes.add(volume);
                volumeOverrides.add(false);
            }
        }
        // The record takes its content fields from the handler's details and its speaker fields
        // from the lists just built.
        PresetRecord presetRecord = new PresetRecord(System.currentTimeMillis(), details.getAudioContentSourceDescription(), details.getPresetName(),
                details.getPresetArtUrl(), details.getPresetContainer(), details.getPresetPath(), details.getExtraData(),
                details.getAudioQuality(), details.getUsername(), deviceIds, deviceVolumes, volumeOverrides,
                TuneInContentType.isPlaying(zone), details.isShuffleAvailable(), details.isShuffleEnabled(), details.isRepeatModeAvailable(),
                details.getRepeatMode(), 0, 0, details.isTransferToSpeakerEnabled());
        new PresetRepository(hostActivity.getApplication()).insertPreset(presetRecord);

        Intent intent = new Intent("com.solrovia.playfi.speaker.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", source);
        // A null value is sent as "", so the receiver always gets a string for this extra.
        intent.putExtra("album_art_url_string", details.getPresetContainer() != null ? details.getPresetContainer() : "");
        intent.putExtra("title_text_string", details.getPresetName());
        intent.putExtra("sub_text_string", SpeakerHelper.joinDeviceNames(devices));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Remembers which module a preset save belongs to; "" clears it.
     */
    final void saveSavedPresetModuleId(String moduleId) {
        // Stored as a string preference, so the value outlives this card.
        settings.setStringPreference("com.solrovia.playfi.speaker.saved_preset_module_id", moduleId);
    }

    // endregion

    /**
     * Unpairs the zone in the background before the speaker or group picked for it is paired.
     * The result bundle repeats the arguments and says whether to pair afterwards.
     */
    static class SwitchAsyncTaskLoader extends AsyncTaskLoader<Bundle> {
        /**
         * All fields are set once in the constructor, so each load sees the arguments the loader
         * was created with.
         */
        private final String moduleName;
        private final ZoneId zone;
        private final DeviceGroup device;
        private final DeviceGroup2 group;
        private final ArrayList<DeviceGroup> deviceList;

        SwitchAsyncTaskLoader(Context context, String moduleName, ZoneId zone, DeviceGroup device, DeviceGroup2 group,
                              ArrayList<DeviceGroup> deviceList) {
            super(context);
            this.moduleName = moduleName;
            this.zone = zone;
            this.device = device;
            this.group = group;
            this.deviceList = deviceList;
        }

        @Override
        protected void onStartLoading() {
            // Every start forces a new load; no earlier result is returned from a cache.
            forceLoad();
        }

        @Override
        public Bundle loadInBackground() {
            Logger.debug(moduleName, "SwitchAsyncTaskLoader - releasing " + zone);
            // Runs off the main thread. Playback is stopped before the speakers are released, the
            // same order as unpairZone, but without touching the registry.
            PlayerManager.getInstance().stop(zone);
            TakeoverHelper.unpairZone(zone);

            Bundle result = new Bundle();
            // Pairing is requested when a device or a group was given. Both switch paths pass one
            // of them, so both yield true; only a loader built with neither yields false.
            result.putBoolean("switch_pair_boolean", device != null || group != null);
            result.putSerializable("switch_playfi_group", group);
            result.putSerializable("switch_playfi_group_device_list", deviceList);
            result.putSerializable("switch_playfi_device", device);
            return result;
        }
    }
}
