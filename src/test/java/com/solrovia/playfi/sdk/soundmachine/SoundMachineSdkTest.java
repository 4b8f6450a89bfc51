/*
 * Exercises SoundMachineManager end to end under Robolectric. Each test starts from reset shadow
 * JNI state and a cleared ErrorDispatcher, signs in with the shadow's own credentials, then runs
 * catalogue queries or playback on ZONE_0. Playback tests pair a LoopbackSpeaker first, then sign
 * in and start playback. tearDown signs out and, only when a speaker was paired, releases every
 * player before stopping it. When startPlayback reports a failure as a FileCheckError, the test
 * reads the reason from the ErrorDispatcher singleton, so clearing it in setUp keeps one test's
 * error from satisfying another's assertion.
 */
package com.solrovia.playfi.sdk.soundmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSoundMachineSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The SoundMachine SDK path as the screens use it (SoundMachineManager), against the native
 * library's stand-in and its data (stubs/data/soundmachine.json).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundMachineSdkTest {

    /**
     * The zone that every playback call in this class targets.
     */
    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private SoundMachineManager soundMachine;
    /**
     * Set only by pairSpeaker; JUnit builds a fresh instance per test, so it stays null in
     * catalogue-only tests and tearDown skips player release.
     */
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        // Resetting before the singleton manager is fetched clears any earlier test's subscription
        // flag, password mails and progress reports.
        ShadowPlayFiSoundMachineSDKJNI.reset();
        // ErrorDispatcher is a singleton, so without this, getError could return an error left by
        // a previous test.
        ErrorDispatcher.getInstance().clearError();
        soundMachine = SoundMachineManager.getInstance();
        // The manager is shared across tests and is initialised again each time with the
        // Robolectric application.
        soundMachine.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Runs in every test, including the wrong-password test where no account was ever stored.
        soundMachine.logout();
        if (speaker != null) {
            // Players are released first, while the speaker they stream to is still running.
            PlayerManager.getInstance().releaseAll();
            speaker.stop();
        }
    }

    /** Pairs the zone with a stand-in speaker (on this class's own loopback address) and starts the player, as the app does before playing. */
    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.157");
    }

    private AccountDetails signIn() throws SoundMachineException {
        // Using the shadow's credentials makes sign-in succeed. As signInSettingsAndSignOut
        // checks, this call also stores the username and loads genres.
        return soundMachine.getAccountDetails(ShadowPlayFiSoundMachineSDKJNI.getUsername(), ShadowPlayFiSoundMachineSDKJNI.getPassword());
    }

    private Playlist morningJazz() throws SoundMachineException {
        // The first entry of getPlaylists; aSubscriberPlaysAPlaylistOnTheZone expects its station
        // id to be "pl-1".
        return soundMachine.getPlaylists().getPlaylists()[0];
    }

    @Test
    public void signInSettingsAndSignOut() throws Exception {
        AccountDetails account = signIn();

        assertEquals("Stand-in Cafe", account.getName());
        assertEquals("Stand-in Cafe", soundMachine.getAccountName());
        assertTrue(soundMachine.hasAccountDetails());
        assertTrue(soundMachine.isGenresLoaded());
        // Stored credentials are a map keyed by the fully qualified username key.
        assertEquals(ShadowPlayFiSoundMachineSDKJNI.getUsername(),
                soundMachine.getStoredCredentials().get("com.solrovia.playfi.sdk.soundmachine.username"));

        soundMachine.logout();

        assertFalse(soundMachine.hasAccountDetails());
        // After logout, the key still maps, but to an empty string.
        assertEquals("", soundMachine.getStoredCredentials().get("com.solrovia.playfi.sdk.soundmachine.username"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            soundMachine.getAccountDetails(ShadowPlayFiSoundMachineSDKJNI.getUsername(), "not-the-password");
            fail("signed in with a wrong password");
        } catch (SoundMachineException e) {
            // A refusal carries both the SDK error enum and the server's error code string.
            assertEquals(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST, e.getErrorEnum());
            assertEquals("INCORRECT_PASSWORD", e.getErrors().getErrorCode());
        }
        // A failed sign-in leaves no account details behind.
        assertFalse(soundMachine.hasAccountDetails());
    }

    @Test
    public void aPasswordResetIsMailed() throws Exception {
        soundMachine.resetPassword("cafe@example.com");

        // The shadow records each address a reset was requested for, so one call gives a
        // one-element list.
        assertEquals(Arrays.asList("cafe@example.com"), ShadowPlayFiSoundMachineSDKJNI.getPasswordMails());
    }

    @Test
    public void genresPlaylistsMixesAndSchedules() throws Exception {
        signIn();

        assertEquals("Jazz", soundMachine.getGenres().getGenres()[0].getName());
        assertEquals(2, soundMachine.getPlaylists().getPlaylists().length);
        // Filters by genre "g-2", with an empty string as the second argument.
        assertEquals("Acoustic Afternoon", soundMachine.getPlaylistsByGenre("g-2", "").getPlaylists()[0].getName());
        List<String> names = new ArrayList<>();
        for (Mix mix : soundMachine.getMixes().getMixes()) {
            names.add(mix.getName());
        }
        for (Mix mix : soundMachine.getSchedules().getMixes()) {
            names.add(mix.getName());
        }
        // Compared as sets, so neither the order nor any repeats across mixes and schedules affect
        // the result.
        assertEquals(new HashSet<>(Arrays.asList("Cafe Blend", "Weekday Schedule")), new HashSet<>(names));
    }

    @Test
    public void aLapsedSubscriptionIsRefusedPlayback() throws Exception {
        pairSpeaker();
        signIn();

        // Without setSubscribed(true), startPlayback returns UNSUPPORTED instead of throwing, and
        // leaves the reason in ErrorDispatcher.
        assertEquals(FileCheckError.UNSUPPORTED, soundMachine.startPlayback(morningJazz(), ContentType2.PLAYLIST, ZONE));

        assertEquals("VALIDATION_FAILED", ErrorDispatcher.getInstance().getError().getErrors().getErrorCode());
    }

    @Test
    public void aSubscriberPlaysAPlaylistOnTheZone() throws Exception {
        // The subscription flag is set on the shadow before sign-in.
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        pairSpeaker();
        signIn();

        assertEquals(FileCheckError.NO_ERROR, soundMachine.startPlayback(morningJazz(), ContentType2.PLAYLIST, ZONE));

        assertEquals("Blue Sunrise", soundMachine.getPlaybackMetaData().getTitle());
        // The station id is the id of the playlist that was played.
        assertEquals("pl-1", soundMachine.getStationId());
        assertEquals(ContentType2.PLAYLIST, soundMachine.getPlayerMode());
    }

    @Test
    public void likeAndBlockASong() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        pairSpeaker();
        signIn();

        soundMachine.startPlayback(morningJazz(), ContentType2.PLAYLIST, ZONE);
        String song = soundMachine.getPlaybackMetaData().getId();

        // Each toggle flips the state: 1 after the first call, 0 after the second. A pair
        // therefore leaves the song as it started.
        assertEquals(1, soundMachine.toggleLikedSong(song).getStatus());
        assertEquals(0, soundMachine.toggleLikedSong(song).getStatus());
        assertEquals(1, soundMachine.toggleBlockedSong(song).getStatus());
        assertEquals(0, soundMachine.toggleBlockedSong(song).getStatus());
    }

    @Test
    public void aSkipIsRefusedOnceTheLimitIsReached() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        pairSpeaker();
        signIn();
        soundMachine.startPlayback(morningJazz(), ContentType2.PLAYLIST, ZONE);
        // Skips go through the SoundMachine player singleton rather than the manager.
        PlayFiSoundMachineSingleton player = PlayFiSoundMachineSingleton.getInstance();

        // In this session two of these calls succeed and the third returns false.
        assertTrue(player.startPlayback(MediaSourceType.SOUNDMACHINE_MEDIA, true, ZONE));
        assertTrue(player.startPlayback(MediaSourceType.SOUNDMACHINE_MEDIA, true, ZONE));
        assertFalse(player.startPlayback(MediaSourceType.SOUNDMACHINE_MEDIA, true, ZONE));

        // The refused third call leaves the skip-limit error in ErrorDispatcher.
        assertEquals(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED, ErrorDispatcher.getInstance().getError().getErrorEnum());
        // Once the limit is reached, queueing the next track is refused as well.
        assertFalse(player.queueTrack(MediaSourceType.SOUNDMACHINE_MEDIA, true, ZONE));
        // Playback progress was reported to the shadow while these calls ran.
        assertFalse(ShadowPlayFiSoundMachineSDKJNI.getProgressReports().isEmpty());
    }
}
