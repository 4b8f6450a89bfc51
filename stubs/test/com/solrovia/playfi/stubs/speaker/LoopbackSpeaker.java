package com.solrovia.playfi.stubs.speaker;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * One stand-in speaker ("Loopback", 127.0.0.9 unless given) and the app's SDK started against
 * it: the short way for a test that needs a paired zone.
 *
 * <pre>
 * LoopbackSpeaker speaker = LoopbackSpeaker.start();   // in @Before
 * speaker.pair(ZoneId.ZONE_0);
 * ... speaker.audioBytes() ...
 * speaker.stop();                                      // in @After
 * </pre>
 */
public final class LoopbackSpeaker {

    public static final String NAME = "Loopback";
    public static final String ADDRESS = "127.0.0.9";

    private final StandInNetwork network;
    private final StandInSpeaker speaker;

    private LoopbackSpeaker(StandInNetwork network, StandInSpeaker speaker) {
        this.network = network;
        this.speaker = speaker;
    }

    /** Starts the speaker, then the SDK (loopback Wi-Fi, initialize, discovery). */
    public static LoopbackSpeaker start() throws Exception {
        return start(ADDRESS);
    }

    /**
     * Starts the speaker on the given loopback address (a test class of its own address does not
     * clash with other test runs on this machine), then the SDK.
     */
    public static LoopbackSpeaker start(String address) throws Exception {
        StandInNetwork network = new StandInNetwork();
        StandInSpeaker speaker = network.addSpeaker("A0B1C2D3E409", NAME, address);
        try {
            network.start();
        } catch (java.io.IOException e) {
            network.stop();
            throw e;
        }
        SdkTestSupport.startSdk();
        return new LoopbackSpeaker(network, speaker);
    }

    /**
     * Pairs the zone with the speaker through PlayFiController and returns once the zone is
     * paired (the player then knows the speaker's address, and PlayFiController.getZonePort(zone)
     * its audio port).
     */
    public void pair(ZoneId zone) throws Exception {
        SdkTestSupport.pair(zone, NAME);
    }

    /** Bytes received so far on the speaker's audio port, over all connections. */
    public long audioBytes() {
        return speaker.getAudioBytes();
    }

    public void resetAudioBytes() {
        speaker.resetAudioBytes();
    }

    /** The stand-in itself: its state, refusals, update status messages. */
    public StandInSpeaker speaker() {
        return speaker;
    }

    /** Stops the SDK (all zones unpaired) and the speaker. */
    public void stop() {
        SdkTestSupport.stopSdk();
        network.stop();
    }
}
