package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Alexa sounds settings screen - Fragment that uses [AbsDummyListFragment] widget to display its data.
 *
 * Provides the user with a way to turn on/off notifications, request sound start and request sound end.
 */
public class AlexaSoundsFragment extends AbsDummyListFragment {

    // UI Widget
    private ProgressDialog progressDialog;

    // Variables
    private PlayFiController controller;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager loaderManager;

    // Passed arguments
    DeviceGroup device;
    /**
     * Slot index within a stereo pair. It is -1 when the argument is absent, which makes every
     * query below use the whole group.
     */
    int index;

    /**
     * Builds a [ListItem2] for each available option of Alexa Sound Settings
     *
     * @return A list of [ListItem2] objects that represent the items in this selection screen.
     */
    @Override
    protected List<ListItem2> getItems() {
        // Rebuilt on every refresh, so each checkbox shows the controller's state at that moment.
        // The order is fixed: notifications, header, start, end.
        List<ListItem2> items = new ArrayList<>();
        ListItem2 item;

        // Notifications setting
        boolean turnOnNotification = false;
        // If the query throws, the checkbox is shown unchecked.
        try {
            // The per-slot query is used only for a stereo pair whose index is within the name
            // list. Any other case, including an index past the end, falls back to the group
            // query.
            if(index != -1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                turnOnNotification = controller.isDevicePresent(device,index);
            } else {
                turnOnNotification = controller.isDeviceBusy(device);
            }
        } catch (DeviceGroup.GroupException e) {
        }
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle(getString(R.string.Alexa_Notifications));
        item.setLabel(getString(R.string.Alexa_Notifications_Message));
        item.setPressed(turnOnNotification);
        // These data strings are the keys onItemClick3 switches on, so a change here must be made
        // there too.
        item.setData((Object) "list_item_notification_sounds");
        items.add(item);


        // header
        item = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        item.setEnabled(false);
        item.setTitle(getString(R.string.Alexa_Request_Sounds).toUpperCase(Locale.getDefault()));
        items.add(item);

        // Request sound start setting
        boolean turnOnRequestSoundStart = false;
        try {
            // Same slot-or-group choice as for notifications; a throw leaves the box unchecked.
            if(index != -1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                turnOnRequestSoundStart = controller.isSlotActive(device, index);
            } else {
                turnOnRequestSoundStart = controller.isDeviceReadyAsync(device);
            }
        } catch (DeviceGroup.GroupException e) {
        }

        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_CHECKBOX);
        item.setTitle(getString(R.string.Alexa_Request_Sound_Start));
        item.setPressed(turnOnRequestSoundStart);
        item.setData((Object) "list_item_request_sound_start");
        items.add(item);

        // Request sound end setting
        boolean turnOnRequestSoundEnd = false;
        try {
            // Same slot-or-group choice as for notifications; a throw leaves the box unchecked.
            if(index != -1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                turnOnRequestSoundEnd = controller.isDeviceActive(device, index);
            } else {
                turnOnRequestSoundEnd = controller.isDeviceLocked(device);
            }
        } catch (DeviceGroup.GroupException e) {
        }
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_CHECKBOX);
        item.setTitle(getString(R.string.Alexa_Request_Sound_End));
        item.setPressed(turnOnRequestSoundEnd);
        item.setData((Object) "list_item_request_sound_end");
        items.add(item);

        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // The item must carry one of the three keys. A null would throw in the switch, and any
        // other string is ignored.
        String itemLabel = (String)item.getData();
        // The request asks for the opposite of the shown state. The list only changes once a
        // loader reports success.
        boolean currentSetting = item.isPressed();

        switch (itemLabel) {
            case "list_item_notification_sounds": {
                startSetNotificationSoundsTask2(!currentSetting);
                break;
            }
            case "list_item_request_sound_start": {
                startSetRequestSoundStartTask2(!currentSetting);
                break;
            }
            case "list_item_request_sound_end": {
                startSetRequestSoundEndTask2(!currentSetting);
                break;
            }
        }
    }

    /**
     * @return The title of the action bar of this fragment.
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Alexa_Sounds);
    }

    /**
     * @return [R.style.Theme_Alexa] style.
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * @return The log tag identifier of this fragment.
     */
    @Override
    public String getLogTag() {
        return "AlexaSoundsFragment";
    }

    /**
     * Initializes the controller and reads the arguments passed to the fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        loaderManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        controller = PlayFiController.getInstance();

        // Get the arguments passed to the fragment
        Bundle args = getArguments();
        device = (DeviceGroup)args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        // Defaults to -1 when the argument is absent.
        index = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);

        // If no device was passed, return to the main menu
        if(device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToAppMainMenu();
        }
    }

    /**
     * Broadcasts a request to navigate to the app main menu.
     */
    private void navigateToAppMainMenu() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        loaderManager.sendBroadcast(intent);
    }

    /**
     * Starts the loader which enables/disables notification sounds.
     *
     * @param enabled true to enable and false to disable notification sounds
     */
    private void startSetNotificationSoundsTask2(boolean enabled){
        if(device != null) {
            // Each action has its own id (3000, 3001 or 3002). Its callbacks pass the id back to
            // getLoaderManager().destroyLoader and show it as the error code.
            getLoaderManager().initLoader(3000, null, new NotificationSoundsLoaderCallbacks(this, enabled));
        } else {
            Logger.recordException2(new Throwable("startSetNotificationSoundsTask() - mDevice was NULL!"));
            // 6000 marks a missing device, apart from the per-action codes.
            showErrorToast(6000);
        }
    }

    /**
     * Starts the loader which enables/disables the request sound start.
     *
     * @param enabled true to enable and false to disable the request sound start
     */
    private void startSetRequestSoundStartTask2(boolean enabled){
        if(device != null) {
            getLoaderManager().initLoader(3001, null, new RequestSoundStartLoaderCallbacks(this, enabled));
        } else {
            Logger.recordException2(new Throwable("startSetRequestSoundStartTask() - mDevice was NULL!"));
            showErrorToast(6000);
        }
    }

    /**
     * Starts the loader which enables/disables the request sound end.
     *
     * @param enabled true to enable and false to disable the request sound end
     */
    private void startSetRequestSoundEndTask2(boolean enabled){
        if(device != null) {
            getLoaderManager().initLoader(3002, null, new RequestSoundEndLoaderCallbacks(this, enabled));
        } else {
            Logger.recordException2(new Throwable("startSetRequestSoundEndTask() - mDevice was NULL!"));
            showErrorToast(6000);
        }
    }

    /**
     * Creates/Refreshes a progress dialog while the task is being executed.
     */
    final void showProgressDialog() {
        // Created on first use and reused until dismissed; all three actions share this one
        // dialog.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so it stays up until a finish callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyListener2(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * Dismisses/Cleans up the progress dialog.
     */
    final void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that the next show builds a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * Present a toast notification with provided error code
     *
     * @param errorCode Error code that identifies which action resulted in an error.
     */
    void showErrorToast(final int errorCode) {
        // The code fills the Alexa_Error_Code string: 3000 to 3002 for a failed action, or 6000
        // for a missing device.
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Alexa_Error_Code, errorCode),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Refresh settings list in the UI Adapter.
     */
    final void refreshSettingsList() {
        // Queries the controller again for all three settings, so the checkboxes follow the
        // device, not the click.
        setItems(getItems());
    }
}
