package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK stops and starts again as the test helpers use it (each test its own speakers), and
 * the announce fields the stand-in offers reach DeviceGroup.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRestartTest {

    @Test
    public void pairsAgainAfterARestart() throws Exception {
        for (int round = 0; round < 2; round++) {
            LoopbackSpeaker speaker = LoopbackSpeaker.start();
            try {
                speaker.pair(ZoneId.ZONE_0);
                PlayFiController controller = PlayFiController.getInstance();
                assertTrue(controller.isZonePaired(ZoneId.ZONE_0));
                assertEquals(speaker.speaker().getAudioPort(), controller.getZonePort(ZoneId.ZONE_0));
                assertEquals("127.0.0.1", speaker.speaker().getPairedWith());
            } finally {
                speaker.stop();
            }
        }
    }

    @Test
    public void announcedFirmwareAndModelReachTheDeviceGroup() throws Exception {
        StandInNetwork network = new StandInNetwork();
        StandInSpeaker kitchen = network.addSpeaker("00a1b2c3d4e5", "Kitchen", "127.0.0.2");
        kitchen.setFirmware("150000");
        kitchen.setModel("9");
        network.start();
        try {
            PlayFiController controller = SdkTestSupport.startSdk();
            assertFalse(controller.isZonePaired(ZoneId.ZONE_0));
            DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");
            assertEquals("00a1b2c3d4e5", device.getDeviceNames().get(0));
            assertEquals("9", device.getFirstDeviceLabel());
            assertEquals("150000", device.getChannelByName("00a1b2c3d4e5"));
            assertEquals("150000", device.getLowestRankedName());
        } finally {
            SdkTestSupport.stopSdk();
            network.stop();
        }
    }
}
