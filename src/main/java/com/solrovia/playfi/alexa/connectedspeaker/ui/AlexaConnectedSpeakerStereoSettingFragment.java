/*
 * Builds the Alexa settings screen for one speaker group, with per-speaker rows for a stereo pair
 * and a PlayFi service section. onAttach reads the group and a color index from the arguments and
 * records three service flags once. getItems turns the group, those flags and debugInfo into rows,
 * each tagged with a string. onItemClick3 maps that string to an action, mostly a local broadcast
 * that asks the hosting activity to open another screen. The dialog, toast, refresh and loader
 * helpers are package-private, so the listener and loader callback classes that receive this
 * fragment can call them.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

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
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.config.AlexaEndpoints;
import com.solrovia.playfi.alexa.ui.DeviceInfoViewModel;
import com.solrovia.playfi.sdk.controller.ChannelMode;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AlexaConnectedSpeakerStereoSettingFragment extends AbsDummyListFragment {

    /**
     * The group being configured. It is set only from the fragment arguments in onAttach and is
     * null when missing, so the title, list and loader code test it before use.
     */
    DeviceGroup device;
    private LocalBroadcastManager localBroadcastManager;
    private ProgressDialog progressDialog;
    /**
     * These three flags are private and written only in onAttach, so a list rebuild shows their
     * values as of attach.
     */
    private boolean hasPlayFiService;
    private boolean signedIn;
    private boolean skillEnabled;

    /** Debug info shown when staging is enabled; null until it has been loaded. */
    String[] debugInfo;
    /**
     * loadDevice resets this to a fresh counter at -1 each time it starts a load, together with
     * setting loadRequested.
     */
    AtomicInteger requestId;
    boolean loadRequested;
    private PlayFiController playFiController;
    /**
     * Picks the speaker icon color from ListItemRules.iconColorIds. It is clamped to zero or more
     * on attach, so the modulo in getItems never gives a negative index.
     */
    private int colorIndex;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Get the PlayFi Controller.
        playFiController = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Reset first, so an attach without a usable argument counts as missing rather than
        // keeping an earlier group.
        device = null;

        Bundle args = getArguments();
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            colorIndex = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg", 0);
            // A negative argument would make colorIndex % size negative in getItems and break the
            // palette lookup, so it becomes 0.
            if (colorIndex < 0) {
                colorIndex = 0;
            }
        }

        Logger.debug(logTag, "onAttach - mDevice: " + device);

        // With no group there is nothing to show. The user gets a toast, the activity is asked to
        // pop back to AlexaFragment, and the early return skips the flag lookups.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToAlexaFragment();
            return;
        }

        // If GroupException is thrown partway, the flags not yet assigned stay false.
        hasPlayFiService = false;
        signedIn = false;
        skillEnabled = false;
        // hasAnyEaDevice decides whether the PlayFi section appears at all. The linked and
        // attached checks decide which sign-in, sign-out and skill rows it contains.
        try {
            hasPlayFiService = device.hasAnyEaDevice();
            signedIn = playFiController.isDeviceLinked(device);
            skillEnabled = playFiController.isDeviceAttached(device);
        } catch (DeviceGroup.GroupException e) {
            Logger.recordException2(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After base setup, registers an observer for this group's device info, with the fragment
        // as lifecycle owner. It casts to DeviceInfoViewModel, the class returned by
        // getViewModelClass, and is skipped when onAttach found no group.
        super.onCreate(savedInstanceState);
        // Observe the device info
        if (device != null) {
            ((DeviceInfoViewModel)viewModel).getDeviceInfo(device).observe(this, new StringArrayObserver(this));
        }
    }


    @Override
    public String getLogTag() {
        return "AlexaConnectedSpeakerStereoSettingFragment";
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DeviceInfoViewModel.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Falls back to the Amazon Alexa string when no group was supplied.
        if (device != null) {
            return device.getGroupLabel();
        } else {
            return getThemedContext().getResources().getString(R.string.Amazon_Alexa);
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combines the back arrow and speaker icon into one drawable.
        Drawable drawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_avs).mutate();
        // The combined image was mutated first, so the tint set below changes only this drawable
        // and not others sharing its state.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.alexa_menu_icon_color));

        return drawable;
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> list = new ArrayList<>();

        // adding devices in stereo pair
        if (device != null && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames() != null) {
            // Speaker rows appear only for a stereo-pair group that has a name list. A single
            // underlined, disabled header comes before the first row, and hasStereoPairMsgHeader
            // keeps it from repeating.
            ListItem2 item;
            boolean hasStereoPairMsgHeader = false;
            for(int i = 0; i < device.getDeviceNames().size(); i++) {
                if(!hasStereoPairMsgHeader) {
                    // [Header] Voice service settings
                    item = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
                    item.setEnabled(false);
                    item.setTitle(getString(R.string.Alexa_Voice_Service_Settings).toUpperCase(Locale.getDefault()));
                    list.add(item);

                    hasStereoPairMsgHeader = true;
                }

                item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);

                // Every speaker row uses the same color, wrapped around the palette. For example,
                // colorIndex 7 with five colors gives colorId 2.
                int colorId = colorIndex % ListItemRules.iconColorIds.size();
                int iconColor = ListItemRules.iconColorIds.get(colorId);

                item.setTitle(getDisplayName(device.getDeviceNames().get(i)));
                // Row data is the literal Left or Right, which onItemClick3 later turns into
                // device index 0 or 1. Any mode other than STEREO_LEFT counts as Right.
                item.setData((Object) (device.getDeviceModeByName((String) device.getDeviceNames().get(i)) == ChannelMode.STEREO_LEFT ? "Left" : "Right"));
                try {
                    // A speaker that fails isSpeakerGaAt is dimmed, labeled as not an AVS device
                    // and drawn in the default icon color, and dimmed rows ignore taps. Otherwise,
                    // a speaker for which checkDeviceIndex fails gets a not-set-up label.
                    if (!device.isSpeakerGaAt(i)) {
                        item.setDimmed(true);
                        item.setLabel(getString(R.string.Alexa_Not_AVS_Device));
                        iconColor = R.color.modular_list_item_icon_default_color;
                    } else if (!playFiController.checkDeviceIndex(device, i)) {
                        item.setLabel(getString(R.string.Alexa_Not_Set_Up));
                    }
                    item.setIcon(createIcon(device.getDeviceModeByName((String) device.getDeviceNames().get(i)) == ChannelMode.STEREO_LEFT ? R.drawable.ic_settings_stereo_pair_left : R.drawable.ic_settings_stereo_pair_right, iconColor));
                } catch(DeviceGroup.GroupException e) {
                    e.printStackTrace();
                }
                item.setVisible(true);
                list.add(item);
            }
        }

        // PlayFi service settings
        if (hasPlayFiService) {
            // The PlayFi section appears only when onAttach found an EA device in the group. Its
            // header is disabled, so it is not a selectable row.
            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
            item.setEnabled(false);
            item.setTitle(getString(R.string.Alexa_PlayFi_Service_Settings).toUpperCase(Locale.getDefault()));
            list.add(item);

            // When signed in, the section shows an enable-skill row only while the skill is off,
            // always a sign-out row, and a troubleshooting row only while the skill is on.
            if (signedIn) {
                if (!skillEnabled) {
                    item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    item.setTitle(getText(R.string.Alexa_Enable_PlayFi_Skill));
                    item.setLabel(getString(R.string.Alexa_Enable_PlayFi_Skill_Message));
                    item.setData((Object) "list_item_enable_playfi_skill");
                    list.add(item);
                }

                item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getText(R.string.Alexa_Sign_Out));
                item.setLabel(getString(R.string.Alexa_Remove_PlayFi_Cloud_Registration_Message));
                item.setData((Object) "list_item_3pda_sign_out");
                list.add(item);

                if (skillEnabled) {
                    item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    item.setTitle(getText(R.string.Alexa_Remote_Voice_Control_Not_Working));
                    item.setLabel(getString(R.string.Alexa_Remote_Voice_Control_Not_Working_Message));
                    item.setData((Object) "list_item_remote_voice_control_not_working");
                    list.add(item);
                }

                // On staging endpoints there are four debug rows that read debugInfo[0] through
                // [3], so a loaded array needs at least four entries. Until it loads, a single
                // progress row is shown. Neither kind of row matches a case in onItemClick3, so
                // taps on them do nothing.
                if (AlexaEndpoints.isStagingEnabled()) {
                    if (debugInfo != null) {
                        // Debug info has finished loading.
                        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
                        item.setTitle("Stage Info [" + debugInfo[0] + "]");
                        item.setData((Object) "list_item_3pda_debug_info");
                        list.add(item);

                        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        item.setTitle("Email Info [" + debugInfo[1] + "]");
                        item.setData((Object) "list_item_3pda_debug_info");
                        list.add(item);

                        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
                        item.setTitle("UserId Info [" + debugInfo[2] + "]");
                        item.setData((Object) "list_item_3pda_debug_info");
                        list.add(item);

                        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
                        item.setTitle("Token Info [" + debugInfo[3] + "]");
                        item.setData((Object) "list_item_3pda_debug_info");
                        list.add(item);
                    } else {
                        // Show a progress bar while the data is loading.
                        item = new ListItem2(ListItemType.LIST_ITEM_INDETERMINATE_PROGRESSBAR);
                        item.setData((Object) "list_item_progress_bar");
                        list.add(item);
                    }
                }
            } else {
                // When not signed in, only the sign-in row follows the header.
                item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getText(R.string.Alexa_Sign_In));
                item.setLabel(getString(R.string.Alexa_Sign_in_for_PlayFi_Skill_Message));
                item.setData((Object) "list_item_3pda_sign_in");
                list.add(item);
            }
        }

        return list;
    }

    /**
     * For a stereo pair of exactly two names, returns the speaker's id plus its side, so an id X
     * gives "X (Left) " with a trailing space. Any other group shows the group label on every row,
     * and no group gives an empty string.
     */
    private String getDisplayName(String deviceName) {
        if (device != null) {
            if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() == 2) {
                return device.getIdByName(deviceName) + " " + "(" + (device.getDeviceModeByName(deviceName) == ChannelMode.STEREO_LEFT ? "Left" : "Right") + ") ";
            } else {
                return device.getGroupLabel();
            }
        }
        return "";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Dimmed rows, the non-AVS speakers, do nothing when tapped.
        if (item.isDimmed()) {
            return;
        }

        String itemData = (String) item.getData();
        final String deviceMode = "Left";
        final String deviceModeTrace = "Right";
        final String skillEnable = "list_item_enable_playfi_skill";
        final String soundSettingsTrace = "com.solrovia.playfi.alexa.ui.alexa_settings_fragment";
        final String signOut = "list_item_3pda_sign_out";
        final String signIn = "list_item_3pda_sign_in";

        // The row data is first mapped to an action number, and the second switch acts on it.
        // Unmatched data, such as the debug and progress rows, gets -1 and falls through both
        // switches.
        int index;
        switch (itemData) {
            case signOut:
                index = 2;
                break;
            case skillEnable:
                index = 4;
                break;
            case signIn:
                index = 3;
                break;
            case deviceMode:
                index = 0;
                break;
            case "list_item_remote_voice_control_not_working":
                index = 5;
                break;
            case deviceModeTrace:
                index = 1;
                break;
            default:
                index = -1;
        }
        switch (index) {
            case 0:
            case 1:
                // A speaker row broadcasts the settings action with the group and a device index,
                // 0 for Left and 1 for Right.
                Intent intent = new Intent();
                intent.setAction(soundSettingsTrace);
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", itemData.equals(deviceMode) ? 0 : 1);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 2:
                // Sign-out goes through a confirmation dialog before anything runs.
                showRemoveRegistrationDialog();
                break;
            case 3:
                // The sign-in, enable-skill and troubleshooting rows each broadcast a navigation
                // action. The first two carry the group, and the tip action carries no extras.
                Intent intent1 = new Intent();
                intent1.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment");
                intent1.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                localBroadcastManager.sendBroadcast(intent1);
                break;
            case 4:
                Intent intent2 = new Intent();
                intent2.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment");
                intent2.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                localBroadcastManager.sendBroadcast(intent2);
                break;
            case 5:
                Intent intent3 = new Intent();
                intent3.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment");
                localBroadcastManager.sendBroadcast(intent3);
                break;
        }
    }

    /**
     * Loads the icon from the themed context and tints it with the color that tintResId resolves
     * to there.
     */
    private Drawable createIcon(int iconId, int tintResId) {
        Drawable iStatusOfflineDrawable = ContextCompat.getDrawable(getThemedContext(), iconId);
        // Set the icon color.
        return TintUtils.tintDrawableColor(iStatusOfflineDrawable, ContextCompat.getColor(getThemedContext(), tintResId));
    }


    // ================================ REMOVE REGISTRATION ==================================== //

    /** Shows a dialog to confirm that they want to remove the PlayFi Skill Amazon registration. */
    private void showRemoveRegistrationDialog() {
        FragmentActivity activity = getActivity();
        // setCancelable(false) stops back and outside taps from closing the dialog. Cancel has no
        // listener and only dismisses it, while the sign-out button hands off to
        // ConfirmClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Alexa_Remove_Registration);
        builder.setMessage(R.string.Alexa_Remove_Registration_Message);
        builder.setOnKeyListener(new SearchKeyDismissListener(this));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.Alexa_Cancel, null);
        builder.setPositiveButton(R.string.Alexa_Sign_Out, new ConfirmClickListener(this));
        builder.show();
    }

    /** Dismisses the progress dialog if there is one. */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgressDialog build a new dialog instead
            // of reusing this one.
            progressDialog = null;
        }
    }

    /**
     * Sends a local broadcast to tell the activity to pop to the AlexaFragment and clear all
     * other fragments.
     */
    final void popToAlexaFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    /** Rebuilds and updates the list of settings. */
    final void refreshSettingsList() {
        // Rebuilds from the current flags and debugInfo without re-reading the flags, so it
        // reflects newly loaded debug info but not account changes.
        setItems(getItems());
    }

    /** Shows an indeterminate progress dialog. */
    final void showProgressDialog() {
        // Create the progress dialog if it doesn't exist yet.
        if (progressDialog == null) {
            // Create the spinner progress dialog.
            progressDialog = new ProgressDialog(getActivity());
            // A dialog that already exists is reused with these settings unchanged. It is
            // indeterminate and not cancelable, so back does not close it.
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyCancelListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        // Show the progress dialog.
        progressDialog.show();
    }

    /** Starts a task to sign out the current Amazon user. */
    final void startSignOutTask() {
        if (device != null) {
            // Uses loader id 2030, apart from the device loader's 2002. initLoader reuses an
            // existing loader with the same id instead of starting another, and delivers results
            // to SignOutLoaderCallbacks.
            getLoaderManager().initLoader(2030, null, new SignOutLoaderCallbacks(this));
        } else {
            // Without a group, the failure is recorded and the user sees the sign-out error toast.
            Logger.recordException2(new Throwable("startSignOutConnectedSpeakerTask() - mDevice was NULL!"));
            Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
        }
    }
    /** Shows the user a sign out success toast. */
    final void showSignOutSuccess() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Successful, Toast.LENGTH_SHORT).show();
    }

    /** Shows the user a sign out error toast. */
    final void showSignOutError() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
    }

    // ============================= DEVICE INFO =============================== //

    /** Starts the device loader for the given device group. */
    void loadDevice(DeviceGroup deviceGroup) {
        // The guard tests the fragment's own group, while the callbacks receive deviceGroup as
        // passed.
        if (device != null) {
            loadRequested = true;
            requestId = new AtomicInteger(-1);
            // Loader id 2002 keeps this load separate from the sign-out loader, 2030.
            getLoaderManager().initLoader(2002, null, new RemovePairingLoaderCallbacks(this, deviceGroup));
        }
    }


}
