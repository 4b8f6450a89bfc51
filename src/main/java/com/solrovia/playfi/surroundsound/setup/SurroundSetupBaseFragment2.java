/*
 * Base for surround setup screens offering two choices: the first click tries a two-rear setup,
 * the second a one-rear setup. Each click checks the devices on the Play-Fi source. Without any
 * device that supports rear channels or needs an MCU update, a no-master dialog is shown. If the
 * weighted speaker count exceeds the subclass's limit, an intent is broadcast to open the matching
 * setup fragment; otherwise a dialog asks for more speakers. The shown dialog's type, device and
 * setup type are kept in fields so it can be rebuilt after view state is restored.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SurroundSettings;

import java.util.List;

abstract class SurroundSetupBaseFragment2 extends SurroundSetupBaseFragment {

    protected abstract SetupType getTwoRearSetupType();

    protected abstract boolean isRearReceiverDevice();

    /**
     * Its result is used as the maximum speaker count for the one-rear check in onSecondClick.
     */
    protected abstract int updateActionBarSeparator();

    /**
     * The limit for the two-rear check; setup goes ahead only when the counted speakers exceed it.
     */
    protected abstract int getTwoRearSpeakerCount();

    protected abstract SetupType getOneRearSetupType();

    /**
     * Shared controller, queried for the Play-Fi devices on each click.
     */
    private final PlayFiController deviceController = PlayFiController.getInstance();

    /**
     * Currently active dialog if there is one.
     */
    private AlertDialog activeDialog;

    /**
     * Used to identify the device associated with the active dialog should the fragment stop/start.
     */
    private DeviceGroup dialogDevice;

    /**
     * Used to re-create the active dialog should the fragment stop/start.
     */
    private SurroundSettings.SetupDialog dialogType;
    /**
     * Setup type of the last dialog request, saved with the dialog so the no-master text can be
     * chosen again after a restore.
     */
    private SetupType setupType;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed together with the view, while dialogType, dialogDevice and
        // setupType stay set.
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    @Override
    protected final void onFirstClick(View view) {
        // Passes 2 as the rear device count, though only the one-rear branch puts that count into
        // the intent.
        checkAndStartSetup(
                getTwoRearSetupType(),
                getTwoRearSpeakerCount(),
                isRearReceiverDevice(),
                2
        );
    }

    @Override
    protected final void onSecondClick(View view) {
        // Passes 1 as the rear device count, which the one-rear branch sends as the
        // RearDeviceCount extra.
        checkAndStartSetup(
                getOneRearSetupType(),
                updateActionBarSeparator(),
                isRearReceiverDevice(),
                1
        );
    }

    /**
     * State is saved only while a dialog object exists. ActiveDialog records whether it is still
     * showing, and onViewStateRestored rebuilds the dialog only when that flag is true.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activeDialog != null) {
            outState.putBoolean("ActiveDialog", activeDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogType", dialogType);
            outState.putSerializable("SetupType", setupType);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The false default covers a bundle saved while no dialog existed, so nothing is rebuilt
        // then.
        if (savedInstanceState != null && savedInstanceState.getBoolean("ActiveDialog", false)) {
            dialogType = (SurroundSettings.SetupDialog) savedInstanceState.getSerializable("DialogType");
            dialogDevice = (DeviceGroup) savedInstanceState.getSerializable("DialogDevice");
            setupType = (SetupType) savedInstanceState.getSerializable("SetupType");
            // Rebuilding goes through restoreDialog, which stores the types again and replaces any
            // dialog already showing.
            restoreDialog(dialogType, dialogDevice, setupType);
        }
    }

    /**
     * Chooses between opening a setup fragment and showing a dialog; the speaker count must exceed
     * maxAllowedSpeakers, not just reach it.
     */
    private void checkAndStartSetup(
            SetupType setupType,
            int maxAllowedSpeakers,
            boolean isRearReceiverDevice,
            int rearDeviceCount
    ) {
        AppSession session = AppSession.getInstance();
        List<DeviceGroup> devices = deviceController.getDevicesForSource(ChannelKind.PLAY_FI);
        boolean masterFound = false;
        for (DeviceGroup device : devices) {
            // One device that supports rear channels, or for which the session reports an MCU
            // update is needed, is enough to count as a master.
            if (device.supportsFeature(ChannelKind.REAR_CHANNEL) || session.isMcuUpdateNeeded(device, true)) {
                masterFound = true;
                break;
            }
        }
        boolean supportedDevicesFound = false;

        // With no master the speaker count is skipped and the no-master dialog is shown; an empty
        // device list also ends here.
        if (!masterFound) {
            restoreDialog(SurroundSettings.SetupDialog.NO_MASTER_SPEAKER_FOUND_DIALOG, null, setupType);
            return;
        } else {
            int speakerCount = 0;
            for (DeviceGroup device : devices) {
                if (device instanceof SpeakerSetupConfig) {
                    // Devices carrying a surround config count by layout: single rear, or single
                    // receiver with two rears, as 2; two rears as 3; any other value as 0.
                    switch (((SpeakerSetupConfig) device).getFirstStereoSecondaryId()) {
                        case SINGLE_REAR_SETUP:
                        case SINGLE_RECEIVER_TWO_REAR_SETUP:
                            speakerCount += 2;
                            break;
                        case TWO_REAR_SETUP:
                            speakerCount += 3;
                            break;
                        default:
                            break;
                    }
                } else {
                    // Other devices count 1 for a single device and 2 for a stereo pair; other
                    // types add nothing.
                    switch (device.getType()) {
                        case SINGLE_DEVICE:
                            speakerCount += 1;
                            break;
                        case STEREO_PAIRED_DEVICES:
                            speakerCount += 2;
                            break;
                        default:
                            break;
                    }
                }

                // Stops as soon as the running total passes the limit: with a limit of 2, a stereo
                // pair (2) followed by a single device (1) reaches 3 and succeeds at the second
                // device.
                if (speakerCount > maxAllowedSpeakers) {
                    supportedDevicesFound = true;
                    break;
                }
            }
        }
        if (supportedDevicesFound) {
            Intent intent = new Intent();
            // Only the one-rear action carries extras; any other setup type sends an intent with
            // no action.
            switch (setupType) {
                case SETUP_TYPE_TWO_REAR:
                    intent.setAction("com.solrovia.playfi.surround_sound.two_rear_setup_fragment");
                    break;
                case SETUP_TYPE_ONE_REAR:
                    intent.setAction("com.solrovia.playfi.surround_sound.one_rear_setup_fragment");
                    intent.putExtra("RearReceiverDevice", isRearReceiverDevice);
                    intent.putExtra("RearDeviceCount", rearDeviceCount);
                    break;
                default:
                    break;
            }

            getLocalBroadcastManager().sendBroadcast(intent);

        } else {
            SurroundSettings.SetupDialog dialog;
            switch (setupType) {
                case SETUP_TYPE_TWO_REAR:
                    // For two-rear, the dialog depends on how many device groups were found, not
                    // on the weighted count: 1 or 2 groups pick the matching message, and 3 or
                    // more show no dialog.
                    switch (devices.size()) {
                        case 1:
                            dialog = SurroundSettings.SetupDialog.ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG;
                            break;
                        case 2:
                            dialog = SurroundSettings.SetupDialog.ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG;
                            break;
                        default:
                            dialog = null;
                            break;
                    }
                    break;
                case SETUP_TYPE_ONE_REAR:
                    dialog = SurroundSettings.SetupDialog.ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG;
                    break;
                default:
                    dialog = null;
                    break;
            }
            if (dialog != null) {
                restoreDialog(dialog, null, setupType);
            }
        }
    }

    /**
     * Maps a dialog type to its title and body text and shows it; used both for new dialogs and
     * for rebuilding after a restore. It records setupType first, even when no dialog ends up
     * shown.
     */
    private void restoreDialog(SurroundSettings.SetupDialog dialog, DeviceGroup device, SetupType setupType) {
        this.setupType = setupType;

        int positiveResId = R.string.OK;
        String bodyText = null;
        int titleResId;

        switch (dialog) {
            case ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG:
                bodyText = getString(R.string.Only_One_PlayFi_Device_Discovered_Network);
                titleResId = R.string.More_Speakers_Required;
                break;
            case ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG:
                bodyText = getString(R.string.Only_One_PlayFi_Device_Detected_Three_Device_Needed);
                titleResId = R.string.More_Speakers_Required;
                break;
            case ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG:
                bodyText = getString(R.string.Only_Two_PlayFi_Device_Detected_Three_Device_Needed);
                titleResId = R.string.More_Speakers_Required;
                break;
            case NO_MASTER_SPEAKER_FOUND_DIALOG:
                // The no-master text depends on setupType; for any other type the body stays null
                // and the dialog shows only a title.
                switch (setupType) {
                    case SETUP_TYPE_TWO_REAR:
                        bodyText = getString(R.string.A_Master_Surround_Speaker_Needed_Setup_Rear_Surrounds);
                        break;
                    case SETUP_TYPE_ONE_REAR:
                        bodyText = getString(R.string.A_Master_Surround_Speaker_Needed_Setup_Rear_Speaker);
                        break;
                    default:
                        break;
                }
                titleResId = R.string.No_Master_Detected;
                break;
            default:
                bodyText = null;
                // -1 marks an unknown dialog type, which the check below turns into no dialog.
                titleResId = -1;
                positiveResId = -1;
                break;
        }

        if (titleResId != -1) {
            showDialog(
                    dialog,
                    titleResId,
                    bodyText,
                    positiveResId,
                    null,
                    -1,
                    null,
                    device
            );
        }
    }

    /**
     * Builds and shows a cancelable alert dialog, replacing any dialog already shown and recording
     * its type and device for saved state. Callers here pass no listeners and no negative button,
     * so the dialog has only an OK button, which closes it.
     */
    private void showDialog(
            SurroundSettings.SetupDialog dialogType,
            int titleResId,
            CharSequence bodyText,
            int positiveResId,
            DialogInterface.OnClickListener positiveListener,
            int negativeResId,
            DialogInterface.OnClickListener negativeListener,
            DeviceGroup device
    ) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleResId);
        builder.setMessage(bodyText);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener(this));

        if (positiveResId != -1) {
            builder.setPositiveButton(positiveResId, positiveListener);
        }

        if (negativeResId != -1) {
            builder.setNegativeButton(negativeResId, negativeListener);
        }

        // Dismissing the old dialog first keeps only one on screen; activeDialog then refers to
        // the new one.
        if (activeDialog != null) {
            activeDialog.dismiss();
        }

        // These fields are set before show, so a state save right after showing captures this
        // dialog.
        dialogDevice = device;
        this.dialogType = dialogType;
        activeDialog = builder.create();
        activeDialog.show();
    }
}
