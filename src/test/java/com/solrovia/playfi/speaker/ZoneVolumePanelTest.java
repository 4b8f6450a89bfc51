/*
 * Routes playback to Kitchen, opens the zone volume panel from the card's footer button, and
 * checks that the panel's title names Kitchen. It then moves the speaker slider to 62 and waits
 * until the Kitchen speaker reports a volume of 62. Lounge is also on the network, but the test
 * never touches it.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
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
 * The zone card's volume button opens the zone volume panel (ZonePanelController), whose speaker
 * slider sets the stand-in speaker's volume.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneVolumePanelTest {

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    /**
     * The second speaker; nothing is asserted about it.
     */
    private StandInSpeaker lounge;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D30223", "Kitchen", "127.0.2.23");
        lounge = network.addSpeaker("A0B1C2D30224", "Lounge", "127.0.2.24");
        network.start();
        home = HomeTestSupport.startHome();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void theZoneVolumePanelSetsTheSpeakersVolume() throws Exception {
        HomeTestSupport.playTo(home, "Kitchen", kitchen);
        HomeTestSupport.card(home.get()).findViewById(R.id.footer_speaker_volume).performClick();
        HomeTestSupport.idle();

        ViewGroup panel = home.get().findViewById(R.id.speaker_config_bottom_sheet);
        assertEquals("Kitchen", ((TextView) panel.findViewById(R.id.zoneVolumePanelTitle)).getText().toString());
        SeekBar volume = panel.findViewById(R.id.speaker_volume_seek_bar);
        // The slider's own listener is called around setProgress in the order a finger drag
        // produces: start tracking, the progress change, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(volume);
        volume.setProgress(62);
        drag.onStopTrackingTouch(volume);

        // Waits up to 15 s for the speaker's reported volume to equal the slider value; the
        // lambda's null means "not yet".
        SdkTestSupport.waitFor(() -> kitchen.getVolume() == 62 ? true : null, 15000);
    }
}
