/*
 * Drives RhapsodyActivity under Robolectric through the ServiceScreens helpers, tapping rows by
 * their visible titles. Each test then checks what the service, the ShadowPlayFiRhapsodySDKJNI
 * shadow or the stored preferences recorded. setUp resets the shadow, builds the activity and
 * pairs a speaker. Each test decides whether the account is subscribed before it signs in, because
 * that flag picks the screen shown after sign-in. playStation, playANewReleaseTrack and
 * subscriberOpens share the navigation prefixes several tests need. rows waits until a list has
 * loaded a given title before reading it.
 */
package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.rhapsody.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.rhapsody.ui.popular.TopArtistsFragment;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRhapsodySDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Napster as a user meets it: sign in, a genre's radio station played and its track rated, a new release's track played and added to a playlist, featured posts, popular artists and a genre's contents opened, and an account without a subscription. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<RhapsodyActivity> controller;
    /**
     * Taken once from controller.get() after setup, so every helper works on the same activity.
     */
    private RhapsodyActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset before the activity is built, so shadow state kept from an earlier test does not
        // carry over.
        ShadowPlayFiRhapsodySDKJNI.reset();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(RhapsodyActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.5");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Walks the activity through pause and stop before destroy, the order Android itself uses.
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        RhapsodyService.getInstance().logout();
        speaker.stop();
    }

    /**
     * Uses the shadow's own credentials on the login screen. Callers that need a subscriber set
     * the flag before calling this.
     */
    private void signIn() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiRhapsodySDKJNI.getUsername(), ShadowPlayFiRhapsodySDKJNI.getPassword());
    }

    /** A subscriber signs in and plays the Pop genre's radio station. */
    private RadioNowPlayingFragment playStation() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Radio");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "RadioFragment"), "Pop");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "BrowseStationsFragment"), "Pop Hits Radio");
        // The cast holds only while the fragment tagged NowPlayingRadioFragment is a
        // RadioNowPlayingFragment; any other class throws ClassCastException here.
        return (RadioNowPlayingFragment) ServiceScreens.shown(activity, "NowPlayingRadioFragment");
    }

    @Test
    public void signInBrowseRadioAndPlayAStation() throws Exception {
        playStation();

        // Reads the station right after the tap, without waiting for playback to start.
        assertEquals("Pop Hits Radio", RhapsodyService.getInstance().getCurrentStation().getName());
    }

    @Test
    public void aThumbsUpOnTheStationsTrackReachesNapster() throws Exception {
        RadioNowPlayingFragment nowPlaying = playStation();
        // Waits up to 15000 ms for the thumbs-up control to become enabled, idling the main looper
        // each pass so UI updates run, and clicks it only then.
        View thumbsUp = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            View control = nowPlaying.getControlView(PlaybackControl.THUMBS_UP);
            return control.isEnabled() ? control : null;
        }, 15000);
        thumbsUp.performClick();

        // The shadow records votes as strings. The wait ends at the first one and returns it.
        String vote = SdkTestSupport.waitFor(() -> ShadowPlayFiRhapsodySDKJNI.getThumbs().isEmpty() ? null : ShadowPlayFiRhapsodySDKJNI.getThumbs().get(0), 15000);
        // The vote must begin with "up " and end with a space plus the current station's id. With
        // a station id of sta.1, "up x sta.1" passes and "down x sta.1" fails. The vote itself is
        // the failure message.
        assertTrue(vote, vote.startsWith("up ") && vote.endsWith(" " + RhapsodyService.getInstance().getCurrentStation().getId()));
    }

    /** A subscriber signs in and plays "Night Bus" of the new release "City Lights". */
    private Fragment playANewReleaseTrack() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "New releases");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "NewReleasesFragment"), "City Lights");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Night Bus");
        // The track screen uses the tag NowPlayingFragment, unlike the radio one, and is returned
        // as a plain Fragment.
        return ServiceScreens.shown(activity, "NowPlayingFragment");
    }

    @Test
    public void aTrackOfANewReleaseAlbumPlays() throws Exception {
        playANewReleaseTrack();

        // Polls until the service has a current track and yields its id. The test data gives
        // "Night Bus" the id tra.2.
        assertEquals("tra.2", SdkTestSupport.waitFor(() -> RhapsodyService.getInstance().getCurrentTrack() == null ? null
                : RhapsodyService.getInstance().getCurrentTrack().getId(), 15000));
    }

    @Test
    public void addToPlaylistOnNowPlayingAddsTheTrackToTheChosenPlaylist() throws Exception {
        Fragment nowPlaying = playANewReleaseTrack();
        // The menu acts once the track streams.
        SdkTestSupport.waitFor(() -> PlayerManager.getInstance().isPlaying(ZoneId.ZONE_0) ? true : null, 15000);
        // The item is looked up on the activity's options menu through Robolectric and handed
        // straight to the fragment's handler, as a tap on it would be.
        nowPlaying.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.addToPlaylist));
        // "addToPlaylist" is the chooser's tag. "Road Trip" is the playlist the test data gives
        // the id mp.1.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "addToPlaylist"), "Road Trip");

        // mp.1 starts with tra.3 and tra.4, so the wait ends at size 3 and the new track must be
        // appended last: [tra.3, tra.4, tra.2].
        assertEquals(Arrays.asList("tra.3", "tra.4", "tra.2"), SdkTestSupport.waitFor(() ->
                ShadowPlayFiRhapsodySDKJNI.getPlaylistTracks("mp.1").size() == 3 ? ShadowPlayFiRhapsodySDKJNI.getPlaylistTracks("mp.1") : null, 15000));
    }

    @Test
    public void signOutInSettingsForgetsTheAccountAndShowsTheSignInScreen() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Settings");
        // Signing out asks for confirmation, and the positive button of the latest dialog gives
        // it.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "SettingsFragment"), "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After confirming, the login screen must show again, MainMenuFragment must be gone from
        // the fragment manager, and no username may remain under "rhapsody_username".
        ServiceScreens.shown(activity, "LoginFragment");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MainMenuFragment"));
        assertNull(SecureSharedPreferences.getInstance(activity).getString2("rhapsody_username", null));
    }

    @Test
    public void anAccountWithoutASubscriptionIsAskedToRenew() throws Exception {
        // No setSubscribed call, so after setUp's reset the account signs in without a
        // subscription.
        signIn();

        ServiceScreens.shown(activity, "RenewSubscriptionFragment").getView().findViewById(R.id.renew_subscription_button).performClick();

        // Passes as long as ServiceScreens.openedPage returns something after the renew button's
        // click.
        assertNotNull(ServiceScreens.openedPage());
    }

    /** The list's titled rows once the title shows among them. */
    private List<String> rows(Fragment list, String title) throws Exception {
        // The catch turns the timeout's AssertionError into one naming the missing title and the
        // rows shown at that moment, which are read once more.
        try {
            return SdkTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                List<String> rows = ServiceScreens.rows(list);
                // Rows whose text came out as the string "null" are dropped from both the check
                // and the returned list. removeAll modifies the list in place, so
                // ServiceScreens.rows must return a modifiable list.
                rows.removeAll(Arrays.asList("null"));
                // contains is an exact match, so the title must equal a row's whole text.
                return rows.contains(title) ? rows : null;
            }, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + title + " in " + ServiceScreens.rows(list));
        }
    }

    /**
     * Subscribed sign-in followed by one main-menu tap, shared by the browsing tests.
     */
    private void subscriberOpens(String menuRow) throws Exception {
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), menuRow);
    }

    @Test
    public void featuredListsThePostsAndAPostOpens() throws Exception {
        subscriberOpens("Featured");
        Fragment posts = ServiceScreens.shown(activity, "FeaturedFragment");
        // The wait covers only "New This Week". "Road Songs" must already be in the same snapshot,
        // or the assertion fails instead of waiting for it.
        assertTrue(rows(posts, "New This Week").contains("Road Songs"));
        ServiceScreens.tapRow(posts, "New This Week");
        Fragment post = ServiceScreens.shown(activity, "PostDetailsFragment");
        // Polls the post page, idling the main looper, until its view shows both the post title
        // and "Napster Editors".
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return AppScreens.shows(post.getView(), "New This Week") && AppScreens.shows(post.getView(), "Napster Editors") ? true : null;
        }, 15000));
    }

    @Test
    public void popularListsTheTopArtistsAndOneOpensTheArtistsPage() throws Exception {
        subscriberOpens("Popular");
        // The top-artists screen is located by its class through SearchScreens, not by a tag.
        Fragment artists = SearchScreens.shown(activity, TopArtistsFragment.class);
        // Once "Dust Road" shows, the whole list must equal these three names in this order, so an
        // extra or reordered row fails.
        assertEquals(Arrays.asList("Marlo Vance", "Dust Road", "The Ferrymen"), rows(artists, "Dust Road"));
        ServiceScreens.tapRow(artists, "Dust Road");
        Fragment artist = ServiceScreens.shown(activity, "ArtistContentsFragment");
        // The artist page must also list its top tracks, similar artists and featured posts
        // sections alongside "All albums".
        assertTrue(rows(artist, "All albums").containsAll(Arrays.asList("Top tracks", "Similar artists", "Featured posts")));
        ServiceScreens.tapRow(artist, "All albums");
        // Section headers such as "MAIN RELEASES" appear as rows of their own next to album
        // titles.
        assertTrue(rows(ServiceScreens.shown(activity, "ArtistsAllAlbumsFragment"), "Mile Markers").contains("MAIN RELEASES"));
    }

    @Test
    public void browseListsTheGenresAndAGenreOpensItsContents() throws Exception {
        subscriberOpens("Browse");
        Fragment genres = ServiceScreens.shown(activity, "BrowseFragment");
        assertTrue(rows(genres, "Pop").contains("Rock"));
        ServiceScreens.tapRow(genres, "Pop");
        Fragment contents = ServiceScreens.shown(activity, "BrowseContentsFragment");
        assertTrue(rows(contents, "Synth Pop").containsAll(Arrays.asList("Top artists", "Top albums", "Featured posts")));
        ServiceScreens.tapRow(contents, "Featured posts");
        // The Pop genre's featured list must hold exactly this one post.
        assertEquals(Arrays.asList("New This Week"), rows(ServiceScreens.shown(activity, "BrowseFeaturedFragment"), "New This Week"));
    }

    @Test
    public void confirmingRemoveFromPlaylistRemovesOnlyThatTrack() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        signIn();
        ServiceScreens.shown(activity, "MainMenuFragment");
        // Opens the remove dialog directly through RhapsodyContextMenuHandler for track tra.3 at
        // position 0 of playlist mp.1, rather than from a row on a playlist screen.
        new RhapsodyContextMenuHandler(activity).showPlaylistTaskDialog("mp.1", "Road Trip", "tra.3", "Iron Road", 0,
                LocalBroadcastManager.getInstance(activity), false);
        // Idling lets the dialog be shown before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait ends when the playlist has one track or the shadow returns null. String.valueOf
        // turns null into "null", which fails, so only [tra.4] proves just tra.3 was removed.
        assertEquals("[tra.4]", SdkTestSupport.waitFor(() -> {
            List<String> tracks = ShadowPlayFiRhapsodySDKJNI.getPlaylistTracks("mp.1");
            return tracks == null || tracks.size() == 1 ? String.valueOf(tracks) : null;
        }, 15000));
    }
}
