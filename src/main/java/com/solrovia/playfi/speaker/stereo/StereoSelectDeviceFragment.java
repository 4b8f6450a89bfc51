package com.solrovia.playfi.speaker.stereo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PairingState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.SourceType;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.rename.cue.AudioCueTask;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fragment which allows the user to select a speaker to pair with another speaker as a stereo pair. Once the left speaker is
 * selected this fragment is opened again for the right speaker, after which the fragment that names the pair is opened.
 */
public class StereoSelectDeviceFragment extends ThemedActionBarFragment {
	
	// Rules regarding how list items represent speaker state
	private static final Map<ListItemRules.SpeakerRuleType, Boolean> listItemRules = new HashMap<>();

    // Left device of the final paired speakers. Passed in onAttach
    private DeviceGroup leftDevice = null;
	
	// Speaker in which the user last interacted with.
	DeviceGroup clickedDevice;
	
	// Device Controller object.
	PlayFiController deviceController;

    // The UpdateManager singleton
    UpdateManager updateManager;

    private AppSession playerManager;

    // An object used to process rules when deciding how list items appear
    private ListItemRules ruleProcessor;
	
	// Thread used to periodically refresh the device list
	private PollingThread pollThread;
	
	// Handler used to process refresh events
	private UiHandler uiHandler;
	
	// Alert Dialogs
	private AlertDialog updateRequiredDialog;
	private AlertDialog differentDeviceDialog;
	private AlertDialog insufficientDevicesDialog;
	private AlertDialog inUseDialog;
	
	// Update requirement of the device for which the update dialog is shown
	private UpdateAvailability2 updateRequirement;
	
	// Initialize the maps before first use
	static {
		// This map is built once and shared by every instance. The whole map is passed to
		// getIconWithRules for each item that reaches the default branch.
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, true);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, true);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, true);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
		listItemRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
	}
	
	// This Device is part of a Line-In Connection
	private boolean isLineInDevice(DeviceGroup device) {
		// A GroupException leaves the result false, so a failed check never marks the device.
		boolean returnValue = false;
		
		try {
			returnValue = deviceController.isDevicePowered(device);
		} catch (DeviceGroup.GroupException e) {
			// Something with the speaker caused a GroupException to be thrown in controller
		}
		
		return returnValue;
	}
	
	// Is this device a surround speaker, speaker pair or surround setup
	private boolean isSurroundDevice(DeviceGroup device) {
		boolean returnValue = false;
		
		if(device instanceof SpeakerSetupConfig)
			returnValue = true;
		
		return returnValue;
	}

    // The user has made a selection. Process it.
    void onDeviceSelected(DeviceGroup selectedDevice) {
        // A model mismatch does not block selection. The user can still go ahead with
        // Disregard_Warning, whose DeviceRetryClickListener opens the next step with the device.
        if(selectedDevicesAreDifferent(selectedDevice)) {
            // Give the user a choice
            showDifferentDeviceDialog(selectedDevice);
        } else {
            // Open the next step
            openNextStep(selectedDevice);
        }
    }

    // The speaker is an Aux-In speaker with its mini jack plugged in
    private boolean isAuxIn(DeviceGroup device) {
        boolean returnValue = false;

        // Make sure we are using a speaker
        if((deviceController.getDeviceZoneStatus(device, playerManager.getCurrentZone()) != PairingState.AVAILABLE_TO_PAIR_OR_LINK) &&
                (DeviceType2.SPEAKER == device.getSpeakerRole())) {
            returnValue = deviceController.isAuxiliaryPluggedIntoDevice(device);
        }

        return returnValue;
    }
	
	// The speaker is active and is in critical listening mode
	private boolean isSpeakerActive(DeviceGroup device) {
        // Active in critical listening mode: a critical listening zone holds the speaker.
        for (ZoneId zone : ZoneId.values()) {
            if (SpeakerHelper.isCriticalListening(zone) && PlayFiController.getInstance().isDeviceInZone(device, zone)) {
                return true;
            }
        }
        return false;
    }
	
	// This device's source is Bluetooth or Spotify
	private boolean isBluetoothSource(DeviceGroup device) {
		boolean returnValue = false;
		SourceType sourceType = deviceController.getDeviceState(device);
		
		// Spotify counts as well as Bluetooth, so either source blocks the speaker.
		if((sourceType == SourceType.BLUETOOTH) || (sourceType == SourceType.SPOTIFY)) { 
			returnValue = true;
		}
		
		return returnValue;
	}
	
	// This device's source is Paired or Linked and it is not in the current zone
	private boolean isPairedOrLinked(DeviceGroup device) {
		boolean returnValue = false;
		SourceType sourceType = deviceController.getDeviceState(device);
		boolean isDeviceInUse = ((sourceType == SourceType.PAIRED) || (sourceType == SourceType.LINKED)) ? true : false;
		
		int devicePosition = playerManager.getZoneIndexForSpeaker(device);
		
		// Only a paired or linked speaker with zone index -1 counts. A speaker that is in use but
		// still has a zone index is not reported.
		if(isDeviceInUse && (devicePosition == -1)) {
			returnValue = true;
		}
		
		return returnValue;
	}
	
	// This device is being used in Line-In
	private boolean isLineInActive(DeviceGroup device) {
		// A GroupException leaves the result false, so a failed check does not block selection.
		boolean returnValue = false;
		
		try {
			returnValue = deviceController.isDeviceSynced(device);
		} catch (DeviceGroup.GroupException e) {
			// Something with the speaker caused a GroupException to be thrown in controller
		}
		
		return returnValue;
	}
	
	// This devices is performing an action that needs to complete
	// Checking On/Off state
	private boolean isSettingChangeInProgress(DeviceGroup device) {
		// Starts as true, so the method reports a change in progress whenever isDeviceOn returns
		// false or throws. It returns false only when the device reports being on.
		boolean returnValue = true;
		
		try {
			if(deviceController.isDeviceOn(device))
				returnValue = false;
		} catch (DeviceGroup.GroupException e) {
			// Something with the speaker caused a GroupException to be thrown in controller
		}
		
		return returnValue;
	}
	
	// The current device and the previous device are of different models
	private boolean selectedDevicesAreDifferent(DeviceGroup device) {
		boolean returnValue = false;
		
        if(leftDevice != null) {
            String leftName = leftDevice.getFirstDisplayName();
            String rightName = device.getFirstDisplayName();
			
			Logger.debug(logTag, "selectedDevicesAreDifferent - Left: " + leftDevice.getGroupLabel() + " = " + leftName + 
					", " + "Right: " + device.getGroupLabel() + " = " + rightName);
			
			// Models are compared by first display name only. On the first pass leftDevice is
			// null, so this always returns false and no warning is shown.
			if(!leftName.contentEquals(rightName)) {
				returnValue = true;
			}
		}
		
		return returnValue;
	}

    // Build and display the disconnect device dialog
    private void showDisconnectDeviceDialog(final DeviceGroup device) {
        //Populate fields
        this.clickedDevice = device;

        // Build a Dialog Menu
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Disconnect_Device_Name, clickedDevice.getGroupLabel()));
        builder.setMessage(getString(R.string.This_action_will_stop_playback_and_disconnect_speaker_name_and_any_linked_PlayFi_devices, clickedDevice.getGroupLabel()));
        builder.setCancelable(true);
        builder.setOnKeyListener(new OwnerMenuKeyListener(this));
        builder.setNegativeButton(R.string.No, new CancelClickListener(this));
        builder.setPositiveButton(R.string.Yes, new DeleteDeviceClickListener(this, device));

        this.inUseDialog = builder.create();
        inUseDialog.show();
    }
	
	// Redraw the list
	private void refreshDeviceList() { 
		// Update List
        setItems(getItems());
	}

    // Build and display the different model warning dialog
    private void showDifferentDeviceDialog(final DeviceGroup device) {
        //Populate fields
        this.clickedDevice = device;

        // Build a Dialog Menu
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Are_you_sure);
        builder.setMessage(R.string.Stereo_Pair_Different);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogMenuKeyListener(this));
        builder.setNegativeButton(R.string.Disregard_Warning, new DeviceRetryClickListener(this, device));
        builder.setPositiveButton(android.R.string.cancel, new IgnoreClickListener(this));

        this.differentDeviceDialog = builder.create();
        differentDeviceDialog.show();
    }

    // Dismiss the insufficient device dialog
    private void dismissInsufficientDevicesDialog() {
        if(insufficientDevicesDialog != null) {
            insufficientDevicesDialog.dismiss();
            insufficientDevicesDialog = null;
        }
    }

	final void popToModuleFragment() {
		// Send an intent to return to ModuleFragment
		Intent changeFragment = new Intent();
		changeFragment.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
		changeFragment.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        getBroadcastManager().sendBroadcast(changeFragment);
	}

    // Build and display the insufficient device dialog
    private void showInsufficientDevicesDialog() {
        // The dialog is built only once and then reused. Repeated polls therefore never create a
        // second instance.
        if(insufficientDevicesDialog == null) {
            // Show an alert that there are not enough devices
            FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.At_least_two_speakers_are_required_to_make_a_stereo_pair);
            builder.setCancelable(false);
            builder.setOnKeyListener(new BackAwareKeyListener(this));
            builder.setPositiveButton(android.R.string.ok, new BackClickListener(this));
            insufficientDevicesDialog = builder.create();
        }

        // Show
        if (!insufficientDevicesDialog.isShowing()) {
            insufficientDevicesDialog.show();
        }
    }

    // Open the next step of the stereo pair setup
    void openNextStep(DeviceGroup selectedDevice) {
        if(leftDevice == null) {
            // Create and populate an intent
            Intent changeFragment = new Intent();
            changeFragment.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment");
            // This extra key must match the one read in c(Context). The new instance then treats
            // the selection as leftDevice and switches to picking the right channel.
            changeFragment.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", selectedDevice);

            // Start another instance of this fragment to select the right device
            getBroadcastManager().sendBroadcast(changeFragment);
        } else {
            // Create and populate an intent
            Intent changeFragment = new Intent();
            changeFragment.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
            // Both devices travel on to the naming step. Neither one is paired here.
            changeFragment.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", leftDevice);
            changeFragment.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", selectedDevice);

            // Open the fragment that names the pair
            getBroadcastManager().sendBroadcast(changeFragment);
        }
    }
    
	// Refreshes the device list whenever the polling thread sends a message
	private static class UiHandler extends Handler {
		// Update receiver
		private final WeakReference<StereoSelectDeviceFragment> owner;
		
		private UiHandler(StereoSelectDeviceFragment owner) {
			// Polling messages can still arrive after the fragment is gone. The weak reference
			// lets the fragment be collected, and a refresh is skipped once it is gone.
			this.owner = new WeakReference<>(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Update the view.
			StereoSelectDeviceFragment parent = owner.get();
			if (parent != null) {
				parent.refreshDeviceList();
			} 
		}
	}

    /*
     * Method overrides
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Point to PlayFi Device Controller
        deviceController = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();

        // Grab a reference to the playerSingleton to help with device management
        playerManager = AppSession.getInstance();

        // Initialize UiHandler
        uiHandler = new UiHandler(this);

        // Left item passed to the fragment.
        leftDevice = null;

        // Check to see if there are arguments associated with the fragment
        Bundle extraArgs = getArguments();
        if(extraArgs != null) {
            // Without this extra, leftDevice stays null and the fragment acts as the left-channel
            // picker.
            leftDevice = (DeviceGroup) extraArgs.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
        }

        Logger.debug(logTag, "onAttach() - " + leftDevice);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume()");
        super.onResume();

        // Start polling for refresh
        if (pollThread == null) {
            // Create a thread to update the screen periodically
            pollThread = new PollingThread(uiHandler, 2000L, "StereoSelectDeviceFragment Thread");
            pollThread.start();
        }
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause()");

        // Stop the polling thread that refreshes the screen
        if (pollThread != null) {
            pollThread.cancel();
            pollThread = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, "onDestroy()");

        // Stop the polling thread that refreshes the screen
        if (pollThread != null) {
            // This repeats the Pa cleanup. Both places null the field, so the thread is cancelled
            // at most once.
            pollThread.cancel();
            pollThread = null;
        }

        // Clear Dialogs
        if(updateRequiredDialog != null) {
            // Every dialog is dismissed and cleared so that none outlives the fragment's window.
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
        if (differentDeviceDialog != null) {
            differentDeviceDialog.dismiss();
            differentDeviceDialog = null;
        }
        if (insufficientDevicesDialog != null) {
            insufficientDevicesDialog.dismiss();
            insufficientDevicesDialog = null;
        }
        if (inUseDialog != null) {
            inUseDialog.dismiss();
            inUseDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Get a reference to the modular theme icon
        int baseIcon = AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);
        Drawable bothIcons = AppSession.combineImages(getResources(), baseIcon, R.drawable.ic_settings_stereo_pair);
        // mutate() is called before tinting so the color change does not spread to other users of
        // the same drawable state.
        Drawable bothIconsClone = bothIcons.mutate();

        // Update color
        bothIconsClone = DrawableCompat.wrap(bothIconsClone);
        int colorId = ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color);
        DrawableCompat.setTint(bothIconsClone, colorId);

        return bothIconsClone;
    }

    @Override
    protected AppSession.TransitionType getDefaultFilter() {
        return AppSession.TransitionType.LEFT;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        Spanned returnValue;

        if(leftDevice == null) {
            // If there is not a left item then the user is selecting the left
			String leftString = getString(R.string.Left);
            // The channel word is formatted into Select_Channel_Speaker and then parsed as HTML,
            // so that resource string may contain markup. The two branches differ only in the word
            // inserted.
            returnValue = Html.fromHtml(String.format(getString(R.string.Select_Channel_Speaker), leftString));
        } else {
            // If there is a left item then the user is selecting the right
			String rightString = getString(R.string.Right);
            returnValue = Html.fromHtml(String.format(getString(R.string.Select_Channel_Speaker), rightString));
        }

        return returnValue;
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    public String getLogTag() {
        return "StereoSelectDeviceFragment";
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> returnList = new ArrayList<>();

        // Get the devices from the backend
        int numListItems = 0;
        List<DeviceGroup> devices = deviceController.getZoneDevicesSorted(playerManager.getCurrentZone(), SortOrder.ALPHABETICAL);

        // Check returned data
        if(devices != null) {
            Context context = getThemedContext();

            // Iterate through each device and put list item in array
			for(DeviceGroup device : devices) {
				// Only allow single devices to be selected for stereo pair
				if((device != null) && (device.getType() == DeviceGroup.GroupType.SINGLE_DEVICE)) {
					// Get a list item
					ListItem2 listItem = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE);
					
					// Determine how the user can interact with this device object
					Drawable returnDrawable;
					String returnString = null;
					boolean returnClickable = true;
						
					// This branch is checked first, so the left speaker is always marked
					// Stereo_Left, even if any of the blocking states below also apply to it. The
					// match is by group id, so it does not depend on object identity.
					if((leftDevice != null) && (leftDevice.getGroupId().contentEquals(device.getGroupId()))) {
						// This device is the selected device by the user
						returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_check_mark);
						returnString = getString(R.string.Stereo_Left);
						
						// Set the list item in the correct selected colors
						int returnColor = android.R.color.black;
						listItem.setExpanded(false, ContextCompat.getColor(context, returnColor));
					} else if(!AppSession.isNotDishSpeaker(device)) {
						// This device is not supported for stereo pairing
						returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
						returnString =  getString(R.string.Device_Not_Compatible);
						
					} else if(isSpeakerActive(device)) {
						// Active Critical Listening Speaker
						returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
						returnString = getString(R.string.Critical_Listening_Mode);
					} else if(isLineInDevice(device) && isSettingChangeInProgress(device)) {
							// We are in the process of updating a speakers configuration
							returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_line_in);
							returnString = getString(R.string.LineIn_Disconnect_Line_To_Use);

							int returnColor = android.R.color.black;
							listItem.setExpanded(false, ContextCompat.getColor(context, returnColor));
					} else if(isLineInActive(device)) {
						// This device is being used in Line-In
						returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_tv_multiroom);
						returnString = getString(R.string.LineIn_Disconnect_Line_To_Use);
						
						int returnColor = android.R.color.black;
						listItem.setExpanded(false, ContextCompat.getColor(context, returnColor));
                    } else if (device.hasAnyHaDevice()) {
                        // This device is not supported
                        returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                        returnString = getString(R.string.Unsupported_Device);
					} else if (isSurroundDevice(device) && isSurroundSetupBlocking((SpeakerSetupConfig)device)) {
						// User must delete surround setup to use input
						returnString = getString(R.string.Delete_Surround_Setup_To_Use);
						returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_surround_sound);

                        // Set the list item in the correct selected colors
                        int returnColor = android.R.color.black;
                        listItem.setExpanded(false, ContextCompat.getColor(context, returnColor));
					} else if(isBluetoothSource(device)) {
						// Bluetooth or Spotify source in use
						returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
						returnString = getString(R.string.Disconnect_source_to_use_here, getSourceName(device));
					} else if(isPairedOrLinked(device)) {
						// Paired or Linked source being disconnected
						returnDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_available);
                        // Such items show the disconnect hint. Tapping one leads to the disconnect
                        // dialog in onItemClick rather than to selection.
                        returnString = getString(R.string.Select_to_disconnect_and_use_here);
                        returnClickable = false;
					} else {
						{
							// Let the list item rules decide icon, colors and text
							final int speakerListIndex = numListItems % ListItemRules.iconColorIds.size();
						    final int speakerIndexColorId = ListItemRules.iconColorIds.get(speakerListIndex);
							
							final AtomicBoolean isIconColored = new AtomicBoolean(false);
					    	final AtomicBoolean showsText = new AtomicBoolean(false);
					    	final StringBuilder buildText = new StringBuilder();
					    	final AtomicBoolean isColoredText = new AtomicBoolean(false);
					    	final AtomicBoolean colorIsWarning = new AtomicBoolean(false);
							
							returnDrawable = ruleProcessor.getIconWithRules(device, speakerIndexColorId, isIconColored, 
									showsText, buildText, isColoredText, colorIsWarning, listItemRules);
							
							// If getIcon processed correctly then build the list item. Otherwise leave the list item basic values
							if (returnDrawable != null) {
								// Determine if the speaker index should be incremented
					    		if (isIconColored.get())
					    			numListItems++;
					    		
					    		if (isColoredText.get()) {
                                    // This start value is always overwritten by one of the two
                                    // branches below before it is used.
                                    int returnColor = -666;
			    					if (colorIsWarning.get())
                                        returnColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                                    else
                                        returnColor = ContextCompat.getColor(context, android.R.color.black);

                                    // Set the list item in the correct selected colors
                                    listItem.setExpanded(false, returnColor);
                                } else {
                                    // Set the list item in the correct selected colors
                                    listItem.setExpanded(true, -666);
                                }

			    				// Set the String if necessary
				    			if (showsText.get())
				    				returnString = buildText.toString();
							}
						}
						// Every item handled by the rule processor, like the paired or linked
						// case, ends up not clickable. returnClickable stays true only for the
						// left device and the blocked states above.
						returnClickable = false;
					}
						
					// Get the device name
					String returnName = device.getGroupLabel();
					
					// Build the advanced list item
					listItem.setTitle(returnName);
					listItem.setLabel(returnString);
	                listItem.setVisible(true);
	                listItem.setDimmed(returnClickable);
	                listItem.setIcon(returnDrawable);
	                listItem.setData(device);
	                
	                returnList.add(listItem);
				}
			}
        }

        // Check to see if there are at least two devices. If so then proceed normally. If
        // not then show the dialog.
        if(returnList.size() <= 1) {
           showInsufficientDevicesDialog();
        } else {
            dismissInsufficientDevicesDialog();
        }

        return returnList;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Get the data field
        DeviceGroup selectedDevice = (DeviceGroup) item.getData();
        
        // Make sure to get activity
        Activity activity = getActivity();
        
        // Check to see if this is the left device
        boolean deviceIsLeft = false;
        // Tapping the left speaker again only shows a toast. It never falls through to the checks
        // below.
        if((leftDevice != null) && (selectedDevice.getGroupId().contentEquals(leftDevice.getGroupId()))) {
    		// The left device cannot be chosen again
        	Toast.makeText(activity.getApplicationContext(), R.string.Stereo_Pair_Left_Already_Selected, Toast.LENGTH_SHORT).show();
        	deviceIsLeft = true;
        }
        
        if(!deviceIsLeft) {
        	Logger.debug(logTag, "onItemClick " + position + ", selectedDevice: " + selectedDevice.getGroupLabel() + ", Left Device: " + leftDevice);

        	// This is computed for every tap, but it is only used by the update-required branch.
        	UpdateAvailability2 updateExistence = updateManager.getUpdateAvailability(selectedDevice);
        	
	        if(isAuxIn(selectedDevice)) {
	            // Aux-In, Unplug to play here
	        	Logger.verbose(logTag, "item clicked is Aux-In");
	            Toast.makeText(activity.getApplicationContext(), R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
	        } else if(!AppSession.isNotDishSpeaker(selectedDevice)) {
	            // Device not supported for stereo pair
	        	Logger.verbose(logTag, "item clicked is in !isStereoPairSupported");
	            Toast.makeText(activity.getApplicationContext(), R.string.Device_Not_Compatible, Toast.LENGTH_SHORT).show();
	        } else if(isSpeakerActive(selectedDevice)) {
	            // Critical Listening Mode
	        	Logger.verbose(logTag, "item clicked is in Critical Listening");
	            Toast.makeText(activity.getApplicationContext(), R.string.Critical_Listening_Stereo_Pair, Toast.LENGTH_SHORT).show();
	         } else if(isLineInDevice(selectedDevice)) {
	        	if(isSettingChangeInProgress(selectedDevice)) {
	        		Toast.makeText(this.getThemedContext(), R.string.LineIn_Disconnect_Line_To_Use,
							Toast.LENGTH_SHORT).show();
	        	} else {
	        		// Show a Toast that a setting change is in progress
                    Toast.makeText(this.getThemedContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
	        	}
	        } else if(isLineInActive(selectedDevice)) {
	        	// Show a Toast that Line-In must be disconnected
                Toast.makeText(this.getThemedContext(), R.string.LineIn_Disconnect_Line_To_Use, Toast.LENGTH_SHORT).show();
			} else if(isSurroundDevice(selectedDevice)) {
				if(isSurroundSetupBlocking((SpeakerSetupConfig)selectedDevice)) {
					// User must delete surround setup to use
		            Toast.makeText(this.getThemedContext(), R.string.Delete_Surround_Setup_To_Use, Toast.LENGTH_SHORT).show();
				} else {
					// Setting change in progress
		            Toast.makeText(this.getThemedContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
				}
	        } else if(isBluetoothSource(selectedDevice)) {
	            // Bluetooth or Spotify source in use. Source must be disconnected to use
	        	String errorString = getString(R.string.Disconnect_source_to_use_here, getSourceName(selectedDevice));
	        	Toast.makeText(this.getThemedContext(), errorString, Toast.LENGTH_SHORT).show();
			} else if (selectedDevice.hasAnyHaDevice()) {
                // Android TV Bridge in use.
                Toast.makeText(this.getThemedContext(), R.string.AndroidTV_Not_Supported_Stereo_Pair, Toast.LENGTH_SHORT).show();
	        } else if(updateExistence == UpdateAvailability2.MANDATORY_UPDATE 
	        		|| updateExistence == UpdateAvailability2.NO_LONGER_SUPPORTED || updateExistence == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || updateExistence == UpdateAvailability2.RECOVERY_UPDATE ) {
                showUpdateRequiredDialog(updateExistence);
	        } else {
                // Check for speaker with a source in use
                if (isPairedOrLinked(selectedDevice)) {
                    // This speaker is paired or linked to another and needs to be disconnected first before using it.
                    showDisconnectDeviceDialog(selectedDevice);
                }
                // No current reason to disconnect or otherwise prevent selection
                else {
                    onDeviceSelected(selectedDevice);
                }
            }
        }
    }

    @Override
    protected boolean onItemFocusChanged(ListItem2 item, int position) {
        // Get the data field
        DeviceGroup audioCueDevice = (DeviceGroup) item.getData();
        
        if (audioCueDevice != null) {
        	Logger.debug(logTag, "audio cue clicked " + position + ", volume: " + deviceController.getZoneLevel(playerManager.getCurrentZone()));

        	UpdateAvailability2 updateExistence = updateManager.getUpdateAvailability(audioCueDevice);
        	// No audio cue is played for devices in any of these four update states. The method
        	// returns true either way.
        	if( (updateExistence == UpdateAvailability2.MANDATORY_UPDATE) ||
        		(updateExistence == UpdateAvailability2.NO_LONGER_SUPPORTED) ||
                (updateExistence == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY) ||
        		(updateExistence == UpdateAvailability2.RECOVERY_UPDATE)) {
        		Logger.error(logTag, "audio cue clicked for MANDATORY_UPDATE device!");
			} else {
				new AudioCueTask(logTag, deviceController).execute(audioCueDevice);
			}
		}
        
		return true;
	}

    @Override
    protected View createContentView(Context context, ViewGroup listGroup, Bundle savedInstanceState) {
        // Build object used to process list item rules
        ruleProcessor = new ListItemRules(context);
        return super.createContentView(context, listGroup, savedInstanceState);
    }

    @Override
    protected void saveResults(Bundle savedState, String owner) {
        // Save the Update Required Dialog state if it is currently showing
        if(updateRequiredDialog != null) {
            // A flag is written only when its dialog exists. restoreResults treats a missing flag
            // as false.
            boolean isUpdateDialogShowing = updateRequiredDialog.isShowing();
            savedState.putBoolean("mandatory_update_dialog_showing", isUpdateDialogShowing);
        }
        if(differentDeviceDialog != null) {
        	boolean isDialogShowing = differentDeviceDialog.isShowing();
            savedState.putBoolean("device_different_dialog_showing", isDialogShowing);
        }
        if(insufficientDevicesDialog != null) {
        	boolean isDialogShowing = insufficientDevicesDialog.isShowing();
        	savedState.putBoolean("insufficient_device_dialog_showing", isDialogShowing);
        }
        if(inUseDialog != null) {
          	boolean isDialogShowing = inUseDialog.isShowing();
        	savedState.putBoolean("device_in_use_by_other_user_dialog_showing", isDialogShowing);
        }

        // These are written even when they are null. The keys must match the ones read in
        // restoreResults.
        savedState.putSerializable("update_dialog_requirement", this.updateRequirement);
        savedState.putSerializable("clicked_device", this.clickedDevice);

        super.saveResults(savedState, owner);
    }

    @Override
    protected void restoreResults(Bundle savedState, String owner) {
        super.restoreResults(savedState, owner);

        // Has an update required dialog been showing previously?
        boolean wasUpdateDialogShowingOnCreate = savedState.getBoolean("mandatory_update_dialog_showing", false);
        boolean wasDifferentDeviceDialogShowingOnCreate = savedState.getBoolean("device_different_dialog_showing", false);
        boolean wasInsufficientDeviceDialogShowingOnCreate = savedState.getBoolean("insufficient_device_dialog_showing", false);
        boolean wasDeviceInUseByOtherUserDialogShowingOnCreate = savedState.getBoolean("device_in_use_by_other_user_dialog_showing", false);

        updateRequirement = (UpdateAvailability2) savedState.getSerializable("update_dialog_requirement");
        clickedDevice = (DeviceGroup) savedState.getSerializable("clicked_device");

        // Show again the dialog that was showing
        if(wasUpdateDialogShowingOnCreate) {
            showUpdateRequiredDialog(updateRequirement);
        } else if(wasDifferentDeviceDialogShowingOnCreate) {
            showDifferentDeviceDialog(clickedDevice);
        } else if(wasInsufficientDeviceDialogShowingOnCreate) {
        	showInsufficientDevicesDialog();
        } else if(wasDeviceInUseByOtherUserDialogShowingOnCreate) {
        	showDisconnectDeviceDialog(clickedDevice);
        }
    }

    // Build and display the update required dialog
    private void showUpdateRequiredDialog(final UpdateAvailability2 updateRequirement) {
        // Set local variables for onClick
        this.updateRequirement = updateRequirement;

        // Build a Dialog Menu
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Update_Required);
        builder.setMessage(R.string.Update_Required_Verbose);

        builder.setCancelable(true);
        builder.setOnKeyListener(new SettingsMenuKeyListener(this));
        // For the two NO_LONGER_SUPPORTED states the Update button is left out, which leaves
        // cancel as the only button.
        if(updateRequirement != UpdateAvailability2.NO_LONGER_SUPPORTED &&
           updateRequirement != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY) {
            builder.setPositiveButton(R.string.Update, new UpdateNavigationClickListener(this));
        }

        builder.setNegativeButton(android.R.string.cancel, new NeutralClickListener(this));

        this.updateRequiredDialog = builder.create();
        updateRequiredDialog.show();
    }

    private String getSourceName(DeviceGroup device) {
        String sourceName;
        SourceType sourceType = deviceController.getDeviceState(device);

        // Only BLUETOOTH and SPOTIFY get their own name. Every other source type is shown as
        // External_Source.
        switch(sourceType) {
            case BLUETOOTH:
                sourceName = getString(R.string.Bluetooth);
                break;
            case SPOTIFY:
                sourceName = getString(R.string.Spotify);
                break;
            default:
                sourceName = getString(R.string.External_Source);
                break;
        }

        return sourceName;
    }

    // Are Surround or speaker pair setups preventing selection
    private boolean isSurroundSetupBlocking(SpeakerSetupConfig device) {
        boolean returnValue = false;
        // A surround set-up already made on the device blocks it.
        returnValue = device.getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP;
        return returnValue;
    }
}
