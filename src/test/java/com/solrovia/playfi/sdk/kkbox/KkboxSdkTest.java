/*
 * Exercises KkboxManager's sign-in, browsing, search, station and playback calls, with the native
 * layer answered by ShadowPlayFiKKBoxSDKJNI and the consent page served by KkboxAuthServer.
 * Sign-in takes one of two paths: signIn passes the shadow's own authorization code straight to
 * loginWithCode, while consent follows the page's 302 redirect and codeOf cuts the code out of the
 * callback address. The account status the shadow reports decides whether playback is allowed, so
 * the playing tests set that status before signing in. The auth server is shared by the whole
 * class and is stopped once, after the last test.
 */
package com.solrovia.playfi.sdk.kkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.KkboxAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiKKBoxSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * The KKBOX SDK path as the screens use it (KkboxManager), against the native library's stand-in
 * and its data (stubs/data/kkbox.json).
 */
@RunWith(RobolectricTestRunner.class)
public class KkboxSdkTest {

    /**
     * Zone used by the tests that play tracks or stations.
     */
    private static final ZoneId ZONE = ZoneId.values()[0];

    private KkboxManager kkbox;
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        // Resets the shadow's static state, including an account status an earlier test raised to
        // premium.
        ShadowPlayFiKKBoxSDKJNI.reset();
        kkbox = KkboxManager.getInstance();
        // Re-initialises the singleton manager with the application context before each test.
        kkbox.init(RuntimeEnvironment.getApplication(), "com.solrovia.playfi");
    }

    @After
    public void tearDown() {
        // Only the playing tests set a speaker.
        if (speaker != null) {
            PlayerManager.getInstance().releaseAll();
            speaker.stop();
        }
    }

    /** Pairs the zone with a stand-in speaker (on this class's own loopback address) and starts the player, as the app does before playing. */
    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.152");
    }

    /**
     * Skips the consent page and signs in with the code the shadow expects, so the account status
     * is whatever the shadow holds at that moment.
     */
    private LoginDataSet signIn() throws KKBoxException {
        return kkbox.loginWithCode(ShadowPlayFiKKBoxSDKJNI.getAuthCode());
    }

    /** Opens the authorization page as WebViewLoginFragment does and returns the address it redirects to. */
    private String consent() throws Exception {
        // The callback URI is URL-encoded because it travels inside the page address, and "12345"
        // is the state the redirect must echo back.
        String page = kkbox.resolveUrl(URLEncoder.encode("kk://" + PlayfiAppCredentials.CALLBACK_HOST, "utf-8"), "12345");
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String callback = connection.getHeaderField("Location");
        connection.disconnect();
        assertTrue(callback.startsWith("kk://" + PlayfiAppCredentials.CALLBACK_HOST + "?"));
        return callback;
    }

    /** The code as KKBoxWebViewClient takes it from the callback address. */
    private static String codeOf(String callback) {
        return callback.substring(callback.indexOf("=") + 1, callback.indexOf('&'));
    }

    /**
     * Stops the shared auth server once, after every test in the class has run.
     */
    @AfterClass
    public static void stopPage() {
        KkboxAuthServer.stop();
    }

    /**
     * Follows the full consent path: the state 12345 comes back in the callback, and the code
     * taken from it signs into an account the shadow reports as KKBOX_EXPIRED by default.
     */
    @Test
    public void theAuthorizationPageLeadsToTheAccountWhoseTrialIsOver() throws Exception {
        String callback = consent();
        assertTrue(callback.endsWith("&state=12345"));

        LoginDataSet login = kkbox.loginWithCode(codeOf(callback));

        assertEquals("kkbox-standin-token", login.getAccessToken());
        assertEquals(PlayfiAppCredentials.AccountType.KKBOX_EXPIRED, login.getAccountStatusEnum());
        assertEquals("Stand-in Listener", kkbox.getUsername());
    }

    /**
     * With the server set to refuse, the callback carries error=access_denied, and whatever codeOf
     * extracts from it is rejected by loginWithCode with PLAYFI_KKBOX_REQ_ERROR_UNAUTH.
     */
    @Test
    public void aRefusedAuthorizationReachesItsError() throws Exception {
        KkboxAuthServer.setRefused(true);
        String callback = consent();
        assertTrue(callback.contains("error=access_denied"));
        try {
            kkbox.loginWithCode(codeOf(callback));
            fail("signed in without consent");
        } catch (KKBoxException e) {
            assertEquals(KkboxErrorCode.PLAYFI_KKBOX_REQ_ERROR_UNAUTH, e.getErrorEnum());
        }
    }

    /**
     * A wrong code surfaces as a KKBoxException carrying the unauthorised error, not as a null
     * result.
     */
    @Test
    public void aWrongAuthorizationCodeIsRefused() {
        try {
            kkbox.loginWithCode("not-the-code");
            fail("signed in with a wrong code");
        } catch (KKBoxException e) {
            assertEquals(KkboxErrorCode.PLAYFI_KKBOX_REQ_ERROR_UNAUTH, e.getErrorEnum());
        }
    }

    /**
     * The ids ca-1 and pl-4 come from the shadow's data, and each call's first result is checked
     * against that data.
     */
    @Test
    public void featuredCategoriesChartsAndStationsBrowse() throws Exception {
        signIn();

        assertEquals("Jazz", kkbox.getNewReleaseCategories(20, 0).getCategories()[0].getTitle());
        PlaylistDataSet jazz = kkbox.getPlaylistsByQuery("ca-1", 20, 0);
        assertEquals("Easy Jazz", jazz.getPlaylists()[0].getTitle());
        assertEquals(2, kkbox.getTracksByPlaylist("pl-4", 20, 0).getTracks().length);
        assertEquals("Rock", kkbox.getCategories(20, 0).getCategories()[0].getTitle());
        assertEquals("KKBOX Chart", kkbox.getAllPlaylists().getPlaylists()[0].getTitle());
    }

    @Test
    public void searchFiltersOnTheKeyword() throws Exception {
        signIn();

        // The search type is passed as the ordinal of SearchType.ALL inside an int array. The
        // keyword dust matches two tracks and the artist Dust Road, but no playlist.
        SearchDataSet results = kkbox.search("dust", new int[]{PlayfiAppCredentials.SearchType.ALL.ordinal()}, 20, 0);

        assertEquals(2, results.getTrackDataSet().getTracks().length);
        assertEquals("Dust Road", results.getArtistDataSet().getArtists()[0].getName());
        assertEquals(0, results.getPlaylistDataSet().getPlaylists().length);
    }

    /**
     * The default expired account gets a result other than NO_ERROR from startTracks, even with a
     * paired speaker.
     */
    @Test
    public void theExpiredAccountGetsNoStream() throws Exception {
        pairSpeaker();
        signIn();
        List<Track> tracks = Arrays.asList(kkbox.getTracksByTag("al-1", 20, 0).getTracks());

        assertNotEquals(FileCheckError.NO_ERROR, kkbox.startTracks(tracks, 0, true, ZONE, false));
    }

    @Test
    public void aPaidAccountPlaysTheTracksOnTheZone() throws Exception {
        // The status is raised before signIn, so the sign-in picks up the premium status.
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        pairSpeaker();
        signIn();
        List<Track> tracks = Arrays.asList(kkbox.getTracksByTag("al-1", 20, 0).getTracks());

        assertEquals(FileCheckError.NO_ERROR, kkbox.startTracks(tracks, 0, true, ZONE, false));

        assertEquals("Sunrise Walk", kkbox.getTrack().getName());
    }

    /**
     * refreshLogin is expected to reuse what the earlier sign-in saved and to restore the same
     * token and username.
     */
    @Test
    public void theSavedRefreshTokenSignsInAgain() throws Exception {
        signIn();

        LoginDataSet again = kkbox.refreshLogin();

        assertEquals("kkbox-standin-token", again.getAccessToken());
        assertEquals("Stand-in Listener", kkbox.getUsername());
    }

    /**
     * The favourite ids from the paged result name the genre Jazz, whose first station is then
     * added. That station is reported as saved, listed as the only saved station, and then
     * removed.
     */
    @Test
    public void genreStationsAndAFavouriteStation() throws Exception {
        signIn();
        // getStationPage hands its two numbers on in swapped positions (as shipped), so (0, 20)
        // asks the service for offset 0, limit 20.
        KkboxStationSelection radio = kkbox.getPagedResult(0, 20);
        assertEquals("Road Trip Mood", radio.getStationData().getStations()[0].getName());
        assertEquals(Arrays.asList("Jazz"), radio.getFavoriteIds());
        Station jazz = kkbox.getStationData("Jazz").getStations()[0];
        assertEquals("Jazz Station", jazz.getName());

        assertTrue(kkbox.addStation(jazz.getId(), jazz.getName(), jazz.getCategory()));
        assertTrue(kkbox.isStationSaved(jazz.getId()));
        assertEquals(1, kkbox.getStations().getStations().length);

        assertTrue(kkbox.removeStation(jazz.getId()));
        assertFalse(kkbox.isStationSaved(jazz.getId()));
    }

    /**
     * The same station is refused for the expired account and plays once the status is raised to
     * premium and the test signs in again.
     */
    @Test
    public void aStationPlaysOnlyForAPaidAccount() throws Exception {
        pairSpeaker();
        signIn();
        Station jazz = kkbox.getStationData(kkbox.getPagedResult(0, 20).getFavoriteIds().get(0)).getStations()[0];
        assertNotEquals(FileCheckError.NO_ERROR, kkbox.playStation(jazz, ZONE));

        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        // Signs in again so the session reflects the status just set, since the earlier sign-in
        // happened under the expired status.
        signIn();
        assertEquals(FileCheckError.NO_ERROR, kkbox.playStation(jazz, ZONE));
        assertEquals("Jazz Station", kkbox.getStation().getName());
    }

    /**
     * logout turns isLoggedIn from true to false.
     */
    @Test
    public void signOutForgetsTheSession() throws Exception {
        signIn();
        assertTrue(kkbox.isLoggedIn());

        kkbox.logout();

        assertFalse(kkbox.isLoggedIn());
    }
}
