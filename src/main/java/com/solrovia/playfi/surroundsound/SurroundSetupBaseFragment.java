package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.widget.ThemedActionBarFragment;
import com.solrovia.playfi.AppSession;

/**
 * Common base fragment for surround sound fragments to simplify dialog management.
 *
 * Handles persistance and lifecycle for all dialogs.
 */
public abstract class SurroundSetupBaseFragment extends ThemedActionBarFragment {
    /**
     * At most one dialog is tracked; every show path dismisses the previous one before replacing
     * it, and dialogDevice and dialogType describe it for saving.
     */
    private AlertDialog dialog;
    private DeviceGroup dialogDevice;
    private SurroundSettings.SetupDialog dialogType;
    protected final AppSession dialogFactory = AppSession.getInstance();
    protected final UpdateManager updateManager = UpdateManager.getInstance();

    //region Lifecycle

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing here stops the dialog outliving the view; nulling it makes any later
        // saveResults skip the dialog keys.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //endregion

    //region Lifecycle helpers

    @Override
    @CallSuper
    protected void restoreResults(Bundle savedInstanceState, String wiFiSsid) {
        // Restores only when the last save saw the dialog showing; the saved type and device are
        // reshown through the same path as a fresh request.
        if (savedInstanceState.getBoolean("ActiveDialog", false)) {
            dialogType = (SurroundSettings.SetupDialog) savedInstanceState.getSerializable("DialogType");
            dialogDevice = (DeviceGroup) savedInstanceState.getSerializable("DialogDevice");
            showDialogForType(dialogType, dialogDevice);
        }
    }

    @Override
    @CallSuper
    protected void saveResults(Bundle savedInstanceState, String wiFiSsid) {
        // ActiveDialog stores isShowing(), so a dismissed but still referenced dialog is saved as
        // inactive and is not restored.
        if (dialog != null) {
            savedInstanceState.putBoolean("ActiveDialog", dialog.isShowing());
            savedInstanceState.putSerializable("DialogDevice", dialogDevice);
            savedInstanceState.putSerializable("DialogType", dialogType);
        }
    }

    //endregion

    //region Dialog configuration

    /**
     * Shows a dialog for any of a number of setup-related dialogs.
     *
     * @param dialogType   Type of the dialog to show.
     * @param groupProxies Proxies of the devices used to build the dialog.
     */
    protected final void showDialogForType(SurroundSettings.SetupDialog dialogType,
                                           DeviceGroup groupProxies) {
        // Title stays null for types not handled below, and then no dialog is shown.
        String title = null;
        String message = null;

        // -1 marks a button as absent; buildAndShowDialog leaves off any button still at -1.
        int positiveButtonTextId = -1;
        int negativeButtonTextId = -1;

        DialogInterface.OnClickListener positiveButtonListener = null;
        DialogInterface.OnClickListener negativeButtonListener = null;

        switch (dialogType) {
            case MANDATORY_CAPRICA_UPDATE_DIALOG:
                title = getString(R.string.Update_Required);
                message = getString(R.string.Update_Required_Verbose);
                positiveButtonTextId = R.string.OK;
                // OK only closes the dialog; Update, on the negative button, leads to the update
                // screens.
                positiveButtonListener = null;
                negativeButtonTextId = R.string.Update;
                negativeButtonListener = new UpdateNavigationClickListener(this, groupProxies);
                break;
            case MCU_UPDATE_DIALOG:
                // This type skips buildAndShowDialog, so it dismisses the old dialog itself and
                // returns before the shared path.
                if (dialog != null) {
                    dialog.dismiss();
                }

                final FragmentActivity activity = getActivity();

                dialog = dialogFactory.createMcuUpdateDialog(
                        activity,
                        groupProxies,
                        new UpdateDialogClickListener(this, groupProxies));

                // The factory may return null; then nothing is shown and dialogDevice and
                // dialogType keep their previous values.
                if (dialog != null) {
                    dialogDevice = groupProxies;
                    this.dialogType = SurroundSettings.SetupDialog.MCU_UPDATE_DIALOG;
                    dialog.show();
                }

                return;
            case DELETE_SETUP_DIALOG:
                title = getString(R.string.Delete_Setup);
                // Example: a group labelled Living Room gives the Delete text, a space, then
                // "Living Room?".
                message = getString(R.string.Delete) + " " + groupProxies.getGroupLabel() + "?";
                positiveButtonTextId = R.string.Delete;
                // Confirming goes through the update checks first; onUpdateProceed runs only when
                // no mandatory or MCU update is needed.
                positiveButtonListener = new McuUpdateDialogClickListener(this, groupProxies);
                // No listener is set, so Cancel just closes the dialog.
                negativeButtonTextId = R.string.Cancel;
                break;
            case MASTER_CONNECTED_24_WARNING_DIALOG:
                // The title string takes the group label as its only format argument.
                title = String.format(getString(R.string.Front_Speaker_Is_Connected_Over_2_4_GHz), groupProxies.getGroupLabel());
                message = getString(R.string.If_You_Experience_Audio_Problems_After_Setup);
                positiveButtonTextId = R.string.OK;
                positiveButtonListener = new Connected24GhzWarningClickListener(this, groupProxies);
                negativeButtonTextId = R.string.Learn_More;
                negativeButtonListener = new TroubleshootingLinkClickListener(this);
                break;
            case DELETE_SURROUND_SETUP_FOR_UPDATE:
                title = getString(R.string.Delete_Surround_Setup_To_Update);
                message = getString(R.string.To_Disband_Surround_Setup_Press_Icon_Right_Side_And_Delete);
                // These informational types have only an OK button, which just closes the dialog.
                positiveButtonTextId = R.string.OK;
                break;
            case ANDROID_TV_MULTI_CHANNEL_NOT_SELECT_AS_FRONT_DIALOG:
                title = getString(R.string.AndroidTV_In_MultiChannel_Not_Select_As_FrontTV_Title);
                message = getString(R.string.AndroidTV_In_MultiChannel_Not_Select_As_FrontTV_Verbose);
                positiveButtonTextId = R.string.OK;
                break;
            case ANDROID_TV_MULTI_CHANNEL_NOT_EDIT_DIALOG:
                title = getString(R.string.AndroidTV_In_MultiChannel_Not_Edit);
                message = getString(R.string.AndroidTV_In_MultiChannel_Not_Edit_Verbose);
                positiveButtonTextId = R.string.OK;
                break;
            default:
                break;
        }

        if (title != null) {
            buildAndShowDialog(
                    dialogType,
                    title,
                    message,
                    positiveButtonTextId,
                    positiveButtonListener,
                    negativeButtonTextId,
                    negativeButtonListener,
                    groupProxies
            );
        }
    }

    /**
     * Builds and shows the dialog.
     *
     * @param dialogType       Type of the dialog to show.
     * @param title            Title for the dialog.
     * @param message          Message for the dialog.
     * @param positiveText     Resource id of the text to use for the positive button, or -1 for none.
     * @param listener         Listener for the positive button.
     * @param negativeText     Resource id of the text to use for the negative button, or -1 for none.
     * @param negativeListener Listener for the negative button.
     * @param groupProxies     Devices the dialog refers to.
     */
    private void buildAndShowDialog(final SurroundSettings.SetupDialog dialogType,
                                    @NonNull final CharSequence title,
                                    @NonNull final CharSequence message,
                                    final int positiveText,
                                    @Nullable final DialogInterface.OnClickListener listener,
                                    final int negativeText,
                                    @Nullable final DialogInterface.OnClickListener negativeListener,
                                    @NonNull final DeviceGroup groupProxies) {
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SurroundDialogKeyListener(this));
        // A text id of -1 leaves that button off the dialog.
        if (positiveText != -1) {
            builder.setPositiveButton(positiveText, listener);
        }
        if (negativeText != -1) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // The previous dialog is dismissed before the new one replaces it, so no earlier dialog
        // stays on screen untracked.
        if (dialog != null) {
            dialog.dismiss();
        }

        // Type and device are recorded with the dialog so saveResults can store them and
        // restoreResults can reshow it.
        dialogDevice = groupProxies;
        this.dialogType = dialogType;
        dialog = builder.create();

        dialog.show();
    }

    //endregion

    //region Dialog listeners

    /**
     * Called when the delete setup dialog is confirmed and no update is required.
     *
     * @param group The device group of the dialog
     */
    protected void onUpdateProceed(DeviceGroup group) {
    }

    /**
     * Called when the connection warning is acknowledged.
     *
     * @param group The device group of the dialog
     */
    protected void onConnected24GhzAccepted(DeviceGroup group) {
    }

    /**
     * Called when the MCU update dialog is acknowledged and no mandatory update is required.
     */
    protected void onMandatoryUpdateSkipped(DeviceGroup group) {
    }

    //endregion
}
