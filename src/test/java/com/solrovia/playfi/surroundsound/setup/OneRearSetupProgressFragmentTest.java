/*
 * Hosts each set-up progress fragment on its own in an AppCompatActivity through AppScreens.host.
 * Each test checks the first request the soundbar receives that starts with "61 ". The soundbar
 * carries SURROUND_MASTER, and the other two speakers serve as rears. Each test finds the speakers
 * as ZONE_0 devices and builds the fragment from them and distance strings. It then polls the
 * soundbar's received lines for up to 40000 ms and checks that the group ids and distances appear
 * in the request.
 */
package com.solrovia.playfi.surroundsound.setup;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Surround set-up with one or two rear speakers, from the progress screen the distance screen
 * opens: the phone switches the master speaker to the rear channel and asks it to join the rear
 * speakers at the chosen distances.
 */
@RunWith(RobolectricTestRunner.class)
public class OneRearSetupProgressFragmentTest {

    /** DeviceInfo's capability bit 17: rear-channel (surround) master. */
    private static final long SURROUND_MASTER = 1L << 17;

    /**
     * Rebuilt in setUp for each test.
     */
    private StandInNetwork network;
    private StandInSpeaker soundbar;
    /**
     * Set only by show(), and closed in tearDown.
     */
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        soundbar = network.addSpeaker("A0B1C2D30411", "Soundbar", "127.0.4.11");
        soundbar.setCapabilities(SURROUND_MASTER);
        network.addSpeaker("A0B1C2D30412", "Rear", "127.0.4.12");
        network.addSpeaker("A0B1C2D30413", "Rear right", "127.0.4.13");
        network.start();
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        // host stays null if a test fails before show(), so tearDown checks it before closing the
        // activity.
        if (host != null) {
            host.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    private void show(androidx.fragment.app.Fragment fragment) {
        // Hosts the fragment under this tag and the RearChannel theme.
        host = AppScreens.host(fragment, "RearChannelSetupProgressFragment", R.style.Theme_RearChannel);
    }

    @Test
    public void masterIsAskedToJoinTheRearSpeaker() throws Exception {
        DeviceGroup front = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Soundbar");
        DeviceGroup rear = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Rear");

        // The front and rear speakers go in with the distances 10 and 12.
        show(OneRearSetupProgressFragment.newInstance(front, rear, "10", "12", false, 1));

        // Request 61 (rear channel connect) names the front and the rear speaker with their distances.
        String connect = SdkTestSupport.waitFor(() -> received(soundbar, "61 "), 40000);
        // The received line itself is the failure message, so a mismatch shows exactly what was
        // sent.
        assertTrue(connect, connect.contains(front.getGroupId()) && connect.contains(rear.getGroupId()));
        // contains checks only that each text appears somewhere in the line, not its place.
        assertTrue(connect, connect.contains("10") && connect.contains("12"));
    }

    @Test
    public void masterIsAskedToJoinBothRearSpeakers() throws Exception {
        DeviceGroup front = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Soundbar");
        DeviceGroup left = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Rear");
        DeviceGroup right = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Rear right");

        // Three distances: 10 for the front, and 14 and 16 for the two rears.
        show(RearChannelTwoRearSetupProgressFragment.newInstance(front, left, right, "10", "14", "16"));

        String connect = SdkTestSupport.waitFor(() -> received(soundbar, "61 "), 40000);
        assertTrue(connect, connect.contains(left.getGroupId()) && connect.contains(right.getGroupId()));
        assertTrue(connect, connect.contains("14") && connect.contains("16"));
    }

    /**
     * Returns the first line starting with the prefix, or null so waitFor keeps waiting; the
     * trailing space in "61 " stops lines such as "610" from matching.
     */
    private static String received(StandInSpeaker speaker, String prefix) {
        for (String line : speaker.getReceived()) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }
}
