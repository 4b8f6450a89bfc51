package com.solrovia.playfi.autodelaycalibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The sync helper's progress screen (reached from Advanced settings, Sync helper, a speaker): the
 * user is walked to the test tone, the speaker's DSP delay is reset, zone 3 is paired with it, and
 * a speaker that will not pair ends the run on the failure screen, with the progress notification
 * shown while it ran.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDelayCalibrationProgressFragmentTest {

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D30011", "Kitchen", "127.0.0.21");
        network.start();
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    private AutoDelayCalibrationProgressFragment show(DeviceGroup device) {
        // Hosted as MainActivity hosts it: the app's settings theme and a toolbar as action bar.
        AutoDelayCalibrationProgressFragment fragment = AutoDelayCalibrationProgressFragment.newInstance(device);
        host = AppScreens.host(fragment, "AutoDelayCalibrationProgressFragment", R.style.Theme_Brandable_Settings);
        return fragment;
    }

    @Test
    public void speakerThatWillNotPairEndsOnTheFailureScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");
        kitchen.setRefusePairing(true);

        AutoDelayCalibrationProgressFragment fragment = show(device);

        // No zone is paired, so the first screen only asks to go on.
        assertEquals(app.getString(R.string.Next), fragment.primaryButton.getText().toString());
        fragment.primaryButton.performClick();
        assertEquals(app.getString(R.string.Play_Test_Tone), fragment.primaryButton.getText().toString());

        fragment.primaryButton.performClick();

        // The speaker's DSP delay is set back to 0 first, then zone 3 is paired with it.
        SdkTestSupport.waitFor(() -> received(kitchen, "playbackCommandNegotiation") ? true : null, 15000);
        String failed = app.getString(R.string.Unable_To_Calibrate);
        SdkTestSupport.waitFor(() -> failed.equals(fragment.titleText.getText().toString()) ? true : null, 60000);

        assertEquals(app.getString(R.string.Run_Again), fragment.primaryButton.getText().toString());
        assertEquals(View.VISIBLE, fragment.secondaryButton.getVisibility());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        // Leaving the screen is allowed again.
        assertTrue(fragment.isToggled());

        // The progress notification ran while the speaker was being paired, and is gone now.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(AutoDelayCalibrationNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.Listening_For_Test_Tone),
                started.getStringExtra("com.solrovia.playfi.autodelaycalibration.update_notification_string_extra"));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(AutoDelayCalibrationNotificationService.class.getName(), stopped.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean received(StandInSpeaker speaker, String message) {
        for (String line : speaker.getReceived()) {
            if (line.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
