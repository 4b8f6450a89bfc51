package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.StateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Progress screen for editing a TV audio session. It switches the source input if needed, then
 * links and unlinks output devices until the linked set matches the selection. It finishes once
 * every expected link or unlink result has arrived through onStateChanged.
 */
public class TvAudioEditProgressFragment extends EditProgressFragment implements StateCallback {

    private static final String TAG = "LineInTvAudioEditProgressFragment";

    /**
     * Number of link or unlink results still expected from state callbacks, with a stereo pair
     * counting as two. Reaching zero finishes the edit.
     */
    private int pendingRequests = 0;


    /**
     * Packs the session, target input and selected outputs into the fragment arguments under fixed
     * keys.
     */
    static TvAudioEditProgressFragment newInstance(final PlayFiSession session,
                                                   final String sourceInput,
                                                   final ArrayList<PlayFiDeviceWrapper> deviceList){
        TvAudioEditProgressFragment frag = new TvAudioEditProgressFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        bundle.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        bundle.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", deviceList);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Change the source selected by the user.
     *
     * @param sourceDevice Device to change the source on.
     * @param sourceInput  ID of the input to switch to.
     */
    private void changeSource(final DeviceGroup sourceDevice,
                              final String sourceInput){
        Logger.debug(TAG, "Change source for [" + sourceDevice.getGroupLabel() + "] to [" + sourceInput + "]");
        try {
            // The outcome arrives through onStateChanged, which then runs checkLinkChanges or
            // returns to the setup screen.
            deviceManager.setDeviceAlias(sourceDevice, sourceInput);
        } catch (DeviceGroup.GroupException ex) {
            Logger.debug(TAG, "Source switch change failed for [" + sourceDevice.getGroupLabel() + "]");
            showAttemptFailed();
        }
    }

    /**
     * Return to the setup page with an error popup to tell the user the link/unlink attempt failed.
     */
    private void showAttemptFailed() {
        Toast.makeText(getActivity(), R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();

        // Transition back to the Amplifier Setup screen.
        popToSetupFragment();
    }

    /**
     * Compare the linked devices with the selected ones and build a list of devices to unlink and link.
     *
     */
    private void checkLinkChanges() {
        // Get the list of linked devices
        final List<DeviceGroup> linkedDevices = session.getSortedDevices();

        final List<DeviceGroup> unlinkList = new ArrayList<>();
        final List<DeviceGroup> linkList = new ArrayList<>();

        // Map of group ids to devices
        final Map<String, DeviceGroup> currentOutputDevices = new HashMap<>();
        // Both maps are keyed by group id, so devices are compared by id, not by object. A device
        // listed twice collapses to one entry.
        final Map<String, DeviceGroup> selectedOutputDevices = new HashMap<>();

        for (final DeviceGroup currentDevice : linkedDevices) {
            currentOutputDevices.put(currentDevice.getGroupId(), currentDevice);
        }

        for (final DeviceGroup newDevice : outputDevices) {
            selectedOutputDevices.put(newDevice.getGroupId(), newDevice);
        }

        // Check for devices that still need to be unlinked
        for (Map.Entry<String, DeviceGroup> entry : currentOutputDevices.entrySet()) {
            // Linked now but no longer selected, so it must be unlinked.
            if (!selectedOutputDevices.containsKey(entry.getKey())) {
                final DeviceGroup deviceToRemove = entry.getValue();
                Logger.debug(TAG, "Unlink device [" + deviceToRemove.getGroupLabel() + "]");
                unlinkList.add(deviceToRemove);

                // A stereo pair counts as two requests
                if (deviceToRemove.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    // For example, unlinking one stereo pair and linking one single speaker adds 3
                    // to pendingRequests.
                    pendingRequests += 2;
                } else {
                    pendingRequests ++;
                }
            }
        }

        // Check for devices that still need to be linked
        for (Map.Entry<String, DeviceGroup> entry : selectedOutputDevices.entrySet()) {
            // Selected but not linked yet, so it must be linked.
            if (!currentOutputDevices.containsKey(entry.getKey())) {
                final DeviceGroup deviceToAdd = entry.getValue();
                Logger.debug(TAG, "Link device [" + deviceToAdd.getGroupLabel() + "]");
                linkList.add(deviceToAdd);

                // A stereo pair counts as two requests
                if (deviceToAdd.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    pendingRequests += 2;
                } else {
                    pendingRequests ++;
                }
            }
        }

        // With nothing to change, no callback will ever arrive to bring the count to zero, so
        // finish right away.
        if (pendingRequests == 0) {
            Logger.debug(TAG, "No pending link/unlink requests");
            finishOrRetry(false);
        } else {
            sendLinkRequests(sourceDevice, unlinkList, linkList);
        }
    }

    /*--------------------------------------------------------------------------------------------
    |                                    LINE IN APP LIFECYCLE                                   |
    --------------------------------------------------------------------------------------------*/

    @Override
    public void onDestroy(){
        super.onDestroy();
        deviceManager.removeStateCallback(this);
    }

    @Override
    protected void startProgressCheck(){
        //Start connected device state change callbacks.
        deviceManager.addStateCallback(this);

        //If the current source already matches the selected source, check the output devices.
        final String currentInput = session.getTitle();
        // Skips the source change when the session title already equals the requested input. A
        // null title throws here.
        if (currentInput.equals(sourceInput)) {
            checkLinkChanges();
        } else {
            // Set the source input.
            changeSource(sourceDevice, sourceInput);
        }
    }

    @Override
    public void onStateChanged(OperationState state, String data) {
        // Connect and disconnect results each count down one request, whether they succeed or
        // fail. Completion depends on the count, not on success. A failed source change returns to
        // setup instead.
        switch (state) {
            case STATE_TV_MULTIROOM_CONNECT_SUCCEED:
                Logger.debug(TAG, "Connect succeed for [" + data + "]");
                onRequestFinished(data);
                break;

            case STATE_TV_MULTIROOM_CONNECT_FAILED:
                Logger.debug(TAG, "Connect failed for [" + data + "]");
                onRequestFinished(data);
                break;

            case STATE_TV_MULTIROOM_DISCONNECT_SUCCEED:
                Logger.debug(TAG, "Disconnect succeed for [" + data + "]");
                onRequestFinished(data);
                break;

            case STATE_TV_MULTIROOM_DISCONNECT_FAILED:
                Logger.debug(TAG, "Disconnect failed for [" + data + "]");
                onRequestFinished(data);
                break;

            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                // Now that our source change is done, link/unlink the devices
                Logger.debug(TAG, "Source switch change success for [" + data + "]");
                // Link changes are worked out only after the source change succeeds.
                checkLinkChanges();
                break;

            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
                Logger.debug(TAG, "Source switch change failed for [" + data + "]");
                showAttemptFailed();
                break;
        }
    }

    /*--------------------------------------------------------------------------------------------
    |                                     LINE IN ACTIVE SETUP                                   |
    --------------------------------------------------------------------------------------------*/

    /**
     * Send the link and unlink lists to the SDK.
     *
     * @param sourceDevice Source DeviceGroup that devices are being linked or updated for.
     * @param unlinkDevices Devices that need to be unlinked.
     * @param linkDevices Devices that need to be linked.
     */
    private void sendLinkRequests(
        final DeviceGroup sourceDevice, final List<DeviceGroup> unlinkDevices,
        final List<DeviceGroup> linkDevices){

        try {
            // Both lists go in a single call. Results then come back per device through
            // onStateChanged.
            deviceManager.regroupDevices(sourceDevice, unlinkDevices, linkDevices);
        } catch (DeviceGroup.GroupException ex) {
            Logger.debug(TAG, "Regroup request failed for [" + sourceDevice.getGroupLabel() + "]");
            showAttemptFailed();
        }

    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    protected int getMaxAttempts() {
        return 25;
    }

    @Override
    protected int getTitleResId() {
        return R.drawable.stream_from_setting_up_background;
    }

    private void onRequestFinished(final String deviceId){
        // Runs once per device result. Finishing happens only when the count hits exactly zero.
        pendingRequests--;
        Logger.debug(TAG, "Waiting on [" + pendingRequests + "] link/unlink requests");
        if (pendingRequests == 0) {
            Logger.debug(TAG, "Edit Complete");
            finishOrRetry(false);
        }
    }
}
