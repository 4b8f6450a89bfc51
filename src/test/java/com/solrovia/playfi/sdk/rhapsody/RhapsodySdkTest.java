/*
 * Exercises RhapsodyService, the Napster client, against a Robolectric shadow of its native SDK.
 * It covers sign-in and its refusals, catalogue and library listings, library and playlist edits,
 * and queue and station playback to a loopback speaker. Each test starts with the shadow reset and
 * the service initialized for the SOLROVIA brand, and tearDown logs out, so no session carries
 * over between tests. Browsing calls need signIn first, because a signed-out service throws
 * NOT_LOGGEDIN; playback tests also pair a speaker and call notifyUpdate for the zone before
 * building a queue. Edits are checked either by listing again through the service or by reading
 * the shadow's own records.
 */
package com.solrovia.playfi.sdk.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRhapsodySDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Napster SDK path through RhapsodyService, against the native library's stand-in and its
 * data (stubs/data/rhapsody.json), playing to a paired stand-in speaker. RhapsodyService's method
 * names do not say what they do; each call is commented with the Napster request it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodySdkTest {

    /**
     * The single zone used for notifyUpdate, the queue calls and every player query.
     */
    private static final ZoneId ZONE = ZoneId.ZONE_0;

    /**
     * Both are singletons, so their state persists between tests except where setUp and tearDown
     * reset it.
     */
    private final RhapsodyService napster = RhapsodyService.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        // Reset happens before initialize, so the service starts against the shadow's initial
        // accounts, library and playlists; a test that calls setSubscribed(true) does so after
        // this point.
        ShadowPlayFiRhapsodySDKJNI.reset();
        // Called for every test, including tests that never sign in.
        napster.initialize(RuntimeEnvironment.getApplication(), Brand.SOLROVIA);
    }

    @After
    public void tearDown() {
        // sign out
        napster.logout();
        // Only tests that paired a speaker have players on it to release.
        if (speaker != null) {
            player.releaseAll();
            speaker.stop();
        }
        AudioStreamServer.stop();
    }

    /**
     * Signs in with the account and password the shadow holds; whether that account can stream
     * depends on setSubscribed having been called before this.
     */
    private void signIn() {
        napster.login(ShadowPlayFiRhapsodySDKJNI.getUsername(), ShadowPlayFiRhapsodySDKJNI.getPassword());
    }

    private void pairSpeaker() throws Exception {
        // notifyUpdate is called here so that the service knows about ZONE before any queue is
        // created for it.
        speaker = ServiceScreens.pairedSpeaker("127.0.0.155");
        // as RhapsodyActivity does for the zone it plays to
        napster.notifyUpdate(ZONE);
    }

    private String playing() {
        return player.getPlayableSong(ZONE) == null ? null : player.getPlayableSong(ZONE).getSongName();
    }

    /**
     * Posts, artists, albums, tracks, stations and playlists are all passed in as RhapsodyItem
     * arrays, and the names keep the service's order, so List.equals also checks their order.
     */
    private static List<String> names(RhapsodyItem[] items) {
        List<String> names = new ArrayList<>();
        for (RhapsodyItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Here the paging pair (0, 20) comes after the album id, while getLibraryAlbumsByArtist and
     * getLibraryAlbumTracks take their paging before the id.
     */
    private List<RhapsodyTrack> albumTracks(String albumId) {
        // album tracks
        return Arrays.asList(napster.getAlbumTracks(albumId, 0, 20).getTracks());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            // The right username with the wrong password, so the refusal comes from the password
            // alone.
            napster.login(ShadowPlayFiRhapsodySDKJNI.getUsername(), "not-the-password");
            fail("signed in with a wrong password");
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyErrorCode.PLAYFI_RAHPSODY_INCORRECT_PASSWORD, e.getErrorEnum());
        }
        // signed in?
        assertFalse(napster.isLoggedIn());
    }

    @Test
    public void theExpiredAccountIsSentToRenewAndGetsNoStream() throws Exception {
        pairSpeaker();
        signIn();

        // Without setSubscribed(true), login still succeeds, but the account is in the EXPIRED
        // state.
        assertTrue(napster.isLoggedIn());
        assertEquals("EXPIRED", napster.getUserDetails().getState());
        // streaming restricted: the renew-subscription screen
        assertTrue(napster.isStreamingAllowed());
        // Any result other than NO_ERROR passes this check; what matters next is that no audio
        // reaches the speaker.
        assertNotEquals(FileCheckError.NO_ERROR, napster.createQueue(albumTracks("alb.1"), 0, ZONE, false));
        // Checked at once rather than polled, because no stream should have started.
        assertEquals(0, speaker.audioBytes());
    }

    @Test
    public void featuredPostsAndAPost() {
        signIn();

        // There are two featured posts; asking by artist narrows them to art.2's single post.
        assertEquals(List.of("New This Week", "Road Songs"), names(napster.getPosts(0, 10).getPostses()));
        // an artist's posts
        assertEquals(List.of("Road Songs"), names(napster.getArtistPosts("art.2", 0, 10).getPostses()));
        RhapsodyPosts post = napster.getPost("post.1");
        // The post's content entry carries a media type and its text, which is returned verbatim
        // with its asterisks.
        assertEquals("WEB", post.getContent()[0].getMediaType());
        assertEquals("**Fresh** pop picks.", post.getContent()[0].getContent());
        // Besides its text, a post carries the albums it features.
        assertEquals("Harbor", post.getAlbums()[0].getName());
    }

    @Test
    public void popularAlbumsArtistsTracksAndNewReleases() {
        signIn();

        // top artists, top tracks, top albums
        assertEquals(List.of("Marlo Vance", "Dust Road", "The Ferrymen"), names(napster.getTopArtists(0, 10).getArtists()));
        assertEquals(List.of("Neon Skyline", "Iron Road", "Paper Boats"), names(napster.getTopTracks(0, 10).getTracks()));
        // Paging arguments (1, 1) are expected to return exactly one album, Mile Markers.
        assertEquals(List.of("Mile Markers"), names(napster.getTopAlbums(1, 1).getAlbums()));
        // new releases
        assertEquals(List.of("Harbor", "City Lights"), names(napster.getNewReleases(0, 10).getAlbums()));
    }

    @Test
    public void genresAndTheirContents() {
        signIn();
        // The first genre on the first page; its id drives the genre queries below, except top
        // albums, which uses the literal rock genre id.
        RhapsodyGenre pop = napster.getGenres(0, 10).getGenres()[0];
        assertEquals("Pop", pop.getName());
        // Subgenres come nested inside their parent genre object.
        assertEquals("Synth Pop", pop.getSubgenres()[0].getName());

        // genre stations, genre top albums, genre top tracks, genre posts
        assertEquals(List.of("Pop Hits Radio"), names(napster.getGenreStations(pop.getId(), 0, 10).getStations()));
        assertEquals(List.of("Mile Markers"), names(napster.getGenreTopAlbums("g.rock", 0, 10).getAlbums()));
        assertEquals(List.of("Neon Skyline", "Night Bus", "Paper Boats"), names(napster.getGenreTopTracks(pop.getId(), 0, 10).getTracks()));
        assertEquals(List.of("New This Week"), names(napster.getGenrePosts(pop.getId(), 0, 10).getPostses()));
    }

    @Test
    public void anArtistsPageAlbumAndSimilarArtists() {
        signIn();

        // discography, top tracks, similar artists
        assertEquals(List.of("Mile Markers"), names(napster.getArtistDiscography("art.2", 0, 10).getAlbums()));
        // art.2's top tracks, in rank order.
        assertEquals(List.of("Iron Road", "Desert Motel"), names(napster.getArtistTopTracks("art.2", 0, 10).getTracks()));
        // Similar artists come back as two separate lists, contemporaries and related, each read
        // here by index.
        RhapsodySimilarArtist similar = napster.getSimilarArtist("art.1");
        assertEquals("The Ferrymen", similar.getContemporaries()[0].getName());
        assertEquals("Dust Road", similar.getRelated()[0].getName());
        List<RhapsodyTrack> album = albumTracks("alb.1");
        // Index 1 is alb.1's second track, and it carries its own artist name.
        assertEquals("Night Bus", album.get(1).getName());
        assertEquals("Marlo Vance", album.get(1).getArtistName());
    }

    @Test
    public void searchFiltersOnTheQuery() {
        signIn();

        // track, artist and album search
        assertEquals(List.of("Iron Road"), names(napster.searchTracks("road", 0, 10).getTracks()));
        assertEquals(List.of("Dust Road"), names(napster.searchArtists("dust", 0, 10).getArtists()));
        assertEquals(List.of("City Lights"), names(napster.searchAlbums("city", 0, 10).getAlbums()));
        // A query with no match returns an empty array rather than null.
        assertEquals(0, napster.searchTracks("zzz", 0, 10).getTracks().length);
    }

    @Test
    public void myMusicAndItsChanges() {
        signIn();
        // library albums, artists, tracks, favorite tracks, stations
        assertEquals(List.of("Mile Markers"), names(napster.getLibraryAlbums(0, 10).getAlbums()));
        assertEquals(List.of("Dust Road"), names(napster.getLibraryArtists(0, 10).getArtists()));
        assertEquals(List.of("Iron Road"), names(napster.getLibraryTracks(0, 10).getTracks()));
        assertEquals(List.of("Neon Skyline"), names(napster.getFavoriteTracks(0, 10).getTracks()));
        assertEquals(List.of("Rock Roads Radio"), names(napster.getLibraryStations(0, 10).getStations()));
        // the library's albums of an artist, and its tracks of an album
        assertEquals(List.of("Mile Markers"), names(napster.getLibraryAlbumsByArtist(0, 10, "art.2").getAlbums()));
        // The library copy of alb.2 has two tracks; for these library calls the paging comes
        // before the id.
        assertEquals(2, napster.getLibraryAlbumTracks(0, 10, "alb.2").getTracks().length);

        // Each edit returns true on success; all six are applied in turn and then checked together
        // through fresh listings and the shadow.
        assertTrue(napster.addAlbumToLibrary("alb.1"));        // add an album to the library
        assertTrue(napster.removeAlbumFromLibrary("alb.2"));  // remove an album from the library
        assertTrue(napster.addTrackToFavorites("tra.2"));       // add a favorite track
        assertTrue(napster.removeTrackFromFavorites("tra.1"));       // remove a favorite track
        assertTrue(napster.addTrackToLibrary("tra.4"));   // add a track to the library
        assertTrue(napster.addStationToLibrary("sas.10"));  // add a station to the library

        // Before the edits the library held Mile Markers; after adding alb.1 and removing alb.2
        // only City Lights remains, so alb.2 is Mile Markers and alb.1 is City Lights.
        assertEquals(List.of("City Lights"), names(napster.getLibraryAlbums(0, 10).getAlbums()));
        // Favourites go from Neon Skyline to Night Bus, after adding tra.2 and removing tra.1.
        assertEquals(List.of("Night Bus"), names(napster.getFavoriteTracks(0, 10).getTracks()));
        // Adding tra.4 appends Desert Motel after the existing Iron Road.
        assertEquals(List.of("Iron Road", "Desert Motel"), names(napster.getLibraryTracks(0, 10).getTracks()));
        // Library stations are checked by id in the shadow's records, with the new sas.10 after
        // the existing sas.20.
        assertEquals(List.of("sas.20", "sas.10"), ShadowPlayFiRhapsodySDKJNI.getLibrary("stations"));
    }

    @Test
    public void playlistsCreateEditAddAndDelete() {
        signIn();
        RhapsodyPlaylist gym = napster.createPlaylist("Gym");                 // create
        // The id of the new playlist is what every later playlist call takes.
        String id = gym.getId();

        // addTrackToPlaylist takes the playlist id first, while addAlbumToPlaylist on the next
        // line takes the album id first.
        assertTrue(napster.addTrackToPlaylist(id, "tra.5"));               // add a track
        assertTrue(napster.addAlbumToPlaylist("alb.1", id));                          // add an album
        // The album's tracks, tra.1 then tra.2, are appended after the track that was already
        // there.
        assertEquals(List.of("tra.5", "tra.1", "tra.2"), ShadowPlayFiRhapsodySDKJNI.getPlaylistTracks(id));
        // The reorder takes the complete new order of ids, not a single move.
        assertTrue(napster.reorderPlaylistTracks(id, new String[]{"tra.2", "tra.5", "tra.1"}));   // reorder
        // Removal needs both the position and the id: after the reorder, tra.5 sits at index 1 of
        // [tra.2, tra.5, tra.1], which leaves [tra.2, tra.1].
        assertTrue(napster.removeTrackFromPlaylist(1, id, "tra.5"));          // remove the track at 1
        assertTrue(napster.renamePlaylist(id, "Gym Mix"));                     // rename
        assertEquals(List.of("tra.2", "tra.1"), ShadowPlayFiRhapsodySDKJNI.getPlaylistTracks(id));
        // The renamed playlist is listed after the existing Road Trip.
        assertEquals(List.of("Road Trip", "Gym Mix"), names(napster.getLibraryPlaylists(0, 10).getPlaylists()));
        try {
            // Index 5 is past the two remaining tracks and tra.5 is already gone, so this call
            // throws REMOVE_TRACK_FAILED.
            napster.removeTrackFromPlaylist(5, id, "tra.5");
            fail("removed a track that is not there");
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyErrorCode.PLAYFI_RHAPSODY_REMOVE_TRACK_FAILED, e.getErrorEnum());
        }

        assertTrue(napster.deletePlaylist(id));                                // delete
        // After the delete, only the playlist that existed before the test remains.
        assertEquals(List.of("Road Trip"), names(napster.getLibraryPlaylists(0, 10).getPlaylists()));
    }

    @Test
    public void anAlbumPlaysOnTheSpeakerAndItsStartIsReported() throws Exception {
        // Set before signIn so that the account logs in subscribed.
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        pairSpeaker();
        signIn();
        // Expected to be false for the subscribed account, whereas the expired-account test
        // expects it to be true.
        assertFalse(napster.isStreamingAllowed());

        // Queues alb.1's tracks starting at index 0 on ZONE.
        assertEquals(FileCheckError.NO_ERROR, napster.createQueue(albumTracks("alb.1"), 0, ZONE, false));

        assertEquals(MediaSourceType.RHAPSODY_TRACK, player.getSourceKind(ZONE));
        assertEquals("Neon Skyline", playing());
        assertEquals("tra.1", napster.getCurrentTrack().getId());
        // Both of alb.1's tracks are queued, with tra.1, Neon Skyline, current.
        assertEquals(2, napster.getQueueTracks().getTracks().length);
        assertTrue(SdkTestSupport.idleUntil(() -> AudioStreamServer.getRequests().contains("/napster/tra.1.aac"), 15000));
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        // The start event reaches the shadow only after playback is under way, so it is polled for
        // as well.
        assertTrue(SdkTestSupport.idleUntil(() -> ShadowPlayFiRhapsodySDKJNI.getPlayEvents().contains("start tra.1"), 15000));
    }

    @Test
    public void aStationPlaysWithThumbsUntilTheSkipLimit() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        pairSpeaker();
        signIn();
        // The first station of the pop genre; createStationQueue takes the station object itself.
        RhapsodyStation pop = napster.getGenreStations("g.pop", 0, 10).getStations()[0];
        assertTrue(napster.isPremiumRadio(pop.getId()));

        assertEquals(FileCheckError.NO_ERROR, napster.createStationQueue(pop, ZONE));

        assertEquals(MediaSourceType.RHAPSODY_RADIO, player.getSourceKind(ZONE));
        assertEquals("Neon Skyline", playing());
        // Thumbs are sent with the id of the station now playing, as read back from the service.
        String stationId = napster.getCurrentStation().getId();
        assertTrue(napster.thumbUp("tra.1", stationId));       // thumb up
        assertTrue(napster.isThumbedUp("tra.1"));
        // The shadow records each thumb as its direction, the track id and the station id.
        assertEquals(List.of("up tra.1 " + stationId), ShadowPlayFiRhapsodySDKJNI.getThumbs());

        // thumbs down skip the track, until the account's skip limit (2) is used up
        int thumbsDown = 0;
        // The loop stops at 10 so that a missing skip limit fails the test instead of looping
        // forever, and it reads the current track anew on each pass because a thumb down skips to
        // the next track.
        try {
            while (thumbsDown < 10) {
                napster.thumbDown(napster.getCurrentTrack().getId(), stationId);
                thumbsDown++;
            }
            fail("no skip limit");
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyErrorCode.SKIP_LIMIT_REACHED, e.getErrorEnum());
        }
        // Requires only that at least one thumb down went through before the limit threw.
        assertTrue(thumbsDown >= 1);
        // The track that is current when the limit is hit is reported as thumbed down.
        assertTrue(napster.isThumbedDown(napster.getCurrentTrack().getId()));
    }

    @Test
    public void signOutEndsTheSession() {
        signIn();
        assertTrue(napster.isLoggedIn());

        napster.logout();

        assertFalse(napster.isLoggedIn());
        try {
            // After logout, browsing throws NOT_LOGGEDIN rather than returning empty results.
            napster.getGenres(0, 10);
            fail("browsed after signing out");
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyErrorCode.PLAYFI_RHAPSODY_NOT_LOGGEDIN, e.getErrorEnum());
        }
    }
}
