package com.solrovia.playfi.autodelaycalibration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.shadows.ShadowAllocation;
import com.solrovia.playfi.stubs.shadows.ShadowCalibrationScript;
import com.solrovia.playfi.stubs.shadows.ShadowRoomMicrophone;
import com.solrovia.playfi.stubs.shadows.ShadowScriptC;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync helper run to its end: the test tone the speaker plays is heard 150 ms later than the
 * app expects, the calibration measures it and sets that DSP delay on the speaker, and the screen
 * says it is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScriptC.class, ShadowCalibrationScript.class, ShadowAllocation.class,
        ShadowRoomMicrophone.class})
public class AutoDelayCalibrationResultTest {

    private StandInNetwork network;
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
        ShadowRoomMicrophone.stopListening();
        System.clearProperty("playfi.rtp.port");
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void measuredDelayIsSetOnTheSpeaker() throws Exception {
        network = new StandInNetwork();
        StandInSpeaker den = network.addSpeaker("A0B1C2D30950", "Den", "127.0.9.50");
        network.start();
        SdkTestSupport.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The app expects the tone 3.7 s after its first packet's time plus 213.333 ms; it starts
        // 81920 frames (1706.667 ms) into the stream. The room's speaker sounds it 150 ms later:
        System.setProperty("playfi.rtp.port", "5950");
        long lead = 213 + 3700 - 1707 + 150;
        ShadowRoomMicrophone.listenTo(den.getAddress(), lead);
        DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Den");

        AutoDelayCalibrationProgressFragment fragment = AutoDelayCalibrationProgressFragment.newInstance(device);
        host = AppScreens.host(fragment, "AutoDelayCalibrationProgressFragment", R.style.Theme_Brandable_Settings);
        List<Object> states = new ArrayList<>();
        ViewModelProviders.of(fragment).get(AutoDelayCalibrationProgressViewModel.class)
                .getResultLiveData(device).observeForever(result -> states.add(result.getState()));
        fragment.primaryButton.performClick();
        fragment.primaryButton.performClick();

        String done = app.getString(R.string.Done_description, device.getGroupLabel());
        String unable = app.getString(R.string.Unable_To_Calibrate);
        // A measurement in a busy room can miss the tone; the user runs it again.
        for (int run = 1; run < 3 && unable.equals(waitForResult(fragment, done, unable, states)); run++) {
            ShadowRoomMicrophone.listenTo(den.getAddress(), lead);
            fragment.primaryButton.performClick();
        }
        assertEquals(states.toString(), done, waitForResult(fragment, done, unable, states));

        // The speaker got the measured delay: 150 ms, sent in tenths of a millisecond (the
        // clocks are read by threads of a busy machine, hence the margin).
        String[] delay = null;
        for (String line : den.getReceived()) {
            if (line.contains("playbackCommandNegotiation")) {
                delay = line.split(" ");
            }
        }
        assertEquals(1500, Integer.parseInt(delay[4]), 300);
    }

    /** The title once the screen shows the result, or the failure with its Run Again button. */
    private static String waitForResult(AutoDelayCalibrationProgressFragment fragment, String done,
                                        String unable, List<Object> states) throws Exception {
        try {
            SdkTestSupport.waitFor(() -> {
                String title = fragment.titleText.getText().toString();
                return done.equals(title) || unable.equals(title)
                        && fragment.primaryButton.getVisibility() == View.VISIBLE ? true : null;
            }, 60000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + states);
        }
        return fragment.titleText.getText().toString();
    }
}
