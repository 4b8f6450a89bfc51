/*
 * Drives one session card in the speaker list, in two roles. For an existing remote session it
 * renders the card: background, icon, metadata, playback buttons, footer and volume, all chosen
 * from the session type. For a line-in redistribution or TV multiroom setup it runs a state
 * machine held in moduleState and editStatus. The path goes pair with a primary speaker, pick an
 * input channel or source, choose linked speakers, then wait for link/unlink responses before
 * unpairing. Controller events, state callbacks and resume-time polling move the module between
 * states, with background counter tasks as pairing and linking timeouts. Setup fields, timer
 * progress and which dialogs were showing are written to a Bundle and rebuilt on restore; colour
 * slots are counted in a static list shared by all instances.
 */
package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.RoomIconResolver;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.StateCallback;
import com.solrovia.playfi.sdk.controller.ZoneEntry;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.speaker.util.PlaybackControls;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SpotifyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registers itself with the controller as event subscriber (addSubscriber) and as callback handler
 * (registerCallbackHandler), so onEvent, onStateChanged and onResult run for controller activity
 * while the module lives.
 */
class SessionModule extends AbstractModule implements ResultCallback, EventListener, StateCallback {
    private static final String LOGTAG = "SessionModule";
    /**
     * One usage counter per entry of ListItemRules.iconColorIds, shared by every instance;
     * allocateColor increments the least-used slot and cleanUp decrements it again, so each
     * allocation must be paired with one cleanUp.
     */
    private static final List<Integer> colorUsage = new ArrayList<>();

    static {
        // Seeds a zero for every colour id so index i of colorUsage lines up with index i of
        // iconColorIds.
        for (Integer i : ListItemRules.iconColorIds) {
            colorUsage.add(0);
        }
    }

    final PlayFiController zoneController = PlayFiController.getInstance();
    final UpdateManager updateChecker = UpdateManager.getInstance();
    protected final Activity activity;
    protected final AppSession preferences;
    /**
     * Compared against SystemClock.elapsedRealtime in setupPlaybackControls; while it stays 0 the
     * one-second check passes at once.
     */
    long lastButtonClickTime = 0;
    /**
     * Set in refreshView when the metadata view and the controllable flag disagree;
     * isDeviceAvailable uses it to keep a non-controllable streaming session available during the
     * switch.
     */
    boolean transitionActive;
    /**
     * Null while a brand-new setup has no session yet; isPlaying, refreshView, the click handlers
     * and sendMultiroomState dereference it without a check, so they assume a session has been
     * set.
     */
    PlayFiSession remoteSession;
    /**
     * Shared registry whose zone name marks which module owns the redistribution setup; onEvent
     * only handles redistribution-zone events when that name equals this sessionId.
     */
    private final ModuleRegistry sessionStore;
    private AlertDialog progressDialog;
    private boolean playbackControlsShown;
    /**
     * True while this module runs a setup flow: set by the constructor when a state is passed, by
     * pairDevice and by startFetchingInputSource, and cleared in resetToWaitingState; saveState
     * writes the setup fields only while it is true.
     */
    private boolean editStatus;
    private boolean showAddRemove;
    /**
     * Set once this module has asked for the session to stop, so dismissRedistributionStopped
     * closes the card without the separate stopped notice.
     */
    private boolean sessionCloseStatus;
    /**
     * Time of the last FOUND_DEVICES refresh, used to throttle list redraws to one per 3000 ms.
     */
    private long lastFoundDevicesTime;
    // primaryDevice: the speaker that the user pairs with during redistribution and multiroom setup.
    //
    // selectedSpeakers: the list of speakers that have been linked/selected by the user in the list.
    private DeviceGroup primaryDevice;
    List<DeviceGroup> selectedSpeakers = new ArrayList<>();

    /**
     * Channel names parsed from the controller's comma-separated string by setInputChannels.
     */
    private ArrayList<String> inputChannelList = new ArrayList<>();
    /**
     * Session port snapshot taken in updateModuleState; with primaryDeviceId it lets
     * hasSessionChangedFlag notice a different session under the same card.
     */
    private int primaryDeviceIndex;
    /**
     * Input the speaker had before pairing; selectInputChannel switches straight back to it when
     * it is one of the channels and no remote session exists.
     */
    private String deviceExternalInput;
    /**
     * Device ids still waiting for a link/unlink response; handleLinkUnlinkResponse removes them
     * and unpairs when the list becomes empty.
     */
    private ArrayList<String> redistLinkProgressDeviceIds = new ArrayList<>();
    /**
     * Guarded by synchronized blocks because RemoteLinkingTask removes entries from its background
     * thread while the UI thread adds them.
     */
    private final HashMap<String, Long> linkTimestamps = new HashMap<>();
    private final HashMap<String, Long> unlinkTimestamps = new HashMap<>();
    /**
     * Key of this module for the host and the registry; a setup may start with a "REDIST_TEMP_ID_"
     * id that resetToWaitingState swaps for the primary's group id.
     */
    private String sessionId;
    private String primaryDeviceId;
    /**
     * Channel currently being redistributed; switchInputChannel skips the switch request when the
     * chosen name matches it, ignoring case.
     */
    private String redistActiveInputChannel;
    /**
     * -666 is the value for "no colour held": cleanUp only releases a slot when the field differs
     * from it and writes it back afterwards, so a second cleanUp releases nothing.
     */
    private int colorIndex = -666;
    /**
     * Ids with a multiroom link request in flight; toggleMultiroomDeviceWith refuses to toggle
     * them again until they leave this list.
     */
    private ArrayList<String> multiroomLinkingDevices = new ArrayList<>();
    /**
     * Ids with a multiroom unlink request in flight, blocking a second toggle of the same device.
     */
    private ArrayList<String> multiroomUnlinkingDevices = new ArrayList<>();
    /**
     * Ids currently linked to the primary's TV multiroom session; together with the linking list
     * it is capped at 4 entries by toggleMultiroomDeviceWith.
     */
    private ArrayList<String> multiroomLinkedDevices = new ArrayList<>();
    private RedistributionState moduleState;
    /**
     * Kept only so saveState can reopen the max-devices dialog with the same number.
     */
    private int maxDevicesCount;
    private AlertDialog updateDialog;
    /**
     * Device, command and update type of the last shown dialog, written to the Bundle so
     * restoreState can rebuild that dialog.
     */
    private DeviceGroup dialogDevice;
    private SolroviaCommand dialogCommand;
    private AlertDialog takeOverDialog;
    private UpdateAvailability2 dialogUpdateType;
    private AlertDialog mcuUpdateDialog;
    private AlertDialog maxDevicesDialog;
    private AlertDialog linkedSpeakerMandatoryDialog;
    private AlertDialog inputChannelMandatoryDialog;
    private AlertDialog appUpdateDialog;
    private DeviceGroup.CompatibilityState deviceCompatibility;
    private AlertDialog deviceInfoDialog;
    private AlertDialog groupBuilderUpdateDialog;
    private AlertDialog transferUnsupportedDirectDialog;
    private AlertDialog transferUnsupportedMobileDialog;
    private String redistPrimaryDeviceName;
    /**
     * Remembers whether the last stop request ran with the update check; saved and restored with
     * the module.
     */
    private boolean checkCompatibility;
    private boolean explicitModuleClose;
    /**
     * Theme last returned by getThemeResId; onFocusLost compares it with a fresh call and rebuilds
     * the card when they differ.
     */
    private int themeId;
    /**
     * Set in removeFocus; onEvent returns at once afterwards, so late controller events do not
     * touch a torn-down card.
     */
    private boolean destroyed;
    /**
     * Null until updateModuleState sees a playable session type, which sets CONTROL_STATE once and
     * never overwrites it there.
     */
    private GroupBuilderState groupBuilderState;
    private AlertDialog limitedOneSpeakerDialog;
    private SpotifyDialog spotifyDialog;
    /**
     * At most one of each timer runs: the start methods stop the previous task before creating a
     * new one.
     */
    private PairingCounterTask pairingTimerTask;
    private LinkingCounterTask linkingTimerTask;
    /**
     * Channel picked in the current setup step; goToInputChannelSelection and
     * goToInputSourceSelection preselect it from the active channel.
     */
    private String selectedInputChannel;
    private ListItemRules colorManager;

    /**
     * @param activity       The host activity.
     * @param cardView       The card view object of this module.
     * @param moduleListener A listener that listens for transition states of the modules.
     * @param sessionId      A PlayFi session ID
     * @param moduleState    A redistribution state, will be null for everything except for Zone edit.
     * @param savedInstance  A saved instance bundle to restore state, or null.
     * @param colorIndex     The color assigned to this module, or null.
     */
    SessionModule(Activity activity,
                  ViewGroup cardView,
                  SpeakerViewListener moduleListener,
                  final String sessionId,
                  RedistributionState moduleState,
                  Bundle savedInstance,
                  Integer colorIndex) {
        super(activity, cardView, moduleListener);
        this.sessionId = sessionId;
        this.activity = activity;
        this.preferences = AppSession.getInstance();
        this.sessionStore = ModuleRegistry.getInstance();
        this.transitionActive = false;

        // A null colour keeps the -666 sentinel, so cleanUp releases no slot for this module.
        if (colorIndex != null)
            this.colorIndex = colorIndex;

        // Restore runs before the state argument is applied, so a non-null moduleState still
        // forces editStatus to true even when the Bundle held false.
        if (savedInstance != null) {
            restoreState(savedInstance);
        }

        if (moduleState != null) {
            this.moduleState = moduleState;
            this.editStatus = true;
            // Claims the registry for this session, which is what lets onEvent route
            // redistribution-zone events to this module.
            sessionStore.setZoneName(this.sessionId);
        }
        colorManager = new ListItemRules(context);
    }

    SessionModule(Activity activity,
                  ViewGroup cardView,
                  SpeakerViewListener moduleListener,
                  PlayFiSession session,
                  Integer colorIndex,
                  Bundle savedInstance) {
        // The delegated constructor runs restoreState first; updateModuleState then overwrites
        // remoteSession, primaryDevice and the session fields with the live session's values.
        this(activity, cardView, moduleListener, session.getUdn(), null, savedInstance, colorIndex);
        updateModuleState(session);
    }

    /**
     * Only the progress and max-devices dialogs are closed here; removeFocus closes the rest
     * itself.
     */
    private void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (maxDevicesDialog != null) {
            maxDevicesDialog.dismiss();
            maxDevicesDialog = null;
        }
    }

    /**
     * Reuses the progressDialog field, closing any earlier one first so only one progress dialog
     * is tracked for saveState.
     */
    private void showSessionBeingEditedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.Redistribution_Session_Being_Edited);
        dialogBuilder.setMessage(R.string.Redistribution_Session_Being_Edited_Please_Try_Again_Later);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SessionSearchKeyBlocker(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = dialogBuilder.create();
        progressDialog.show();
    }

    final void showSpotifyDialog() {
        spotifyDialog = new SpotifyDialog();
        spotifyDialog.show(activity);
    }

    private void showTransferUnsupportedDirectDialog() {
        transferUnsupportedDirectDialog = SlingDialogHelper.createTransferUnavailableDirectDialog(activity);
        transferUnsupportedDirectDialog.show();
    }

    private void showTransferUnsupportedMobileDialog() {
        transferUnsupportedMobileDialog = SlingDialogHelper.createTransferUnavailableMobileDialog(activity);
        transferUnsupportedMobileDialog.show();
    }

    /**
     * cancel(true) interrupts the sleeping loop so isCancelled ends it; nulling the field lets
     * startLinkingTimer and saveState see that no timer runs.
     */
    private void stopLinkTimer() {
        if (linkingTimerTask != null) {
            Logger.debug(LOGTAG, "Stop Link/Unlink Timer Session Id [" + sessionId + "] at [" + linkingTimerTask.getHandler() + "] Instance[ " + SessionModule.this + " ]");

            linkingTimerTask.cancel(true);
            linkingTimerTask = null;
        }
    }

    /**
     * The argument is the starting second, and the task counts up to 60: startLinkingTimer(0)
     * waits about 60 seconds, while a restored count of 45 leaves about 15.
     */
    private void startLinkingTimer(int counter) {
        Logger.debug(LOGTAG, "Start Link/Unlink Timer Session Id [" + sessionId + "] Instance [" + this + "], Timeout [" + counter + "]");
        stopLinkTimer();
        linkingTimerTask = new LinkingCounterTask(counter);
        linkingTimerTask.execute();
    }

    /**
     * The cancel result is only logged; the field is cleared either way.
     */
    private void stopPairingTimer() {
        if (pairingTimerTask != null) {
            boolean result = pairingTimerTask.cancel(true);
            Logger.debug(LOGTAG, "Stop Pairing Timer Session Id [" + sessionId + "] at [" + pairingTimerTask.getHandler() + "] Instance [" + SessionModule.this + "], Object [" + pairingTimerTask + "] Result [" + result + "]");
            pairingTimerTask = null;
        }
    }

    /**
     * The pairing task counts up to 25, so starting at 0 gives roughly a 25-second pairing
     * timeout, and a restored count of 20 gives about 5.
     */
    private void startPairingTimer(int counter) {
        stopPairingTimer();
        pairingTimerTask = new PairingCounterTask(counter);
        pairingTimerTask.execute();
        Logger.debug(LOGTAG, "Start Pairing Timer Session Id [" + sessionId + "] Instance [" + SessionModule.this + "], Timeout [" + counter + "], Object [" + pairingTimerTask + "]");
    }

    /**
     * Mutes the redistribution zone and stops the pairing timeout; discovery restarts only when no
     * zone is paired any more, and the host is told the redistribution zone was selected.
     */
    private void unpair() {
        zoneController.muteZone(ZoneId.REDISTRIBUTION_ZONE);
        stopPairingTimer();
        int level = zoneController.getNumberOfPairedZones();
        if (level == 0) {
            Logger.verbose(LOGTAG, "" + sessionId + " unpair() - startSearchingForPlayFiDevices()");
            zoneController.startSearchingForPlayFiDevices();
        }
        moduleHost.onZoneSelected(ZoneId.REDISTRIBUTION_ZONE);

    }

    /**
     * Returns to the step before pairing: a new setup (no remote session) forgets the primary and
     * its active channel and goes back to primary speaker selection, while an existing session
     * drops to the waiting state.
     */
    private void unpairForPairing() {
        Logger.debug(LOGTAG, "Unpair from Input Channel/Linked Speaker selection state to facilitate pair");

        unpair();
        selectedInputChannel = null;
        inputChannelList.clear();
        if (remoteSession == null) {
            primaryDevice = null;
            redistActiveInputChannel = null;
            transitionTo(RedistributionState.PRIMARY_SPEAKER_SELECTION_STATE, false);
        } else {
            resetToWaitingState();
        }
    }

    /**
     * Reached after redistribution starts. With pending ids, for example two, a 60-second timer
     * starts and each response removes one id; the second response unpairs, or the timer's
     * onPostExecute does so if responses never come.
     */
    private void handleLinkUnlinkResponses() {
        moduleState = RedistributionState.LINK_UNLINK_IN_PROGRESS_STATE;

        // Wait for all pending link/unlink responses before unpairing from the primary speaker.
        if (redistLinkProgressDeviceIds.size() > 0) {
            Logger.debug(LOGTAG, "Start Linking Timeout Timer and wait for link request response");

            startLinkingTimer(0);
        } else {
            Logger.debug(LOGTAG, "No pending response for linking/unlinking requests, unpair from primary speaker");

            // Enable re-edit
            unpair();
            resetToWaitingState();
        }
    }

    /**
     * Clearing the active channel means a retry with the same name issues a new switch request
     * instead of being skipped by switchInputChannel.
     */
    private void showChannelSwitchFailed() {
        Logger.error(LOGTAG, "Redistribution to [" + selectedInputChannel + "] failed");

        redistActiveInputChannel = null;
        Toast.makeText(context, "Redistribution to [" + selectedInputChannel + "] failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Records the new active channel and moves to linked speaker selection, merging in every
     * linkable speaker.
     */
    private void onChannelSwitchSucceeded() {
        Logger.debug(LOGTAG, "Redistribution to [" + selectedInputChannel + "] successful");
        redistActiveInputChannel = selectedInputChannel;
        transitionTo(RedistributionState.LINKED_SPEAKER_SELECTION_STATE, true);

    }

    private void onStartRedistributionSucceeded() {
        Logger.debug(LOGTAG, "Redistribution started, about to check for link/unlink response and unpair");

        handleLinkUnlinkResponses();
    }

    /**
     * Only reports the failure; moduleState stays as it was, so the user can retry from the same
     * step.
     */
    private void onStartRedistributionFailed() {
        Logger.error(LOGTAG, "Start Redistribution from Channel [" + selectedInputChannel + "] failed");

        Toast.makeText(context, "Start Redistribution failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs primaryDevice set; the host is told to ignore the remote session of the primary's
     * group id before the view moves to destination selection.
     */
    private void onInputSourceSetSucceeded() {
        moduleHost.onIgnoreRemoteSession(primaryDevice.getGroupId());
        redistActiveInputChannel = selectedInputChannel;
        goToDestinationSpeakerSelection();
    }

    /**
     * With two or more channels the user goes back to pick another source; with one or none there
     * is nothing to choose, so the flow returns to picking the source speaker.
     */
    private void onInputSourceSetFailed() {
        Toast.makeText(context, "Unable to set input source, please retry", Toast.LENGTH_SHORT).show();
        if (inputChannelList.size() > 1)
            goToInputSourceSelection();
        else goToSourceSpeakerSelection();
    }

    /**
     * Returns the speaker groups of the redistribution zone that can be set to it, without the
     * primary device.  The list returned is not sorted.
     *
     * @return A List of DeviceGroups that have been previously discovered
     */
    private List<DeviceGroup> getLinkableDevices() {
        List<DeviceGroup> devices = new ArrayList<>();
        List<DeviceGroup> unsortedDeviceList = zoneController.getDevicesForZone(ZoneId.REDISTRIBUTION_ZONE);

        // A null list from the controller yields an empty result instead of an exception.
        if (unsortedDeviceList != null) {
            for (DeviceGroup nextDevice : unsortedDeviceList) {
                // Don't add our primary to the list
                if (nextDevice.equals(primaryDevice))
                    continue;

                // Each device is checked again with isDeviceInZone, so the result holds only
                // groups the controller still reports in the redistribution zone.
                if (!zoneController.isDeviceInZone(nextDevice, ZoneId.REDISTRIBUTION_ZONE)) {
                    continue;
                }
                devices.add(nextDevice);
            }
        }
        return devices;
    }

    /**
     * The pairing timer is stopped before the next step so its timeout cannot unpair in the middle
     * of input channel selection.
     */
    private void onPaired() {
        refreshModule(true);
        primaryDevice = zoneController.getZoneDevice(ZoneId.REDISTRIBUTION_ZONE);
        Logger.debug(LOGTAG, "Paired successfully with device [" + primaryDevice + "] for redistribution setup [" + sessionId + "]");
        stopPairingTimer();
        selectInputChannel();
    }

    /**
     * Unlike unpair this does not mute the zone or restart discovery; it only notifies the host
     * and stops the pairing timeout.
     */
    private void onStateUnpaired() {
        moduleHost.onZoneSelected(ZoneId.REDISTRIBUTION_ZONE);
        stopPairingTimer();
    }

    private void goToPrimarySpeakerSelection() {
        moduleState = RedistributionState.PRIMARY_SPEAKER_SELECTION_STATE;
        refreshModule(false);
    }

    private void goToSourceSpeakerSelection() {
        moduleState = RedistributionState.SOURCE_SPEAKER_SELECTION_STATE;
        refreshModule(false);
    }

    private void goToDestinationSpeakerSelection() {
        if (remoteSession != null) {
            // The session's device IDs not yet in the linked list are appended, and the entries
            // already there are kept.
            for (DeviceGroup dg : remoteSession.getSortedDevices()) {
                if (!multiroomLinkedDevices.contains(dg.getGroupId()))
                    multiroomLinkedDevices.add(dg.getGroupId());
            }
        }
        // The state is set before the refresh so the redraw renders the destination list.
        moduleState = RedistributionState.DESTINATION_SPEAKER_SELECTION_STATE;
        refreshModule(false);
    }


    /**
     * Preselecting the active channel lets the list show which channel is already redistributed.
     */
    private void goToInputChannelSelection() {
        selectedInputChannel = redistActiveInputChannel;
        moduleState = RedistributionState.INPUT_CHANNEL_SELECTION_STATE;
        refreshModule(false);
    }

    private void goToInputSourceSelection() {
        selectedInputChannel = redistActiveInputChannel;
        moduleState = RedistributionState.INPUT_SOURCE_SELECTION_STATE;
        refreshModule(false);
    }

    /**
     * With the flag set, linkable speakers are merged without duplicates, and the primary is
     * included for a new setup or an active session; an inactive remote session leaves it out.
     */
    private void goToLinkedSpeakerSelection(boolean addLinkableSpeakers) {
        moduleState = RedistributionState.LINKED_SPEAKER_SELECTION_STATE;
        if (addLinkableSpeakers) {
            for (DeviceGroup dg : getLinkableDevices()) {
                if (!selectedSpeakers.contains(dg)) {
                    selectedSpeakers.add(dg);
                }
            }
            if ((remoteSession == null || remoteSession.getActive()) && !selectedSpeakers.contains(primaryDevice)) {
                selectedSpeakers.add(primaryDevice);
            }
        }
        refreshModule(false);
    }

    /**
     * Ends the edit: editStatus goes false, the registry claim is released so onEvent stops
     * treating this module as the owner, and the setup lists are emptied. Requires primaryDevice
     * to be set.
     */
    private void resetToWaitingState() {
        moduleState = RedistributionState.WAITING_STATE;
        editStatus = false;
        sessionStore.setZoneName(null);
        selectedInputChannel = null;
        selectedSpeakers.clear();
        inputChannelList.clear();
        zoneController.addSubscriber((EventListener) this);
        // A temporary id is swapped for the primary's group id, and the host receives both ids
        // through showMessage before the change.
        if (sessionId.startsWith("REDIST_TEMP_ID_")) {
            moduleHost.showMessage(sessionId, primaryDevice.getGroupId());
        }
        sessionId = primaryDevice.getGroupId();
    }

    /**
     * Remembers the device so saveState can reopen this dialog.
     */
    private void showDeviceInfoDialog(DeviceGroup aDevice) {
        this.dialogDevice = aDevice;

        int signalStrength = zoneController.getDeviceType(aDevice);

        Logger.verbose(getModuleName(), "showDeviceInfoDialog " + aDevice.getGroupLabel() + ", signalStrength: " + signalStrength);

        // The icon is chosen from the value getDeviceType returned for this device.
        int deviceIconResId = TintUtils.getConnectivityIconRes(signalStrength);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        // add icon and device name to device info alert dialog.
        dialogBuilder.setIcon(deviceIconResId);
        dialogBuilder.setTitle(aDevice.getGroupLabel());

        // add IP address and ID to device info alert dialog.
        String deviceName = aDevice.getDeviceNames().get(0);
        // The first six characters of the first device name are dropped for the ID line; a null
        // name shows an empty ID.
        String udn = (deviceName != null) ? deviceName.substring(6) : "";
        dialogBuilder.setMessage(context.getString(R.string.IP_Address) + ": " + zoneController.getDeviceId(aDevice) + "\n" + context.getString(R.string.ID) + ": " + udn + "\n" + zoneController.getDeviceLabel(aDevice));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        deviceInfoDialog = dialogBuilder.create();
        deviceInfoDialog.show();
    }

    /**
     * Choosing a different primary during a new setup closes the old primary's module, resets it
     * and clears the multiroom lists, so no link state carries over to the new speaker.
     */
    void selectPrimaryDevice(DeviceGroup aDevice) {
        if (remoteSession == null && primaryDevice != null && !primaryDevice.equals(aDevice)) {
            moduleHost.onModuleClosed(primaryDevice.getGroupId());
            setLoadingFlag(false);
            redistActiveInputChannel = null;
            multiroomLinkedDevices.clear();
            multiroomUnlinkingDevices.clear();
            multiroomLinkingDevices.clear();
        }
        deviceExternalInput = zoneController.getExternalInput(aDevice);
        primaryDevice = aDevice;

        startFetchingInputSource(aDevice);
    }

    /**
     * Editing starts before the connect call so callbacks arriving during the connection are
     * handled as part of the setup.
     */
    private void startFetchingInputSource(DeviceGroup aDevice) {
        editStatus = true;
        zoneController.addSubscriber((EventListener) this);
        setModuleState(RedistributionState.INPUT_SOURCE_FETCH_PROGRESS_STATE);

        // Connect to the device to populate lists
        attachToDevice(aDevice);
    }

    /**
     * Picks the channel to redistribute. Zero channels go back to pairing. An existing session, or
     * an external input that is empty, "off" or not listed, auto-picks the only channel or shows
     * the list. Otherwise the saved input is reused, e.g. channels "optical,analog" with saved
     * "analog" switches to "analog".
     */
    private void selectInputChannel() {
        setInputChannels(zoneController.getInputChannels());
        int druid = inputChannelList.size();

        // If we don't have any input channels, unpair again.
        if (druid == 0) {
            Toast.makeText(context, "Speaker doesn't have any input channels", Toast.LENGTH_SHORT).show();
            unpairForPairing();
        } else if (remoteSession != null || TextUtils.isEmpty(deviceExternalInput) || deviceExternalInput.equalsIgnoreCase("off") || !inputChannelList.contains(deviceExternalInput)) {
            if (druid == 1) {
                selectedInputChannel = inputChannelList.get(0);
                switchInputChannel(selectedInputChannel);
            } else {
                goToInputChannelSelection();
            }
        } else {
            selectedInputChannel = deviceExternalInput;
            switchInputChannel(selectedInputChannel);
        }
    }

    /**
     * StringTokenizer skips empty tokens, so "optical,,analog" yields two entries and an empty
     * string yields an empty list.
     */
    private void setInputChannels(String channels) {
        inputChannelList.clear();
        StringTokenizer tokenizer = new StringTokenizer(channels, ",");
        while (tokenizer.hasMoreTokens()) {
            inputChannelList.add(tokenizer.nextToken());
        }
    }

    /**
     * Same channel, ignoring case, means the speaker already redistributes it and the flow moves
     * on; otherwise setDeviceName issues the request, and the result arrives through the channel
     * switch events or the resume poll.
     */
    private void switchInputChannel(String name) {
        if (redistActiveInputChannel != null && redistActiveInputChannel.equalsIgnoreCase(name)) {
            goToLinkedSpeakerSelection(true);
        } else {
            zoneController.setDeviceName(name);
            setModuleState(RedistributionState.INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE);
        }
    }

    /**
     * On a GroupException the id leaves the linking list, so the device no longer shows as pending
     * and can be toggled again.
     */
    private void connectMultiroomDevice(DeviceGroup dg, String source) {
        try {
            zoneController.renameDevice(primaryDevice, dg, source);
        } catch (DeviceGroup.GroupException e) {
            Logger.error(LOGTAG, sessionId + " - connectMultiroomDevice failed", e);
            multiroomLinkingDevices.remove(dg.getGroupId());
        }
    }

    /**
     * On a GroupException the id leaves the unlinking list, so the device can be toggled again.
     */
    private void unlinkMultiroomDevice(DeviceGroup dg) {
        try {
            zoneController.linkDevices(primaryDevice, dg);
        } catch (DeviceGroup.GroupException e) {
            Logger.error(LOGTAG, sessionId + " - unlinkMultiroomDevice failed", e);
            multiroomUnlinkingDevices.remove(dg.getGroupId());
        }
    }

    /**
     * The timestamp is recorded before the background task starts; the task removes it again when
     * the controller reports false. Without a primary nothing is sent.
     */
    void remoteLinkDevice(DeviceGroup device) {
        Logger.debug(LOGTAG, sessionId + " remoteLinkDevice: " + device.getGroupLabel());
        if (primaryDevice != null) {
            recordLinkTimestamp(device);
            new RemoteLinkingTask(true, primaryDevice, device).execute();
            sendRemoteSessionAnalytic("link");
        }
    }

    /**
     * Mirrors remoteLinkDevice with the unlink timestamp map; sendRemoteSessionAnalytic needs
     * remoteSession to be set.
     */
    final void remoteUnlinkDevice(DeviceGroup device) {
        Logger.debug(LOGTAG, sessionId + " remoteUnlinkDevice: " + device.getGroupLabel());
        if (primaryDevice != null) {
            recordUnlinkTimestamp(device);
            new RemoteLinkingTask(false, primaryDevice, device).execute();
            sendRemoteSessionAnalytic("unlink");
        }
    }

    /**
     * Each timestamp helper locks the map it touches, because RemoteLinkingTask removes entries
     * from its worker thread.
     */
    private void removeUnlinkTimestamp(DeviceGroup device) {
        synchronized (unlinkTimestamps) {
            unlinkTimestamps.remove(device.getGroupId());
        }
    }

    private void recordLinkTimestamp(DeviceGroup device) {
        synchronized (linkTimestamps) {
            linkTimestamps.put(device.getGroupId(), System.currentTimeMillis());
        }
    }

    private void recordUnlinkTimestamp(DeviceGroup device) {
        synchronized (unlinkTimestamps) {
            unlinkTimestamps.put(device.getGroupId(), System.currentTimeMillis());
        }
    }

    private void removeLinkTimestamp(DeviceGroup device) {
        synchronized (linkTimestamps) {
            linkTimestamps.remove(device.getGroupId());
        }
    }

    /**
     * Runs the link or unlink call for one device off the UI thread; the constructor fixes which
     * branch runs and which primary and device are used.
     */
    private class RemoteLinkingTask extends PriorityTask<Void, Void, Boolean> {

        private final boolean link;
        private final DeviceGroup primary;
        private final DeviceGroup device;

        RemoteLinkingTask(boolean link, DeviceGroup primary, DeviceGroup device) {
            this.link = link;
            this.primary = primary;
            this.device = device;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            if (link) {
                try {
                    result = zoneController.unlinkDevices(primary, device);
                    Logger.debug(LOGTAG, sessionId + " - remoteLinkDevice success: " + result);

                    // A false result undoes the timestamp recorded by remoteLinkDevice, so no
                    // pending link is left behind.
                    if (!result) {
                        removeLinkTimestamp(device);
                    }
                } catch (DeviceGroup.GroupException e) {
                    Logger.error(LOGTAG, sessionId + " - Exception on RemoteLinkingTask - remoteLinkDevice", e);
                }
            } else { //unlink
                try {
                    result = zoneController.isSameDevice(primary, device);
                    Logger.debug(LOGTAG, sessionId + " - remoteUnlinkDevice success: " + result);

                    // A false result undoes the unlink timestamp recorded by remoteUnlinkDevice.
                    if (!result) {
                        removeUnlinkTimestamp(device);
                    }
                } catch (DeviceGroup.GroupException e) {
                    Logger.error(LOGTAG, sessionId + " - Exception on RemoteLinkingTask - remoteUnlinkDevice", e);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            result.booleanValue();
        }
    }

    /**
     * The LinkingCounterTask handles the link timeout.  Failed linking requests might not
     * respond, so after the timeout we force an unpair to enable redistribution.
     */
    private class LinkingCounterTask extends PriorityTask<Void, Void, Void> {

        /**
         * Seconds already counted; starts at the constructor argument so a restored timer resumes
         * from where saveState stopped it.
         */
        private int counter = 0;

        LinkingCounterTask(int counter) {
            this.counter = counter;
        }

        /**
         * Returns the elapsed-seconds count, which saveState stores under "LinkingCounter".
         */
        int getHandler() {
            return counter;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Sleeps one second per pass until cancelled or 60 is reached; an interrupted sleep is
            // swallowed, and the isCancelled check ends the loop after cancel(true).
            while (!isCancelled() && counter < 60) {
                try {
                    Logger.verbose(getModuleName(), "LinkingCounterTask - Thread.sleep: " + counter);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                ++counter;
            }
            return null;
        }

        /**
         * Timeout path: pending ids are dropped and the module unpairs and resets exactly as if
         * every response had arrived.
         */
        @Override
        protected void onPostExecute(Void v) {
            Logger.debug(LOGTAG, "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");

            counter = 0;
            redistLinkProgressDeviceIds.clear();
            stopLinkTimer();

            // Enable re-edit
            unpair();
            resetToWaitingState();
        }
    }

    private class PairingCounterTask extends PriorityTask<Void, Void, Void> {

        private int counter = 0;

        /**
         * The count starts at the argument, so a restored timer resumes from the saved second.
         */
        PairingCounterTask(int counter) {
            this.counter = counter;
        }

        int getHandler() {
            return counter;
        }

        @Override
        protected Void doInBackground(Void... args0) {
            // Same one-second loop as the linking timer, ending at 25 counts.
            while (!isCancelled() && counter < 25) {
                try {
                    Logger.verbose(getModuleName(), "PairingCounterTask - Counter [" + counter + "] Instance [" + SessionModule.this + "]");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                ++counter;
            }
            return null;
        }

        /**
         * On timeout the module unpairs and, for a new setup, returns to primary speaker
         * selection; an existing session goes back to the waiting state. Unlike unpairForPairing,
         * redistActiveInputChannel is kept.
         */
        @Override
        protected void onPostExecute(Void v) {
            Logger.debug(LOGTAG, "Pairing failed [" + sessionId + "], Instance [" + this + "], Object [" + this + "]");

            Toast.makeText(context, R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();

            counter = 0;
            stopPairingTimer();
            unpair();
            selectedInputChannel = null;
            inputChannelList.clear();
            if (remoteSession == null) {
                primaryDevice = null;
                transitionTo(RedistributionState.PRIMARY_SPEAKER_SELECTION_STATE, false);
            } else {
                resetToWaitingState();
            }
        }
    }

    /**
     * The unlink runs only if isCommandAllowed passes; a GroupException is swallowed, so the
     * caller gets no failure signal.
     */
    void unlinkFromPrimary(DeviceGroup aDevice, boolean checkCompatibility) {
        if (isCommandAllowed(aDevice, false, checkCompatibility, SolroviaCommand.SOLROVIA_UNLINK_COMMAND)) {
            try {
                zoneController.unlinkDevice(aDevice, ZoneId.REDISTRIBUTION_ZONE);
            } catch (DeviceGroup.GroupException e) {
            }
        }
    }

    /**
     * Responses count only while linking or starting; in any other state they are logged and
     * ignored. When the last pending id is removed the timeout is cancelled before unpairing so it
     * cannot fire afterwards.
     */
    private void handleLinkUnlinkResponse(String deviceId) {
        Logger.debug(LOGTAG, "Link/Unlink Response received for device [" + deviceId + "] in State [" + moduleState + "]");

        switch (moduleState) {
            // We only unpair from our primary speaker when we have received link/unlink
            // responses for all redistribution linked speakers.
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                redistLinkProgressDeviceIds.remove(deviceId);

                if (redistLinkProgressDeviceIds.size() == 0) {
                    Logger.debug(LOGTAG, "Received Link/Unlink Response for all devices, about to unpair to facilitate re-edit");

                    stopLinkTimer();
                    unpair();
                    resetToWaitingState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * "Take Control" sits on the negative button; the device and command are kept so saveState can
     * rebuild the dialog.
     */
    private void showDeviceInUseDialog(DeviceGroup aDevice, SolroviaCommand aCommand) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Device_In_Use);
        dialogBuilder.setMessage(R.string.Device_In_Use_Verbose);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SessionSearchKeyListener(this));
        dialogBuilder.setPositiveButton(android.R.string.cancel, null);
        dialogBuilder.setNegativeButton(R.string.Take_Control, new SessionDialogClickListener(this, aCommand, aDevice));

        if (takeOverDialog != null) {
            takeOverDialog.dismiss();
        }

        this.dialogDevice = aDevice;
        this.dialogCommand = aCommand;

        takeOverDialog = dialogBuilder.create();
        takeOverDialog.show();
    }

    /**
     * The stop-remote-session command gets its own message; every other command, including null,
     * gets the general update text.
     */
    private void showSpeakerUpdateDialog(DeviceGroup aDevice, UpdateAvailability2 aUpdate, SolroviaCommand aCommand) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Update_Required);
        dialogBuilder.setMessage((aCommand == SolroviaCommand.SOLROVIA_STOP_REMOTE_SESSION_COMMAND) ? R.string.A_Speaker_Update_Is_Needed_For_Close_Button_To_Work : R.string.Update_Required_Verbose);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyBlocker(this));
        dialogBuilder.setPositiveButton(android.R.string.cancel, null);
        dialogBuilder.setNegativeButton(R.string.Update, new UpdateDialogClickListener2(this, aUpdate));

        // The Connect button, which lets the command go ahead without updating, is offered only
        // when a command exists and the update is not mandatory, not a no-longer-supported state
        // and not a recovery update.
        if (aCommand != null && aUpdate != UpdateAvailability2.MANDATORY_UPDATE && aUpdate != UpdateAvailability2.NO_LONGER_SUPPORTED && aUpdate != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY && aUpdate != UpdateAvailability2.RECOVERY_UPDATE) {
            dialogBuilder.setNeutralButton(R.string.Connect, new SessionCommandClickListener(this, aCommand, aDevice));
        }

        //dismiss previous dialog in case we are creating a new one
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        this.dialogDevice = aDevice;
        this.dialogCommand = aCommand;
        this.dialogUpdateType = aUpdate;

        updateDialog = dialogBuilder.create();
        updateDialog.show();
    }

    /**
     * The previous instance is closed first, so at most one group builder update dialog is tracked
     * for saveState.
     */
    private void showUpdateRequiredDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Update_Required);
        dialogBuilder.setMessage(R.string.Update_Required_Add_Remove);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.Update, new SessionUpdateClickListener(this));

        //dismiss previous dialog in case we are creating a new one
        if (groupBuilderUpdateDialog != null) {
            groupBuilderUpdateDialog.dismiss();
        }

        groupBuilderUpdateDialog = dialogBuilder.create();
        groupBuilderUpdateDialog.show();
    }

    /**
     * createMcuUpdateDialog can return null; then the earlier dialog is still closed and the field
     * becomes null, but the dialog device and command are left unchanged.
     */
    private void showMcuUpdateDialog(DeviceGroup aDevice, SolroviaCommand aCommand) {
        AlertDialog dialog = preferences.createMcuUpdateDialog(activity, aDevice, new SpeakerActionClickListener(this, aDevice, aCommand));

        if (mcuUpdateDialog != null) {
            mcuUpdateDialog.dismiss();
        }

        mcuUpdateDialog = dialog;

        if (mcuUpdateDialog != null) {
            this.dialogDevice = aDevice;
            this.dialogCommand = aCommand;
            mcuUpdateDialog.show();
        }
    }

    /**
     * The limit is stored for saveState and formatted into the localized message.
     */
    private void showMaxDevicesDialog(int maxDevices) {
        maxDevicesCount = maxDevices;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Max_Devices_in_Use);
        dialogBuilder.setMessage(String.format(context.getText(R.string.Max_Devices_in_Use_Verbose).toString(), maxDevices));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        if (maxDevicesDialog != null) {
            maxDevicesDialog.dismiss();
        }

        maxDevicesDialog = dialogBuilder.create();
        maxDevicesDialog.show();
    }

    /**
     * Each of these simple dialogs closes its earlier instance before showing, so saveState
     * records the state of one dialog per field.
     */
    private void showSpeakerNotSelectedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(R.string.Speaker_Not_Selected);
        dialogBuilder.setMessage(R.string.Select_At_Least_One_Speaker_For_Redistribution);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyListener(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        if (linkedSpeakerMandatoryDialog != null) {
            linkedSpeakerMandatoryDialog.dismiss();
        }

        linkedSpeakerMandatoryDialog = dialogBuilder.create();
        linkedSpeakerMandatoryDialog.show();
    }

    private void showInputChannelNotSelectedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(R.string.Input_Channel_Not_Selected);
        dialogBuilder.setMessage(R.string.Select_A_Input_Channel_Source_For_Redistribution);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SessionSearchKeyGuard(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        if (inputChannelMandatoryDialog != null) {
            inputChannelMandatoryDialog.dismiss();
        }

        inputChannelMandatoryDialog = dialogBuilder.create();
        inputChannelMandatoryDialog.show();
    }

    /**
     * Shown by handleAddRemoveUnavailable when neither an update nor an empty speaker list
     * explains why add/remove is blocked.
     */
    private void showLimitedToOneSpeakerDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Limited_to_One_Speaker);
        dialogBuilder.setMessage(R.string.Limited_to_One_Speaker_Video_Or_Critical_Listening);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        if (limitedOneSpeakerDialog != null) {
            limitedOneSpeakerDialog.dismiss();
        }

        limitedOneSpeakerDialog = dialogBuilder.create();
        limitedOneSpeakerDialog.show();
    }

    /**
     * If the speaker is capable of receiving a command, then it is compatible and we return true.
     * Otherwise the speaker update dialog is shown.
     */
    private boolean checkCommandCompatibility(DeviceGroup aDevice, SolroviaCommand aCommand) {
        boolean compatible = true;

        // checkPairCompatibility passes a null command, which selects the general message and
        // leaves out the Connect button.
        if (AppSession.needsUpdate(aDevice)) {
            showSpeakerUpdateDialog(aDevice, updateChecker.getUpdateAvailability(aDevice), aCommand);
            compatible = false;
        }

        return compatible;
    }

    /**
     * Without the update check flag every command is allowed.  With it, a device needing an MCU
     * update shows the MCU update dialog, otherwise the speaker compatibility is checked.
     */
    private boolean isCommandAllowed(DeviceGroup aDevice, boolean aGroupAddRemoveFlag, boolean aUpdateCheckFlag, SolroviaCommand aCommand) {
        boolean result;

        if (aUpdateCheckFlag) {
            // A true result from isDeviceEligible means the MCU needs an update, so the command is
            // blocked behind the MCU dialog.
            if (isDeviceEligible(aDevice)) {
                showMcuUpdateDialog(aDevice, aCommand);
                result = false;
            } else {
                result = checkPairCompatibility(aDevice);
            }
        } else {
            result = true;
        }

        return result;
    }

    private boolean checkPairCompatibility(DeviceGroup aDevice) {
        return checkCommandCompatibility(aDevice, null);
    }

    /**
     * Decides on a full card rebuild before updateModuleState replaces remoteSession. It rebuilds
     * for a first session, a type change, redistribution in the waiting state, TV multiroom in the
     * listening state, or a change in usability. For example, a redistribution session that turns
     * inactive with zero devices flips from usable to unusable and forces a rebuild.
     */
    void onSessionChanged(PlayFiSession session) {
        boolean refreshModule =
                remoteSession == null
                        || (remoteSession.getSessionType() != session.getSessionType())
                        || (session.getSessionType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION && moduleState == RedistributionState.WAITING_STATE)
                        || (session.getSessionType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION && moduleState == RedistributionState.LISTENING_STATE)
                        || (((session.getSessionType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION) || (session.getSessionType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION) || (session.getSessionType() == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) && (isSessionUsable(session) != isSessionUsable(remoteSession)));
        // Must run before updateModuleState, which overwrites the id and port snapshot this check
        // compares against.
        if (hasSessionChangedFlag(session))
            dismissDialogs();
        updateModuleState(session);
        refreshModule(refreshModule);
    }

    @Override
    protected boolean isSourceSelected() {
        // True only outside a setup, with a session that isSessionUsable accepts.
        return (!editStatus && remoteSession != null && isSessionUsable(remoteSession));
    }

    @Override
    public String getModuleName() {
        return sessionId;
    }

    @Override
    protected boolean isPlaying() {
        // Reports playing only for the PLAYING state; a null remoteSession would throw here.
        Logger.debug(LOGTAG, "" + sessionId + " weArePlaying - " + remoteSession.getPlaybackState() + ", getGroupBuilderState(): " + getGroupBuilderState());
        return getGroupBuilderState() == GroupBuilderState.EDIT_STATE ? (remoteSession.getPlaybackState() == PlayFiSession.PlaybackState.PLAYING ? true : false) : (remoteSession.getPlaybackState() == PlayFiSession.PlaybackState.PLAYING ? true : false);
    }

    @Override
    protected int getSavedVolume() {
        // The controller's value for this session id, used as the volume to restore.
        return zoneController.getIndexForName(sessionId);
    }

    /**
     * The master volume is the level the controller holds for this session.
     *
     * @return the session's master volume
     */
    @Override
    protected int getMasterVolume() {
        return zoneController.getIndexOfName(sessionId);
    }

    @Override
    void onMenuItemSelected(int id) {
        // During a setup the close entry cancels the setup; otherwise it ends the running remote
        // session.
        if (id == R.id.close_zone_menu) {
            if (editStatus)
                handleCloseZoneMenu();
            else
                handleCloseRemoteSession();
        }
    }

    /**
     * A persistent grouping session first checks the primary's compatibility and, if that passes,
     * resets it. Redistribution stops through stopRedistribution with the update check on.
     * External source turns off its preference and the controller flag, then hands the host any
     * external session that remains.
     */
    private void handleCloseRemoteSession() {
        SessionType sessionType = remoteSession.getSessionType();

        // Need to check master's capability for Grouping based session.
        if (sessionType.isPersistentGrouping()) {
            if (checkCommandCompatibility(primaryDevice, SolroviaCommand.SOLROVIA_STOP_REMOTE_SESSION_COMMAND)) {
                setLoadingFlag(true);
                explicitModuleClose = false;
            }
        } else if (sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION) {
            stopRedistribution(remoteSession.getMaster(), true);
            checkCompatibility = true;
        } else if (sessionType == SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION) {
            preferences.setBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false);
            zoneController.setExternalSourceEnabled(false);
            if (zoneController.getExternalSourceSession() != null) {
                moduleHost.updatePlayback(zoneController.getExternalSourceSession());
            }
        }
    }

    boolean isPlaybackControlsShown() {
        return playbackControlsShown;
    }

    boolean isEditing() {
        return editStatus;
    }

    RedistributionState getModuleState() {
        return moduleState;
    }

    int getColorIndex() {
        return colorIndex;
    }

    PlayFiSession getRemoteSession() {
        return remoteSession;
    }

    @Override
    protected void onMasterVolumeChanged(int volume) {
        super.onMasterVolumeChanged(volume);

        Logger.debug(LOGTAG, "onMasterVolumeChanged Volume [" + volume + "] Session Id [" + sessionId + "] Instance [" + this + "]");

        // The new level is sent to the controller under this session id.
        zoneController.setStringInt(sessionId, volume);
    }

    /**
     * Streaming types follow isControllable, except while a transition runs and the session is not
     * controllable: there the result stays true. For example, transitionActive true and
     * controllable false keeps it true. Line-in and video types are never available here.
     */
    @Override
    protected boolean isDeviceAvailable() {
        boolean result = true;

        switch (remoteSession.getSessionType()) {
            case PLAYFI_REMOTE_VOLUME_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
                if ((remoteSession.isControllable() || !transitionActive)) {
                    result = remoteSession.isControllable();
                }
                break;

            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                result = false;
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    protected boolean isForwardEnabled() {
        String sessionName = remoteSession.getSessionName();
        // A session name that maps to no known source falls back to EXTERNAL_STREAMING_MEDIA
        // before the playback rules are looked up.
        MediaSourceType type = (MediaSourceType.fromLabel(sessionName) != null) ? MediaSourceType.fromLabel(sessionName) : MediaSourceType.EXTERNAL_STREAMING_MEDIA;
        SessionType sessionType = remoteSession.getSessionType();
        PlaybackControls nowPlayingInfo = preferences.getNowPlayingInfo(type, true, sessionType);
        return isNextAllowed(remoteSession, nowPlayingInfo);
    }

    @Override
    protected void onVolumeRefreshed() {
        sendMultiroomState();
    }

    @Override
    protected boolean isSavePresetAllowed() {
        return true;
    }

    @Override
    protected boolean isForwardHighlighted() {
        return false;
    }


    /**
     * Passes the controller the index for our zone name together with a level for each device of
     * the session.
     */
    private void sendMultiroomState() {
        // Sends the controller this session's index plus the host setting level of every device in
        // the session, keyed by group id.
        int i = zoneController.getIndexForName(sessionId);
        Map<String, Integer> deviceSet = new HashMap<>();
        for (DeviceGroup dg : remoteSession.getSortedDevices()) {
            int level = zoneController.getHostSetting(sessionId, dg.getGroupId());
            deviceSet.put(dg.getGroupId(), level);
        }

        // Passes this module as the ResultCallback.
        zoneController.requestIntSettings(sessionId, this, i, deviceSet);
    }

    @Override
    protected void onSourceClick(View v) {
        super.onSourceClick(v);
        // Sent over LocalBroadcastManager, so only receivers inside this app see it; the device
        // list cast requires the list from getSortedDevices to be Serializable.
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_source_browser");
        intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", ZoneId.REDISTRIBUTION_ZONE);
        intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);
        intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", remoteSession.getMaster());
        intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", (Serializable) remoteSession.getSortedDevices());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected boolean isVolumeLocked() {
        return true;
    }

    @Override
    protected boolean isPreviousHighlighted() {
        return false;
    }

    @Override
    protected void onFooterClick() {
        super.onFooterClick();
        boolean addRemoveEnabled;
        // The speaker check runs only when the card shows add/remove; other cards open the panel
        // directly.
        addRemoveEnabled = showAddRemove ? canAddRemoveSpeakers() : true;
        if (addRemoveEnabled) {
            Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_add_remove_switch_speaker_panel");
            intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone_devices", (Serializable) remoteSession.getSortedDevices());
            intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone", remoteSession.getMaster());
            intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    protected void onVolumeClick(View v) {
        super.onVolumeClick(v);
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
        intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone_devices", (Serializable) remoteSession.getSortedDevices());
        intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A flagged primary blocks the panel and shows a toast.
     */
    private boolean canAddRemoveSpeakers() {
        if (isFlagged(primaryDevice)) {
            Toast.makeText(context.getApplicationContext(), R.string.Old_Gen_Device_Spotify_Not_Supported, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    final boolean isNotLockedRemotely() {
        // True when the session is not marked local; isPlaybackCommandAllowed disables every
        // playback button otherwise.
        return !remoteSession.getLocal();
    }

    /**
     * A group is flagged when any of its device names maps to the label "1".
     */
    private boolean isFlagged(DeviceGroup deviceGroup) {

        for (String name : deviceGroup.getDeviceNames()) {
            String label = deviceGroup.getLabelByName(name);


            if (label.equals("1")) {
                return true;
            }
        }

        return false;

    }

    private void setModuleState(RedistributionState moduleState) {
        this.moduleState = moduleState;
    }

    /**
     * While editing, both timers are stopped before unpairing so neither fires on a released
     * module.
     */
    void cleanUp() {

        Logger.debug(LOGTAG, "cleanUp Session Id [" + sessionId + "], Edit Status [" + editStatus + "], Instance [" + this + "]");

        if (editStatus) {
            stopPairingTimer();
            stopLinkTimer();
            unpair();
        }

        if (colorIndex != -666) {
            // indexOfColor treats the stored value as a resolved colour and maps it back to its
            // slot in colorUsage before the count drops.
            int tmp = indexOfColor(context, colorIndex);
            colorUsage.set(tmp, colorUsage.get(tmp) - 1);
            colorIndex = -666;
        }

    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // Setup fields are written only during an edit; restoreState reads them only when
        // "RedistEditStatus" is true, so the two key sets must stay in step.
        if (editStatus) {
            outState.putString("SelectedInputChannel", selectedInputChannel);
            outState.putString("RedistPrimaryDeviceName", redistPrimaryDeviceName);

            outState.putStringArrayList("InputChannelList", inputChannelList);
            outState.putSerializable("RedistPrimaryDevice", primaryDevice);
            outState.putSerializable("RedistSession", remoteSession);

            outState.putBoolean("RedistEditStatus", editStatus);
            outState.putStringArrayList("RedistLinkProgressDeviceIds", redistLinkProgressDeviceIds);
            outState.putString("DeviceExternalInput", deviceExternalInput);

            // DeviceGroup is wrapped so the list can be stored as a Parcelable array list.
            ArrayList<PlayFiDeviceWrapper> linkedSpeakers = new ArrayList<>();

            for (DeviceGroup aDevice : selectedSpeakers) {
                linkedSpeakers.add(new PlayFiDeviceWrapper(aDevice));
            }

            outState.putParcelableArrayList("SelectedSpeakersList", linkedSpeakers);

            // The elapsed seconds are saved and the timer stopped; restoreState restarts it from
            // that count so the timeout continues instead of restarting.
            if (pairingTimerTask != null) {
                outState.putInt("PairingCounter", pairingTimerTask.getHandler());
                stopPairingTimer();
            }

            if (linkingTimerTask != null) {
                outState.putInt("LinkingCounter", linkingTimerTask.getHandler());
                stopLinkTimer();
            }

            outState.putStringArrayList("MultiroomLinkingDevices", multiroomLinkingDevices);
            outState.putStringArrayList("MultiroomUnlinkingDevices", multiroomUnlinkingDevices);
            outState.putStringArrayList("MultiroomLinkedDevices", multiroomLinkedDevices);
        }


        outState.putBoolean("SessionCloseStatus", sessionCloseStatus);
        outState.putBoolean("CheckCompatibility", checkCompatibility);
        outState.putBoolean("ExplicitModuleClose", explicitModuleClose);

        outState.putString("RedistSessionActiveInputChannel", redistActiveInputChannel);
        outState.putSerializable("GroupBuilderState", groupBuilderState);

        // The "DialogDevice" and "DialogCommand" keys are shared with the take-over, MCU and
        // device-info blocks below; a later block's write replaces an earlier one.
        if (updateDialog != null) {
            outState.putBoolean("SpeakerNeedsUpdate", updateDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogCommand", dialogCommand);
            outState.putSerializable("DialogUpdateType", dialogUpdateType);
        }

        if (takeOverDialog != null) {
            // restoreState reads exactly this key spelling, so both places must change together.
            outState.putBoolean("TaveOverDevice", takeOverDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogCommand", dialogCommand);
        }

        if (mcuUpdateDialog != null) {
            outState.putBoolean("McuNeedsUpdate", mcuUpdateDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogCommand", dialogCommand);
        }

        if (progressDialog != null) {
            outState.putBoolean("RedistEditProgress", progressDialog.isShowing());
        }

        if (linkedSpeakerMandatoryDialog != null) {
            outState.putBoolean("LinkedSpeakerMandatory", linkedSpeakerMandatoryDialog.isShowing());
        }

        if (inputChannelMandatoryDialog != null) {
            outState.putBoolean("InputChannelMandatory", inputChannelMandatoryDialog.isShowing());
        }

        if (appUpdateDialog != null) {
            outState.putBoolean("AppNeedsUpdate", appUpdateDialog.isShowing());
            outState.putSerializable("DialogDeviceCompatibility", deviceCompatibility);
        }

        if (maxDevicesDialog != null) {
            outState.putBoolean("MaxLinkedDevicesDialog", maxDevicesDialog.isShowing());
            outState.putInt("MaxLinkedDevicesDialogNumber", maxDevicesCount);
        }

        if (deviceInfoDialog != null) {
            outState.putBoolean("DeviceInfo", deviceInfoDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
        }

        if (groupBuilderUpdateDialog != null) {
            outState.putBoolean("GroupBuilderNeedUpdateDialog", groupBuilderUpdateDialog.isShowing());
        }

        if (limitedOneSpeakerDialog != null) {
            outState.putBoolean("LimitedOneSpeakerDialog", limitedOneSpeakerDialog.isShowing());
        }

        if (spotifyDialog != null) {
            outState.putBoolean("SpotifyDialog", spotifyDialog.isDialogShowing());
        }

        if (transferUnsupportedDirectDialog != null) {
            outState.putBoolean("transfer_unsupported_direct_dialog", transferUnsupportedDirectDialog.isShowing());
        }

        if (transferUnsupportedMobileDialog != null) {
            outState.putBoolean("transfer_unsupported_mobile_dialog", transferUnsupportedMobileDialog.isShowing());
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A missing key reads as false, so a Bundle without setup data restores a plain
        // remote-session card.
        sessionCloseStatus = savedInstanceState.getBoolean("SessionCloseStatus");

        editStatus = savedInstanceState.getBoolean("RedistEditStatus");

        if (editStatus) {
            selectedInputChannel = savedInstanceState.getString("SelectedInputChannel");
            redistPrimaryDeviceName = savedInstanceState.getString("RedistPrimaryDeviceName");
            primaryDevice = (DeviceGroup) savedInstanceState.getSerializable("RedistPrimaryDevice");
            Logger.debug(LOGTAG, "restoreModuleState Primary Device [" + primaryDevice + "]");

            remoteSession = (PlayFiSession) savedInstanceState.getSerializable("RedistSession");
            deviceExternalInput = savedInstanceState.getString("DeviceExternalInput");

            ArrayList<String> arrayList = savedInstanceState.getStringArrayList("InputChannelList");
            if (arrayList != null) {
                // A missing list keeps the empty list created with the field.
                inputChannelList = arrayList;
            }

            redistLinkProgressDeviceIds = savedInstanceState.getStringArrayList("RedistLinkProgressDeviceIds");
            ArrayList<PlayFiDeviceWrapper> linkedSpeakers = savedInstanceState.getParcelableArrayList("SelectedSpeakersList");

            if (linkedSpeakers != null) {
                selectedSpeakers.clear();

                for (PlayFiDeviceWrapper aDeviceWrap : linkedSpeakers) {
                    selectedSpeakers.add(aDeviceWrap.device);
                }
            }

            int counter = savedInstanceState.getInt("PairingCounter");
            // The pairing timer resumes only if some time was saved and the zone is not yet
            // paired; if pairing finished meanwhile, onFocusLost handles it as paired.
            if (counter > 0 && !zoneController.isZonePaired(ZoneId.REDISTRIBUTION_ZONE)) {
                startPairingTimer(counter);
            }

            counter = savedInstanceState.getInt("LinkingCounter");

            // A missing linking count reads as 0, so no timeout is restarted.
            if (counter > 0) {
                startLinkingTimer(counter);
            }

            multiroomLinkedDevices = savedInstanceState.getStringArrayList("MultiroomLinkedDevices");

            multiroomLinkingDevices = savedInstanceState.getStringArrayList("MultiroomLinkingDevices");

            multiroomUnlinkingDevices = savedInstanceState.getStringArrayList("MultiroomUnlinkingDevices");


            // Registers for state callbacks again because the setup may still have requests in
            // flight.
            zoneController.registerCallbackHandler(this);
        }


        checkCompatibility = savedInstanceState.getBoolean("CheckCompatibility");
        explicitModuleClose = savedInstanceState.getBoolean("ExplicitModuleClose");

        redistActiveInputChannel = savedInstanceState.getString("RedistSessionActiveInputChannel");
        groupBuilderState = (GroupBuilderState) savedInstanceState.getSerializable("GroupBuilderState");

        // Each flag records whether that dialog was showing at save time; each show call below
        // builds a new dialog from the stored arguments.
        boolean updateDeviceShowing = savedInstanceState.getBoolean("SpeakerNeedsUpdate");
        boolean takeOverDeviceShowing = savedInstanceState.getBoolean("TaveOverDevice");
        boolean mcuUpdateShowing = savedInstanceState.getBoolean("McuNeedsUpdate");
        boolean linkedSpeakerMandatoryShowing = savedInstanceState.getBoolean("LinkedSpeakerMandatory");
        boolean inputChannelMandatoryShowing = savedInstanceState.getBoolean("InputChannelMandatory");

        boolean appNeedsUpdateShowing = savedInstanceState.getBoolean("AppNeedsUpdate");
        boolean editProgressShowing = savedInstanceState.getBoolean("RedistEditProgress");
        boolean maxDeviceages = savedInstanceState.getBoolean("MaxLinkedDevicesDialog");
        int maxDevices = savedInstanceState.getInt("MaxLinkedDevicesDialogNumber");
        boolean deviceInfoShowing = savedInstanceState.getBoolean("DeviceInfo");
        boolean groupBuilderUpdateShowing = savedInstanceState.getBoolean("GroupBuilderNeedUpdateDialog");
        boolean limitedOneSpeakerShowing = savedInstanceState.getBoolean("LimitedOneSpeakerDialog");
        boolean spotifyDialogShowing = savedInstanceState.getBoolean("SpotifyDialog");
        boolean transferUnsupportedDirectDialogShowing = savedInstanceState.getBoolean("transfer_unsupported_direct_dialog");
        boolean transferUnsupportedMobileDialogShowing = savedInstanceState.getBoolean("transfer_unsupported_mobile_dialog");

        if (updateDeviceShowing) {
            DeviceGroup aDevice = (DeviceGroup) savedInstanceState.getSerializable("DialogDevice");
            SolroviaCommand aCommand = (SolroviaCommand) savedInstanceState.getSerializable("DialogCommand");
            UpdateAvailability2 updateType = (UpdateAvailability2) savedInstanceState.getSerializable("DialogUpdateType");
            showSpeakerUpdateDialog(aDevice, updateType, aCommand);
        }
        if (takeOverDeviceShowing) {
            DeviceGroup aDevice = (DeviceGroup) savedInstanceState.getSerializable("DialogDevice");
            SolroviaCommand aCommand = (SolroviaCommand) savedInstanceState.getSerializable("DialogCommand");
            showDeviceInUseDialog(aDevice, aCommand);
        }

        if (mcuUpdateShowing) {
            DeviceGroup aDevice = (DeviceGroup) savedInstanceState.getSerializable("DialogDevice");
            SolroviaCommand aCommand = (SolroviaCommand) savedInstanceState.getSerializable("DialogCommand");
            showMcuUpdateDialog(aDevice, aCommand);
        }

        if (appNeedsUpdateShowing) {
            DeviceGroup.CompatibilityState deviceCompatibility = (DeviceGroup.CompatibilityState) savedInstanceState.getSerializable("DialogDeviceCompatibility");
            showDeviceNotCompatibleDialog(deviceCompatibility);
        }

        if (linkedSpeakerMandatoryShowing) {
            showSpeakerNotSelectedDialog();
        }

        if (inputChannelMandatoryShowing) {
            showInputChannelNotSelectedDialog();
        }

        if (editProgressShowing) {
            showSessionBeingEditedDialog();
        }

        if (maxDeviceages) {
            showMaxDevicesDialog(maxDevices);
        }

        if (deviceInfoShowing) {
            DeviceGroup aDevice = (DeviceGroup) savedInstanceState.getSerializable("DialogDevice");
            showDeviceInfoDialog(aDevice);
        }

        if (groupBuilderUpdateShowing) {
            showUpdateRequiredDialog();
        }

        if (limitedOneSpeakerShowing) {
            showLimitedToOneSpeakerDialog();
        }

        if (spotifyDialogShowing) {
            showSpotifyDialog();
        }

        if (transferUnsupportedDirectDialogShowing) {
            showTransferUnsupportedDirectDialog();
        }

        if (transferUnsupportedMobileDialogShowing) {
            showTransferUnsupportedMobileDialog();
        }
    }

    /**
     * Only the two pair commands pass, and only when isCommandAllowed agrees. The module claims
     * the registry and subscribes before the pair request, and the 25-second timeout starts first
     * so a request that never answers still ends the attempt.
     */
    void pairDevice(DeviceGroup aDevice, boolean aGroupAddRemoveFlag, boolean aUpdateCheckFlag, SolroviaCommand aCommand) {
        if ((aCommand == SolroviaCommand.SOLROVIA_PAIR_COMMAND || aCommand == SolroviaCommand.SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL) && isCommandAllowed(aDevice, aGroupAddRemoveFlag, aUpdateCheckFlag, aCommand)) {
            editStatus = true;
            sessionStore.setZoneName(sessionId);
            zoneController.addSubscriber((EventListener) this);
            redistPrimaryDeviceName = aDevice.getGroupLabel();
            startPairingTimer(0);

            try {
                Logger.debug(LOGTAG, "Pair with Device [" + aDevice.getGroupLabel() + "] ID [" + aDevice.getGroupId() + "] Command [" + aCommand + "] Module [" + aDevice.getFirstDeviceLabel() + "] Caprica " + aDevice.getLowestRankedName() + "] Product [" + aDevice.getFirstDisplayName() + "] Partner [" + aDevice.getFirstAddress() + "]");

                // The plain pair command saves the speaker's current input for selectInputChannel
                // and then switches it to line-in; the without-cancel variant uses
                // setLineInSource.
                if (aCommand == SolroviaCommand.SOLROVIA_PAIR_COMMAND) {
                    // Save the current input source for later
                    deviceExternalInput = zoneController.getExternalInput(aDevice);
                    zoneController.setDeviceSource(aDevice, ChannelKind.LINE_IN);
                } else {
                    zoneController.setLineInSource(aDevice);
                }
            } catch (DeviceGroup.GroupException e) {
            }

            setModuleState(RedistributionState.PAIRING_IN_PROGRESS_STATE);
        }
    }

    /**
     * The link request goes out only if the update checks pass; failures are swallowed.
     */
    void linkDevice(DeviceGroup aDevice, boolean aGroupAddRemoveFlag, boolean aUpdateCheckFlag) {
        if (isCommandAllowed(aDevice, aGroupAddRemoveFlag, aUpdateCheckFlag, SolroviaCommand.SOLROVIA_LINK_COMMAND)) {
            try {
                zoneController.linkDevice(aDevice, ZoneId.REDISTRIBUTION_ZONE);
            } catch (DeviceGroup.GroupException e) {
            }
        }
    }

    /**
     * Acts on the unpair and stop commands only, then always asks the host to close this module
     * and stores the device, command and flag.
     */
    private void applyCommand(DeviceGroup aDevice, boolean aGroupAddRemoveFlag, SolroviaCommand aCommand) {
        switch (aCommand) {
            case SOLROVIA_UNPAIR_COMMAND:
                unpair();
                break;
            case SOLROVIA_STOP_REDISTRIBUTION:
                stopRedistribution(aDevice, aGroupAddRemoveFlag);
                break;
            default:
                break;
        }

        moduleHost.onModuleClosed(getModuleName());
        this.dialogDevice = aDevice;
        this.dialogCommand = aCommand;
        this.checkCompatibility = aGroupAddRemoveFlag;
    }

    /**
     * Registers for state callbacks so STATE_REDISTRIBUTION_STOP_SUCCEED or _FAILED reaches
     * onStateChanged; setting sessionCloseStatus marks the stop as requested by this module.
     */
    void stopRedistribution(DeviceGroup aDevice, boolean aUpdateCheckFlag) {
        if (isCommandAllowed(aDevice, false, aUpdateCheckFlag, SolroviaCommand.SOLROVIA_STOP_REDISTRIBUTION)) {
            try {
                zoneController.registerCallbackHandler(this);
                zoneController.requestStopRedistribution(aDevice);
                sessionCloseStatus = true;
            } catch (DeviceGroup.GroupException e) {
            }
        }
    }

    /**
     * Checked in order: an update need wins over an empty speaker list, and the one-speaker limit
     * is the fallback.
     */
    private void handleAddRemoveUnavailable(boolean needsUpdate, boolean noSpeakers) {
        if (needsUpdate) {
            showUpdateRequiredDialog();
        } else if (noSpeakers) {
            Toast.makeText(context.getApplicationContext(), R.string.Add_Remove_No_Speakers, Toast.LENGTH_LONG).show();
        } else {
            showLimitedToOneSpeakerDialog();
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Both arguments are ignored; any result redraws the card and resends the multiroom state.
     */
    @Override
    public void onResult(String errorMessage, String errorString) {
        refreshModule(false);
        sendMultiroomState();
    }

    @Override
    public void onModuleCreated() {

        Logger.debug(LOGTAG, "pauseModule Session Id [" + sessionId + "] Instance [" + this + "]");

        // Pauses the controller session for this id, passing this module as callback, and then
        // subscribes to events.
        zoneController.pauseSession(sessionId, this);
        zoneController.addSubscriber((EventListener) this);

    }

    @Override
    public void onFocusLost() {
        Logger.debug(LOGTAG, "resumeModule Session Id [" + sessionId + "] Instance [" + this + "]");
        // themeId is read before getThemeResId stores the new theme, so the card is rebuilt only
        // when the theme changed since the last call.
        refreshModule(themeId != getThemeResId());

        // Events may have been missed while the module was away, so each in-progress state polls
        // the controller to catch up.
        if (editStatus) {
            zoneController.addSubscriber((EventListener) this);
            Logger.debug(LOGTAG, "resumeModule Moving to state [" + moduleState + "]");
            transitionTo(moduleState, false);
            switch (moduleState) {
                case PAIRING_IN_PROGRESS_STATE:
                    if (zoneController.isZonePaired(ZoneId.REDISTRIBUTION_ZONE)) {
                        onPaired();
                    }
                    break;
                case LINK_UNLINK_IN_PROGRESS_STATE:
                    // These controller results are Boolean with null meaning no result yet; on
                    // null the module stays in its in-progress state.
                    Boolean res;
                    // checkStateOnResume returns false after dismissing the module, so pending
                    // responses are replayed only for a live, still-paired zone.
                    if (checkStateOnResume() && zoneController.isZonePaired(ZoneId.REDISTRIBUTION_ZONE)) {
                        handleMultiroomPending();
                    }
                    break;
                case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
                    if (checkStateOnResume() && zoneController.isZonePaired(ZoneId.REDISTRIBUTION_ZONE)) {
                        res = zoneController.getAutoStandby();
                        if (res != null) {
                            if (res) {
                                onChannelSwitchSucceeded();
                            } else {
                                showChannelSwitchFailed();
                            }
                        }
                    }
                    break;
                case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                    if (checkStateOnResume() && zoneController.isZonePaired(ZoneId.REDISTRIBUTION_ZONE)) {
                        handleMultiroomPending();
                        res = zoneController.getAutoPowerOn();
                        if (res != null) {
                            if (res) {
                                onStartRedistributionSucceeded();
                            } else {
                                onStartRedistributionFailed();
                            }
                        }
                    }
                    break;
                case INPUT_SOURCE_SET_PROGRESS_STATE:
                    // Needs primaryDevice set; the stored result for its group id decides success
                    // or failure of setting the input source.
                    res = zoneController.getBooleanSetting(primaryDevice.getGroupId());
                    if (res != null) {
                        if (res) {
                            onInputSourceSetSucceeded();
                        } else {
                            onInputSourceSetFailed();
                        }
                    }
                    break;
                case INPUT_CHANNEL_SELECTION_STATE:
                case LINKED_SPEAKER_SELECTION_STATE:
                    // Only checks whether the zone ended while away; the selection screens need no
                    // result.
                    checkStateOnResume();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void restoreMasterVolume() {
        super.restoreMasterVolume();
        Logger.debug(LOGTAG, "setMasterVolumeLevelToItsPreviousLevel Session Id [" + sessionId + "] Instance [" + this + "]");

        // Asks the controller to put this session's master volume back to its earlier level.
        zoneController.setMasterVolume(sessionId);
    }

    /**
     * Tears the module down: stops the pairing timer and dismisses all dialogs.  When the bridge is
     * destroyed, the module of the primary device is closed as well.
     *
     * @param destroyBridge whether the bridge is destroyed
     */
    @Override
    public void removeFocus(boolean destroyBridge) {
        super.removeFocus(destroyBridge);

        Logger.debug(LOGTAG, "destroyModule Session Id [" + sessionId + "] Instance [" + this + "]");

        // Set first so onEvent ignores anything arriving during teardown.
        destroyed = true;
        zoneController.setCallbackHandler(this);

        // Only the pairing timer is stopped here; the linking timer is left running.
        stopPairingTimer();
        dismissDialogs();

        if (linkedSpeakerMandatoryDialog != null) {
            linkedSpeakerMandatoryDialog.dismiss();
            linkedSpeakerMandatoryDialog = null;
        }

        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (takeOverDialog != null) {
            takeOverDialog.dismiss();
            takeOverDialog = null;
        }

        if (mcuUpdateDialog != null) {
            mcuUpdateDialog.dismiss();
            mcuUpdateDialog = null;
        }

        if (inputChannelMandatoryDialog != null) {
            inputChannelMandatoryDialog.dismiss();
            inputChannelMandatoryDialog = null;
        }

        if (appUpdateDialog != null) {
            appUpdateDialog.dismiss();
            appUpdateDialog = null;
        }

        if (deviceInfoDialog != null) {
            deviceInfoDialog.dismiss();
            deviceInfoDialog = null;
        }

        if (groupBuilderUpdateDialog != null) {
            groupBuilderUpdateDialog.dismiss();
            groupBuilderUpdateDialog = null;
        }

        if (limitedOneSpeakerDialog != null) {
            limitedOneSpeakerDialog.dismiss();
            limitedOneSpeakerDialog = null;
        }

        if (spotifyDialog != null) {
            spotifyDialog.dismiss();
            spotifyDialog = null;
        }

        if (transferUnsupportedDirectDialog != null) {
            transferUnsupportedDirectDialog.dismiss();
            transferUnsupportedDirectDialog = null;
        }

        if (transferUnsupportedMobileDialog != null) {
            transferUnsupportedMobileDialog.dismiss();
            transferUnsupportedMobileDialog = null;
        }

        // When the bridge goes away, the primary's module is closed only for a setup or for TV
        // multiroom and Windows video sessions.
        if (destroyBridge && primaryDevice != null) {
            SessionType remoteSessionType = (remoteSession == null) ? null : remoteSession.getSessionType();
            if (editStatus || remoteSessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION || remoteSessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
                moduleHost.onModuleClosed(primaryDevice.getGroupId());
            }
        }
    }

    @Override
    protected int getThemeResId() {
        // Every listed session type maps to the same default, so any remote session yields
        // Theme_ZoneModule; only a setup without a session takes the theme of its current state.
        themeId = R.style.Theme_ZoneModule;

        if (remoteSession != null) {
            switch (remoteSession.getSessionType()) {

                case PLAYFI_REMOTE_VOLUME_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                    themeId = R.style.Theme_ZoneModule;
                    break;
                default:
                    break;
            }
        } else if (editStatus) {
            themeId = moduleState.getThemeId();
        }

        return themeId;
    }

    @Override
    public String toString() {
        String sessionType = remoteSession != null ? "" + remoteSession.getSessionType() : "";
        return super.toString() + " Type : " + sessionType;
    }

    @Override
    protected boolean isMusicServiceReady() {
        // Readiness is decided by whether the previous-track command is allowed for the session's
        // source.
        String sessionName = remoteSession.getSessionName();
        MediaSourceType type = (MediaSourceType.fromLabel(sessionName) != null) ? MediaSourceType.fromLabel(sessionName) : MediaSourceType.EXTERNAL_STREAMING_MEDIA;
        SessionType sessionType = remoteSession.getSessionType();
        PlaybackControls nowPlayingInfo = preferences.getNowPlayingInfo(type, true, sessionType);
        return isPreviousAllowed(remoteSession, nowPlayingInfo);
    }

    /**
     * The callback is registered before connecting so the first response is not missed; a failure
     * returns the user to source speaker selection.
     */
    private void attachToDevice(DeviceGroup aDevice) {
        try {
            zoneController.registerCallbackHandler(this);
            zoneController.connectDevice(aDevice);
        } catch (DeviceGroup.GroupException e) {
            Logger.error(LOGTAG, sessionId + " - attachToDevice failed", e);
            Toast.makeText(context, "Unable to connect to speaker, please retry", Toast.LENGTH_SHORT).show();
            goToSourceSpeakerSelection();
        }
    }

    @Override
    protected SessionType getSessionType() {
        // A module without a remote session reports itself as a local session.
        if (remoteSession != null)
            return remoteSession.getSessionType();
        else
            return SessionType.PLAYFI_LOCAL_SESSION;
    }

    /**
     * && binds tighter than ||, so the result is true for any known source other than
     * NO_MUSIC_SOURCE, or for any listed session type whatever the source; for example AirPlay 2
     * with NO_MUSIC_SOURCE still returns true.
     */
    private boolean hasControlSource(MediaSourceType type, SessionType sessionType) {
        return (type != null
                && type != MediaSourceType.NO_MUSIC_SOURCE || sessionType == SessionType.PLAYFI_ALEXA_AVS_SESSION
                || sessionType == SessionType.PLAYFI_ALEXA_3PDA_SESSION || sessionType == SessionType.PLAYFI_QPLAY_DMR_SESSION
                || sessionType == SessionType.PLAYFI_DMR_SESSION || sessionType == SessionType.PLAYFI_AIRPLAY2_SESSION
                || sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION || sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION
                || sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION || sessionType == SessionType.PLAYFI_GOOGLE_CAST_SESSION);
    }

    @Override
    boolean isTransferMenuVisible() {
        return false;
    }

    private void refreshModule(boolean setupRequired) {
        refreshView(setupRequired, false);
    }

    /**
     * Only the selection states have a target; in-progress and other states are ignored, and the
     * flag matters only for linked speaker selection.
     */
    private void transitionTo(RedistributionState state, boolean addLinkableSpeakers) {
        switch (state) {
            case INPUT_CHANNEL_SELECTION_STATE:
                goToInputChannelSelection();
                break;
            case LINKED_SPEAKER_SELECTION_STATE:
                goToLinkedSpeakerSelection(addLinkableSpeakers);
                break;
            case PRIMARY_SPEAKER_SELECTION_STATE:
                goToPrimarySpeakerSelection();
                break;
            case INPUT_SOURCE_SELECTION_STATE:
                goToInputSourceSelection();
                break;
            case SOURCE_SPEAKER_SELECTION_STATE:
                goToSourceSpeakerSelection();
                break;
            case DESTINATION_SPEAKER_SELECTION_STATE:
                goToDestinationSpeakerSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the session and snapshots its id and port; the session must have a master, since
     * later refreshes read it.
     */
    private void updateModuleState(PlayFiSession session) {
        remoteSession = session;
        primaryDevice = remoteSession.getMaster();
        primaryDeviceId = remoteSession.getSessionId();
        primaryDeviceIndex = remoteSession.getPort();

        Logger.debug(LOGTAG, "updateModuleState Primary Device [" + primaryDevice + "]");

        redistActiveInputChannel = remoteSession.getTitle();
        sessionId = remoteSession.getUdn();
        SessionType sessionType = session.getSessionType();

        // A discovered line-in or video session is marked DISCOVERED_STATE only outside a setup,
        // so an ongoing edit keeps its step.
        if (!editStatus && (sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION || sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION || sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) {
            moduleState = RedistributionState.DISCOVERED_STATE;
        }

        // The group builder state is set only once; a later session with a different type does not
        // reset it.
        if ((sessionType.getPlayable() || sessionType == SessionType.PLAYFI_QPLAY_DMR_SESSION || sessionType == SessionType.PLAYFI_AIRPLAY2_SESSION || sessionType == SessionType.PLAYFI_GOOGLE_CAST_SESSION) && groupBuilderState == null) {
            groupBuilderState = GroupBuilderState.CONTROL_STATE;
        }

    }

    private GroupBuilderState getGroupBuilderState() {
        return groupBuilderState;
    }

    /**
     * Incompatible SDK and no-longer-supported cases get specific texts, every other state the
     * generic one; the state is kept so saveState can restore the dialog.
     */
    private void showDeviceNotCompatibleDialog(DeviceGroup.CompatibilityState aError) {
        int statementId;

        switch (aError) {
            case INCOMPATIBLE_SDK_NEEDS_UPDATE:
                statementId = R.string.Please_Update_Application_To_Latest_Version;
                break;
            case INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED:
                statementId = R.string.Device_No_Longer_Supported_By_This_App_Version;
                break;
            default:
                statementId = R.string.Device_Not_Compatible;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Device_Not_Compatible);
        dialogBuilder.setMessage(statementId);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SessionSearchKeyGuard(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        if (appUpdateDialog != null) {
            appUpdateDialog.dismiss();
        }


        this.deviceCompatibility = aError;

        appUpdateDialog = dialogBuilder.create();
        appUpdateDialog.show();
    }

    private List<PlayFiSession> getRedistributionSessions() {

        // The controller fills all of these holders, but only the list in the first reference is
        // returned, and it may be null.
        TreeMap<String, PlayFiSession> currentZone = new TreeMap<>();
        AtomicReference<List<PlayFiSession>> cclSessionAtomicReference = new AtomicReference<List<PlayFiSession>>();
        AtomicReference<List<PlayFiSession>> dlnaLocalSessionAtomicReference = new AtomicReference<List<PlayFiSession>>();
        AtomicReference<List<PlayFiSession>> dlnaRemoteSessionAtomicReference = new AtomicReference<List<PlayFiSession>>();
        AtomicReference<List<PlayFiSession>> dlnaPrimarySessionAtomicReference = new AtomicReference<List<PlayFiSession>>();

        zoneController.getSessionUpdates(currentZone, cclSessionAtomicReference, dlnaLocalSessionAtomicReference,
                dlnaRemoteSessionAtomicReference, dlnaPrimarySessionAtomicReference);
        return cclSessionAtomicReference.get();
    }

    private void handleMultiroomPending() {
        // Replays every id the controller returns from these two lists through
        // handleLinkUnlinkResponse, emptying the pending list as if the events had arrived.
        List<String> multiroomLinkingDevices = zoneController.getAllNames();
        List<String> multiroomUnlinkingDevices = zoneController.getPlaylistNames();
        for (String devcieId : multiroomLinkingDevices) {
            handleLinkUnlinkResponse(devcieId);
        }
        for (String unlinkDeviceId : multiroomUnlinkingDevices) {
            handleLinkUnlinkResponse(unlinkDeviceId);
        }
    }

    private void handleCloseZoneMenu() {
        boolean isRemote = (remoteSession != null);
        // The in-progress and selection steps of a line-in setup unpair (or stop a remote
        // session); the waiting state stops redistribution on the primary; the multiroom steps and
        // listening close the module.
        switch (moduleState) {
            case PAIRING_IN_PROGRESS_STATE:
            case INPUT_CHANNEL_SELECTION_STATE:
            case LINKED_SPEAKER_SELECTION_STATE:
            case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                if (isRemote) {
                    stopRedistribution(remoteSession.getMaster(), false);
                    checkCompatibility = false;
                } else {
                    applyCommand(null, false, SolroviaCommand.SOLROVIA_UNPAIR_COMMAND);
                }
                break;

            case WAITING_STATE:
                if (isRemote) {
                    stopRedistribution(remoteSession.getMaster(), false);
                    checkCompatibility = false;
                } else
                    applyCommand(primaryDevice, false, SolroviaCommand.SOLROVIA_STOP_REDISTRIBUTION);
                break;

            case INPUT_SOURCE_SET_PROGRESS_STATE:
            case PRIMARY_SPEAKER_SELECTION_STATE:
            case INPUT_SOURCE_SELECTION_STATE:
            case SOURCE_SPEAKER_SELECTION_STATE:
            case DESTINATION_SPEAKER_SELECTION_STATE:
            case INPUT_SOURCE_FETCH_PROGRESS_STATE:
            case LISTENING_STATE:
                // A new setup with all three multiroom lists empty closes straight away; otherwise
                // the primary is reset with the conflict flag first and the close is marked
                // explicit.
                if (!isRemote && multiroomLinkedDevices.size() <= 0 && multiroomUnlinkingDevices.size() <= 0 && multiroomLinkingDevices.size() <= 0) {
                    moduleHost.onModuleClosed(getModuleName());
                } else {
                    setLoadingFlag(true);
                    moduleHost.onModuleClosed(getModuleName());
                    explicitModuleClose = true;
                }

                zoneController.setCallbackHandler(this);
                break;

            default:
                break;
        }
    }

    void setLoadingFlag(boolean remoteWithConflict) {
        try {
            zoneController.resetDevice(primaryDevice);

            // sessionCloseStatus is set only after resetDevice returned without a GroupException.
            if (remoteWithConflict)
                sessionCloseStatus = true;

        } catch (DeviceGroup.GroupException e) {
        }
    }

    /**
     * Dismisses the module when the redistribution zone ended while we were paused.
     *
     * @return false if the module was dismissed, true otherwise
     */
    private boolean checkStateOnResume() {
        // Reads the last event the controller kept for the zone; a null or unlisted event leaves
        // the module alive and returns true.
        ControllerEvent path = zoneController.getZoneSource(ZoneId.REDISTRIBUTION_ZONE);
        Logger.debug(LOGTAG, "checkStateOnResume - State [" + path + "]");

        if (path != null) {
            String key = getModuleName();
            switch (path) {
                case STATE_UNPAIRED:
                    onStateUnpaired();
                    return false;
                case POWER_OFF:
                    dismissPowerOff(key);
                    return false;
                case TAKEN_OVER_MCU:
                    dismissTakenOverMcu(key);
                    return false;
                case TAKEN_OVER:
                    dismissTakenOver(key);
                    return false;
                case REDISTRIBUTION_STOPPED:
                    dismissRedistributionStopped(key);
                    return false;
                case COMMUNICATION_LOST:
                    dismissCommunicationLost(key);
                    return false;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * The communication loss notice goes to the host before the module closes.
     */
    private void dismissCommunicationLost(String key) {
        moduleHost.onCommunicationLost(key);
        moduleHost.onModuleClosed(key);
    }

    private void dismissRedistributionStopped(String key) {
        moduleHost.onModuleClosed(key);
        // The stopped notice is skipped when this module asked for the stop itself.
        if (!sessionCloseStatus)
            moduleHost.onRedistributionStopped(key);
    }

    private void dismissTakenOver(String key) {
        moduleHost.showToast(key);
        moduleHost.onModuleClosed(key);
    }

    private void dismissTakenOverMcu(String key) {
        moduleHost.onModuleClosed(key);
    }

    private void dismissPowerOff(String name) {
        String message = context.getText(R.string.Speaker) + " " + context.getText(R.string.Power_Transition_End_Message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        moduleHost.onModuleClosed(name);
    }

    private boolean hasSessionChangedFlag(PlayFiSession session) {
        // TextUtils.equals treats two nulls as equal; a changed id or a changed port both count as
        // a new session.
        return !TextUtils.equals(session.getSessionId(), primaryDeviceId) || session.getPort() != primaryDeviceIndex;
    }

    /**
     * External source is never usable; redistribution is usable when active or when it still lists
     * devices, e.g. inactive with zero devices returns false; every other type is usable.
     */
    private boolean isSessionUsable(PlayFiSession session) {
        SessionType sessionType = session.getSessionType();

        return sessionType != SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION &&
                (sessionType != SessionType.PLAYFI_REDISTRIBUTION_SESSION
                        || session.getActive() || session.getSortedDevices().size() != 0);
    }

    private boolean isDeviceEligible(DeviceGroup aDevice) {
        boolean needUpdate = false;

        if (preferences.isMcuUpdateNeeded(aDevice)) {
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * Linear search for the slot whose resolved colour equals the value; with no match the result
     * equals the number of colour ids.
     */
    private static int indexOfColor(Context context, int color) {
        int pos = 0;

        for (Integer i : ListItemRules.iconColorIds) {
            if (ContextCompat.getColor(context, i) == color)
                break;
            pos++;
        }
        return pos;
    }

    /**
     * Collections.min finds the lowest count and indexOf takes its first slot, so ties go to the
     * lowest index. With counts [1, 0, 0, 2], slot 1 is picked, counts become [1, 1, 0, 2], and
     * the resolved colour of slot 1 is returned.
     */
    static int allocateColor(Context context) {
        int availableColority = colorUsage.indexOf(Collections.min(colorUsage));
        colorUsage.set(availableColority, colorUsage.get(availableColority) + 1);
        return ContextCompat.getColor(context, ListItemRules.iconColorIds.get(availableColority));
    }

    @Override
    public void onStateChanged(OperationState aState, String aName) {
        switch (aState) {
            case STATE_REDISTRIBUTION_STOP_SUCCEED:
                zoneController.setCallbackHandler(this);
                break;
            case STATE_REDISTRIBUTION_STOP_FAILED:
                Toast.makeText(context, "Stop Redistribution failed", Toast.LENGTH_SHORT).show();
                zoneController.setCallbackHandler(this);
                break;

            case STATE_TV_MULTIROOM_CONNECT_SUCCEED:
                // Input source results count only during a setup waiting in
                // INPUT_SOURCE_SET_PROGRESS_STATE; in any other state they are ignored.
                if (editStatus && moduleState == RedistributionState.INPUT_SOURCE_SET_PROGRESS_STATE)
                    onInputSourceSetSucceeded();
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                if (editStatus && moduleState == RedistributionState.INPUT_SOURCE_SET_PROGRESS_STATE)
                    onInputSourceSetSucceeded();
                break;

            case STATE_TV_MULTIROOM_CONNECT_FAILED:
                // A failed connect always drops the device from the linking list during a setup,
                // and additionally fails the input source step when that step is pending.
                if (editStatus) {
                    multiroomLinkingDevices.remove(aName);
                    if (moduleState == RedistributionState.INPUT_SOURCE_SET_PROGRESS_STATE)
                        onInputSourceSetFailed();
                }
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
                if (editStatus && moduleState == RedistributionState.INPUT_SOURCE_SET_PROGRESS_STATE)
                    onInputSourceSetFailed();
                break;
            case STATE_TV_MULTIROOM_DISCONNECT_FAILED:
                if (editStatus)
                    multiroomUnlinkingDevices.remove(aName);
                break;

            case STATE_RTC_PLAY_SUCCEED:
            case STATE_RTC_PAUSE_SUCCEED:
            case STATE_RTC_NEXT_TRACK_SUCCEED:
            case STATE_RTC_PREVIOUS_TRACK_SUCCEED:
            case STATE_RTC_REPEAT_SUCCEED:
            case STATE_RTC_SHUFFLE_SUCCEED:
                Logger.debug(LOGTAG, "Command [" + aState + "] Succeed [" + this + "]");
                break;

            case STATE_RTC_PAUSE_FAILED:
            case STATE_RTC_PLAY_FAILED:
            case STATE_RTC_NEXT_TRACK_FAILED:
            case STATE_RTC_PREVIOUS_TRACK_FAILED:
            case STATE_RTC_REPEAT_FAILED:
            case STATE_RTC_SHUFFLE_FAILED:
                Logger.debug(LOGTAG, "Command [" + aState + "] Failed [" + this + "]");
                // A failed playback command redraws the card with resume set, so the buttons
                // reflect the session again.
                refreshView(false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(ControllerEvent aPath, String aDeviceName, ZoneId aZoneName) {
        if (destroyed) {
            return;
        }
        // The owner branch runs only for redistribution-zone events while the registry names this
        // session; after resetToWaitingState clears the registry, equalsIgnoreCase(null) is false
        // and events take the list branch below.
        if (aZoneName == ZoneId.REDISTRIBUTION_ZONE && sessionId.equalsIgnoreCase(sessionStore.getZoneName())) {
            String name = getModuleName();
            switch (aPath) {
                case COMMUNICATION_LOST:
                    Logger.debug(LOGTAG, "Communication Lost, Dismiss Redistribution Module [" + aPath + "]");
                    dismissCommunicationLost(name);
                    break;
                case POWER_OFF:
                    Logger.debug(LOGTAG, "Speaker Powered Off, Dismiss Redistribution Module [" + aPath + "]");
                    dismissPowerOff(name);
                    break;
                case STATE_UNPAIRED:
                    onStateUnpaired();
                    break;
                case TAKEN_OVER_MCU:
                    Logger.debug(LOGTAG, "Redistribution stopped by MCU, Dismiss Redistribution Module [" + aPath + "]");
                    dismissTakenOverMcu(name);
                    break;
                case TAKEN_OVER:
                    Logger.debug(LOGTAG, "Speaker Taken Over, Dismiss Redistribution Module [" + aPath + "]");
                    dismissTakenOver(name);
                    break;
                case REDISTRIBUTION_STOPPED:
                    Logger.debug(LOGTAG, "Redistribution stopped, Dismiss Redistribution Module [" + aPath + "]");
                    dismissRedistributionStopped(name);
                    break;
                case STATE_PAIRED:
                    // The host is notified first, then onPaired stops the timeout and moves on to
                    // channel selection.
                    moduleHost.onSessionsRemovedLocation(ZoneId.REDISTRIBUTION_ZONE);
                    onPaired();
                    break;
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED:
                    onChannelSwitchSucceeded();
                    break;
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED:
                    showChannelSwitchFailed();
                    break;
                case STATE_REDISTRIBUTION_START_SUCCEED:
                    onStartRedistributionSucceeded();
                    break;
                case STATE_REDISTRIBUTION_START_FAILED:
                    onStartRedistributionFailed();
                    break;
                case LINK_ATTEMPT_COMPLETE:
                    Logger.debug(LOGTAG, "Link attempt success [" + sessionId + "]");
                    if (aDeviceName != null)
                        handleLinkUnlinkResponse(aDeviceName);
                    break;
                case LINKED_DEVICE_TAKE_OVER:
                    Logger.debug(LOGTAG, "Linked device taken over [" + sessionId + "]");
                    // The loop breaks right after removing the first match, which keeps the
                    // for-each iterator from being used after the list changed.
                    if (moduleState == RedistributionState.LINKED_SPEAKER_SELECTION_STATE) {
                        if (aDeviceName != null) {
                            for (DeviceGroup dg : selectedSpeakers) {
                                if (dg.getGroupId().equals(aDeviceName)) {
                                    selectedSpeakers.remove(dg);
                                    break;
                                }
                            }
                        }
                        refreshModule(false);
                    }
                    break;
                case UNLINK_ATTEMPT_COMPLETE:
                    Logger.debug(LOGTAG, "Unlink attempt success [" + sessionId + "]");
                    if (aDeviceName != null)
                        handleLinkUnlinkResponse(aDeviceName);
                    break;
                case NETWORK_HAS_CHANGED:
                case SET_DEVICE_NAME:
                    if (moduleState == RedistributionState.LINKED_SPEAKER_SELECTION_STATE) {
                        refreshModule(false);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (aPath) {
                case NETWORK_HAS_CHANGED:
                case SET_DEVICE_NAME:
                case FOUND_DEVICES:
                    // In the selection screens only; FOUND_DEVICES redraws at most once per 3000
                    // ms, e.g. events at 0, 1000 and 3500 ms (last refresh more than 3 s earlier)
                    // redraw at 0 and 3500. The other two events only resync the lists.
                    if (moduleState == RedistributionState.PRIMARY_SPEAKER_SELECTION_STATE || moduleState == RedistributionState.SOURCE_SPEAKER_SELECTION_STATE || moduleState == RedistributionState.DESTINATION_SPEAKER_SELECTION_STATE) {
                        boolean refreshList = false;
                        if (aPath == ControllerEvent.FOUND_DEVICES) {
                            long currentTime = System.currentTimeMillis();

                            if (currentTime - lastFoundDevicesTime > 3000) {
                                lastFoundDevicesTime = currentTime;
                                refreshList = true;
                            }
                        }

                        if (moduleState == RedistributionState.DESTINATION_SPEAKER_SELECTION_STATE) {
                            // Sync the linked devices with the TV multiroom session of our primary speaker
                            boolean hasTV = false;
                            List<PlayFiSession> cclList = getRedistributionSessions();
                            // Needs primaryDevice set; its group id is matched, ignoring case,
                            // against each TV multiroom session's udn.
                            String primaryUdn = primaryDevice.getGroupId();
                            if (cclList != null) {
                                for (PlayFiSession remote : cclList) {
                                    if (remote.getSessionType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION
                                            && remote.getUdn().equalsIgnoreCase(primaryUdn)) {
                                        hasTV = true;
                                        // The linked list is rebuilt from the matching session;
                                        // ids now linked leave the linking list, and unlinking ids
                                        // no longer linked are treated as finished.
                                        multiroomLinkedDevices.clear();
                                        for (DeviceGroup devGroup : remote.getSortedDevices()) {
                                            multiroomLinkingDevices.remove(devGroup.getGroupId());
                                            multiroomLinkedDevices.add(devGroup.getGroupId());
                                        }
                                        List<String> tmp = new ArrayList<>();
                                        for (String devId : multiroomUnlinkingDevices) {
                                            if (!multiroomLinkedDevices.contains(devId))
                                                tmp.add(devId);

                                        }
                                        // devices no longer linked are done unlinking
                                        multiroomUnlinkingDevices.removeAll(tmp);
                                        break;
                                    }
                                }
                            }
                            // Without a TV multiroom session for the primary, nothing is linked or
                            // unlinking any more; pending links are kept.
                            if (!hasTV) {
                                multiroomLinkedDevices.clear();
                                multiroomUnlinkingDevices.clear();
                            }
                        }
                        if (refreshList) {
                            refreshModule(false);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Needs remoteSession. Picks the background, source icon and accent colour by session type,
     * fills a details card for line-in types, and starts the visibility timer when the metadata
     * view doesn't match the controllable state. It then sets the footer, the start panel button,
     * metadata or details, and the icon or now-playing text.
     */
    private void refreshView(boolean setupCard, boolean resume) {
        SessionType remoteSessionType;
        String sessionName;
        View playback;
        // Default accent colour; Spotify and the line-in types replace it below.
        int x = ContextCompat.getColor(context, R.color.modular_remote_master_volume_slider);
        Drawable icon;
        String playerName;
        boolean active;

        if (setupCard) {
            recreateModule2(activity);
        }

        remoteSessionType = remoteSession.getSessionType();
        sessionName = remoteSession.getName();

        NonMetadataSession cardInfo = new NonMetadataSession();
        int defaultBirs;
        int buildIcon;
        switch (remoteSessionType) {
            case PLAYFI_REMOTE_VOLUME_SESSION:
                // A known source takes the background of its music service when one exists,
                // otherwise the source's default album art; an unknown source gets the generic
                // art.
                MediaSourceType source = MediaSourceType.fromLabel(remoteSession.getSessionName());
                if (source != null) {
                    AppSession.MusicService aService = AppSession.getServiceForContent(source);

                    if (aService != null) {
                        defaultBirs = AppSession.getInstance().getServiceInfo(aService).getBackgroundRes();
                    } else {

                        defaultBirs = AppSession.getDefaultAlbumArt(source);
                    }
                    buildIcon = R.drawable.modular_source_remote;
                    break;
                }
                defaultBirs = R.drawable.modular_background_default_album_art;
                buildIcon = R.drawable.modular_source_remote;
                break;
            case PLAYFI_SPOTIFY_SESSION:
                x = ContextCompat.getColor(context, R.color.spotify_green_color);
                defaultBirs = R.drawable.modular_background_spotify;
                buildIcon = R.drawable.modular_source_remote_spotify;

                break;
            case PLAYFI_AIRPLAY2_SESSION:
                defaultBirs = R.drawable.modular_background_airplay;
                buildIcon = R.drawable.modular_source_remote_airplay;
                break;
            case PLAYFI_GOOGLE_CAST_SESSION:
                defaultBirs = R.drawable.modular_background_google_cast;
                buildIcon = R.drawable.modular_source_remote_google_cast;
                break;
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
                defaultBirs = R.drawable.modular_background_amazon_alexa;
                buildIcon = R.drawable.modular_source_remote_alexa;
                break;
            case PLAYFI_DMR_SESSION:
                defaultBirs = R.drawable.modular_background_media_server_dmr;
                buildIcon = R.drawable.modular_source_remote_dlna_dmr;
                break;
            case PLAYFI_DIRECT_STREAM_SESSION:
                cardInfo.setSessionType(remoteSessionType);
                cardInfo.setBackgroundDrawable(R.drawable.modular_background_pc);
                cardInfo.setFloatingArtDrawable(R.drawable.modular_icon_pc_video_multiroom);
                cardInfo.setVisible(false);
                defaultBirs = R.drawable.modular_background_default_album_art;
                buildIcon = R.drawable.modular_source_remote;
                break;
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                playerName = remoteSession.getMaster().getGroupLabel();
                cardInfo.setSessionType(remoteSessionType);
                cardInfo.setTitleText(playerName);
                cardInfo.setSubTitle2Text(context.getString(R.string.LineIn_From));
                cardInfo.setBackgroundDrawable(R.drawable.modular_background_stream_from);
                if (remoteSessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION && !remoteSession.getMaster().isCompatible()) {
                    cardInfo.setSubTitleText(context.getString(R.string.Video_Mode));
                } else {
                    cardInfo.setSubTitleText("");
                }
                List<DeviceGroup> devices = remoteSession.getSortedDevices();
                // The master is taken out so the card text lists only the other speakers in the
                // session.
                devices.remove(remoteSession.getMaster());
                sessionName = SpeakerHelper.joinDeviceNames(devices);
                // TV multiroom with a compatible master, or Windows video, shows the TV-audio
                // speaker icon; everything else shows the music icon.
                boolean compat = remoteSessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION && remoteSession.getMaster().isCompatible()
                        || remoteSessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION;
                int iconName = RoomIconResolver.getSpeakerIconResId(context, remoteSession.getMaster(), false, compat ? LineInModeEnum.LINE_IN_MODE_TV_AUDIO : LineInModeEnum.LINE_IN_MODE_MUSIC);
                cardInfo.setFloatingArtDrawable(iconName);
                cardInfo.setVisible(false);
                x = ContextCompat.getColor(context, R.color.modular_textview_secondary_color);
                cardInfo.setSourceIndex(x);
                defaultBirs = R.drawable.modular_background_default_album_art;
                buildIcon = R.drawable.stream_from_ab_icon;

                break;

            case PLAYFI_EXTERNAL_SOURCE_SESSION:
                sessionName = context.getString(R.string.Volume_Remote);
                defaultBirs = R.drawable.modular_background_default_album_art;
                buildIcon = R.drawable.modular_source_remote;
                break;
            case PLAYFI_QPLAY_DMR_SESSION:
                defaultBirs = R.drawable.modular_background_qplay;
                buildIcon = R.drawable.modular_source_remote_qplay;
                break;

            default:
                defaultBirs = R.drawable.modular_background_default_album_art;
                buildIcon = R.drawable.modular_source_remote;
                break;

        }

        playback = cardView.findViewById(R.id.track_metadata);
        active = remoteSession.isControllable();

        // The metadata view doesn't match the controllable state yet; let the timer switch it.
        if (!setupCard && ((active && playback == null) || (!active && playback != null))) {
            transitionActive = true;
            new ViewVisibilityTimer(this, 3000L, 1000L, playback).start();
        }

        if (setupCard) {
            clearForeground();
        }


        // Grouped sessions and every line-in or video type show add/remove; the footer colour
        // depends on that and on the session type.
        showAddRemove = remoteSession.getGrouped();

        if (remoteSession.getSessionType().equals(SessionType.PLAYFI_REDISTRIBUTION_SESSION) || remoteSession.getSessionType().equals(SessionType.PLAYFI_TV_MULTIROOM_SESSION) || remoteSession.getSessionType().equals(SessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) {
            showAddRemove = true;
        }

        if (!showAddRemove) {
            if (remoteSession != null && remoteSession.getMaster() != null) {
                setFooterTextColor(ContextCompat.getColor(context, (remoteSession.getMaster().isSingleDeviceNa()) ? R.color.clm_remote_zone_footer_text_color : R.color.modular_textview_secondary_color));
            } else {
                setFooterTextColor(ContextCompat.getColor(context, R.color.modular_remote_master_volume_slider));
            }
        } else if (remoteSessionType == SessionType.PLAYFI_SPOTIFY_SESSION) {
            setFooterTextColor(ContextCompat.getColor(context, R.color.spotify_green_color));
        } else
            setFooterTextColor(ContextCompat.getColor(context, R.color.modular_remote_master_volume_slider));


        setNowPlayingActive(remoteSession.getMaster().isSingleDeviceNa());

        boolean multiroomOrRedist = (SessionType.PLAYFI_DIRECT_STREAM_SESSION == remoteSessionType) || (SessionType.PLAYFI_REDISTRIBUTION_SESSION == remoteSessionType) || (SessionType.PLAYFI_TV_MULTIROOM_SESSION == remoteSessionType) || (SessionType.PLAYFI_WINDOWS_VIDEO_SESSION == remoteSessionType);

        // Line-in, video and direct stream cards keep the start panel button on; other types turn
        // it on only while playing or paused.
        if (!multiroomOrRedist) {
            boolean state = (remoteSession.getPlaybackState() == PlayFiSession.PlaybackState.PLAYING) || (remoteSession.getPlaybackState() == PlayFiSession.PlaybackState.PAUSED);
            moduleHost.updateStartPanelButton(state);
        } else {
            moduleHost.updateStartPanelButton(true);
        }

        // A controllable session shows track art and playback controls; line-in types show the
        // details card, and their details card is not visible, so the controls are built with
        // showingControls false; other sessions fall back to bindNowPlaying while playing or
        // paused.
        if (active) {
            String title, artist, artUrl, album;

            artist = remoteSession.getArtistName();
            title = remoteSession.getTitle();
            album = remoteSession.getAlbumName();
            artUrl = remoteSession.getAlbumArtUrl();
            SongMetadata songMetadata = new SongMetadata("", album, title, artist, artUrl);
            MediaSourceType mediaSourceType = MediaSourceType.fromLabel(remoteSession.getSessionName());
            boolean isRadio = mediaSourceType != null && AppSession.isRadioSource(mediaSourceType);
            showArtUrl(songMetadata, artUrl, defaultBirs, x, isRadio);

            setupPlaybackControls(playback, resume);

        } else if (multiroomOrRedist) {

            showDetails(cardInfo);
            setupPlaybackControls(playback, cardInfo.isVisible());


        } else if (remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING) || remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PAUSED)) {
            bindNowPlaying(cardInfo);
        }
        if (remoteSessionType == SessionType.PLAYFI_REMOTE_VOLUME_SESSION
                || remoteSessionType == SessionType.PLAYFI_ALEXA_AVS_SESSION
                || remoteSessionType == SessionType.PLAYFI_ALEXA_3PDA_SESSION
                || remoteSessionType == SessionType.PLAYFI_DIRECT_STREAM_SESSION || remoteSessionType == SessionType.PLAYFI_QPLAY_DMR_SESSION
                || remoteSessionType == SessionType.PLAYFI_DMR_SESSION || remoteSessionType == SessionType.PLAYFI_AIRPLAY2_SESSION
                || remoteSessionType == SessionType.PLAYFI_GOOGLE_CAST_SESSION) {
            MediaSourceType mediaSourceType = MediaSourceType.fromLabel(remoteSession.getSessionName());
            if (mediaSourceType != null) {
                AppSession.MusicService aService = AppSession.getServiceForContent(mediaSourceType);
                if (aService != null) {
                    int serviceIcon = preferences.getServiceInfo(aService).getSourceIconRes();
                    // -1 marks a service without its own source icon, leaving the type's default
                    // icon in place.
                    if (serviceIcon != -1) {
                        buildIcon = serviceIcon;
                    }
                }

            }

        }


        refreshMuteState();
        sendMultiroomState();
        icon = ContextCompat.getDrawable(context, buildIcon);

        // The external source's volume-remote card gets its icon tinted with the module background
        // colour.
        if (remoteSession.getSessionType() == SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && sessionName.equals(context.getString(R.string.Volume_Remote))) {
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.module_background_color));
        }


        MediaSourceType mediaSourceType = MediaSourceType.fromLabel(remoteSession.getSessionName());
        // A known source other than NO_MUSIC_SOURCE shows its icon; otherwise the text view uses
        // the session's IP address, and the title is set only when the registry holds no service
        // info for this module.
        boolean showSessionIcon = mediaSourceType != null && mediaSourceType != MediaSourceType.NO_MUSIC_SOURCE;
        if (!showSessionIcon) {
            showNowPlayingText(remoteSession.getIpAddress(), buildIcon, sessionName, setupCard);

            if (sessionStore.getServiceInfo(getModuleName()) == null) {
                setTitle(sessionName);
            }
        } else {
            showDrawable(icon, sessionName);
        }


    }

    /**
     * view must contain the playback controls layout. Controls are built for controllable sessions
     * and the listed types whose source passes hasControlSource; otherwise the layout is set
     * INVISIBLE.
     */
    void setupPlaybackControls(View view, boolean showingControls) {
        View controls = view.findViewById(R.id.playback_controls_layout);
        boolean hidden;
        if (remoteSession.isControllable() || remoteSession.getSessionType() == SessionType.PLAYFI_QPLAY_DMR_SESSION
                || remoteSession.getSessionType() == SessionType.PLAYFI_DMR_SESSION
                || remoteSession.getSessionType() == SessionType.PLAYFI_AIRPLAY2_SESSION
                || remoteSession.getSessionType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION
                || remoteSession.getSessionType() == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION
                || remoteSession.getSessionType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION
                || remoteSession.getSessionType() == SessionType.PLAYFI_GOOGLE_CAST_SESSION) {
            playbackControlsShown = showingControls;
            zoneController.registerCallbackHandler(this);
            String sessionName = remoteSession.getSessionName();
            MediaSourceType type;
            if (MediaSourceType.fromLabel(sessionName) != null) {
                type = MediaSourceType.fromLabel(sessionName);
            } else {
                type = MediaSourceType.EXTERNAL_STREAMING_MEDIA;
            }
            Logger.debug(LOGTAG, "Audio Source [" + type + "], Str [" + sessionName + "], Session Type [" + remoteSession.getSessionType() + "]");
            if (hasControlSource(type, remoteSession.getSessionType())) {
                DeviceGroup master = remoteSession.getMaster();
                SessionType sessionType = remoteSession.getSessionType();
                ImageButton previousButton = (ImageButton) controls.findViewById(R.id.previous_button);
                ImageButton forwardButton = (ImageButton) controls.findViewById(R.id.forward_button);
                ImageButton playPauseButton = (ImageButton) controls.findViewById(R.id.play_pause_button);
                // Live iHeartRadio never enables skip-forward; otherwise each button follows
                // isPlaybackCommandAllowed.
                boolean nextEnabled = type != MediaSourceType.IHEARTRADIO_LIVE_RADIO && canGoNext(remoteSession, showingControls);
                boolean playPauseEnabled = canPlayPause(remoteSession, showingControls);
                boolean previousEnabled = canGoPrevious(remoteSession, showingControls);
                forwardButton.setEnabled(nextEnabled);
                playPauseButton.setEnabled(playPauseEnabled);
                previousButton.setEnabled(previousEnabled);
                // Spotify skip buttons come back once a second has passed since the last click
                if (!nextEnabled && !previousEnabled && remoteSession.getSessionType() == SessionType.PLAYFI_SPOTIFY_SESSION
                        && SystemClock.elapsedRealtime() - lastButtonClickTime > 1000L) {
                    forwardButton.setEnabled(true);
                    previousButton.setEnabled(true);
                }
                PlaybackControls nowPlayingInfo = preferences.getNowPlayingInfo(type, true, sessionType);
                // The controls are drawn from the is*Allowed rules with the resource ids from the
                // source's PlaybackControls, while the listeners receive the enabled flags
                // computed above.
                setNowPlayingControls(isPreviousAllowed(remoteSession, nowPlayingInfo), isPlayPauseAllowed(remoteSession, nowPlayingInfo), isNextAllowed(remoteSession, nowPlayingInfo), nowPlayingInfo.getBackwardResId(), nowPlayingInfo.getPlayResId(), nowPlayingInfo.getForwardResId());
                updateNowPlaying();
                previousButton.setOnClickListener(new SessionPreviousClickListener(this, nextEnabled, previousEnabled, master, view));
                forwardButton.setOnClickListener(new NextTrackClickListener(this, nextEnabled, previousEnabled, master, view));
                playPauseButton.setOnClickListener(new PlayPauseClickListener(this, master, playPauseButton));
                hidden = false;
            } else {
                hidden = true;
            }
        } else {
            hidden = true;
        }
        if (hidden) {
            controls.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Spotify, line-in and video never allow next; AirPlay 2, Cast, DMR and QPlay always do. Alexa
     * sessions with a track list allow it when an entry named "next" exists, enabled or not;
     * without one, and for every other type, the PlaybackControls flag decides.
     */
    private boolean isNextAllowed(PlayFiSession aSession, PlaybackControls playbackControls) {
        SessionType sessionType = aSession.getSessionType();
        boolean isAllowed = true;
        switch (sessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                isAllowed = false;
                break;

            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
                break;

            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                if ((sessionType == SessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        sessionType == SessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        sessionType == SessionType.PLAYFI_SPOTIFY_SESSION) && aSession.hasTracks()) {
                    isAllowed = false;

                    for (ZoneEntry zoneEntry : aSession.getTracks()) {
                        if ("next".equalsIgnoreCase(zoneEntry.getName())) {
                            isAllowed = true;
                            break;
                        }
                    }
                } else {
                    isAllowed = playbackControls.isNextEnabled();
                }
                break;

            default:
                isAllowed = playbackControls.isNextEnabled();
                break;
        }

        return isAllowed;
    }

    /**
     * Same rules as isNextAllowed, looking for an entry named "previous" and falling back to
     * isPreviousEnabled.
     */
    private boolean isPreviousAllowed(PlayFiSession aSession, PlaybackControls playbackControls) {
        SessionType sessionType = aSession.getSessionType();
        boolean isAllowed = true;
        switch (sessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                isAllowed = false;
                break;

            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
                break;

            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                if ((sessionType == SessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        sessionType == SessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        sessionType == SessionType.PLAYFI_SPOTIFY_SESSION) && aSession.hasTracks()) {
                    isAllowed = false;

                    for (ZoneEntry zoneEntry : aSession.getTracks()) {
                        if ("previous".equalsIgnoreCase(zoneEntry.getName())) {
                            isAllowed = true;
                            break;
                        }
                    }
                } else {
                    isAllowed = playbackControls.isPreviousEnabled();
                }
                break;

            default:
                isAllowed = playbackControls.isPreviousEnabled();
                break;
        }

        return isAllowed;
    }

    /**
     * Unlike next and previous, Spotify goes through the track-list check here, looking for
     * "playpause"; line-in and video never allow it, and AirPlay 2, Cast, DMR and QPlay always do.
     */
    private boolean isPlayPauseAllowed(PlayFiSession aSession, PlaybackControls playbackControls) {
        SessionType sessionType = aSession.getSessionType();
        boolean isAllowed = true;
        switch (sessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                if ((sessionType == SessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        sessionType == SessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        sessionType == SessionType.PLAYFI_SPOTIFY_SESSION) && aSession.hasTracks()) {
                    isAllowed = false;

                    for (ZoneEntry zoneEntry : aSession.getTracks()) {
                        if ("playpause".equalsIgnoreCase(zoneEntry.getName())) {
                            isAllowed = true;
                            break;
                        }
                    }
                } else {
                    isAllowed = playbackControls.isPlayPauseEnabled();
                }
                break;

            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
                break;

            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                isAllowed = false;
                break;

            default:
                isAllowed = playbackControls.isPlayPauseEnabled();
                break;
        }

        return isAllowed;
    }

    private boolean canGoNext(PlayFiSession session, boolean showingControls) {
        return isPlaybackCommandAllowed(session, showingControls, "next");
    }

    private boolean canPlayPause(PlayFiSession session, boolean showingControls) {
        return isPlaybackCommandAllowed(session, showingControls, "playpause");
    }

    private boolean canGoPrevious(PlayFiSession session, boolean showingControls) {
        return isPlaybackCommandAllowed(session, showingControls, "previous");
    }

    /**
     * A playback command is allowed when the controls aren't shown, the session isn't locked and,
     * for sessions that list their commands, the command's entry is enabled.
     */
    private boolean isPlaybackCommandAllowed(PlayFiSession session, boolean showingControls, String command) {
        SessionType sessionType = session.getSessionType();
        boolean enabled = true;
        switch (sessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                if ((sessionType == SessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        sessionType == SessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        sessionType == SessionType.PLAYFI_SPOTIFY_SESSION) && session.hasTracks()) {
                    // The matching entry's enabled flag decides; a list without that entry leaves
                    // the command enabled.
                    for (ZoneEntry zoneEntry : session.getTracks()) {
                        if (command.equalsIgnoreCase(zoneEntry.getName())) {
                            enabled = zoneEntry.isEnabled();
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Any shown controls disable the command; for example, showingControls true returns false
        // even for an enabled, unlocked entry.
        return !showingControls && isNotLockedRemotely() && enabled;
    }

    void toggleMultiroomDevice(DeviceGroup aDevice) {
        // Uses an empty source string for the link request.
        toggleMultiroomDeviceWith(aDevice, "");
    }

    /**
     * Pending unlink or link blocks a repeat toggle; a linked device is unlinked; a new link is
     * refused once linked plus linking reach 4, e.g. 3 linked and 1 linking. The id goes into the
     * pending list before the request, so the failure paths can remove it.
     */
    private void toggleMultiroomDeviceWith(final DeviceGroup aDevice, String aSource) {
        String udn = aDevice.getGroupId();

        if (multiroomUnlinkingDevices.contains(udn)) {
            Toast.makeText(context, "Device [" + aDevice.getGroupLabel() + "] is being unlinked", Toast.LENGTH_SHORT).show();
            return;
        }
        if (multiroomLinkingDevices.contains(udn)) {
            Toast.makeText(context, "Device [" + aDevice.getGroupLabel() + "] is being linked", Toast.LENGTH_SHORT).show();
            return;
        }
        if (multiroomLinkedDevices.contains(udn)) {
            multiroomUnlinkingDevices.add(aDevice.getGroupId()); // add device to an array to display grey circle
            unlinkMultiroomDevice(aDevice);
            return;
        }
        if (multiroomLinkedDevices.size() + multiroomLinkingDevices.size() >= 4) {
            Toast.makeText(context, "Tv Multiroom feature supports only 4 devices", Toast.LENGTH_SHORT).show();
            return;
        }
        multiroomLinkingDevices.add(udn); // add device to an array to display grey circle
        connectMultiroomDevice(aDevice, aSource);
    }

    void sendRemoteSessionAnalytic(String analyticMessage) {
        // The count covers every device in the session, master included.
        int speakerCount = remoteSession.getSortedDevices().size();
        String sessionAlias = "Unknown";

        // A remote-volume session is named after its music service when the source maps to one;
        // any type without a name here is sent as "Unknown".
        switch (remoteSession.getSessionType()) {
            case PLAYFI_REMOTE_VOLUME_SESSION:
                MediaSourceType source = MediaSourceType.fromLabel(remoteSession.getSessionName());
                if (source != null) {
                    AppSession.MusicService aService = AppSession.getServiceForContent(source);

                    if (aService != null) {
                        sessionAlias = preferences.getServiceInfo(aService).getName();
                    }
                }
                break;
            case PLAYFI_SPOTIFY_SESSION:
                sessionAlias = "Spotify Connect";
                break;

            case PLAYFI_AIRPLAY2_SESSION:
                sessionAlias = "AirPlay2";
                break;

            case PLAYFI_GOOGLE_CAST_SESSION:
                sessionAlias = "GooegleCast";
                break;

            case PLAYFI_ALEXA_AVS_SESSION:
                sessionAlias = "Alexa Avs";
                break;

            case PLAYFI_DMR_SESSION:
                sessionAlias = "DMR";
                break;

            case PLAYFI_DIRECT_STREAM_SESSION:
                sessionAlias = "Direct Stream";
                break;

            case PLAYFI_REDISTRIBUTION_SESSION:
                sessionAlias = "Line In";
                break;

            case PLAYFI_ALEXA_3PDA_SESSION:
                sessionAlias = "Alexa 3pda";
                break;

            case PLAYFI_TV_MULTIROOM_SESSION:
                sessionAlias = "TV Multiroom";
                break;

            case PLAYFI_EXTERNAL_SOURCE_SESSION:
                sessionAlias = "External Source";
                break;

            case PLAYFI_WINDOWS_VIDEO_SESSION:
                sessionAlias = "Video";
                break;

            case PLAYFI_QPLAY_DMR_SESSION:
                sessionAlias = "QPLAY-DMR";
                break;

            default:
                break;
        }

        Logger.verbose(LOGTAG, sessionId + " sendRemoteSessionAnalytic for " + analyticMessage
                + " and " + sessionAlias + " with " + speakerCount + " devices.");

        // Sends a category, the action and the session alias, with the speaker count, to the
        // controller.
        zoneController.setTriple("remote-session", analyticMessage, sessionAlias, speakerCount);
    }

    /**
     * isPlaying reads this state, and updateModuleState sets CONTROL_STATE for playable types.
     */
    enum GroupBuilderState {
        CONTROL_STATE,
        EDIT_STATE
    }

    /**
     * pairDevice accepts only the two pair commands, applyCommand acts on unpair and stop
     * redistribution, and the stop-remote-session command picks its own update message.
     */
    enum SolroviaCommand {
        SOLROVIA_PAIR_COMMAND,
        SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL,
        SOLROVIA_LINK_COMMAND,
        SOLROVIA_UNLINK_COMMAND,
        SOLROVIA_STOP_REDISTRIBUTION,
        SOLROVIA_LINK_SPEAKER_SELECTION,
        SOLROVIA_UNLINK_SPEAKER_SELECTION,
        SOLROVIA_UNPAIR_COMMAND,
        SOLROVIA_REMOTE_LINK_COMMAND,
        SOLROVIA_REMOTE_UNLINK_COMMAND,
        SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND,
        SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND,
        SOLROVIA_STOP_REMOTE_SESSION_COMMAND
    }

    /**
     * Each step carries the theme getThemeResId uses during a setup without a session: the nine
     * line-in steps use the redistribution theme and the six multiroom steps the multiroom theme.
     */
    enum RedistributionState {
        PRIMARY_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),
        PAIRING_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        INPUT_CHANNEL_SELECTION_STATE(R.style.Theme_Modular_Redistribution),
        INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        LINKED_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),
        START_REDISTRIBUTION_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        LINK_UNLINK_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        WAITING_STATE(R.style.Theme_Modular_Redistribution),
        DISCOVERED_STATE(R.style.Theme_Modular_Redistribution),
        SOURCE_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),
        INPUT_SOURCE_FETCH_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),
        INPUT_SOURCE_SELECTION_STATE(R.style.Theme_Modular_Multiroom),
        INPUT_SOURCE_SET_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),
        DESTINATION_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),
        LISTENING_STATE(R.style.Theme_Modular_Multiroom);


        private final int themeId;

        RedistributionState(int themeId) {
            this.themeId = themeId;
        }

        int getThemeId() {
            return themeId;
        }

    }

    /**
     * Lets saveState store a list of DeviceGroups as Parcelables.
     */
    static class PlayFiDeviceWrapper implements Parcelable {
        public static final Parcelable.Creator<PlayFiDeviceWrapper> CREATOR = new PlayFiDeviceWrapperCreator();

        final DeviceGroup device;

        PlayFiDeviceWrapper(DeviceGroup aDevice) {
            this.device = aDevice;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The group is written into the Parcel as a Serializable.
            dest.writeSerializable(device);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
