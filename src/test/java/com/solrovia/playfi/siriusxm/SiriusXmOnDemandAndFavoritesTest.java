/*
 * Drives SiriusXmActivity as a signed-in subscriber through its on-demand, recommended, favourites
 * and filter screens. Each test starts from the home screen, so the activity is built from the
 * intent that the SiriusXM tile produced. setUp resets and subscribes the
 * ShadowPlayFiSiriusXMSDKJNI account and starts a StandInNetwork that holds the Porch speaker.
 * mainMenu walks from home through the speaker, the tile and sign-in, and stores the controller
 * that open and the assertions read. Each step hands the screen it leaves to ServiceScreens.top or
 * onTop to reach the next one, and tearDown clears the shared singletons, the SDK and the servers.
 */
package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog.FavoriteDialogType;
import com.solrovia.playfi.siriusxm.favorites.FavoriteChannelsFragment;
import com.solrovia.playfi.siriusxm.featured.CategoryShowsFragment;
import com.solrovia.playfi.siriusxm.featured.FeaturedShowsFragment;
import com.solrovia.playfi.siriusxm.featured.RecommendedShowsFragment;
import com.solrovia.playfi.siriusxm.nowplaying.EpisodeFragment;
import com.solrovia.playfi.siriusxm.nowplaying.LiveChannelFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.speaker.HomeTestSupport;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A SiriusXM subscriber's on-demand shows, the shows recommended after one, and favourites, from
 * the main menu of SiriusXM opened from the home: the speaker › Next › the source browser's tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiriusXmOnDemandAndFavoritesTest {

    private StandInNetwork network;
    /**
     * The speaker the home screen plays to; the on-demand test checks that it received audio.
     */
    private StandInSpeaker porch;
    /**
     * Stays null until mainMenu runs, so tearDown skips the activity if a test failed before
     * reaching it.
     */
    private ActivityController<SiriusXmActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Resets first so account state from an earlier test does not carry over, then subscribes
        // the account; without that the sign-in is refused and mainMenu never gets past the login
        // screen.
        ShadowPlayFiSiriusXMSDKJNI.reset();
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        network = new StandInNetwork();
        porch = network.addSpeaker("C0D1E2F33003", "Porch", "127.0.30.3");
        network.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // SiriusXmManager and PlayerManager come from getInstance, so their session and zone 0
        // playback outlive the activity unless they are cleared here.
        SiriusXmManager.getInstance().resetSession();
        PlayerManager.getInstance().stop(ZoneId.ZONE_0);
        SdkTestSupport.stopSdk();
        network.stop();
        AudioStreamServer.stop();
    }

    /**
     * Clicks the row with the given title and returns the screen that replaced the given one; the
     * given fragment must be an ItemListFragment, or the cast throws ClassCastException.
     */
    private Fragment open(Fragment fragment, String title) throws Exception {
        ServiceScreens.click((ItemListFragment) fragment, title);
        return ServiceScreens.top(controller.get(), fragment);
    }

    /** Home › Porch › Next › the source browser's SiriusXM tile, signed in: the main menu. */
    private Fragment mainMenu() throws Exception {
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);
        HomeTestSupport.playTo(home, "Porch", porch);
        // SiriusXmActivity is built from the intent the tile returns, so it starts as the home
        // screen launched it rather than from a bare intent.
        Intent siriusXm = HomeTestSupport.openTile(home, home.get().getString(R.string.SiriusXm), new ArrayList<>());
        controller = Robolectric.buildActivity(SiriusXmActivity.class, siriusXm).setup();
        // With no earlier screen passed, the first screen shown is the sign-in form.
        Fragment login = ServiceScreens.top(controller.get(), null);
        ServiceScreens.signIn(login, ShadowPlayFiSiriusXMSDKJNI.getUsername(), ShadowPlayFiSiriusXMSDKJNI.getPassword());
        // The screen that replaces the sign-in form is the main menu, which is returned for the
        // caller to navigate.
        return ServiceScreens.top(controller.get(), login);
    }

    @Test
    public void anOnDemandEpisodeOfAChannelsShowPlays() throws Exception {
        // Goes main menu › Shows and on demand › Shows by channel, with each open taking the
        // screen the previous one returned.
        Fragment byChannel = open(open(mainMenu(), "Shows and on demand"), "Shows by channel");
        Fragment shows = open(byChannel, "Hits One");
        assertEquals(List.of("Morning Mix"), ServiceScreens.titles((ItemListFragment) shows));
        Fragment episodes = open(shows, "Morning Mix");
        assertEquals(List.of("Morning Mix: Monday", "Morning Mix: Tuesday"), ServiceScreens.titles((ItemListFragment) episodes));
        open(episodes, "Morning Mix: Monday");

        assertTrue(ServiceScreens.onTop(controller.get(), EpisodeFragment.class) != null);
        // the episode's stream reaches Porch (the stand-in's episode is over within seconds)
        assertTrue(SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/siriusxm/aod/ep-101/primary.m3u8")
                && porch.getAudioBytes() > 0 ? true : null, 15000));
    }

    @Test
    public void theAccountsFavoriteChannelIsListedAndPlays() throws Exception {
        open(mainMenu(), "Favorites");
        // The favourites list is found by its class in the activity rather than taken from open's
        // return value.
        FavoriteChannelsFragment channels = SearchScreens.shown(controller.get(), FavoriteChannelsFragment.class);
        assertEquals(List.of("Rock 99"), ServiceScreens.titles(channels));
        ServiceScreens.click(channels, "Rock 99");

        assertTrue(ServiceScreens.onTop(controller.get(), LiveChannelFragment.class) != null);
        // Tapping a live channel makes zone 0's current song carry the channel's name.
        assertEquals("Rock 99", PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName());
    }

    @Test
    public void recommendedForYouListsTheShowsRecommendedWithThePlayedShowAndOneOpens() throws Exception {
        Fragment menu = mainMenu();
        Fragment episodes = open(open(open(open(menu, "Shows and on demand"), "Shows by channel"), "Hits One"), "Morning Mix");
        open(episodes, "Morning Mix: Monday");
        // The result is unused; this only waits until the episode screen is on top, so the episode
        // has been played before the recommendations are read.
        ServiceScreens.onTop(controller.get(), EpisodeFragment.class);
        // Flag 0 pops down to the MainMenuFragment entry and keeps it, so the fragment held in
        // menu is on top again and can be reused.
        controller.get().getSupportFragmentManager().popBackStackImmediate("MainMenuFragment", 0);

        Fragment featured = open(open(menu, "Shows and on demand"), "Recommended for you");
        assertTrue(featured instanceof FeaturedShowsFragment);
        // open returned the FeaturedShowsFragment, while the recommended list itself is a
        // RecommendedShowsFragment found in the activity.
        ItemListFragment shows = SearchScreens.shown(controller.get(), RecommendedShowsFragment.class);
        assertEquals(List.of("The Vault", "Stand-up Tonight"), ServiceScreens.titles(shows));
        ServiceScreens.click(shows, "Stand-up Tonight");
        Fragment show = ServiceScreens.top(controller.get(), featured);
        // Idling the main looper on each poll runs the work posted to the main thread, so the
        // show's episode rows can load while waitFor waits.
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ServiceScreens.rows(show).contains("Stand-up Tonight: Pier Special") ? true : null;
        }, 15000));
    }

    @Test
    public void theOnDemandFilterKeepsOnlyTheShowsOnAirAndRefusesAnEmptyChoice() throws Exception {
        Fragment shows = open(open(open(mainMenu(), "Shows and on demand"), "Shows by category"), "Music");
        assertTrue(shows instanceof CategoryShowsFragment);
        assertEquals(List.of("Morning Mix"), ServiceScreens.titles((ItemListFragment) shows));

        // The filter popup opens from the activity's options menu. It appears later, so the wait
        // idles the looper and polls until getLatestPopupWindow is non-null.
        shadowOf(controller.get()).clickMenuItem(R.id.action_filter);
        PopupWindow popup = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }, 5000);
        CheckBox onDemand = popup.getContentView().findViewById(R.id.chkDisplayOnDemand);
        CheckBox nowPlaying = popup.getContentView().findViewById(R.id.chkDisplayNowPlaying);
        // Clearing both boxes and pressing OK must bring up the invalid-filters dialog, looked up
        // by the tag built from that FavoriteDialogType's ordinal.
        onDemand.setChecked(false);
        nowPlaying.setChecked(false);
        popup.getContentView().findViewById(R.id.btnOK).performClick();
        ServiceScreens.shown(controller.get(), "GenericDialogFragment:" + FavoriteDialogType.INVALID_FILTERS.ordinal());
        // The refused choice leaves both boxes checked again.
        assertTrue(onDemand.isChecked() && nowPlaying.isChecked());

        // Morning Mix's episodes are not on air now
        onDemand.setChecked(false);
        // With only the now-playing box kept, the list must empty; its item count is polled with
        // the looper idled, for up to 10 seconds.
        popup.getContentView().findViewById(R.id.btnOK).performClick();
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ((ItemListFragment) shows).getItemCount() == 0 ? true : null;
        }, 10000));
    }
}
