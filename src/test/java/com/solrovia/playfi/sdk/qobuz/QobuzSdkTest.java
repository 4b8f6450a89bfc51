/*
 * Exercises QobuzService as the screens use it, with its native layer replaced by the
 * ShadowPlayFiQobuzSDKJNI shadow: sign-in, browsing, playlist editing, favourites, purchases and
 * search, then playback on a paired loopback speaker. setUp resets the shadow and initialises the
 * shared service before each test. tearDown logs out, releases the player and speaker only when a
 * test paired one, and stops AudioStreamServer. Values that show up only after a call returns,
 * such as playback reports and search history, are polled through waitFor.
 */
package com.solrovia.playfi.sdk.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiQobuzSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Qobuz SDK path as the screens use it (QobuzService), against the native library's stand-in
 * and its data (stubs/data/qobuz.json).
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzSdkTest {

    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private QobuzService qobuz;
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        // The shadow is reset before the service is initialised against it, so a subscription,
        // playlist edit or report from an earlier test does not reach this one.
        ShadowPlayFiQobuzSDKJNI.reset();
        qobuz = QobuzService.getInstance();
        qobuz.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        qobuz.logout();
        // speaker stays null in tests that never call pairSpeaker, and those have no player to
        // release.
        if (speaker != null) {
            PlayerManager.getInstance().releaseAll();
            speaker.stop();
        }
        AudioStreamServer.stop();
    }

    /** Pairs the zone with a stand-in speaker (on this class's own loopback address) and starts the player, as the app does before playing. */
    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.153");
    }

    /** The album's tracks as the album screen queues them (FavoriteQueueController): with the ALBUM content type. */
    private List<Track> albumTracks(String albumId) throws Exception {
        // Reads the first page, offset 0 and at most 20 tracks; Arrays.asList gives a fixed-size
        // view of the array, and callers copy it into an ArrayList before playTracks.
        List<Track> tracks = Arrays.asList(qobuz.getAlbumDetails(albumId, 0, 20).getTrackDataSet().getItems());
        for (Track track : tracks) {
            track.setContentTypeString(ContentType2.ALBUM.getValue());
        }
        return tracks;
    }

    private UserLogin signIn() throws QobuzException {
        // The credentials come from the shadow, so sign-in matches the account its data holds.
        return qobuz.login(ShadowPlayFiQobuzSDKJNI.getUsername(), ShadowPlayFiQobuzSDKJNI.getPassword(), "YOUR_QOBUZ_APP_ID");
    }

    private static List<String> titles(Album[] albums) {
        List<String> titles = new ArrayList<>();
        for (Album album : albums) {
            titles.add(album.getTitle());
        }
        return titles;
    }

    private static List<String> names(Playlist[] playlists) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        return names;
    }

    /**
     * Polls up to 300 times, 50 ms apart (about 15 s), and returns the first value that is neither
     * null nor Boolean.FALSE. After that it calls once more and returns that value as it is,
     * possibly null or false, so the caller's assertion fails instead of the wait throwing; a
     * check that turns true on its third call returns after about 100 ms.
     */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 300; i++) {
            T result = value.call();
            // Any non-null value other than Boolean.FALSE counts as ready, so a callable that
            // wants to keep waiting must return null, as the history lookup below does.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        return value.call();
    }

    @Test
    public void signInAndSignOut() throws Exception {
        UserLogin login = signIn();

        assertTrue(qobuz.isLoggedIn());
        // The user id and the credential label are those of the shadow's free account.
        assertEquals("2000001", qobuz.getUserId());
        assertEquals("Free account", login.getUserDetails().getCredential().getLabel());

        qobuz.logout();
        assertFalse(qobuz.isLoggedIn());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            qobuz.login(ShadowPlayFiQobuzSDKJNI.getUsername(), "not-the-password", "YOUR_QOBUZ_APP_ID");
            fail("signed in with a wrong password");
        } catch (QobuzException e) {
            // The failure arrives as a QobuzException carrying the unauthorised error, and the
            // service stays signed out.
            assertEquals(QobuzError.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH, e.getErrorEnum());
        }
        assertFalse(qobuz.isLoggedIn());
    }

    @Test
    public void discoverAndRecommendedAlbums() throws Exception {
        signIn();

        DiscoverDataSet discover = qobuz.getDiscover(0, 20);
        assertEquals(Arrays.asList("String Dawn"), titles(discover.getNewReleaseDataSet().getItems()));
        assertEquals(Arrays.asList("String Dawn", "Late Lines"), titles(discover.getBestSellersDataSet().getItems()));
        assertEquals(Arrays.asList("Strings at Dawn", "City After Dark"), names(discover.getMostFeaturedPlaylistDataSet().getItems()));
        assertEquals(Arrays.asList("Late Lines"),
                titles(qobuz.getFeaturedAlbumCollection(QobuzTypes.FeaturedAlbumType.FEATURED_ALBUM_MOST_STREAMED, 0, 20).getItems()));
    }

    @Test
    public void albumAndArtistPages() throws Exception {
        signIn();

        AlbumDetails album = qobuz.getAlbumDetails("al-1", 0, 20);
        assertEquals(3, album.getTrackDataSet().getItems().length);
        Track first = album.getTrackDataSet().getItems()[0];
        assertEquals("First Light", first.getSongName());
        assertEquals("String Dawn", first.getAlbumName());
        assertEquals("Aurora Quartet", first.getArtistName());
        // Offset 1 skips the first of the album's three tracks, leaving 2.
        assertEquals(2, qobuz.getAlbumDetails("al-1", 1, 20).getTrackDataSet().getItems().length);

        assertEquals(Arrays.asList("Late Lines"), titles(qobuz.getArtistDetails("ar-2", 0, 20).getAlbumDataSet().getItems()));
    }

    @Test
    public void playlistsCreateEditAddAndRemove() throws Exception {
        signIn();

        assertEquals(Arrays.asList("Strings at Dawn", "City After Dark"),
                names(qobuz.getFeaturedPlaylists(QobuzTypes.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS, "", 0, 20).getItems()));
        assertEquals(Arrays.asList("City After Dark", "My Favourites Mix"),
                names(qobuz.getUserPlaylists("", "", QobuzTypes.SortOrder.ORDER_ASCENDING, 0, 20).getPlaylistDataSet().getItems()));

        // The new playlist's id is taken from the returned object, and every later edit uses it.
        Playlist created = qobuz.createPlaylist("Road Trip", "", true, false, "1004", "");
        assertEquals("Road Trip", created.getName());
        String id = created.getID();
        qobuz.updatePlaylist(id, "Long Road Trip", "", true, false, null);
        qobuz.getPlaylist(id, "1001");
        qobuz.addAlbumToPlaylist(id, "al-2");

        // The rename must show here, and the calls above must leave four tracks in the playlist.
        Playlist playlist = qobuz.getPlaylistWithExtras(id, QobuzTypes.PlaylistExtra.EXTRA_TRACKS, 0, 50);
        assertEquals("Long Road Trip", playlist.getName());
        Track[] tracks = playlist.getTrackDataSet().getItems();
        assertEquals(4, tracks.length);

        // Entries are moved by playlist-track id, not track id; the list is read again before the
        // second move so the id at index 2 matches the order left by the first move.
        assertTrue(qobuz.moveTrackInPlaylist(id, tracks[0].getPlaylistTrackID()));
        assertTrue(qobuz.updateTrackPosition(id, qobuz.getPlaylistWithExtras(id, QobuzTypes.PlaylistExtra.EXTRA_TRACKS, 0, 50)
                .getTrackDataSet().getItems()[2].getPlaylistTrackID(), "0"));
        Track[] edited = qobuz.getPlaylistWithExtras(id, QobuzTypes.PlaylistExtra.EXTRA_TRACKS, 0, 50).getTrackDataSet().getItems();
        // After the two moves the first three entries, by track id, must be 1005, 1001 and 1004.
        assertEquals(Arrays.asList(1005L, 1001L, 1004L), Arrays.asList(edited[0].getID(), edited[1].getID(), edited[2].getID()));

        assertTrue(qobuz.removePlaylist(id));
        // Checked by name, since the removed playlist's id is not looked up again.
        assertFalse(names(qobuz.getUserPlaylists("", "", QobuzTypes.SortOrder.ORDER_ASCENDING, 0, 20).getPlaylistDataSet().getItems())
                .contains("Long Road Trip"));
    }

    @Test
    public void subscribeToAPlaylist() throws Exception {
        signIn();

        // addFavoriteArtist on "pl-1" fails at first, succeeds after addFavoriteTrack on the same
        // id, and fails again after deleteFavoriteTrack.
        assertFalse(qobuz.addFavoriteArtist("pl-1"));
        assertTrue(qobuz.addFavoriteTrack("pl-1"));
        assertTrue(qobuz.addFavoriteArtist("pl-1"));
        assertTrue(qobuz.deleteFavoriteTrack("pl-1"));
        assertFalse(qobuz.addFavoriteArtist("pl-1"));
    }

    @Test
    public void favouritesAddAndRemove() throws Exception {
        signIn();

        assertEquals(Arrays.asList("Late Lines"), titles(qobuz.getFavoriteAlbums(0, 20).getItems()));
        assertEquals("Aurora Quartet", qobuz.getFavoriteArtists(0, 20).getItems()[0].getName());
        assertEquals(1, qobuz.getFavoriteTracks(0, 20).getItems().length);

        // The favourite track count goes from 1 to 2 after createFavorite, and isFavorite follows
        // both create and remove.
        assertTrue(qobuz.createFavorite("1004", QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS));
        assertTrue(qobuz.isFavorite("1004", QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS));
        assertEquals(2, qobuz.getFavoriteTracks(0, 20).getItems().length);
        assertTrue(qobuz.removeFavorite("1004", QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS));
        assertFalse(qobuz.isFavorite("1004", QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS));
    }

    @Test
    public void purchases() throws Exception {
        signIn();

        // The same call returns albums or tracks depending on the search scope.
        assertEquals(Arrays.asList("String Dawn"),
                titles(qobuz.getUserPurchases("", "", false, QobuzTypes.SearchScope.ALBUMS, 0, 20).getAlbumDataSet().getItems()));
        assertEquals("Night Lines",
                qobuz.getUserPurchases("", "", false, QobuzTypes.SearchScope.TRACKS, 0, 20).getTrackDataSet().getItems()[0].getTitle());
    }

    @Test
    public void searchSuggestionsAndHistory() throws Exception {
        signIn();

        SearchDataSet results = qobuz.getSearchDataSet("night", 0, 20);
        assertEquals("Night Lines", results.getTrackDataSet().getItems()[0].getTitle());
        assertEquals("Night Tram", results.getArtistDataSet().getItems()[0].getName());
        // "night" matches a track and an artist but no album, and the album set comes back as an
        // empty array, not null.
        assertEquals(0, results.getAlbumDataSet().getItems().length);

        AutoComplete[] suggestions = qobuz.autoComplete("dawn", 0, 10).getAutocomplete();
        assertEquals("String Dawn", suggestions[0].getLabel());

        // The query is stored under the user id, and the history is then polled: the callable
        // returns null until the list has entries.
        qobuz.storeString("dawn", qobuz.getUserId());
        List<AutoComplete> history = waitFor(() -> {
            List<AutoComplete> list = qobuz.getAutoComplete(qobuz.getUserId());
            return list != null && !list.isEmpty() ? list : null;
        });
        assertEquals("dawn", history.get(0).getLabel());
    }

    @Test
    public void anUnpaidAccountPlaysRestrictedSamples() throws Exception {
        // Quality is asked for before sign-in; after signing in with the free account it reads CD.
        qobuz.setStreamingQuality(StreamingQualityEnum.HIGH_RES_96);
        pairSpeaker();
        signIn();
        assertEquals(StreamingQualityEnum.CD, qobuz.getStreamingQuality());

        List<Track> tracks = albumTracks("al-1");
        FileCheckError result = qobuz.playTracks(new ArrayList<>(tracks), 0, true, false, ZONE);

        assertEquals(FileCheckError.NO_ERROR, result);
        assertNotNull(qobuz.getCurrentTrack());
        // The free account gets the sample file for track 1001, and the session reports the
        // playback restriction.
        assertTrue(qobuz.getCurrentTrack().getSongURI().endsWith("1001-sample.mp3"));
        assertEquals(QobuzError.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION, QobuzSessionManager.getInstance().getSession());
        // The start report is polled instead of checked once.
        assertTrue(waitFor(() -> ShadowPlayFiQobuzSDKJNI.getReports().contains("start:1001")));
    }

    @Test
    public void signingOutAfterAPauseReportsTheTimePlayed() throws Exception {
        AudioStreamServer.setSeconds(30);
        pairSpeaker();
        signIn();
        assertEquals(FileCheckError.NO_ERROR, qobuz.playTracks(new ArrayList<>(albumTracks("al-1")), 0, true, false, ZONE));
        // Waits until the zone's duration reads at least 3 before pausing.
        assertTrue(waitFor(() -> PlayerManager.getInstance().getDuration(ZONE) >= 3));
        PlayerManager.getInstance().pause(ZONE);
        // Runs the tasks queued on the main looper, so work posted by the pause is done before
        // logout.
        shadowOf(Looper.getMainLooper()).idle();
        qobuz.logout();

        // Logout should leave a report of the form "end:1001:" followed by the seconds played; for
        // "end:1001:4", substring(9) skips the 9-character prefix and leaves "4", which passes the
        // check of at least 3.
        String end = waitFor(() -> ShadowPlayFiQobuzSDKJNI.getReports().stream().filter(r -> r.startsWith("end:1001:")).findFirst().orElse(null));
        // The report itself serves as the failure message.
        assertTrue(end, Integer.parseInt(end.substring(9)) >= 3);
    }

    @Test
    public void aSubscriberPlaysHiResStreams() throws Exception {
        // The subscription is set on the shadow before sign-in, and unlike the free-account test,
        // quality is set only after it.
        ShadowPlayFiQobuzSDKJNI.setSubscription("studio");
        pairSpeaker();
        signIn();
        qobuz.setStreamingQuality(StreamingQualityEnum.HIGH_RES_192);

        List<Track> tracks = albumTracks("al-1");
        // Start index 1 picks the album's second track.
        assertEquals(FileCheckError.NO_ERROR, qobuz.playTracks(new ArrayList<>(tracks), 1, true, false, ZONE));

        Track playing = qobuz.getCurrentTrack();
        assertEquals("Pizzicato Morning", playing.getSongName());
        assertTrue(playing.getSongURI().endsWith("1002.flac"));
        assertEquals(StreamingQualityEnum.HIGH_RES_192, playing.getStreamingQuality());
        // The HIGH_RES_192 track comes as a .flac file with a maximum bit depth of 24.
        assertEquals(24, playing.getMaximumBitDepth());
    }
}
