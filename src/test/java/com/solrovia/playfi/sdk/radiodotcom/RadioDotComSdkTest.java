/*
 * Drives the Radio.com singleton through the same (limit, offset) listing calls and playback calls
 * the screens make, against a Robolectric shadow of the native SDK, and checks listings, paging,
 * error codes and playback to a loopback speaker. setUp resets the shadow and clears the station
 * session, so no test sees another's location, reachability or now-playing state. Playback tests
 * first pair a speaker and register the zone's playback listener, then start a station or an
 * episode. They poll with SdkTestSupport.idleUntil until audio bytes reach the speaker or the
 * audio server logs the stream request. tearDown releases players and stops the speaker only when
 * a test paired one.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.Podcast;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRadioDotComSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Radio.com SDK path as the screens use it (RadioDotComSingleton, called with (limit, offset)
 * as the list fragments call it), against the native library's stand-in and its data
 * (stubs/data/radiodotcom.json), playing to a paired stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioDotComSdkTest {

    /**
     * Every playback and now-playing lookup uses this one zone, so the listener registered in
     * pairSpeaker and the player queries refer to the same slot.
     */
    private static final ZoneId ZONE = ZoneId.ZONE_0;

    /**
     * Both fields hold process-wide singletons, so anything they keep survives from one test to
     * the next unless setUp or tearDown clears it.
     */
    private final RadioDotComSingleton radio = RadioDotComSingleton.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    /**
     * Stays null in tests that never pair; tearDown uses that to skip releasing players and
     * stopping a speaker.
     */
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        // Undoes switches that earlier tests may have set, such as setLocationSupported(false) and
        // setReachable(false), so each test starts from the shadow's initial data.
        ShadowPlayFiRadioDotComSDKJNI.reset();
        // The lost-connection test reads StationSessionManager back after an error, so any value
        // left from an earlier test must be cleared first.
        StationSessionManager.getInstance().clearStation();
    }

    @After
    public void tearDown() {
        // Only tests that paired a speaker have players on it to release.
        if (speaker != null) {
            player.releaseAll();
            speaker.stop();
        }
        // Runs whether or not a speaker was paired.
        AudioStreamServer.stop();
    }

    /** A zone paired with the stand-in speaker, the player started as AppSession starts it. */
    private void pairSpeaker() throws Exception {
        // The returned speaker is paired to a zone the PlayerManager can play to, and it must
        // exist before startStationPlayback or startEpisodePlayback is called.
        speaker = ServiceScreens.pairedSpeaker("127.0.0.158");
        // as RadioDotComActivity does for the zone it plays to
        radio.setPlaybackListener(ZONE);
    }

    /**
     * Returns null when nothing is loaded on the zone, so idleUntil can poll it safely before
     * playback has begun.
     */
    private String playing() {
        return player.getPlayableSong(ZONE) == null ? null : player.getPlayableSong(ZONE).getSongName();
    }

    /**
     * Keeps the order in which the SDK returned the stations, so assertArrayEquals also checks
     * their order.
     */
    private static String[] names(Station[] stations) {
        String[] names = new String[stations.length];
        for (int i = 0; i < stations.length; i++) {
            names[i] = stations[i].getName();
        }
        return names;
    }

    @Test
    public void theMainMenuListsGenresCategoriesAndMarketsByName() throws Exception {
        // A page of 20 from offset 0 is large enough to hold all three genres asserted on the next
        // line.
        assertEquals("Jazz", radio.getGenres(20, 0).getGenres()[0].getName());
        assertEquals(3, radio.getGenres(20, 0).getGenres().length);
        assertEquals("Comedy", radio.getPodcastCategories(20, 0).getCategory()[0].getName());
        assertEquals("Fairview", radio.searchMarkets(20, 0, new String[]{"name"}).getMarkets()[0].getDisplayName());
        // the second page of two
        assertEquals("Sports", radio.getPodcastCategories(2, 2).getCategory()[0].getName());
    }

    @Test
    public void stationsAllByGenreAndByLocation() throws Exception {
        // Null market and genre arrays mean no filter, so all four stations come back.
        assertEquals(4, radio.getStations(20, 0, null, null).getStations().length);
        // GenreStationsFragment passes the genre last, LocationStationsFragment the market first
        assertArrayEquals(new String[]{"WHRB Rock 98", "Lakeside Rock"}, names(radio.getStations(20, 0, null, new int[]{1}).getStations()));
        // With 12 in the first array slot it is matched as a market, and only Fairview Jazz comes
        // back.
        assertArrayEquals(new String[]{"Fairview Jazz"}, names(radio.getStations(20, 0, new int[]{12}, null).getStations()));
    }

    @Test
    public void localStationsFollowTheVerifiedLocation() throws Exception {
        // Takes no paging and returns the market ids for the current location, here the single
        // market 11, which are then used directly as the market filter for getStations.
        int[] local = radio.getMarkets().getMarketIDs();

        assertArrayEquals(new int[]{11}, local);
        assertArrayEquals(new String[]{"WHRB Rock 98", "Harbor News 1040"}, names(radio.getStations(20, 0, local, null).getStations()));
    }

    @Test
    public void anUnservedLocationIsRefused() {
        // Applies only to this test, because setUp resets the shadow before the next one.
        ShadowPlayFiRadioDotComSDKJNI.setLocationSupported(false);
        try {
            // fail is reached only if getMarkets returns normally, and the catch then checks which
            // error code was thrown.
            radio.getMarkets();
            fail("an unserved location was accepted");
        } catch (RadioDotComException e) {
            assertEquals(RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_LOCATION_UNSUPPORTED, e.getErrorEnum());
        }
    }

    @Test
    public void podcastsByCategoryAndLocalAndTheirEpisodesNewestFirst() throws Exception {
        // Category 22 goes in the first array here and the local markets go in the second, the
        // opposite slot from where getStations takes markets.
        assertEquals("Tuesday Laughs", radio.getPodcasts(20, 0, new int[]{22}, null).getPodcasts()[0].getTitle());
        Podcast[] local = radio.getPodcasts(20, 0, null, radio.getMarkets().getMarketIDs()).getPodcasts();
        assertEquals(2, local.length);

        // Episodes are fetched by podcast id: local[0] has three episodes, newest first, so index
        // 0 is Playoff Push and index 2 is the oldest, Season Opener.
        Episode[] episodes = radio.getEpisodes(20, 0, new int[]{local[0].getID()}).getEpisodes();

        assertEquals(3, episodes.length);
        assertEquals("Playoff Push", episodes[0].getTitle());
        assertEquals("Season Opener", episodes[2].getTitle());
        assertEquals("Harbor Sports Hour", episodes[0].getPodcastTitle());
    }

    @Test
    public void aStationPlaysItsAacStreamOnTheSpeakerWithNowPlayingUpdates() throws Exception {
        pairSpeaker();
        // Looking the station up by id gives the Station object that startStationPlayback needs.
        Station station = radio.getStationByID(101);

        // The zone state is read immediately after the call returns, while arriving audio and
        // metadata are polled for.
        assertEquals(FileCheckError.NO_ERROR, radio.startStationPlayback(station, ZONE));

        assertEquals(MediaSourceType.RADIODOTCOM_STATION, player.getSourceKind(ZONE));
        assertEquals(101, radio.getNowPlayingStation().getID());
        // Polls for up to 15000 ms until the speaker has received audio bytes.
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        // The request path confirms that the station's 64 AAC stream is the one fetched from the
        // local audio server.
        assertTrue(SdkTestSupport.idleUntil(() -> AudioStreamServer.getRequests().contains("/radiodotcom/whrb-64.aac"), 15000));
        // the metadata timer's first run shows what the station plays
        assertTrue(SdkTestSupport.idleUntil(() -> "Lighthouse Road".equals(playing()), 15000));
        // getCurrentEventData holds the same title the player shows.
        assertEquals("Lighthouse Road", radio.getCurrentEventData().getTitle());

        // its next run, 30 s later, finds the next song
        new MetadataUpdateTask(HttpClient.getInstance()).run();

        // Because the task is run synchronously, the next title and artist can be asserted at
        // once, without polling and without waiting out the timer.
        assertEquals("Salt and Iron", playing());
        assertEquals("Harbor Lights", player.getPlayableSong(ZONE).getArtistName());
    }

    @Test
    public void anEpisodePlaysOnTheSpeaker() throws Exception {
        pairSpeaker();
        // Episode 3002 is Playoff Push, the newest episode of the first local podcast.
        Episode episode = radio.getEpisodeByID(3002);

        assertEquals(FileCheckError.NO_ERROR, radio.startEpisodePlayback(episode, ZONE));

        assertEquals(MediaSourceType.RADIODOTCOM_PODCAST, player.getSourceKind(ZONE));
        assertEquals("Playoff Push", playing());
        assertEquals(3002, radio.getNowPlayingEpisode().getID());
        // While an episode plays, the now-playing station is expected to be null.
        assertNull(radio.getNowPlayingStation());
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
    }

    @Test
    public void aStationWithoutStreamsIsNotPlayed() throws Exception {
        pairSpeaker();

        // Station 104 has no streams, so startStationPlayback returns INVALID_URL instead of
        // throwing.
        assertEquals(FileCheckError.INVALID_URL, radio.startStationPlayback(radio.getStationByID(104), ZONE));

        // Checked immediately rather than polled, because no stream was ever started.
        assertEquals(0, speaker.audioBytes());
    }

    @Test
    public void anUnknownStationIsNotFound() {
        try {
            // An id absent from the data throws DATA_NOT_FOUND rather than returning null.
            radio.getStationByID(999);
            fail("found a station that does not exist");
        } catch (RadioDotComException e) {
            assertEquals(RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_REQ_ERROR_DATA_NOT_FOUND, e.getErrorEnum());
        }
    }

    @Test
    public void aLostConnectionReachesTheErrorListener() {
        // With the host unreachable, the listing throws the libcurl resolve-host code.
        ShadowPlayFiRadioDotComSDKJNI.setReachable(false);
        try {
            radio.getGenres(20, 0);
            fail("listed genres without a connection");
        } catch (RadioDotComException e) {
            assertEquals(RadioDotComErrorCode.LIBCURLE_COULDNT_RESOLVE_HOST, e.getErrorEnum());
        }
        // The same code is expected from StationSessionManager.getStation afterwards, so the
        // failure is recorded there as well as thrown.
        assertEquals(RadioDotComErrorCode.LIBCURLE_COULDNT_RESOLVE_HOST, StationSessionManager.getInstance().getStation());
    }
}
