package com.solrovia.playfi.preset.info;

import com.solrovia.playfi.deezer.bridge.DeezerPresetHandler;
import com.solrovia.playfi.dlnaplayback.DlnaPresetHandler;
import com.solrovia.playfi.pandora.PandoraMusicService;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.presets.PresetSignInHandler;
import com.solrovia.playfi.qobuzplayback.QobuzServiceAdapter;
import com.solrovia.playfi.radiodotcom.NullPresetCallbacks;
import com.solrovia.playfi.rhapsody.source.RhapsodyPresetService;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.soundmachine.ui.SoundMachinePresetHandler;
import com.solrovia.playfi.tidal.TidalPresetHandler;
import com.solrovia.playfi.tunein.support.TuneInPresetProvider;
import com.solrovia.playfi.vtuner.VTunerPresetHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PresetUtils {

	//Presets are always reported as unsupported
	public static boolean isSupported() {
        return false;
    }
	
	/**
	 * Returns a new list and leaves the source unchanged. For example, ["a","b","c"] with index 1
	 * gives ["a","c"]. An index of -1 or one out of range copies every element.
	 */
	public static List<String> excludeIndex(List<String> lSource, int lIndex){
		List<String> lDest = new ArrayList<String>();
		for(int i = 0; i < lSource.size(); i++){
			if(i != lIndex){
				lDest.add(lSource.get(i));
			}
		}
		return lDest;
	}
	
	/**
	 * Same as excludeIndex, for Integer lists.
	 */
	public static List<Integer> excludeIndex2(List<Integer> lSource, int lIndex){
		List<Integer> lDest = new ArrayList<Integer>();
		for(int i = 0; i < lSource.size(); i++){
			if(i != lIndex){
				lDest.add(lSource.get(i));
			}
		}
		return lDest;
	}
	/**
	 * This method takes a List<Integer> and converts it to a List<Boolean> taking positive values as true and 0 or negative values as false
	 * @param lIndex - track that should be ignored i.e. {0, 1, 2, 0} with lIndex = 1 will be converted to returned {false, true, false}
	 */
	public static List<Boolean> toPositiveFlags(List<Integer> lSource, int lIndex){
		List<Boolean> lDest = new ArrayList<Boolean>();
		for(int i = 0; i < lSource.size(); i++){
			if(i != lIndex){
				// A null element would throw a NullPointerException on unboxing.
				if(lSource.get(i) > 0){
					lDest.add(true);
				}
				else{
					lDest.add(false);
				}
			}
	    }
	    return lDest;
	}

    /**
	 * This method will validate whether the speakers in that group are allowed the feature - Presets
     * @param lSelectedDeviceIndex in case of stereo pair, the selected device's index
	 * @return Method will return true if the device label value is at least 3
	 */
	public static boolean hasMinimumSpeakers(DeviceGroup lDeviceGroup, int lSelectedDeviceIndex){
        // The selected index is used only for a stereo pair with exactly two names and an index
        // other than -1. It must then be 0 or 1. Anything else falls back to the first device's
        // label.
        if (lDeviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && lDeviceGroup.getDeviceNames().size() == 2 && lSelectedDeviceIndex!=-1){
            // The label must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            return Integer.parseInt(lDeviceGroup.getLabelByName(lDeviceGroup.getDeviceNames().get(lSelectedDeviceIndex))) >= 3;
        } else {
            return Integer.parseInt(lDeviceGroup.getFirstDeviceLabel()) >= 3;
        }
	}
	
	/**
	 * This method will validate whether the models in that group are allowed the feature - Presets
     * @param lSelectedDeviceIndex in case of stereo pair, the selected device's index
	 * @return Method will return true if the device label value is at least 3 and the model is listed in the registry
	 */
	public static boolean isModelEligible(DeviceGroup lDeviceGroup, int lSelectedDeviceIndex){
        // Uses the same device choice as hasMinimumSpeakers. The label must be at least 3 and the
        // upper-cased display name must be a key in the registry.
        if (lDeviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && lDeviceGroup.getDeviceNames().size() == 2 && lSelectedDeviceIndex!=-1){
            return Integer.parseInt(lDeviceGroup.getLabelByName(lDeviceGroup.getDeviceNames().get(lSelectedDeviceIndex))) >= 3 &&
                    PresetModelRegistry.modelLimits.containsKey(lDeviceGroup.getDisplayNameByName(lDeviceGroup.getDeviceNames().get(lSelectedDeviceIndex)).toUpperCase(Locale.ROOT));
        }
        // The model lookup runs only when the label check passes, because && short-circuits.
        return Integer.parseInt(lDeviceGroup.getFirstDeviceLabel()) >= 3 &&
                PresetModelRegistry.modelLimits.containsKey(lDeviceGroup.getFirstDisplayName().toUpperCase(Locale.ROOT));
	}
	
	/**
	 * This <code>static</code> method is used to create the source loader from list item value for associating with Presets
	 * @param lPresetType The preset type of the list item. 
	 * @return The proper source loader for this preset type, or null if there is none.
	 */
	public static HardwarePresetController createSourceLoader(MediaSourceType lPresetType){
        // A null type throws NullPointerException when the switch reads the enum. Any type not
        // listed returns null.
        switch (lPresetType) {
        case PANDORA_MEDIA:
            return new PandoraMusicService();
        case DEEZER_TRACK:
        case DEEZER_ARTIST:
        case DEEZER_RADIO :
            return new DeezerPresetHandler();
        case DLNA_MEDIA:
            return new DlnaPresetHandler();
        case VTUNER_RADIO:
            return new VTunerPresetHandler();
        case TIDAL_MEDIA:
        	return new TidalPresetHandler();
        case IHEARTRADIO_CUSTOM_RADIO:
	    case IHEARTRADIO_LIVE_RADIO:
	    case IHEARTRADIO_CUSTOM_TALK:
	    case IHEARTRADIO_PLAYLIST:
            return new PresetSignInHandler();
        case RHAPSODY_TRACK:
        case RHAPSODY_RADIO:
            return new RhapsodyPresetService();
        case QOBUZ_TRACK:
            return new QobuzServiceAdapter();
        case TUNEIN_PODCAST:
        case TUNEIN_STATION:
        	return new TuneInPresetProvider();
            case SOUNDMACHINE_MEDIA:
                return new SoundMachinePresetHandler();
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                return new NullPresetCallbacks();
        default:
            break;
        }
	    return null;
	}
}
