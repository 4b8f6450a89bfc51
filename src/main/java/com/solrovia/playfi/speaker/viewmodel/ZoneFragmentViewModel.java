/*
 * Connects a speaker-list screen to the PlayFi controller: it reserves a zone slot, decides
 * whether a tapped speaker or group may join that zone, then pairs the first device and links the
 * rest. Results reach the UI only through LiveData, as one-time string resource ids, dialog
 * requests, loading flags and pairing flags. The view model subscribes to controller events when
 * built, and onEvent feeds pairing, link and unlink completions back into resumePairing, the
 * pending-link and pair lists, and updateView. Zone state lives in ModuleRegistry under the key of
 * currentZone, so every step acts on whichever zone currentZone holds when it runs.
 */
package com.solrovia.playfi.speaker.viewmodel;

import android.os.CountDownTimer;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.AudioQuality;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.speaker.SpeakerDialogs;
import com.solrovia.playfi.speaker.SpeakerPanelState;
import com.solrovia.playfi.speaker.ZoneModule;
import com.solrovia.playfi.speaker.list.ListeningZone;
import com.solrovia.playfi.speaker.list.SpeakerListItem;
import com.solrovia.playfi.speaker.list.listener.ItemFilter;
import com.solrovia.playfi.speaker.list.listener.ZoneController;
import com.solrovia.playfi.speaker.util.ConnectionState;
import com.solrovia.playfi.speaker.util.OneTimeEvent;
import com.solrovia.playfi.speaker.util.SpeakerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as a controller EventListener in the constructor and unregisters in onCleared,
 * so onEvent only fires while the view model is alive.
 */
public class ZoneFragmentViewModel extends ViewModel implements EventListener {

    /**
     * Gates updateView only; LiveData posted directly by other methods still reaches observers
     * while this is false.
     */
    public boolean viewUpdatesEnabled = true;

    /**
     * Both adapters get this view model and are handed out through getItemFilter and
     * getZoneController.
     */
    private final ItemFilter itemFilter = new ZoneStateAdapter(this);
    private final ZoneController zoneController = new ZoneDeviceAdapter(this);

    final PlayFiController controller = PlayFiController.getInstance();
    final PlayerManager playerFacade;
    private final ModuleRegistry registry;
    private final AppSession appSession;

    /**
     * Starts at ZONE_0 and is replaced by findFreeZone in onZoneSelected, both on the caller's
     * thread and again on its worker thread; getCurrentZoneKey derives the registry key from it on
     * every call.
     */
    ZoneId currentZone = ZoneId.ZONE_0;
    /**
     * Set on the pairDevices worker thread; resumePairing reads its group id when
     * hasPendingPairList is true, so it must be non-null then.
     */
    private DeviceGroup currentPairDevice;
    /**
     * Holds the caller's own list from pairDevices, not a copy, so removeDeviceFromPairList and
     * clearPairing also shrink or empty the caller's list.
     */
    private List<DeviceGroup> pairList;
    /**
     * True from pairDevices until the pair list empties or clearPairing runs; while true, link,
     * unlink and pairing completions continue with the remaining pair list.
     */
    private boolean hasPendingPairList;
    private CountDownTimer pairingTimer;
    /**
     * Taken off the 25-second pairing budget in startPairingTimeoutCounter, one second per unit.
     */
    int pairingElapsedSeconds;

    /**
     * Group members other than the one joined, built in pairWithGroup, linked in resumePairing
     * once the zone is paired, and trimmed in onLinkAttemptComplete; reset to null once empty,
     * which is why readers null-check it.
     */
    private ArrayList<DeviceGroup> pendingLinkDevices;
    private final MutableLiveData<ArrayList<DeviceGroup>> devicesLive = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<DeviceGroup2>> groupsLive = new MutableLiveData<>();
    /**
     * OneTimeEvent wrappers let each posted value be handled once, even when an observer
     * re-subscribes after a configuration change.
     */
    private final MutableLiveData<OneTimeEvent<Boolean>> pairingState = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<Integer>> indexEvents = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<Boolean>> loadingEvents = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<SpeakerDialogs.DialogRequest>> dialogEvents = new MutableLiveData<>();
    /**
     * Starts at 0, so the first FOUND_DEVICES event always passes the 3000 ms throttle in
     * onFoundDevices.
     */
    private long lastDeviceCheckTime;
    private final MutableLiveData<ZoneId> zoneLiveData = new MutableLiveData<>();
    /**
     * Set by onZoneSelected and read later by pairWithDevice and the STATE_PAIRED handler, so it
     * must describe the pairing in progress.
     */
    public ListeningZone listeningZone;

    public ZoneFragmentViewModel() {
        super();
        controller.addSubscriber(this);
        playerFacade = PlayerManager.getInstance();
        registry = ModuleRegistry.getInstance();
        appSession = AppSession.getInstance();
        // setValue rather than postValue, so observers see the starting zone and empty lists at
        // once; LiveData requires this call on the main thread.
        zoneLiveData.setValue(currentZone);
        devicesLive.setValue(new ArrayList<>());
        groupsLive.setValue(new ArrayList<>());
        listeningZone = ListeningZone.DEFAULT_ZONE;
    }

    /**
     * Tries zone indexes 0 to 3 and returns the first zone whose registry key has no module data
     * yet. It registers that data before returning, so a second call returns the next zone. When
     * all four have data it posts the max-zones dialog and returns null.
     */
    public ZoneId findFreeZone() {
        for (int i = 0; i < 4; i++) {
            ZoneId zone = appSession.getZoneByIndex(i);
            if (!registry.hasModuleData(ModuleRegistry.describeZone(zone))) {
                final String zoneKey = ModuleRegistry.describeZone(zone);
                if (!registry.hasModuleData(zoneKey)) {
                    registry.addModuleData(zoneKey);
                }
                return zone;
            }
        }

        // The number of zones have reached the maximum
        dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(SpeakerDialogs.DialogType.SHOW_MAX_ZONES_DIALOG)));
        return null;
    }

    /**
     * The lock is on the LiveData object, so concurrent loadGroups callers do not interleave their
     * read and post. postValue is delivered later on the main thread, so the returned LiveData may
     * still hold the previous list. The cast requires getGroups to return an ArrayList.
     */
    public MutableLiveData<ArrayList<DeviceGroup2>> loadGroups() {
        // Read group list from controller
        synchronized (groupsLive) {
            List<DeviceGroup2> groupList = controller.getGroups();
            groupsLive.postValue((ArrayList<DeviceGroup2>) groupList);
        }
        return groupsLive;
    }

    public MutableLiveData<OneTimeEvent<Boolean>> getLoadingEvents() {
        return loadingEvents;
    }

    public String getCurrentZoneKey() {
        return ModuleRegistry.describeZone(currentZone);
    }

    /**
     * Reads the type stored for the current zone key; onZoneSelected and the STATE_PAIRED handler
     * are the writers.
     */
    public ZoneModule.ZoneType getZoneType() {
        return registry.getZoneType(getCurrentZoneKey());
    }

    public ZoneId getCurrentZone() {
        return currentZone;
    }

    public ItemFilter getItemFilter() {
        return itemFilter;
    }

    public MutableLiveData<OneTimeEvent<SpeakerDialogs.DialogRequest>> getDialogEvents() {
        return dialogEvents;
    }

    public MutableLiveData<OneTimeEvent<Integer>> getIndexEvents() {
        return indexEvents;
    }

    public ZoneController getZoneController() {
        return zoneController;
    }

    public MutableLiveData<OneTimeEvent<Boolean>> getPairingState() {
        return pairingState;
    }

    public MutableLiveData<ZoneId> getZoneLiveData() {
        return zoneLiveData;
    }

    public boolean isViewUpdatesEnabled() {
        return viewUpdatesEnabled;
    }

    public void setViewUpdatesEnabled(final boolean viewUpdatesEnabled) {
        this.viewUpdatesEnabled = viewUpdatesEnabled;
    }

    /**
     * postValue is used in these helpers because they are called from worker threads such as the
     * one in onZoneSelected.
     */
    public void postDeviceDialog(final SpeakerDialogs.DialogType dialogType, final DeviceGroup device) {
        dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(dialogType, device)));
    }

    public void postGroupDialog(final SpeakerDialogs.DialogType dialogType, final DeviceGroup2 group) {
        dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(dialogType, group)));
    }

    public void postIndex(final int index) {
        indexEvents.postValue(new OneTimeEvent<>(index));
    }

    /**
     * Runs the zone choice on the caller's thread and the connect decision on a new thread. If
     * findFreeZone returns null, currentZone is left unchanged, the zone type is still written for
     * the old zone key, and the worker does nothing. The type written here is read back through
     * getZoneType on the worker thread.
     */
    public void onZoneSelected(final Object item, final ListeningZone listeningZone) {
        this.listeningZone = listeningZone;

        final ZoneId zoneId = findFreeZone();
        if (zoneId != null) {
            currentZone = zoneId;
        }

        if (this.listeningZone == ListeningZone.CRITICAL_LISTENING_ZONE) {
            registry.setZoneType(ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE, getCurrentZoneKey());
        } else {
            registry.setZoneType(ZoneModule.ZoneType.DEFAULT_ZONE, getCurrentZoneKey());
        }

        new Thread(() -> {
            // Both item and a reserved zone are needed; a null item still leaves the reserved
            // zone's module data in place.
            if (item != null && zoneId != null) {
                currentZone = zoneId;
                zoneLiveData.postValue(currentZone);
                // Loading is raised before the panel-state check, so other states leave the
                // loading flag raised without starting a connect.
                loadingEvents.postValue(new OneTimeEvent<>(true));
                SpeakerPanelState panelState = registry.getModuleState(getCurrentZoneKey());
                // Connects only from the idle panel state; a zone already connecting or connected
                // ignores the tap.
                if (panelState == SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP) {
                    if (item instanceof DeviceGroup) {
                        Logger.debug(getCurrentZoneKey(), panelState + " - onItemClick DeviceGroup");
                        boolean showError = false;
                        DeviceGroup deviceGroup = (DeviceGroup) item;
                        // Outside a critical listening zone showError stays false, so this default
                        // id is never posted and the device connects.
                        int errorResId = R.string.Device_Not_Compatible;
                        if (getZoneType() == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE) {
                            // getDeviceErrorResId returns -1 for an allowed device, so any other
                            // value is shown as the reason instead of connecting.
                            errorResId = getDeviceErrorResId(deviceGroup);
                            if (errorResId != -1) {
                                showError = true;
                            }
                        }
                        if (showError) {
                            postIndex(errorResId);
                        } else {
                            handleConnectingDevice(deviceGroup, false, false);
                        }
                    } else if (item instanceof DeviceGroup2) {
                        DeviceGroup2 deviceGroup2 = (DeviceGroup2) item;
                        Logger.debug(getCurrentZoneKey(), panelState + " - onItemClick PlayFiDeviceGroup - " + deviceGroup2.getGroupName());
                        handleConnectingGroup(deviceGroup2, false, false);
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing when the zone is already paired. Each member device is sorted into blocked (aux
     * plugged in, settings change or update in progress, first match wins) or usable. If none is
     * usable it posts one reason, chosen aux first, then settings, then update. Otherwise it may
     * prompt, then pairs.
     */
    public void handleConnectingGroup(final DeviceGroup2 playFiDeviceGroup, final boolean noPrompt, final boolean noMCUPrompt) {
        boolean connectingToSorryState = controller.isZonePaired(currentZone);
        if (!connectingToSorryState) {
            registry.setSelected(false, getCurrentZoneKey());
            boolean connectingToAuxMiniJackState = false;
            boolean connectedReadOnlyModeState = false;
            boolean connectingToUpdateState = false;

            final List<DeviceGroup> deviceList = new ArrayList<>();

            // Iterates a copy because the loop removes devices from the group's own list below.
            for (DeviceGroup deviceGroup : new ArrayList<>(playFiDeviceGroup.getDevices())) {
                if (deviceGroup != null) {
                    if (PlayFiController.getInstance().isAuxiliaryPluggedIntoDevice(deviceGroup)) {
                        Logger.warn(getCurrentZoneKey(), "handleConnecting group - device is a speaker with AUX-IN! " + deviceGroup.getGroupLabel());
                        connectingToAuxMiniJackState = true;
                    } else if (appSession.isSettingsChangeInProgress(deviceGroup)) {
                        Logger.warn(getCurrentZoneKey(), "handleConnecting group - device is a rear master speaker being edited! " + deviceGroup.getGroupLabel());
                        connectedReadOnlyModeState = true;
                    } else if (controller.isUpdateInProgressForDevice(deviceGroup)) {
                        Logger.warn(getCurrentZoneKey(), "handleConnecting group - device is being updated! " + deviceGroup.getGroupLabel());
                        connectingToUpdateState = true;
                    } else {
                        deviceList.add(deviceGroup);
                        // A usable device that needs an update stays in deviceList, which feeds
                        // pairWithGroup's optimal sub-list, but is dropped from the group's device
                        // list.
                        if (SpeakerHelper.needsUpdate(deviceGroup)) {
                            playFiDeviceGroup.getDevices().remove(deviceGroup);
                        }
                    }
                }
            }

            // If every member was null, no flag is set and nothing is posted.
            if (deviceList.isEmpty()) {
                if (connectingToAuxMiniJackState) {
                    postIndex(R.string.Unplug_mini_jack_to_use);
                } else if (connectedReadOnlyModeState) {
                    postIndex(R.string.Setting_Change_In_Progress);
                } else if (connectingToUpdateState) {
                    postIndex(R.string.Update_In_Progress);
                }
            } else {
                if (!noPrompt) {
                    // This prompt does not stop the connect; only the MCU dialog below returns
                    // early.
                    if (SpeakerHelper.anyMemberNeedsUpdate(playFiDeviceGroup)) {
                        postIndex(R.string.Unable_To_Connect_All_Speakers);
                    }
                }
                if (!noMCUPrompt) {
                    if (SpeakerHelper.anyMemberNeedsMcuUpdate(playFiDeviceGroup)) {
                        dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(SpeakerDialogs.DialogType.SHOW_MCU_UPDATE_GROUP_DIALOG, playFiDeviceGroup)));
                        // Pairing does not happen in this call when an MCU update is needed.
                        return;
                    }
                }
                // Clears the stored control and group info; pairWithGroup then stores the selected
                // group.
                registry.setControlInfo((DeviceGroup) null, getCurrentZoneKey());
                registry.setGroupInfo((DeviceGroup2) null, getCurrentZoneKey());
                pairWithGroup(playFiDeviceGroup, false, deviceList);
            }
        }
    }

    /**
     * Skips the needs-update prompt but keeps the MCU-update prompt.
     */
    public void selectDevice(final DeviceGroup deviceGroup) {
        handleConnectingDevice(deviceGroup, true, false);
    }

    public void handleConnectingDevice(final DeviceGroup deviceGroup, final boolean noPrompt, final boolean noMCUPrompt) {
        handleConnectingDevice(deviceGroup, noPrompt, noMCUPrompt, false);
    }

    /**
     * When the zone is paired and already holds this device, removeDevice true means leave it
     * alone. Otherwise the primary-speaker dialog is shown or the device is unlinked. In every
     * other case the first failing check posts its reason; a device that passes all checks pairs
     * into an unpaired zone or links into a paired one.
     */
    public void handleConnectingDevice(final DeviceGroup deviceGroup, final boolean noPrompt, final boolean noMCUPrompt, final boolean removeDevice) {
        registry.setSelected(false, getCurrentZoneKey());
        ZoneId zoneId = currentZone;

        boolean connectingToSorryState = controller.isZonePaired(zoneId);
        if (connectingToSorryState && controller.isDeviceInZone(deviceGroup, currentZone)) {
            if (removeDevice) {
                return;
            }
            // This check uses SpeakerHelper, while the one above asks the controller.
            if (SpeakerHelper.isDeviceInZone(deviceGroup, zoneId)) {
                dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(SpeakerDialogs.DialogType.SHOW_PRIMARY_SPEAKER_DIALOG, deviceGroup)));
            } else {
                unlinkWithDevice(deviceGroup);
            }
        } else {
            if (PlayFiController.getInstance().isAuxiliaryPluggedIntoDevice(deviceGroup)) {
                Logger.warn(getCurrentZoneKey(), "handleConnecting - device is a speaker with AUX-IN!");
                postIndex(R.string.Unplug_mini_jack_to_use);
            } else if (appSession.isSettingsChangeInProgress(deviceGroup)) {
                Logger.warn(getCurrentZoneKey(), "handleConnecting - device is a rear master speaker being edited!");
                postIndex(R.string.Setting_Change_In_Progress);
            } else if (controller.isUpdateInProgressForDevice(deviceGroup)) {
                Logger.warn(getCurrentZoneKey(), "handleConnecting - device is being updated!");
                postIndex(R.string.Update_In_Progress);
            } else if (!noPrompt && SpeakerHelper.needsUpdate(deviceGroup)) {
                dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(SpeakerDialogs.DialogType.SHOW_NEEDS_UPDATE_DEVICE_DIALOG, deviceGroup)));
            } else if (!noMCUPrompt && SpeakerHelper.isMcuUpdateNeeded(deviceGroup)) {
                dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(SpeakerDialogs.DialogType.SHOW_MCU_UPDATE_DEVICE_DIALOG, deviceGroup)));
            } else if (!controller.isZonePaired(currentZone)) {
                registry.setControlInfo((DeviceGroup) null, getCurrentZoneKey());
                registry.setGroupInfo((DeviceGroup2) null, getCurrentZoneKey());
                // CONNECTING is stored and the view refreshed before pairing starts, so the list
                // shows the connecting state while the controller works.
                registry.setModuleState(SpeakerPanelState.CONNECTING_STATE, getCurrentZoneKey());
                updateView();
                pairWithDevice(deviceGroup);
            } else {
                linkWithDevice(deviceGroup);
            }
        }
    }

    /**
     * Drops every pair-list group that has a device named deviceName, then reruns
     * handleConnectingDevice with removeDevice true for each remaining group. Groups already in
     * the zone are skipped, and the others are paired or linked. An empty list ends pair-list
     * mode. pairList must be non-null, which holds while hasPendingPairList is true.
     */
    private void removeDeviceFromPairList(final String deviceName) {
        for (int i = 0; i < pairList.size(); i++) {
            DeviceGroup deviceGroup = pairList.get(i);
            for (String name : deviceGroup.getDeviceNames()) {
                if (name.contentEquals(deviceName)) {
                    pairList.remove(deviceGroup);
                    break;
                }
            }
        }

        if (pairList.size() != 0) {
            for (DeviceGroup deviceGroup : pairList) {
                handleConnectingDevice(deviceGroup, false, false, true);
            }
        } else {
            hasPendingPairList = false;
            currentPairDevice = null;
            showConnectedNoFooter();
        }
    }

    /**
     * Chooses one leader device to join the zone and queues the others for linking after
     * STATE_PAIRED. With a sub-list, the leader starts as its first entry and every device is
     * compared (start 0); without one, it starts as devices[0] and comparison begins at index 1. A
     * failed join rolls the zone back through onPairingFinished.
     */
    private void pairWithGroup(final DeviceGroup2 selectedGroup, final boolean furtherSort, final List<DeviceGroup> optimalSubList) {
        Logger.debug(getCurrentZoneKey(), "pairWithGroup - " + selectedGroup.getGroupName());
        List<DeviceGroup> devices = selectedGroup.getDevices();
        if ((devices != null) && (devices.size() > 0)) {
            MediaSourceType mediaSource = playerFacade.getSourceKind(currentZone);
            DeviceGroup curGroup;
            int start;
            if ((optimalSubList != null) && (!optimalSubList.isEmpty())) {
                curGroup = optimalSubList.get(0);
                start = 0;
            } else {
                curGroup = devices.get(0);
                start = 1;
            }

            // Called here only with false; when true, the starting leader is the first device that
            // can play the zone's current source and is in the sub-list.
            if (furtherSort) {
                // If there is subList, sort based on subList
                for (DeviceGroup deviceGroup : devices) {
                    if (playerFacade.canPlaySource(deviceGroup, mediaSource, currentZone) && (optimalSubList == null || optimalSubList.contains(deviceGroup))) {
                        // pair only with supported device
                        Logger.info(getCurrentZoneKey(), "pairWithGroup - isDeviceSupported - current: " + deviceGroup.getGroupLabel());
                        curGroup = deviceGroup;
                        break;
                    }
                    start++;
                }
            }

            for (int rc = start; rc < devices.size(); rc++) {
                DeviceGroup newGroup = devices.get(rc);

                if (furtherSort) {
                    if (!playerFacade.canPlaySource(newGroup, mediaSource, currentZone)) {
                        continue;
                    }
                }
                // Devices outside a non-null sub-list never become leader.
                if (optimalSubList == null || optimalSubList.contains(newGroup)) {
                    // First device labels must parse as integers, or parseInt throws
                    // NumberFormatException.
                    int newGroupIndex = Integer.parseInt(newGroup.getFirstDeviceLabel());
                    int curGroupIndex = Integer.parseInt(curGroup.getFirstDeviceLabel());

                    // A candidate labelled 3 or more replaces a leader labelled below 3 outright,
                    // e.g. leader "1" and candidate "4" makes "4" the leader. In every other case
                    // the higher controller device type wins, and only when the candidate has a
                    // non-excluded device. For example, leader "1" of type 2 loses to candidate
                    // "2" of type 5, but keeps the lead against candidate "2" of type 2.
                    if (curGroupIndex >= 3 || newGroupIndex < 3) {
                        int newDeviceType = controller.getDeviceType(newGroup);
                        int curDeviceType = controller.getDeviceType(curGroup);
                        Logger.info(getCurrentZoneKey(), "pairWithGroup - Check RSSI - current: " + newGroup.getGroupLabel() + ", " + newDeviceType + "; current highest: " + curGroup.getGroupLabel() + ", " + curDeviceType);

                        if ((newDeviceType > curDeviceType) && newGroup.hasAnyNonExcludedDevice()) {
                            curGroup = newGroup;
                        }
                    } else {
                        curGroup = newGroup;
                    }
                }
            }
            Logger.info(getCurrentZoneKey(), "pairWithGroup - deviceToPairWith is " + curGroup.getGroupLabel());

            if (pendingLinkDevices == null) {
                pendingLinkDevices = new ArrayList<>();
            }
            pendingLinkDevices.clear();

            // Queues every non-leader that has a non-excluded device and is in the sub-list;
            // resumePairing links them once the zone reports paired.
            for (int rc = 0; rc < devices.size(); rc++) {
                DeviceGroup newGroup = devices.get(rc);
                if (!newGroup.equals(curGroup) && newGroup.hasAnyNonExcludedDevice() && (optimalSubList == null || optimalSubList.contains(newGroup))) {
                    pendingLinkDevices.add(newGroup);
                }
            }

            registry.setGroupInfo(selectedGroup, getCurrentZoneKey());

            String groupName = selectedGroup.getGroupName();
            // The zone takes the group's name; pairWithDevice clears it instead.
            appSession.setZoneName(groupName, appSession.getZoneIndex(currentZone));

            setConnectedOrConnectingSelectMusicMode();
            try {
                // Pairing is flagged true before joinZone so the UI reacts at once; the catch
                // resets both the pairing and loading flags.
                pairingState.postValue(new OneTimeEvent<>(true));
                controller.joinZone(curGroup, currentZone);
            } catch (DeviceGroup.GroupException e) {
                Logger.warn(getCurrentZoneKey(), "pairWithGroup - joinZone failed for " + curGroup.getGroupLabel());
                pairingState.postValue(new OneTimeEvent<>(false));
                loadingEvents.postValue(new OneTimeEvent<>(false));
                onPairingFinished();
            }

            if (optimalSubList != null) {
                int diff = devices.size() - optimalSubList.size();
                Logger.verbose(getCurrentZoneKey(), "pairWithGroup - difference in list is " + diff);
            }
        }
    }

    /**
     * Sets the pair-list flags before the worker starts, so completions arriving early already see
     * them. The worker picks the first device and goes through onZoneSelected as a default zone,
     * which starts its own thread.
     */
    public void pairDevices(final List<DeviceGroup> groupList) {
        hasPendingPairList = true;
        pairList = groupList;
        new Thread(() -> {
            currentPairDevice = controller.getFirstDevice(groupList);
            onZoneSelected(currentPairDevice, ListeningZone.DEFAULT_ZONE);
        }).start();
    }

    public void linkWithDevice(final DeviceGroup deviceGroup) {
        Logger.debug(getCurrentZoneKey(), "linkWithDevice - " + deviceGroup.getGroupLabel());

        try {
            // A false return means the zone can take no more devices; on true, every device name
            // is marked pending until its link completion arrives.
            if (controller.linkDevice(deviceGroup, currentZone)) {
                for (String name : deviceGroup.getDeviceNames()) {
                    registry.addPending(name);
                }
            } else {
                dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(SpeakerDialogs.DialogType.SHOW_MAX_DEVICE_DIALOG)));
            }
        } catch (DeviceGroup.GroupException e) {
            Logger.warn(getCurrentZoneKey(), "linkWithDevice - failed for " + deviceGroup.getGroupLabel());
            postIndex(R.string.Unable_To_Connect_All_Speakers);
        }
    }

    /**
     * Stores the device as the zone's control info and pairList as its zone list; pairList is null
     * unless pairDevices set it. A critical listening zone pairs on the CRITICAL_LISTENING
     * channel, any other on PLAY_FI.
     */
    public void pairWithDevice(final DeviceGroup deviceGroup) {
        Logger.debug(getCurrentZoneKey(), "pairWithDevice - " + deviceGroup.getGroupLabel());
        registry.setControlInfo(deviceGroup, getCurrentZoneKey());
        registry.setZoneList(pairList, getCurrentZoneKey());

        appSession.setZoneName(null, appSession.getZoneIndex(currentZone));

        setConnectedOrConnectingSelectMusicMode();

        try {
            pairingState.postValue(new OneTimeEvent<>(true));
            ChannelKind sourceKind = ChannelKind.PLAY_FI;
            if (listeningZone == ListeningZone.CRITICAL_LISTENING_ZONE) {
                sourceKind = ChannelKind.CRITICAL_LISTENING;
                Logger.verbose(getCurrentZoneKey(), "pairWithDevice - sourceEnum: " + sourceKind);
            }
            controller.pairDeviceWithSource(deviceGroup, currentZone, sourceKind);
        } catch (DeviceGroup.GroupException e) {
            Logger.warn(getCurrentZoneKey(), "pairWithDevice - failed for " + deviceGroup.getGroupLabel());
            pairingState.postValue(new OneTimeEvent<>(false));
            loadingEvents.postValue(new OneTimeEvent<>(false));
            onPairingFinished();
        }
    }

    public void unlinkWithDevice(final DeviceGroup deviceGroup) {
        Logger.debug(getCurrentZoneKey(), "unlinkWithDevice - " + deviceGroup.getGroupLabel());
        try {
            // If unlinkDevice throws, the exception is swallowed and no name is marked pending.
            controller.unlinkDevice(deviceGroup, currentZone);
            for (String name : deviceGroup.getDeviceNames()) {
                registry.addPending(name);
            }
        } catch (DeviceGroup.GroupException e) {
        }
    }

    private void setConnectedNoFooter() {
        registry.setPlaybackMode(ConnectionState.CONNECTED_NO_FOOTER, getCurrentZoneKey());
    }

    public void showConnectedNoFooter() {
        setConnectedNoFooter();
    }

    /**
     * Empties the shared list in place, so the list the caller gave pairDevices is emptied too.
     */
    public void clearPairing() {
        if (pairList != null) {
            pairList.clear();
        }
        hasPendingPairList = false;
        currentPairDevice = null;
    }

    /**
     * Only a NONE mode is promoted to CONNECTING; any other mode is kept.
     */
    private void setConnectedOrConnectingSelectMusicMode() {
        Logger.debug("ZoneFragmentViewModel", "setConnectedOrConnectingSelectMusicMode() " + getCurrentZoneKey());
        if (registry.getPlaybackMode(getCurrentZoneKey()) == ConnectionState.NONE) {
            registry.setPlaybackMode(ConnectionState.CONNECTING, getCurrentZoneKey());
        }
    }

    /**
     * Runs on STATE_PAIRED. It sets high audio resolution for critical listening zones, then links
     * the queued group members, ignoring individual link failures. The queue is trimmed later by
     * onLinkAttemptComplete. With no queue it either continues the pair list or marks the zone
     * connected without a footer, but only in the two listed panel states.
     */
    public void resumePairing() {
        AudioQuality audioQuality = AudioQuality.STANDARD;
        if (getZoneType() == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE) {
            audioQuality = AudioQuality.HIGH;
        }
        playerFacade.setAudioResolution(getCurrentZone(), audioQuality);
        // Read after the STATE_PAIRED handler stores CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE, unless
        // a preset playback initialization kept its state.
        SpeakerPanelState panelState = registry.getModuleState(getCurrentZoneKey());
        if (pendingLinkDevices != null && pendingLinkDevices.size() > 0) {
            for (DeviceGroup deviceGroup : pendingLinkDevices) {
                if (deviceGroup != null) {
                    try {
                        controller.linkDevice(deviceGroup, currentZone);
                    } catch (DeviceGroup.GroupException e) {
                    }
                }
            }
        } else if (panelState == SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE ||
                panelState == SpeakerPanelState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
            if (hasPendingPairList) {
                removeDeviceFromPairList(currentPairDevice.getGroupId());
            } else {
                setConnectedNoFooter();
            }
        }
    }

    public void startPairingTimeoutCounter() {
        Logger.debug("ZoneFragmentViewModel", "startPairingTimeoutCounter - " + pairingElapsedSeconds);
        // Set at once on the main thread, so it cannot replace a pairing start still posted.
        pairingState.setValue(new OneTimeEvent<>(false));
        // The timer runs for the remaining budget and ticks each second, e.g. 7 elapsed seconds
        // give 25000 - 7000 = 18000 ms, about 18 ticks.
        pairingTimer = new PairingCounterTimer(this, 25000 - (pairingElapsedSeconds * 1000), 1000).start();
    }

    /**
     * The pairing timeout ran out: the zone goes back to offering speakers.
     */
    void onPairingFinished() {
        // Also reached when joinZone or pairDeviceWithSource throws; it posts the failure message,
        // drops pair-list state and returns the panel to the speaker list.
        Logger.debug("ZoneFragmentViewModel", "onPairingFinished - " + getCurrentZoneKey());
        postIndex(R.string.Pairing_Failed);
        clearPairing();
        registry.setModuleState(SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP, getCurrentZoneKey());
        updateView();
    }

    public void stopPairingTimeoutCounter() {
        Logger.debug("ZoneFragmentViewModel", "stopPairingTimeoutCounter - " + pairingElapsedSeconds);
        // Cancels without clearing the field, so calling it again or before any start is harmless.
        if (pairingTimer != null) {
            pairingTimer.cancel();
            Logger.debug("ZoneFragmentViewModel", "PairingCounterTask - onCancelled");
        }
    }

    /**
     * Reloads devices and groups only in the listed panel states; any other state, or disabled
     * view updates, leaves the lists as they are.
     */
    public void updateView() {
        Logger.verbose("ZoneFragmentViewModel", "updateView()");
        if (isViewUpdatesEnabled()) {
            switch (registry.getModuleState(getCurrentZoneKey())) {
                case CONNECTED_SPEAKER_CONTROL:
                case LAUNCH_A_SPEAKER_OR_GROUP:
                case CONNECTING_STATE:
                case CONNECTED_SELECT_MUSIC_WITH_ACTIVE:
                case CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT:
                case CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE:
                case CONNECTED_SELECT_MUSIC_WITH_STARTING:
                    loadDevices(getCurrentZone());
                    loadGroups();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null result becomes an empty list, so observers never receive null; the cast requires the
     * controller to return an ArrayList.
     */
    public MutableLiveData<ArrayList<DeviceGroup>> loadDevices(final ZoneId zoneId) {
        // Read device list from controller
        synchronized (devicesLive) {
            List<DeviceGroup> deviceList = controller.getZoneDevicesSorted(zoneId, SortOrder.ALPHABETICAL);
            if (deviceList == null) {
                deviceList = new ArrayList<>();
            }
            devicesLive.postValue((ArrayList<DeviceGroup>) deviceList);
        }
        return devicesLive;
    }

    /**
     * Reacts to at most one event per 3000 ms: with events at 10000 ms and 12000 ms after the last
     * check, the second is ignored because 2000 is not over 3000. The device list is fetched even
     * for ignored events. The default-name dialog is raised only when consumeFirstDeviceSearch
     * returns true and the list has a new device to pair.
     */
    public void onFoundDevices(final ZoneId zoneId) {
        final long currentTime = System.currentTimeMillis();
        List<DeviceGroup> deviceList = controller.getZoneDevicesSorted(zoneId, SortOrder.ALPHABETICAL);
        if (currentTime - lastDeviceCheckTime > 3000) {
            lastDeviceCheckTime = currentTime;
            updateView();
            if (deviceList != null && deviceList.size() > 0) {
                int deviceListCount = deviceList.size();
                if (deviceListCount > 0 && appSession.consumeFirstDeviceSearch()) {
                    Logger.verbose(getCurrentZoneKey(), "About to check if there are default device names.");
                    if (appSession.hasNewDeviceAvailableToPair(deviceList)) {
                        Logger.info(getCurrentZoneKey(), "There are default device names!");
                        dialogEvents.postValue(new OneTimeEvent<>(new SpeakerDialogs.DialogRequest(SpeakerDialogs.DialogType.SHOW_DEFAULT_DEVICE_NAME_DIALOG)));
                    }
                }
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the timer and clears the pairing flag before unsubscribing, so no controller event
        // reaches a cleared view model.
        stopPairingTimeoutCounter();
        pairingState.postValue(new OneTimeEvent<>(false));
        controller.removeSubscriber(this);
    }

    /**
     * A null group id clears all pending names. Otherwise the id leaves the pending set and any
     * queued group containing it. When the queue empties, the zone is marked connected without a
     * footer. In pair-list mode the next pair-list devices are then handled.
     */
    public void onLinkAttemptComplete(String groupId) {
        Logger.debug("ZoneFragmentViewModel", "onLinkAttemptComplete() called with: extra = [" + groupId + "]");
        if (groupId != null) {
            registry.removePending(groupId);

            if (pendingLinkDevices != null && pendingLinkDevices.size() > 0) {
                for (int i = 0; i < pendingLinkDevices.size(); i++) {
                    DeviceGroup deviceGroup = pendingLinkDevices.get(i);
                    for (String name : deviceGroup.getDeviceNames()) {
                        if (name.contentEquals(groupId)) {
                            pendingLinkDevices.remove(deviceGroup);
                            break;
                        }
                    }
                }

                if (pendingLinkDevices.size() == 0) {
                    pendingLinkDevices = null;
                    setConnectedNoFooter();
                }
            }

            if (hasPendingPairList) {
                removeDeviceFromPairList(groupId);
            }
        } else {
            registry.clearPending();
        }
    }

    /**
     * Mirrors onLinkAttemptComplete, but without a link queue to trim.
     */
    public void onUnlinkAttemptComplete(String groupId) {
        if (groupId != null) {
            registry.removePending(groupId);

            if (hasPendingPairList) {
                removeDeviceFromPairList(groupId);
            }
        } else {
            registry.clearPending();
        }
    }

    @Override
    public void onEvent(ControllerEvent event, String message, ZoneId zoneId) {
        Logger.debug("ZoneFragmentViewModel", "stateChanged - " + event + ", " + message + ", " + zoneId);
        // zoneId is used only for FOUND_DEVICES; every other case acts on currentZone's key.
        switch (event) {
            case FOUND_DEVICES:
                onFoundDevices(zoneId);
                break;
            case STATE_PAIRED:
                stopPairingTimeoutCounter();
                // A preset playback initialization keeps its state; any other state moves to
                // connected with no source.
                if (registry.getModuleState(getCurrentZoneKey()) != SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                    registry.setModuleState(SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE, getCurrentZoneKey());
                }
                Logger.verbose("ZoneFragmentViewModel", "STATE_PAIRED with " + getZoneType());
                // The zone type is written again from listeningZone, since the type set in
                // onZoneSelected may have been for a different zone key.
                if (listeningZone == ListeningZone.CRITICAL_LISTENING_ZONE) {
                    registry.setZoneType(ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE, getCurrentZoneKey());
                } else {
                    registry.setZoneType(ZoneModule.ZoneType.DEFAULT_ZONE, getCurrentZoneKey());
                }
                resumePairing();
                updateView();
                break;
            case STATE_UNPAIRED:
                stopPairingTimeoutCounter();
                updateView();
                // Pass on to LINK_ATTEMPT_COMPLETE
            case LINK_ATTEMPT_COMPLETE:
                // Reached by both STATE_UNPAIRED and LINK_ATTEMPT_COMPLETE; the event message is
                // used as the group id.
                onLinkAttemptComplete(message);
                updateView();
                break;
            case UNLINK_ATTEMPT_COMPLETE:
                onUnlinkAttemptComplete(message);
                updateView();
                break;
            case NETWORK_HAS_CHANGED:
                updateView();
                break;
            default:
                break;
        }
    }

    /**
     * Returns -1 when the device may join a critical listening zone, otherwise a string resource
     * id giving the reason. Stereo pairs get their own message. A device whose group id has the
     * label "1" stays Device_Not_Compatible. Otherwise a settings change or update in progress is
     * reported, and a single-device flag or a known product id (matched on the lowercased first
     * display name) allows it. Anything else is not compatible.
     */
    public int getDeviceErrorResId(final DeviceGroup deviceGroup) {
        int errorResId = R.string.Device_Not_Compatible;
        DeviceGroup.GroupType type = deviceGroup.getType();

        if (type == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            errorResId = R.string.Critical_Listening_Stereo_Pair;
        } else if (!deviceGroup.getLabelByName(deviceGroup.getGroupId()).equals("1")) {
            if (appSession.isSettingsChangeInProgress(deviceGroup)) {
                errorResId = R.string.Please_Wait_Settings_Change_In_Progress;
            } else if (controller.isUpdateInProgressForDevice(deviceGroup)) {
                errorResId = R.string.Update_In_Progress;
            } else if (deviceGroup.hasSingleDeviceFlag() || AppSession.knownProductIds.contains(deviceGroup.getFirstDisplayName().toLowerCase())) {
                errorResId = -1;
            }
        }
        return errorResId;
    }

    /**
     * Always returns false, whatever the item or position.
     */
    public boolean matches(SpeakerListItem item, int position) {
        return false;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
    }
}
