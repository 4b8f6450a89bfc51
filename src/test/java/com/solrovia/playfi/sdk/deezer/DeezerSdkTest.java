package com.solrovia.playfi.sdk.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.stubs.services.DeezerServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDeezerSDKJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Deezer SDK path as the screens use it (DeezerFacade), against the Deezer API stand-in on
 * loopback (DeezerServer) and the native session's stand-in, both answering from
 * stubs/data/deezer.json.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerSdkTest {

    /**
     * The first declared zone, used only as the target of radio playback.
     */
    private static final ZoneId ZONE = ZoneId.values()[0];

    private DeezerFacade deezer;

    @Before
    public void setUp() {
        // Reset before the server starts and the facade initializes, so native state recorded by
        // the previous test is gone.
        ShadowPlayFiDeezerSDKJNI.reset();
        DeezerServer.start();
        // The facade is a singleton shared across tests; the logout in tearDown is what clears its
        // session.
        deezer = DeezerFacade.getInstance();
        deezer.initialize(RuntimeEnvironment.getApplication(), Brand.SOLROVIA);
    }

    @After
    public void tearDown() {
        // Runs after every test, including ones that never signed in, so isLoggedIn starts false
        // for the next test on the same singleton.
        deezer.logout(new android.app.Activity());
        DeezerServer.stop();
    }

    private void signIn() {
        // Fails at once on a null login, so later assertions never run without a session.
        assertNotNull(deezer.login("listener@example.com", "standin-password"));
    }

    @Test
    public void signInFetchesTheUserOfTheToken() {
        LoginData login = deezer.login("listener@example.com", "standin-password");

        assertEquals("dz-standin-token", login.getAccessToken());
        assertTrue(deezer.isLoggedIn());
        assertEquals("listener@example.com", deezer.getUsername());
        // The token from login is then used to fetch the user, so user/me appears among the
        // recorded requests.
        assertTrue(DeezerServer.getRequests().contains("GET user/me"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            deezer.login("listener@example.com", "not-the-password");
            fail("signed in with a wrong password");
        } catch (DeezerException e) {
            // A refused login surfaces as a DeezerException carrying the invalid-credential code
            // rather than as a null result, and the facade stays signed out.
            assertEquals(DeezerError.PLAYFI_DEEZER_INVALID_CREDENTIAL, e.getErrorEnum());
        }
        assertFalse(deezer.isLoggedIn());
    }

    @Test
    public void aFreeAccountIsTheOneTheUpgradeScreenIsShownFor() {
        signIn();
        // The sign-in screen shows the time-limit (upgrade) screen unless the status is 2.
        assertEquals(0, deezer.getUserStatus());

        // Changing the status on the server only shows after a new sign-in, so the test signs in
        // again before reading 2.
        DeezerServer.setUserStatus(2);
        signIn();
        assertEquals(2, deezer.getUserStatus());
    }

    @Test
    public void exploreChartsAndRadioChannelsAnswerFromTheCatalogue() {
        signIn();

        // Editorials are checked by position: the second one is Jazz.
        assertEquals("Jazz", deezer.getEditorials().get(1).getEditorialTitle());
        AlbumDataSet charts = deezer.getNewReleases(0);
        assertEquals("Mile Markers", charts.getAlbums().get(0).getAlbumTitle());
        TrackDataSet top = deezer.getTopTracks(0, 20);
        assertEquals(3, top.getTotal());
        RadioCategory jazz = deezer.getRadioCategories().get(0);
        assertEquals("Jazz Radio", jazz.getListOfRadios().get(0).getRadioTitle());
    }

    @Test
    public void myPlaylistsAreSplitIntoLovedMineAndFriends() throws Exception {
        signIn();

        // One call returns three groups: the loved-tracks playlist on its own, then lists of the
        // user's own and friends' playlists.
        FavoritePlaylistDataSet playlists = deezer.getFavoritePlaylists();

        assertEquals("Loved Tracks", playlists.getFavoritePlaylist().getPlaylistTitle());
        assertEquals("Morning Jazz", playlists.getMyPlaylists().get(0).getPlaylistTitle());
        assertEquals("Road Trip Mix", playlists.getFriendsPlaylists().get(0).getPlaylistTitle());
    }

    @Test
    public void anArtistsPageAndSimilarArtists() {
        signIn();

        assertEquals("Ella Marsh", deezer.getArtistById(301).getArtistName());
        assertEquals("Early Light", deezer.getChartAlbums(301, 0).getAlbums().get(0).getAlbumTitle());
        assertEquals("The Norwood Trio", deezer.getSimilarArtists(301, 0).getArtists().get(0).getArtistName());
    }

    @Test
    public void searchFiltersOnTheQueryAndIsKeptInTheHistory() throws Exception {
        signIn();

        TrackDataSet tracks = deezer.searchTracks("marsh", 0);
        // Two matches for "marsh" show that the query is applied rather than the whole track list
        // returned.
        assertEquals(2, tracks.getTracks().size());
        // Saving the term with its category as text is what later appears in getQueueItems.
        deezer.setPreference("marsh", String.valueOf(SearchCategory.TRACKS));
        // the history is written on a thread of its own
        com.solrovia.playfi.stubs.speaker.SdkTestSupport.waitFor(() -> deezer.getQueueItems().isEmpty() ? null : true, 15000);

        // The first history entry is the term just saved.
        assertEquals("marsh", deezer.getQueueItems().get(0).getTerm());
    }

    @Test
    public void aFavouriteIsAddedAndRemoved() throws Exception {
        signIn();

        assertTrue(deezer.addToFavorites(402, DeezerContentType.ALBUM));
        assertTrue(DeezerServer.getFavorites("albums").contains(402L));
        // containsInCollection reads the collection back, confirming the add beyond the server's
        // own record.
        assertTrue(deezer.containsInCollection(402, DeezerContentType.ALBUM));

        assertTrue(deezer.removeFromFavorites(402, DeezerContentType.ALBUM));
        assertFalse(DeezerServer.getFavorites("albums").contains(402L));
    }

    @Test
    public void aTrackIsAddedToAPlaylist() {
        signIn();

        // Track id comes first, then playlist id, as the server check on playlist 502 shows.
        assertTrue(deezer.addTrackToPlaylist(2004, 502));

        assertTrue(DeezerServer.getPlaylistTracks(502).contains(2004L));
    }

    @Test
    public void aRadioAsksForItsStreamButThePlaceholderSecretCannotOpenIt() throws Exception {
        signIn();
        // The first radio of the first category; its id 601 appears in the stream request checked
        // below.
        Radio radio = deezer.getRadioCategories().get(0).getListOfRadios().get(0);

        // The app secret is a placeholder, so the encrypted stream address cannot be read and
        // nothing is handed to the speaker.
        assertEquals(FileCheckError.INVALID_URL, deezer.playRadio(radio, ZONE));
        // The stream address was fetched even though playback failed, so the failure comes after
        // the request.
        assertTrue(DeezerServer.getRequests().contains("GET streaming/radio/601/track/2002"));
    }

    @Test
    public void signOutForgetsTheSession() {
        signIn();

        // logout returns true here; tearDown then logs out again on an already signed-out facade.
        assertTrue(deezer.logout(new android.app.Activity()));

        assertFalse(deezer.isLoggedIn());
    }
}
