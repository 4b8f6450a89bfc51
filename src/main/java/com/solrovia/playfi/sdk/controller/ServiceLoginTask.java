package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link java.lang.Runnable} to allow {@link PlayFiSingleton} to add users' account credentials to a zone in the background.
 *
 * @exclude
 */
class ServiceLoginTask implements Runnable {
    final PlayFiSingleton controller;
    final int slot;
    final String serviceId;
    final String userId;
    final String sessionToken;
    final String serviceUrl;
    final boolean notifyZone;

    ServiceLoginTask(PlayFiSingleton controller, int slot, String serviceId, String userId, String sessionToken, String serviceUrl, boolean notifyZone) {
        this.controller = controller;
        this.slot = slot;
        this.serviceId = serviceId;
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.serviceUrl = serviceUrl;
        this.notifyZone = notifyZone;
    }

    @Override
    public void run() {
        List<String> ipAddressList = new ArrayList<>();

        //get the ip addresses that this apply to.  Found by:
        //1. pull the zone from the identified slot.
        //2. pull from each device in the zone, its ip address.
        //3. find the ip address of the device (in case its network has changed).
        //4. skip the ip address of the active device.
        //this preps the notify ip address
        synchronized (controller) {
            if (controller.channels[slot] != null) {
                controller.channels[slot].sendProtocolCommand(ProtocolCommand.SERVICE_LOGIN_REQUEST, 0, null, serviceId, userId, sessionToken, serviceUrl);
            }

            if (notifyZone) {
                List<DeviceGroup> devices = controller.getZoneDevices(slot);

                if (devices != null) {
                    //figure out which ip address is in the active slot to know what ip address to skip notifying
                    String activeSlotIpAddress = controller.getAddressOfPrimarySpeaker(slot);

                    for (DeviceGroup group : devices) {
                        for (String deviceName : group.getDeviceNames()) {
                            String ipAddress = controller.getDeviceIpAddress(deviceName);

                            //if the device's ip address is the same as the activeSlot, then skip.
                            if (ipAddress != null && ipAddress.equals(activeSlotIpAddress)) {
                                continue;
                            }

                            if (ipAddress != null) {
                                ipAddressList.add(ipAddress);
                            }
                        }
                    }
                }
            }
        }

        if (notifyZone) {
            SSLSocketJNI sslObject = new SSLSocketJNI();
            for (String ipAddress : ipAddressList) {
                sslObject.sendServiceLoginRequestNegotiation(ipAddress, serviceId, userId, sessionToken, controller.isBusy(), 100);
            }
        }
    }
}
