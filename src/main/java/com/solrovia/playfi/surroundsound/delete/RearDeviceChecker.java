/*
 * Decides whether every non-master device of a speaker setup appears in a given list of
 * identifiers, comparing each device's IP address by string equality.
 */
package com.solrovia.playfi.surroundsound.delete;

import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;

import java.util.ArrayList;
import java.util.List;

public class RearDeviceChecker {

    static boolean containsAllRearDevices(List<String> devices, SpeakerSetupConfig setup) {
        boolean result = false;

        List<String> rears = getRearDeviceNames(setup);

        int found = 0;
        for (String rear : rears) {
            if (devices.contains(rear)) {
                found++;
            }
        }

        // A setup with no non-master devices gives an empty list, so found stays 0 and the result
        // is false. With two rears, both must be present (2 == 2).
        if (found > 0 && found == rears.size()) {
            result = true;
        }

        return result;
    }

    private static List<String> getRearDeviceNames(SpeakerSetupConfig setup) {
        List<String> result = new ArrayList<String>();

        List<ChannelConfig> rearSpeakers = setup.getUniqueDevices();
        for (ChannelConfig configChannel : rearSpeakers) {
            // Master-channel entries are skipped, so only rear devices are required.
            if (configChannel.getChannel() != ChannelConfig.ChannelType.MASTER_CHANNEL) {
                result.add(configChannel.getIpAddress());
            }
        }

        return result;
    }
}
