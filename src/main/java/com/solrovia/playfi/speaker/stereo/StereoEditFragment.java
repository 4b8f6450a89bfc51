/*
 * Settings screen for one stereo pair, read from the fragment arguments in onAttach, offering
 * switch channels, rename and remove pairing. Switching and removal run through LoaderManager with
 * ids 2003 and 2002. The companion callback classes read and clear the loading flags and the wait
 * dialog held here. Removal picks one of two loaders depending on device support. The loading
 * flags and which dialog is showing are saved and restored, so a recreated fragment restarts the
 * pending work and shows one dialog again. Rename is delegated to another screen by broadcast.
 */
package com.solrovia.playfi.speaker.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StereoEditFragment extends ThemedActionBarFragment {

    /**
     * Each list row stores one of these values as its data, and onItemClick3 dispatches on it.
     */
    enum ListItemAction {
        SWITCH_LEFT_AND_RIGHT,
        RENAME,
        REMOVE_PAIRING,
        BALANCE
    }

    private final String LOADER_INITIALIZED_TAG = "delete_loader_initialized";
    private final String SWITCH_PAIRING_LOADER_INITIALIZED_TAG = "switch_loader_initialized";
    private final String PLEASE_WAIT_DIALOG_TAG = "please_wait_dialog";
    private final String REMOVE_PAIR_DIALOG_TAG = "remove_pair_dialog";
    private final String REMOVE_MISSING_PAIR_DIALOG_TAG = "remove_missing_pair_dialog";
    private final String SWITCH_PAIR_DIALOG_TAG = "switch_pair_dialog";

    /**
     * These two flags are true from the moment a loader starts until its callbacks clear them.
     * They are persisted by saveResults.
     */
    boolean deletePairingLoading;
    boolean switchPairingLoading;
    DeviceGroup device;
    /**
     * Created fresh for each full deletion and shared with DeleteStereoPairLoader and
     * AlexaErrorNotifier.
     */
    AtomicInteger pairingCounter;

    private ProgressDialog pleaseWaitDialog;
    private AlertDialog removePairDialog;
    private AlertDialog missingSpeakerDialog;
    private AlertDialog switchPairDialog;

    /**
     * Sends a broadcast with the finish action; this method itself does not pop any fragment.
     * Loader callbacks call it as their last step.
     */
    final void finishCurrentFragment() {
        Intent finishIntent = new Intent();
        finishIntent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
        getBroadcastManager().sendBroadcast(finishIntent);
    }

    /**
     * Broadcasts a pop request with the tag "ModuleFragment". onAttach uses it when no device was
     * passed in.
     */
    private void popToModuleFragment() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        i.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        getBroadcastManager().sendBroadcast(i);
    }

    /**
     * Any existing spinner is dismissed first, so repeated calls leave exactly one spinner. This
     * covers onCreateLoader and restoreResults both calling it.
     */
    final void showPleaseWaitDialog() {
        dismissPleaseWaitDialog();
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so it stays up until a loader callback or onDestroy
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new PairRenameSearchKeyListener(this));
        pleaseWaitDialog = progressDialog;
        pleaseWaitDialog.show();
    }

    final void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    private void showMissingSpeakerDialog() {
        // Each of the three confirmation dialogs is built once and then re-shown on later calls.
        // onDestroy dismisses it and sets it back to null.
        if (missingSpeakerDialog == null) {
            FragmentActivity aActivity = getActivity();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(aActivity);
            dialogBuilder.setTitle(R.string.Missing_Speaker);
            dialogBuilder.setMessage(R.string.Both_speakers_should_be_present_to_remove_pairing);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnKeyListener(new PairDialogSearchKeyListener(this));
            dialogBuilder.setPositiveButton(R.string.Continue, new ProgressCancelClickListener(this));
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);

            missingSpeakerDialog = dialogBuilder.create();
        }
        missingSpeakerDialog.show();
    }

    private void showRemovePairDialog() {
        if (removePairDialog == null) {
            FragmentActivity aActivity = getActivity();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(aActivity);
            dialogBuilder.setTitle(R.string.Are_you_sure);
            dialogBuilder.setMessage(R.string.This_will_remove_the_stereo_pair);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnKeyListener(new PairSearchKeyListener(this));
            dialogBuilder.setPositiveButton(android.R.string.ok, new ProgressDismissClickListener(this));
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);

            removePairDialog = dialogBuilder.create();
        }
        removePairDialog.show();
    }

    private void showSwitchPairDialog() {
        if (switchPairDialog == null) {
            FragmentActivity aActivity = getActivity();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(aActivity);
            dialogBuilder.setTitle(R.string.Are_you_sure);
            dialogBuilder.setMessage(R.string.This_will_switch_the_left_and_right_channels);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnKeyListener(new MenuKeyListener(this));
            dialogBuilder.setPositiveButton(android.R.string.ok, new SwitchConfirmListener(this));
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);

            switchPairDialog = dialogBuilder.create();
        }
        switchPairDialog.show();
    }


    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable drawable;
        //combine back arrow + icon
        Drawable bitmap = AppSession.combineImages(
                getResources(),
                AppSession.getThemeResourceId(getThemedContext(),
                        R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_stereo_pair);
        // mutate() gives this drawable its own state, so the tint does not change other drawables
        // that share the combined image's state.
        drawable = DrawableCompat.wrap(bitmap.mutate());

        DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(),
                R.color.modular_menu_icon_color));
        return drawable;
    }

    /**
     * Dismisses and forgets all four dialogs, so none stays attached to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        if (removePairDialog != null) {
            removePairDialog.dismiss();
            removePairDialog = null;
        }
        if (missingSpeakerDialog != null) {
            missingSpeakerDialog.dismiss();
            missingSpeakerDialog = null;
        }
        if (switchPairDialog != null) {
            switchPairDialog.dismiss();
            switchPairDialog = null;
        }
    }

    /**
     * The rows are built in this order: switch, rename, remove. Each carries the matching
     * ListItemAction as its data.
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> listItems = new ArrayList<>();

        ListItem2 item1 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item1.setTitle((CharSequence) getString(R.string.Switch_Left_and_Right));
        item1.setData(ListItemAction.SWITCH_LEFT_AND_RIGHT);
        listItems.add(item1);

        ListItem2 item2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item2.setTitle((CharSequence) getString(R.string.Rename));
        item2.setData(ListItemAction.RENAME);
        listItems.add(item2);

        ListItem2 item3 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item3.setTitle((CharSequence) getString(R.string.Remove_Pairing));
        item3.setData(ListItemAction.REMOVE_PAIRING);
        listItems.add(item3);

        return listItems;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Falls back to an empty title while no device is set.
        if (device != null) {
            return device.getGroupLabel();
        }
        return "";
    }

    @Override
    public String getLogTag() {
        return "StereoEditFragment";
    }

    /**
     * Full deletion path. It sets a new counter starting at -1 for the loader and raises the
     * loading flag before initLoader, so the flag is true when saveResults runs.
     */
    private void startDeletePairing(DeviceGroup device) {
        pairingCounter = new AtomicInteger(-1);
        deletePairingLoading = true;
        getLoaderManager().initLoader(2002, null, new DeletePairingLoaderCallbacks(this, device));
    }

    /**
     * Uses the same loader id 2002 as startDeletePairing. If a loader with that id already exists,
     * initLoader re-uses it instead of starting another.
     */
    private void startRemovePairingOnly(DeviceGroup device) {
        deletePairingLoading = true;
        getLoaderManager().initLoader(2002, null, new RemovePairingLoaderCallbacks2(this, device));
    }

    private void openRenameFragment(DeviceGroup device) {
        Intent openFragmentIntent = new Intent();
        openFragmentIntent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
        openFragmentIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
        openFragmentIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "StereoSetupFragment");
        getBroadcastManager().sendBroadcast(openFragmentIntent);
    }

    /**
     * Package-private so SwitchConfirmListener can start the switch after the user confirms.
     */
    void startSwitchPairing(DeviceGroup device) {
        switchPairingLoading = true;
        getLoaderManager().initLoader(2003, null, new SwitchPairingLoaderCallbacks(this, device));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reset on each attach, so a device from an earlier attach is never reused when the
        // arguments carry none.
        device = null;
        Bundle args = getArguments();
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
        }
        // Without a device there is nothing to edit, so the user is told and the screen pops back
        // to the module screen.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Lost, Toast.LENGTH_SHORT).show();
            popToModuleFragment();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Switch and rename need exactly two device names in the group. Otherwise they toast
        // Device_Missing and finish the screen. Removal instead shows the missing-speaker dialog.
        // Any other action, such as BALANCE, does nothing.
        switch ((ListItemAction) item.getData()) {
            case SWITCH_LEFT_AND_RIGHT: {
                if (device == null
                        || device.getDeviceNames().size() != 2) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    finishCurrentFragment();
                    return;
                }
                showSwitchPairDialog();
                break;
            }
            case RENAME: {
                Logger.verbose(logTag, "RENAME - mEditDevice: " + device);
                if (device == null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    finishCurrentFragment();
                    return;
                }
                if (device.getDeviceNames().size() != 2) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    finishCurrentFragment();
                    return;
                }
                openRenameFragment(device);
                break;
            }
            case REMOVE_PAIRING: {
                if (device == null
                        || device.getDeviceNames().size() != 2) {
                    showMissingSpeakerDialog();
                    return;
                }

                showRemovePairDialog();
                break;
            }
            default: {
            }
        }
    }

    @Override
    protected void restoreResults(Bundle inState, String tag) {
        super.restoreResults(inState, tag);

        // A missing key reads as false, so a fresh bundle restarts nothing.
        deletePairingLoading = inState.getBoolean(LOADER_INITIALIZED_TAG);
        switchPairingLoading = inState.getBoolean(SWITCH_PAIRING_LOADER_INITIALIZED_TAG);
        if (deletePairingLoading
                && device != null) {
            Logger.debug(logTag, "onRestoreDataSet - DELETE for " + device.getGroupLabel());
            // Goes through startPairingRemoval again, so the loader choice is recomputed from
            // current device support.
            startPairingRemoval(device);
        }
        if (switchPairingLoading
                && device != null) {
            Logger.debug(logTag, "onRestoreDataSet - SWITCH for " + device.getGroupLabel());
            startSwitchPairing(device);
        }
        boolean isShowingPleaseWaitDialog = inState.getBoolean(PLEASE_WAIT_DIALOG_TAG, false);
        boolean isRemovePairDialogShowing = inState.getBoolean(REMOVE_PAIR_DIALOG_TAG, false);
        boolean isRemovePairDialogMissingSpeakerShowing = inState.getBoolean(REMOVE_MISSING_PAIR_DIALOG_TAG, false);
        boolean isRemovePairDialogSwitchPairShowing = inState.getBoolean(SWITCH_PAIR_DIALOG_TAG, false);

        // At most one dialog is restored, in this priority: wait spinner, remove confirmation,
        // missing speaker, switch confirmation.
        if (isShowingPleaseWaitDialog) {
            showPleaseWaitDialog();
        } else if (isRemovePairDialogShowing) {
            showRemovePairDialog();
        } else if (isRemovePairDialogMissingSpeakerShowing) {
            showMissingSpeakerDialog();
        } else if (isRemovePairDialogSwitchPairShowing) {
            showSwitchPairDialog();
        }
    }

    @Override
    protected void saveResults(Bundle outState, String tag) {
        outState.putBoolean(LOADER_INITIALIZED_TAG, deletePairingLoading);
        outState.putBoolean(SWITCH_PAIRING_LOADER_INITIALIZED_TAG, switchPairingLoading);
        // A key is written only for a dialog that was ever built. An unbuilt dialog therefore
        // restores as not showing.
        if (pleaseWaitDialog != null) {
            outState.putBoolean(PLEASE_WAIT_DIALOG_TAG, pleaseWaitDialog.isShowing());
        }
        if (removePairDialog != null) {
            outState.putBoolean(REMOVE_PAIR_DIALOG_TAG, removePairDialog.isShowing());
        }
        if (missingSpeakerDialog != null) {
            outState.putBoolean(REMOVE_MISSING_PAIR_DIALOG_TAG, missingSpeakerDialog.isShowing());
        }
        if (switchPairDialog != null) {
            outState.putBoolean(SWITCH_PAIR_DIALOG_TAG, switchPairDialog.isShowing());
        }
        super.saveResults(outState, tag);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Takes the full deletion path only when the pair is both 3PDA capable and linked. For
     * example, a capable but unlinked pair, or a linked but incapable one, gets the plain removal
     * loader.
     */
    void startPairingRemoval(DeviceGroup stereoPair) {
        if (!isAlexSupported(stereoPair) || !isStereoSupported(stereoPair)) {
            Logger.debug(logTag, "No support Alex & 3PDA");
            startRemovePairingOnly(stereoPair);
        } else {
            startDeletePairing(stereoPair);
        }
    }

    private boolean isStereoSupported(DeviceGroup stereoPair) {
        // A GroupException is logged and counts as not linked, which selects the plain removal
        // loader.
        try {
            return PlayFiController.getInstance().isDeviceLinked(stereoPair);
        } catch (DeviceGroup.GroupException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isAlexSupported(DeviceGroup stereoPair) {
        if (stereoPair.is3pdaCapable()) {
            return true;
        }
        return false;
    }
}
