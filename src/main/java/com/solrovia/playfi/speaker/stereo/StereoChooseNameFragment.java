package com.solrovia.playfi.speaker.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stereo pair name selection screen.
 * <p>
 * User can choose a predetermined name or self entered name.  This is used both for creating and
 * renaming stereo pairs.
 */
public class StereoChooseNameFragment extends ThemedActionBarFragment {
    // Enumeration used to map the room type strings with constants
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
        /**
         * The only entry that opens a free-text naming screen; for every other entry the item's
         * title becomes the name.
         */
        CUSTOM_NAME
    }

    /**
     * True while a rename or create is running. It is saved and restored so the operation can be
     * restarted, and the rename result callback clears it.
     */
    boolean loaderInitialized;
    private String newName;
    private String returnFragmentTag;
    private DeviceGroup pairRenameDevice;
    private DeviceGroup leftDevice;
    private DeviceGroup rightDevice;
    private ProgressDialog progressDialog;
    /**
     * Reset to -1 only on the Alexa rename and create paths, just before their loader starts.
     */
    AtomicInteger loaderRequestId;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return this.getThemedContext().getResources().getString(R.string.Name_Stereo_Pair);
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable myIcon = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_stereo_pair);
        // mutate() gives this drawable its own state, so the tint below does not spread to other
        // uses of the same resource.
        myIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(myIcon.mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(myIcon, androidx.core.content.ContextCompat.getColor(this.getThemedContext(), R.color.modular_menu_icon_color));

        return myIcon;
    }

    @Override
    protected List<ListItem2> getItems() {
        // Each item carries a RoomType as its data, which onItemClick casts back. The localized
        // title is the name that gets applied, so a translation changes the stored pair name.
        ArrayList<ListItem2> items = new ArrayList<>();
        Context context = getThemedContext();

        ListItem2 temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Bathroom));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_bathroom));
        temp.setData(RoomType.BATHROOM);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Bedroom));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_bedroom));
        temp.setData(RoomType.BEDROOM);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Dining_Room));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_dining_room));
        temp.setData(RoomType.DINING_ROOM);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Entry_Hall));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_entry_hall));
        temp.setData(RoomType.ENTRY_HALL);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Family_Room));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_family_room));
        temp.setData(RoomType.FAMILY_ROOM);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Garage));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_garage));
        temp.setData(RoomType.GARAGE);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Garden));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_garden));
        temp.setData(RoomType.GARDEN);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Guest_Room));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_guest_room));
        temp.setData(RoomType.GUEST_ROOM);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Hallway));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_hallway));
        temp.setData(RoomType.HALLWAY);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Kitchen));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_kitchen));
        temp.setData(RoomType.KITCHEN);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Library));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_library));
        temp.setData(RoomType.LIBRARY);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Living_Room));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_living_room));
        temp.setData(RoomType.LIVING_ROOM);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Master_Bedroom));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_master_bedroom));
        temp.setData(RoomType.MASTER_BEDROOM);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Nursery));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_nursery));
        temp.setData(RoomType.NURSERY);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Office));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_office));
        temp.setData(RoomType.OFFICE);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Patio));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_patio));
        temp.setData(RoomType.PATIO);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Pool));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_pool));
        temp.setData(RoomType.POOL);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Porch));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_porch));
        temp.setData(RoomType.PORCH);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        temp.setTitle(getString(R.string.Rename_Default_Portable));
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_portable));
        temp.setData(RoomType.PORTABLE);
        items.add(temp);

        temp = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        // The ellipsis marks that another screen follows. This title is never used as a name,
        // because CUSTOM_NAME takes the navigation branch.
        temp.setTitle(getString(R.string.Custom_Name) + "…");
        temp.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_custom_name));
        temp.setData(RoomType.CUSTOM_NAME);
        items.add(temp);

        return items;
    }

    /**
     * Gets an icon from resources and tints it with the rename icon color.
     *
     * @param context    Context used to load the resources.
     * @param drawableId Resource id of the icon.
     * @return The tinted icon.
     */
    private Drawable getTintedIcon(Context context, int drawableId) {
        Drawable tintedDrawable = TintUtils.tintDrawableColor(androidx.core.content.ContextCompat.getDrawable(context, drawableId), androidx.core.content.ContextCompat.getColor(context, R.color.modular_icon_rename_color));
        return tintedDrawable;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Every item from getItems carries a RoomType; any other data type would throw
        // ClassCastException here.
        RoomType roomType = (RoomType) item.getData();
        // Rename takes precedence when both a pair and two devices are present, the same order
        // used in onAttach and restoreResults. With neither, the click does nothing.
        if (roomType == RoomType.CUSTOM_NAME) {
            if (this.pairRenameDevice != null) {
                //RENAME
                Intent startStereoNameIntent = new Intent();
                // Rename and create use the same action. Rename passes the pair and the return
                // tag; create passes the two devices and no return tag.
                startStereoNameIntent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
                startStereoNameIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", pairRenameDevice);
                startStereoNameIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", this.returnFragmentTag);
                getBroadcastManager().sendBroadcast(startStereoNameIntent);
            } else if ((this.leftDevice != null) && (this.rightDevice != null)) {
                //CREATE
                Intent startChooseNameIntent = new Intent();
                startChooseNameIntent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
                startChooseNameIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", this.leftDevice);
                startChooseNameIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", this.rightDevice);
                getBroadcastManager().sendBroadcast(startChooseNameIntent);
            }
        } else {
            //the room name the of clicked item
            CharSequence name = item.getTitle();
            // A null title is ignored, and no operation starts.
            if (name != null) {
                // Set here and again inside the start methods, so saved state always shows an
                // operation as running once a name is chosen.
                this.loaderInitialized = true;

                if (this.pairRenameDevice != null) {
                    /*
                       rename stereo pair
                    */

                    this.newName = name.toString();
                    startRename(name.toString(), pairRenameDevice);
                } else if ((this.leftDevice != null) && (this.rightDevice != null)) {
                    /*
                       create stereo pair
                    */

                    this.newName = name.toString();
                    chooseLeadAndCreatePair(name.toString(), this.leftDevice, this.rightDevice);
                }
            }
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the two devices are cleared. Create mode therefore requires both devices in the
        // current arguments.
        this.leftDevice = null;
        this.rightDevice = null;

        Bundle args = getArguments();
        if (args != null) {
            this.pairRenameDevice = (DeviceGroup) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");

            this.leftDevice = (DeviceGroup) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
            this.rightDevice = (DeviceGroup) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");

            // The default tag "SettingsFragment" makes proceedToPreviousScreen also open stereo
            // setup. If there are no arguments, the tag stays null.
            this.returnFragmentTag = args.getString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "SettingsFragment");
        }

        //must have a pair for rename or must have both devices for creating
        if (this.pairRenameDevice != null) {
            Logger.debug("StereoChooseNameFragment", "RENAME for " + this.pairRenameDevice.getGroupLabel());
        } else if ((this.leftDevice != null) && (this.rightDevice != null)) {
            Logger.debug("StereoChooseNameFragment", "CREATE for " + this.leftDevice.getGroupLabel() + " and " + this.rightDevice.getGroupLabel());
        } else {
            // Neither rename nor create is possible, so the user is told and the screen is left at
            // once.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();

            proceedToPreviousScreen();
        }
    }

    @Override
    protected void restoreResults(Bundle savedState, String intentAction) {
        super.restoreResults(savedState, intentAction);

        // A missing key reads as false, so nothing restarts.
        this.loaderInitialized = savedState.getBoolean("loader_initialized");

        this.newName = savedState.getString("new_name");

        //if loader was running, restart the appropriate process
        if (this.loaderInitialized && !TextUtils.isEmpty(newName)) {
            if (this.pairRenameDevice != null) {
                //RENAME
                Logger.debug("StereoChooseNameFragment", "onRestoreInstanceState - RENAME for " + this.pairRenameDevice.getGroupLabel());

                startRename(newName, pairRenameDevice);

            } else if ((this.leftDevice != null) && (this.rightDevice != null)) {
                //CREATE
                Logger.debug("StereoChooseNameFragment", "onRestoreInstanceState - CREATE for " + this.leftDevice.getGroupLabel() + " and " + this.rightDevice.getGroupLabel());

                chooseLeadAndCreatePair(newName, this.leftDevice, this.rightDevice);
            }
        }

        // The key is absent when there was no dialog at save time, and it defaults to false.
        if (savedState.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
    }

    @Override
    protected void saveResults(Bundle saveState, String intentAction) {
        super.saveResults(saveState, intentAction);

        saveState.putBoolean("loader_initialized", this.loaderInitialized);

        saveState.putString("new_name", this.newName);

        if (progressDialog != null) {
            // Only written when a dialog exists, so a dismissed dialog (field null) is not
            // restored.
            saveState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    /**
     * Chooses a lead/second pair and creates a stereo pair accordingly.
     *
     * @param name        Stereo pair name.
     * @param leftDevice  {@link DeviceGroup} object that corresponds to left pair device.
     * @param rightDevice {@link DeviceGroup} object that corresponds to right pair device.
     */
    private void chooseLeadAndCreatePair(String name, DeviceGroup leftDevice, DeviceGroup rightDevice) {
        // A device qualifies as lead only when hasAnyEaDevice is true and the controller reports
        // it linked. The left device is checked first. Example: left is not linked, right
        // qualifies, so right becomes lead and left becomes second.
        boolean lead1SupportsEa = isDeviceCapable(leftDevice);
        boolean lead1Linked = isRenameSupported(leftDevice);
        boolean lead2SupportsEa = isDeviceCapable(rightDevice);
        boolean lead2Linked = isRenameSupported(rightDevice);

        //prefer the left device as lead
        if ((lead1SupportsEa) && (lead1Linked)) {
            // device1 and device2 keep their left and right order in both calls; only the lead and
            // second arguments swap.
            createAlexaStereoPair(name, leftDevice, rightDevice, leftDevice, rightDevice);
        } else if ((lead2SupportsEa) && (lead2Linked)) {
            createAlexaStereoPair(name, leftDevice, rightDevice, rightDevice, leftDevice);
        } else {
            Logger.debug("StereoChooseNameFragment", "No support 3PDA");

            // Neither device qualifies, so a plain pair is created with no lead chosen.
            createStereoPair(name, leftDevice, rightDevice);
        }
    }

    /**
     * Renames a stereo pair.
     *
     * @param name   New stereo pair name.
     * @param device {@link DeviceGroup} object that represents pair for renaming.
     */
    private void renameStereoPair(String name, DeviceGroup device) {
        Logger.debug("StereoChooseNameFragment", "renameStereoPair - name: " + name + ", stereoPairForRename: " + device.getGroupLabel());

        this.newName = name;
        this.loaderInitialized = true;
        this.loaderRequestId = new AtomicInteger(-1);

        // Id 2015 is shared with renameStereoPairWithoutAlexa. Both create paths use 2016.
        getLoaderManager().initLoader(2015, null, new RenamePairLoaderCallbacks(this, name, device));
    }

    /**
     * Renames a stereo pair without Alexa support.
     *
     * @param name   New stereo pair name.
     * @param device {@link DeviceGroup} object that represents pair for renaming.
     */
    private void renameStereoPairWithoutAlexa(String name, DeviceGroup device) {
        Logger.debug("StereoChooseNameFragment", "renameStereoPair - name: " + name + ", stereoPairForRename: " + device.getGroupLabel());

        this.newName = name;
        this.loaderInitialized = true;

        getLoaderManager().initLoader(2015, null, new RenameLoaderCallbacks(this, name, device));
    }

    /**
     * Returns if the passed in device is Alexa capable.
     *
     * @param device {@link DeviceGroup} device to be checked for Alexa Capability
     * @return {@link boolean} that represents if device is Alexa Capable.
     */
    private boolean isDeviceCapable(DeviceGroup device) {
        return device.hasAnyEaDevice();
    }

    /**
     * Creates a stereo pair with Alexa capabilities.
     *
     * @param name    New stereo pair name.
     * @param device1 {@link DeviceGroup} object that corresponds to the left pair device.
     * @param device2 {@link DeviceGroup} object that corresponds to the right pair device.
     * @param lead    {@link DeviceGroup} object that corresponds to the lead device.
     * @param second  {@link DeviceGroup} object that corresponds to the second device.
     */
    private void createAlexaStereoPair(String name, DeviceGroup device1, DeviceGroup device2, DeviceGroup lead, DeviceGroup second) {
        Logger.debug("StereoChooseNameFragment", "createAlexStereoPair - name: " + name + ", leftDevice: " + device1.getGroupLabel() + ", rightDevice: " + device2.getGroupLabel());
        Logger.debug("StereoChooseNameFragment", "createAlexStereoPair - leadDevice: " + lead.getGroupLabel() + ", secondDevice: " + second.getGroupLabel());

        this.newName = name;
        this.loaderInitialized = true;
        this.loaderRequestId = new AtomicInteger(-1);

        getLoaderManager().initLoader(2016, null, new CreateStereoPairLoaderCallbacks(this, name, device1, device2, lead, second));
    }

    /**
     * Creates a stereo pair without Alexa.
     *
     * @param name    New Stereo Pair name.
     * @param device1 {@link DeviceGroup} object that corresponds to the left pair device.
     * @param device2 {@link DeviceGroup} object that corresponds to the right pair device.
     */
    private void createStereoPair(String name, DeviceGroup device1, DeviceGroup device2) {
        Logger.debug("StereoChooseNameFragment", "createStereoPair - name: " + name + ", leftDevice: " + device1.getGroupLabel() + ", rightDevice: " + device2.getGroupLabel());

        this.newName = name;
        this.loaderInitialized = true;

        getLoaderManager().initLoader(2016, null, new CreateUnassignedPairLoaderCallbacks(this, name, device1, device2));
    }

    /**
     * Start's the rename process for the stereo pair
     *
     * @param name   New stereo pair name.
     * @param device {@link DeviceGroup} object that represents pair for renaming.
     */
    private void startRename(String name, DeviceGroup device) {
        boolean lead1SupportsEa = isDeviceCapable(device);
        boolean lead1Linked = isRenameSupported(device);

        // The same rule as choosing a lead: the pair must report hasAnyEaDevice and be linked to
        // take the Alexa path.
        if ((lead1SupportsEa) && (lead1Linked)) {
            renameStereoPair(name, device);
        } else {
            Logger.debug("StereoChooseNameFragment", "No support 3PDA");

            renameStereoPairWithoutAlexa(name, device);
        }
    }

    /**
     * Returns if the controller reports the passed in device as linked.
     *
     * @param deviceGroup {@link DeviceGroup} device object to be checked.
     * @return {@link boolean} that represents if the device is linked; false if the check fails.
     */
    private boolean isRenameSupported(DeviceGroup deviceGroup) {
        try {
            // A GroupException counts as not linked, which sends the operation down the path
            // without Alexa.
            return PlayFiController.getInstance().isDeviceLinked(deviceGroup);
        } catch (DeviceGroup.GroupException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Show a progress dialog that doesn't block until something completes.
     */
    final void showProgressDialog() {
        // Built lazily and reused while the field is set. show() runs on every call, including on
        // a dialog that is already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so it stays up until dismissProgressDialog runs.
            progressDialog.setCancelable(false);
            //don't allow the user to press search to clear the dialog
            progressDialog.setOnKeyListener(new ChooseNameSearchKeyListener(this));

            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    /**
     * Dismisses any progress dialogs if they are displayed to user.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();

            // Nulled so the next showProgressDialog builds a new dialog from the current getActivity().
            progressDialog = null;
        }
    }

    /**
     * Creates and displays a pop up toast with rename operations status.
     */
    void showRenameToast(final String oldName, final String newName) {
        // oldName and newName fill the two format arguments of Rename_Old_To_New, in that order.
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Rename_Old_To_New, oldName, newName), Toast.LENGTH_SHORT).show();
    }

    void showRenameFailedToast() {
        // WiFi_is_Off is shown when no search is in progress; Name_Change_Failed is shown when one
        // is.
        int failedToastStringId = !PlayFiController.getInstance().isWifiConnected() ? R.string.WiFi_is_Off : R.string.Name_Change_Failed;

        Toast.makeText(getActivity().getApplicationContext(), failedToastStringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Goes back to the Rename Alexa fragment screen.
     */
    final void popToRenameAlexaFragment() {
        Intent popToSettingsIntent = new Intent();
        popToSettingsIntent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        // returnFragmentTag is passed on under the rename screen's own extra key.
        popToSettingsIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", this.returnFragmentTag);
        getBroadcastManager().sendBroadcast(popToSettingsIntent);
    }

    /**
     * Goes back to the previous screen.
     */
    final void proceedToPreviousScreen() {
        Intent popToSettingsIntent = new Intent();
        popToSettingsIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popToSettingsIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", this.returnFragmentTag);
        // Pops first, then opens the next screen, so stereo setup ends up on top of the popped-to
        // screen.
        getBroadcastManager().sendBroadcast(popToSettingsIntent);

        // Only for the "SettingsFragment" tag, which is also the default. Any other tag just pops.
        if ("SettingsFragment".equals(this.returnFragmentTag)) {
            Logger.debug("StereoChooseNameFragment", "proceedToPreviousScreen() - launching stereo setup fragment after creating first stereo pair");

            //user must have created their first stereo pair from setup stereo UI, so we take him back
            Intent stereoSetupIntent = new Intent();
            stereoSetupIntent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment");
            getBroadcastManager().sendBroadcast(stereoSetupIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //dismiss the please wait dialog, if it is displayed
        dismissProgressDialog();
    }

    /**
     * Returns log tag used for this class.
     *
     * @return Log tag used for this class.
     */
    @Override
    public String getLogTag() {
        return "StereoChooseNameFragment";
    }
}
