/*
 * Shows one hardware preset's settings as a list of rows and lets the user edit them in memory:
 * shuffle, repeat, volume override, critical listening, linked speakers and delete. onAttach reads
 * the device, preset, return tag and device index from the arguments. It then derives the override
 * and per-speaker flags and works out from the content source whether shuffle and repeat rows
 * appear. Each edit changes hardwarePreset directly and refreshPresetItems rebuilds the rows. The
 * speaker, repeat and volume sub-screens are opened by local broadcasts that carry the preset and
 * this fragment. onStop pushes the whole preset to the controller whenever it is still held, and
 * saveHardwarePreset drops it after a successful session update.
 */
package com.solrovia.playfi.hardwarepreset;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.widget.ActionBarCompatFragment;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RecyclerViewFragment;

import java.util.ArrayList;
import java.util.List;

/*
 * HardwarePresetSettingFragment displays the hardware preset data
 * for the user to edit.
 *
 */
public class HardwarePresetSettingFragment extends ActionBarCompatFragment implements PresetChangeListener {
    /**
     * When no device arrives in the arguments, the fragment shows a toast and broadcasts a pop
     * back to returnFragmentTag.
     */
    private DeviceGroup playFiDevice;                   // PlayFi Device passed in as argument.
    /**
     * Falls back to "preset.ui.HardwarePresetFragment" when the argument is absent.
     */
    private String returnFragmentTag;                   // Fragment tag to return to if needed.
    /**
     * An index into playFiDevice.getDeviceNames(); the default of -1 makes the title show the
     * group label.
     */
    private int deviceIndex;                            // Device index for the PlayFi device.
    /**
     * Both availability flags are recomputed by updateSourceCapabilities and decide whether the
     * shuffle and repeat rows are added.
     */
    private boolean shuffleAvailable = false;           // Flag to determine if shuffle is available for the content source.
    private boolean repeatAvailable = false;            // Flag to determine if repeat is available for the content source.
    /**
     * Whether it is showing is saved in onSaveInstanceState, and restoreState reopens it.
     */
    private AlertDialog criticalListeningDialog;        // Dialog used for enabling Critical Listening while speaker(s) are selected.
    private AlertDialog deleteDialog;                   // Dialog used to delete the presets.
    /**
     * Edited in place by every toggle; onStop only sends it while it is non-null.
     */
    HardwarePresetData hardwarePreset;                  // Retrieved hardware preset data.

    /**
     * Both flags are reset first, so a source type missing from the switch hides both rows; for
     * example LOCAL_MEDIA enables both, and any other type leaves both false.
     */
    private void updateSourceCapabilities() {
        shuffleAvailable = false;
        repeatAvailable = false;
        MediaSourceType presetMediaSource = MediaSourceType.fromLabel(hardwarePreset.getAudioContentSourceDescription());

        switch (presetMediaSource) {
            case AMAZON_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_TRACK:
            case QOBUZ_TRACK:
            case RHAPSODY_TRACK:
            case LOCAL_MEDIA:
            case DLNA_MEDIA:
            case KKBOX_TRACK:
            case IHEARTRADIO_PLAYLIST:
            case TIDAL_MEDIA:
                shuffleAvailable = true;
                repeatAvailable = true;
                break;
        }
    }

    /*
     * onAttach is called when the fragment is first attached to the activity.
     * @param context The context to attach the fragment to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cleared first so that a missing argument bundle leaves the device null and triggers the
        // toast below.
        playFiDevice = null;
        Bundle bundle = getArguments();

        if (bundle != null) {
            playFiDevice = (DeviceGroup) bundle.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");

            hardwarePreset = (HardwarePresetData) bundle.get("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");

            returnFragmentTag = bundle.getString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag",
                    "preset.ui.HardwarePresetFragment");

            deviceIndex = bundle.getInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
        }

        Logger.debug(tag, "onAttach - mDevice: " + playFiDevice);

        // popToReturnFragment only sends a broadcast, so execution continues into the two updates
        // below.
        if (playFiDevice == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToReturnFragment();
        }

        // The override flags must be derived before the first list build; both calls dereference
        // hardwarePreset.
        updateSpeakerSelection();
        updateSourceCapabilities();
    }

    @Override
    public void notifyChanged() {
        // Called through PresetChangeListener; the rows are only rebuilt once a view exists.
        if (getView() != null) {
            refreshPresetItems();
        }
    }

    /*
     * onSaveInstanceState captures the resume state of the fragment so we can auto restore
     * the fragment on resume.
     * @param outState The bundle to store the state of the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The edited preset is saved so that restoreState can put back unsent changes after
        // recreation.
        outState.putSerializable(HARDWARE_PRESET_STATE, hardwarePreset);

        // A flag is written only for a dialog that has been created; an absent key reads back as
        // false in restoreState.
        if (criticalListeningDialog != null) {
            outState.putBoolean(CRITICAL_LISTENING_DIALOG, criticalListeningDialog.isShowing());
        }

        if (deleteDialog != null) {
            outState.putBoolean(DELETE_DIALOG, deleteDialog.isShowing());
        }
    }

    /*
     * Restores the preset data and reopens any dialog that was showing when the state was saved.
     * @param savedInstanceState The bundle where the state of the fragment is stored.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        hardwarePreset = (HardwarePresetData) savedInstanceState.getSerializable(HARDWARE_PRESET_STATE);
        boolean criticalListeningDialog = savedInstanceState.getBoolean(CRITICAL_LISTENING_DIALOG, false);
        boolean deleteDialog = savedInstanceState.getBoolean(DELETE_DIALOG, false);

        // Only one dialog is reopened, and critical listening wins if both flags were saved; null
        // means no switch is reset when No is chosen.
        if (criticalListeningDialog) {
            showCriticalListeningDialog(null);
        } else if (deleteDialog) {
            showDeleteDialog();
        }
    }

    /*
     * Dismisses any dialog that is still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps either dialog window from outliving the fragment.
        if (criticalListeningDialog != null) {
            criticalListeningDialog.dismiss();
            criticalListeningDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void onStop() {
        // Each stop with a preset still held sends every field through sendBulkConfig, with track
        // tokens and index strings turned into arrays; the response is only logged.
        if (hardwarePreset != null) {
            int response = PlayFiController.getInstance().sendBulkConfig(hardwarePreset.getPrimaryDeviceId(),
                    hardwarePreset.getPrimaryVolume(),
                    hardwarePreset.getPresetId(),
                    hardwarePreset.getPlaylistToken(),
                    hardwarePreset.getArtistName(),
                    hardwarePreset.getAlbumName(),
                    hardwarePreset.getTrackName(),
                    hardwarePreset.getStationArtUrl(),
                    hardwarePreset.getAudioContentSourceDescription(),
                    hardwarePreset.getStationId(),
                    hardwarePreset.getServiceIcon(),
                    hardwarePreset.getExtra(),
                    hardwarePreset.getContentType(),
                    hardwarePreset.getTrackPosition(),
                    hardwarePreset.getTrackOffset(),
                    hardwarePreset.getShuffleState(),
                    hardwarePreset.getRepeatState(),
                    hardwarePreset.getUsername(),
                    hardwarePreset.getTrackTokens().toArray(new String[0]),
                    hardwarePreset.getTrackIndexStrings().toArray(new String[0]),
                    hardwarePreset.getCriticalListeningMode());

            Logger.debug(tag, "doInBackground - response: " + response);

            Logger.debug(tag, "HardwarePresetData: " + hardwarePreset.toString());
        }

        super.onStop();
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Presets;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Build a new title base on primary playfi device and selected device if available.
        CharSequence titleText;

        if (playFiDevice != null) {
            if (deviceIndex != -1) {
                // With a device index the title is the id for the device name at that index, for
                // example the second entry of getDeviceNames() when deviceIndex is 1.
                titleText = playFiDevice.getIdByName(playFiDevice.getDeviceNames().get(deviceIndex));
            } else {
                titleText = playFiDevice.getGroupLabel();
            }
        } else {
            // Used only when no device was supplied.
            titleText = getResources().getString(R.string.Hardware_Presets);
        }

        return titleText;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // The themed back arrow and the presets settings icon are combined into one drawable.
        Drawable overflowDrawable = AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets);
        // mutate before tinting so the tint does not change other users of the same drawable
        // resource.
        overflowDrawable = DrawableCompat.wrap(overflowDrawable.mutate());
        DrawableCompat.setTint(overflowDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return overflowDrawable;
    }

    @Override
    protected RecyclerViewFragment.LayoutType getLayoutType() {
        return RecyclerViewFragment.LayoutType.LIST_VERTICAL;
    }

    @Override
    protected int getSpanCount() {
        // getLayoutType always returns LIST_VERTICAL, so this always returns 0.
        if (getLayoutType() == RecyclerViewFragment.LayoutType.GRID) {
            return getResources().getInteger(R.integer.preset_card_view_column_count);
        }

        return 0;
    }

    @Override
    protected RecyclerViewFragment.AddMode getAddMode() {
        return RecyclerViewFragment.AddMode.NO_ADD;
    }

    @Override
    protected List<ListItem> getItems() {
        List<ListItem> items = new ArrayList<>();
        addPresetItems(items);
        return items;
    }

    /**
     * Rows are added in a fixed order: preset, speakers, optional shuffle, optional repeat, volume
     * override, critical listening, optional account, delete; each row's key routes clicks and
     * switch changes.
     */
    private void addPresetItems(List<ListItem> items) {
        // Preset end point data
        ListItem presetEndPointItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, KEY_PRESET);

        // The service comes from the content source label; its display name is only shown when a
        // station id exists.
        AppSession.MusicService service = AppSession.getServiceForContent(MediaSourceType.fromLabel(hardwarePreset.getAudioContentSourceDescription()));
        MenuEntry serviceInfo = AppSession.getInstance().getServiceInfo(service);

        // An empty station id replaces the title and subtitle with an error message.
        if (hardwarePreset.getStationId().isEmpty()) {
            presetEndPointItem.setTitle(getString(R.string.Hardware_Presets_Error));
            presetEndPointItem.setSubtitle(getString(R.string.Hardware_Presets_Error_Verbose));
        } else {
            // The station id is XML-unescaped for display, so "&amp;" shows as "&".
            presetEndPointItem.setTitle(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(hardwarePreset.getStationId()));
            presetEndPointItem.setSubtitle(serviceInfo.getName());
        }

        items.add(presetEndPointItem);

        // Speaker(s) section
        ListItem speakerSelectionItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, KEY_SPEAKER);
        speakerSelectionItem.setTitle(getText(R.string.Linked_Speakers));

        items.add(speakerSelectionItem);

        // While critical listening is on, the speakers row shows a notice and an indicator instead
        // of names, and a click on it only shows a toast.
        if (isCriticalListeningOn()) {
            speakerSelectionItem.setSelectable(true);
            speakerSelectionItem.setSubtitle(getText(R.string.Critical_Listening_Mode_Is_On));
            speakerSelectionItem.setIndicator(true, Color.BLACK);
        } else {
            speakerSelectionItem.setSubtitle(getLinkedSpeakerNames());
        }

        speakerSelectionItem.setExpanded(true);

        /* Shuffle toggle */
        if (shuffleAvailable) {
            ListItem shuffleItem = new ListItem(ItemLayoutType.SETTINGS_LIST_ITEM_TEXT_SWITCH, KEY_SHUFFLE);
            shuffleItem.setTitle(getText(R.string.Shuffle));
            shuffleItem.setChecked(isShuffleOn());
            items.add(shuffleItem);
        }

        /* Repeat mode */
        if (repeatAvailable) {
            ListItem repeatItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, KEY_REPEAT);
            // When repeat is on, the title is the mode label, for example state 2 gives
            // Repeat_All; a non-zero state other than 1 or 2 counts as on but is labelled
            // Repeat_Off.
            repeatItem.setTitle(!isRepeatOn() ? getText(R.string.Repeat_Off) : getRepeatModeLabel());
            repeatItem.setChecked(isRepeatOn());
            repeatItem.setExpanded(true);
            items.add(repeatItem);
        }

        /* Volume override toggle */
        ListItem volumeOverrideItem = new ListItem(ItemLayoutType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH, KEY_VOLUME_OVERRIDE);
        volumeOverrideItem.setTitle(getText(R.string.Volume_Override));
        volumeOverrideItem.setSubtitle(getText(R.string.Volume_Override_Description));
        volumeOverrideItem.setChecked(isVolumeOverrideOn());
        items.add(volumeOverrideItem);

        /* Critical Listening mode toggle */
        ListItem criticalListeningModeItem = new ListItem(ItemLayoutType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH, KEY_CRITICAL_LISTENING_MODE);
        criticalListeningModeItem.setTitle(getText(R.string.Critical_Listening_Mode));
        criticalListeningModeItem.setSubtitle(getText(R.string.Critical_Listening_Mode_Description_Short));
        criticalListeningModeItem.setChecked(isCriticalListeningOn());
        items.add(criticalListeningModeItem);

        /* Account */
        ListItem accountItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, KEY_ACCOUNT);

        // The account row is added only when a username is stored.
        if (hardwarePreset.getUsername().length() > 0) {
            accountItem.setTitle(getText(R.string.Account));
            accountItem.setSubtitle(hardwarePreset.getUsername());
            accountItem.setExpanded(true);
            items.add(accountItem);
        }

        /* Delete */
        ListItem deleteItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, KEY_DELETE);
        deleteItem.setTitle(getText(R.string.Delete));
        deleteItem.setSubtitle(getText(R.string.Clear_this_preset));

        items.add(deleteItem);
    }

    /**
     * The speakers sub-screen receives the preset and this fragment as the callback extra.
     */
    private void openSpeakerSettings() {
        Intent presetIntent = new Intent();
        presetIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_settings_speakers_fragment");
        presetIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePreset);
        presetIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", this);
        getLocalBroadcastManager().sendBroadcast(presetIntent);
    }

    /**
     * The lock on the fragment lets only one rebuild at a time build and set its list.
     */
    final void refreshPresetItems() {
        // Refresh the view with new preset items.
        synchronized (this) {
            List<ListItem> items = new ArrayList<>();
            addPresetItems(items);
            setItems(items);
        }
    }

    /**
     * Maps stored states 0, 1 and 2; any other value gives REPEAT_OFF.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode result = RepeatMode.REPEAT_OFF;

        switch (hardwarePreset.getRepeatState()) {
            case 0:
                result = RepeatMode.REPEAT_OFF;
                break;
            case 1:
                result = RepeatMode.REPEAT_ONE;
                break;
            case 2:
                result = RepeatMode.REPEAT_ALL;
                break;
        }

        return result;
    }

    private String getRepeatModeLabel() {
        String result = getString(R.string.Repeat_Off);

        switch (hardwarePreset.getRepeatState()) {
            case 0:
                result = getString(R.string.Repeat_Off);
                break;
            case 1:
                result = getString(R.string.Repeat_One);
                break;
            case 2:
                result = getString(R.string.Repeat_All);
                break;
        }

        return result;
    }

    private boolean isCriticalListeningOn() {
        // Only the value 1 counts as on.
        return (hardwarePreset.getCriticalListeningMode() == 1);
    }

    @Override
    protected boolean areItemsSame(ListItem oldItem, ListItem newItem) {
        // Rows also differ when their checked state or subtitle changed; subtitles match when they
        // are the same reference or equal, so two nulls match but a null old subtitle never
        // matches a non-null new one.
        return (super.areItemsSame(oldItem, newItem) &&
                ((oldItem.isChecked() == newItem.isChecked()))
                &&
                ((oldItem.getSubtitle() == newItem.getSubtitle()) ||
                        ((oldItem.getSubtitle() != null) && oldItem.getSubtitle().equals(newItem.getSubtitle())))
        );
    }

    private boolean isRepeatOn() {
        // Any non-zero state counts as on, including values that getRepeatMode does not know.
        return hardwarePreset.getRepeatState() != 0;
    }

    private boolean isShuffleOn() {
        return (hardwarePreset.getShuffleState() == 1);
    }

    /**
     * On when the primary override flag is set or any per-speaker flag is true; for example
     * primary off with flags [false, true] gives true.
     */
    private boolean isVolumeOverrideOn() {
        if (hardwarePreset.getPrimaryVolumeOverrideEnabled()) {
            return true;
        }
        boolean expanded = false;
        for (boolean item : hardwarePreset.getTrackFlags()) {
            if (item) {
                expanded = true;
                break;
            }
        }
        return expanded;
    }

    @Override
    protected void onItemCheckChanged(CompoundButton buttonView, ListItem item, boolean isChecked) {
        // Each case acts only when the switch disagrees with the preset, so a switch change that
        // already matches the stored value does nothing.
        switch (item.getKey()) {
            case KEY_SHUFFLE:
                if (isChecked != isShuffleOn()) {
                    setShuffleEnabled(isChecked);
                }
                break;

            case KEY_VOLUME_OVERRIDE:
                if (isChecked != isVolumeOverrideOn()) {
                    toggleVolumeOverride(buttonView);
                }
                break;

            case KEY_CRITICAL_LISTENING_MODE:
                if (isChecked != isCriticalListeningOn()) {
                    toggleCriticalListening(buttonView);
                }
                break;
        }
    }

    @Override
    protected void onItemClick(View view, int position, ListItem item) {
        // A click on the critical listening row passes no switch, so nothing is unchecked when the
        // mode is refused.
        switch (item.getKey()) {
            case KEY_SPEAKER:
                if (isCriticalListeningOn()) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Critical_Listening_Mode_Is_On, Toast.LENGTH_SHORT).show();
                } else {
                    openSpeakerSettings();
                }
                break;

            case KEY_SHUFFLE:
                setShuffleEnabled(!isShuffleOn());
                break;

            case KEY_REPEAT:
                openRepeatModeDialog();
                break;

            case KEY_VOLUME_OVERRIDE:
                openVolumeOverrideDialog();
                break;

            case KEY_CRITICAL_LISTENING_MODE:
                toggleCriticalListening(null);
                break;

            case KEY_DELETE:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Shown when critical listening is turned on while linked speakers exist; the No listener also
     * receives the switch.
     */
    private void showCriticalListeningDialog(final CompoundButton buttonView) {
        // Dismiss and de-reference any existing dialog.
        if (criticalListeningDialog != null) {
            criticalListeningDialog.dismiss();
            criticalListeningDialog = null;
        }

        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Critical_Listening_Disable_Linked_Speakers);
        builder.setMessage(R.string.Critical_Listening_Disable_Linked_Speakers_Verbose);
        builder.setCancelable(true);
        builder.setOnKeyListener(new ConfirmSearchKeyListener(this));
        builder.setPositiveButton(R.string.Yes, new ConfirmEnableClickListener(this));
        builder.setNegativeButton(R.string.No, new ConfirmDisableClickListener(this, buttonView));

        criticalListeningDialog = builder.create();
        criticalListeningDialog.show();
    }

    private void showDeleteDialog() {
        // Dismiss and de-reference any existing dialog.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Are_you_sure);
        // The message names the preset's station id.
        builder.setMessage(getString(R.string.This_will_remove_preset_from_your_presets, hardwarePreset.getStationId()));
        builder.setCancelable(true);
        builder.setOnKeyListener(new ConfirmCancelSearchKeyListener(this));
        builder.setPositiveButton(R.string.Delete, new ConditionalActionClickListener(this));
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.Cancel, null);
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    private void openRepeatModeDialog() {
        Intent repeatSettingIntent = new Intent();
        repeatSettingIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_settings_repeat_mode_dialog_fragment");
        // The current repeat mode is sent together with the preset.
        repeatSettingIntent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", getRepeatMode());
        repeatSettingIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePreset);
        repeatSettingIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", this);
        getLocalBroadcastManager().sendBroadcast(repeatSettingIntent);
    }

    private void openVolumeOverrideDialog() {
        Intent volumeSettingIntent = new Intent();
        volumeSettingIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_settings_volume_override_dialog_fragment");
        volumeSettingIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePreset);
        volumeSettingIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", this);
        getLocalBroadcastManager().sendBroadcast(volumeSettingIntent);
    }

    /**
     * Package-visible; asks the controller to update the session for the primary device and preset
     * id, passing zero for the five remaining arguments.
     */
    final void saveHardwarePreset() {
        int response = PlayFiController.getInstance().updateSession(hardwarePreset.getPrimaryDeviceId(),
                hardwarePreset.getPresetId(), 0, 0, 0, 0, 0);

        Logger.debug(tag, "doInBackground - response: " + response);

        // -1 is treated as failure: the preset stays on screen and can still be sent by onStop. On
        // success the data is dropped before going back, so Sa sends nothing.
        if (response != -1) {
            hardwarePreset = null;
            popToReturnFragment();
        }
    }

    /**
     * Turning the override off makes every level non-positive and refreshes; turning it on only
     * opens the volume dialog and unchecks the switch, leaving the preset unchanged here.
     */
    private void toggleVolumeOverride(CompoundButton buttonView) {
        if (isVolumeOverrideOn()) {
            normalizeSpeakerLevels();
            refreshPresetItems();
        } else {
            openVolumeOverrideDialog();
            if (buttonView != null) {
                buttonView.setChecked(false);
            }
        }
    }

    private void toggleCriticalListening(CompoundButton buttonView) {
        // Linked speaker tokens plus one for the primary device, so 1 means no linked speakers;
        // for example 2 tokens give 3 and lead to the confirmation dialog.
        int trackCount = hardwarePreset.getTrackTokens().size() + 1;
        if (isCriticalListeningOn()) {
            setCriticalListeningEnabled(false);
            // If the call back is from a list item then refresh the preset items, or if not, then our setup is done.
            if (buttonView != null) {
                refreshPresetItems();
            }
        } else {
            if (trackCount == 1) {
                if (playFiDevice == null) {
                    // Without a device the request is dropped with no message and the switch is
                    // left as it is.
                    return;
                }

                String modelNumber = playFiDevice.getFirstDisplayName();

                // We check if the single device supports Critical Listening by checking the device
                // type flag.
                if (playFiDevice.hasSingleDeviceFlag() || AppSession.knownProductIds.contains(modelNumber.toLowerCase())) {
                    setCriticalListeningEnabled(true);
                    // If the call back is from a list item then refresh the preset items, or if not, then our setup is done.
                    if (buttonView != null) {
                        refreshPresetItems();
                    }
                } else {
                    // For an incompatible device a toast is shown and the switch is set back to
                    // unchecked.
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Not_Compatible, Toast.LENGTH_SHORT).show();
                    if (buttonView != null) {
                        buttonView.setChecked(false);
                    }
                }
            } else {
                showCriticalListeningDialog(buttonView);
            }
        }
    }

    final void setCriticalListeningEnabled(boolean enabled) {
        // Stored as 1 for on and 0 for off, matching isCriticalListeningOn.
        hardwarePreset.setCriticalListeningMode(enabled ? 1 : 0);
    }

    private void setRepeatModeValue(int value) {
        hardwarePreset.setRepeatState(value);
    }

    private void setShuffleEnabled(boolean enabled) {
        // Enabling shuffle while repeat-one is set switches repeat to repeat-all.
        boolean switchToRepeatAll = false;
        if (enabled) {
            if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                switchToRepeatAll = true;
            }
        }

        // For example, enabling with repeat state 1 stores shuffle 1 and then repeat 2; disabling
        // leaves repeat untouched.
        hardwarePreset.setShuffleState(enabled ? 1 : 0);

        if (switchToRepeatAll) {
            setRepeatModeValue(2);
        }

        refreshPresetItems();
    }

    /**
     * Collects the display ids of zone 0 devices, sorted alphabetically, whose device names equal
     * a track token. For example, tokens "a" and "b" build "A," then "A, B,", and removing the
     * last comma gives "A, B". A name that appears under more than one device is added once for
     * each.
     */
    private String getLinkedSpeakerNames() {
        if (hardwarePreset.getTrackTokens().size() == 0) {
            return "";
        }
        StringBuilder zoneDeviceNames = new StringBuilder();
        List<DeviceGroup> devices = PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        // When the controller returns no device list, the result is an empty string.
        if (devices != null) {
            for (DeviceGroup device : devices) {
                for (String deviceName : device.getDeviceNames()) {
                    for (int i = 0; i < hardwarePreset.getTrackTokens().size(); i++) {
                        if (deviceName.equals(hardwarePreset.getTrackTokens().get(i))) {
                            if (zoneDeviceNames.length() != 0) {
                                zoneDeviceNames.append(" ");
                            }
                            zoneDeviceNames.append(device.getIdByName(hardwarePreset.getTrackTokens().get(i)));
                            zoneDeviceNames.append(",");
                        }
                    }
                }
            }

            // Only the final comma is removed; earlier commas still separate the names.
            if ((zoneDeviceNames.length() > 0) && (zoneDeviceNames.lastIndexOf(",") != -1)) {
                zoneDeviceNames.deleteCharAt(zoneDeviceNames.lastIndexOf(","));
            }
        }

        return zoneDeviceNames.toString();
    }

    private void updateSpeakerSelection() {
        // The primary override flag is derived from the sign of the volume, so 0 or less means
        // off.
        if (hardwarePreset.getPrimaryVolume() > 0) {
            hardwarePreset.setPrimaryVolumeOverrideEnabled(true);
        } else {
            hardwarePreset.setPrimaryVolumeOverrideEnabled(false);
        }
        List<Boolean> updatedTrackFlags = new ArrayList<>();
        // Writes one flag per track token from the sign of the index at the same position, so
        // getTrackIndices needs at least as many entries as getTrackTokens; for example indices
        // [20, -5, 0] give [true, false, false].
        for (int i = 0; i < hardwarePreset.getTrackTokens().size(); i++) {
            if (hardwarePreset.getTrackIndices().get(i) > 0) {
                updatedTrackFlags.add(true);
            } else {
                updatedTrackFlags.add(false);
            }
        }
        hardwarePreset.setTrackFlags(updatedTrackFlags);
    }

    /**
     * All stored levels are made non-positive, so updateSpeakerSelection later reads every
     * override as off. For example, 35 becomes -35, while -20 and 0 stay the same. With no track
     * indices only the primary volume and its flag change.
     */
    private void normalizeSpeakerLevels() {
        List<Boolean> updatedTrackFlags = new ArrayList<>();
        List<Integer> updatedTrackIndices = new ArrayList<>();

        if (hardwarePreset.getTrackIndices().size() > 0) {
            // The loop counts track tokens but reads track indices, so both lists need to line up
            // by position.
            for (int i = 0; i < hardwarePreset.getTrackTokens().size(); i++) {
                updatedTrackFlags.add(false);
                updatedTrackIndices.add((hardwarePreset.getTrackIndices().get(i) < 0) ? hardwarePreset.getTrackIndices().get(i) : hardwarePreset.getTrackIndices().get(i) * -1);
            }
            hardwarePreset.setTrackIndices(updatedTrackIndices);
            hardwarePreset.setTrackFlags(updatedTrackFlags);
        }
        hardwarePreset.setPrimaryVolume((hardwarePreset.getPrimaryVolume() < 0) ? hardwarePreset.getPrimaryVolume() : hardwarePreset.getPrimaryVolume() * -1);
        hardwarePreset.setPrimaryVolumeOverrideEnabled(false);
    }

    /**
     * Asks the receiver of the local broadcast to pop back to returnFragmentTag.
     */
    private void popToReturnFragment() {
        Intent onBackIntent = new Intent();
        onBackIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        onBackIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        getLocalBroadcastManager().sendBroadcast(onBackIntent);
    }

    @Override
    protected String getTagName() {
        return "HardwarePresetSettingFragment";
    }

    /**
     * Keys for the saved-state bundle, read back in restoreState.
     */
    private static final String HARDWARE_PRESET_STATE = "hardware_preset";
    private static final String CRITICAL_LISTENING_DIALOG = "critical_listening_disable_linked_speakers_dialog";
    private static final String DELETE_DIALOG = "delete_dialog";

    /**
     * Row keys matched in onItemClick and onItemCheckChanged; neither handler has a case for the
     * preset or account rows.
     */
    private static final String KEY_PRESET = "preset_item";
    private static final String KEY_SPEAKER = "speakers_item";
    private static final String KEY_SHUFFLE = "shuffle_item";
    private static final String KEY_REPEAT = "repeat_item";
    private static final String KEY_VOLUME_OVERRIDE = "volume_override_item";
    private static final String KEY_CRITICAL_LISTENING_MODE = "critical_listening_mode_item";
    private static final String KEY_ACCOUNT = "account_item";
    private static final String KEY_DELETE = "delete_item";
}
