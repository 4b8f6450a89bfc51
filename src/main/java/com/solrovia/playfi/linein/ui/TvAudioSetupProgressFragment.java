package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.StateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress screen for a new TV audio session. It sets the source input first, then links every
 * selected output device. It finishes once all link results have arrived.
 */
public class TvAudioSetupProgressFragment extends SessionProgressFragment implements StateCallback {

    private static final String TAG = "LineInTvAudioSetupProgressFragment";

    /**
     * Link results still expected, with a stereo pair counting as two. Reaching zero finishes the
     * setup.
     */
    private int pendingRequests = 0;

    /**
     * Unlike the edit screen, this also stores the source device and the line-in mode in the
     * arguments.
     */
    static TvAudioSetupProgressFragment newInstance(final DeviceGroup sourceDevice,
                                                    final PlayFiSession session,
                                                    final String sourceInput,
                                                    final ArrayList<PlayFiDeviceWrapper> outputDevices,
                                                    final LineInModeEnum mode){

        TvAudioSetupProgressFragment frag = new TvAudioSetupProgressFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.linein.ui.source_device_extra", sourceDevice);
        bundle.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        bundle.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        bundle.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", outputDevices);
        bundle.putSerializable("com.solrovia.playfi.linein.ui.mode_extra", mode);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Return to the setup page with an error popup to tell the user the link attempt failed.
     */
    private void showAttemptFailed() {
        Toast.makeText(getActivity(), R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();

        // Transition back to the Amplifier Setup screen.
        popToSetupFragment();
    }

    /**
     * Step through all selected output devices and build a list of devices to link to the source.
     */
    private void linkSelectedDevices() {
        final List<DeviceGroup> linkList = new ArrayList<>();

        // Check for selected devices, and create the list of devices to link
        for (final DeviceGroup deviceToAdd : outputDevices) {
            // Increment member counter so we can track each link response
            if (deviceToAdd.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                pendingRequests += 2;
            } else {
                pendingRequests ++;
            }
            linkList.add(deviceToAdd);
            Logger.debug(TAG, "Linking device [" + deviceToAdd.getGroupLabel() + "] with Source [" + sourceDevice.getGroupLabel() + "]");
        }

        // Check to see if any devices need to be linked.
        if (pendingRequests == 0) {
            Logger.debug(TAG, "Setup Complete");
            finishOrRetry(false);
        } else {
            sendLinkRequests(sourceDevice, linkList);
        }
    }

    /**
     * Pass the session's master to the controller.
     *
     * @param session Session whose master is used.
     */
    @Override
    protected void handleExistingSession(PlayFiSession session) {
        try {
            deviceManager.resetDevice(session.getMaster());
        } catch (DeviceGroup.GroupException ex) {
            showAttemptFailed();
        }
    }

    /*--------------------------------------------------------------------------------------------
    |                                    LINE IN APP LIFECYCLE                                   |
    --------------------------------------------------------------------------------------------*/

    @Override
    public void onDestroy(){
        super.onDestroy();
        deviceManager.removeStateCallback((StateCallback) this);
    }

    @Override
    protected void startProgressCheck(){
        //Start connected device state change callbacks.
        deviceManager.addStateCallback((StateCallback) this);

        //Set the source input.
        changeSource(sourceDevice, sourceInput);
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
            deviceManager.setDeviceAlias(sourceDevice, sourceInput);
        } catch (DeviceGroup.GroupException ex) {
            showAttemptFailed();
        }

    }

    @Override
    public void onStateChanged(OperationState state, String data) {
        // Only connect results count down here, whether they succeed or fail. A failed link
        // therefore still lets setup complete.
        switch (state) {
            case STATE_TV_MULTIROOM_CONNECT_SUCCEED:
                Logger.debug(TAG, "Connect succeed for [" + data + "]");
                onRequestFinished(data);
                break;

            case STATE_TV_MULTIROOM_CONNECT_FAILED:
                Logger.debug(TAG, "Connect failed for [" + data + "]");
                onRequestFinished(data);
                break;

            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                // Now that our source change is done, link the devices
                Logger.debug(TAG, "Source switch change success for [" + data + "]");
                // Linking starts only after the source change succeeds.
                linkSelectedDevices();
                break;

            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
                Logger.debug(TAG, "Source switch change failed for [" + data + "]");
                showAttemptFailed();
                break;
        }
    }

    /**
     * Send link requests to the SDK.
     *
     * @param sourceDevice Source DeviceGroup that devices are being linked or updated for.
     * @param linkDevices List of devices needing to be linked.
     */
    private void sendLinkRequests(
        DeviceGroup sourceDevice,
        List<DeviceGroup> linkDevices){

        try {
            deviceManager.mergeDevices(sourceDevice, linkDevices);
        } catch (DeviceGroup.GroupException ex) {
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
        // Runs once per link result. Finishing happens only when the count reaches exactly zero.
        pendingRequests--;
        Logger.debug(TAG, "Waiting on [" + pendingRequests + "] link requests");
        if (pendingRequests == 0) {
            Logger.debug(TAG, "Setup Complete");
            finishOrRetry(false);
        }
    }

}
