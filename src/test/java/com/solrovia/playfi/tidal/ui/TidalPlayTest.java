/*
 * Drives the TIDAL activity through a loopback sign-in and the Pop genre to the album "Tide
 * Tables", then checks what a tap on "Harbor Lights" does. With a hifi subscription the track
 * streams to a loopback speaker, pauses and resumes, and can be favourited, added to a playlist or
 * shown in the queue. Without one, the service's error comes back as a new intent, and its dialog
 * leads to the renew screen. Each test resets the SDK shadow before openAlbum, which fills the
 * shared fields that tearDown then relies on.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackSortField;
import com.solrovia.playfi.stubs.services.TidalAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTidalSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** A track tapped in a TIDAL album plays on the stand-in speaker and is added to the favourites and to a playlist, its queue listed, or is refused to an unpaid account. */
@RunWith(RobolectricTestRunner.class)
public class TidalPlayTest {

    /**
     * Receives the streamed audio; its byte count shows whether playback reached it.
     */
    private LoopbackSpeaker speaker;
    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    /**
     * Assumes openAlbum ran, since controller and speaker are null until then.
     */
    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the launch screen.
        TidalManager.getInstance().logout();
        speaker.stop();
        TidalAuthServer.stop();
    }

    /** Signs in on the authorization page and opens the Pop genre's album "Tide Tables". */
    private void openAlbum() throws Exception {
        // The authorization server must be up before the activity starts the sign-in.
        TidalAuthServer.start();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(TidalActivity.class).setup();
        // Paired after the activity is set up; the speaker receives the played audio.
        speaker = ServiceScreens.pairedSpeaker("127.0.21.1");
        activity = controller.get();
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.next_button).performClick();
        // The consent given in the web view completes the sign-in, which leads to the main menu.
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Genres");
        // The genre's albums are listed under the same tag as the genre list, so the album is
        // looked up there too.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenresMainFragment"), "Pop");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenresMainFragment"), "Tide Tables");
    }

    @Test
    public void aTrackOfAnAlbumStreamsToTheSpeakerAndNowPlayingShows() throws Exception {
        // Clears the stream requests and subscription recorded by earlier tests, so the assertions
        // see only this test's calls.
        ShadowPlayFiTidalSDKJNI.reset();
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        openAlbum();

        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Harbor Lights");

        View nowPlaying = ServiceScreens.shown(activity, "NowPlayingFragment").getView();
        assertEquals("Harbor Lights", ((TextView) nowPlaying.findViewById(R.id.trackTitleText)).getText().toString());
        // The hifi subscription yields exactly one recorded request, for track 90002 at LOSSLESS.
        assertEquals(Arrays.asList("90002:LOSSLESS"), ShadowPlayFiTidalSDKJNI.getStreamRequests());
        // A value of null keeps waitFor polling; true ends it once audio has reached the speaker.
        assertTrue(SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000));
    }

    @Test
    public void pauseThenPlayOnNowPlayingStreamsToTheSpeakerAgain() throws Exception {
        ShadowPlayFiTidalSDKJNI.reset();
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        openAlbum();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Harbor Lights");
        View playPause = ((AbstractNowPlayingFragment) ServiceScreens.shown(activity, "NowPlayingFragment"))
                .getControlView(AbstractNowPlayingFragment.PlaybackControl.PLAY_PAUSE);
        PlayerManager player = PlayerManager.getInstance();
        // Pausing is only meaningful once playback has really started on zone 0 and reached the
        // speaker.
        SdkTestSupport.waitFor(() -> player.isPlaying(ZoneId.ZONE_0) && speaker.audioBytes() > 0 ? true : null, 15000);

        playPause.performClick();
        // The button takes no tap for 500 ms after one (DebouncedClickListener); the user waits that out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Paused once the speaker's byte count holds still for 400 ms (a write in flight may land late).
        long paused = SdkTestSupport.waitFor(() -> {
            long bytes = speaker.audioBytes();
            Thread.sleep(400);
            // The settled count is returned so the resume check can require bytes beyond it.
            return player.isPaused(ZoneId.ZONE_0) && bytes == speaker.audioBytes() ? bytes : null;
        }, 15000);
        // The second tap on the same toggle resumes playback.
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // A count above the paused one means new audio arrived, not just bytes already written
        // before the pause.
        assertTrue(SdkTestSupport.waitFor(() -> player.isPlaying(ZoneId.ZONE_0) && speaker.audioBytes() > paused ? true : null, 15000));
    }

    @Test
    public void addToFavoritesOnNowPlayingMakesTheTrackAFavourite() throws Exception {
        chooseOnNowPlaying(R.id.addToFavorites);

        // Track 90002 is the "Harbor Lights" stream requested earlier.
        assertTrue(SdkTestSupport.waitFor(() -> TidalManager.getInstance().isFavoriteTrack(90002) ? true : null, 15000));
    }

    @Test
    public void addToPlaylistOnNowPlayingAddsTheTrackToTheChosenPlaylist() throws Exception {
        chooseOnNowPlaying(R.id.addToPlaylist);
        // The dialog lists the account's playlists; "My Mix" is picked by its title.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "addToPlaylist"), "My Mix");

        // Polls the playlist "up-1" until it reports 3 items; any other total returns null and
        // keeps the wait going.
        assertEquals(3, (int) SdkTestSupport.waitFor(() -> {
            int tracks = TidalManager.getInstance().getPlaylistTracks("up-1", SortOrder.ASC, TrackSortField.NAME, 0, 10).getTotalNumberOfItems();
            return tracks == 3 ? tracks : null;
        }, 15000));
    }

    @Test
    public void theQueueItemListsTheAlbumsTracks() throws Exception {
        chooseOnNowPlaying(R.id.action_queue);

        Fragment queue = ServiceScreens.shown(activity, "NowPlayingQueueFragment");
        // The queue lists the whole album in order, with the played track second.
        assertEquals(Arrays.asList("Slack Tide", "Harbor Lights", "Spring Tide"), SearchScreens.results(queue));
    }

    /** A subscriber plays "Harbor Lights" and picks the item of its now-playing menu once enabled (favourites: once its state is known). */
    private void chooseOnNowPlaying(int itemId) throws Exception {
        ShadowPlayFiTidalSDKJNI.reset();
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        openAlbum();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Harbor Lights");
        Fragment nowPlaying = ServiceScreens.shown(activity, "NowPlayingFragment");
        // A menu item can be present but disabled until its state is loaded, and selecting it then
        // would do nothing.
        MenuItem item = SdkTestSupport.waitFor(() -> {
            MenuItem found = shadowOf(activity).getOptionsMenu().findItem(itemId);
            return found.isEnabled() ? found : null;
        }, 15000);
        // The fragment's handler is called directly with the real item, as the menu would on a
        // tap.
        nowPlaying.onOptionsItemSelected(item);
    }

    @Test
    public void anUnpaidAccountIsToldToRenewItsSubscription() throws Exception {
        // Reset with no subscription set, so the account counts as unpaid.
        ShadowPlayFiTidalSDKJNI.reset();
        openAlbum();

        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Harbor Lights");

        // The service's refusal reopens the TIDAL screen with the error, as Android delivers it.
        Intent error = SdkTestSupport.waitFor(() -> {
            // Idling lets the refusal's posted work run, which starts the TIDAL activity again
            // with an error extra.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Other activity starts are skipped; only an intent carrying the error enum ends the
            // wait.
            return started != null && started.hasExtra("com.solrovia.playfi.sdk.tidal.error_enum") ? started : null;
        }, 15000);
        // Delivered as a new intent to the paused activity, as Android does for a running
        // activity.
        controller.pause().newIntent(error).resume();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ServiceScreens.shown(activity, "ErrorDialogPLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION")).getDialog();
        assertEquals("A valid TIDAL subscription is required to play this track",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads on to the renew-subscription screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ServiceScreens.shown(activity, "RenewSubscriptionFragment");
        // The refusal happened before any stream was requested, so the speaker got no audio.
        assertTrue(ShadowPlayFiTidalSDKJNI.getStreamRequests().isEmpty());
        assertEquals(0, speaker.audioBytes());
    }

    @Test
    public void changeLoginOnTheRenewScreenSignsOut() throws Exception {
        ShadowPlayFiTidalSDKJNI.reset();
        openAlbum();

        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Harbor Lights");
        Intent error = SdkTestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && started.hasExtra("com.solrovia.playfi.sdk.tidal.error_enum") ? started : null;
        }, 15000);
        controller.pause().newIntent(error).resume();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ServiceScreens.shown(activity, "ErrorDialogPLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // "Change login" on the renew screen signs the account out.
        ServiceScreens.shown(activity, "RenewSubscriptionFragment").getView().findViewById(R.id.change_login_button).performClick();
        ServiceScreens.shown(activity, "LaunchFragment");
        // Returning to the launch screen is not enough on its own; the manager must also be signed
        // out.
        assertFalse(TidalManager.getInstance().isLoggedIn());
    }
}
