/*
 * Lets the user pick a name for the device received in the "DeviceToSetup" argument, either from a
 * list of preset room names or through a custom-name entry. A preset choice renames the device
 * through a loader started with ChooseRenameCallbacks, using the row's displayed title as the new
 * name. The custom entry instead broadcasts an intent that carries the device. The rename flag,
 * the chosen name and whether the wait dialog was showing are saved and restored, so a rename in
 * progress starts again after the fragment is recreated.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment which allows the user to choose the name of the device being setup.
 */
public class RenameChooseFragment extends AbsDummyListFragment implements Toggleable {

    /**
     * Tags each list row; a click compares the tag only against CUSTOM_NAME, and every other value
     * leads to a rename with the row's title.
     */
    private enum RoomType {BATHROOM, BEDROOM, DINING_ROOM, ENTRY_HALL, FAMILY_ROOM, GARAGE, GARDEN, GUEST_ROOM,
        HALLWAY, KITCHEN, LIBRARY, LIVING_ROOM, MASTER_BEDROOM, NURSERY, OFFICE, PATIO, POOL, PORCH, PORTABLE, CUSTOM_NAME}

    private static final String TAG = "SetupRenameChooseFragment";
    private DeviceGroup device;
    private String returnFragmentTag;
    /**
     * Set to true once a rename has started; it is saved, and restoreResults reads it back to
     * decide whether to call renameDevice again.
     */
    boolean loaderInitialized = false;
    /**
     * The name passed to the latest rename; it is saved with the flag so the same name is reused
     * after recreation.
     */
    private String newName;
    /**
     * Built lazily by showProgressDialog and set back to null by dismissProgressDialog and
     * onDestroy, so null means no dialog currently exists.
     */
    private ProgressDialog progressDialog;

    /**
     * Shared SetupFacade instance fetched in onAttach; here it is only used to stop scanning when
     * no device arrived.
     */
    SetupFacade settings;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @NonNull
    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Resets device first so that a missing argument leaves it null rather than holding a value
     * from an earlier attach. The Bundle entry must be a serialized DeviceGroup or the cast
     * throws. With no arguments, or no device under the key, the screen cannot rename anything, so
     * it shows a toast, stops scanning and broadcasts the pop request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        device = null;
        settings = SetupFacade.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("DeviceToSetup");
            // Falls back to "ModuleFragment" when the return-tag extra is absent.
            returnFragmentTag = args.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            settings.setScanning(false);
            popToSpecifiedTag();
        }
    }

    /**
     * Builds the rows in a fixed order: nineteen preset rooms in the same order as the enum, then
     * the custom entry last. Each row gets a localized title, an icon from getRoomIcon and its
     * RoomType tag.
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> rooms = new ArrayList<>();
        final Context context = getThemedContext();

        ListItem2 bathroom = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        // A click sends this title text as the new device name, so changing these strings changes
        // the names that are applied to devices.
        bathroom.setTitle(getString(R.string.Rename_Default_Bathroom));
        Drawable icon = getRoomIcon(context, R.drawable.modular_icon_speaker_bathroom);
        bathroom.setIcon(icon);
        bathroom.setData(RoomType.BATHROOM);
        rooms.add(bathroom);

        ListItem2 bedroom = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        bedroom.setTitle(getString(R.string.Rename_Default_Bedroom));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_bedroom);
        bedroom.setIcon(icon);
        bedroom.setData(RoomType.BEDROOM);
        rooms.add(bedroom);

        ListItem2 diningRoom = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        diningRoom.setTitle(getString(R.string.Rename_Default_Dining_Room));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_dining_room);
        diningRoom.setIcon(icon);
        diningRoom.setData(RoomType.DINING_ROOM);
        rooms.add(diningRoom);

        ListItem2 entryHall = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        entryHall.setTitle(getString(R.string.Rename_Default_Entry_Hall));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_entry_hall);
        entryHall.setIcon(icon);
        entryHall.setData(RoomType.ENTRY_HALL);
        rooms.add(entryHall);

        ListItem2 familyRoom = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        familyRoom.setTitle(getString(R.string.Rename_Default_Family_Room));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_family_room);
        familyRoom.setIcon(icon);
        familyRoom.setData(RoomType.FAMILY_ROOM);
        rooms.add(familyRoom);

        ListItem2 garage = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        garage.setTitle(getString(R.string.Rename_Default_Garage));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_garage);
        garage.setIcon(icon);
        garage.setData(RoomType.GARAGE);
        rooms.add(garage);

        ListItem2 garden = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        garden.setTitle(getString(R.string.Rename_Default_Garden));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_garden);
        garden.setIcon(icon);
        garden.setData(RoomType.GARDEN);
        rooms.add(garden);

        ListItem2 guestRoom = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        guestRoom.setTitle(getString(R.string.Rename_Default_Guest_Room));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_guest_room);
        guestRoom.setIcon(icon);
        guestRoom.setData(RoomType.GUEST_ROOM);
        rooms.add(guestRoom);

        ListItem2 hallway = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        hallway.setTitle(getString(R.string.Rename_Default_Hallway));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_hallway);
        hallway.setIcon(icon);
        hallway.setData(RoomType.HALLWAY);
        rooms.add(hallway);

        ListItem2 kitchen = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        kitchen.setTitle(getString(R.string.Rename_Default_Kitchen));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_kitchen);
        kitchen.setIcon(icon);
        kitchen.setData(RoomType.KITCHEN);
        rooms.add(kitchen);

        ListItem2 library = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        library.setTitle(getString(R.string.Rename_Default_Library));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_library);
        library.setIcon(icon);
        library.setData(RoomType.LIBRARY);
        rooms.add(library);

        ListItem2 livingRoom = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        livingRoom.setTitle(getString(R.string.Rename_Default_Living_Room));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_living_room);
        livingRoom.setIcon(icon);
        livingRoom.setData(RoomType.LIVING_ROOM);
        rooms.add(livingRoom);

        ListItem2 masterBedroom = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        masterBedroom.setTitle(getString(R.string.Rename_Default_Master_Bedroom));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_master_bedroom);
        masterBedroom.setIcon(icon);
        masterBedroom.setData(RoomType.MASTER_BEDROOM);
        rooms.add(masterBedroom);

        ListItem2 nursery = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        nursery.setTitle(getString(R.string.Rename_Default_Nursery));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_nursery);
        nursery.setIcon(icon);
        nursery.setData(RoomType.NURSERY);
        rooms.add(nursery);

        ListItem2 office = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        office.setTitle(getString(R.string.Rename_Default_Office));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_office);
        office.setIcon(icon);
        office.setData(RoomType.OFFICE);
        rooms.add(office);

        ListItem2 patio = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        patio.setTitle(getString(R.string.Rename_Default_Patio));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_patio);
        patio.setIcon(icon);
        patio.setData(RoomType.PATIO);
        rooms.add(patio);

        ListItem2 pool = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        pool.setTitle(getString(R.string.Rename_Default_Pool));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_pool);
        pool.setIcon(icon);
        pool.setData(RoomType.POOL);
        rooms.add(pool);

        ListItem2 porch = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        porch.setTitle(getString(R.string.Rename_Default_Porch));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_porch);
        porch.setIcon(icon);
        porch.setData(RoomType.PORCH);
        rooms.add(porch);

        ListItem2 portable = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        portable.setTitle(getString(R.string.Rename_Default_Portable));
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_portable);
        portable.setIcon(icon);
        portable.setData(RoomType.PORTABLE);
        rooms.add(portable);

        ListItem2 customName = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
        // Appends a horizontal ellipsis character to the label; this title is never used as a
        // name, because clicks on this row broadcast instead.
        customName.setTitle(getString(R.string.Custom_Name) + '\u2026');
        icon = getRoomIcon(context, R.drawable.modular_icon_speaker_custom_name);
        customName.setIcon(icon);
        customName.setData(RoomType.CUSTOM_NAME);
        rooms.add(customName);

        return rooms;
    }

    /**
     * Loads the drawable through the given context and passes it to TintUtils.tintDrawableColor
     * with the shared rename icon color, so every row icon gets the same tint.
     */
    private Drawable getRoomIcon(@NonNull final Context context, @DrawableRes final int resource) {
        return TintUtils.tintDrawableColor(
                ContextCompat.getDrawable(context, resource),
                ContextCompat.getColor(context, R.color.modular_icon_rename_color)
        );
    }

    /**
     * Branches on the row's RoomType tag. CUSTOM_NAME broadcasts the custom-name action with the
     * device attached, so another screen collects the name. Any other row renames at once using
     * its title, and a row with a null title does nothing.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        boolean isCustomName = (RoomType.CUSTOM_NAME == (RoomType) item.getData());
        if (isCustomName) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.setup.caprica.view.setup_custom_name_fragment");
            intent.putExtra("DeviceToSetup", device);
            getBroadcastManager().sendBroadcast(intent);
        } else {
            CharSequence txt = item.getTitle();
            if (txt != null) {
                loaderInitialized = true;
                renameDevice(txt.toString(), device);
            }
        }
    }

    /**
     * Reuses one dialog across calls and builds it only when none exists. Back cannot cancel it
     * and SearchKeyBlocker swallows the search key, so it stays up until dismissProgressDialog or
     * onDestroy removes it.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyBlocker(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * Writes the rename state under fixed keys that restoreResults reads back. The dialog flag is
     * written only when a dialog object exists; restoreResults treats a missing key as false.
     */
    @Override
    protected void saveResults(Bundle data, String eventId) {
        super.saveResults(data, eventId);
        data.putBoolean("loader_initialized", loaderInitialized);
        data.putString("new_name", newName);
        if (progressDialog != null) {
            data.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    /**
     * If a rename had started with a non-empty name and onAttach found the device, renameDevice
     * runs again. For example, after a rotation with loader_initialized true and new_name
     * "Kitchen", it calls renameDevice("Kitchen", device). Because initLoader uses the same id,
     * LoaderManager hands back a loader that still exists and attaches the new callbacks to it
     * instead of creating a second one. The wait dialog is then reopened if it was showing when
     * the state was saved.
     */
    @Override
    protected void restoreResults(Bundle data, String eventId) {
        super.restoreResults(data, eventId);
        loaderInitialized = data.getBoolean("loader_initialized");
        newName = data.getString("new_name");

        if (loaderInitialized && !TextUtils.isEmpty(newName) && device != null) {
            Logger.debug(TAG, "onRestoreDataSet - RENAME for " + device.getGroupLabel());
            renameDevice(newName, device);
        }

        if (data.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Select_Name);
    }

    /**
     * mutate() gives this screen its own drawable state, so setting the tint does not recolor the
     * same clear icon wherever else it is used.
     */
    @NonNull
    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable cancelSetup = ContextCompat.getDrawable(getThemedContext(), R.drawable.generic_ic_action_clear);
        Drawable wrapped = DrawableCompat.wrap(cancelSetup.mutate());
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return wrapped;
    }

    @Override
    public boolean isToggled() {
        return false;
    }

    /**
     * Dismisses and drops the dialog here, because a dialog still showing after its activity is
     * gone leaks its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends a bare broadcast with no extras on the fragment's broadcast manager; the receiver of
     * this action performs the pop.
     */
    final void popToSpecifiedTag() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Shows the name-change-failed text when the controller reports Wi-Fi connected, and the
     * Wi-Fi-off text otherwise.
     */
    final void showRenameFailedToast() {
        int stringId;
        if (PlayFiController.getInstance().isWifiConnected()) {
            stringId = R.string.Name_Change_Failed;
        } else {
            stringId = R.string.WiFi_is_Off;
        }
        Toast.makeText(getActivity().getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no dialog exists; after it runs, the next showProgressDialog call builds a
     * fresh dialog.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Records the name and flag before starting the loader, so a state save during loading can
     * start the rename again. The loader id is always 2020, and initLoader creates a loader only
     * when none with that id exists; otherwise it reconnects the given callbacks to the existing
     * one.
     */
    private void renameDevice(String name, DeviceGroup device) {
        Logger.debug(TAG, "renameDeviceRemote - name: " + name + ", device: " + device.getGroupLabel());
        newName = name;
        loaderInitialized = true;

        getLoaderManager().initLoader(2020, null, new ChooseRenameCallbacks(this, name, device));
    }

    /**
     * Formats Rename_Old_To_New with the old name as the first argument and the new name as the
     * second.
     */
    void showRenameToast(String oldName, String newName) {
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Rename_Old_To_New, oldName, newName), Toast.LENGTH_SHORT).show();
    }
}
