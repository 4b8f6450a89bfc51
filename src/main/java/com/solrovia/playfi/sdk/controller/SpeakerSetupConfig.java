/*
 * Parses a speaker configuration string into one ChannelConfig per record and keeps a second list
 * with one record per distinct group leader. It then classifies the layout into a SetupType from
 * the channel names. When no SetupType matches, it falls back to counting records to pick a
 * RearSetupType. The lookup methods find channels by exact full name.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * SpeakerSetupConfig
 * 
 * <p>
 * This will be used to hold audio setup details of Devices like TV and Sound bars.
 * 
 */
@Deprecated
public class SpeakerSetupConfig extends DeviceGroup {
	
	/**
	 * Holds the setup mode types which can be there for Sound bar Devices.
	 */
	public static enum SetupType { NOT_YET_SETUP, TV_WITH_TWO_SPEAKERS_SETUP, TV_WITH_SUBWOOFER_SETUP, TV_WITH_TWO_SUBWOOFERS_SETUP,
		TV_WITH_TWO_SPEAKERS_AND_SUBWOOFER_SETUP, TV_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP, SOUNDBAR_SETUP, SOUNDBAR_WITH_TWO_SPEAKERS_SETUP,
		SOUNDBAR_WITH_SUBWOOFER_SETUP, SOUNDBAR_WITH_TWO_SUBWOOFERS_SETUP, SOUNDBAR_WITH_TWO_SPEAKERS_AND_SUBWOOFER_SETUP, 
		SOUNDBAR_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP, TWO_FRONT_SPEAKERS_SETUP, TWO_FRONT_SPEAKERS_WITH_TWO_SPEAKERS_SETUP,
		TWO_FRONT_SPEAKERS_WITH_SUBWOOFER_SETUP, TWO_FRONT_SPEAKERS_WITH_TWO_SUBWOOFERS_SETUP, TWO_FRONT_SPEAKERS_WITH_TWO_SPEAKERS_AND_SUBWOOFER_SETUP,
		TWO_FRONT_SPEAKERS_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP }
	
	public static enum RearSetupType { SINGLE_REAR_SETUP, TWO_REAR_SETUP, SINGLE_RECEIVER_TWO_REAR_SETUP }
	
	/**
	 * Every parsed record in input order, including repeats of the same group leader.
	 */
	private List<ChannelConfig> devices3 = new ArrayList<>();	// Holds the channel information for the configured devices
	/**
	 * The first record seen for each distinct group leader, in the same order as devices3.
	 */
	private List<ChannelConfig> uniqueDevices = new ArrayList<>();
	private SetupType setupType = SetupType.NOT_YET_SETUP;
	/**
	 * Read only by equals; it plays no part in parsing or classification.
	 */
	private final boolean multiReceiver;
	/**
	 * Null unless the constructor fallback or TV_WITH_TWO_SPEAKERS_SETUP assigns it.
	 */
	private RearSetupType rearSetupType;
	
	SpeakerSetupConfig(final String configString, boolean multiReceiver) {
		super(GroupType.SINGLE_DEVICE);
		this.multiReceiver = multiReceiver;
		// Parsing must come first because computeSetupType reads only devices3.
		parseDevices(configString);
		computeSetupType();
		// An empty string leaves devices3 empty, so no exception is thrown and rearSetupType stays
		// null.
		if (setupType == SetupType.NOT_YET_SETUP) {
			if (devices3.size() > 0) {		//if not a soundbar
				switch (devices3.size()) {
				// Example: a TV channel plus only a rear left channel matches no SetupType branch,
				// giving two records and SINGLE_REAR_SETUP.
				case 2:		// TV with a Rear.
					rearSetupType = RearSetupType.SINGLE_REAR_SETUP;
					break;
				case 3:		// TV with two Rears. Rear Left and Rear Right 
					// Three records with fewer distinct group leaders, for example leaders a, a, b
					// giving two unique devices, select SINGLE_RECEIVER_TWO_REAR_SETUP; three
					// distinct leaders select TWO_REAR_SETUP.
					if (devices3.size() != uniqueDevices.size()) rearSetupType = RearSetupType.SINGLE_RECEIVER_TWO_REAR_SETUP;
					else rearSetupType = RearSetupType.TWO_REAR_SETUP;
					break;
				// One record, or four or more, with no SetupType match makes construction fail.
				default:	// Not yet Supported	
					throw new IllegalStateException("No of Devices [" + devices3.size() + "] not supported");
				}
			}
		}
	} 
	
	/**
	 * Used to compute the setup types possible for SpeakerSetup between Sound bars and Speakers.
	 * 
	 */
	private void computeSetupType() {
		boolean rearLeft = false;
		boolean rearRight = false;
		boolean subWoofer = false;
		boolean subWoofer2 = false;
		boolean tv = false;
		boolean soundbar = false;
		boolean leftSpeaker = false;
		boolean rightSpeaker = false;
		
		// Each channel sets at most one flag: the checks match substrings of the full name, and
		// the first match in this order wins.
		for (ChannelConfig channelConfig : devices3) {
			if (channelConfig.getFullName().contains(SpeakerChannel.LOW_FREQUENCY_EFFECTS_2.getCode())) {		//subWoofer2
				subWoofer2 = true;
			} else if (channelConfig.getFullName().contains(SpeakerChannel.LOW_FREQUENCY_EFFECTS.getCode())) {	// subWoofer1 
				subWoofer = true;
			} else if (channelConfig.getFullName().contains(SpeakerChannel.REAR_LEFT.getCode())) {		// rearLeft
				rearLeft = true;
			} else if (channelConfig.getFullName().contains(SpeakerChannel.REAR_RIGHT.getCode())) {	// rearRight
				rearRight = true;
			} else if (channelConfig.getFullName().contains(SpeakerChannel.SOUNDBAR_2CH.getCode()) || channelConfig.getFullName().contains(SpeakerChannel.SOUNDBAR_3CH.getCode()) ||
					channelConfig.getFullName().contains(SpeakerChannel.SOUNDBAR_31CH.getCode()) || channelConfig.getFullName().contains(SpeakerChannel.SOUNDBAR_51CH.getCode())) {	//soundbar
				soundbar = true;
			} else if (channelConfig.getFullName().contains(SpeakerChannel.FRONT_STEREO.getCode())) {	//TV
				tv = true;
			} else if (channelConfig.getFullName().contains(SpeakerChannel.LEFT.getCode())) {		// leftSpeaker
				leftSpeaker = true;
			} else if (channelConfig.getFullName().contains(SpeakerChannel.RIGHT.getCode())) {		// rightSpeaker
				rightSpeaker = true;
			}
		}
			
		// Branches go from the most rear and subwoofer channels to the fewest, and within each a
		// TV beats a soundbar, which beats a left and right pair. If none of the three is present,
		// setupType stays NOT_YET_SETUP.
		if (rearLeft && rearRight && subWoofer && subWoofer2) {		//TV/SB/Spkr with two Front 2 subwoofer rear left and rear right 
			if (tv) {		//TV
				this.setupType = SetupType.TV_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP;
			} else if (soundbar) {		//soundbar
				this.setupType = SetupType.SOUNDBAR_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP;
			} else if (leftSpeaker && rightSpeaker) {
				this.setupType = SetupType.TWO_FRONT_SPEAKERS_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP;
			}			
		} else if (rearLeft && rearRight && subWoofer) {	//TV/SB/Spkr with two front 1 subwoofer and rear left and rear right
			if (tv) {
				this.setupType = SetupType.TV_WITH_TWO_SPEAKERS_AND_SUBWOOFER_SETUP;
			} else if (soundbar) {
				this.setupType = SetupType.SOUNDBAR_WITH_TWO_SPEAKERS_AND_SUBWOOFER_SETUP;
			} else if (leftSpeaker && rightSpeaker) {
				this.setupType = SetupType.TWO_FRONT_SPEAKERS_WITH_TWO_SPEAKERS_AND_SUBWOOFER_SETUP;
			}			
		} else if (rearLeft && rearRight) { //TV/SB/Spkr with two front and rear left and rear right 
			if (tv) {
				this.setupType = SetupType.TV_WITH_TWO_SPEAKERS_SETUP;
			} else if (soundbar) {
				this.setupType = SetupType.SOUNDBAR_WITH_TWO_SPEAKERS_SETUP;
			} else if (leftSpeaker && rightSpeaker) {
				this.setupType = SetupType.TWO_FRONT_SPEAKERS_WITH_TWO_SPEAKERS_SETUP;
			}			
		} else if (subWoofer && subWoofer2) {	//TV/SB/Spkr with two front and 2 subwoofers
			if (tv) {
				this.setupType = SetupType.TV_WITH_TWO_SUBWOOFERS_SETUP;
			} else if (soundbar) {
				this.setupType = SetupType.SOUNDBAR_WITH_TWO_SUBWOOFERS_SETUP;
			} else if (leftSpeaker && rightSpeaker) {
				this.setupType = SetupType.TWO_FRONT_SPEAKERS_WITH_TWO_SUBWOOFERS_SETUP;
			}			
		} else if (subWoofer) {		//TV/SB/Spkr with subwoofer and two front
			if (tv) {
				this.setupType = SetupType.TV_WITH_SUBWOOFER_SETUP;
			} else if (soundbar) {
				this.setupType = SetupType.SOUNDBAR_WITH_SUBWOOFER_SETUP;
			} else if (leftSpeaker && rightSpeaker) {
				this.setupType = SetupType.TWO_FRONT_SPEAKERS_WITH_SUBWOOFER_SETUP;
			}			
		} else if (soundbar) {	//SB
			this.setupType = SetupType.SOUNDBAR_SETUP;				
		} else if (leftSpeaker && rightSpeaker) {	//two front speakers
			this.setupType = SetupType.TWO_FRONT_SPEAKERS_SETUP;
		}
		
		// Because this sets the setup type, the constructor's count fallback does not run and
		// leaves this rearSetupType in place.
		if (this.setupType == SetupType.TV_WITH_TWO_SPEAKERS_SETUP) {
			this.rearSetupType = RearSetupType.TWO_REAR_SETUP;
		}
		
	}
	
	/**
	 * This is used to parse the Devices in the DeviceGroup.
	 * 
	 * @param devices	The device configuration string.
	 */
	private void parseDevices(String devices) {
		// Group leaders already seen, used to fill uniqueDevices.
		List<String> uniqueGroupLeaderList = new ArrayList<>();
		
		// Records are split on $ and fields on :. StringTokenizer drops empty tokens, so an empty
		// field shifts every later field one position left.
		StringTokenizer deviceTokens = new StringTokenizer(devices, "$");
		
		while (deviceTokens.hasMoreTokens()) {
			int status = 0;
			String nextDevice = deviceTokens.nextToken();
			int channelIndex = 0;
			// A record with fewer fields leaves the rest null; for example, c:x:g sets channel c,
			// group leader x and group id g only.
			int groupIdIndex = 2;
			int groupLeaderIndex = 1;
			int deviceNameIndex = 3;
			int ipAddressIndex = 4;
			int portIndex = 5;
			int deviceModelIndex = 6;
			int lastTimeUpdatedIndex = 7;			
			int serialNumberIndex = 8;
			int playFiVersionIndex = 9;
			int alexaVersionIndex = 10;
			
			String channelDes = null;
			String groupId = null;
			String deviceName = null;
			String ipAddress = null;
			String port = null;
			String groupLeader = null;
			String lastTimeUpdated = null;
			String serialNumber = null;
			String deviceModel = null;
			String playFiVer = null;
			String alexaVer = null;
			
			StringTokenizer deviceParts = new StringTokenizer(nextDevice, ":");
			
			while (deviceParts.hasMoreTokens()) {
				if (channelIndex == status) {
					channelDes = deviceParts.nextToken();
				} else if (groupIdIndex == status) {
					groupId = deviceParts.nextToken();
				} else if (groupLeaderIndex == status) {
					groupLeader = deviceParts.nextToken();
				} else if (deviceNameIndex == status) {
					deviceName = deviceParts.nextToken();
				} else if (ipAddressIndex == status) {
					ipAddress = deviceParts.nextToken();
				} else if (portIndex == status) {
					port = deviceParts.nextToken();
				} else if (deviceModelIndex == status) {
					deviceModel = deviceParts.nextToken();
				} else if (lastTimeUpdatedIndex == status) {
					lastTimeUpdated = deviceParts.nextToken();
				} else if (serialNumberIndex == status) {
					serialNumber = deviceParts.nextToken();
				} else if (playFiVersionIndex == status) {
					playFiVer = deviceParts.nextToken();
				} else if (alexaVersionIndex == status) {
					alexaVer = deviceParts.nextToken();
				} else {
					// Fields past position 10 are consumed and discarded so that the loop still
					// advances.
					deviceParts.nextToken();
				}
				status++;
			}
			
			//Contrustor call to parse the corresponding tokens.
			ChannelConfig channelConfig = new ChannelConfig(channelDes, groupLeader, groupId, deviceName, ipAddress, port, deviceModel, lastTimeUpdated, serialNumber, playFiVer, alexaVer, "", "");
			
			//creating uniqueDevices here. One device will repeat for each Channel and will be grouped together.
			if (!uniqueGroupLeaderList.contains(groupLeader)) {
				// A null group leader counts as one key, so all records without that field share a
				// single unique entry.
				uniqueGroupLeaderList.add(groupLeader);
				uniqueDevices.add(channelConfig);
			}				
			this.devices3.add(channelConfig);
		}
		
	}
	
	/**
	 * Returns the SetupType computed in the constructor.
	 */
	public SetupType getFirstSpeakerId() {
		return setupType;
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes affect later lookups.
	 */
	public List<ChannelConfig> getFirstStereoId() {
		return devices3;
	}
	
	public RearSetupType getFirstStereoSecondaryId() {
		return rearSetupType;
	}
	
	/**
	 * Used to get the Devices, one for each distinct group leader.
	 * 
	 * @return		List of Devices.
	 */
	public List<ChannelConfig> getUniqueDevices() {
		return uniqueDevices;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		
        // Requires an exact class match, so an instance of a subclass is never equal to this one.
        if (other == null || SpeakerSetupConfig.class != other.getClass()) {
        	return false;
        }
        
        if (!super.equals(other)) {
        	return false;
        }

		SpeakerSetupConfig cfg = (SpeakerSetupConfig) other;	
		// The list comparisons depend on order. setupType and rearSetupType are left out because
		// both are derived from the compared lists.
		return (this.uniqueDevices.equals(cfg.uniqueDevices) && this.devices3.equals(cfg.devices3) && this.getGroupLabel().equals(cfg.getGroupLabel()) && this.multiReceiver == cfg.multiReceiver);
	}
	
	/**
	 * Returns the first record whose full name equals deviceName exactly, or null if none does; a
	 * null deviceName throws NullPointerException.
	 */
	ChannelConfig findDevice(String deviceName) {
		for (ChannelConfig channelConfig : devices3) {
			if (deviceName.equals(channelConfig.getFullName())) {
				return channelConfig;
			}
		}
		return null;
	}
	
	/**
	 * Same exact-name lookup as findDevice, returning that record's group id or null.
	 */
	String findGroupId(String deviceName) {
		for (ChannelConfig channelConfig : devices3) {
			if (deviceName.equals(channelConfig.getFullName())) {
				return channelConfig.getGroupId();
			}
		}
		return null;
	}
	
	/**
	 * Same exact-name lookup as findDevice, returning that record's name or null.
	 */
	String findName(String deviceName) {
		for (ChannelConfig channelConfig : devices3) {
			if (deviceName.equals(channelConfig.getFullName())) {
				return channelConfig.getName();
			}
		}
		return null;
	}
	
	boolean hasDevice(String deviceName) {
		for (ChannelConfig channelConfig : devices3) {
			// equals is called on the record's name, so a null deviceName yields false here
			// instead of throwing as the find methods do.
			if (channelConfig.getFullName().equals(deviceName)) {
				return true;
			}
		}
		return false;
	}
}
