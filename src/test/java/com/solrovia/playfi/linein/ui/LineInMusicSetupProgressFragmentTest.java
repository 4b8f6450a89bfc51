package com.solrovia.playfi.linein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Streaming a speaker's input (music and TV mode) to other speakers and editing the stream, as LineInActivity starts it
 * after the setup screen: the phone pairs the redistribution zone with the source speaker and
 * switches that speaker to the chosen input.
 */
@RunWith(RobolectricTestRunner.class)
public class LineInMusicSetupProgressFragmentTest {

    /** DeviceInfo's capability bits: 14 line-in, 39 TV multiroom. */
    private static final long LINE_IN_SPEAKER = (1L << 14) | (1L << 39);

    private StandInNetwork network;
    private StandInSpeaker den;
    private StandInSpeaker porch;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        den = network.addSpeaker("A0B1C2D30021", "Den", "127.0.0.31");
        // Only Den gets these bits, so Den is the one speaker set up to act as a source; Porch is
        // left without them.
        den.setCapabilities(LINE_IN_SPEAKER);
        porch = network.addSpeaker("A0B1C2D30022", "Porch", "127.0.0.32");
        network.start();
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        // host stays null when a test fails before show, so the activity is torn down only if one
        // was built.
        if (host != null) {
            host.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    private void show(androidx.fragment.app.Fragment fragment) {
        host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the fragment's views inflate under the line-in theme.
        host.get().setTheme(R.style.Theme_LineIn);
        host.setup();
        // commitNow attaches the fragment synchronously, so it has gone through its creation
        // callbacks before show returns.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "LineInSetupProgressFragment").commitNow();
    }

    @Test
    public void sourceSpeakerIsPairedAndSwitchedToTheChosenInput() throws Exception {
        DeviceGroup source = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Den");
        DeviceGroup output = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Porch");
        ArrayList<PlayFiDeviceWrapper> outputs = new ArrayList<>();
        outputs.add(new PlayFiDeviceWrapper(output));
        // The source itself is also listed as an output here, alongside Porch.
        outputs.add(new PlayFiDeviceWrapper(source));

        LineInMusicSetupProgressFragment fragment = LineInMusicSetupProgressFragment.newInstance(
                source, null, "aux", outputs, LineInModeEnum.LINE_IN_MODE_MUSIC);
        show(fragment);

        // The supplier answers null rather than false while Den's input still differs, matching
        // how waitFor's non-null result is used by the session lookup below; 30 seconds bounds the
        // wait.
        SdkTestSupport.waitFor(() -> "aux".equals(den.getInput()) ? true : null, 30000);
        assertEquals("127.0.0.1", den.getPairedWith());
        // Back is refused while the progress shows.
        assertTrue(!fragment.isToggled());
    }

    /** TV mode: the source speaker switches to the TV input and connects the other speakers to it. */
    @Test
    public void tvModeConnectsTheOtherSpeakersToTheSource() throws Exception {
        DeviceGroup source = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Den");
        ArrayList<PlayFiDeviceWrapper> outputs = new ArrayList<>();
        outputs.add(new PlayFiDeviceWrapper(SdkTestSupport.findDevice(ZoneId.ZONE_0, "Porch")));

        show(TvAudioSetupProgressFragment.newInstance(source, null, "optical", outputs, LineInModeEnum.LINE_IN_MODE_TV_AUDIO));

        // The source speaker is switched to the TV input first, then asked to connect the other speaker.
        SdkTestSupport.waitFor(() -> received(den, "headFiConnectRequestNegotiation", porch.getUdn()) ? true : null, 30000);
        assertTrue(received(den, "headFiInputSourceChangeRequestNegotiation", "optical"));
    }

    /** Editing a TV-mode stream: the source speaker is switched to the newly chosen input. */
    @Test
    public void editSwitchesTheSourceToTheNewInput() throws Exception {
        DeviceGroup source = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Den");
        // Polls the controller's session updates with fresh holders on each try until a session
        // whose UDN equals Den's group id appears; returning null keeps waitFor retrying for up to
        // 15 seconds.
        PlayFiSession session = SdkTestSupport.waitFor(() -> {
            AtomicReference<List<PlayFiSession>> sessions = new AtomicReference<>();
            PlayFiController.getInstance().getSessionUpdates(new TreeMap<>(), sessions, new AtomicReference<>(), new AtomicReference<>(), new AtomicReference<>());
            return sessions.get() == null ? null : sessions.get().stream().filter(s -> source.getGroupId().equals(s.getUdn())).findFirst().orElse(null);
        }, 15000);
        ArrayList<PlayFiDeviceWrapper> outputs = new ArrayList<>();
        outputs.add(new PlayFiDeviceWrapper(SdkTestSupport.findDevice(ZoneId.ZONE_0, "Porch")));

        show(TvAudioEditProgressFragment.newInstance(session, "hdmi", outputs));

        SdkTestSupport.waitFor(() -> received(den, "headFiInputSourceChangeRequestNegotiation", "hdmi") ? true : null, 30000);
    }

    private static boolean received(StandInSpeaker speaker, String message, String value) {
        // Matches any line of the speaker's received log that contains both strings anywhere, so
        // the value need not be a separate field of the message.
        return speaker.getReceived().stream().anyMatch(line -> line.contains(message) && line.contains(value));
    }
}
