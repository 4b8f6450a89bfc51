/*
 * Starts the home against Kitchen and Lounge and checks that the start panel lists both names in
 * that order. It then plays to Kitchen and reads the first card in the module holder for the
 * speaker's name.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;

import android.view.View;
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

import java.util.Arrays;

/**
 * The home (MainActivity with ModuleFragment) against two stand-in speakers: the start panel lists
 * them, and playing to one pairs the zone and shows its card.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private StandInSpeaker lounge;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D30221", "Kitchen", "127.0.2.21");
        // Both speakers must be listed before setUp returns, since startHome() waits for two rows.
        lounge = network.addSpeaker("A0B1C2D30222", "Lounge", "127.0.2.22");
        network.start();
        home = HomeTestSupport.startHome();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void theHomeListsTheSpeakersAndPlayingToOneShowsItsZoneCard() throws Exception {
        // speakerRows keeps only rows with a checkbox, so header rows are left out of the list.
        assertEquals(Arrays.asList("Kitchen", "Lounge"), HomeTestSupport.speakerRows(home.get()));

        HomeTestSupport.playTo(home, "Kitchen", kitchen);

        // card returns the module holder's first child, here the zone card created by playTo.
        View card = HomeTestSupport.card(home.get());
        assertEquals("Kitchen", ((TextView) card.findViewById(R.id.speaker_name_title)).getText().toString());
    }
}
