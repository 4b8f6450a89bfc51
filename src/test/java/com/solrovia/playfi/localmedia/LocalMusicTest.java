package com.solrovia.playfi.localmedia;

import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.stubs.media.StandInMediaStore;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's own music through LocalMediaLibrary, as the media browser's tabs, search, playlist
 * dialogs and play tasks use it, over a stand-in media provider filled by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    private static final ZoneId ZONE = ZoneId.ZONE_0;
    /**
     * 44100 samples a second × 2 channels × 2 bytes per sample = 176400, the byte rate of the WAV
     * files written here; half a second is 88200 bytes.
     */
    private static final int BYTES_PER_SECOND = 176400;

    private StandInMediaStore store;
    /**
     * A singleton shared by every test, so each setUp initializes it again with the application.
     */
    private final LocalMediaLibrary library = LocalMediaLibrary.getInstance();
    private LoopbackSpeaker speaker;
    private File musicDir;

    @Before
    public void setUp() throws Exception {
        store = StandInMediaStore.install();
        musicDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music");
        File podcastDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Podcasts");
        musicDir.mkdirs();
        podcastDir.mkdirs();
        store.addSong("Tide Pool", "Ada Lark", "Shorelines", "Folk", 1, wav(new File(musicDir, "tide.wav")));
        store.addSong("Salt Road", "Ada Lark", "Shorelines", "Folk", 2, wav(new File(musicDir, "salt.wav")));
        store.addSong("Neon Rain", "Bo Pike", "City Lights", "Electronic", 1, wav(new File(musicDir, "neon.wav")));
        store.addPodcast("Episode 12", "The Makers", "Makers Weekly", wav(new File(podcastDir, "ep12.wav")));
        library.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The player is released after every test. The web server and speaker are stopped only
        // when the play test started them, which a non-null speaker marks.
        PlayerManager.getInstance().releaseAll();
        if (speaker != null) {
            WebServerFacade.getInstance().stop(RuntimeEnvironment.getApplication());
            speaker.stop();
        }
    }

    /** A silent 16-bit stereo 44.1 kHz WAV file of half a second. */
    public static String wav(File file) throws IOException {
        return wav(file, BYTES_PER_SECOND / 2);
    }

    /** A silent 16-bit stereo 44.1 kHz WAV file of that many bytes of sound. */
    public static String wav(File file, int data) throws IOException {
        // DataOutputStream writes big-endian, while RIFF fields are little-endian, hence every
        // reverseBytes call below.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // RIFF chunk size is the rest of the file after this field: 4 for the form type, 24
            // for the fmt chunk and 8 for the data header, plus the sound; for 88200 bytes that is
            // 88236.
            out.writeInt(Integer.reverseBytes(36 + data));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format tag 1 is uncompressed PCM, followed by 2 channels.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeInt(Integer.reverseBytes(44100));
            out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
            // Block align 4 is one stereo frame of two 16-bit samples.
            out.writeShort(Short.reverseBytes((short) 4));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data));
            // All-zero samples give silence of the stated length.
            out.write(new byte[data]);
        }
        return file.getAbsolutePath();
    }

    /**
     * Keeps the list's order, so assertions on the result also check sorting.
     */
    private static List<String> titles(List<SongMetadata> songs) {
        List<String> titles = new ArrayList<>();
        for (SongMetadata song : songs) {
            titles.add(song.getSongName());
        }
        return titles;
    }

    @Test
    public void songsTabListsTheMusicAndNotThePodcasts() {
        AtomicInteger total = new AtomicInteger();

        // Sets total to the number of songs, 3, which leaves out the podcast; the page comes back
        // sorted by title, so index 1 is Salt Road.
        List<SongMetadata> songs = library.getSongsRange(0, 50, total);

        assertEquals(3, total.get());
        assertEquals(List.of("Neon Rain", "Salt Road", "Tide Pool"), titles(songs));
        assertEquals("Ada Lark", songs.get(1).getArtistName());
        AtomicInteger podcasts = new AtomicInteger();
        assertEquals(List.of("Episode 12"), titles(library.getPodcastsPage(0, 50, podcasts)));
    }

    @Test
    public void albumsArtistsGenresAndFoldersOpenTheirSongs() {
        List<SongMetadata> albums = library.getAlbums(true);
        assertEquals(List.of("City Lights", "Makers Weekly", "Shorelines"), albumNames(albums));
        // Albums come back sorted by name and include the podcast's Makers Weekly, so Shorelines
        // is at index 2; its songs come in track order, Tide Pool (1) before Salt Road (2).
        SongMetadata shorelines = albums.get(2);
        assertEquals(List.of("Tide Pool", "Salt Road"), titles(library.getSongsByAlbum(shorelines.getAlbumId())));

        List<SongMetadata> artists = library.getArtists(true);
        SongMetadata ada = null;
        // Keeps the last artist with that name; if none matched, ada stays null and the next line
        // throws a NullPointerException.
        for (SongMetadata artist : artists) {
            if ("Ada Lark".equals(artist.getArtistName())) {
                ada = artist;
            }
        }
        assertEquals(2, library.getArtistSongCount(ada.getArtistId()));
        // An artist's songs come back sorted by title, unlike the album's track order above.
        assertEquals(List.of("Salt Road", "Tide Pool"), titles(library.getSongsByArtist(ada.getArtistId())));

        List<SongMetadata> genres = library.getGenres(true);
        SongMetadata folk = null;
        for (SongMetadata genre : genres) {
            if ("Folk".equals(genre.getGenreName())) {
                folk = genre;
            }
        }
        assertEquals(2, library.getGenreSongs(folk.getGenreId(), folk.getGenreName()).size());

        List<SongMetadata> folders = library.getFolders(true);
        List<String> folderNames = new ArrayList<>();
        for (SongMetadata folder : folders) {
            // Folder entries carry their folder name in the genre-name field.
            folderNames.add(folder.getGenreName());
        }
        assertTrue(folderNames.contains("Music"));
        // Only the three songs live under Music; the podcast file is in Podcasts.
        assertEquals(List.of("Neon Rain", "Salt Road", "Tide Pool"), titles(library.getSongsInFolder("Music")));
    }

    private static List<String> albumNames(List<SongMetadata> albums) {
        List<String> names = new ArrayList<>();
        for (SongMetadata album : albums) {
            names.add(album.getAlbumName());
        }
        return names;
    }

    @Test
    public void searchMatchesTitleArtistOrAlbum() {
        // Search ignores case and matches part of a title, artist or album: "Ada" hits that
        // artist's two songs, and "shore" hits the two Shorelines songs.
        assertEquals(List.of("Neon Rain"), titles(library.searchTracks("neon")));
        assertEquals(2, library.searchTracks("Ada").size());
        assertEquals(2, library.searchTracks("shore").size());
        assertTrue(library.searchTracks("jazz").isEmpty());
    }

    @Test
    public void createFillRenameAndDeleteAPlaylist() {
        int id = library.createPlaylist("Road Trip");
        assertTrue(id > 0);
        // A second playlist whose name differs only in case is refused with -2.
        assertEquals(-2, library.createPlaylist("road trip"));
        Playlist2 playlist = library.getPlaylists().get(0);
        assertEquals("Road Trip", playlist.getName());

        List<SongMetadata> songs = library.getSongsRange(0, 50, new AtomicInteger());
        // Adds the first two songs by title, Neon Rain and Salt Road, and answers the number
        // added.
        assertEquals(2, library.addSongsToPlaylist(playlist, songs.subList(0, 2)));
        // a song already in the playlist is not added again
        assertEquals(-1, library.addSongToPlaylist(playlist, songs.get(0)));
        // Adding Tide Pool answers 3, matching the three songs the playlist then holds.
        assertEquals(3, library.addSongToPlaylist(playlist, songs.get(2)));
        // getSongs reflects the stored playlist only after loadPlaylist, which is why it is called
        // after each change.
        library.loadPlaylist(playlist);
        assertEquals(List.of("Neon Rain", "Salt Road", "Tide Pool"), titles(playlist.getSongs()));

        // Removes Salt Road, the song at index 1.
        assertEquals(1, library.removeSongFromPlaylist(playlist, playlist.getSongs().get(1)));
        library.loadPlaylist(playlist);
        assertEquals(List.of("Neon Rain", "Tide Pool"), titles(playlist.getSongs()));

        // Renaming gives the playlist a new id, which the same Playlist2 object then carries.
        int newId = library.renamePlaylist(playlist, "Coast");
        assertEquals(newId, playlist.getId());
        assertEquals(1, library.getPlaylists().size());
        assertEquals("Coast", library.getPlaylists().get(0).getName());
        library.loadPlaylist(playlist);
        assertEquals(List.of("Neon Rain", "Tide Pool"), titles(playlist.getSongs()));

        assertEquals(1, library.deletePlaylist(playlist));
        assertTrue(library.getPlaylists().isEmpty());
    }

    @Test
    public void playsSongsOnTheSpeakerAndQueuesMore() throws Exception {
        // Setup order for playing: network, controller, loopback speaker, web server, pairing the
        // speaker to the zone, the player, and last the library's refresh for that zone.
        SdkTestSupport.loopbackWifi();
        PlayFiController.getInstance().initialize(RuntimeEnvironment.getApplication(), PlayerManager.getInstance().getManager(), true, 0, 0, 0);
        speaker = LoopbackSpeaker.start("127.0.5.10");
        // As AppSession.reinitializeSDK does: the app's URL resolver hands the speaker its files from this server.
        WebServerFacade.getInstance().start(RuntimeEnvironment.getApplication());
        speaker.pair(ZONE);
        PlayerManager player = PlayerManager.getInstance();
        player.initialize(RuntimeEnvironment.getApplication(), new ArrayList<PlayerFeatures>());
        library.refresh(ZONE);
        // Index 2 is Shorelines, as in the album test, so the queue holds Tide Pool and then Salt
        // Road.
        ArrayList<SongMetadata> shorelines = library.getSongsByAlbum(library.getAlbums(true).get(2).getAlbumId());

        // Starts at index 0, Tide Pool.
        assertEquals(FileCheckError.NO_ERROR, library.playQueue(shorelines, 0, true, ZONE));

        assertEquals(MediaSourceType.LOCAL_MEDIA, player.getSourceKind(ZONE));
        assertEquals("Tide Pool", player.getPlayableSong(ZONE).getSongName());
        // Half a second of audio is the whole of Tide Pool's data, 88200 bytes.
        assertTrue(idleUntil(() -> speaker.audioBytes() >= BYTES_PER_SECOND / 2, 15000));

        // The found song is added at the end of the queue.
        library.enqueueSong(library.searchTracks("Neon").get(0), ZONE, false);
        assertEquals(List.of("Tide Pool", "Salt Road", "Neon Rain"), titles(library.getQueue()));
        // the end of each track moves the queue on, up to the queued song
        assertTrue(idleUntil(() -> "Neon Rain".equals(player.getPlayableSong(ZONE).getSongName()), 15000));
        // Zero-based: Neon Rain is the third queue entry.
        assertEquals(2, library.getPlayingPosition());
    }

    private static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The main looper is run every 20 ms, so callbacks posted to it are delivered while
        // waiting.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle and check after the deadline, so a condition met on the last pass still
        // counts; on timeout this answers false rather than throwing.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
