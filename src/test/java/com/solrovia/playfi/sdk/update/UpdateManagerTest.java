/*
 * Checks UpdateManager against a StandInNetwork of two speakers with different firmware: which
 * ones need the update, and how a started update is hosted and tracked. setUp starts the network,
 * then the SDK, then hands the SDK the update engine's config, sets up notifications and finally
 * starts WebServerFacade; tearDown takes these down roughly in reverse. The update test polls the
 * web server until it serves playcast.zip, compares those bytes with the app asset, then has the
 * speaker resend UPDATE_STATUS strings until getDevices shows each expected state.
 */
package com.solrovia.playfi.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.DummyNotificationActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private StandInNetwork network;
    /**
     * The speaker named "Loft"; it alone sends the status messages the update test waits on.
     */
    private StandInSpeaker kitchen;
    private Context app;
    private final UpdateManager updates = UpdateManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        network = new StandInNetwork();
        kitchen = network.addSpeaker("00a1b2c3d4e5", "Loft", "127.0.0.51");
        // Bit 37 marks a speaker whose firmware the app updates.
        kitchen.setCapabilities(1L << 37);
        kitchen.setFirmware("103900");
        StandInSpeaker porch = network.addSpeaker("00a1b2c3d4e6", "Porch", "127.0.0.52");
        porch.setCapabilities(1L << 37);
        porch.setFirmware("700155");
        network.start();

        SdkTestSupport.startSdk();
        // As AppSession.reinitializeSDK joins the update engine to the SDK.
        PlayFiController.getInstance().setUpdateConfig(updates.getUpdateConfig());
        updates.initializeNotifications(app, R.string.Update_In_Progress, R.string.App_Name,
                R.drawable.notification_icon, DummyNotificationActivity.class);
        // The web server is started last, after the SDK has the update config and notifications
        // are set up.
        WebServerFacade.getInstance().start(app);
    }

    @After
    public void tearDown() {
        updates.shutdown();
        WebServerFacade.getInstance().stop(app);
        SdkTestSupport.stopSdk();
        network.stop();
    }

    /** A speaker below the bundled firmware needs the update; one at the bundled firmware does not. */
    @Test
    public void outdatedSpeakerNeedsAnUpdate() throws Exception {
        assertEquals(UpdateAvailability2.MANDATORY_UPDATE, updates.getUpdateAvailability(zoneDevice("Loft")));
        assertEquals(UpdateAvailability2.NO_UPDATE, updates.getUpdateAvailability(zoneDevice("Porch")));
        // The whole system (no group) needs it too.
        assertEquals(UpdateAvailability2.MANDATORY_UPDATE, updates.getUpdateAvailability((DeviceGroup) null));
    }

    /**
     * Starting the update hosts the zips for the speaker, then follows the speaker's UPDATE_STATUS
     * messages: download progress, then a failed download's error code.
     */
    @Test
    public void updateFollowsProgressAndReportsTheFailedDownload() throws Exception {
        // Only the device lookup runs before isActive is asserted, so in this test finding the
        // outdated speaker is enough to set the engine going.
        zoneDevice("Loft");
        assertTrue(updates.isActive());

        String hostAddress = null;
        // Polls up to 300 times at 100 ms, about 30 s. The host address is read again on each pass
        // because it can be null until hosting starts; the assignment inside the condition keeps
        // the last value for the fetch below.
        for (int i = 0; i < 300 && !isHosted(hostAddress = WebServerFacade.getInstance().getHostAddress()); i++) {
            Thread.sleep(100);
        }
        // The host address is used as a prefix with no slash added, so it must already end in one.
        assertArrayEquals(asset("playcast.zip"), fetch(hostAddress + "normal/playcast.zip"));

        // "Downloading:42" becomes state DOWNLOADING with progress 42.
        UpdateDevice device = waitForState(UpdateState.DOWNLOADING, "Downloading:42");
        assertEquals("Loft", device.getName());
        assertEquals(42, device.getProgress());

        // "Failed:12" becomes FAILURE, with the error code 12 carried in the progress field.
        device = waitForState(UpdateState.FAILURE, "Failed:12");
        assertEquals(12, device.getProgress());
    }

    /**
     * Sends the status once a second until the update list (read afresh, as the update screen
     * polls it) shows the state; the engine reads statuses once it has paired with the speaker.
     */
    private UpdateDevice waitForState(UpdateState state, String status) throws Exception {
        UpdateDevice device = null;
        // At most 90 rounds of 1 s, stopping as soon as the first listed device reaches the state;
        // only index 0 is checked, which matches the one speaker that sends statuses.
        for (int i = 0; i < 90 && (device == null || device.getState() != state); i++) {
            kitchen.sendUpdateStatus(status);
            Thread.sleep(1000);
            List<UpdateDevice> devices = updates.getDevices();
            device = devices.isEmpty() ? null : devices.get(0);
        }
        assertEquals(state, device.getState());
        return device;
    }

    /**
     * Any fetch failure, such as a refused connection or an error status, counts as not hosted, so
     * the caller keeps waiting instead of failing.
     */
    private boolean isHosted(String hostAddress) {
        try {
            return hostAddress != null && fetch(hostAddress + "normal/playcast.zip").length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private DeviceGroup zoneDevice(String name) throws Exception {
        return SdkTestSupport.findDevice(ZoneId.ZONE_0, name);
    }

    private byte[] asset(String name) throws Exception {
        // Try-with-resources closes the asset stream even if reading throws.
        try (InputStream in = app.getAssets().open(name)) {
            return read(in);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return read(in);
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks and writes only the count each read returned, so short
     * reads are handled.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
