/*
 * Drives TuneInManager the way the screens do: browsing, a show profile, search, favorites,
 * playback and initialization, checking what each call returns. Every test starts from a reset JNI
 * shadow and a cleared callback result, then initializes the manager with the application context.
 * Playback tests first pair a LoopbackSpeaker and then wait for its audio byte count to rise,
 * while the request logs of TuneInPlaylistServer and AudioStreamServer show which playlist and
 * stream files were fetched. The find helper browses a URL afresh and picks a child by title, so
 * tests work on Child objects the SDK returned rather than ones built by hand.
 */
package com.solrovia.playfi.sdk.tunein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.TuneInPlaylistServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTuneInSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The TuneIn SDK path as the screens use it (TuneInManager), against the native library's
 * stand-in (stubs/data/tunein.json) and its loopback playlists, playing to a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInSdkTest {

    /**
     * Every playback test sends to this one zone.
     */
    private static final ZoneId ZONE = ZoneId.ZONE_0;

    /**
     * Both managers come from getInstance; the clearing in setUp happens before initialize so that
     * each test begins from those reset states.
     */
    private final TuneInManager tuneIn = TuneInManager.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    /**
     * Stays null unless a test calls pairSpeaker; tearDown uses that null to skip releasing
     * players and stopping a speaker that was never paired.
     */
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        // The shadow and the last callback result are cleared before initialize runs, so the
        // result it records belongs to this test.
        ShadowPlayFiTuneInSDKJNI.reset();
        TuneInCallbackManager.getInstance().clearResult();
        // as TuneInActivity starts the SDK
        tuneIn.initialize(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        if (speaker != null) {
            player.releaseAll();
            speaker.stop();
        }
        // Both servers are stopped whether or not the test used them.
        TuneInPlaylistServer.stop();
        AudioStreamServer.stop();
    }

    private void pairSpeaker() throws Exception {
        // Pairs through ServiceScreens as the screens would, and keeps the speaker so tearDown can
        // stop it.
        speaker = ServiceScreens.pairedSpeaker("127.0.0.61");
    }

    /**
     * Keeps array order, so assertEquals on the returned list checks order as well as membership.
     */
    private static List<String> titles(Child[] children) {
        List<String> titles = new ArrayList<>();
        for (Child child : children) {
            titles.add(child.getTitle());
        }
        return titles;
    }

    /**
     * Searches every item's children in order and returns the first exact title match; a miss
     * fails the test with both names instead of returning null.
     */
    private Child find(String url, String title) throws TuneInException {
        for (Item item : tuneIn.browse(url, TuneInConstants.TuneInRequestType.BROWSE).getBrowseDataSet().getItems()) {
            for (Child child : item.getChilds()) {
                if (child.getTitle().equals(title)) {
                    return child;
                }
            }
        }
        throw new AssertionError("no " + title + " under " + url);
    }

    @Test
    public void browseTheTreeAndItsMorePage() throws Exception {
        // An empty URL browses the root, and the first item's children are the top-level
        // categories.
        Item[] root = tuneIn.browse("", TuneInConstants.TuneInRequestType.BROWSE).getBrowseDataSet().getItems();
        assertEquals(List.of("Local Radio", "Music", "Talk", "Podcasts"), titles(root[0].getChilds()));

        // Index 1 is "Music", as the assertion above shows.
        Child music = root[0].getChilds()[1];
        // The default behaviour is checked to be Browse before getActionUrl("Browse") is used to
        // open the category.
        assertEquals("Browse", music.getBehaviors().getDefaultBehaviourActionString());
        Item stations = tuneIn.browse(music.getActionUrl("Browse"), TuneInConstants.TuneInRequestType.BROWSE).getBrowseDataSet().getItems()[0];
        assertEquals(List.of("Loopback Jazz 24", "Harbour FM", "Silent Signal"), titles(stations.getChilds()));

        // A MORE request on the pivot's More URL fills getMoreDataSet, not the browse data set,
        // and it holds the one station left off the first page.
        CommonDataSet more = tuneIn.browse(stations.getPivots().getMore().getUrl(), TuneInConstants.TuneInRequestType.MORE);
        assertEquals(List.of("Late Jazz Lounge"), titles(more.getMoreDataSet().getChilds()));
    }

    @Test
    public void aProfileShowsItsEpisodes() throws Exception {
        Child show = find("podcasts", "Stand-in Stories");

        // A PROFILE request fills both a profile data set with the show's title and a browse data
        // set whose first item lists the episodes.
        CommonDataSet profile = tuneIn.browse(show.getActionUrl("Profile"), TuneInConstants.TuneInRequestType.PROFILE);

        assertEquals("Stand-in Stories", profile.getProfileDataSet().getTitle());
        assertEquals(List.of("Stories: The Lighthouse", "Stories: The Harbour"),
                titles(profile.getBrowseDataSet().getItems()[0].getChilds()));
    }

    @Test
    public void searchFiltersOnTheQueryAndPromptsWhenNothingMatches() throws Exception {
        // "jazz" matches stations from both the first page and the More page, whatever their case;
        // "polka" matches nothing and gives exactly one item of type Prompt rather than an empty
        // array.
        assertEquals(List.of("Loopback Jazz 24", "Late Jazz Lounge"), titles(tuneIn.search("jazz", false).getItems()[0].getChilds()));

        Item[] none = tuneIn.search("polka", false).getItems();
        assertEquals(1, none.length);
        assertEquals("Prompt", none[0].getType());
    }

    @Test
    public void addAndRemoveAFavoriteGroupsItByType() throws Exception {
        Child jazz = find("music", "Loopback Jazz 24");
        Child show = find("podcasts", "Stand-in Stories");
        // Precondition: the station is not saved before the test adds it.
        assertFalse(tuneIn.isStationSaved(jazz.getGuideId()));

        // Only the sign of the returned value is checked; a positive value means it was added.
        assertTrue(tuneIn.addToFavorites(jazz) > 0);
        assertTrue(tuneIn.addToFavorites(show) > 0);

        assertTrue(tuneIn.isStationSaved(jazz.getGuideId()));
        // getBrowseData returns the favorites grouped into items titled by type, so the podcast
        // show appears under a "Podcasts" section.
        Item[] favorites = tuneIn.getBrowseData().getItems();
        List<String> sections = new ArrayList<>();
        for (Item item : favorites) {
            sections.add(item.getTitle());
        }
        assertTrue(sections.contains("Podcasts"));

        tuneIn.removeFavorite(jazz.getGuideId());
        tuneIn.removeFavorite(show.getGuideId());

        assertFalse(tuneIn.isStationSaved(jazz.getGuideId()));
        // Once both favorites are removed, no section is left, so empty groups are not kept.
        assertEquals(0, tuneIn.getBrowseData().getItems().length);
    }

    @Test
    public void aStationPlaysItsResolvedPlaylistAndJoinsTheRecents() throws Exception {
        pairSpeaker();
        Child jazz = find("music", "Loopback Jazz 24");

        // playChild resolves the station's playlist and starts streaming to the paired speaker in
        // zone 0.
        assertEquals(FileCheckError.NO_ERROR, tuneIn.playChild(jazz, ZONE));

        // The now-playing primary id and the current child both carry the station's guide id.
        assertEquals("s1001", tuneIn.getNowPlayingDetails().getPrimaryId());
        assertEquals("s1001", tuneIn.getCurrentChild().getGuideId());
        // The m3u was fetched from the playlist server; the stream itself is checked only after
        // audio has reached the speaker.
        assertTrue(TuneInPlaylistServer.getRequests().contains("/tunein/jazz24.m3u"));
        // Waits up to 15 s for the speaker to receive any audio bytes.
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        assertTrue(AudioStreamServer.getRequests().contains("/tunein/jazz24.wav"));
        List<String> recents = new ArrayList<>();
        // Collects the recents' guide ids so the played station can be looked up by id.
        for (Child child : tuneIn.getRecent().getChildren()) {
            recents.add(child.getGuideId());
        }
        assertTrue(recents.contains("s1001"));
    }

    @Test
    public void aPodcastEpisodePlaysFromItsPlsPlaylist() throws Exception {
        pairSpeaker();
        // The "episodes_p2001" URL lists the show's episodes directly, without going through its
        // profile.
        Child episode = find("episodes_p2001", "Stories: The Harbour");

        assertEquals(FileCheckError.NO_ERROR, tuneIn.playChild(episode, ZONE));

        // For an episode, the secondary id is the episode's guide id and the header title is the
        // show's title.
        assertEquals("t3002", tuneIn.getNowPlaying().getSecondaryId());
        assertEquals("Stand-in Stories", tuneIn.getNowPlaying().getHeaderTitle());
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        assertTrue(AudioStreamServer.getRequests().contains("/tunein/story2.wav"));
    }

    @Test
    public void aStationWithoutMediaEndPointsIsNotPlayed() throws Exception {
        pairSpeaker();
        Child gone = find("music", "Silent Signal");
        // With guide id s9999 the station has no media end points, so playChild returns
        // INVALID_URL before any playlist is requested or any audio is sent.
        gone.setGuideId("s9999");

        assertEquals(FileCheckError.INVALID_URL, tuneIn.playChild(gone, ZONE));

        assertEquals(0, speaker.audioBytes());
        assertTrue(TuneInPlaylistServer.getRequests().isEmpty());
    }

    @Test
    public void aPlaylistBehindTwoRedirectsIsRead() throws Exception {
        // Port 0 asks for a free port on the loopback address; a backlog of 0 leaves the system
        // default.
        com.sun.net.httpserver.HttpServer hops = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer routes by longest path prefix, so "/second", which has no context of its own,
        // falls to "/". The chain is /first → /second → the jazz24 playlist: two 302 redirects.
        hops.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", TuneInPlaylistServer.url("/tunein/jazz24.m3u"));
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        hops.createContext("/first", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + hops.getAddress().getPort() + "/second");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        hops.start();
        try {
            // getStreamUrls follows both redirects and parses the m3u, returning its single stream
            // URL.
            List<String> urls = TuneInPlaylistParser.getStreamUrls("http://127.0.0.1:" + hops.getAddress().getPort() + "/first");

            assertEquals(1, urls.size());
            assertTrue(urls.get(0).endsWith("/tunein/jazz24.wav"));
        } finally {
            // Stops at once, inside finally, so a failed assertion does not leave the server
            // running.
            hops.stop(0);
        }
    }

    @Test
    public void aSpeakerOfAnotherBrandIsNotSupported() {
        // no partner speaker: the SDK refuses and tells the screens why
        assertFalse(tuneIn.initialize(RuntimeEnvironment.getApplication(), null));

        // Reads the last result recorded on TuneInCallbackManager after the second initialize;
        // setUp's own initialize ran under the same conditions.
        assertEquals(TuneInErrorCode.PARTNER_NOT_SUPPORTED, TuneInCallbackManager.getInstance().getLastResult());
    }
}
