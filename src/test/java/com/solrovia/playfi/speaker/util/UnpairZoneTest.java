package com.solrovia.playfi.speaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unpairing a zone as the zone card's close and a service's takeover do (TakeoverHelper.unpairZone,
 * PlayFiController.muteZone): the speaker is let go and the zone stays unpaired.
 */
@RunWith(RobolectricTestRunner.class)
public class UnpairZoneTest {

    private LoopbackSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        speaker = LoopbackSpeaker.start("127.0.20.5");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        speaker.stop();
    }

    @Test
    public void anUnpairedZoneDoesNotPairAgain() throws Exception {
        TakeoverHelper.unpairZone(ZoneId.ZONE_0);

        SdkTestSupport.waitFor(() -> speaker.speaker().getPairedWith() == null ? true : null, 15000);
        // A zone left marked paired would count its speaker lost after 32 s without keep-alives,
        // and pair again.
        assertFalse(PlayFiController.getInstance().isZonePaired(ZoneId.ZONE_0));
        assertEquals(1, speaker.speaker().getReceived().stream().filter(m -> m.startsWith("3 ")).count());
    }
}
