package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.solrovia.playfi.sdk.controller.DeviceGroup.GroupException;
import com.solrovia.playfi.sdk.controller.DeviceGroup.GroupType;
import com.solrovia.playfi.sdk.controller.DeviceGroup.VolumeControlType;
import com.solrovia.playfi.sdk.controller.PlayFiController.ControllerState;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** 
 * @brief Singleton class that holds the controller's shared state for all zones and notifies registered listeners.
 */
class PlayFiSingleton {
	
	private static boolean enabled = true;
	
	private AnnouncementBroadcaster announcer;
	
	private WifiManager wifiManager;
	
	private InetAddress broadcastAddress;
	
	private boolean active;
	
	private boolean paused;
	
	/**
	 * Application context, used to get the name of the package.
	 */
	private Context context;
	
	private boolean deviceSearchActive;
	
	private BluetoothAdapter bluetoothAdapter;
	
	private com.google.android.apps.analytics.j analyticsTracker;
	
	private NetworkInformation networkInfo;
	
	private String currentDeviceId;
	
	private PlayFiDeviceController commandListener;
	
	/**
	 * Number of reconnect cycles.
	 */
	private int retryCount;
	
	private boolean analyticsFlag;
	
	private boolean autoConnect;
	
	private boolean reconnect;
	
	/**
	 * Whether the wifi connection was lost.
	 */
	private boolean wifiLost;
	
	private boolean initialized;
	
	private final String applicationKey;
	
	/**
	 * Volume normalization table per model: volume level to normalized value.
	 */
	private final HashMap<String, SparseIntArray> groupVolumes;
	
	/**
	 * Reverse volume normalization table per model: normalized value to volume level.
	 */
	private final HashMap<String, SparseIntArray> cachedVolumeLevels;
	
	private final List<EventListener> deviceListeners;
	
	private final List<StateCallback> groupListeners;
	
	private final List<ServiceGroupListener> eventCallbacks;
	
	private final List<StatusListener> statusListeners;
	
	private final TreeMap<String, SpeakerSetupConfig> deviceMap;
	
	private final List<DeviceListListener> listeners2;
	
	private final List<ZoneStateListener> callbacks2;
	
	/**
	 * Lock guarding pendingIds.
	 */
	private final Object redistributionLock;
	
	private final List<String> pendingIds;
	
	private final SparseArray<List<String>> deviceIdsByZone;
	
	/**
	 * Per zone, maps device IDs to "link" or "unlink".
	 */
	private final SparseArray<HashMap<String, String>> deviceAttributes;
	
	/** 
	 * Lock guarding deviceIdsByZone.
	 */
	final Object groupLock;
	
	CommandSSLSenderReceiverThread[] channels;
	
	private int[] presetIds;
	
	int[] groupIds;
	
	private ControllerState[] channelStates;
	
	private String[] aliases;
	
	String[] names;
	
	/**
	 * Per zone, time of the last keep alive received from the speaker, as given by {@link java.lang.System#currentTimeMillis()}.
	 */
	private long[] timestamps;
	
	/**
	 * Per zone, most recently set volume.
	 */
	int[] volumes;
	
	/**
	 * Per zone, whether the speaker was lost while streaming.
	 */
	private boolean[] speakerLost;
	
	private List<Map<String, Boolean>> auxInputs;
	
	/**
	 * Per zone, lock guarding pendingPairs.
	 */
	private Object[] locks;
	
	/**
	 * Per zone, the most recent controller event.
	 */
	private ControllerEvent[] pendingPairs;
	
	private DeviceGroupManager groupController;
	
	private final List<ServiceAccount> devices;
	
	private int pairedCount;
	
	private int maxSpeakers;
	
	/**
	 * The handler for making sure that the callbacks are posted on the main thread.
	 */
	private Handler handler;
	
	void setRepeatMode(int zoneNumber, RepeatMode repeatMode) {
		if (isReadyForCommands()) {
			String repeatModeString = "";
			switch (repeatMode) {
			case REPEAT_ALL: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ALL.getValue();
				break;
			}
			case REPEAT_ONE: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ONE.getValue();
				break;
			}
			case REPEAT_OFF: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
				break;
			}
			// Any other mode is sent as repeat off.
			default: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
				break;
			}
			}
			// Nothing is sent unless the controller is ready for commands.
			new Thread(new RepeatModeUpdateTask(this, zoneNumber, repeatModeString)).start();
		}
	}
	
	/**
	 * Sends a list of devices on a background thread.
	 */
	@Deprecated
	public void sendDeviceList(final List<String> devices) {
		new Thread(new RearChannelConnectTask(this, devices)).start();
	}
	
	/** 
	 * Links a rear speaker on a background thread if the given device contains it and its primary device has a known IP address.
	 * @param device The SpeakerSetupConfig to check.
	 * @param newRearId ID of the rear speaker that is to be linked.
	 * @param gen2MobileSetupContext Setup context passed to the linking task.
	 * @param vol The volume passed to the linking task.
	 * @return whether the device contains the given rear speaker.
	 */
	@Deprecated
	boolean linkDeviceAsync(final SpeakerSetupConfig device, final String newRearId, final String gen2MobileSetupContext, final int vol) {
		final boolean deviceIsLinkedToMobile = device.hasDevice(newRearId);
		if (deviceIsLinkedToMobile) {
			final String ipAddress = getDeviceIpAddress(device.getPrimaryDeviceId());
			if (ipAddress != null) {
				// The rear speaker is linked only if the primary device has a known IP address.
				// The method still returns true when it has none and no task is started.
				new Thread(new RearChannelLevelTask(this, device, newRearId, ipAddress, gen2MobileSetupContext, vol)).start();
			}
		}
		return deviceIsLinkedToMobile;
	}
	
	/**
	 * Converts the RepeatMode enumerations into their String equivalents that get sent to the device.
	 */
	String repeatModeToString(RepeatMode rm) {
		String s2 = "";
		switch (rm) {
		case REPEAT_ALL: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ALL.getValue();
			break;
		}
		case REPEAT_ONE: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ONE.getValue();
			break;
		}
		case REPEAT_OFF: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
			break;
		}
		default: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
			break;
		}
		}
		return s2;
	}

	/**
	 * Removes a broadcast listener.
	 * @return whether the DeviceListListener existed
	 */
	boolean removeBroadcastListener(final DeviceListListener dbl) {
		synchronized (listeners2) {
			return listeners2.remove(dbl);
		}
	}
	
	/**
	 * Method to remove rear speakers from a specific device.
	 * @param deviceId ID of the primary playfi device
	 * @param gen2MobileSetupContext setup context passed to the device
	 * @param channel the channel to remove
	 * @return whether the call to multichannelRemove was successful.
	 */
	private boolean multichannelRemoveDevice(final String deviceId, final String gen2MobileSetupContext, final ChannelMode channel) {
		final String ipAddress = getDeviceIpAddress(deviceId);
		final SSLSocketJNI local = new SSLSocketJNI();
		final boolean success = local.multichannelRemove(ipAddress, isBusy(), gen2MobileSetupContext, channelSuffix(channel));
		return success;
	}
	
	/**
	 * Converts the Shuffle state values into their String equivalents that get sent to the device.
	 */
	String shuffleModeToString(boolean shuffleActive) {
		String result = "";
		if (shuffleActive) {
			result = TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_ON.getValue();
		} else {
			result = TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_OFF.getValue();
		}
		return result;
	}
	
	/**
	 * Checks whether the zone's primary speaker sent a keep alive recently enough. If not and reconnect is set, the zone is unpaired.
	 * @return whether the zone is still paired to its primary speaker
	 */
	PrimaryDeviceState checkKeepAliveLost(final boolean reconnect, final int zoneNumber) {
		if (wifiLost) {
			if (reconnect && getTimestamp(zoneNumber) != 0) {
				// The elapsed time is reported in whole seconds. For example, a last keep alive
				// 45,300 ms ago reports 45.
				final int time = (int)((System.currentTimeMillis() - getTimestamp(zoneNumber)) / 1000);
				PlayFiLogger.logInfo("sdk" + zoneNumber, "Reporting unpair-wifilost, time: " + time);
				// The timestamp is cleared before reporting. Because of the != 0 guard, the unpair
				// event is tracked at most once per timestamp.
				setTimestamp(0, zoneNumber);
				trackEvent("devices", context.getPackageName(), "unpair-wifilost", time);
			}
			return PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED;
		} else {
			final ControllerState state = getChannelState(zoneNumber);
			// These states mean the zone has no primary speaker, so it counts as lost without
			// checking the timestamp.
			if (state == ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE || state == ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE || state == ControllerState.ZONE_NOT_PAIRED) {
				PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - Zone Number: " + zoneNumber + ", About to return PRIMARY_PLAYFI_DEVICE_LOST because Current State: " + state + ", Keep Alive not sent in " + (System.currentTimeMillis() - timestamps[zoneNumber]));
				return PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST;
			} else {
				// The keep alive timeout is 32 seconds. It doubles to 64 seconds while the zone's
				// channel is of kind UPDATE.
				int timeoutDelay = 32000;
				if (channels[zoneNumber] != null && channels[zoneNumber].getChannelKind() == ChannelKind.UPDATE) {
					timeoutDelay = 64000;
					PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - we are setting keep alive timeout to " + timeoutDelay);
				}
				if (System.currentTimeMillis() - timestamps[zoneNumber] < timeoutDelay) {
					speakerLost[zoneNumber] = false;
					return PrimaryDeviceState.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;
				} else {
					PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - Speaker keep alive wasn't received within " + timeoutDelay + " milliseconds. We are assuming that it is 'dead'.");
					// The speaker is recorded as lost only if the zone was streaming when the keep
					// alive ran out.
					if (ControllerState.PAIRED_CURRENTLY_STREAMING_STATE == state) {
						speakerLost[zoneNumber] = true;
					} else {
						speakerLost[zoneNumber] = false;
					}
					if (reconnect && isReconnectEnabled()) {
						if (isZoneActive(zoneNumber) && isWifiEnabled()) {
							setReconnecting(true, zoneNumber);
						}
						resetAndSet(zoneNumber, false);
						// When no zone is paired or still attempting, every zone goes back to its
						// starting state: zone 0 searches and zones 1 to 6 are unpaired. Otherwise
						// only this zone is marked unpaired.
						if (countAllPairedZones() <= 0 && countAttemptingZones(zoneNumber) <= 0) {
							PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - successfully set the state to 'searching for playfi devices state' - numberOfPairedZones(): " + countAllPairedZones());
							setZoneState(ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
							for (int i = 1; i < 7; i++) {
								setZoneState(ControllerState.ZONE_NOT_PAIRED, i);
							}
							PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - primarySpeakerIsStillAlive() - startSearchingForPlayFiDevices()");
							resetAllZones();
						} else {
							PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - successfully set the state to ZONE_NOT_PAIRED - numberOfPairedZones(): " + countAllPairedZones());
							setZoneState(ControllerState.ZONE_NOT_PAIRED, zoneNumber);
						}
					}
					if (reconnect && getTimestamp(zoneNumber) != 0) {
						final int time = (int)((System.currentTimeMillis() - getTimestamp(zoneNumber)) / 1000);
						PlayFiLogger.logInfo("sdk" + zoneNumber, "Reporting unpair-connectionlost, time: " + time);
						setTimestamp(0, zoneNumber);
						trackEvent("devices", context.getPackageName(), "unpair-connectionlost", time);
					}
					return PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST;
				}
			}
		}
	}

	/**
	 * Removes a listener from the list of registered listeners.
	 * @param GCES notifier to be removed
	 */
	void removeNotifier(final ServiceGroupListener GCES){
		eventCallbacks.remove(GCES);
	}
	
	/** 
	 * This method returns a sorted list of the service accounts with a given type.
	 * @return A List containing the service accounts of the given type, empty if there are none.
	 * @param playfiDeviceType the type on which to filter
	 */
	List<ServiceAccount> getZonesByType(final ServiceAccount.ServiceType playfiDeviceType) {
		// Here we sort the devices list
		Collections.sort(devices);
		List<ServiceAccount> filteredMusicServiceList = new ArrayList<ServiceAccount>();
		for (ServiceAccount musicService : devices) {
			if (musicService.getType() == playfiDeviceType) {
				filteredMusicServiceList.add(musicService);
			}
		}
		return filteredMusicServiceList;
	}
	
	/**
	 * Whether Amazon Alexa is registered on the device at the given position of a stereo pair, or else on any device of the group.
	 */
	boolean isAlexaRegistered(final DeviceGroup group, final int pos, final boolean isMultichannelVersion2) throws GroupException {
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		boolean result = false;
		final NetworkInformation local = getNetworkInfo();
		if(local == null) {
			PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazonAlexaRegistered() failed since there is no network information!");
		} else {
			// For a stereo pair with pos in range, only the device at pos is checked. In every
			// other case, any device of the group counts. pos must not be negative, since a
			// negative pos passes the size test and then fails in get.
			if (group.getType() == GroupType.STEREO_PAIRED_DEVICES && group.getDeviceNames().size() > pos) {
				// This is specifically the case where we're checking grouped, paired devices.
				final String id = group.getDeviceNames().get(pos);
				final DeviceInfo deviceInfo = local.getDeviceById(id);
				if (deviceInfo != null && deviceInfo.hasFeature31()) {
					result = true;
				}
			} else {
				final List<String> ids = group.getDeviceNames();
				int i = 0;
				while (i < ids.size()) {
					final String id = ids.get(i);
					final DeviceInfo deviceInfo = local.getDeviceById(id);
					if (deviceInfo != null && deviceInfo.hasFeature31()) {
						result = true;
						break;
					}
					i++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Whether Amazon 3P DA is activated on any device of the group.
	 */
	boolean isAmazon3PDAActivated2(final DeviceGroup group, final boolean isMultichannelVersion2) throws GroupException {
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		boolean result = false;
		final NetworkInformation local = getNetworkInfo();
		if(local != null) {
			final List<String> ids = group.getDeviceNames();
			int i = 0;
			while (i < ids.size()) {
				final String id = ids.get(i);
				final DeviceInfo deviceInfo = local.getDeviceById(id);
				if (deviceInfo != null && deviceInfo.hasFeature32()) {
					result = true;
					break;
				}
				i++;
			}
		} else {
			PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazon3PDAActivated() failed since there is no network information!");
		}
		return result;
	}
	
	/**
	 * Removes a callback from the list of registered callbacks.
	 * @param ZSL zsl to be removed
	 */
	void removeCallback(final ZoneStateListener ZSL){
		callbacks2.remove(ZSL);
	}
	
	/**
	 * Method to remotely unlink the devices of one group from another group's device.
	 * @param mainDevice group of the main (controlling) speaker
	 * @param deviceToUnlink group of the devices to be unlinked
	 */
	boolean remoteUnlinkDevice(final DeviceGroup mainDevice, final DeviceGroup deviceToUnlink) throws GroupException {
		checkCompatible(mainDevice);
		checkCompatible(deviceToUnlink);
		String controllingDeviceId = mainDevice.getFirstNamedDeviceName();
		String ipAddress = getDeviceIpAddress(controllingDeviceId);
		boolean result = false;
		final int vol = getDeviceVolumeRaw(controllingDeviceId);
		final boolean busy = isBusy();
		PlayFiLogger.logDebug("sdk", "remoteUnlinkDevice - deviceId: " + controllingDeviceId + ", ipAddress: " + ipAddress + ", volume: " + vol);
		if (ipAddress != null) {
			// Each device is negotiated in turn, and the result reflects only the last device. An
			// empty group or a missing IP address returns false.
			for (String deviceId: deviceToUnlink.getDeviceNames()) {
				PlayFiLogger.logDebug("sdk", "remoteUnlinkDevice - unlinkDeviceId: " + deviceId);
				result = new SSLSocketJNI().remoteLinkingNegotiation(false, ipAddress, deviceId, vol, busy, 20);
			}
		}
		return result;
	}
	
	/**
	 * Method to do a remote final update request with a given device.
	 * @param mainDevice group of the main (controlling) speaker
	 * @param deviceId Device ID to update.
	 * @param eTag eTag of the update
	 * @param newVersion New version
	 * @return the status code, or 0 if it is unknown
	 */
	int remoteFinalUpdateRequest(final DeviceGroup mainDevice, final String deviceId, final String eTag, final String newVersion) throws GroupException {
		checkCompatible(mainDevice);
		final List<String> deviceIDList = mainDevice.getDeviceNames();
		int result = 0;
		// The controlling device is the first of the group, so an empty group throws
		// IndexOutOfBoundsException.
		String controllingDeviceId = deviceIDList.get(0);
		String ipAddress = getDeviceIpAddress(controllingDeviceId);
		final boolean busy = isBusy();
		if (ipAddress != null) {
			// The one-element array receives the status code from the negotiation call.
			final String[] statusCode = new String[1];
			boolean res = new SSLSocketJNI().updateFinalRequestNegotiation(ipAddress, controllingDeviceId, deviceId, newVersion, eTag, busy, 20, statusCode);
			final String code = statusCode[0];
			PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteFinalUpdateRequest code: " + code + ", success: " + res);
			try {
				// A null or non-numeric status code leaves the result at 0.
				result = Integer.parseInt(code);
			} catch (Exception e) {
				PlayFiLogger.logWarning("sdk", "PlayFiSingleton - remoteFinalUpdateRequest - Failed to parseInt, error is " + e);
			}
		}
		return result;
	}
	
	/**
	 * Handles the loss of communication with a zone.
	 * <br />Marks the zone as lost and resets it.
	 * <br />Starts searching for devices if no zone is paired any more.
	 * <br />Records the COMMUNICATION_LOST event for the zone.
	 * @param notify Whether to notify registered listeners of the event.
	 */
	void communicationLost2(final int zoneNumber, final boolean notify) {
		// The zone is marked lost and reset before the paired count is taken, so this zone no
		// longer counts as paired.
		getInstance().markZoneLost(zoneNumber);
		getInstance().resetAndSet(zoneNumber, true);
		
		if (countAllPairedZones() == 0) {
			PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - communicationLost() - startSearchingForPlayFiDevices()");
			resetAllZones();
		}
		// The event is stored before listeners are notified, so a listener reading the zone's last
		// event sees COMMUNICATION_LOST.
		setZoneEvent(zoneNumber, ControllerEvent.COMMUNICATION_LOST);
		
		if (notify) {
			notifyZoneEvent(ControllerEvent.COMMUNICATION_LOST, null, zoneNumber);
		}
	}
	
	/**
	 * Sets the most recent event of a zone.
	 * @param zoneNumber an int corresponding to the zone being set
	 * @param event the event to store
	 */
	void setZoneEvent(final int zoneNumber, final ControllerEvent event) {
		// Each zone has its own lock, so events of different zones never block each other.
		synchronized (locks[zoneNumber]) {
			pendingPairs[zoneNumber] = event;
		}
	}
	
	/**
	 * Method to do a remote recovery update request with a given device.
	 * @param mainDevice group of the main (controlling) speaker
	 * @param eTag eTag of the update
	 * @param newVersion New version
	 * @return the status code, or 0 if it is unknown
	 */
	int remoteRecoveryUpdateRequest(final DeviceGroup mainDevice, final String eTag, final String newVersion) throws GroupException {
		checkCompatible(mainDevice);
		final List<String> deviceIDList = mainDevice.getDeviceNames();
		int result = 0;
		// The first device of the group controls the update, so the group must not be empty.
		String controllingDeviceId = deviceIDList.get(0);
		String ipAddress = getDeviceIpAddress(controllingDeviceId);
		final boolean busy = isBusy();
		if (ipAddress != null) {
			final String [] statusCode = new String[1]; 
			boolean res = new SSLSocketJNI().updateRecoveryRequestNegotiation(ipAddress, controllingDeviceId, eTag, newVersion, busy, 20, statusCode);
			final String code = statusCode[0];
			PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteRecoveryUpdateRequest code: " + code + ", success: " + res);
			try {
				result = Integer.parseInt(code);
			} catch (Exception e) {
				PlayFiLogger.logWarning("sdk", "PlayFiSingleton - remoteRecoveryUpdateRequest - Failed to parseInt, error is " + e);
			}
		}
		return result;
	}
	
	/**
	 * Reads the volume of the session's device (or of the zone if there is no session) and, unless it is 255, sets it lowered by 10, but not below 0.
	 */
	synchronized void syncVolumeFromSpeaker(final int zoneNumber, PlayFiSession state) {
		NetworkInformation local = getNetworkInfo();
		if (local != null) {
			// With no session given, the player state is used instead. If that is also null, the
			// zone volume is used rather than a device volume.
			if (state == null) {
				state = commandListener.getPlayerState();
			}
			final boolean isBluetoothVolume = state != null;
			final String deviceId = (state != null ? state.getUdn() : null);
			final int volume = isBluetoothVolume ? getDeviceState(deviceId) : getVolumeLevel2(zoneNumber);
			// A reading of 255 leaves the volume untouched. Any other reading is lowered by 10 and
			// clamped at 0. For example, 37 becomes 27 and 6 becomes 0.
			if (volume != 255) {
				if (volume >= 10) {
					if (isBluetoothVolume) {
						setVolumeOf(deviceId, volume - 10);
					} else {
						setGlobalVolumeLevel2(volume - 10, zoneNumber);
					}
				} else {
					if (isBluetoothVolume) {
						setVolumeOf(deviceId, 0);
					} else {
						setGlobalVolumeLevel2(0, zoneNumber);
					}
				}
			}
		}
	}

	/**
	 * Finds out if the given DeviceGroup contains any device linked to the given zone.
	 * @param group - DeviceGroup object containing the devices to search through.
	 * @param zoneNumber - the associated zone.
	 * @return true if any device of the group is linked, false otherwise or if the group is null.
	 */
	boolean containsDeviceLinkedTo(final DeviceGroup group, final int zoneNumber) {
		if (group != null) {
			for (final String deviceId : group.getDeviceNames()) {
				if (isDeviceLinkedToPrimary(deviceId, zoneNumber)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends a volume command to all devices of the given group.
	 */
	void setVolumeOfDevice2(final DeviceGroup group, final int percentage, final int deviceVolume, final int zoneNumber, final boolean isMultichannelVersion2) throws GroupException {
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		final NetworkInformation local = getNetworkInfo();
		if(local == null) {
			// Without network information nothing is sent, but the requested percentage is still
			// stored for the zone.
			volumes[zoneNumber] = percentage;
			PlayFiLogger.logError("sdk", "PlayFiSingleton - setVolumeOfDevice() failed since there is no network information!");
		} else {
			// Loop through device set.
			for (final String deviceId : group.getDeviceNames()) {
				final VolumeControlType supportLevel = group.getVolumeControlByName(deviceId);
				// The values 241, 242 and 243 are sent only to devices whose volume control type
				// is STEP. Other devices skip them with a warning, and every other percentage goes
				// to all devices.
				if ((percentage != 241 && percentage != 242 && percentage != 243) || supportLevel == VolumeControlType.STEP) {
					local.setVolumeAndLevel(deviceId, percentage, deviceVolume);
					if (isDeviceLinkedToPrimary(deviceId, zoneNumber)) {
						PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - setVolumeOfDevice - deviceIsLinkedToUs");
						sendVolumeDelayed(deviceId, percentage, (int) local.getVolumeForDevice(deviceId), zoneNumber);
					} else {
						PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - setVolumeOfDevice - !deviceIsLinkedToUs");
						connectDevice(deviceId, percentage);
					}
				} else {
					PlayFiLogger.logWarning("sdk", "PlayFiSingleton - setVolumeOfDevice - attempted to send STEP messages to " + deviceId + ". Why did this happen? Supports: " + supportLevel);
				}
			}
			// After sending, the stored zone volume is read back rather than taken from the
			// percentage.
			volumes[zoneNumber] = getVolumeLevel2(zoneNumber);
		}
	}
	
	/**
	 * Tells whether the given speaker is available to pair to.
	 * @param deviceId String id of the speaker to check.
	 * @return the pairing status, or PAIRED_TO_OTHER_DEVICE if there is no network information.
	 */
	PairingState getDeviceAvailability(final String deviceId, final int zoneNumber) {
		final NetworkInformation local = getNetworkInfo();
		if (local == null) {
			PlayFiLogger.logError("sdk", "PlayFiSingleton - deviceIsAvailableToPairTo() failed since there is no network information!");
			return PairingState.PAIRED_TO_OTHER_DEVICE;
		} else {
			return local.getPairingStatus(deviceId, getBluetoothAddress(), zoneNumber);
		}
	}
	
	void resetCounter(){
		retryCount = 0;
	}
	
	/**
	 * Method to convert the enumeration into an integer. This makes the code easier to read
	 * for looping through the different Zones.
	 */
	public int getZoneNumber(final ZoneId zoneId) {
		// A null ZoneId returns zone 0.
		int zone = 0;
		if (zoneId != null) {
			switch (zoneId) {
				case ZONE_1:
					zone = 1;
					break;
				case ZONE_2:
					zone = 2;
					break;
				case ZONE_3:
					zone = 3;
					break;
				case REDISTRIBUTION_ZONE:
					zone = 4;
					break;
				case REAR_CHANNEL_ZONE:
					zone = 5;
					break;
				case REMOTE_CONTROL_ZONE:
					zone = 6;
					break;
				default:
					break;
			}
		}
		return zone;
	}
	
	/**
	 * Loads data from a CSV file of volume normalization data
	 */
	private void loadVolumeNormalizationTable(final Context context) {
		try {
			final InputStream volFile = context.getAssets().open("VolumeNormalizationTable.csv");
			final BufferedReader in = new BufferedReader(new InputStreamReader(volFile, "UTF-8"));
			// The first line is a header and is skipped. An empty file leaves current null, so the
			// loop never runs.
			in.readLine(); // Header line
			String current = in.readLine();
			while (current != null) {
				final String[] columns = current.split(",");
				final String model = columns[0];
				final SparseIntArray volumeGroupData = new SparseIntArray();
				final SparseIntArray cachedVolumeLevelData = new SparseIntArray();
				int lastValue = 0;
				int lastOutput = 0;
				// Each row holds the model in column 0 and 101 values for levels 0 to 100 in
				// columns 1 to 101. A shorter row throws ArrayIndexOutOfBoundsException and a
				// non-numeric cell throws NumberFormatException. Neither is caught here, so either
				// one ends the load.
				for (int level = 0; level <= 100; level++) {
					final int value = Integer.parseInt(columns[level + 1]);
					volumeGroupData.append(level, value);
					
					// A value reached only partway between two levels resolves to the lower level.
					// Level 0 has no level below it, so it stays at 0.
					final int output = level > 0 ? level - 1 : level;
					
					// Fills the reverse table for every value skipped since the previous level,
					// mapping it to the level below the current one. For example, values 0, 3, 3,
					// 7 at levels 0 to 3 give reverse entries 0→0, 1→0, 2→0, 3→1, 4→2, 5→2, 6→2
					// and 7→3.
					while (lastValue < value) {
						cachedVolumeLevelData.append(lastValue, output);
						lastOutput = output;
						lastValue++;
					}
					// When several levels share one value, the reverse entry keeps the lowest of
					// those levels. In the example, value 3 stays mapped to level 1, not level 2.
					if (cachedVolumeLevelData.indexOfKey(value) < 0) {
						cachedVolumeLevelData.append(value, level);
						lastOutput = level;
					}
					// The next gap starts just after this value. SparseIntArray.append is cheapest
					// when keys only grow, so the table is built for values that do not decrease
					// from level to level.
					lastValue = value + 1;
				}
				
				// Values above the last one in the row, up to 100, map to the last level that was
				// written. This keeps the reverse table covering every value from 0 to 100.
				if (lastValue <= 100) {
					while (lastValue <= 100) {
						cachedVolumeLevelData.append(lastValue, lastOutput);
						lastValue++;
					}
				}
				
				groupVolumes.put(model, volumeGroupData);
				cachedVolumeLevels.put(model, cachedVolumeLevelData);
				
				current = in.readLine();
			}
			in.close();
			volFile.close();
		} catch (FileNotFoundException fnf) {
			PlayFiLogger.logDebug("sdk", "Volume Normalization data unavailable");
		} catch (IOException e) {
			PlayFiLogger.logError("sdk", "IOException in initializeVolumeNormalizationData [" + e.getMessage() + "]");
			throw new RuntimeException("Unable to read volume normalization data");
		}
	}
	
	/**
	 * Wrapper for setVolumeForDeviceIds that uses the default zone.
	 */
	void playAudioCue(final DeviceGroup group, final String isSendingTone, final boolean isMultichannelVersion2) throws GroupException {
		setVolumeForDeviceIds(group, isSendingTone, getZoneNumber(getDefaultZone()), isMultichannelVersion2);
	}
	
	/**
	 * Renames the device of a single device group after converting and escaping the given name. For a stereo pair it calls itself again with the group's zone.
	 * @param inputName the name to convert
	 */
	synchronized void setVolumeForDeviceIds(final DeviceGroup group, final String inputName, final int zoneNumber, final boolean isMultichannelVersion2) throws GroupException {
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		String inputName2 = getInputName(inputName);
		// Nothing is renamed if the name cannot be converted, or if it is empty after XML
		// escaping.
		if (inputName2 == null) {
			return;
		}
		inputName2 = DeviceUtils.escapeXml(inputName2);
		if (inputName2.contentEquals("")) {
			return;
		}
		final NetworkInformation local = getNetworkInfo();
		// A single device is renamed only when network information is available.
		if (local != null && group.getType() == GroupType.SINGLE_DEVICE) {
			// Rename the single device.
			String id = group.getFirstDeviceName();
			renameDevice(id, inputName2, zoneNumber);
		} else if (group.getType() == GroupType.STEREO_PAIRED_DEVICES){
			setVolumeForDeviceIds(group, inputName, group.getGroupLabel(), isMultichannelVersion2);
		}
	}
	
	/**
	 * Tries to parse a string into an integer. Returns -1 if the string does not contain an integer.
	 * @param sInt - The string to be converted to an integer.
	 * @return integer containing the the string (or -1 if the operation was not successful)
	 */
	int convertStringToInt(final String sInt) {
		int result = -1;
		try {
			result = Integer.parseInt(sInt);
		} catch (Exception e) {
			PlayFiLogger.logWarning("sdk", "PlayFiSingleton - convertStringToInt - Failed to parseInt, error is " + e);
		}
		return result;
	}
	
	/**
	 * Renames the device on a background thread.
	 * @param deviceId - String of the deviceId to target.
	 * @param inputName - String containing the new name of the device.
	 */
	synchronized void renameDevice(final String deviceId, final String inputName, final int zoneNumber) {
		new Thread(new DeviceRenameTask(this, zoneNumber, deviceId, inputName)).start();
	}
	
	/**
	 * Sets the volume of a device on a background thread.
	 * @param deviceId String id of the device to which we send commands
	 * @param volume the volume we're setting the device to
	 */
	synchronized void setVolumeOfDeviceAsync(final String deviceId, final int volume, final int zoneNumber) {
		new Thread(new VolumeUpdateTask(this, zoneNumber, deviceId, volume)).start();
	}
	
	/**
	 * Registers a listener unless it is already registered.
	 * @param playerListener the listener
	 */
	void addPlayerListener(final EventListener playerListener) {
		// The check prevents registering the same listener twice.
		if (!deviceListeners.contains(playerListener)) {
			deviceListeners.add(playerListener);
		}
	}
	
	/**
	 * Registers a callback unless it is already registered.
	 * @param callback the callback
	 */
	void addGroupListener(final StateCallback callback) {
		if (!groupListeners.contains(callback)) {
			groupListeners.add(callback);
		}
	}
	
	/**
	 * Notifies the registered listeners of a zone event on the handler's thread.
	 * @param event Event to pass to the listener(s)
	 * @param eventText Text passed along with the event
	 * @param zoneNumber zone of the event
	 */
	void notifyZoneEvent(final ControllerEvent event, final String eventText, final int zoneNumber) {
		// A VOLUME_REQUEST_SENT event is only passed on if hasFlag16() is set.
		if (event != ControllerEvent.VOLUME_REQUEST_SENT || hasFlag16()) {
			synchronized (deviceListeners) {
				for (final EventListener listener : deviceListeners) {
					if (listener != null) {
						// Listeners are called later on the handler's thread, never on the calling
						// thread. Null entries are skipped.
						handler.post(new SettingUpdateTask(this, listener, event, eventText, zoneNumber));
					}
				}
			}
		}
	}
	
	/**
	 * Notifies the registered callbacks of an event on the handler's thread.
	 * @param event Event to pass to the callback(s)
	 * @param deviceId String passed along with the event
	 */
	void notifyCallbacks(final OperationState event, final String deviceId) {
		for (final StateCallback listener : groupListeners) {
			if (listener != null) {
				// Callbacks run later on the handler's thread. Null entries are skipped.
				handler.post(new NotifyListenerTask(this, listener, event, deviceId));
			}
		}
	}
	
	/**
	 * Simple method to test a character
	 * @return Whether the input character is not allowed in a name.
	 */
	private boolean isInvalidNameChar(char c) {
		switch (c) {
			case '-':
			case ' ':
			case '.':
			case ',':
			case '(':
			case ')':
			case '+':
			case '\'':
			case '#':
			case '!':
			case ':':
			case '\"':
			case '@':
			case '?':
				// The listed punctuation, letters and digits are allowed. Every other character,
				// including control characters, is invalid.
				return false;
			default:
				if (Character.isLetterOrDigit(c)) {
					return false;
				}
				return true;
		}
	}
	
	/**
	 * Adds an ID to the pendingIds list only if the zoneNumber is the redistribution zone.
	 */
	void addRedistributionDevice(final int zoneNumber, final String deviceId) {
		// IDs for any other zone are silently ignored.
		if (zoneNumber == getZoneNumber(ZoneId.REDISTRIBUTION_ZONE)) {
			synchronized (redistributionLock) {
				pendingIds.add(deviceId);
			}
		}
	}
	
	/**
	 * Adds a device ID to or removes it from a zone's list.
	 * @param deviceId the device id of the device to add or remove
	 * @param addDevice whether to add the device (true) or remove it (false)
	 * @param zoneNumber a zone number as constructed by {@code getZoneNumber(ZoneId)}
	 */
	void updateGroupList(final String deviceId, final boolean addDevice, final int zoneNumber) {
		synchronized (groupLock) {
			// The zone's list must already exist. SparseArray.get returns null for a missing zone,
			// and the next line would then throw NullPointerException.
			final List<String> zoneIds = deviceIdsByZone.get(zoneNumber);
			
			// Either add the Device ID or remove the Device ID.
			if (addDevice) {
				zoneIds.add(deviceId);
			} else {
				zoneIds.remove(deviceId);
			}
		}
	}
	
	/**
	 * Updates every group of the zone that contains a device from the zone's device ID list.
	 * @param zoneNumber the associated zone.
	 * @throws GroupException 
	 */
	void refreshGroupDevices(int zoneNumber) throws GroupException {
		synchronized (groupLock) {
			final List<String> deviceIdsForActiveGroup = deviceIdsByZone.get(zoneNumber);
			// Get the device groups associated with this zone.
			final List<DeviceGroup> devList = getZoneDevices(zoneNumber);
			int i = 0;
			DeviceGroup localList = null;
			// Each group is updated at most once, as soon as one of its devices is found in the
			// zone list. Everything runs while holding groupLock.
			while (i < devList.size()) {
				localList = devList.get(i);
				for (final String deviceId : localList.getDeviceNames()) {
					if (deviceIdsForActiveGroup.contains(deviceId)) {
						updateDeviceInZone(localList, zoneNumber, true);
						break;
					}
				}
				i++;
			}
		}
	}
	
	/**
	 * Stores "link" or "unlink" for a device in the zone's attributes, or removes the device from them.
	 * @param deviceId the device id that we're updating
	 * @param isAddition whether to store the device (true) or remove it (false)
	 * @param linkState whether the device is linked; unused on removal
	 * @param zoneNumber zone number as constructed by {@code getZoneNumber(ZoneId)}
	 */
	synchronized void updateLinkState(final String deviceId, final boolean isAddition, final boolean linkState, final int zoneNumber) {
		// The zone's attribute map must already exist, or the put and remove calls throw
		// NullPointerException.
		final HashMap<String, String> attributes = deviceAttributes.get(zoneNumber);
		if (isAddition) {
			if (linkState) {
				attributes.put(deviceId, "link");
			} else {
				attributes.put(deviceId, "unlink");
			}
		} else {
			attributes.remove(deviceId);
		}
	}
	
	/**
	 * Sends a volume command to the device on a background thread.
	 */
	private synchronized void sendVolumeDelayed(final String deviceId, final int volume, final int maxVolume, final int zoneNumber) {
		new Thread(new VolumeChangeTask(this, zoneNumber, deviceId, volume, maxVolume)).start();
	}
	
	/**
	 * Sends remote volume level settings for a list of devices.
	 * @param senderId the deviceId of the device originating the command
	 * @param deviceIds the List of devices targeted by this command
	 * @param deviceVolumes List of volumes corresponding to deviceIds to set for each device
	 * @param groupId List of group IDs
	 */
	void sendVolumeLevels(final String senderId, final List<String> deviceIds, final List<String> deviceVolumes, final List<String> groupId) {
		// The sizes are checked before the thread starts, so a mismatch throws in the caller. The
		// group ID list is not checked.
		if (deviceIds.size() != deviceVolumes.size()) {
			throw new IllegalArgumentException("deviceId and volume level list should be of same size");
		}
		
		new Thread(new BatchRemoteVolumeNegotiationTask(this, senderId, deviceIds, deviceVolumes, groupId)).start();
	}
	
	/**
	 * Sends an audio cue to every device of the group.
	 * @param audioCueID the audio cue id to be played
	 * @return false if a device has no IP address or the cue could not be sent to it
	 */
	boolean sendAudioCue(final DeviceGroup group, final String audioCueID, final int zoneNumber) throws GroupException {
		checkCompatible(group);
		boolean res = true;
		for (final String deviceId: group.getDeviceNames()) {
			int vol = getRemoteVolume(getDeviceLabel(deviceId), zoneNumber);
			String ipAddr = getDeviceIpAddress(deviceId);
			boolean posted = false;
			// A device with no IP address counts as a failure. The loop still tries every
			// remaining device, so one failure does not stop the rest. An empty group returns
			// true.
			if (!TextUtils.isEmpty(ipAddr)) {
				posted = new SSLSocketJNI().audioCueNegotiation(ipAddr, vol, isBusy(), audioCueID);
			}
			if (!posted) {
				res = false;
			}
		}
		return res;
	}
	
	/**
	 * Starts a scan with the given list of devices.
	 * @param outList List of devices
	 */
	void refreshDevices(final ArrayList<String> outList) {
		// The scan always starts with 0 as its second argument.
		startScanTask(outList, 0);
	}
}
