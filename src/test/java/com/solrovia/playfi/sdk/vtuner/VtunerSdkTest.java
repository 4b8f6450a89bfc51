/*
 * Drives VTunerFacade through login, browsing, search, favorites, playback, the automated-test
 * option and an unreachable server, against VtunerServer. setUp starts the server, clears
 * ErrorReporter and initializes the facade; tests then call loadTopLevelItems, which performs the
 * token login and returns the root directories, and walk down with fetchItems. Results come as
 * mixed lists of Object, so helpers dispatch on runtime type: titles maps each known type to its
 * display name, while directory and station return the first item that matches by title or name.
 * Playback tests pair a LoopbackSpeaker and wait for audio bytes to arrive.
 */
package com.solrovia.playfi.sdk.vtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The vTuner SDK path as the screens use it (VTunerFacade), against the vTuner server's stand-in
 * (VtunerServer, stubs/data/vtuner.json) and the Blowfish engine's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class VtunerSdkTest {

    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private final VTunerFacade vtuner = VTunerFacade.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        VtunerServer.start();
        // Clears any earlier error so that the unreachable-server test's check of getError sees
        // only the error it caused.
        ErrorReporter.getInstance().resetError();
        // as VtunerPresetHandler starts the session
        vtuner.initialize(RuntimeEnvironment.getApplication(), R.string.Favorites);
    }

    @After
    public void tearDown() {
        if (speaker != null) {
            player.releaseAll();
            speaker.stop();
        }
        VtunerServer.reset();
        AudioStreamServer.stop();
    }

    /**
     * Items of any other type are skipped, so the list can be shorter than items and its positions
     * need not match theirs.
     */
    private static List<String> titles(List<Object> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof BrowseRequest) {
                titles.add(((BrowseRequest) item).getTitle());
            } else if (item instanceof VtunerStation) {
                titles.add(((VtunerStation) item).getName());
            } else if (item instanceof Podcast2) {
                titles.add(((Podcast2) item).getName());
            }
        }
        return titles;
    }

    /**
     * Matches on exact title; on a miss the message lists every title present, to help diagnose
     * the failure.
     */
    private BrowseRequest directory(List<Object> items, String title) {
        for (Object item : items) {
            if (item instanceof BrowseRequest && title.equals(((BrowseRequest) item).getTitle())) {
                return (BrowseRequest) item;
            }
        }
        throw new AssertionError("no directory " + title + " in " + titles(items));
    }

    /**
     * Same lookup as directory, but for stations by name.
     */
    private VtunerStation station(List<Object> items, String name) {
        for (Object item : items) {
            if (item instanceof VtunerStation && name.equals(((VtunerStation) item).getName())) {
                return (VtunerStation) item;
            }
        }
        throw new AssertionError("no station " + name + " in " + titles(items));
    }

    @Test
    public void theMainMenuListsTheRootDirectoriesAfterTheTokenLogin() throws Exception {
        // Each call performs the token login before the root listing.
        List<Object> root = vtuner.loadTopLevelItems();

        assertEquals(List.of("Location", "Genre", "Podcasts", "Favorites"), titles(root));
        // The last root entry, "Favorites", is a RootDirectory.
        assertTrue(root.get(root.size() - 1) instanceof RootDirectory);
        // The first request the server logged carries token=0, so the login came before any browse
        // request.
        assertTrue(VtunerServer.getRequests().get(0).contains("token=0"));
    }

    @Test
    public void aRefusedLoginEndsInLoginFailed() {
        // With the login refused, loadTopLevelItems throws a VtunerException with LOGIN_FAILED
        // instead of returning a list.
        VtunerServer.setRefuseLogin(true);
        try {
            vtuner.loadTopLevelItems();
            fail("the login was refused");
        } catch (VtunerException e) {
            assertEquals(VTunerErrorCode.LOGIN_FAILED, e.getErrorCode());
        }
    }

    @Test
    public void browseByLocationAndByGenre() throws Exception {
        List<Object> root = vtuner.loadTopLevelItems();

        // Location entries are Category2 objects, which titles() still names.
        List<Object> locations = vtuner.fetchItems(directory(root, "Location"));
        assertTrue(locations.get(0) instanceof Category2);
        assertEquals(List.of("Europe", "North America"), titles(locations));
        assertEquals(List.of("Loopback Jazz"), titles(vtuner.fetchItems(directory(locations, "Europe"))));

        // The same station is listed under Europe and under Genre › Jazz.
        List<Object> jazz = vtuner.fetchItems(directory(vtuner.fetchItems(directory(root, "Genre")), "Jazz"));
        assertEquals(List.of("Loopback Jazz", "Blue Note Jazz Lounge"), titles(jazz));
    }

    @Test
    public void searchFiltersOnTheQuery() throws Exception {
        vtuner.loadTopLevelItems();

        // Matching ignores case: "jazz" finds both stations with "Jazz" in the name.
        assertEquals(List.of("Loopback Jazz", "Blue Note Jazz Lounge"), titles(vtuner.search("jazz", false)));
        assertEquals(List.of("Stand-in Talk"), titles(vtuner.search("talk", false)));
    }

    @Test
    public void addAndRemoveAFavoriteStation() throws Exception {
        List<Object> root = vtuner.loadTopLevelItems();
        VtunerStation jazz = station(vtuner.fetchItems(directory(vtuner.fetchItems(directory(root, "Location")), "Europe")), "Loopback Jazz");
        // Precondition: the station starts out not being a favorite.
        assertFalse(vtuner.isStationFavorite(jazz));

        // Success returns a message string, not a flag.
        assertEquals("Added to favorites", vtuner.addFavoriteStation(jazz));

        assertTrue(vtuner.isStationFavorite(jazz));
        assertTrue(titles(vtuner.fetchItems(directory(root, "Favorites"))).contains("Loopback Jazz"));
        try {
            // Adding the same station again throws STATION_ALREADY_FAVORITE instead of returning a
            // message.
            vtuner.addFavoriteStation(jazz);
            fail("already a favorite");
        } catch (VtunerException e) {
            assertEquals(VTunerErrorCode.STATION_ALREADY_FAVORITE, e.getErrorCode());
        }

        assertEquals("Removed from favorites", vtuner.removeFavoriteStation(jazz));

        assertFalse(vtuner.isStationFavorite(jazz));
        // The server's own favorites no longer hold the station's id, so the removal reached the
        // server and not just the facade.
        assertFalse(VtunerServer.getFavorites().contains("1001"));
    }

    @Test
    public void aStationPlaysOnTheSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.62");
        List<Object> root = vtuner.loadTopLevelItems();
        VtunerStation jazz = station(vtuner.fetchItems(directory(vtuner.fetchItems(directory(root, "Genre")), "Jazz")), "Loopback Jazz");

        // playStation returns NO_ERROR and records the station as current.
        assertEquals(FileCheckError.NO_ERROR, vtuner.playStation(jazz, ZONE));

        assertEquals("Loopback Jazz", vtuner.getCurrentStation().getName());
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        assertTrue(AudioStreamServer.getRequests().contains("/vtuner/loopback-jazz.wav"));
    }

    @Test
    public void aPodcastEpisodePlaysOnTheSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.62");
        vtuner.loadTopLevelItems();
        // Index 1 of the talk search is the podcast; the entry before it is of a type titles()
        // skips, which is why the title list above holds one name.
        Podcast2 talk = (Podcast2) vtuner.search("talk", false).get(1);
        List<Object> episodes = vtuner.getPodcastEpisodes(talk);
        // "Episode Two" sits at index 2 of the list getPodcastEpisodes returns.
        VtunerEpisode second = (VtunerEpisode) episodes.get(2);
        assertEquals("Episode Two", second.getTitle());

        // Both the podcast and the episode are passed in, and the episode becomes current.
        assertEquals(FileCheckError.NO_ERROR, vtuner.playPodcastEpisode(talk, second, ZONE));

        assertEquals("Episode Two", vtuner.getCurrentEpisode().getTitle());
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        assertTrue(AudioStreamServer.getRequests().contains("/vtuner/talk-e2.wav"));
    }

    @Test
    public void automatedTestingIsOfferedOnlyWithItsStationsFile() throws Exception {
        // Without the stations file the option is unavailable, and startAutomatedTest, given a
        // no-op callback, returns false and does not start.
        assertFalse(vtuner.isTestStationFileAvailable());
        assertFalse(vtuner.startAutomatedTest(() -> { }));

        // External storage must read as mounted for the file under it to be found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/.solrovia");
        // mkdirs returns false when the directory already exists, so isDirectory is accepted as
        // well.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // The file holds one station id per line; here, a single id.
        Files.write(new File(dir, "vTuner_test_stations.txt").toPath(), "1001\n".getBytes(StandardCharsets.UTF_8));

        // the source chooser offers "Automated Testing" now
        assertTrue(vtuner.isTestStationFileAvailable());
    }

    @Test
    public void anUnreachableServerReachesTheErrorReporter() throws Exception {
        // The login and root listing run while the server is up; it goes down only after that, so
        // the failure hits fetchItems.
        BrowseRequest location = directory(vtuner.loadTopLevelItems(), "Location");
        VtunerServer.setDown(true);

        try {
            vtuner.fetchItems(location);
            fail("the server is down");
        } catch (VtunerException e) {
            // A down server surfaces as CONNECTION_TIMEOUT both in the thrown exception and on
            // ErrorReporter.
            assertEquals(VTunerErrorCode.CONNECTION_TIMEOUT, e.getErrorCode());
        }
        assertEquals(VTunerErrorCode.CONNECTION_TIMEOUT, ErrorReporter.getInstance().getError());
        // a search that cannot reach the server shows no results instead
        assertTrue(vtuner.search("jazz", false).isEmpty());
    }
}
