/*
 * Calls PlaybackManager directly, without screens, against the loopback XML-RPC server. It covers
 * password, activation and preset sign-in; password reset; sign-out; station listing, sorting,
 * renaming and deleting; search and station creation; genres; added seeds; the advertisement a
 * free account hears; ratings and bookmarks; and the skip limit. setUp starts the server, clears
 * any held error, initializes the manager and sets the speaker model by reflection. tearDown
 * disables the PandoraSingleton and releases the player and speaker only in cases that paired one.
 * Only cases that play audio pair a speaker.
 */
package com.solrovia.playfi.pandora2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pandora's API layer as the screens use it (PlaybackManager), against the loopback XML-RPC
 * stand-in (PandoraServer, data in stubs/data/pandora.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraSdkTest {

    /**
     * ZONE is the single zone that every playback call in this class targets.
     */
    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private PlaybackManager pandora;
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        PandoraServer.start();
        ErrorDispatcher.getInstance().clearError();
        pandora = PlaybackManager.getInstance();
        // initialize runs before each case against the shared PlaybackManager instance, after the
        // server has started.
        pandora.initialize(RuntimeEnvironment.getApplication());
        // The brand is detected from a paired partner speaker; here the Solrovia model is set as
        // detectPartnerBrand sets it.
        Field field = PandoraSingleton.class.getDeclaredField("device");
        field.setAccessible(true);
        ((DeviceProfile2) field.get(PandoraSingleton.getInstance())).configureForModel(DeviceProfile2.SpeakerModel.SOLROVIA);
    }

    @After
    public void tearDown() {
        PandoraSingleton.getInstance().disable();
        // speaker is non-null only in cases that called pairSpeaker, so the player release and
        // speaker stop run only there.
        if (speaker != null) {
            PlayerManager.getInstance().releaseAll();
            speaker.stop();
        }
    }

    /** Pairs the zone with a stand-in speaker (on this class's own loopback address) and starts the player, as the app does before playing. */
    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.154");
    }

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    private void signIn() throws ErrorCodeException {
        pandora.connect(PandoraServer.username(), PandoraServer.password());
    }

    private Station2 station(String name) throws ErrorCodeException {
        // The stations are fetched from the current session on every call, so lookups after a
        // rename or delete see the server's new list.
        for (Station2 station : pandora.getCurrentSession().getStations()) {
            if (name.equals(station.getName())) {
                return station;
            }
        }
        // A missing name fails the case with the name in the message, instead of returning null.
        throw new AssertionError("no station " + name);
    }

    private static List<String> names(Station2[] stations) {
        List<String> names = new ArrayList<>();
        for (Station2 station : stations) {
            names.add(station.getName());
        }
        return names;
    }

    @Test
    public void signInWithUserNameAndPassword() throws Exception {
        signIn();

        assertTrue(pandora.isConnected());
        // After a password sign-in the session id equals the user name; signOutForgetsThisApp
        // checks that it no longer does after sign-out.
        assertEquals(PandoraServer.username(), pandora.getSessionId());
        // containsAll checks only that these four requests were made, not their order or any extra
        // requests.
        assertTrue(PandoraServer.getRequests().containsAll(Arrays.asList("misc.sync", "auth.partnerLogin", "auth.userLogin", "user.getSettings")));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            pandora.connect(PandoraServer.username(), "not-the-password");
            fail("signed in with a wrong password");
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.INVALID_LOGIN, e.getError());
        }
        // A refused sign-in must leave the manager unconnected.
        assertFalse(pandora.isConnected());
    }

    @Test
    public void createAnAccountByActivatingThisApp() throws Exception {
        // The value getPlayUrl returns is the code that is later passed to PandoraServer.activate,
        // and getSource then ends with "/activate".
        String code = pandora.getPlayUrl();
        assertTrue(pandora.getSource().endsWith("/activate"));
        try {
            // Before activation, skipNext fails with DEVICE_NOT_FOUND. After activate accepts the
            // code, the same call connects.
            pandora.skipNext();
            fail("signed in before the activation");
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.DEVICE_NOT_FOUND, e.getError());
        }

        assertTrue(PandoraServer.activate(code));
        pandora.skipNext();

        assertTrue(pandora.isConnected());
    }

    @Test
    public void aPasswordResetIsMailed() throws Exception {
        // selectDevice on a known user adds one reset mail, and on an unknown user throws
        // USER_NOT_FOUND.
        pandora.selectDevice(PandoraServer.username());
        assertEquals(Arrays.asList(PandoraServer.username()), PandoraServer.getPasswordMails());

        try {
            pandora.selectDevice("nobody@example.com");
            fail("reset the password of an unknown account");
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.USER_NOT_FOUND, e.getError());
        }
    }

    @Test
    public void theStationListInBothOrders() throws Exception {
        signIn();

        Station2[] stations = pandora.getCurrentSession().getStations();
        assertEquals(Arrays.asList("QuickMix", "The Night Owls Radio", "Dusty Roads Radio"), names(stations));
        // The flags come from the data file: QuickMix is added and cannot be deleted, Dusty Roads
        // Radio is shared, and The Night Owls Radio has two genres.
        assertTrue(stations[0].isAdded());
        assertFalse(stations[0].canDelete());
        assertTrue(stations[2].isShared());
        assertEquals(Arrays.asList("Rock", "Jazz"), Arrays.asList(stations[1].getGenres()));

        pandora.setSortOrder(SortOrder.SORT_ALPHABETICALLY);
        assertEquals(Arrays.asList("Dusty Roads Radio", "QuickMix", "The Night Owls Radio"), names(pandora.getCurrentSession().getStations()));
        // The order is set back to recently played, which the other cases' expected lists use.
        pandora.setSortOrder(SortOrder.SORT_RECENTLY_PLAYED);
    }

    @Test
    public void renameAndDeleteAStation() throws Exception {
        signIn();

        // Calling enqueueAs with a new name must show that name in the server's list. For the
        // shared station, the same call is refused with CALL_NOT_ALLOWED.
        pandora.enqueueAs(station("The Night Owls Radio"), "Evening Owls");
        assertTrue(PandoraServer.getStationNames().contains("Evening Owls"));
        try {
            pandora.enqueueAs(station("Dusty Roads Radio"), "Mine now");
            fail("renamed a shared station");
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.CALL_NOT_ALLOWED, e.getError());
        }

        // enqueue on the renamed station removes it, so two stations remain.
        pandora.enqueue(station("Evening Owls"));
        assertEquals(Arrays.asList("QuickMix", "Dusty Roads Radio"), names(pandora.getCurrentSession().getStations()));
    }

    @Test
    public void searchAsYouTypeThenCreateAStation() throws Exception {
        pairSpeaker();
        signIn();

        // The results mix header rows ("artists", "songs", "genreStations") with item rows, and a
        // song row reads title, "by", artist.
        Station2[] rows = pandora.openSession("night", false, "by").getStations();
        assertEquals(Arrays.asList("artists", "The Night Owls", "songs", "Midnight Train by The Night Owls", "genreStations", "Late Night Jazz"),
                names(rows));
        assertTrue(rows[0].isHeader());

        Station2[] full = pandora.selectSession("highway", android.R.string.ok).getStations();
        assertTrue(full[0].isHeader());
        assertEquals("songs", full[0].getName());
        assertEquals("S2003", full[1].getImageUrl());

        // Creating from the artist row The Night Owls gives the queue The Night Owls Radio. The
        // looper is idled so that posted work runs before the queue is read.
        assertEquals(FileCheckError.NO_ERROR, pandora.createPlayerWith(rows[1], ZONE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Night Owls Radio", pandora.getQueue().getName());

        assertEquals(FileCheckError.NO_ERROR, pandora.createPlayerWith(full[1], ZONE));
        assertEquals("Highway Sun Radio", pandora.getQueue().getName());
        // The song row creates Highway Sun Radio, which must also be stored on the server.
        assertTrue(PandoraServer.getStationNames().contains("Highway Sun Radio"));
    }

    @Test
    public void genresAndTheirStations() throws Exception {
        signIn();

        // Genres come back ordered Jazz then Rock. findSession("Jazz") then lists that genre's two
        // stations.
        CategoryResult genres = pandora.getDeviceInfo();
        assertEquals("Jazz", genres.getCategories()[0].getName());
        assertEquals("Rock", genres.getCategories()[1].getName());
        assertEquals(Arrays.asList("Smooth Jazz", "Late Night Jazz"), names(pandora.findSession("Jazz").getStations()));
    }

    @Test
    public void addVarietyToAStation() throws Exception {
        signIn();

        // The first argument is the station's getImageUrl value, which here selects st-101, and
        // R1003 is the seed to add.
        pandora.login(station("The Night Owls Radio").getImageUrl(), "R1003");

        assertEquals(Arrays.asList("R1001", "R1003"), PandoraServer.getSeeds("st-101"));
    }

    @Test
    public void aFreeAccountHearsAnAdvertisementFirst() throws Exception {
        pairSpeaker();
        signIn();

        assertEquals(FileCheckError.NO_ERROR, pandora.createPlayer(station("The Night Owls Radio"), ZONE));

        // For a free account, playback starts on a complete play state, and the singleton's
        // playback status is PlayerConfig.player.
        assertTrue(pandora.getPlayState().isComplete());
        assertEquals(PlayerConfig.player, PandoraSingleton.getInstance().getPlaybackStatus(true));
        // The loop polls at most 300 times at 50 ms, about 15 s, idling the looper each time,
        // until the server has registered both advertisement tracks.
        for (int i = 0; i < 300 && PandoraServer.getRegisteredAds().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("trk-1", "trk-2"), PandoraServer.getRegisteredAds());

        // startPlayback moves on from the advertisement to the first station track, Midnight Train
        // by The Night Owls.
        assertTrue(PartnerPlaybackController.getInstance().startPlayback(MediaSourceType.PANDORA_MEDIA, false, ZONE));
        assertEquals("Midnight Train", pandora.getPlayState().getArtUrl());
        assertEquals("The Night Owls", pandora.getPlayState().getAlbum());
        assertNotNull(pandora.getCurrentTitle());
    }

    @Test
    public void aSubscriberHearsNoAdvertisement() throws Exception {
        PandoraServer.setSubscriber(true);
        pairSpeaker();
        signIn();

        assertEquals(FileCheckError.NO_ERROR, pandora.createPlayer(station("Dusty Roads Radio"), ZONE));

        // A subscriber starts directly on a track, t-3 of Dusty Roads Radio, with an audio URL and
        // the track's description as the current title.
        assertFalse(pandora.getPlayState().isComplete());
        assertEquals("Gravel and Gold", pandora.getPlayState().getArtUrl());
        assertTrue(pandora.getPlayState().getSourceId().endsWith("/audio/t-3.mp3"));
        assertEquals("This track features acoustic rhythm guitars and a country influence.", pandora.getCurrentTitle());
    }

    @Test
    public void thumbsUpDownAndBookmark() throws Exception {
        PandoraServer.setSubscriber(true);
        pairSpeaker();
        signIn();
        pandora.createPlayer(station("The Night Owls Radio"), ZONE);

        // getSessionInfo returns the rating just set. The disconnect call between the two ratings
        // is what yields the bookmark "t-1". Both ratings are kept in order on track t-1.
        pandora.setPlaybackInfo(Rating.THUMBS_UP);
        assertEquals(Rating.THUMBS_UP, pandora.getSessionInfo());
        pandora.disconnect();
        pandora.setPlaybackInfo(Rating.THUMBS_DOWN);

        assertEquals(Arrays.asList("t-1:up", "t-1:down"), PandoraServer.getFeedback());
        assertEquals(Arrays.asList("t-1"), PandoraServer.getBookmarks());
    }

    @Test
    public void skipsStopAtTheLimit() throws Exception {
        PandoraServer.setSubscriber(true);
        pairSpeaker();
        signIn();
        pandora.createPlayer(station("The Night Owls Radio"), ZONE);
        PartnerPlaybackController player = PartnerPlaybackController.getInstance();
        // The hourly reset of the skip counts first runs as playback starts.
        Thread.sleep(300);

        // Six skips are accepted. After them, prepareTrack returns
        // PlayerRegistry.listenerInstance, and startPlayback and queueTrack are both refused.
        for (int i = 0; i < 6; i++) {
            assertTrue(player.startPlayback(MediaSourceType.PANDORA_MEDIA, true, ZONE));
        }

        assertEquals(PlayerRegistry.listenerInstance, player.prepareTrack(MediaSourceType.PANDORA_MEDIA, true, ZONE));
        assertFalse(player.startPlayback(MediaSourceType.PANDORA_MEDIA, true, ZONE));
        assertFalse(player.queueTrack(MediaSourceType.PANDORA_MEDIA, true, ZONE));
    }

    @Test
    public void thePresetSignInLeavesTheAppSignedOut() throws Exception {
        // playWithListener sends auth.userLogin for the speaker, yet the app must stay
        // unconnected.
        pandora.playWithListener(PandoraServer.username(), PandoraServer.password(), ZONE);

        assertFalse(pandora.isConnected());
        assertTrue(PandoraServer.getRequests().contains("auth.userLogin"));
    }

    @Test
    public void signOutForgetsThisApp() throws Exception {
        signIn();

        // After skipPrevious, the session id no longer matches, and a device sign-in fails with
        // DEVICE_NOT_FOUND, so the activation was dropped too.
        pandora.skipPrevious();

        assertFalse(pandora.isConnected());
        assertNotEquals(PandoraServer.username(), pandora.getSessionId());
        try {
            pandora.skipNext();
            fail("signed in by device after signing out");
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.DEVICE_NOT_FOUND, e.getError());
        }
    }
}
