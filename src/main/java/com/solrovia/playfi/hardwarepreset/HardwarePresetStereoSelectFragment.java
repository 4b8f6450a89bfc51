package com.solrovia.playfi.hardwarepreset;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.sdk.controller.ChannelMode;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to hold list item the user can click on to assign a Hardware Preset to a stereo pair
 */
public class HardwarePresetStereoSelectFragment extends ThemedActionBarFragment {
    /**
     * Wrapped modulo the palette size in getItems, so any non-negative value picks a color. It is
     * 0 when the argument is absent.
     */
    private int colorIndex;                 // PlayFi device list color index.

    /*
     * Properties which are important for saving the state of this fragment.
     */
    DeviceGroup playFiDevice;               // PlayFiDevice to assign to the hardware preset.
    /**
     * Set when a load starts and written to saved state, so a recreated fragment restarts the same
     * load.
     */
    boolean loaderInitialized;              // Flag to keep track of whether loader is initialized.
    private ProgressDialog pleaseWaitDialog;// Progress dialog box to block user input.
    /**
     * 0 selects the left speaker and 1 the right. It is set from the clicked row's "Left"/"Right"
     * data, not from the list position.
     */
    int deviceIndex;                        // Index into the paired devices for this stereo pair.
    /**
     * Read from the arguments in onAttach each time. It is not written to saved state.
     */
    PresetRecord preset;
    boolean sendMode;
    /**
     * Carried in the pop broadcast when no device arrives. It defaults to
     * "preset.ui.HardwarePresetFragment".
     */
    private String returnFragmentTag;

    /**
     * Obtained in onAttach. Both the pop broadcast and the loader callbacks send through it.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Get the displayName for the speaker displayed in the fragment.
     *
     * @param deviceName the speaker name
     *
     * @return the displayName for the speaker displayed
     */
    private String getDisplayName(String deviceName) {
        // Stays empty when there is no device.
        String displayName = "";
        if (playFiDevice != null) {
            // Only a stereo group with exactly two names gets the per-speaker form "<id> (Left) "
            // with a trailing space. Any mode other than STEREO_LEFT shows as Right.
            if (playFiDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && playFiDevice.getDeviceNames().size() == 2) {
                // This device is a stereo pair. Return the device id suffixed with the
                // channel mode of the device
                displayName += playFiDevice.getIdByName(deviceName)
                        + " ("
                        + (playFiDevice.getDeviceModeByName(deviceName) == ChannelMode.STEREO_LEFT ? "Left" : "Right")
                        + ") ";
            } else {
                // The device is not a stereo pair, return the groupName.
                displayName = playFiDevice.getGroupLabel();
            }
        }

        return displayName;
    }

    /**
     * Dismiss the please wait dialog.
     */
    final void dismissPleaseWait() {
        // Nulling the field makes the next showPleaseWait build a new dialog against the current
        // activity.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * Pops the back stack to the return fragment tag.
     */
    private void popToReturnFragment() {
        // The action and extra key must match what the receiver registers, spotify prefix
        // included.
        Intent popBackStackIntent = new Intent();
        popBackStackIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popBackStackIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        localBroadcastManager.sendBroadcast(popBackStackIntent);
    }

    /**
     * Display a Please Wait progress dialog box. While present, block user input.
     */
    final void showPleaseWait() {
        // The existing dialog is reused, so repeated calls show one dialog instead of stacking new
        // ones.
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            // Not cancelable, so back does not close it. Only dismissPleaseWait or onDestroyView
            // does.
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new SearchKeyListener(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }

        pleaseWaitDialog.show();
    }

    /*
     * Icons
     */

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combine the back arrow and settings icon.
        Drawable combinedDrawable = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets).mutate());
        // The combined image is mutated before tinting, so the tint does not reach other drawables
        // sharing its constant state.
        DrawableCompat.setTint(combinedDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));

        return combinedDrawable;
    }

    /*
     * Fragment Life Cycle Management
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog is dismissed with the view so its window does not outlive it. Nulling makes a
        // later show create a fresh dialog.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /*
     * UI Configuration
     */

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets;
    }

    @Override
    public String getLogTag() {
        return "HardwarePresetStereoSelectFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected List<ListItem2> getItems() {
        ArrayList<ListItem2> items = new ArrayList<>();

        // Yields an empty list when there is no device, the group is not a stereo pair, or its
        // names are null.
        if (playFiDevice != null && playFiDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && playFiDevice.getDeviceNames() != null) {
            // This loop variable shadows the deviceIndex field, so the field is left untouched
            // here.
            for (int deviceIndex = 0; deviceIndex < playFiDevice.getDeviceNames().size(); deviceIndex++) {
                final ListItem2 item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                final String deviceName = (String) playFiDevice.getDeviceNames().get(deviceIndex);
                // Every row uses the same color, e.g. colorIndex 7 with 5 palette colors gives
                // position 2.
                final int colorResId = ListItemRules.iconColorIds.get(colorIndex % ListItemRules.iconColorIds.size());

                item.setTitle(getDisplayName(deviceName));
                // onItemClick3 maps "Left" back to index 0 and anything else to 1, so these
                // strings must stay in step.
                item.setData(playFiDevice.getDeviceModeByName((String) playFiDevice.getDeviceNames().get(deviceIndex)) == ChannelMode.STEREO_LEFT ? "Left" : "Right");

                int iconColorId = colorResId;

                // Ineligible rows are marked clickable, labelled not supported and shown in the
                // default icon color.
                if (!PresetUtils.isModelEligible(playFiDevice, deviceIndex)) {
                    item.setDimmed(true);
                    item.setLabel(getString(R.string.Hardware_Presets_Not_Supported));
                    iconColorId = R.color.modular_list_item_icon_default_color;
                }

                // The icon follows the same channel-mode rule as the row data.
                item.setIcon(tintDrawable(playFiDevice.getDeviceModeByName((String) playFiDevice.getDeviceNames().get(deviceIndex)) == ChannelMode.STEREO_LEFT ? R.drawable.ic_settings_stereo_pair_left : R.drawable.ic_settings_stereo_pair_right, iconColorId));

                item.setVisible(true);
                item.setSecondaryIcon(true, -1);
                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Falls back to the generic title when no device is set.
        return playFiDevice != null ? playFiDevice.getGroupLabel() : getResources().getString(R.string.Hardware_Presets);
    }

    /*
     * Fragment Life Cycle Management
     */

    @Override
    protected void saveResults(Bundle outState, String tag) {
        super.saveResults(outState, tag);

        /*
         * Fragment is being destroyed. Save important properties so fragment can be recreated later.
         */
        outState.putBoolean("loader_initialized", loaderInitialized);
        // The device is saved so restoreResults can restart a load without the arguments.
        outState.putSerializable("playfi_device", playFiDevice);
        outState.putInt("device_index", deviceIndex);
        if (pleaseWaitDialog != null) {
            // The key is only written while a dialog exists. Restore reads it with a false
            // default.
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
    }

    /*
     * Fragment Life Cycle Management
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Cleared first, so attaching without arguments leaves no device and pops back.
        playFiDevice = null;
        final Bundle extras = getArguments();
        if (extras != null) {
            // Retrieve the device and preset arguments.
            playFiDevice = (DeviceGroup) extras.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
            preset = (PresetRecord) extras.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
            returnFragmentTag = extras.getString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
            colorIndex = extras.getInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", 0);
            sendMode = extras.getBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
        }
        Logger.debug(logTag, "onAttach - mDevice: " + playFiDevice);

        // With no device, a toast is shown and a pop is broadcast, but attaching still completes.
        if (playFiDevice == null) {
            // No device was passed in. Pop back to the return fragment.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToReturnFragment();
        }
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String tag) {
        super.restoreResults(savedInstanceState, tag);

        /*
         * Restore the properties which are important to the state of this fragment.
         */
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        // The saved device replaces the one read from the arguments in onAttach.
        playFiDevice = (DeviceGroup)savedInstanceState.getSerializable("playfi_device");
        deviceIndex = savedInstanceState.getInt("device_index");
        // Restarts the loader only if one was running when the state was saved.
        if (loaderInitialized && playFiDevice != null) {
            // Re-initialize the loader if necessary.
            startLoader(playFiDevice);
        }

        // The false default covers state saved while no dialog existed.
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showPleaseWait();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 clickedItem) {
        if (clickedItem.isDimmed()) {
            // Clicked on an non-clickable item
            return;
        }

        // Device is ready for upload, launch hardware upload select fragment.
        deviceIndex = clickedItem.getData().equals("Left") ? 0 : 1;
        // deviceIndex was just set from the row data, but the whole group is passed to the loader.
        startLoader(playFiDevice);
    }

    private void startLoader(DeviceGroup deviceGroup) {
        // The flag is set before initLoader, so a save during the load records it. Each fragment
        // has its own loader manager, so reusing id 3010 does not collide with
        // HardwarePresetFragment.
        loaderInitialized = true;
        getLoaderManager().initLoader(
                3010,
                null,
                new HardwarePresetSelectLoaderCallbacks(this, deviceGroup));
    }

    /**
     * Returns null when the drawable cannot be resolved, and the row then gets no icon.
     */
    private Drawable tintDrawable(int iconDrawableResId, int colorResId) {
        Drawable modeDrawable = ContextCompat.getDrawable(getThemedContext(), iconDrawableResId);
        if (modeDrawable != null) {
            modeDrawable = TintUtils.tintDrawableColor(modeDrawable, ContextCompat.getColor(getThemedContext(), colorResId));
        }

        return modeDrawable;
    }
}
