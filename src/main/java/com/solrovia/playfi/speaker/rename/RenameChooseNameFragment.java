/*
 * Lists preset room names, plus a Custom Name entry, for renaming one device group. Tapping a
 * preset sends that item's displayed title to renameDevice. renameDevice starts loader 2020 with
 * RenameChooseNameLoaderCallbacks, which calls back into this fragment for the progress dialog,
 * the toasts and the navigation. Tapping Custom Name broadcasts a request to open the custom-name
 * screen instead. Navigation is done by local broadcasts that carry the return tag.
 * renameInProgress, newName and whether the dialog is showing are written by saveResults and read
 * by restoreResults, so an interrupted rename is reissued.
 */
package com.solrovia.playfi.speaker.rename;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.List;

public class RenameChooseNameFragment extends ThemedActionBarFragment {
    ///////////////////////////////////////////////////////////////////////////
    // Enums
    ///////////////////////////////////////////////////////////////////////////
    private enum RoomType {
        BATHROOM,
        BEDROOM,
        DINING_ROOM,
        ENTRY_HALL,
        FAMILY_ROOM,
        GARAGE,
        GARDEN,
        GUEST_ROOM,
        HALLWAY,
        KITCHEN,
        LIBRARY,
        LIVING_ROOM,
        MASTER_BEDROOM,
        NURSERY,
        OFFICE,
        PATIO,
        POOL,
        PORCH,
        PORTABLE,
        CUSTOM_NAME,
    }

    ///////////////////////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////////////////////
    boolean renameInProgress;
    /**
     * Read from the arguments in onAttach and null when absent; the loader callbacks read it
     * directly to check for linked devices.
     */
    DeviceGroup device;
    /**
     * Built lazily by showProgressDialog; it is null until first shown and again after
     * dismissProgressDialog or onDestroyView releases it.
     */
    private ProgressDialog progressDialog;
    private String returnFragmentTag;
    /**
     * Last name sent to renameDevice, kept so restoreResults can reissue the same rename.
     */
    private String newName;
    private SetupFacade deviceManager;

    ///////////////////////////////////////////////////////////////////////////
    // Instance Methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Dismiss the Please Wait dialog
     */
    final void dismissProgressDialog() {
        // The null check makes repeated dismissal harmless, and clearing the field makes the next
        // show build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void popToReturnFragment() {
        Intent outIntent = new Intent();
        outIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        outIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        getBroadcastManager().sendBroadcast(outIntent);
    }

    final void openRenameAlexaFragment() {
        // Only the return tag is passed on, so the next screen pops back to the same place this
        // one would.
        Intent outIntent = new Intent();
        outIntent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        outIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
        getBroadcastManager().sendBroadcast(outIntent);
    }

    /**
     * Show the Please Wait dialog
     */
    final void showProgressDialog() {
        // An existing dialog is reused. It cannot be cancelled, and its key listener consumes the
        // first press of the search key.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new RenameChooseNameKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    final void showRenameError() {

        final int message;
        // A failure with Wi-Fi down reports that Wi-Fi is off; any other failure gets the generic
        // name-change message.
        if (! PlayFiController.getInstance().isWifiConnected()) {
            message = R.string.WiFi_is_Off;
        } else {
            message = R.string.Name_Change_Failed;
        }

        // The application context is used so the toast does not depend on the fragment's window.
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // The back arrow and the rename icon are combined into one drawable. mutate() gives it its
        // own state, so the tint does not change other users of the same drawable resources.
        Drawable indicator = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_rename).mutate());
        DrawableCompat.setTint(indicator, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return indicator;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog is dropped with the view; whether it was showing is carried through
        // saveResults and restoreResults instead.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected List<ListItem2> getItems() {
        // Builds 20 items in a fixed order, each with a localized title, a tinted icon and a
        // RoomType tag. A preset's localized title is the exact name sent to the device.
        final List<ListItem2> items = new ArrayList<>();
        final Context context = getThemedContext();
        ListItem2 listItem;

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Bathroom));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_bathroom));
        listItem.setData(RoomType.BATHROOM);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Bedroom));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_bedroom));
        listItem.setData(RoomType.BEDROOM);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Dining_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_dining_room));
        listItem.setData(RoomType.DINING_ROOM);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Entry_Hall));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_entry_hall));
        listItem.setData(RoomType.ENTRY_HALL);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Family_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_family_room));
        listItem.setData(RoomType.FAMILY_ROOM);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Garage));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_garage));
        listItem.setData(RoomType.GARAGE);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Garden));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_garden));
        listItem.setData(RoomType.GARDEN);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Guest_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_guest_room));
        listItem.setData(RoomType.GUEST_ROOM);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Hallway));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_hallway));
        listItem.setData(RoomType.HALLWAY);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Kitchen));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_kitchen));
        listItem.setData(RoomType.KITCHEN);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Library));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_library));
        listItem.setData(RoomType.LIBRARY);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Living_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_living_room));
        listItem.setData(RoomType.LIVING_ROOM);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Master_Bedroom));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_master_bedroom));
        listItem.setData(RoomType.MASTER_BEDROOM);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Nursery));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_nursery));
        listItem.setData(RoomType.NURSERY);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Office));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_office));
        listItem.setData(RoomType.OFFICE);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Patio));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_patio));
        listItem.setData(RoomType.PATIO);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Pool));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_pool));
        listItem.setData(RoomType.POOL);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Porch));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_porch));
        listItem.setData(RoomType.PORCH);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        listItem.setTitle((CharSequence) getString(R.string.Rename_Default_Portable));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_portable));
        listItem.setData(RoomType.PORTABLE);
        items.add(listItem);

        listItem = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        // The ellipsis (U+2026) is for display only; this title is never sent as a name because
        // onItemClick3 branches on CUSTOM_NAME first.
        listItem.setTitle((CharSequence) (getString(R.string.Custom_Name) + "\u2026"));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_custom_name));
        listItem.setData(RoomType.CUSTOM_NAME);
        items.add(listItem);

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // With no device the title is "Rename " with a trailing space.
        StringBuilder title = new StringBuilder()
                .append(getString(R.string.Rename)).append(" ")
                .append(device != null ? device.getGroupLabel() : "");
        return title.toString();
    }

    @Override
    protected void saveResults(Bundle bundle, String key) {
        super.saveResults(bundle, key);

        // These keys must match the ones read in restoreResults.
        bundle.putBoolean("loader_initialized", renameInProgress);
        bundle.putString("new_name", newName);

        // The flag is written only when a dialog has been built; otherwise restoreResults falls
        // back to false and shows nothing.
        if (progressDialog != null) {
            bundle.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Resetting device first means a re-attach without the argument cannot keep a device from
        // an earlier attach.
        device = null;
        deviceManager = SetupFacade.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
            // The default applies only when the key is missing from a present bundle; with no
            // bundle the tag stays null.
            returnFragmentTag = args.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }

        // With no device, a toast is shown and a pop is requested; getActionBarTitle also copes
        // with the null device.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToReturnFragment();
        }
    }

    private Drawable getRoomIcon(final Context context, final int resourceId) {
        // Every room icon gets the same tint color through TintUtils.
        Drawable icon = ContextCompat.getDrawable(context, resourceId);
        int color = ContextCompat.getColor(context, R.color.modular_icon_rename_color);
        icon = TintUtils.tintDrawableColor(icon, color);
        return icon;
    }

    @Override
    protected void onItemClick3(final AdapterView<?> adapterView, final View view, final int i, final long l, final ListItem2 item) {
        // The custom-name screen receives the device and the return tag, so it can rename the same
        // group and pop back to the same place.
        if ((RoomType) item.getData() == RoomType.CUSTOM_NAME) {
            Intent outIntent = new Intent();
            outIntent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_custom_name_fragment");
            outIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", device);
            outIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
            getBroadcastManager().sendBroadcast(outIntent);
        } else {
            CharSequence title = item.getTitle();
            // An item without a title starts no rename.
            if (title != null) {
                renameInProgress = true;
                renameDevice(title.toString(), device);
            }
        }
    }

    void showRenameToast(String oldName, String newName) {
        Context context = getActivity().getApplicationContext();
        CharSequence text = getString(R.string.Rename_Old_To_New, oldName, newName);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void restoreResults(Bundle bundle, String key) {
        super.restoreResults(bundle, key);

        // Example: a rename to "Kitchen" is under way when the state is saved.
        // "loader_initialized" is true and "new_name" is "Kitchen", so renameDevice("Kitchen",
        // device) runs again and reconnects to loader 2020.
        renameInProgress = bundle.getBoolean("loader_initialized");
        newName = bundle.getString("new_name");

        if (renameInProgress && !TextUtils.isEmpty(newName) && device != null) {
            Logger.debug("RenameChooseNameFragment", "onRestoreDataSet - RENAME for " + device.getGroupLabel());
            renameDevice(newName, device);
        }

        // The dialog is rebuilt here because onDestroyView dismissed the earlier one.
        if (bundle.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
    }

    private void renameDevice(final String name, final DeviceGroup device) {
        Logger.debug("RenameChooseNameFragment", "renameDeviceRemote - name: " + name + ", device: " + device.getGroupLabel());

        // The name and the flag are recorded before the loader starts, so a saveResults during the
        // rename captures them.
        newName = name;
        renameInProgress = true;
        // If loader 2020 already exists, initLoader keeps that loader, including the name it was
        // built with, and attaches these callbacks; otherwise onCreateLoader builds a new one.
        getLoaderManager().initLoader(2020, null, new RenameChooseNameLoaderCallbacks(this, name, device));
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    public String getLogTag() {
        return "RenameChooseNameFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }
}
