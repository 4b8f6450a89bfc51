/*
 * Covers GooglePlayMusicManager against the shadowed native library: sign-in and sign-out, the
 * library's artists, albums, tracks, genres and playlists, search by media type, playlist editing,
 * and playback of a session to a speaker paired through ServiceScreens. Credentials are read from
 * the shadow, so signIn returns whatever token the shadow issues for them. The shadow is reset
 * before each test. tearDown logs out, releases the player and stops the speaker only when a test
 * paired one, and always stops the audio stream server from which the speaker fetches tracks.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowGooglePlayMusicJNI;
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
 * The Google Play Music SDK path as the screens use it (the GooglePlayMusicManager facade), against
 * the native library's stand-in and its data (stubs/data/googleplaymusic.json), playing to a paired
 * stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayMusicSdkTest {

    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private final PlayerManager player = PlayerManager.getInstance();
    private GooglePlayMusicManager gpm;
    /**
     * Null unless the test paired a speaker; tearDown uses that to decide whether to release the
     * player.
     */
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        ShadowGooglePlayMusicJNI.reset();
        gpm = GooglePlayMusicManager.getInstance();
        gpm.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Called even when no sign-in happened; logout then returns false, as the tests check.
        gpm.logout();
        if (speaker != null) {
            player.releaseAll();
            speaker.stop();
        }
        AudioStreamServer.stop();
    }

    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker(LoopbackSpeaker.ADDRESS);
    }

    private String signIn() {
        // Returns the session token from login.
        return gpm.login(ShadowGooglePlayMusicJNI.getEmail(), ShadowGooglePlayMusicJNI.getPassword());
    }

    private static List<String> trackNames(List<GooglePlayTrack> tracks) {
        List<String> names = new ArrayList<>();
        for (GooglePlayTrack track : tracks) {
            names.add(track.getTrackName());
        }
        return names;
    }

    @Test
    public void signInAndSignOut() {
        assertEquals("gpm-token-1", signIn());
        // The library is ready as soon as login returns.
        assertTrue(gpm.isLibraryReady());

        assertTrue(gpm.logout());

        assertFalse(gpm.isLibraryReady());
        // A second logout returns false, so logout reports whether a session was actually ended.
        assertFalse(gpm.logout());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            gpm.login(ShadowGooglePlayMusicJNI.getEmail(), "not-the-password");
            fail("signed in with a wrong password");
        } catch (GooglePlayMusicException e) {
            // The failure is thrown with LOGIN_FAILED rather than returned, the library is not
            // ready, and there is no session for logout to end.
            assertEquals(GooglePlayErrorCode.LOGIN_FAILED, e.getErrorEnum());
        }
        assertFalse(gpm.isLibraryReady());
        assertFalse(gpm.logout());
    }

    @Test
    public void theAccountIsUnpaid() {
        signIn();

        // isSubscribed reads false for this account even though sign-in worked.
        assertFalse(gpm.isSubscribed());
    }

    @Test
    public void libraryArtistsAlbumsSongsAndGenres() {
        signIn();

        assertEquals("Neon Atlas", gpm.getArtists().get(0).getArtistName());
        // The first three albums come back in this order.
        assertEquals(Arrays.asList("Harbor Lights", "Static Bloom", "Tidewater"), Arrays.asList(
                gpm.getAlbums().get(0).getAlbumTitle(), gpm.getAlbums().get(1).getAlbumTitle(), gpm.getAlbums().get(2).getAlbumTitle()));
        assertEquals(5, gpm.getAllTracks().size());
        // Index 1 is the second genre, Folk, which counts two albums.
        GooglePlayGenre folk = gpm.getGenres().get(1);
        assertEquals("Folk", folk.getGenreName());
        assertEquals(2, folk.getNoOfAlbums());
    }

    @Test
    public void anArtistsAlbumsAndAnAlbumsTracks() {
        signIn();
        // The second artist has two albums and three tracks across them, two of which are on the
        // first album.
        GooglePlayArtist pier = gpm.getArtists().get(1);

        List<GooglePlayAlbum> albums = gpm.getAlbumsForArtist(pier);

        assertEquals(2, albums.size());
        assertEquals(Arrays.asList("Lantern Song", "Rope and Anchor"), trackNames(gpm.getTracksForAlbum(albums.get(0))));
        assertEquals(3, gpm.getTracksForArtist(pier).size());
    }

    @Test
    public void playlistsAndTheirTracks() {
        signIn();
        GooglePlayPlaylist quiet = gpm.getPlaylists().get(0);

        assertEquals("Quiet Evening", quiet.getPlaylistName());
        List<GooglePlayTrack> tracks = gpm.getTracksForPlaylist(gpm.getPlaylists().get(1));
        assertEquals(Arrays.asList("Circuit Garden", "Lantern Song"), trackNames(tracks));
        // Playlist tracks carry an entry id, separate from the track, which removePlaylistEntry
        // uses later.
        assertEquals("e-1", tracks.get(0).getPlaylistEntry());
    }

    @Test
    public void searchFiltersOnTheQuery() {
        signIn();

        // search returns a list of mixed type, so each result is cast to the type asked for; a
        // query matching nothing gives an empty list, not null.
        assertEquals(1, gpm.search("neon", GooglePlayMediaType.ARTISTS).size());
        assertEquals("Tidewater", ((GooglePlayAlbum) gpm.search("tide", GooglePlayMediaType.ALBUMS).get(0)).getAlbumTitle());
        assertEquals("Pulse Relay", ((GooglePlayTrack) gpm.search("pulse", GooglePlayMediaType.TRACKS).get(0)).getTrackName());
        assertTrue(gpm.search("nothing like this", GooglePlayMediaType.TRACKS).isEmpty());
    }

    @Test
    public void aSongPlaysOnTheSpeaker() throws Exception {
        pairSpeaker();
        signIn();
        List<GooglePlayTrack> tracks = gpm.getTracksForAlbum(gpm.getAlbums().get(1));

        // The session starts at the second track and takes the whole album as its queue.
        assertEquals(FileCheckError.NO_ERROR, gpm.createPlaybackSession(tracks.get(1), tracks, ZONE));

        assertEquals("Pulse Relay", gpm.getCurrentTrack().getTrackName());
        assertEquals(MediaSourceType.GOOGLE_PLAY_MEDIA, player.getSourceKind(ZONE));
        assertEquals("Pulse Relay", player.getPlayableSong(ZONE).getSongName());
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        // The speaker fetched the track's stream from the audio stream server under the track's
        // id.
        assertTrue(AudioStreamServer.getRequests().contains("/googleplaymusic/stream/t-5.wav"));
    }

    @Test
    public void theQueueIsReorderedAndShortened() throws Exception {
        pairSpeaker();
        signIn();
        List<GooglePlayTrack> tracks = gpm.getTracksForAlbum(gpm.getAlbums().get(0));
        gpm.createPlaybackSession(tracks.get(0), tracks, ZONE);

        // moveTrack(0, 1) swaps the two tracks of this two-track queue; removeTrackAt(0) then
        // drops the first, and an index past the end returns false.
        assertTrue(gpm.moveTrack(0, 1));
        assertEquals(Arrays.asList("Rope and Anchor", "Lantern Song"), trackNames(gpm.getQueue()));
        assertTrue(gpm.removeTrackAt(0));
        assertEquals(Arrays.asList("Lantern Song"), trackNames(gpm.getQueue()));
        assertFalse(gpm.removeTrackAt(5));
    }

    @Test
    public void aPlaylistIsCreatedFilledAndEmptied() {
        signIn();
        // The search runs twice; lowTide stays null if it finds no match.
        GooglePlayTrack lowTide = gpm.search("low tide", GooglePlayMediaType.TRACKS).isEmpty() ? null
                : (GooglePlayTrack) gpm.search("low tide", GooglePlayMediaType.TRACKS).get(0);

        String id = gpm.createPlaylist("Harbor Mix");
        // createPlaylist returns only the new id, so a bare playlist carrying that id is used in
        // its place when adding.
        GooglePlayPlaylist mix = new GooglePlayPlaylist();
        mix.setPlaylistId(id);
        assertTrue(gpm.addTrackToPlaylist(mix, lowTide));

        // The new playlist is listed first, ahead of the two that existed before.
        GooglePlayPlaylist created = gpm.getPlaylists().get(0);
        assertEquals("Harbor Mix", created.getPlaylistName());
        List<GooglePlayTrack> entries = gpm.getTracksForPlaylist(created);
        assertEquals(Arrays.asList("Low Tide"), trackNames(entries));
        assertTrue(gpm.removePlaylistEntry(entries.get(0)));
        assertTrue(gpm.getTracksForPlaylist(created).isEmpty());
        assertTrue(gpm.deletePlaylist(created));
        // Deleting it leaves the two earlier playlists.
        assertEquals(2, gpm.getPlaylists().size());
    }

    @Test
    public void nothingPlaysWhenSignedOut() {
        signIn();
        List<GooglePlayTrack> tracks = gpm.getAllTracks();
        // Tracks fetched while signed in are reused after logout.
        gpm.logout();

        // Playback after logout fails with INVALID_URL and leaves no current track.
        assertEquals(FileCheckError.INVALID_URL, gpm.createPlaybackSession(tracks.get(0), tracks, ZONE));
        assertNull(gpm.getCurrentTrack());
    }
}
