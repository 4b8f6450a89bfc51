/*
 * Drives the LibraryManager singleton against a QqMusicServer started for each test. It covers
 * sign-in through launchLogin, user info and favourites, search, singers by region and their
 * songs, stream access for free and paid songs, and refresh afterwards. One listener serves as
 * both state listener and observer and records every callback in a synchronized events list, so
 * tests can assert the exact order of outcomes. A test can swap the server's data by writing a
 * JSON file to a temporary folder and pointing the playfi.stubs.data property at it. tearDown
 * clears that property, calls refresh and stops the server.
 */
package com.solrovia.playfi.qqmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solrovia.playfi.stubs.services.QqMusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The QQ Music path as the screens use it (LibraryManager): the QQ sign-in through the Tencent
 * SDK stand-in, the user info, search, the singers and their songs, the favourites station and
 * sign-out, against the QQ Music stand-in server and its data (stubs/data/qqmusic.json).
 */
@RunWith(RobolectricTestRunner.class)
public class QqMusicSdkTest {

    /**
     * A fresh folder for each test, deleted by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LibraryManager library;
    /**
     * Synchronized because callbacks can arrive from background work while the test thread reads
     * and clears the list.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Each callback is recorded as a distinct value: "success", the raw result object, "error: "
     * plus the message, or "cancelled" for any status code.
     */
    private final QqMusicListener listener = new QqMusicListener() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onResult(Object result) {
            events.add(result);
        }

        @Override
        public void onError(int errorCode, String errorString) {
            events.add("error: " + errorString);
        }

        @Override
        public void onStatus(int errorCode) {
            events.add("cancelled");
        }
    };

    @Before
    public void setUp() {
        QqMusicServer.start();
        library = LibraryManager.getInstance();
        library.init(RuntimeEnvironment.getApplication());
        library.setStateListener(listener);
    }

    @After
    public void tearDown() {
        // Clears any data folder a test set, so later tests read the default data.
        System.clearProperty("playfi.stubs.data");
        // refresh ends the sign-in (see the favourites test), so the singleton goes into the next
        // test signed out.
        library.refresh();
        QqMusicServer.stop();
    }

    /** As QQMusicLoginAuthActivity does. */
    private void signIn() {
        // A plain Activity brought to resumed by setup() is the host the login is launched from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        library.launchLogin(activity, 11101);
    }

    private static List<String> names(ArtistSongsResult result) {
        List<String> names = new ArrayList<>();
        for (SongInfo song : result.getSongs()) {
            names.add(song.getSongName());
        }
        return names;
    }

    @Test
    public void signInThenTheUserInfoAndFavourites() throws Exception {
        signIn();

        // Success, then an empty-string result, are both recorded before launchLogin returns,
        // which is why no wait precedes this check.
        assertEquals(Arrays.asList("success", ""), events);
        assertTrue(library.isBusy());

        events.clear();
        // The same listener becomes the observer, so the user info loaded by reset lands in
        // events.
        library.setObserver(listener);
        library.reset();
        // Polls up to 300 times at 50 ms, about 15 seconds, for the first event from background
        // work.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Runs callbacks posted to the main thread once the background result has arrived.
        ShadowLooper.idleMainLooper();

        // The first event is the user-info map, and its nickname comes from the server data.
        assertEquals("Listener", ((Map<?, ?>) events.get(0)).get("nickname"));
        // In the default data, 5001 is loaded at sign-in and 5002 is not, until the favourites
        // test selects it.
        assertTrue(library.isLoaded("5001"));
        assertFalse(library.isLoaded("5002"));
    }

    @Test
    public void aRefusedSignInLeavesTheUserSignedOut() throws Exception {
        File data = folder.newFile("qqmusic.json");
        // Data with signedIn false makes the server refuse the QQ login.
        Files.write(data.toPath(), "{\"qq\": {\"signedIn\": false}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("playfi.stubs.data", folder.getRoot().getPath());

        signIn();

        // The launch's success comes first, then the refusal as an error; no user-info result
        // follows.
        assertEquals(Arrays.asList("success", "error: login refused"), events);
        assertFalse(library.isBusy());
    }

    @Test
    public void searchFindsSongsByName() throws Exception {
        // "spring" matches exactly one song in the default data, Spring Rain, sung by Lin Yue.
        ArtistSongsResult result = library.searchArtists("spring", 1, 1, 20);

        assertEquals(Collections.singletonList("Spring Rain"), names(result));
        assertEquals("Lin Yue", result.getSongs()[0].getSingerName());
    }

    @Test
    public void browseTheSingersOfARegionAndTheirSongs() throws Exception {
        // The CHINESE region yields two singers in the default data, with Lin Yue first.
        ArtistsInfoResultSet singers = library.loadArtists(LibraryManager.ArtistRegion.CHINESE.getValue(), 0, 1, 20, 1, 3, "");

        assertEquals(2, singers.getArtists().length);
        assertEquals("Lin Yue", singers.getArtists()[0].getSingerName());
        assertEquals(Arrays.asList("Spring Rain", "Night Market"), names(library.loadArtistSongs("1001", 1, 20)));
    }

    @Test
    public void aPaidOnlySongHasNoStream() throws Exception {
        signIn();
        // Songs are found by their exact titles; [0] relies on each search returning at least one
        // song.
        SongInfo free = library.searchArtists("Spring Rain", 1, 1, 20).getSongs()[0];
        SongInfo paid = library.searchArtists("Paper Boats", 1, 1, 20).getSongs()[0];

        // Both songs have a URL; the server answers 200 for the free one and 403 for the paid one,
        // so the refusal comes at stream time.
        assertEquals(200, responseCode(free.getSongUrl()));
        assertEquals(403, responseCode(paid.getSongUrl()));
    }

    @Test
    public void favouritesNeedTheSignInAndEndWithSignOut() throws Exception {
        // Without a sign-in, selecting 5002 fails.
        assertFalse(library.selectByName("5002"));

        signIn();
        assertTrue(library.selectByName("5002"));
        // The server's station 201 now holds 5002, so the selection reached the server.
        assertTrue(QqMusicServer.getStationSongs("201").contains("5002"));
        assertTrue(library.isLoaded("5002"));

        // After refresh the manager is idle, 5002 is no longer loaded, and selecting another song
        // fails, as before sign-in.
        library.refresh();

        assertFalse(library.isBusy());
        assertFalse(library.isLoaded("5002"));
        assertFalse(library.selectByName("5004"));
    }

    private static int responseCode(String address) throws Exception {
        // Only the response code is read; disconnect in finally releases the connection even if
        // reading it throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
