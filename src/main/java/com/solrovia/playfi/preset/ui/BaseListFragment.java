/*
 * Shows saved presets as a vertical list or a staggered grid, keeps the list current while the
 * screen is visible, and starts playback of a tapped preset. Preset lists arrive from the
 * subclass's LiveData through PresetListObserver into updatePresetList. A PollingThread started in
 * onResume drives PresetHandler, which calls updateZoneDevices to refresh the zone cache and
 * rebuild the items. A tap runs onItemClick: it checks device states, whether the service is
 * enabled and which zone to use, and then calls startPresetPlayback. That method stores the
 * selection in PresetListViewModel, so later steps such as launchPresetPlayback, sendSignInResult
 * and sendPresetPlaybackIntent read it from there rather than from fields. Local broadcasts are
 * received through a PresetIntentReceiver registered in onCreate and removed in onDestroy, and
 * dialog state goes through onSaveInstanceState and restoreState.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.ListItemRuleRegistry;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.SpeakerDialogs;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.update.ExpansionFileChecker;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.RecyclerViewFragment;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the preference key for the view type, the default layout, the empty-view
 * resources and the LiveData of presets. Item building, device checks, dialogs and the playback
 * hand-off are shared here.
 */
public abstract class BaseListFragment extends RecyclerViewFragment {

    /**
     * Created in onResume only when null, and cancelled and cleared in onPause, so at most one
     * polling thread runs per resumed period.
     */
    private PollingThread refreshThread;
    /**
     * Created in onCreate, so it exists before onResume hands it to the polling thread; it reaches
     * the fragment only through a weak reference.
     */
    private PresetHandler handler;

    /**
     * Service name used by the disabled, in-use, unable-to-log-in and log-in-needed dialogs; all
     * four save it under the same bundle key, so a restored dialog is rebuilt with the last name
     * shown.
     */
    private String lastServiceName;

    AppSession applicationSingleton;
    PlayFiController playFiController;

    /**
     * Set to true in onResume and back to false at the start of onPause.
     */
    boolean resumed;
    LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver receiver;

    private SpeakerDialogs speakerDialogs;

    /**
     * Bundle keys under which onSaveInstanceState stores the tap selection and restoreState reads
     * it back; both methods must use the same keys.
     */
    public static String KEY_CONTENT_SOURCE = "AUDIO_CONTENT_SOURCE_ENUM";
    public static String KEY_PRESET_DEVICES = "PRESET_DEVICES";
    public static String KEY_PAIR_ZONE = "PAIR_ZONE";
    public static String KEY_UNPAIR_BEFORE_PAIRING = "UNPAIR_BEFORE_PAIRING";
    public static String KEY_PRESET = "PRESET";

    /**
     * Zone picked by onItemClick for the tapped preset; null until a tap gets that far, and falls
     * back to ZONE_0 when no zone fits.
     */
    private ZoneId zone = null;
    private PresetRecord selectedPreset;
    /**
     * Written as a side effect by hasDeviceConnectionIssue and getDeviceStatusMessage, and read by
     * onItemClick for its toast, so the toast shows whatever text the last of those checks stored.
     */
    private String statusMessage;
    /**
     * Devices of the tapped preset that are neither busy nor waiting on an update, as returned by
     * getDevicesWithoutUpdate.
     */
    private ArrayList<DeviceGroup> selectedDevices;

    private MediaSourceType contentSource;
    /**
     * True when the chosen zone has to be unpaired before the preset's devices are paired; passed
     * to the view model as its edit mode.
     */
    private boolean unpairBeforePairing;

    /**
     * Each dialog field holds the instance currently on screen, or null. Non-null fields are
     * dismissed in onDestroy, and their showing state is written in onSaveInstanceState.
     */
    private AlertDialog musicServiceDisabledDialog;
    private AlertDialog musicServiceInUseDialog;
    private AlertDialog noDevicesDialog;
    private AlertDialog maxZonesDialog;
    private AlertDialog unableToLogInDialog;
    private AlertDialog logInNeededDialog;
    private ProgressDialog pleaseWaitDialog;

    /**
     * Incremented on every poll in updateZoneDevices. When it exceeds 5, presets whose devices
     * cannot be found show the no-devices text instead of the loading text; with a 2000 ms poll,
     * that switch happens after about six polls.
     */
    private int retryCount = 0;
    /**
     * Created in startPresetPlayback or restoreState, and only when the playback controller
     * reports required permissions; otherwise it stays null and each use checks for that.
     */
    private RuntimePermissionsHelper runtimePermissionHelper;

    /**
     * Permission callback handed to every RuntimePermissionsHelper built by
     * initRuntimePermissionHelper.
     */
    private PermissionCallbacks itemClickListener = new PresetPermissionCallback(this);

    /**
     * Intents held here are rebroadcast in onResume and then cleared, so each one is sent once.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * Mirror of the last list passed to updatePresetList. The rebuild paths pass a copy of it back
     * in, because updatePresetList clears this list before it refills it.
     */
    protected final List<PresetRecord> presets = new ArrayList<>();
    /**
     * Cached devices of ZONE_0. Reads and writes synchronize on this list itself.
     */
    final List<DeviceGroup> zoneDevices = new ArrayList<>();

    @Override
    protected int getLayoutId4() {
        return R.layout.generic_fragment_modular_recyclerview;
    }

    /**
     * Returns the preference key that stores the view type of this fragment.
     *
     * @return The view type preference key.
     */
    protected abstract String getViewTypeKey();

    /**
     * Returns whether the grid layout is used when no view type preference is stored.
     *
     * @return {@link true} if the grid layout is the default.
     */
    protected abstract boolean isGridEnabled();

    /**
     * Returns the title string resource id for the empty view.
     *
     * @return The title string resource id for the empty view.
     */
    protected abstract int getEmptyTitleRes();

    /**
     * Returns the icon drawable resource id for the empty view.
     *
     * @return The icon drawable resource id for the empty view.
     */
    protected abstract int getEmptyIconRes();

    /**
     * Returns the message string resource id for the empty view.
     *
     * @return The message string resource id for the empty view.
     */
    protected abstract int getEmptyMessageRes();

    /**
     * Returns a value applied to every preset item, or -1 to apply none.
     *
     * @return The value applied to every preset item, or -1.
     */
    protected int getDefaultItemPosition() {
        return -1;
    }

    /**
     * Returns the {@link LiveData} instance for this subclass.
     *
     * @return The {@link LiveData} instance for this subclass.
     */
    protected abstract LiveData<List<PresetRecord>> getPresetLiveData();

    /**
     * Passes the presets list field to the view model once the views exist.
     */
    @Override
    protected void onViewsReady() {
        ((PresetListViewModel)viewModel).savePresets(presets);
    }

    @Override
    protected boolean isCustomActionBar() {
        return false;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Presets_Software;
    }

    @Override
    protected AddMode getAddMode() {
        // Reads the same preference as getLayoutType, with isGridEnabled as the default. Grid mode
        // gives ADD with STAGGERED_GRID, and list mode gives NO_ADD with LIST_VERTICAL, so the two
        // always agree.
        return applicationSingleton.getBooleanPreference(getViewTypeKey(), isGridEnabled()) ? AddMode.ADD : AddMode.NO_ADD;
    }

    @Override
    protected LayoutType getLayoutType() {
        return applicationSingleton.getBooleanPreference(getViewTypeKey(), isGridEnabled()) ? LayoutType.STAGGERED_GRID : LayoutType.LIST_VERTICAL;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PresetListViewModel.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This local variable shadows the field and is fetched again through
        // getLocalBroadcastManager.
        LocalBroadcastManager localBroadcastManager = getLocalBroadcastManager();

        if (localBroadcastManager != null) {
            // Balances the registration made in onCreate; without it the receiver would keep a
            // reference to a destroyed fragment.
            localBroadcastManager.unregisterReceiver(receiver);
        }

        // Each open dialog is dismissed and its field cleared, so no window stays attached to an
        // activity that is going away.
        if (musicServiceDisabledDialog != null) {
            musicServiceDisabledDialog.dismiss();
            musicServiceDisabledDialog = null;
        }
        if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }
        if (noDevicesDialog != null) {
            noDevicesDialog.dismiss();
            noDevicesDialog = null;
        }
        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }
        if (unableToLogInDialog != null) {
            unableToLogInDialog.dismiss();
            unableToLogInDialog = null;
        }
        if (logInNeededDialog != null) {
            logInNeededDialog.dismiss();
            logInNeededDialog = null;
        }
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }

        if (runtimePermissionHelper != null) {
            runtimePermissionHelper.dismissRationale();
        }
    }

    @Override
    public void onPause() {
        // Cleared before the thread is stopped. The thread is cancelled so no polling or list
        // rebuilds happen while the fragment is off screen.
        resumed = false;
        if (refreshThread != null) {
            refreshThread.cancel();
            refreshThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        // Rebroadcasts intents held while the fragment was not resumed, now that the UI can react
        // to them, and then empties the list so none is sent twice.
        for (Intent intent : pendingIntents) {
            Logger.debug(tag, "onResume() - Process pending intent [" + intent + "]");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
        pendingIntents.clear();

        // Polling restarts on every resume with a 2000 ms interval. Each tick reaches
        // updateZoneDevices through the handler.
        if (refreshThread == null) {
            refreshThread = new PollingThread(handler, 2000L, "PresetFragment Thread");
            refreshThread.start();
        }

    }

    /**
     * Helper method to check if every device is busy or unavailable.
     *
     * @param presetDevices The list of devices being checked.
     * @return {@link True} if no device is available, {@link false} otherwise.
     */
    private boolean areAllDevicesUnavailable(List<DeviceGroup> presetDevices) {

        // One set of flags is reused for all devices. The loop returns false at the first device
        // whose check leaves showSpinner off. An empty list returns true, so callers in this class
        // check the size first.
        AtomicBoolean showSpinner = new AtomicBoolean(false);
        AtomicBoolean showError = new AtomicBoolean(false);
        StringBuilder status = new StringBuilder();
        for (DeviceGroup device : presetDevices) {
            checkDeviceSetupState(device, showSpinner, showError, status);
            if (!showSpinner.get()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Helper method to check if every device has an update available.
     *
     * @param presetDevices The list of devices being checked.
     * @return {@link True} if all devices have an update, {@link False} otherwise.
     */
    private boolean allDevicesNeedUpdate(List<DeviceGroup> presetDevices) {
        // Returns false at the first device reporting NO_UPDATE, so the result is true only when
        // every device has some other availability; an empty list gives true.
        for (DeviceGroup device : presetDevices) {
            if (UpdateManager.getInstance().getUpdateAvailability(device) == UpdateAvailability2.NO_UPDATE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether a connection issue exists with the devices belonging to a preset.
     *
     * @param presetDevices The devices belonging to a preset.
     * @return {@link true} if a connection issue was detected.
     */
    private boolean hasDeviceConnectionIssue(List<DeviceGroup> presetDevices) {

        // Devices are checked in order, and the first problem found both sets statusMessage and
        // ends the search. For example, with speakers A (fine) and B (mid settings change), A
        // passes and B yields the settings-update text.
        AtomicBoolean showSpinner = new AtomicBoolean(false);
        AtomicBoolean showError = new AtomicBoolean(false);
        StringBuilder status = new StringBuilder();
        for (DeviceGroup device : presetDevices) {
            checkDeviceSetupState(device, showSpinner, showError, status);
            if (showSpinner.get()) {
                if (applicationSingleton.isSettingsChangeInProgress(device)) {
                    statusMessage = getString(R.string.Devices_Undergoing_Settings_Update);
                } else {
                    statusMessage = getString(R.string.Unable_To_Connect_All_Speakers);
                }
                return true;
            }
            // A device with an update pending counts as a connection issue even when it is
            // reachable.
            if (UpdateManager.getInstance().getUpdateAvailability(device) != UpdateAvailability2.NO_UPDATE) {
                statusMessage = getString(R.string.Unable_To_Connect_All_Speakers);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the available devices that have no update pending.
     *
     * @param presetDevices The list of devices being checked.
     * @return List of available devices without update
     */
    private ArrayList<DeviceGroup> getDevicesWithoutUpdate(List<DeviceGroup> presetDevices) {
        // Keeps a device only when its setup check shows no spinner and it reports NO_UPDATE.
        // onItemClick uses this to limit playback to devices that can take it.
        ArrayList<DeviceGroup> devicesWithoutUpdate = new ArrayList<DeviceGroup>();
        AtomicBoolean showSpinner = new AtomicBoolean(false);
        AtomicBoolean showError = new AtomicBoolean(false);
        StringBuilder status = new StringBuilder();
        for (DeviceGroup device : presetDevices) {
            checkDeviceSetupState(device, showSpinner, showError, status);
            if (!showSpinner.get()) {
                if (UpdateManager.getInstance().getUpdateAvailability(device) == UpdateAvailability2.NO_UPDATE) {
                    devicesWithoutUpdate.add(device);
                }
            }
        }

        return devicesWithoutUpdate;
    }

    /**
     * Helper method to get the status message of unavailable devices.
     *
     * @param presetDevices The list of devices being checked.
     * @return The status message, or an empty string.
     */
    private String getDeviceStatusMessage(List<DeviceGroup> presetDevices) {
        // The first device stands for the whole group. A settings change stores the longer
        // please-wait text in statusMessage but returns the short in-progress label for the
        // subtitle.
        if (areAllDevicesUnavailable(presetDevices)) {
            if (applicationSingleton.isSettingsChangeInProgress(presetDevices.get(0))) {
                statusMessage = getString(R.string.Please_Wait_Settings_Change_In_Progress);
                return getString(R.string.Setting_Change_In_Progress);
            } else {
                AtomicBoolean showSpinner = new AtomicBoolean(false);
                AtomicBoolean showError = new AtomicBoolean(false);
                StringBuilder status = new StringBuilder();
                // The check is run again on the first device alone, so the status text collected
                // in the builder describes only that device.
                checkDeviceSetupState(presetDevices.get(0), showSpinner, showError, status);
                statusMessage = status.toString();
                return statusMessage;
            }
        }
        return "";
    }

    /**
     * Updates the list UI with the list of Presets.
     *
     * @param presetList List of preset records to display.
     */
    synchronized void updatePresetList(List<PresetRecord> presetList) {
        // The clear has to come before addAll. That is why callers pass a copy of presets rather
        // than the field itself: the field would be emptied before it could be copied back.
        presets.clear();
        // A null or empty list goes to clearItems, which removes all rows.
        if (presetList != null && presetList.size() != 0) {
            presets.addAll(presetList);
            List<ListItem> items = new ArrayList<>();
            String currentViewType = getViewTypeKey();
            // The recent view, identified by its preference key, gets a flat list in the
            // LiveData's order. Every other key gets presets grouped under device headers.
            if (currentViewType.equalsIgnoreCase("com.solrovia.playfi.preset.ui.RecentFragment.current_view_type_key")) {
                addPresetItems(items, presetList);
            } else {
                buildPresetListItems(items);
            }

            setItems(items);
        } else {
            clearItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // These singletons are fetched here, before onCreate and the layout getters read
        // applicationSingleton.
        applicationSingleton = AppSession.getInstance();
        playFiController = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Actions this fragment reacts to: playback start, sign-in results, switching between list
        // and grid, and group creation or deletion.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.preset.preset_start_playback_intent_action");
        intentFilter.addAction("com.solrovia.playfi.preset.sign_in_required_result_intent_action");
        intentFilter.addAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
        intentFilter.addAction("com.solrovia.playfi.preset.ui.switch_list_to_grid_vice_versa_intent_action");
        intentFilter.addAction("com.solrovia.playfi.speaker.action.playfi_group_created_deleted_intent_action");
        // Kept in a field so onDestroy can unregister the same instance.
        receiver = new PresetIntentReceiver(this);

        getLocalBroadcastManager().registerReceiver(receiver, intentFilter);

        speakerDialogs = new SpeakerDialogs(getContext());
        // Must exist before onResume, which gives it to the polling thread.
        handler = new PresetHandler(this);

        // Observe the preset list.
        getPresetLiveData().observe(this, new PresetListObserver(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The tap selection is saved so that a recreated fragment still has the zone, devices and
        // preset when a dialog or permission result continues the flow.
        outState.putSerializable(KEY_CONTENT_SOURCE, contentSource);
        outState.putSerializable(KEY_PRESET_DEVICES, selectedDevices);
        outState.putSerializable(KEY_PAIR_ZONE, zone);
        outState.putBoolean(KEY_UNPAIR_BEFORE_PAIRING, unpairBeforePairing);
        outState.putSerializable(KEY_PRESET, selectedPreset);

        // Each dialog's showing flag is written only when the dialog object exists. A missing key
        // reads back as false in restoreState.
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }

        if (musicServiceDisabledDialog != null) {
            outState.putBoolean("music_service_disabled_dialog", musicServiceDisabledDialog.isShowing());
            // The same service-name key is written by each service dialog, so the last one written
            // wins.
            outState.putString("music_service_name", lastServiceName);
        }
        if (musicServiceInUseDialog != null) {
            outState.putBoolean("music_service_in_use_dialog", musicServiceInUseDialog.isShowing());
            outState.putString("music_service_name", lastServiceName);
        }
        if (noDevicesDialog != null) {
            outState.putBoolean("no_devices_dialog", noDevicesDialog.isShowing());
        }
        if (maxZonesDialog != null) {
            outState.putBoolean("max_zones_dialog", maxZonesDialog.isShowing());
        }
        if (unableToLogInDialog != null) {
            outState.putBoolean("unable_to_log_in_dialog", unableToLogInDialog.isShowing());
            outState.putString("music_service_name", lastServiceName);
        }
        if (logInNeededDialog != null) {
            outState.putBoolean("log_in_needed_dialog", logInNeededDialog.isShowing());
            outState.putString("music_service_name", lastServiceName);
        }
        // Only a marker is stored here; restoreState rebuilds the helper from the view model's
        // playback callback and then restores its saved state.
        if (runtimePermissionHelper != null) {
            outState.putBoolean("runtime_permission_helper_exists", true);
            runtimePermissionHelper.saveState(outState);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Mirrors onSaveInstanceState. Any value that was null when saved comes back as null.
        contentSource = (MediaSourceType) savedInstanceState.getSerializable(KEY_CONTENT_SOURCE);
        selectedDevices = (ArrayList<DeviceGroup>) savedInstanceState.getSerializable(KEY_PRESET_DEVICES);
        zone = (ZoneId) savedInstanceState.getSerializable(KEY_PAIR_ZONE);
        unpairBeforePairing = savedInstanceState.getBoolean(KEY_UNPAIR_BEFORE_PAIRING);
        selectedPreset = (PresetRecord) savedInstanceState.getSerializable(KEY_PRESET);

        // Defaults to an empty name when no service dialog was saved.
        String serviceName = savedInstanceState.getString("music_service_name", "");
        boolean serviceDialogShown = savedInstanceState.getBoolean("music_service_disabled_dialog", false);
        boolean serviceInUseDialogShown = savedInstanceState.getBoolean("music_service_in_use_dialog", false);
        boolean noDevicesDialogShown = savedInstanceState.getBoolean("no_devices_dialog", false);
        boolean maxZonesDialogShown = savedInstanceState.getBoolean("max_zones_dialog", false);
        boolean serviceUnableToLogInDialogShown = savedInstanceState.getBoolean("unable_to_log_in_dialog", false);
        boolean serviceLoginDialogShown = savedInstanceState.getBoolean("log_in_needed_dialog", false);

        // At most one dialog is reopened, in this order of priority. For example, if both the
        // no-devices and max-zones flags were saved as true, only the no-devices dialog is shown.
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showPleaseWaitDialog();
        } else if (serviceDialogShown) {
            showMusicServiceDisabledDialog(serviceName);
        } else if (serviceInUseDialogShown) {
            showMusicServiceInUseDialog(serviceName);
        } else if (noDevicesDialogShown) {
            showNoDevicesDialog();
        } else if (maxZonesDialogShown) {
            showMaxZonesDialog();
        } else if (serviceUnableToLogInDialogShown) {
            showUnableToLogInDialog(serviceName);
        } else if (serviceLoginDialogShown) {
            showLogInNeededDialog(serviceName);
        }

        // The helper is rebuilt only when the view model still holds a playback callback that
        // lists required permissions; otherwise no helper is created.
        if (savedInstanceState.getBoolean("runtime_permission_helper_exists", false)) {
            PresetPlaybackCallback callback = ((PresetListViewModel)viewModel).getPresetPlayback();

            if (callback != null) {
                String[] permissionsRequired = callback.getRequiredPermissions();
                if (permissionsRequired != null) {
                    initRuntimePermissionHelper(permissionsRequired);
                    runtimePermissionHelper.restoreState(savedInstanceState);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_list) {
            // The preference is written first, because inflateLayout and the item builders read it
            // through getLayoutType and getViewTypeKey.
            applicationSingleton.setBooleanPreference(getViewTypeKey(), false);
            // Re-inflating makes getLayoutType and getAddMode take effect, and the menu is
            // refreshed to reflect the new mode.
            inflateLayout();
            refreshOptionsMenu();
            // Items are rebuilt because grid and list rows use different ItemLayoutType values; a
            // copy is passed because updatePresetList clears presets first.
            updatePresetList(new ArrayList<>(presets));
            return true;
        } else if (itemId == R.id.action_grid) {
            applicationSingleton.setBooleanPreference(getViewTypeKey(), true);
            inflateLayout();
            refreshOptionsMenu();
            updatePresetList(new ArrayList<>(presets));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refresh the options menu.
     */
    void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected View getEmptyView2(LayoutInflater inflater) {
        // Builds the empty-state view from the subclass's title, message and icon resource ids.
        View view = inflater.inflate(R.layout.generic_emptyview_icon_text, null, false);

        TextView text = (TextView) view.findViewById(butterknife.R.id.text);
        TextView textHeader = (TextView) view.findViewById(R.id.textHeader);

        text.setText(getEmptyMessageRes());
        textHeader.setText(getEmptyTitleRes());

        ImageView icon = (ImageView) view.findViewById(butterknife.R.id.icon);
        icon.setImageResource(getEmptyIconRes());

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results reach the helper only when a helper was created for the current playback
        // controller.
        if (runtimePermissionHelper != null) {
            runtimePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onItemClick(View view, int position, ListItem item) {

        // Only items tagged with a PresetRecord react to a tap; header rows built in this class
        // carry no tag.
        if (item.getTag() instanceof PresetRecord) {
            selectedPreset = (PresetRecord) item.getTag();

            // A context is applied only when all of a preset's devices were unavailable at build
            // time. Such a tap never starts playback: it offers the update dialog or shows a
            // toast.
            if (item.isContextApplied()) {
                // When every device needs an update, the update-required dialog is shown;
                // otherwise the toast shows the last stored status text.
                if (allDevicesNeedUpdate(PresetHelper.findDevicesForPreset(selectedPreset))) {
                    speakerDialogs.showUpdateRequiredDialog(new SpeakerStateListener(this));
                } else {
                    showToast(statusMessage);
                }
                return;
            } else {
                // Some devices having an issue only raises a warning toast; the flow continues
                // with the remaining usable devices.
                if (hasDeviceConnectionIssue(PresetHelper.findDevicesForPreset(selectedPreset))) {
                    showToast(statusMessage);
                }
            }

            // The content source is parsed from the preset's stored description label, and it
            // determines both the service and the playback controller used later.
            contentSource = MediaSourceType.fromLabel(selectedPreset.getAudioContentSourceDescription());

            AppSession.MusicService service = AppSession.getServiceForContent(contentSource);
            MenuEntry serviceInfo = applicationSingleton.getServiceInfo(service);

            // A disabled service stops the flow before any devices or zones are looked at.
            if (!applicationSingleton.isServiceEnabled(service)) {
                // Music service disabled, show dialog
                showMusicServiceDisabledDialog(serviceInfo.getName());
                return;
            }

            // Only devices that are neither busy nor waiting on an update are used. If none are
            // left, the no-devices dialog ends the flow.
            selectedDevices = getDevicesWithoutUpdate(PresetHelper.findDevicesForPreset(selectedPreset));

            if (selectedDevices.size() == 0) {
                showNoDevicesDialog();
                return;
            }

            // Zone on which this service is already playing, or null. A matching zone below clears
            // it, so the in-use check further down is skipped.
            ZoneId zoneForService = applicationSingleton.getZoneForService(service);
            zone = null;

            // Scans zone indices 0 to 3. The first unpaired zone wins at once. Otherwise a paired
            // zone wins when its speakers match the selection and the service plays nowhere or in
            // that same zone. Example: zone 0 is paired with other speakers and zone 1 has the
            // same speakers with the service on zone 1, so zone 1 is chosen and zoneForService
            // becomes null.
            for (int i = 0; i < 4; ++i) {
                ZoneId zoneEnum = applicationSingleton.getZoneByIndex(i);
                Logger.debug(tag, String.format("zoneEnum: %s", zoneEnum));

                // A free zone is taken even when the service plays elsewhere; zoneForService then
                // stays set, and the in-use check below can still apply.
                if (!playFiController.isZonePaired(zoneEnum)) {
                    zone = zoneEnum;
                    // Zone is free
                    Logger.debug(tag, "Zone is free");
                    break;
                }

                // Devices are sorted by connection so that PresetHelper can compare them with the
                // selected devices.
                List<DeviceGroup> zoneDeviceGroups = playFiController.getZoneDevicesSorted(zoneEnum, SortOrder.CONNECTED_TO_ZONE);

                if (zoneDeviceGroups != null) {
                    boolean haveSameSpeakers = PresetHelper.isSameDeviceList(selectedDevices, zoneDeviceGroups);
                    Logger.debug(tag, String.format("haveSameSpeakers: %b; zoneServiceIsPlaying: %s",
                            haveSameSpeakers, zoneForService));

                    if (haveSameSpeakers) {
                        // Same speakers alone are not enough: a zone is rejected if the service is
                        // playing on a different zone.
                        if (zoneForService == null || zoneForService == zoneEnum) {
                            zone = zoneEnum;
                            zoneForService = null;
                            // Same speakers, and the service plays on no other zone
                            break;
                        }
                    }
                }
            }

            // When no zone fits, ZONE_0 is reused and must be unpaired before it is paired with
            // the preset's devices.
            if (zone == null) {
                zone = ZoneId.ZONE_0;
                unpairBeforePairing = true;
            } else {
                // Unpair first when the zone's source mode differs from the preset's critical listening setting
                ChannelKind speakerAdapterLeaderSource = PlayFiController.getInstance().getZoneChannel(zone);
                // For example, a zone on CRITICAL_LISTENING with a preset that has critical
                // listening off gives true. A zone on PLAY_FI with critical listening on also
                // gives true. Any other channel kind gives false.
                unpairBeforePairing = (speakerAdapterLeaderSource == ChannelKind.CRITICAL_LISTENING && !selectedPreset.isCriticalListeningEnabled()) ||
                                        (speakerAdapterLeaderSource == ChannelKind.PLAY_FI && selectedPreset.isCriticalListeningEnabled());
            }

            // Applies only to station-based sources; other sources start playback even though the
            // service is playing on another zone.
            if (zoneForService != null && PresetHelper.isStationBased(contentSource)) {

                // Currently playing this service on another zone
                showMusicServiceInUseDialog(serviceInfo.getName());
                return;
            }

            // Reached only after every check above has passed.
            startPresetPlayback();
        }
    }

    @Override
    protected boolean areItemsSame(ListItem oldItem, ListItem newItem) {
        boolean result = super.areItemsSame(oldItem, newItem);

        // The subtitle is compared as well, so a change such as the loading text becoming device
        // names counts as a different row. Two null subtitles compare equal through ==.
        boolean secondary = (oldItem.getSubtitle() == newItem.getSubtitle() || oldItem.getSubtitle() != null && oldItem.getSubtitle().equals(newItem.getSubtitle()));

        return result && secondary;
    }

    /**
     * Build and add a list of {@link ListItem} objects for each of the presets and create
     * headers for each of the devices connected to the preset.
     *
     * @param items Set of list items to add.
     */
    protected void buildPresetListItems(List<ListItem> items) {
        // Runs in two passes. The first places presets under headers named after the controller's
        // current groups. The second groups the remaining presets under headers listing their own
        // device labels. The selected flag on the shared PresetRecord objects marks presets that
        // have already been placed.
        List<DeviceGroup2> currentSources = PlayFiController.getInstance().getGroups();

        List<PresetRecord> cachedPresets = new ArrayList<>(presets);

        // The first pass runs only when there are both presets and groups. Only presets whose
        // device-id count equals the group's device count are considered.
        if (cachedPresets.size() > 0 && currentSources.size() > 0) {
            for (DeviceGroup2 source : currentSources) {
                ListItem modularHeader = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_PRESET_HEADER, "modular_header_item_id");
                modularHeader.setSwitchOn(true);
                modularHeader.setTitle(source.getGroupName());

                List<DeviceGroup> currentDevices = source.getDevices();

                boolean isPresetAdded = false;

                // The header goes in before its first matching preset, and only if the items do
                // not already contain it.
                for (DeviceGroup device : currentDevices) {
                    for (PresetRecord preset : cachedPresets) {
                        if (currentDevices.size() == preset.getDeviceIds().size()) {
                            for (String id : preset.getDeviceIds()) {
                                isPresetAdded = device.getGroupId().equalsIgnoreCase(id);
                            }

                            if (isPresetAdded) {
                                if (!items.contains(modularHeader)) {
                                    items.add(modularHeader);
                                }

                                addPresetItem(items, preset);
                                // Marks the record so the second pass does not add it again. The
                                // list is a copy, but the records are the same objects as in
                                // presets.
                                preset.selected = true;
                            }
                        }
                    }
                }
            }
        }

        // The second pass runs for every preset, including those placed in the first pass. Those
        // are skipped because their selected flag is already set.
        if (cachedPresets.size() > 0) {
            for (PresetRecord preset : cachedPresets) {
                ListItem modularHeader = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_PRESET_HEADER, "modular_header_item_id");
                modularHeader.setSwitchOn(true);

                List<DeviceGroup> presetDevices = PresetHelper.findDevicesForPreset(preset);
                final StringBuilder subtitle = new StringBuilder();
                // The header title joins all device labels, for example "Kitchen, Den". With no
                // devices found, it shows the loading text until retryCount exceeds 5, and the
                // no-devices text after that.
                if (presetDevices.size() > 0) {
                    subtitle.append(presetDevices.get(0).getGroupLabel());

                    for (int x = 1; x < presetDevices.size(); ++x) {
                        subtitle.append(", ").append(presetDevices.get(x).getGroupLabel());
                    }
                } else {
                    if (retryCount > 5) {
                        subtitle.append(getString(R.string.No_PlayFi_Devices));
                    } else {
                        subtitle.append(getString(R.string.Tidal_Loading));
                    }
                }

                modularHeader.setTitle(subtitle.toString());

                List<String> ids = preset.getDeviceIds();

                // An unplaced preset is compared with every preset that has the same number of
                // device ids. Each unplaced match is added under this preset's header and marked
                // as placed.
                if (!preset.selected) {
                    boolean isPresetAdded = false;
                    for (String id : ids) {
                        for (PresetRecord tmpPreset : cachedPresets) {
                            if (preset.getDeviceIds().size() == tmpPreset.getDeviceIds().size()) {
                                for (String tmpId : tmpPreset.getDeviceIds()) {
                                    isPresetAdded = id.equalsIgnoreCase(tmpId);
                                }

                                if (isPresetAdded && !tmpPreset.selected) {
                                    if (!items.contains(modularHeader)) {
                                        items.add(modularHeader);
                                    }

                                    addPresetItem(items, tmpPreset);
                                    tmpPreset.selected = true;
                                }
                            }
                        }
                    }
                }

                // The flag is reset at the end of each preset's own turn, so every record starts
                // the next rebuild unmarked.
                preset.selected = false;
            }
        }
    }

    protected void addPresetItems(List<ListItem> items, List<PresetRecord> newPresets) {
        // Builds one row per preset in the given order, with no headers. The row type follows the
        // same grid or list preference as getLayoutType.
        boolean useGridView = applicationSingleton.getBooleanPreference(getViewTypeKey(), isGridEnabled());

        for (PresetRecord preset : newPresets) {
            ListItem newItem;
            if (useGridView) {
                // The row id is the preset's creation time as a string, so it must differ between
                // presets for rows to be told apart.
                newItem = new ListItem(ItemLayoutType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR, Long.toString(preset.getTimeCreated()));
            } else {
                newItem = new ListItem(ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR, Long.toString(preset.getTimeCreated()));
            }

            newItem.setTitle(preset.getPresetName());

            List<DeviceGroup> presetDevices = PresetHelper.findDevicesForPreset(preset);
            StringBuilder subtitle = new StringBuilder();
            if (presetDevices.size() > 0) {
                // When every device is unavailable, a context is applied and the subtitle shows
                // the device status. Because the subtitle is set only when no context was applied,
                // the status text is not overwritten.
                if (areAllDevicesUnavailable(presetDevices)) {
                    newItem.applyContext(getContext());
                    newItem.setSubtitle(getDeviceStatusMessage(presetDevices));
                }
                // With three devices Kitchen, Den and Office, grid mode gives "Kitchen (+2)" and
                // list mode gives "Kitchen, Den, Office".
                if (useGridView) {
                    subtitle.append(presetDevices.get(0).getGroupLabel());
                    if (presetDevices.size() > 1) {
                        subtitle.append(" (+").append(presetDevices.size() - 1).append(")");
                    }
                } else {
                    subtitle.append(presetDevices.get(0).getGroupLabel());
                    for (int x = 1; x < presetDevices.size(); ++x) {
                        subtitle.append(", ").append(presetDevices.get(x).getGroupLabel());
                    }
                }
            } else {
                if (retryCount > 5) {
                    subtitle.append(getString(R.string.No_PlayFi_Devices));
                } else {
                    subtitle.append(getString(R.string.Tidal_Loading));
                }
            }

            if (!newItem.isContextApplied()) {
                newItem.setSubtitle(subtitle.toString());
            }
            // The preset's art URL is passed through setGroupName, and the service's list icon
            // resource through setIconTint.
            newItem.setGroupName(preset.getPresetArtUrl());
            MediaSourceType contentType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());

            newItem.setIconResId(AppSession.getDefaultAlbumArt(contentType));
            AppSession.MusicService service = AppSession.getServiceForContent(contentType);
            newItem.setIconTint(applicationSingleton.getServiceInfo(service).getListIconRes());
            // getDefaultItemPosition returns -1 by default, which leaves the text color unchanged;
            // any other value is passed to setTextColor.
            int defaultDrawableResId = getDefaultItemPosition();
            if (defaultDrawableResId != -1) {
                newItem.setTextColor(getDefaultItemPosition());
            }
            // The tag lets onItemClick recover the PresetRecord when the row is tapped.
            newItem.setTag(preset);
            items.add(newItem);
        }
    }

    protected void addPresetItem(List<ListItem> items, PresetRecord preset) {
        // Builds a single row like addPresetItems, for the grouped view. Unlike that method, it
        // calls setHidden(true) on any row that did not get a context, including rows whose preset
        // has no devices found.
        boolean useGridView = applicationSingleton.getBooleanPreference(getViewTypeKey(), isGridEnabled());

        ListItem newItem;
        if (useGridView) {
            newItem = new ListItem(ItemLayoutType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR, Long.toString(preset.getTimeCreated()));
        } else {
            newItem = new ListItem(ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR, Long.toString(preset.getTimeCreated()));
        }

        newItem.setTitle(preset.getPresetName());

        List<DeviceGroup> presetDevices = PresetHelper.findDevicesForPreset(preset);
        StringBuilder subtitle = new StringBuilder();
        if (presetDevices.size() > 0) {
            if (areAllDevicesUnavailable(presetDevices)) {
                newItem.applyContext(getContext());
                newItem.setSubtitle(getDeviceStatusMessage(presetDevices));
            } else {
                // Rows whose devices are not all unavailable are marked hidden here.
                newItem.setHidden(true);
            }
            if (useGridView) {
                subtitle.append(presetDevices.get(0).getGroupLabel());
                if (presetDevices.size() > 1) {
                    subtitle.append(" (+").append(presetDevices.size() - 1).append(")");
                }
            } else {
                subtitle.append(presetDevices.get(0).getGroupLabel());
                for (int x = 1; x < presetDevices.size(); ++x) {
                    subtitle.append(", ").append(presetDevices.get(x).getGroupLabel());
                }
            }
        } else {
            if (retryCount > 5) {
                subtitle.append(getString(R.string.No_PlayFi_Devices));
            } else {
                subtitle.append(getString(R.string.Tidal_Loading));
            }
        }

        // Every row without a context is marked hidden, which also covers presets with no devices
        // found.
        if (!newItem.isContextApplied()) {
            newItem.setHidden(true);
        }
        newItem.setGroupName(preset.getPresetArtUrl());
        MediaSourceType contentType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());

        newItem.setIconResId(AppSession.getDefaultAlbumArt(contentType));
        AppSession.MusicService service = AppSession.getServiceForContent(contentType);
        newItem.setIconTint(applicationSingleton.getServiceInfo(service).getListIconRes());
        int defaultDrawableResId = getDefaultItemPosition();
        if (defaultDrawableResId != -1) {
            newItem.setTextColor(getDefaultItemPosition());
        }
        newItem.setTag(preset);
        items.add(newItem);
    }

    final void showUnableToLogInDialog(String serviceName) {
        // A previous instance is dismissed first, so the field always refers to the dialog on
        // screen, which is the one onSaveInstanceState reports.
        if (unableToLogInDialog != null) {
            unableToLogInDialog.dismiss();
            unableToLogInDialog = null;
        }

        // Kept so onSaveInstanceState can save the name and the dialog can be rebuilt with it.
        lastServiceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.Unable_to_Log_In);
        dialogBuilder.setMessage(getString(R.string.Scene_Log_In_Not_Working, serviceName));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockerB(this));
        dialogBuilder.setPositiveButton(R.string.Update, new DialogDismissClickListenerC(this));
        dialogBuilder.setNegativeButton(R.string.Cancel, new ClearSignInRequiredIntentsListener(this));
        unableToLogInDialog = dialogBuilder.create();
        unableToLogInDialog.show();
    }

    final void showLogInNeededDialog(String serviceName) {
        if (logInNeededDialog != null) {
            logInNeededDialog.dismiss();
            logInNeededDialog = null;
        }

        // Stored so the dialog can be rebuilt with the same name after recreation.
        lastServiceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.Log_In_Needed);
        dialogBuilder.setMessage(getString(R.string.Scene_Log_In_Different, serviceName));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockerE(this));
        dialogBuilder.setPositiveButton(R.string.Log_In, new DialogDismissClickListenerF(this));
        dialogBuilder.setNegativeButton(R.string.Cancel, null);
        logInNeededDialog = dialogBuilder.create();
        logInNeededDialog.show();
    }

    /**
     * Creates a new RuntimePermissionsHelper for the given permissions.
     */
    private void initRuntimePermissionHelper(String[] permissions) {
        runtimePermissionHelper = new RuntimePermissionsHelper(this, permissions, itemClickListener, false, "com.solrovia.playfi.preset.ui.AbsPresetFragment");
    }

    /**
     * Show the "Please Wait" dialog.
     */
    private void showPleaseWaitDialog() {
        // Reused when it already exists. Not cancelable, so it stays until hidePleaseWaitDialog or
        // onDestroyView dismisses it; key events go to SearchKeyBlockerG.
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new SearchKeyBlockerG(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }

        pleaseWaitDialog.show();
    }

    /**
     * Hide the "Please Wait" dialog.
     */
    final void hidePleaseWaitDialog() {
        // Clearing the field means the next show builds a new dialog and onSaveInstanceState stops
        // saving its flag.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    private void showMusicServiceDisabledDialog(String serviceName) {
        if (musicServiceDisabledDialog != null) {
            musicServiceDisabledDialog.dismiss();
            musicServiceDisabledDialog = null;
        }

        lastServiceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(getString(R.string.Music_Service_Disabled, serviceName));
        dialogBuilder.setMessage(getString(R.string.Music_Service_Disabled_Verbose, serviceName));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockerN(this));
        dialogBuilder.setPositiveButton(R.string.OK, null);
        musicServiceDisabledDialog = dialogBuilder.create();
        musicServiceDisabledDialog.show();
    }

    private void showMusicServiceInUseDialog(String serviceName) {
        if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }

        lastServiceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(getString(R.string.Music_Service_In_Use, serviceName));
        dialogBuilder.setMessage(getString(R.string.Music_Service_In_Use_Another_Zone, serviceName));
        // Not cancelable, so the user has to choose Continue or Cancel.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockerO(this));
        dialogBuilder.setPositiveButton(R.string.Continue, new StartPresetPlaybackClickListener(this));
        dialogBuilder.setNegativeButton(R.string.Cancel, null);
        musicServiceInUseDialog = dialogBuilder.create();
        musicServiceInUseDialog.show();
    }

    private void showNoDevicesDialog() {
        if (noDevicesDialog != null) {
            noDevicesDialog.dismiss();
            noDevicesDialog = null;
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.No_PlayFi_Devices);
        dialogBuilder.setMessage(R.string.Scene_None_of_the_speakers_saved_available);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockerQ(this));
        dialogBuilder.setPositiveButton(R.string.OK, null);
        noDevicesDialog = dialogBuilder.create();
        noDevicesDialog.show();
    }

    private void showMaxZonesDialog() {
        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.Max_Zones_Dialog_Title);
        dialogBuilder.setMessage(R.string.Max_Zones_Dialog_Message);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockerR(this));
        dialogBuilder.setPositiveButton(R.string.OK, null);
        maxZonesDialog = dialogBuilder.create();
        maxZonesDialog.show();
    }

    /**
     * The message may be whatever text a device check stored last in statusMessage.
     */
    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Method to pass the sign in result to the speakers.
     */
    final void sendSignInResult() {
        // Reads the callback, device and preset that startPresetPlayback stored in the view model,
        // so that method must have run first.
        PresetListViewModel viewModel = ((PresetListViewModel)this.viewModel);
        PresetPlaybackCallback callback = viewModel.getPresetPlayback();
        DeviceGroup device = viewModel.getDevice();
        PresetRecord preset = viewModel.getSelectedPreset();

        // The result action matches one registered in the intent filter in onCreate, so this fragment's
        // receiver hears the result as well.
        callback.startSignIn(getActivity().getApplicationContext(), device, preset.getUsername(),
                "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action",
                "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result",
                "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
    }

    /**
     * Refreshes the cached devices of the first zone and rebuilds the preset list.
     */
    private void updateZoneDevices() {
        // Each poll compares the ZONE_0 devices, sorted alphabetically, with the cache. The cache
        // is replaced only when the size or a label at the same position differs. Example: cache
        // [Den, Kitchen] and update [Den, Office] differ at index 1, so the cache is replaced.
        synchronized (zoneDevices) {
            List<DeviceGroup> update = playFiController.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);

            // clear the cached devices if the updated list is empty
            if (zoneDevices.size() > 0 && (update == null || update.size() == 0)) {
                // An empty or missing update empties a non-empty cache.
                zoneDevices.clear();
            } else if (update != null) {
                // A size change replaces the cache without checking labels.
                if (zoneDevices.size() != update.size()) {
                    zoneDevices.clear();
                    zoneDevices.addAll(update);
                } else {
                    // For equal sizes, the labels are compared by position, and the first mismatch
                    // replaces the whole cache.
                    for (int i = 0; i < update.size(); ++i) {
                        if (!update.get(i).getGroupLabel().equals(zoneDevices.get(i).getGroupLabel())) {
                            zoneDevices.clear();
                            zoneDevices.addAll(update);
                            break;
                        }
                    }
                }
            }
        }
        // Counted on every poll, whether or not anything changed; this is what eventually turns
        // the loading text into the no-devices text.
        ++retryCount;

        // The list is rebuilt on every poll, so device availability and subtitles stay current
        // even when the cache did not change.
        updatePresetList(new ArrayList<>(presets));
    }

    final void launchSoftwareUpdate() {
        // With no devices known to the controller, the app pops back to ModuleFragment instead of
        // opening the update screen.
        if (!playFiController.hasDevices()) {
            Intent popSpotify = new Intent();
            popSpotify.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            popSpotify.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
            if (localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(popSpotify);
            }
            return;
        }
        // The expansion-file check runs only in builds where the resource flag is set; missing
        // files show a dialog instead of the update screen.
        boolean bIsUsingExpansionFile = getResources().getBoolean(R.bool.isPlayFiUsingExpansion);

        Logger.debug(tag, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);
        if (bIsUsingExpansionFile) {

            boolean statusExpFileDetails = ExpansionFileChecker.areExpansionFilesValid(getActivity());
            Logger.debug(tag, "expansionFilesDelivered: " + statusExpFileDetails);
            if (!statusExpFileDetails) {
                showExpansionFileMissingDialog();
                return;
            }
        }

        // Uses the field set in onAttach, not getLocalBroadcastManager.
        Intent launchSoftwareUpdate = new Intent();
        launchSoftwareUpdate.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
        localBroadcastManager.sendBroadcast(launchSoftwareUpdate);
    }

    /**
     * Show a dialog to inform user that expansion file is missing.
     */
    private void showExpansionFileMissingDialog() {
        // This dialog is kept in no field, so it is not saved, restored or dismissed along with
        // the other dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Expansion_File_Missing);
        builder.setMessage(R.string.Expansion_File_Missing_Verbose);
        builder.setPositiveButton(android.R.string.ok, new PopToModuleFragmentListener(this));
        builder.show();
    }

    /**
     * Static and holding only a weak reference, so messages queued by the polling thread do not
     * keep a destroyed fragment alive.
     */
    private static class PresetHandler extends Handler {

        private final WeakReference<BaseListFragment> fragment;

        @Override
        public void handleMessage(Message msg) {
            // Every message triggers a zone refresh, whatever its content; once the fragment has
            // been collected, messages are ignored.
            BaseListFragment frag = fragment.get();
            if (frag != null) {
                frag.updateZoneDevices();
            }
        }

        private PresetHandler(BaseListFragment frag) {
            fragment = new WeakReference<>(frag);
        }
    }

    /**
     * Hands the selected preset to its playback controller, asking for runtime permissions
     * first where the controller needs some.
     */
    final void startPresetPlayback() {
        // If no controller exists for the content source, nothing happens: there is no dialog and
        // no close-panel broadcast.
        PresetPlaybackCallback presetPlayback = PresetHelper.getPlaybackController(contentSource);
        if (presetPlayback != null) {
            // PresetHelper picks one of the selected devices as the primary device for the
            // playback calls.
            DeviceGroup currentDevice = PresetHelper.selectPrimaryDevice(selectedDevices);

            Activity activity = getActivity();
            PresetListViewModel viewModel = ((PresetListViewModel) this.viewModel);
            // Storing the selection in the view model lets later steps read it:
            // launchPresetPlayback, sign-in, permission results and sendPresetPlaybackIntent. The
            // zone is stored through setController and the unpair flag through setEditMode.
            viewModel.setPresetPlayback(presetPlayback);
            viewModel.setDevices(selectedDevices);
            viewModel.setDevice(currentDevice);
            viewModel.setController(zone);
            viewModel.setSelectedPreset(selectedPreset);
            viewModel.setEditMode(unpairBeforePairing);

            boolean shouldStart = false;

            // A null list means no permissions are required
            String[] requiredPermissions = presetPlayback.getRequiredPermissions();
            // When permissions are required, playback is allowed only if the helper's check passes
            // and canPlay also agrees. Otherwise only canPlay decides.
            if (requiredPermissions != null) {
                initRuntimePermissionHelper(requiredPermissions);

                // -1 means the service has no own permission message, so the generic one is used.
                int missingPermissionMessage = -1 != presetPlayback.getVersion() ? presetPlayback.getVersion() : R.string.Permission_Required;
                // The value returned by getVersion is used as the string resource id for the
                // missing-permission message.
                shouldStart = runtimePermissionHelper.checkPermission(missingPermissionMessage);
                if (shouldStart) {
                    shouldStart = presetPlayback.canPlay(activity.getApplicationContext(), currentDevice, selectedPreset);
                }
            } else {
                shouldStart = presetPlayback.canPlay(activity.getApplicationContext(), currentDevice, selectedPreset);
            }
            // Does nothing when shouldStart is false; the close-panel intent below is still sent.
            launchPresetPlayback(shouldStart);

            Intent closePanelIntent = new Intent();
            closePanelIntent.setAction("com.solrovia.playfi.on_preset_select_close_start_panel");
            getLocalBroadcastManager().sendBroadcast(closePanelIntent);
        }
    }

    /**
     * Shows the please wait dialog and starts the playback of the selected preset.
     *
     * @param shouldStart Start the playback only if start is true.
     */
    final void launchPresetPlayback(boolean shouldStart) {
        // Returns at once when shouldStart is false, so neither the dialog nor playback starts.
        if (!shouldStart) {
            return;
        }
        showPleaseWaitDialog();

        PresetListViewModel viewModel = ((PresetListViewModel)this.viewModel);
        PresetPlaybackCallback presetPlayback = viewModel.getPresetPlayback();
        DeviceGroup currentDevice = viewModel.getDevice();
        PresetRecord selectedPreset = viewModel.getSelectedPreset();
        // startPlayback runs only when the callback, device and preset are all present in the view
        // model.
        if (presetPlayback != null && currentDevice != null && selectedPreset != null) {
            viewModel.startPlayback(getLocalBroadcastManager(), presetPlayback, currentDevice, selectedPreset);
        }
    }

    /**
     * Broadcasts the intent that starts the preset playback service, then pops back to the module fragment.
     */
    final void sendPresetPlaybackIntent() {
        PresetListViewModel viewModel = ((PresetListViewModel)this.viewModel);
        PresetPlaybackCallback presetPlayback = viewModel.getPresetPlayback();
        ArrayList<DeviceGroup> devices = viewModel.getDevices();
        DeviceGroup currentDevice = viewModel.getDevice();
        ZoneId zone = viewModel.getController();
        PresetRecord selectedPreset = viewModel.getSelectedPreset();
        boolean shouldUnpair = viewModel.isEditMode();

        // Nothing is sent without a selected preset. The other values are put into the intent as
        // the view model holds them, null included.
        if (selectedPreset != null) {

            Intent presetPlaybackServiceIntent = new Intent();
            presetPlaybackServiceIntent.setAction("com.solrovia.playfi.preset.start_preset_playback_service");
            presetPlaybackServiceIntent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback", presetPlayback);
            presetPlaybackServiceIntent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list", devices);
            presetPlaybackServiceIntent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device", currentDevice);
            presetPlaybackServiceIntent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone", zone);
            presetPlaybackServiceIntent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset", selectedPreset);
            presetPlaybackServiceIntent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair", shouldUnpair);
            getLocalBroadcastManager().sendBroadcast(presetPlaybackServiceIntent);

            // After the start intent, a second broadcast pops the screen stack back to
            // ModuleFragment.
            Intent popSpotify = new Intent();
            popSpotify.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            popSpotify.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
            getLocalBroadcastManager().sendBroadcast(popSpotify);
        }
    }

    /**
     * Helper method to check the devices connection and update status.
     *
     * @param device The device whose connection status needs to be checked.
     * @param showSpinner Flag to show spinner or not.
     * @param showError Flag to show error or not.
     * @param statusMessage Status message of the speaker update.
     */
    private void checkDeviceSetupState(DeviceGroup device, AtomicBoolean showSpinner, AtomicBoolean showError, StringBuilder statusMessage) {
        // Builds the device's list-item rules with the first icon color, and lets resolveIcon fill
        // in the spinner and error flags and append its status text to the caller's builder.
        int secondaryColor = ListItemRules.iconColorIds.get(0).intValue();
        AtomicBoolean hasStatus = new AtomicBoolean(false);
        AtomicBoolean simpleMode = new AtomicBoolean(false);
        ListItemRules rules = new ListItemRules(getThemedContext());

        rules.resolveIcon(device, secondaryColor, hasStatus, simpleMode, statusMessage, showSpinner, showError, null,
                ListItemRules.allRulesEnabledView, ListItemRuleRegistry.getDefaultRules());
        // A pending update forces the spinner flag on, so every caller treats a device waiting on
        // an update as unavailable, even when it is reachable.
        if (!showSpinner.get() && UpdateManager.getInstance().getUpdateAvailability(device) != UpdateAvailability2.NO_UPDATE) {
            showSpinner.set(true);
        }
    }
}
