package com.solrovia.playfi.pushnotification;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.widget.job.PeriodicJobIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link PeriodicJobIntentService} subclass that searches for nearby speakers and look for supported push notification providers.
 */
public final class PlayFiBrandListenerService extends PeriodicJobIntentService {
    @Override
    public int resolveJobId() {
        // Must differ from the other job ids in this package, such as 12 and 14.
        return 10;
    }

    @Override
    protected void doWork(Intent intent) {
        // A null list means nothing is scanned and no broadcast is sent.
        List<DeviceGroup> devices = PlayFiController.getInstance().getMainZoneDevices();
        if (devices != null) {
            List<Brand> brandsList = new ArrayList<>();
            for (DeviceGroup device : devices) {
                // Stereo setups yield one brand string per channel. Other groups yield one per
                // device name.
                if (device instanceof SpeakerSetupConfig) {
                    SpeakerSetupConfig stereo = (SpeakerSetupConfig) device;
                    for (ChannelConfig player : stereo.getFirstStereoId()) {
                        addBrandIfSupported(player.getVersion(), brandsList);
                    }
                } else {
                    for (String addr : device.getDeviceNames()) {
                        String brandName = device.getAddressByName(addr);
                        addBrandIfSupported(brandName, brandsList);
                    }
                }
            }
            if (!brandsList.isEmpty()) {
                final Context context = getApplicationContext();
                SnsEndpointManager manager = SnsEndpointManager.getInstance(context);
                List<Brand> sub = manager.getSubscribedTypes();
                // Drops brands already subscribed, so the broadcast carries only newly seen ones.
                // If every brand is already subscribed, nothing is sent.
                brandsList.removeAll(sub);
                if (!brandsList.isEmpty()) {
                    // Send "found" intent that notifies listeners/receivers that we should refresh registration
                    Intent found_intent = new Intent();
                    found_intent.setAction("com.solrovia.playfi.pushnotification.speaker_brand_found_intent_action");
                    // Brands are sent as endpoint type ARN strings. The receiver converts them
                    // back with toEndpointTypes.
                    found_intent.putStringArrayListExtra("com.solrovia.playfi.pushnotification.speaker_brand_intent_extra", SnsEndpointManager.toEndpointTypeArns(brandsList));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(found_intent);
                }
            }
        }
    }

    /**
     * Lookup method that adds matched brands to the found brands list
     *
     * @param brandName String for service brand to be found
     * @param found     Current list of found service brands - method appends discovered brand to this list
     */
    private void addBrandIfSupported(String brandName, List<Brand> found) {
        // Brands outside endpointTypes are skipped, and so are duplicates, so each supported brand
        // appears at most once.
        Brand brand = AppSession.getPartnerFromName(brandName);
        if (SnsEndpointManager.endpointTypes.contains(brand) && !found.contains(brand)) {
            found.add(brand);
        }
    }
}
