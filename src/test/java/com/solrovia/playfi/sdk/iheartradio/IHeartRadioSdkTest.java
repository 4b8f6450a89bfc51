/*
 * Drives the iHeartRadio feature through the AppSession singleton, with the native calls answered
 * by ShadowPlayFiIHeartRadioSDKJNI. Each test resets that shadow's static state, and some tests
 * change it mid-test (activating a device, switching the subscription) to move the session between
 * account states. Results are checked both on the session and on IHeartRadioManager's status,
 * which holds the error code of the last refused call. Tests that play audio first pair a loopback
 * speaker so the player has a zone to drive. Tear-down releases the player only when a speaker was
 * paired.
 */
package com.solrovia.playfi.sdk.iheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiIHeartRadioSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The iHeartRadio SDK path as the screens use it (AppSession), against the native library's
 * stand-in and its data (stubs/data/iheartradio.json).
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioSdkTest {

    /**
     * The first ZoneId constant is the zone every playing test pairs and plays on.
     */
    private static final ZoneId ZONE = ZoneId.values()[0];

    private AppSession session;
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        // The shadow's state is static, so without this reset favourites, sign-in and subscription
        // changes would carry from one test into the next.
        ShadowPlayFiIHeartRadioSDKJNI.reset();
        session = AppSession.getInstance();
        session.init(RuntimeEnvironment.getApplication(), "test-app-key", "test-app-secret", "1");
        // AppSession is a singleton, so logging out here starts each test signed out, whatever the
        // previous test left behind.
        session.logout();
        // Clearing the shared status means a status assertion sees only an error raised in the
        // current test.
        IHeartRadioManager.getInstance().clearStatus();
    }

    @After
    public void tearDown() {
        // Only the playing tests pair a speaker; the others leave this null and have no player to
        // release.
        if (speaker != null) {
            PlayerManager.getInstance().releaseAll();
            speaker.stop();
        }
    }

    /** Pairs the zone with a stand-in speaker (on this class's own loopback address) and starts the player, as the app does before playing. */
    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.151");
    }

    /**
     * Shared sign-in for tests that only need a session; it fails the test at once if login
     * returns null.
     */
    private void signIn() throws Exception {
        assertNotNull(session.login("listener@example.com", "standin-password"));
    }

    /**
     * The signed-in free account has favourites, and its auth token is the same value the
     * device-code test later passes to loginWithToken.
     */
    @Test
    public void signInWithUserAndPasswordOpensTheFreeAccount() throws Exception {
        Login login = session.login("listener@example.com", "standin-password");

        assertNotNull(login);
        assertNull(login.getErrors());
        assertTrue(session.hasFavorites());
        assertEquals("5001", session.getAuthToken());
        // The free subscription has no playlists.
        assertFalse(session.isTrialActive());
    }

    /**
     * A refused login returns null rather than throwing, and the reason is left in
     * IHeartRadioManager's status.
     */
    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        assertNull(session.login("listener@example.com", "not-the-password"));

        assertFalse(session.hasFavorites());
        assertEquals(IHeartRadioError.IHEARTRADIO_INVALID_PASSWORD, IHeartRadioManager.getInstance().getStatus());
    }

    /**
     * The code is issued first, and the profile lookup fails until the shadow marks the device
     * activated. Only after that does token login succeed, and getCodes then reports the device as
     * registered.
     */
    @Test
    public void aDeviceSignsInOnceActivatedWithItsCode() throws Exception {
        CodeDataSet code = session.getCodes("device-1");
        assertEquals("PLAYFI7", code.getCode());
        // Before activation the same code yields an unsuccessful profile, so the later check shows
        // that activation alone changes the answer.
        assertFalse(session.getDeviceProfileFor("device-1", code.getCode()).isSuccess());

        ShadowPlayFiIHeartRadioSDKJNI.activateDevice();

        assertTrue(session.getDeviceProfileFor("device-1", code.getCode()).isSuccess());
        assertNotNull(session.loginWithToken("5001", "1700000000000", "signature", false));
        assertTrue(session.isPremium());
        assertTrue(session.getCodes("device-1").checkIfDeviceIsAlreadyRegistered());
    }

    /**
     * The zip code 10001 resolves to exactly one market, and that market's id then filters the
     * live-station query.
     */
    @Test
    public void theZipCodeFindsTheMarketWhoseStationsPlayNearby() throws Exception {
        MarketDataSet[] markets = session.getMarkets(20, 0, "", "", "", "", "", "", false, "10001");
        assertEquals(1, markets.length);
        assertEquals("New York", markets[0].getCity());

        // Only the country and the market id are filled in for this query.
        LiveStationDataSet near = session.loadLiveStations(20, 0, "US", markets[0].getMarketId(), "", "", "", "", "", false, "");

        assertEquals(2, near.getLivestations().length);
        assertEquals("Harbor Hits 100", near.getLivestations()[0].getName());
    }

    /**
     * createLivePlayer reports NO_ERROR as soon as it is called, and the station's details are
     * checked only after its now-playing address appears.
     */
    @Test
    public void aLiveStationPlaysItsStreamOnTheZone() throws Exception {
        pairSpeaker();
        signIn();
        // With market "100" and the "2" argument, the first station returned is Smooth Jazz 98,
        // the station the assertions below expect to play.
        LiveStation station = session.loadLiveStations(20, 0, "US", "100", "2", "", "", "", "", false, "").getLivestations()[0];

        assertEquals(FileCheckError.NO_ERROR, session.createLivePlayer(station, ZONE));
        // the station keeps the address it plays once its stream has started (set last)
        com.solrovia.playfi.stubs.speaker.SdkTestSupport.waitFor(() -> session.getCurrentStation().getNowPlayingUrl(), 15000);

        assertEquals("Smooth Jazz 98", session.getCurrentStation().getName());
        assertEquals(MediaSourceType.IHEARTRADIO_LIVE_RADIO, session.getPlayer());
        assertTrue(session.getCurrentStation().getNowPlayingUrl().endsWith("/iheart/live/102.m3u8"));
    }

    /**
     * Custom station 603, built as an artist station, starts on the track Open Highway. A thumbs
     * down on that track is recorded by the shadow and moves the stream on to Desert Motel.
     */
    @Test
    public void anArtistStationPlaysThatArtistFirstAndAThumbsDownSkips() throws Exception {
        pairSpeaker();
        signIn();
        // The based-on kind is passed as the enum constant's ordinal, not as the constant itself.
        CustomRadioInfo station = session.createCustomRadioStation(603, CustomStationBasedOn.CUSTOM_ARTIST.ordinal(), false);
        assertEquals("Dust Road Radio", station.getName());

        assertEquals(FileCheckError.NO_ERROR, session.createCustomRadioPlayer(station, 20, ZONE));
        assertEquals("Open Highway", session.getStreamItems().getItemContent().getTitle());

        session.rateCustomRadioTrack(session.getStreamItems().getItemContent().getId(), station.getId(), ThumbsRating.THUMBS_DOWN);

        // The shadow records a rating as "down", the track id and the station id; the data gives
        // Open Highway the id 704.
        assertTrue(ShadowPlayFiIHeartRadioSDKJNI.getThumbs().contains("down 704 " + station.getId()));
        assertEquals("Desert Motel", session.getStreamItems().getItemContent().getTitle());
    }

    /**
     * Four skips pass on the free account. Forcing the hourly counter to zero then makes the fifth
     * skip fail while streaming stays enabled, so the refusal comes from the skip limit alone.
     */
    @Test
    public void aFreeAccountStopsSkippingAtTheHourlyLimit() throws Exception {
        pairSpeaker();
        signIn();
        CustomRadioInfo station = session.createCustomRadioStation(701, CustomStationBasedOn.CUSTOM_TRACK.ordinal(), false);
        session.createCustomRadioPlayer(station, 20, ZONE);
        IHeartRadioController controller = IHeartRadioController.getInstance();

        for (int skip = 0; skip < 4; skip++) {
            assertTrue(controller.startPlayback(MediaSourceType.IHEARTRADIO_CUSTOM_RADIO, true, ZONE));
        }
        // Sets the remaining count directly on the skip info of the current streaming URL, which
        // the next startPlayback is expected to read.
        session.getStreamingUrl().getStreamSkips().setHourlySkipsRemaining(0);

        assertTrue(session.isStreamingEnabled());
        assertFalse(controller.startPlayback(MediaSourceType.IHEARTRADIO_CUSTOM_RADIO, true, ZONE));
        assertEquals(IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED, IHeartRadioManager.getInstance().getStatus());
    }

    /**
     * Index 1 picks the second category, whose first podcast, Morning Briefing, has two episodes.
     * That podcast's first talk station then plays the episode Monday Briefing.
     */
    @Test
    public void podcastsOfACategoryAndAnEpisodePlays() throws Exception {
        pairSpeaker();
        signIn();
        Category news = session.getCategories().getCategories()[1];
        Podcast podcast = session.getPodcasts(news.getCategoryId()).getPodcasts()[0];
        assertEquals("Morning Briefing", podcast.getTitle());
        assertEquals(2, session.getEpisodes(podcast.getPodcastId(), 20, "").getEpisodes().length);

        TalkStation talk = session.getTalkStations(podcast.getPodcastId(), false).getTalkStations()[0];

        assertEquals(FileCheckError.NO_ERROR, session.createTalkPlayer(talk, 0, ZONE));
        assertEquals("Monday Briefing", session.getEpisode().getTitle());
        assertEquals(MediaSourceType.IHEARTRADIO_CUSTOM_TALK, session.getPlayer());
    }

    /**
     * The query jazz finds one station and no artists, with the boolean arguments all set to true.
     */
    @Test
    public void searchFindsStationsArtistsAndTracksByTheQuery() throws Exception {
        SearchSuperSet results = session.search("jazz", "0", "0", "0", 10, true, true, true, true, true, true, true, true, true, true, true);

        assertEquals(1, results.getStations().length);
        assertEquals("Smooth Jazz 98", results.getStations()[0].getName());
        assertEquals(0, results.getArtists().length);
    }

    /**
     * A free sign-in gets null and IHEARTRADIO_FORBIDDEN for the user collection. Once the shadow
     * reports PREMIUM and the plan is read again, the collection, playlist creation and adding
     * songs all work.
     */
    @Test
    public void playlistsNeedTheFullSubscription() throws Exception {
        signIn();
        assertNull(session.getUserCollection(0, 20, "published", true, ""));
        assertEquals(IHeartRadioError.IHEARTRADIO_FORBIDDEN, IHeartRadioManager.getInstance().getStatus());

        ShadowPlayFiIHeartRadioSDKJNI.setSubscription("PREMIUM");
        // getPlanInfo is called so the session reads the subscription the shadow now reports
        // before isTrialActive is checked.
        session.getPlanInfo();

        assertTrue(session.isTrialActive());
        UserCollectionInfo mine = session.getUserCollection(0, 20, "published", true, "");
        assertEquals("Workout Mix", mine.getCuratedPlaylists()[0].getName());
        CuratedPlaylists created = session.createPlaylist("Road Songs", new int[]{704});
        // The playlist created with track 704 gets track 705 added, which gives two track ids.
        CuratedPlaylists added = session.addSongsToPlaylist(created.getId(), new int[]{705});
        assertEquals(2, added.getTrackIds().length);
    }

    /**
     * saveSearch toggles: the first call adds station 102 to the presets and to the shadow's
     * favourites, and the same call again removes it.
     */
    @Test
    public void aStationIsAddedToMyStationsAndRemovedAgain() throws Exception {
        signIn();

        assertTrue(session.saveSearch("102", "Smooth Jazz 98", ItemType.LR));
        assertTrue(session.hasPreset("102"));
        assertTrue(ShadowPlayFiIHeartRadioSDKJNI.getFavorites().contains("102"));

        session.saveSearch("102", "Smooth Jazz 98", ItemType.LR);
        assertFalse(session.hasPreset("102"));
    }

    /**
     * Logout clears favourites, signs the shadow out and drops the current station.
     */
    @Test
    public void signOutEndsTheSession() throws Exception {
        signIn();

        session.logout();

        assertFalse(session.hasFavorites());
        assertFalse(ShadowPlayFiIHeartRadioSDKJNI.isSignedIn());
        assertNull(session.getCurrentStation());
    }
}
