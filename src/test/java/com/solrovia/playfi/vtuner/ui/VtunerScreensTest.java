/*
 * Covers the vTuner activity's screens against a vTuner server and a loopback speaker paired to
 * zone 0 in setUp. openFavorites builds the activity and returns the favorites list it opens on.
 * Most tests start there, back out to MainMenuFragment when they need the directory, and click
 * rows by title. Playback is judged outside the UI, by the stream paths the audio server was asked
 * for, the player's state for zone 0 and the speaker's byte count. Favorites changes are checked
 * on the server's favorites set, and the failure case checks the toast and that the menu stays on
 * top.
 */
package com.solrovia.playfi.vtuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * vTuner (Internet Radio) as a user reaches it: the activity opens to its main menu (no sign-in),
 * a directory opens one level down, and a station plays to the stand-in speaker with its
 * now-playing screen, whose play/stop button holds and resumes it and whose menu adds it to the favorites; an unreachable vTuner server leaves
 * the main menu with "Load failure".
 */
@RunWith(RobolectricTestRunner.class)
public class VtunerScreensTest {

    private LoopbackSpeaker speaker;
    /**
     * Stays null when a test fails before building the activity, hence tearDown's check.
     */
    private ActivityController<VtunerActivity> controller;

    @Before
    public void setUp() throws Exception {
        VtunerServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        speaker = LoopbackSpeaker.start("127.0.8.2");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        speaker.stop();
        VtunerServer.reset();
        AudioStreamServer.stop();
    }

    /** The saved favorite (stubs/data/vtuner.json) takes the main menu straight on to the favorites. */
    private ItemListFragment openFavorites() throws Exception {
        // setup() runs create through resume, and onTop then waits for VTunerCommonListFragment to
        // be the fragment shown.
        controller = Robolectric.buildActivity(VtunerActivity.class).setup();
        return ServiceScreens.onTop(controller.get(), VTunerCommonListFragment.class);
    }

    @Test
    public void savedFavoritesOpenFirstAndAStationPlaysOnTheSpeaker() throws Exception {
        ItemListFragment favorites = openFavorites();
        // get(1) expects the station as the second title; a shorter list fails with
        // IndexOutOfBoundsException.
        assertEquals("Harbour News Radio", ServiceScreens.titles(favorites).get(1));

        ServiceScreens.click(favorites, "Harbour News Radio");

        assertTrue(ServiceScreens.onTop(controller.get(), RadioNowPlayingFragment.class) != null);
        // the player fetches the station's stream for the speaker
        assertTrue(SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/harbour-news.wav") ? true : null, 15000));
    }

    @Test
    public void playStopOnNowPlayingHoldsTheStationAndPlaysItAgain() throws Exception {
        ServiceScreens.click(openFavorites(), "Harbour News Radio");
        View playStop = ServiceScreens.onTop(controller.get(), RadioNowPlayingFragment.class).getControlView(PlaybackControl.PLAY_STOP);
        PlayerManager player = PlayerManager.getInstance();
        // Waits until zone 0 reports playing and the speaker has received bytes, so that the first
        // tap stops real playback.
        SdkTestSupport.waitFor(() -> player.isPlaying(ZoneId.ZONE_0) && speaker.audioBytes() > 0 ? true : null, 15000);

        playStop.performClick();
        // The button takes no tap for 500 ms after one (DebouncedClickListener); the user waits that out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Held once the speaker's byte count stays still for 400 ms (a write in flight may land late).
        long held = SdkTestSupport.waitFor(() -> {
            // Reads the count, sleeps 400 ms and reads again. A value comes back only if the
            // player is paused and both reads match: 48 000 then 48 000 passes, while 48 000 then
            // 52 096 polls again.
            long bytes = speaker.audioBytes();
            Thread.sleep(400);
            return player.isPaused(ZoneId.ZONE_0) && bytes == speaker.audioBytes() ? bytes : null;
        }, 15000);
        // The second tap resumes playback, and again the 500 ms window is idled out before
        // checking.
        playStop.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // held is the frozen count, so growth past it proves audio arrived after the resume; for
        // example, held 48 000 and later 49 000.
        assertTrue(SdkTestSupport.waitFor(() -> player.isPlaying(ZoneId.ZONE_0) && speaker.audioBytes() > held ? true : null, 15000));
    }

    @Test
    public void backToTheMainMenuAndOneLevelDown() throws Exception {
        ItemListFragment favorites = openFavorites();
        controller.get().onBackPressed();
        ItemListFragment menu = (ItemListFragment) ServiceScreens.top(controller.get(), favorites);
        assertTrue(menu instanceof MainMenuFragment);
        // List equality checks both the titles and their order.
        assertEquals(List.of("Location", "Genre", "Podcasts", "Favorites"), ServiceScreens.titles(menu));

        ServiceScreens.click(menu, "Genre");

        ItemListFragment genres = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        // Exactly two genres, in this order, one level below the menu.
        assertEquals(List.of("Jazz", "News"), ServiceScreens.titles(genres));
    }

    @Test
    public void aStationPlayingFromAGenreIsAddedToTheFavorites() throws Exception {
        ItemListFragment favorites = openFavorites();
        controller.get().onBackPressed();
        ItemListFragment menu = (ItemListFragment) ServiceScreens.top(controller.get(), favorites);
        ServiceScreens.click(menu, "Genre");
        ItemListFragment genres = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        ServiceScreens.click(genres, "Jazz");
        ServiceScreens.click((ItemListFragment) ServiceScreens.top(controller.get(), genres), "Loopback Jazz");
        Fragment nowPlaying = ServiceScreens.onTop(controller.get(), RadioNowPlayingFragment.class);

        // Calls the fragment's handler with the real menu item, and the result is observed on the
        // server's favorites by the station's id string.
        nowPlaying.onOptionsItemSelected(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.addToFavorite));

        assertTrue(SdkTestSupport.waitFor(() -> VtunerServer.getFavorites().contains("1001") ? true : null, 15000));
    }

    @Test
    public void removingTheOnlyFavoriteLeavesTheFavoritesEmpty() throws Exception {
        ItemListFragment favorites = openFavorites();
        ServiceScreens.click(favorites, "Harbour News Radio");
        Fragment nowPlaying = ServiceScreens.onTop(controller.get(), RadioNowPlayingFragment.class);
        // For a station already in the favorites, the same item leads to a dialog. The idle lets
        // it show before its positive button is clicked.
        nowPlaying.onOptionsItemSelected(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.addToFavorite));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's favorites must become empty, since the only favorite was removed.
        SdkTestSupport.waitFor(() -> VtunerServer.getFavorites().isEmpty() ? true : null, 15000);

        // Back on the favorites, the list is loaded again and shows no station.
        controller.get().onBackPressed();
        // favorites is the same fragment object as before. Its container must be visible and hold
        // no items, and its view is looked up again on each poll.
        assertTrue(SdkTestSupport.waitFor(() -> favorites.getView().findViewById(R.id.list_view_container).getVisibility() == View.VISIBLE
                && favorites.getItemCount() == 0 ? true : null, 15000));
    }

    @Test
    public void aStationTappedBeforeTheScreenTurnsOpensItsNowPlayingAfterwards() throws Exception {
        ServiceScreens.click(openFavorites(), "Harbour News Radio");
        // The user leaves the app at once and turns the phone while the station starts.
        controller.pause().stop();
        PlayerManager player = PlayerManager.getInstance();
        // Playback is waited for while the activity is stopped, so the station starts with nothing
        // on screen.
        SdkTestSupport.waitFor(() -> player.isPlaying(ZoneId.ZONE_0) && speaker.audioBytes() > 0 ? true : null, 15000);
        // One second of main-looper time lets work posted while the activity was stopped run
        // before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // recreate destroys and rebuilds the activity; the new instance must still show
        // RadioNowPlayingFragment on top.
        controller.recreate();

        assertTrue(ServiceScreens.onTop(controller.get(), RadioNowPlayingFragment.class) != null);
    }

    @Test
    public void anUnreachableServerShowsTheLoadFailure() throws Exception {
        // The server is set down before the activity is built, so the first load fails.
        VtunerServer.setDown(true);
        controller = Robolectric.buildActivity(VtunerActivity.class).setup();

        Fragment menu = ServiceScreens.top(controller.get(), null);
        assertTrue(menu instanceof MainMenuFragment);
        // The string is read once, so the polling lambda compares against a fixed value.
        String loadFailure = controller.get().getString(R.string.Load_Failure);
        assertTrue(SdkTestSupport.waitFor(() -> loadFailure.equals(ShadowToast.getTextOfLatestToast()) ? true : null, 15000));
        // assertSame shows that the exact same menu fragment is still on top after the toast, so
        // the failure did not navigate anywhere.
        assertSame(menu, ServiceScreens.top(controller.get(), null));
    }
}
