/*
 * Runs the speaker software update screen: it starts an update through UpdateManager, polls the
 * manager, shows one list row per device with its current stage, and ends either on a follow-up
 * screen or on one of several failure dialogs. Control runs from onViewCreated to startUpdate and
 * startDownload, which may first wait on a surround teardown service, then starts a PollingThread
 * whose messages reach onPoll through PollHandler. onPoll tallies device states into outcome
 * flags, and processState turns those flags into one dialog or the finish path. The instance is
 * retained, so onDetach saves which dialog was open and onAttach shows it again. onDestroy stops
 * polling, services, receivers and dialogs.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.ratings.RatingUtility;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateDevice;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateState;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.surroundsound.SurroundSoundState;
import com.solrovia.playfi.surroundsound.delete.RearDeleteNotificationService;
import com.solrovia.playfi.surroundsound.setup.RearSetupNotificationService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This {@link Fragment} displays a list of speaker(s) and their update statuses.
 */
public class UpdatePlayFiDeviceSoftwareFragment extends ThemedActionBarFragment {


    //region Member variables
    private static final String EXIT_DIALOG_BUNDLE = "com.solrovia.playfi.speaker.ui.update.exit_update_dialog";
    /**
     * These keys, with EXIT_DIALOG_BUNDLE above, are where saveDialogs records whether each dialog
     * was showing; restoreDialogs reads them back, defaulting to false when a key is absent.
     */
    private static final String PAIR_FAILURE_DIALOG_BUNDLE = "com.solrovia.playfi.speaker.ui.update.pairing_failure_dialog";
    private static final String UPDATE_TIMEOUT_DIALOG_BUNDLE = "com.solrovia.playfi.speaker.ui.update.update_timeout_dialog";
    private static final String UPDATE_FAILED_DIALOG_BUNDLE = "com.solrovia.playfi.speaker.ui.update.update_failure_dialog";
    private static final String DISBAND_DIALOG_BUNDLE = "com.solrovia.playfi.speaker.ui.update.delete_surround_dialog";
    private static final String CREATE_DIALOG_BUNDLE = "com.solrovia.playfi.speaker.ui.update.create_surround_dialog";
    /**
     * Set in onAttach and cleared in onDetach; the failure-dialog methods return without showing
     * anything while it is null.
     */
    Context context;

    /**
     * Created on the first successful startDownload and reused by later retries; it receives the
     * polling thread's messages and forwards them to onPoll.
     */
    private PollHandler pollHandler;
    /**
     * Non-null only while polling runs; every stop path cancels it and sets it to null, so a later
     * start creates a new thread.
     */
    private PollingThread pollingThread;

    /**
     * Replaced with updateManager.getDevices() at start and on every poll, so its size can differ
     * from the per-device arrays below.
     */
    List<UpdateDevice> updatingDevices;
    UpdateManager updateManager;

    /**
     * Holds PlayFiController.getInstance(); it serves both the hasDevices checks, which close the
     * screen when false, and the setTriple analytics events.
     */
    private PlayFiController analyticsManager;

    private LocalBroadcastManager localBroadcastManager;

    private AlertDialog connectFailedDialog;
    private AlertDialog pairingFailedDialog;
    private AlertDialog timeoutDialog;
    private AlertDialog updateFailedDialog;
    private AlertDialog deleteSurroundDialog;
    private AlertDialog createSurroundDialog;
    /**
     * Non-null only between onDetach and the next onAttach; that non-null value is what makes
     * onAttach call restoreDialogs.
     */
    private Bundle savedDialogState;
    private RuntimePermissionsHelper permissionHelper;

    /**
     * Set once processState takes the completion path; it blocks a second completion and keeps
     * failure dialogs from showing afterwards.
     */
    boolean finishing;
    /**
     * Set when a failure dialog is shown, so later polls do not stack another one; within this
     * class only onCreate sets it back to false.
     */
    boolean actionPending;
    /**
     * updateComplete and the three failure flags below are outcomes set by onPoll and consumed by
     * processState, which clears each flag as it acts on it; startUpdate resets all four.
     */
    private boolean updateComplete;
    private boolean connectFailed;
    private boolean deviceNotFound;
    private boolean updateFailed;
    boolean mandatoryUpdate;
    /**
     * Number of devices expected to reach a final state, excluding DEVICE_UNAVAILABLE ones; set in
     * startDownload and corrected by countCompletedDevices when the live count differs.
     */
    private int totalDevices;
    /**
     * Limits startUpdate to one call per fragment instance, because the retained instance sees
     * onViewCreated again each time its view is recreated.
     */
    private boolean firstResume;

    /**
     * Per-device flag, indexed like updatingDevices at start. It turns true once the device is
     * seen in RECOVERY_CREATED and never goes back, which moves the row's step from 1 to 2.
     */
    private boolean[] recoveryCompleted;
    /**
     * Per-device step total shown in each row: 3 when removeDevice and addDevice both succeed, 1
     * when only the remove succeeds, 2 when the remove fails.
     */
    private int[] deviceSteps;
    //endregion


    //region Constructors
    /**
     * Constructs a new {@link UpdatePlayFiDeviceSoftwareFragment}.
     */
    public UpdatePlayFiDeviceSoftwareFragment() {
    }
    //endregion


    //region Dialog methods
    private void showConnectFailedDialog() {
        // When the controller reports no devices, the screen is closed through broadcasts instead
        // of showing the dialog.
        if (!analyticsManager.hasDevices()) {
            sendCloseBroadcasts();
            return;
        }

        // Null while detached; the dialog is then skipped entirely.
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Not cancelable, so back presses and outside taps do not dismiss it; the buttons decide
        // what happens next.
        builder.setCancelable(false);
        builder.setOnKeyListener(new SearchKeyBlockListenerThree(this));
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Unable_To_Connect_For_Update);
        builder.setMessage(R.string.Unable_To_Connect_For_Update_Verbose);
        builder.setPositiveButton(android.R.string.cancel, new DismissOrExitClickListenerTwo(this));
        builder.setNegativeButton(R.string.Try_Again, new DismissAndRefreshClickListenerTwo(this));

        // Stored before showing so saveDialogs and onDestroy can find and dismiss it.
        connectFailedDialog = builder.create();

        Activity activity = getActivity();
        // Skipped once the completion path has begun or the host activity is finishing, since a
        // dialog window on a finishing activity can fail to attach.
        if(!finishing && !activity.isFinishing()) {
            try {
                connectFailedDialog.show();
            }
            catch (Exception e) {
                // Any failure to show is handled by closing this screen through the close
                // broadcasts.
                Logger.error(logTag, "An issue occurred with the exit dialog!", e);
                sendCloseBroadcasts();
            }
        }
    }

    /**
     * Same guards and flow as showConnectFailedDialog; startDownload shows this one directly when
     * the update manager is not active.
     */
    private void showPairingFailedDialog() {
        if (!analyticsManager.hasDevices()) {
            sendCloseBroadcasts();
            return;
        }

        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);
        builder.setOnKeyListener(new SearchKeyBlockListenerFour(this));
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Unable_To_Pair_For_Update);
        builder.setMessage(R.string.Unable_To_Pair_For_Update_Verbose);
        builder.setPositiveButton(android.R.string.cancel, new DismissOrExitClickListenerThree(this));
        builder.setNegativeButton(R.string.Try_Again, new DismissAndRefreshClickListenerThree(this));

        pairingFailedDialog = builder.create();

        Activity activity = getActivity();
        if(!finishing && !activity.isFinishing()) {
            try {
                pairingFailedDialog.show();
            }
            catch (Exception e) {
                Logger.error(logTag, "An issue occurred with the exit dialog!", e);
                sendCloseBroadcasts();
            }
        }
    }

    /**
     * Same guard sequence as the other failure dialogs, with a neutral button added; stored in
     * updateFailedDialog for saving and dismissal.
     */
    final void showUpdateFailedDialog() {
        if (!analyticsManager.hasDevices()) {
            sendCloseBroadcasts();
            return;
        }

        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);
        builder.setOnKeyListener(new SearchKeyBlockListenerTwo(this));
        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Update_Failed);
        builder.setMessage(R.string.Update_Failed_Verbose);
        builder.setPositiveButton(R.string.Try_Again, new DismissAndRefreshClickListener(this));
        builder.setNeutralButton(R.string.FAQ, new OpenSupportPageClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new DismissOrExitClickListener(this));

        updateFailedDialog = builder.create();

        Activity activity = getActivity();
        if(!finishing && !activity.isFinishing()) {
            try {
                updateFailedDialog.show();
            }
            catch (Exception e) {
                Logger.error(logTag, "An issue occurred with the exit dialog!", e);
                sendCloseBroadcasts();
            }
        }
    }

    /**
     * Shown when every device that did not finish timed out; stored in timeoutDialog, which
     * saveDialogs records under UPDATE_TIMEOUT_DIALOG_BUNDLE.
     */
    final void showDeviceNotFoundDialog() {
        if (!analyticsManager.hasDevices()) {
            sendCloseBroadcasts();
            return;
        }

        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);
        builder.setOnKeyListener(new SearchKeyBlockListener(this));
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Device_Not_Found);
        builder.setMessage(R.string.Updated_Device_Not_Found);
        builder.setPositiveButton(android.R.string.cancel, new RetryUpdateClickListener(this));
        builder.setNegativeButton(R.string.Search_Again, new ConfirmUpdateClickListener(this));

        timeoutDialog = builder.create();

        Activity activity = getActivity();
        if(!finishing && !activity.isFinishing()) {
            try {
                timeoutDialog.show();
            }
            catch (Exception e) {
                Logger.error(logTag, "An issue occurred with the exit dialog!", e);
                sendCloseBroadcasts();
            }
        }
    }

    /**
     * Kept in createSurroundDialog so dismissCreateDialog, saveDialogs and onDestroy can close it.
     */
    private void showCreatingDialog() {
        createSurroundDialog = showProgressDialog(R.string.Creating_Surround_Setup);
    }

    private void showDisbandingDialog() {
        deleteSurroundDialog = showProgressDialog(R.string.Disbanding_Surround_Setup);
    }

    /**
     * Builds and shows a dialog from the progress_dialog layout with the given message. Unlike the
     * failure dialogs, it has no attach or finishing checks and uses the themed context.
     */
    private AlertDialog showProgressDialog(int resString) {
        Context context = getThemedContext();
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(resString);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // It has no buttons and is not cancelable, so only dismissCreateDialog,
        // dismissDeleteDialog, saveDialogs or onDestroy close it.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * Does nothing when no dialog is held; nulling the field also keeps saveDialogs from recording
     * it.
     */
    final void dismissCreateDialog() {
        if (createSurroundDialog != null) {
            createSurroundDialog.dismiss();
            createSurroundDialog = null;
        }
    }

    final void dismissDeleteDialog() {
        if (deleteSurroundDialog != null) {
            deleteSurroundDialog.dismiss();
            deleteSurroundDialog = null;
        }
    }

    /**
     * Called from onDetach. For each held dialog it records whether the dialog was showing, then
     * dismisses and drops it, because each dialog is bound to the detaching activity's window. The
     * retained fragment re-shows them from this bundle on the next onAttach.
     */
    private void saveDialogs() {
        savedDialogState = new Bundle();

        if (connectFailedDialog != null) {
            savedDialogState.putBoolean(EXIT_DIALOG_BUNDLE, connectFailedDialog.isShowing());
            connectFailedDialog.dismiss();
            connectFailedDialog = null;
        }

        if (pairingFailedDialog != null) {
            savedDialogState.putBoolean(PAIR_FAILURE_DIALOG_BUNDLE, pairingFailedDialog.isShowing());
            pairingFailedDialog.dismiss();
            pairingFailedDialog = null;
        }

        if (timeoutDialog != null) {
            savedDialogState.putBoolean(UPDATE_TIMEOUT_DIALOG_BUNDLE, timeoutDialog.isShowing());
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }

        if (updateFailedDialog != null) {
            savedDialogState.putBoolean(UPDATE_FAILED_DIALOG_BUNDLE, updateFailedDialog.isShowing());
            updateFailedDialog.dismiss();
            updateFailedDialog = null;
        }

        if (deleteSurroundDialog != null) {
            savedDialogState.putBoolean(DISBAND_DIALOG_BUNDLE, deleteSurroundDialog.isShowing());
            deleteSurroundDialog.dismiss();
            deleteSurroundDialog = null;
        }

        if (createSurroundDialog != null) {
            savedDialogState.putBoolean(CREATE_DIALOG_BUNDLE, createSurroundDialog.isShowing());
            createSurroundDialog.dismiss();
            createSurroundDialog = null;
        }

        // Permission request state goes into the same bundle, so it survives the detach too.
        permissionHelper.saveState(savedDialogState);
    }

    /**
     * Re-shows at most one dialog: the first true entry in this order. For example, a bundle with
     * both the pairing and update-failed keys true re-shows only the pairing dialog.
     */
    private void restoreDialogs() {
        boolean exitDialogState = savedDialogState.getBoolean(EXIT_DIALOG_BUNDLE, false);
        boolean pairFailedState = savedDialogState.getBoolean(PAIR_FAILURE_DIALOG_BUNDLE, false);
        boolean timeoutDialogState = savedDialogState.getBoolean(UPDATE_TIMEOUT_DIALOG_BUNDLE, false);
        boolean updateFailedState = savedDialogState.getBoolean(UPDATE_FAILED_DIALOG_BUNDLE, false);
        boolean disbandingState = savedDialogState.getBoolean(DISBAND_DIALOG_BUNDLE, false);
        boolean creatingState = savedDialogState.getBoolean(CREATE_DIALOG_BUNDLE, false);

        permissionHelper.restoreState(savedDialogState);

        // Cleared and nulled before any dialog is shown again, so a later onAttach with no detach
        // in between restores nothing.
        savedDialogState.clear();
        savedDialogState = null;

        if (exitDialogState) {
            showConnectFailedDialog();
        }
        else if (pairFailedState) {
            showPairingFailedDialog();
        }
        else if (timeoutDialogState) {
            showDeviceNotFoundDialog();
        }
        else if (updateFailedState) {
            showUpdateFailedDialog();
        }
        else if (disbandingState) {
            showDisbandingDialog();
        }
        else if (creatingState) {
            showCreatingDialog();
        }
    }
    //endregion


    //region ActionBarFragment overrides
    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Updating_PlayFi_Software);
    }
    //endregion


    //region Lifecycle overrides
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(getLogTag(),"onCreate()");
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so onCreate runs once per instance, and the
        // flags, the polling thread and the saved dialog bundle outlive each activity.
        setRetainInstance(true);

        analyticsManager = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();

        PermissionResultCallbacks permissionCallbacks = new PermissionResultCallbacks(this);
        // startDownload returns early until checkPermission reports this permission granted;
        // request results reach PermissionResultCallbacks through the helper.
        permissionHelper = new RuntimePermissionsHelper(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallbacks, true, "com.solrovia.playfi.update.UpdatePlayFiDeviceSoftwareFragment");

        // The cast selects the DeviceGroup overload for the null argument; the result records
        // whether the update is mandatory.
        mandatoryUpdate = (UpdateAvailability2.MANDATORY_UPDATE == updateManager.getUpdateAvailability((DeviceGroup)null));
        actionPending = false;
        updateComplete = false;
        connectFailed = false;
        deviceNotFound = false;
        updateFailed = false;
        firstResume = true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(getLogTag(), "onAttach()");
        super.onAttach(context);
        // Kept as the builder context for the failure dialogs.
        this.context = context;

        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // A non-null bundle means onDetach ran earlier on this retained instance, so the dialogs
        // open then are shown again on the new activity.
        if (savedDialogState != null) {
            restoreDialogs();
        }
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the helper, which holds the pending permission request.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Later view recreations of the retained instance skip this, so an update already in
        // progress is not started again.
        if (firstResume) {
            firstResume = false;
            startUpdate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        Logger.debug(getLogTag(), "onDestroy()");
        super.onDestroy();

        Context context = getThemedContext();
        // Both surround services are stopped whether or not either was started.
        context.stopService(new Intent(context, RearDeleteNotificationService.class));
        context.stopService(new Intent(context, RearSetupNotificationService.class));

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Both receivers are unregistered whether or not startSetupService or startDeleteService
        // registered them.
        broadcastManager.unregisterReceiver(setupReceiver);
        broadcastManager.unregisterReceiver(deleteReceiver);

        if (pollingThread != null) {
            pollingThread.cancel();
            pollingThread = null;
            // Drops messages the thread already queued, so onPoll cannot run after destruction.
            pollHandler.removeCallbacksAndMessages(null);
        }

        if (connectFailedDialog != null) {
            connectFailedDialog.dismiss();
            connectFailedDialog = null;
        }

        if (pairingFailedDialog != null) {
            pairingFailedDialog.dismiss();
            pairingFailedDialog = null;
        }

        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }

        if (updateFailedDialog != null) {
            updateFailedDialog.dismiss();
            updateFailedDialog = null;
        }

        dismissCreateDialog();
        dismissDeleteDialog();

        // Releases update manager state and resets the shared surround state as the screen goes
        // away.
        updateManager.cleanup();
        SurroundSoundState.getInstance().reset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        Logger.debug(getLogTag(), "onDetach()");
        super.onDetach();
        // Nulling context and localBroadcastManager turns the dialog methods and
        // sendCloseBroadcasts into no-ops until the next onAttach.
        context = null;
        localBroadcastManager = null;
        // Runs after context is cleared; saveDialogs needs only the dialog fields and the
        // permission helper.
        saveDialogs();
    }
    //endregion


    //region HeaderListFragment Overrides
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override protected int getLayoutId2() {
        return R.layout.generic_loading_list_with_header_text;
    }
    //endregion


    //region BaseActivityFragment Overrides
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "UpdatePlayFiDeviceSoftwareFragment";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContentView(Context context, ViewGroup contentContainer, Bundle savedInstanceState) {
        View v = super.createContentView(context, contentContainer, savedInstanceState);

        final TextView textView = (TextView) v.findViewById(R.id.text1);
        // Joins the three message strings: the first two with a space, then a blank line before
        // the third.
        final String updateVerbose = getString(R.string.Update_Message_1) + " " +
                getString(R.string.Update_Message_2) + "\n\n" +
                getString(R.string.Update_Message_3);
        textView.setText(updateVerbose);
        return v;
    }
    //endregion


    //region ListFragment overrides
    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ListItem2> getItems() {
        // Builds one disabled row per device in updatingDevices, titled with the device name and
        // labeled by its state. It returns an empty list before the first device fetch or while no
        // activity is attached.
        List<ListItem2> items = new ArrayList<>();

        if (updatingDevices != null) {
            final Context context = getActivity();
            if (context != null) {
                for (int i = 0; i < updatingDevices.size(); i++) {
                    UpdateDevice device = updatingDevices.get(i);
                    final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);

                    item.setTitle(device.getName());

                    // Rows are disabled because onItemClick3 ignores clicks.
                    item.setEnabled(false);
                    // The bounds checks cover polls where the manager returns more devices than
                    // the arrays were sized for; extra rows fall back to step 1 and a total of 0.
                    boolean isRecoveryCompleted = (recoveryCompleted != null && i < recoveryCompleted.length) && recoveryCompleted[i];
                    int index = (deviceSteps != null && i < deviceSteps.length) ? deviceSteps[i] : 0;
                    // For example, a deviceSteps value of 3 with recovery not yet seen passes (1,
                    // 3); once RECOVERY_CREATED has been seen for this index it passes (2, 3).
                    final String numberOfTotal = getString(R.string.Update_Number_of_Total, isRecoveryCompleted ? 2 : 1, index);
                    UpdateState updateStatus = device.getState();

                    switch (updateStatus) {
                        case RECOVERY_CREATED:
                            item.setLabel(numberOfTotal + " " + getString(R.string.Connecting));
                            break;
                        case CREATING_RECOVERY:
                            item.setLabel(numberOfTotal + " " + getString(R.string.Downloading));
                            break;
                        case INSTALLING:
                            item.setLabel(numberOfTotal + " " + getString(R.string.Installing));
                            break;
                        case DOWNLOADING:
                            int progress = device.getProgress();
                            item.setLabel(numberOfTotal + " " + getString(R.string.Downloading) + " " + progress + "%");
                            break;
                        case FAILURE:
                            item.setLabel(getString(R.string.Update_Failed));
                            break;
                        case DEVICE_UNAVAILABLE:
                            item.setLabel(getString(R.string.In_Use));
                            break;
                        case CONNECTING_DEVICE_FOR_UPDATE:
                            item.setLabel(numberOfTotal + " " + getString(R.string.Connecting));
                            break;
                        case TIMEOUT:
                            // A timed-out row gets no label; the state is only logged here, and
                            // onPoll decides the outcome.
                            Logger.error(logTag, "Received Timeout!! Device: " + device.getAddress() + ", Status: " + device.getState() + ", Download Percentage: " + device.getProgress());
                            break;
                        case UPDATE_FAILED_TO_INITIALIZE:
                            item.setLabel(getString(R.string.Pairing_Failed));
                            break;
                        case REBOOTING:
                            item.setLabel(numberOfTotal + " " + getString(R.string.Rebooting_please_wait));
                            break;
                        // NOT_UPDATING and PLEASE_WAIT share the same label.
                        case NOT_UPDATING:
                            //fall-through
                        case PLEASE_WAIT:
                            item.setLabel(getString(R.string.Please_Wait));
                            break;
                        case PLEASE_WAIT_FOR_FINAL:
                            item.setLabel(numberOfTotal + " " + getString(R.string.Connecting));
                            break;
                        case COMPLETE:
                            item.setLabel(getString(R.string.Update_Complete));
                            break;
                        case MCU_UPDATE:
                            // MCU_UPDATE ignores the recovery flag: a total of 1 shows only the
                            // installing text, and any other total n shows step n of n, such as 3
                            // of 3.
                            if (index == 1) {
                                item.setLabel(getString(R.string.Installing));
                            } else {
                                item.setLabel(getString(R.string.Update_Number_of_Total, index, index) + " " + getString(R.string.Installing));
                            }
                            break;
                    }

                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        //intentionally left blank, items are not clickable
    }
    //endregion


    //region Unique methods

    private void refreshList() {
        // Rebuilds every row from the current device states; called after the start and at the end
        // of every processState.
        setItems(getItems());
    }

    private RuntimePermissionsHelper getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Runs from startUpdate. When it returns early, nothing here schedules a retry; the update
     * proceeds only if startDownload or startUpdate is called again. When the manager is active it
     * snapshots the devices, records per-device step totals, counts the devices expected to finish
     * and starts polling. Otherwise it shows the pairing failure dialog.
     */
    private void startDownload() {
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Update_Requirement)) {
            return;
        }

        // A surround update in progress is torn down first; in that case this returns false and
        // leaves the disbanding dialog showing.
        if (!startDeleteService()) {
            return;
        }

        if (updateManager.isActive()) {
            updatingDevices = updateManager.getDevices();
            final int deviceCount = updatingDevices.size();

            Logger.verbose(logTag, "numberOfUpdatingDevices: " + deviceCount);
            // Reports the start event with the device count as its value.
            analyticsManager.setTriple("CapricaUpdateStart", "com.philips.playfi", "7.0.0.1227 (Play Store)", deviceCount);
            // The arrays are sized to this first snapshot; later polls may return lists of another
            // size, which getItems and processState guard against.
            recoveryCompleted = new boolean[deviceCount];
            deviceSteps = new int[deviceCount];
            for (int i = 0; i < deviceSteps.length; i++) {
                UpdateDevice updateDevice = updatingDevices.get(i);
                // Each device is removed from the manager and added back; the results of those two
                // calls set its step total.
                boolean removePass = updateManager.removeDevice(updateDevice);
                if (removePass) {
                    boolean addPass = updateManager.addDevice(updateDevice);
                    if (addPass) {
                        deviceSteps[i] = 3;
                    } else {
                        deviceSteps[i] = 1;
                    }
                } else {
                    deviceSteps[i] = 2;
                }
            }
            // Example: 4 devices with one in DEVICE_UNAVAILABLE give totalDevices 3, the number of
            // final states onPoll waits for.
            int numberOfDevices = 0;
            for (int i = 0; i < updatingDevices.size(); i++) {
                // don't count devices that won't try to update
                if (updatingDevices.get(i).getState() == UpdateState.DEVICE_UNAVAILABLE) {
                    continue;
                }
                numberOfDevices++;
            }
            totalDevices = numberOfDevices;

            Logger.info(logTag, "Number of Devices to Update: " + totalDevices);

            refreshList();

            // Start polling for the update progress
            if (pollingThread != null) {
                // Cancels any earlier thread so a retry never leaves two threads posting to the
                // same handler.
                pollingThread.cancel();
                pollingThread = null;
            }

            // The handler survives retries; only the thread is replaced.
            if (pollHandler == null) {
                pollHandler = new PollHandler(this);
            }

            if (pollingThread == null) {
                // Posts to pollHandler with an interval argument of 1000; each message leads to
                // one onPoll.
                pollingThread = new PollingThread(pollHandler, 1000, "UpdatePlayFiDeviceSoftwareFragment PollingThread");
                pollingThread.start();
            }
        }
        else{
            // An inactive update manager at this point is reported as a pairing failure.
            showPairingFailedDialog();
        }
    }

    /**
     * Returns true when no surround update is in progress. Otherwise it registers deleteReceiver
     * for the delete-for-update-complete action, starts RearDeleteNotificationService in the
     * foreground, shows the disbanding dialog and returns false, so startDownload stops there.
     */
    private boolean startDeleteService(){
        boolean result = true;

        if (SurroundSettings.isUpdateInProgress()) {
            result = false;
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.solrovia.playfi.surround_sound.delete_for_update_complete");

            Context context = getThemedContext();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(deleteReceiver, intentFilter);
            ContextCompat.startForegroundService(context, new Intent(context, RearDeleteNotificationService.class));
            showDisbandingDialog();
        }

        return result;
    }

    /**
     * Mirrors startDeleteService at the end of the update. When the surround state still has
     * speakers, it registers setupReceiver, starts RearSetupNotificationService and shows the
     * creating dialog, then returns false so processState does not open the next screen itself.
     */
    private boolean startSetupService(){
        boolean result = true;
        final SurroundSoundState surroundState = SurroundSoundState.getInstance();

        if (surroundState.hasSpeakers()) {
            result = false;
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.solrovia.playfi.surround_sound.create_for_update_complete");

            Context context = getThemedContext();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(setupReceiver, intentFilter);
            ContextCompat.startForegroundService(context, new Intent(context, RearSetupNotificationService.class));
            showCreatingDialog();
        }

        return result;
    }

    /**
     * Clears the outcome flags and the device total before a fresh startDownload; actionPending
     * and finishing are left as they are.
     */
    final void startUpdate() {
        // Reset update flags
        updateComplete = false;
        connectFailed = false;
        deviceNotFound = false;
        updateFailed = false;
        totalDevices = 0;

        startDownload();
    }

    /**
     * Asks the host to finish the current fragment by sending a local broadcast through
     * getBroadcastManager().
     */
    final void finishCurrentFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Called once per polling message through PollHandler. It reloads the device list and checks
     * whether every expected device has reached a final state. If so it sets exactly one outcome
     * flag; if not it leaves polling running. In both cases it hands off to processState.
     */
    private void onPoll() {
        Logger.debug(logTag, "onPoll()");
        updatingDevices = updateManager.getDevices();
        Logger.verbose(logTag, "3 - mListOfUpdatingDevices.size(): " + updatingDevices.size());
        // log the current status of every device
        for (int i = 0; i < updatingDevices.size(); i++) {
            boolean isThisDeviceRecovered = recoveryCompleted != null && i < recoveryCompleted.length && recoveryCompleted[i];
            UpdateDevice device;

            try {
                device = updatingDevices.get(i);
                if (device != null) {
                    Logger.warn("temp4", "Update::ProgressThread check print - " + device.getAddress() + ", type: "
                            + device.getMode() + ", status: " + device.getState()
                            + ", download: " + device.getProgress() + ", recovery complete: " + isThisDeviceRecovered);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.error(logTag, "IndexOutOfBoundsException on mListOfUpdatingDevices", e);
            }
        }

        boolean failureExists = false;
        boolean timeoutExists;

        // This call also corrects totalDevices when the count of devices not in DEVICE_UNAVAILABLE
        // has changed, so the comparison below uses the live count.
        int numbersOfCompletedDevices = countCompletedDevices(updatingDevices);
        // Final states here are COMPLETE, FAILURE, UPDATE_FAILED_TO_INITIALIZE and TIMEOUT.
        // Example: 3 expected devices, two COMPLETE and one TIMEOUT, give 3 == 3 and enter the end
        // branch.
        if (numbersOfCompletedDevices == totalDevices) {
            Logger.info("temp4", "Update ProgressThread - found: " + numbersOfCompletedDevices + ", total: " + totalDevices);
            // this means we have reached the end, one way or another...
            sendUpdateAnalytics(updatingDevices);
            // check for fails
            timeoutExists = allIncompleteDevicesTimedOut(updatingDevices);
            failureExists = anyDeviceFailed(updatingDevices);

            Logger.info("temp4", "Update ProgressThread - timeoutExists: " + timeoutExists + ", failureExists: " + failureExists);
            // Outcomes are checked in priority order: no finished device means a connection
            // failure, then all incomplete devices timed out, then any failure, otherwise success.
            // With 0 expected devices, 0 == 0 also lands here as a connection failure.
            if (numbersOfCompletedDevices == 0) {
                connectFailed = true;
                if (pollingThread != null) {
                    pollingThread.cancel();
                    pollingThread = null;
                }
            } else if (timeoutExists) {
                // Example: two COMPLETE devices and one TIMEOUT satisfy
                // allIncompleteDevicesTimedOut, so this branch wins even though no device failed.
                deviceNotFound = true;
                if (pollingThread != null) {
                    pollingThread.cancel();
                    pollingThread = null;
                }
            } else if (failureExists) {
                updateFailed = true;
                if (pollingThread != null) {
                    pollingThread.cancel();
                    pollingThread = null;
                }
            } else {
                // Success leaves the thread running here; processState cancels it on the
                // completion path.
                updateComplete = true;
            }

            processState();
            return;
        }

        boolean allFailedAtStart = true;
        for (int i = 0; i < updatingDevices.size(); i++) {
            if (updatingDevices.get(i).getState() != UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                allFailedAtStart = false;
            }

        }
        try {
            if (!connectFailed && allFailedAtStart) {
                connectFailed = true;
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(logTag, "IndexOutOfBoundsException", e);
        }

        processState();
    }

    /**
     * Acts on the flags set by onPoll. It closes the screen when the controller has no devices,
     * runs the completion path once, or shows one failure dialog. It then updates the recovery
     * flags and redraws the list.
     */
    private synchronized void processState() {
        if (!analyticsManager.hasDevices()) {
            sendCloseBroadcasts();
            return;
        }

        if (!finishing && updateComplete) {
            // finishing makes this branch run only once; updateComplete is also cleared so a later
            // call does not re-enter it.
            finishing = true;

            updateComplete = false;

            if (pollingThread != null) {
                pollingThread.cancel();
                pollingThread = null;
            }

            // When surround speakers must be set up again, the next screen is not opened here;
            // setup runs first with its progress dialog.
            if (startSetupService()) {
                openChromecastScreen();
            }
        }
        else if (!actionPending) {
            if (connectFailed) {
                actionPending = true;
                connectFailed = false;
                showConnectFailedDialog();
            }
            else if (deviceNotFound) {
                actionPending = true;
                deviceNotFound = false;
                showDeviceNotFoundDialog();
            }
            else if (updateFailed) {
                actionPending = true;
                updateFailed = false;
                showUpdateFailedDialog();
            }
        }

        // this updates the recoveryCompleted flag when the recovery file is created to do the update
        if (recoveryCompleted != null) {
            // Runs on every call, including after a dialog is shown. Once true, a flag is never
            // reset, and indices past the current list size are skipped.
            for (int i = 0; i < recoveryCompleted.length; i++) {
                if (i < updatingDevices.size()) {
                    UpdateDevice udevice = updatingDevices.get(i);
                    if (udevice.getState() == UpdateState.RECOVERY_CREATED) {
                        recoveryCompleted[i] = true;
                    }
                }
            }
        }

        refreshList();
    }

    /**
     * True only when at least one device is in TIMEOUT and every other device is COMPLETE,
     * FAILURE, UPDATE_FAILED_TO_INITIALIZE or DEVICE_UNAVAILABLE. Example: states COMPLETE,
     * TIMEOUT, DEVICE_UNAVAILABLE give 2 + 1 = 3, the list size, so true; any device still
     * DOWNLOADING makes it false. An empty list returns false.
     */
    boolean allIncompleteDevicesTimedOut(List<UpdateDevice> listToCheck) {
        boolean allIncompleteDevicesTimedOut = false;
        int numberOfCompletedInuseOrFailed = 0;
        int numberOfTimeoutDevices = 0;
        for (int i = 0; i < listToCheck.size(); i++) {
            UpdateDevice device = listToCheck.get(i);

            if (device.getState() == UpdateState.COMPLETE
                    || device.getState() == UpdateState.FAILURE
                    || device.getState() == UpdateState.UPDATE_FAILED_TO_INITIALIZE
                    || device.getState() == UpdateState.DEVICE_UNAVAILABLE) {
                numberOfCompletedInuseOrFailed += 1;
            } else if (device.getState() == UpdateState.TIMEOUT) {
                numberOfTimeoutDevices += 1;
            }
        }

        if (numberOfTimeoutDevices != 0 && (numberOfCompletedInuseOrFailed + numberOfTimeoutDevices) == listToCheck.size()) {
            Logger.warn(logTag, "allIncompleteDevicesTimedOut -- numberOfCompletedInuseOrFailed: " + numberOfCompletedInuseOrFailed + ", numberOfTimeoutDevices: " + numberOfTimeoutDevices + ", total: " + listToCheck.size());
            allIncompleteDevicesTimedOut = true;
        }

        return allIncompleteDevicesTimedOut;
    }

    /**
     * Counts devices in a final state, failures and timeouts included. As a side effect it resets
     * totalDevices to the number of devices not in DEVICE_UNAVAILABLE. Each COMPLETE device also
     * resets the rating counter, once per device on every poll.
     */
    private int countCompletedDevices(List<UpdateDevice> listToCheck) {
        int numberToUpdate = 0;
        int numberCompleted = 0;
        for (int i = 0; i < listToCheck.size(); i++) {
            if (listToCheck.get(i).getState() == UpdateState.COMPLETE) {
                numberCompleted = numberCompleted + 1;

                RatingUtility.resetCounter("com.solrovia.playfi.app_opened_since_caprica_update_key");
            } else if (listToCheck.get(i).getState() == UpdateState.FAILURE
                    || listToCheck.get(i).getState() == UpdateState.UPDATE_FAILED_TO_INITIALIZE
                    || listToCheck.get(i).getState() == UpdateState.TIMEOUT) {
                numberCompleted = numberCompleted + 1;
            }

            if (listToCheck.get(i).getState() != UpdateState.DEVICE_UNAVAILABLE) {
                numberToUpdate += 1;
            }
        }

        // Example: a device that becomes DEVICE_UNAVAILABLE mid-update drops the expected total
        // from 3 to 2, so onPoll can still reach its end condition.
        if (numberToUpdate != totalDevices) {
            Logger.warn(logTag, "Number of Devices to Update was not the same!!! New: " + numberToUpdate + " != Old: " + totalDevices);
            totalDevices = numberToUpdate;
        }

        return numberCompleted;
    }

    /**
     * Stops at the first FAILURE or UPDATE_FAILED_TO_INITIALIZE. TIMEOUT does not count as a
     * failure here; onPoll checks timeouts before this.
     */
    boolean anyDeviceFailed(List<UpdateDevice> listToCheck) {
        boolean anyFailed = false;
        for (int i = 0; i < listToCheck.size(); i++) {
            if (listToCheck.get(i).getState() == UpdateState.FAILURE
                    || listToCheck.get(i).getState() == UpdateState.UPDATE_FAILED_TO_INITIALIZE) {
                anyFailed = true;
                break;
            }
        }
        return anyFailed;
    }

    /**
     * Closes this flow with three broadcasts: pop back to the fragment tagged ModuleFragment,
     * launch the start panel, and signal a group change. Does nothing while detached, since
     * localBroadcastManager is null then.
     */
    final void sendCloseBroadcasts() {
        Intent closeModuleIntent = new Intent();
        closeModuleIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        closeModuleIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");

        Intent launchStartPanelIntent = new Intent();
        launchStartPanelIntent.setAction("com.solrovia.playfi.speaker.action.launch_start_panel");

        Intent groupCreateDeleteIntent = new Intent();
        groupCreateDeleteIntent.setAction("com.solrovia.playfi.speaker.action.playfi_group_created_deleted_intent_action");

        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(closeModuleIntent);
            localBroadcastManager.sendBroadcast(launchStartPanelIntent);
            localBroadcastManager.sendBroadcast(groupCreateDeleteIntent);
        }
    }

    /**
     * Sends one status event per device when polling reaches its end, keyed by device address,
     * with the firmware position string and a numeric status code.
     */
    private void sendUpdateAnalytics(List<UpdateDevice> listToCheck) {
        for (int i = 0; i < listToCheck.size(); i++) {
            UpdateDevice device = listToCheck.get(i);
            UpdateState deviceStatus = device.getState();
            String deviceId = device.getAddress();
            // Formatted as the manager's index for this device's firmware version, a dash, then
            // the manager's device count.
            String capricaUpdateOldToNew = updateManager.indexOfDevice(device.getFirmwareVersion()) + " - " + updateManager.getDeviceCount();

            // maps UpdateState ordinals to analytics error codes
            int errorStatus;
            // The switch is on ordinal(), so the codes sent depend on the declaration order of
            // UpdateState; any ordinal not listed reports -1.
            switch (deviceStatus.ordinal()) {
                case 1:
                    errorStatus = 2;
                    break;
                case 9:
                    errorStatus = 0;
                    break;
                case 10:
                    errorStatus = 1;
                    break;
                case 12:
                    errorStatus = 3;
                    break;
                default:
                    errorStatus = -1;
                    break;
            }
            String info = "sendAnalyticsForCapricaUpdateStatus - deviceId: "
                    + deviceId + ", capricaUpdateOldToNew: " + capricaUpdateOldToNew
                    + ", errorStatus: " + errorStatus;
            Logger.verbose(logTag, info);

            analyticsManager.setTriple("CapricaUpdateStatus", deviceId, capricaUpdateOldToNew, errorStatus);
        }
    }

    /**
     * Closes this flow first. Then, if speakers were found and an activity is still attached, it
     * either starts ChromecastActivity with a zoom-in transition and the entered-from-setup flag,
     * or has ChromecastDeviceUtils show its prompt.
     */
    final void openChromecastScreen() {
        sendCloseBroadcasts();
        List<DeviceGroup> speakers = AppSession.getInstance().getFoundSpeakers();

        if (speakers.size() > 0 && getActivity() != null) {
            if (ChromecastDeviceUtils.isAnyChromecastDevice(speakers)) {
                // open Chromecast activity
                Bundle data = new Bundle();
                data.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
                TransitionUtils.startActivityWithTransition(getActivity(), ChromecastActivity.class, TransitionUtils.TransitionType.ZOOM_IN, data);
            } else {
                ChromecastDeviceUtils.promptAlexaSetupForChromecasts(getActivity());
            }
        }
    }
    //endregion


    //region Inner classes
    private BroadcastReceiver setupReceiver = new UpdateStatusReceiver(this);
    /**
     * setupReceiver and deleteReceiver are created with the fragment and registered only when
     * startSetupService or startDeleteService needs them; onDestroy unregisters both.
     */
    private BroadcastReceiver deleteReceiver = new UpdateCompletionReceiver(this);
    /**
     * Holds the fragment through a WeakReference so queued poll messages do not keep it reachable,
     * and a message arriving after the fragment is collected is dropped. Every message, whatever
     * its contents, triggers one onPoll.
     */
    private static class PollHandler extends Handler {
        private final WeakReference<UpdatePlayFiDeviceSoftwareFragment> activityRef;

        private PollHandler(UpdatePlayFiDeviceSoftwareFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg) {
            UpdatePlayFiDeviceSoftwareFragment activity = activityRef.get();
            if (activity != null) {
                activity.onPoll();
            }
        }
    }
    //endregion

}
