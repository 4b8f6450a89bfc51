/*
 * Each test except discovery first pairs zone 0 with the "Kitchen" speaker through
 * SdkTestSupport.pair, then sends one kind of command through PlayFiController. It checks the
 * effect from both sides: what the StandInSpeaker recorded and what the controller reports for
 * zone 0. waitFor polls up to 15000 ms unless a longer limit is given. A condition yields null
 * while unmet and a value once met, and that value is what waitFor returns. Only the rename test
 * uses a fixed sleep, because it checks that something did not change.
 */
package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives the speaker SDK through PlayFiController the way the app does, against two stand-in
 * speakers on loopback (127.0.0.2 and 127.0.0.3). Every test starts the speakers and the SDK
 * and stops both again, so each begins with an empty device list and unpaired zones.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFiControllerTest {

    /**
     * Both speakers are added before start is called on it.
     */
    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private StandInSpeaker lounge;

    private PlayFiController controller;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // The labels given here are what the tests look devices up by.
        kitchen = network.addSpeaker("A0B1C2D30001", "Kitchen", "127.0.0.2");
        lounge = network.addSpeaker("A0B1C2D30002", "Lounge", "127.0.0.3");
        network.start();
        // As AppSession.reinitializeSDK starts the SDK and its search.
        controller = SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void a_discoversTwoSpeakers() throws Exception {
        List<String> labels = waitFor(() -> {
            // The device list may be null before discovery. A null counts as empty, so the wait
            // goes on.
            List<DeviceGroup> devices = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
            List<String> names = new ArrayList<>();
            if (devices != null) {
                for (DeviceGroup device : devices) {
                    names.add(device.getGroupLabel());
                }
            }
            // Yields the names only once both labels are present.
            return names.contains("Kitchen") && names.contains("Lounge") ? names : null;
        });
        assertTrue(labels.contains("Kitchen"));
        assertTrue(labels.contains("Lounge"));
    }

    @Test
    public void b_pairsZoneWithSpeaker() throws Exception {
        ensurePaired();
        assertEquals("127.0.0.1", kitchen.getPairedWith());
        assertEquals("Kitchen", controller.getZoneDevice(ZoneId.ZONE_0).getGroupLabel());
    }

    @Test
    public void c_setsAndReadsVolumeAndMute() throws Exception {
        ensurePaired();
        // Each side is awaited separately: first the speaker's value, then the controller's
        // read-back.
        controller.setZoneVolumeIndex(40, ZoneId.ZONE_0);
        waitFor(() -> kitchen.getVolume() == 40 ? true : null);
        assertEquals(40, (int) waitFor(() -> controller.getZoneLevel(ZoneId.ZONE_0) == 40 ? 40 : null));

        // The app mutes by sending the level 255.
        controller.setZoneVolumeIndex(255, ZoneId.ZONE_0);
        waitFor(() -> kitchen.isMuted() ? true : null);
        // While muted, the read-back level is 255 rather than the earlier 40.
        assertEquals(255, (int) waitFor(() -> controller.getZoneLevel(ZoneId.ZONE_0) == 255 ? 255 : null));
    }

    @Test
    public void d_renameBehindPlaceholderKeyIsRefused() throws Exception {
        ensurePaired();
        DeviceGroup device = controller.getZoneDevice(ZoneId.ZONE_0);
        // As RenameDeviceLoader renames a paired device: its placeholder key does not open the
        // command, so nothing reaches the speaker.
        Object result = controller.dispatchCommand(4000001, "YOUR_COMMAND_KEY", device, "Study");
        assertNull(result);
        // Gives any command half a second to reach the speaker before checking that its name is
        // unchanged.
        Thread.sleep(500);
        assertEquals("Kitchen", kitchen.getName());
    }

    @Test
    public void e_linksAndUnlinksSecondSpeaker() throws Exception {
        ensurePaired();
        DeviceGroup second = device("Lounge");
        assertTrue(controller.linkDevice(second, ZoneId.ZONE_0));
        // The link shows twice: on the speaker as Lounge's linkedTo equal to Kitchen's udn, and as
        // Lounge among zone 0's devices sorted by connection.
        waitFor(() -> kitchen.getUdn().equals(lounge.getLinkedTo()) ? true : null);
        waitFor(() -> labels(controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.CONNECTED_TO_ZONE)).contains("Lounge") ? true : null);

        controller.unlinkDevice(second, ZoneId.ZONE_0);
        // Unlinking sets Lounge's linkedTo back to null and drops it from the connected list.
        waitFor(() -> lounge.getLinkedTo() == null ? true : null);
        waitFor(() -> !labels(controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.CONNECTED_TO_ZONE)).contains("Lounge") ? true : null);
    }

    @Test
    public void f_playsPausesAndSkips() throws Exception {
        ensurePaired();
        DeviceGroup device = controller.getZoneDevice(ZoneId.ZONE_0);
        // As NotificationActionReceiver's play/pause button does for a paused and a playing track.
        controller.updateDevice(device);
        waitFor(() -> "playing".equals(kitchen.getTransport()) ? true : null);
        controller.addDevice(device);
        waitFor(() -> "paused".equals(kitchen.getTransport()) ? true : null);
        // Taken after the pause, so the skip must raise the track number by exactly one.
        int track = kitchen.getTrack();
        controller.sendNext(device);
        waitFor(() -> kitchen.getTrack() == track + 1 ? true : null);
        // The notification's close button closes the remote session; it skips no track.
        controller.resetDevice(device);
        // The close is recognised among the received messages by a negotiateCancel line carrying
        // remoteclose.
        waitFor(() -> kitchen.getReceived().stream().anyMatch(m -> m.startsWith("N negotiateCancel") && m.contains(" remoteclose")) ? true : null);
        // The track number is still one above its start, so the close did not skip.
        assertEquals(track + 1, kitchen.getTrack());
    }

    @Test
    public void g_refusedNegotiationReachesCallerAsFailure() throws Exception {
        ensurePaired();
        final List<OperationState> states = new ArrayList<>();
        // Records every operation state the controller reports.
        controller.registerCallbackHandler((state, message) -> states.add(state));
        // After refuse is set for transportControlRequestNegotiation, the play request must come
        // back as STATE_RTC_PLAY_FAILED.
        kitchen.refuse("transportControlRequestNegotiation");
        controller.updateDevice(controller.getZoneDevice(ZoneId.ZONE_0));
        waitFor(() -> states.contains(OperationState.STATE_RTC_PLAY_FAILED) ? true : null);
    }

    @Test
    public void h_lostSpeakerIsSeenAndItsReturnReconnects() throws Exception {
        ensurePaired();
        final List<ControllerEvent> events = new ArrayList<>();
        // Records every controller event, whatever its id and zone.
        controller.setCallback((event, id, zone) -> events.add(event));
        kitchen.stop();
        // Without keep-alive answers the zone counts as lost after 32 seconds, and the SDK starts
        // reconnecting.
        waitFor(() -> events.contains(ControllerEvent.RECONNECT_STARTED) ? true : null, 60000);
        // After reconnecting starts, the zone must also stop counting as paired within 30 s.
        waitFor(() -> !controller.isZonePaired(ZoneId.ZONE_0) ? true : null, 30000);

        kitchen.start();
        // Allows up to 90 s for the zone to pair again once the speaker is back, with the same
        // controller address as before.
        waitFor(() -> controller.isZonePaired(ZoneId.ZONE_0) ? true : null, 90000);
        assertEquals("127.0.0.1", kitchen.getPairedWith());
    }

    private void ensurePaired() throws Exception {
        // As ZoneFragmentViewModel pairs the zone with the chosen speaker.
        SdkTestSupport.pair(ZoneId.ZONE_0, "Kitchen");
        // Pairing must leave a device on zone 0, or every later step would have nothing to
        // command.
        assertNotNull(controller.getZoneDevice(ZoneId.ZONE_0));
    }

    private DeviceGroup device(String label) throws Exception {
        return SdkTestSupport.findDevice(ZoneId.ZONE_0, label);
    }

    /**
     * A null list gives an empty one, so a contains check simply fails and the wait continues.
     */
    private static List<String> labels(List<DeviceGroup> devices) {
        List<String> labels = new ArrayList<>();
        if (devices != null) {
            for (DeviceGroup device : devices) {
                labels.add(device.getGroupLabel());
            }
        }
        return labels;
    }

    /**
     * Uses the 15000 ms limit most waits need.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        return waitFor(condition, 15000);
    }

    private static <T> T waitFor(Callable<T> condition, long timeoutMillis) throws Exception {
        return SdkTestSupport.waitFor(condition, timeoutMillis);
    }
}
