package com.solrovia.playfi.alexa.ui;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class PlayFiDeviceResolver {

    /**
     * Returns a brand only when the speaker belongs to another partner. Unknown speakers and the
     * app's own brand both give null. For example, a DTS build with a SOLROVIA speaker gives null.
     */
    static Brand resolveDeviceType(DeviceGroup device) {
        Brand speakerBrand = AppSession.getPartnerForSpeaker(device);

        //A DTS build counts SOLROVIA as its own brand
        Brand ownBrand = BrandDefaults.DEFAULT_BRAND == Brand.DTS ? Brand.SOLROVIA : BrandDefaults.DEFAULT_BRAND;

        if(speakerBrand == Brand.UNKNOWN || speakerBrand == ownBrand) {
            return null;
        } else {
            return speakerBrand;
        }
    }

    static Brand resolveStereoDeviceType(DeviceGroup device, int index) {
        // Requires a stereo pair and an index below the name count. For example, with two names,
        // index 2 returns null.
        if(DeviceGroup.GroupType.STEREO_PAIRED_DEVICES != device.getType() || device.getDeviceNames().size() <= index) {
            return null;
        }

        Brand stereoSpeakerBrand = AppSession.getPartnerAt(device, index);

        //A DTS build counts SOLROVIA as its own brand
        Brand ownBrand = BrandDefaults.DEFAULT_BRAND == Brand.DTS ? Brand.SOLROVIA : BrandDefaults.DEFAULT_BRAND;

        if(stereoSpeakerBrand == Brand.UNKNOWN || stereoSpeakerBrand == ownBrand) {
            return null;
        } else {
            return stereoSpeakerBrand;
        }
    }
}
