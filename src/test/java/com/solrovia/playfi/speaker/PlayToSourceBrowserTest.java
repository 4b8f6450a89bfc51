/*
 * Plays to Study and then watches the home's started-activity queue for about two seconds. It
 * records the class of every activity launched, to prove that exactly one source browser opened.
 * Porch is added so the start panel has the two rows startHome waits for.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Playing to a speaker from the home's start panel pairs the zone and then opens the source
 * browser for it, once (ZoneFragment's pairing event, MainActivity's launch_source_browser).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayToSourceBrowserTest {

    private StandInNetwork network;
    private StandInSpeaker study;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        study = network.addSpeaker("A0B1C2D32003", "Study", "127.0.20.3");
        network.addSpeaker("A0B1C2D32004", "Porch", "127.0.20.4");
        network.start();
        home = HomeTestSupport.startHome();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void playingToASpeakerOpensTheSourceBrowserOnce() throws Exception {
        // playTo waits for pairing and the zone's connected state, then resumes the home; any
        // launches from that point are still in the queue below.
        HomeTestSupport.playTo(home, "Study", study);

        List<String> started = new ArrayList<>();
        // Ten rounds of idle, drain and a 200 ms sleep give late launches from background threads
        // time to arrive. A second source browser opening within that window would show up in the
        // list.
        for (int i = 0; i < 10; i++) {
            HomeTestSupport.idle();
            // Drains every queued intent on each round, so one launch is never counted twice and
            // none is lost between rounds.
            for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            Thread.sleep(200);
        }
        // Exactly one entry is expected, and it must be SourceBrowserActivity; zero launches or a
        // second one both fail.
        assertEquals(Collections.singletonList(SourceBrowserActivity.class.getName()), started);
    }
}
