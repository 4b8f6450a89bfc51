/*
 * Exercises TidalManager under Robolectric against ShadowPlayFiTidalSDKJNI, a local
 * TidalAuthServer and a LoopbackSpeaker. setUp resets the shadow and clears the
 * TidalSessionManager singleton, then initialises the shared manager with the default brand.
 * tearDown signs out only if still signed in, stops the auth server, releases players and stops
 * the speaker if one was paired, and finally stops the audio stream server. Most tests sign in
 * with the shadow's username and password, while the authorization tests start TidalAuthServer,
 * read a code from its redirect and pass that code to the same authorize method. The subscription
 * tier is set on the shadow before sign-in, and playback tests check the stream requests the
 * shadow recorded and the audio bytes the speaker received.
 */
package com.solrovia.playfi.sdk.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.TidalAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTidalSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The TIDAL SDK path as the screens use it (TidalManager), against the native library's stand-in,
 * its authorization page and its data (stubs/data/tidal.json).
 */
@RunWith(RobolectricTestRunner.class)
public class TidalSdkTest {

    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private TidalManager tidal;
    /**
     * Null unless pairSpeaker ran in this test.
     */
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        ShadowPlayFiTidalSDKJNI.reset();
        // The session singleton holds the subscription error that
        // anUnpaidAccountIsRefusedPlaybackAndHighQuality waits for; clearing it stops an earlier
        // test's value from satisfying that wait.
        TidalSessionManager.getInstance().clear();
        tidal = TidalManager.getInstance();
        tidal.initialize(RuntimeEnvironment.getApplication(), BrandDefaults.DEFAULT_BRAND);
    }

    @After
    public void tearDown() throws Exception {
        // Skips logout in tests that end signed out, such as the refused sign-ins and
        // signOutForgetsTheAccount.
        if (tidal.isLoggedIn()) {
            tidal.logout();
        }
        // Stopped in every test, including those that never started it.
        TidalAuthServer.stop();
        if (speaker != null) {
            PlayerManager.getInstance().releaseAll();
            speaker.stop();
        }
        // Also stopped in every test, whether or not playback ran.
        AudioStreamServer.stop();
    }

    /** Pairs the stand-in speaker with the zone TIDAL plays to. */
    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker(LoopbackSpeaker.ADDRESS);
    }

    private LoginData signIn() throws TidalException {
        // authorize takes username and password here. The authorization-page tests call it with a
        // code and a refresh token instead.
        return tidal.authorize(ShadowPlayFiTidalSDKJNI.getUsername(), ShadowPlayFiTidalSDKJNI.getPassword());
    }

    /** Loads the authorization URL as the sign-in WebView does and reads the code from the redirect. */
    private static String codeFromAuthorizationPage(String authUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(authUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        assertTrue(redirect.startsWith("app://player.example/tidal/"));
        // Takes the text between the first '=' and the first '&'. For example, a redirect ending
        // in "?code=abc&state=x" yields "abc". The redirect must contain an '=' followed later by
        // an '&', otherwise substring throws.
        return redirect.substring(redirect.indexOf("=") + 1, redirect.indexOf('&'));
    }

    private static List<String> titles(Track[] tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /**
     * A separate overload is needed because Album exposes getName, while Track and Playlist use
     * getTitle.
     */
    private static List<String> titles(Album[] albums) {
        List<String> titles = new ArrayList<>();
        for (Album album : albums) {
            titles.add(album.getName());
        }
        return titles;
    }

    private static List<String> titles(Playlist[] playlists) {
        List<String> titles = new ArrayList<>();
        for (Playlist playlist : playlists) {
            titles.add(playlist.getTitle());
        }
        return titles;
    }

    @Test
    public void signInThroughTheAuthorizationPage() throws Exception {
        TidalAuthServer.start();
        String authUrl = tidal.getAuthUrl(BrandDefaults.DEFAULT_BRAND);
        // The URL carries a PKCE challenge using the S256 method.
        assertTrue(authUrl.contains("code_challenge_method=S256"));

        // The code read from the redirect is exchanged together with the manager's current refresh
        // token.
        LoginData login = tidal.authorize(codeFromAuthorizationPage(authUrl), tidal.getRefreshToken());

        assertTrue(tidal.isLoggedIn());
        assertEquals("listener@example.com", tidal.getUserName());
        assertEquals("3000001", tidal.getUserId());
        assertNotNull(login.getRefreshToken());
    }

    @Test
    public void aRefusedAuthorizationIsNotSignedIn() throws Exception {
        TidalAuthServer.start();
        // The server still redirects with a code, so the refusal only surfaces when authorize
        // exchanges that code.
        TidalAuthServer.setRefused(true);
        String code = codeFromAuthorizationPage(tidal.getAuthUrl(BrandDefaults.DEFAULT_BRAND));
        try {
            // Passes an empty refresh token alongside the refused code.
            tidal.authorize(code, "");
            fail("signed in with a refused authorization");
        } catch (TidalException e) {
            assertEquals(TidalErrorCode.PLAYFI_TIDAL_INVALID_AUTH_CODE, e.getErrorEnum());
        }
        assertFalse(tidal.isLoggedIn());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            tidal.authorize(ShadowPlayFiTidalSDKJNI.getUsername(), "not-the-password");
            fail("signed in with a wrong password");
        } catch (TidalException e) {
            assertEquals(TidalErrorCode.PLAYFI_TIDAL_USERNAME_OR_PASSWORD_INCORRECT, e.getErrorEnum());
        }
        assertFalse(tidal.isLoggedIn());
    }

    @Test
    public void theStoredRefreshTokenSignsInAgain() throws Exception {
        signIn();
        String refreshToken = tidal.getRefreshToken();
        assertFalse(refreshToken.isEmpty());

        // getLogin signs in again from the stored refresh token and returns the same token.
        LoginData again = tidal.getLogin();

        assertTrue(tidal.isLoggedIn());
        assertEquals(refreshToken, again.getRefreshToken());
    }

    @Test
    public void signingInAgainKeepsThePickedLowerQuality() throws Exception {
        // The "hifi" tier allows qualities above LOW. Here HIGH is picked, below the LOSSLESS that
        // aSubscriberPlaysAnAlbumInLossless sets.
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        signIn();
        assertTrue(tidal.setStreamQuality(AudioQuality.HIGH));

        // A second sign-in keeps the HIGH choice.
        tidal.getLogin();

        assertEquals(AudioQuality.HIGH, tidal.getStreamQuality());
    }

    @Test
    public void anUnpaidAccountIsRefusedPlaybackAndHighQuality() throws Exception {
        pairSpeaker();
        signIn();
        // Without setSubscription the account's quality is LOW, and asking for LOSSLESS returns
        // false.
        assertEquals(AudioQuality.LOW, tidal.getSettings());
        assertFalse(tidal.setStreamQuality(AudioQuality.LOSSLESS));

        List<Track> tracks = Arrays.asList(tidal.getAlbumTracks(7001L, 0, 20).getTracks());
        // Playback starts from the first track, at index 0.
        FileCheckError result = tidal.playTracks(tracks, 0, ZONE);

        assertNotEquals(FileCheckError.NO_ERROR, result);
        // The subscription error reaches the session asynchronously, so the test idles for up to
        // 15000 ms until getSession reports it.
        assertTrue(SdkTestSupport.idleUntil(() -> TidalSessionManager.getInstance().getSession() == TidalErrorCode.PLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION, 15000));
        // Nothing was streamed: the shadow saw no stream requests and the speaker received no
        // bytes.
        assertTrue(ShadowPlayFiTidalSDKJNI.getStreamRequests().isEmpty());
        assertEquals(0, speaker.audioBytes());
    }

    @Test
    public void aSubscriberPlaysAnAlbumInLossless() throws Exception {
        pairSpeaker();
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        signIn();
        assertTrue(tidal.setStreamQuality(AudioQuality.LOSSLESS));

        List<Track> tracks = Arrays.asList(tidal.getAlbumTracks(7001L, 0, 20).getTracks());
        // Start index 1 selects the second album track. The album order is Slack Tide, Harbor
        // Lights, Spring Tide, so Harbor Lights plays.
        assertEquals(FileCheckError.NO_ERROR, tidal.playTracks(tracks, 1, ZONE));

        assertEquals("Harbor Lights", tidal.getCurrentTrack().getTitle());
        assertEquals(1, tidal.getCurrentIndex());
        // Each stream request is recorded as "trackId:QUALITY". Only the started track is
        // requested, and at LOSSLESS.
        assertEquals(Arrays.asList("90002:LOSSLESS"), ShadowPlayFiTidalSDKJNI.getStreamRequests());
        // Audio reaches the speaker asynchronously, so the test idles until bytes arrive.
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
    }

    @Test
    public void aSubscriberPlaysAPlaylistAndATrackRadio() throws Exception {
        pairSpeaker();
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        signIn();

        // Playlist tracks sorted ascending by their position in the playlist.
        TrackResultSet playlist = tidal.getPlaylistTracks("pl-field", SortOrder.ASC, TrackSortField.INDEX, 0, 50);
        assertEquals(FileCheckError.NO_ERROR, tidal.playTracks(Arrays.asList(playlist.getTracks()), 0, ZONE));
        assertEquals("Rust", tidal.getCurrentTrack().getTitle());

        // Container tracks for track 90001 are the track radio: three tracks, played below from
        // index 2, Spring Tide.
        TrackResultSet radio = tidal.getContainerTracks(90001, 0, 50);
        assertEquals(Arrays.asList("Harbor Lights", "Rust", "Spring Tide"), titles(radio.getTracks()));
        assertEquals(FileCheckError.NO_ERROR, tidal.playTracks(Arrays.asList(radio.getTracks()), 2, ZONE));
        assertEquals("Spring Tide", tidal.getCurrentTrack().getTitle());
    }

    @Test
    public void exploreWhatsNewRisingDiscoveryGenresAndMoods() throws Exception {
        signIn();

        // The "What's new" list has two entries, the first named "New".
        assertEquals("New", tidal.getWhatsNew().getGenres()[0].getName());
        assertEquals(2, tidal.getWhatsNew().getGenres().length);
        // The same "new" path returns different lists for RISING, DISCOVERY and FEATURED.
        assertEquals(Arrays.asList("Rust and Wheat"), titles(tidal.getAlbums("new", ExploreCategory.RISING, 0, 20).getAlbums()));
        assertEquals(Arrays.asList("Low Water Mark"), titles(tidal.getTracks("new", ExploreCategory.DISCOVERY, 0, 20).getTracks()));
        assertEquals(Arrays.asList("Low Water", "Rust and Wheat"), titles(tidal.getAlbums("new", ExploreCategory.FEATURED, 0, 20).getAlbums()));

        Genre[] genres = tidal.loadGenres(ExploreCategory.GENRE, 0, 20).getGenres();
        // The second genre, Folk, supplies the path used to list its playlists.
        assertEquals("Folk", genres[1].getName());
        assertEquals(Arrays.asList("Field Recordings"), titles(tidal.getPlaylists(genres[1].getPath(), ExploreCategory.GENRE, 0, 20).getPlaylists()));
        Genre mood = tidal.loadGenres(ExploreCategory.MOODS, 0, 20).getGenres()[0];
        assertEquals(Arrays.asList("Coastal Calm"), titles(tidal.getPlaylists(mood.getPath(), ExploreCategory.MOODS, 0, 20).getPlaylists()));
    }

    @Test
    public void myCollection() throws Exception {
        signIn();

        // fetchSorted is overloaded by sort-field type: ArtistSortField, AlbumSortField,
        // TrackSortField and SortOrder2 select artists, albums, tracks and playlists respectively.
        assertEquals("Copper Fields", tidal.fetchSorted(SortOrder.ASC, ArtistSortField.NAME, SortDirection.ALL, 20, 0).getArtists()[0].getName());
        assertEquals(Arrays.asList("Rust and Wheat"), titles(tidal.fetchSorted(SortOrder.ASC, AlbumSortField.NAME, SortDirection.ALL, 20, 0).getAlbums()));
        assertEquals(Arrays.asList("Slack Tide"), titles(tidal.fetchSorted(SortOrder.ASC, TrackSortField.NAME, SortDirection.ALL, 20, 0).getTracks()));
        assertEquals(Arrays.asList("Coastal Calm", "My Mix"), titles(tidal.fetchSorted(SortOrder.ASC, SortOrder2.NAME, SortDirection.ALL, 20, 0).getPlaylists()));
        // Without SortDirection.ALL the playlist list narrows from two entries to My Mix alone.
        assertEquals(Arrays.asList("My Mix"), titles(tidal.fetchSorted(SortOrder.ASC, SortOrder2.NAME, 20, 0).getPlaylists()));
    }

    @Test
    public void anAlbumAndAnArtistPage() throws Exception {
        signIn();

        assertEquals(Arrays.asList("Slack Tide", "Harbor Lights", "Spring Tide"), titles(tidal.getAlbumTracks(7001L, 0, 20).getTracks()));
        // Arguments (1, 1) return only the second track, Harbor Lights, so they act as an offset
        // followed by a count.
        assertEquals(Arrays.asList("Harbor Lights"), titles(tidal.getAlbumTracks(7001L, 1, 1).getTracks()));
        assertEquals(Arrays.asList("Tide Tables"), titles(tidal.getArtistAlbums(501L, AlbumFilterType.ALBUMS, 20, 0).getAlbums()));
        assertEquals(Arrays.asList("Low Water"), titles(tidal.getArtistAlbums(501L, AlbumFilterType.EPS_AND_SINGLES, 20, 0).getAlbums()));
        // Artist 501 has no compilations, so this returns an empty array rather than null.
        assertEquals(0, tidal.getArtistAlbums(501L, AlbumFilterType.COMPILATIONS, 20, 0).getAlbums().length);
        assertEquals(4, tidal.getArtistTracks(501L, 20, 0).getTracks().length);
    }

    @Test
    public void playlistsCreateEditAddToAndDelete() throws Exception {
        signIn();

        // Creating a playlist returns its uuid and first eTag. Each edit below returns the next
        // eTag, which the following edit passes on.
        Playlist created = tidal.createPlaylist("Road Trip", "");
        // Inserts track 90005 at index 0.
        String etag = tidal.addTrackToPlaylist(created.getUuid(), 90005, 0, created.getETag());
        etag = tidal.addAlbumToPlaylist(7002L, created.getUuid(), etag);
        etag = tidal.addPlaylistToPlaylist("pl-field", created.getUuid(), etag);
        // Moves the track at index 0 to index 3.
        etag = tidal.moveTrackInPlaylist(created.getUuid(), 0, 3, etag);
        etag = tidal.removePlaylistTrack(created.getUuid(), 0, etag);
        // Renaming takes a title and a description (a single space here), and returns a boolean
        // rather than a new eTag.
        assertTrue(tidal.renamePlaylist(created.getUuid(), "Long Road Trip", " "));

        Playlist playlist = tidal.getPlaylist(created.getUuid());
        assertEquals("Long Road Trip", playlist.getTitle());
        TrackResultSet tracks = tidal.getPlaylistTracks(created.getUuid(), SortOrder.ASC, TrackSortField.INDEX, 0, 50);
        assertEquals(Arrays.asList("Rust", "Wheat in the Wind", "Rust"), titles(tracks.getTracks()));

        try {
            // The eTag from removePlaylistTrack predates the rename, so deleting with it fails
            // with a precondition error.
            tidal.deletePlaylist(created.getUuid(), etag);
            fail("deleted with an outdated eTag");
        } catch (TidalException e) {
            assertEquals(TidalErrorCode.TIDAL_REQ_PRECONDITION_FAILED, e.getErrorEnum());
        }
        // The eTag read back with getPlaylistTracks after the rename is current, so deletion
        // succeeds.
        assertTrue(tidal.deletePlaylist(created.getUuid(), tracks.getETag()));
        // With Road Trip deleted, only My Mix remains.
        assertEquals(Arrays.asList("My Mix"), titles(tidal.getPlaylists(SortOrder.ASC, SortOrder2.NAME, 0, 20).getPlaylists()));
    }

    @Test
    public void favouritesAddAndRemove() throws Exception {
        signIn();

        assertFalse(tidal.isFavoriteTrack(90004));
        assertTrue(tidal.addFavoriteTrack(90004));
        assertTrue(tidal.isFavoriteTrack(90004));
        // After 90004 is added, the favourite tracks list holds two tracks.
        assertEquals(2, tidal.getFavoriteTracks(SortOrder.ASC, TrackSortField.NAME, SortDirection.ALL, 0, 50).getTracks().length);
        assertTrue(tidal.removeFavoriteTrack(90004));

        assertTrue(tidal.addFavoriteAlbum(7001L));
        assertTrue(tidal.isFavoriteAlbum(7001L));
        assertTrue(tidal.removeFavoriteAlbum(7001L));
        assertFalse(tidal.isFavoriteAlbum(7001L));

        assertTrue(tidal.addFavoriteArtist(501L));
        assertTrue(tidal.isFavoriteArtist(501L));
        assertTrue(tidal.removeFavoriteArtist(501L));

        // pl-coast is a favourite from the start; pl-field is added afterwards.
        assertTrue(tidal.isPlaylistFavorite("pl-coast"));
        assertTrue(tidal.removePlaylistFromFavorites("pl-coast"));
        assertFalse(tidal.isPlaylistFavorite("pl-coast"));
        assertTrue(tidal.addPlaylistToFavorites("pl-field"));
    }

    @Test
    public void searchWithPredictions() throws Exception {
        signIn();

        // A single prediction query returns tracks, albums and artists. "tide" matches no artist.
        SearchAutoCompleteResultSet predictions = tidal.searchAutoComplete("tide", 0, 10);
        assertEquals(Arrays.asList("Slack Tide", "Spring Tide"), titles(predictions.getTrackResultSet().getTracks()));
        assertEquals(Arrays.asList("Tide Tables"), titles(predictions.getAlbumResultSet().getAlbums()));
        assertEquals(0, predictions.getArtistResultSet().getArtists().length);

        assertEquals("Copper Fields", tidal.searchArtists("copper", 0, 20).getArtists()[0].getName());
        assertEquals(Arrays.asList("Wheat in the Wind"), titles(tidal.searchTracks("wheat", 0, 20).getTracks()));
        assertEquals(Arrays.asList("Coastal Calm"), titles(tidal.searchPlaylists("coast", 0, 20).getPlaylists()));
    }

    @Test
    public void trackCredits() throws Exception {
        signIn();

        // Credits for track 90001, the same track whose radio is played above.
        Contributor[] credits = tidal.getContributors(90001, 20, 0).getContributors();

        assertEquals(2, credits.length);
        assertEquals("Mara Quay", credits[0].getName());
        assertEquals("Producer", credits[1].getRole());
    }

    @Test
    public void signOutForgetsTheAccount() throws Exception {
        signIn();

        tidal.logout();

        assertFalse(tidal.isLoggedIn());
        // Logout clears the stored refresh token to an empty string.
        assertEquals("", tidal.getRefreshToken());
        try {
            // Any catalogue call after logout throws PLAYFI_TIDAL_NOT_LOGGEDIN.
            tidal.searchTracks("tide", 0, 20);
            fail("searched while signed out");
        } catch (TidalException e) {
            assertEquals(TidalErrorCode.PLAYFI_TIDAL_NOT_LOGGEDIN, e.getErrorEnum());
        }
    }
}
