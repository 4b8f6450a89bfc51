package com.solrovia.playfi.deezer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.deezer.ui.charts.ChartArtistsFragment;
import com.solrovia.playfi.deezer.ui.explore.RecommendedAlbumFragment;
import com.solrovia.playfi.stubs.services.DeezerServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDeezerSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Deezer's main-menu screens as a free account meets them (the upgrade offer skipped): each lists
 * the stand-in's items and a row opens what it names; a row that plays asks for its stream, which
 * the placeholder app secret refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerMenuScreensTest {

    /**
     * Its audioBytes count is what refused uses to show that nothing was streamed.
     */
    private LoopbackSpeaker speaker;
    private ActivityController<DeezerActivity> controller;
    private DeezerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset before anything signs in, so JNI state from an earlier test cannot leak into this
        // one.
        ShadowPlayFiDeezerSDKJNI.reset();
        DeezerServer.start();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(DeezerActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.21.3");
        activity = controller.get();
        // shown waits until LoginFragment is displayed before the credentials are entered.
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"), "listener@example.com", "standin-password");
        // A free account lands on TimeLimitWarningFragment after sign-in; skipping it leads to
        // MainMenuFragment, which menu waits for.
        ServiceScreens.shown(activity, "TimeLimitWarningFragment").getView().findViewById(R.id.generic_skip_upgrade_button).performClick();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        com.solrovia.playfi.sdk.deezer.DeezerFacade.getInstance().logout(new android.app.Activity());
        speaker.stop();
        DeezerServer.stop();
    }

    /**
     * Looks MainMenuFragment up anew on each call, waiting until it is shown, then taps the row
     * whose text is row.
     */
    private void menu(String row) throws Exception {
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), row);
    }

    /**
     * Polls until the list holds expected, idling the main looper on each try so that posted
     * adapter updates are applied. It returns the whole snapshot, so callers can check other rows
     * loaded at the same time. Untitled header rows come back as the string "null", and removeAll
     * drops every such entry. On a timeout the AssertionError is rethrown with the rows seen and
     * every server request, which shows whether the list was asked for at all.
     */
    private List<String> rows(Fragment list, String expected) throws Exception {
        try {
            return SdkTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                List<String> rows = ServiceScreens.rows(list);
                // the untitled header rows left out
                rows.removeAll(List.of("null"));
                return rows.contains(expected) ? rows : null;
            }, 20000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + expected + " in " + ServiceScreens.rows(list) + " " + DeezerServer.getRequests());
        }
    }

    /**
     * Checks a play attempt from end to end. For example, refused(2002) accepts a request such as
     * GET streaming/track/2002, because it starts with GET streaming/ and ends with /track/2002. A
     * request ending /track/20021 does not match.
     */
    private void refused(int track) throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Server_Temporarily_Unavailable),
                SdkTestSupport.waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idle();
                    // Null until any toast has shown, so waitFor keeps idling until one appears.
                    return ShadowToast.getTextOfLatestToast();
                }, 20000));
        // The request list is the failure message, so a mismatch shows what was asked for instead.
        assertTrue(DeezerServer.getRequests().toString(), DeezerServer.getRequests().stream()
                .anyMatch(request -> request.startsWith("GET streaming/") && request.endsWith("/track/" + track)));
        assertEquals(0, speaker.audioBytes());
    }

    @Test
    public void flowAsksForItsFirstTrack() throws Exception {
        // Flow opens no list here: the row tap is checked at once as a play attempt for track
        // 2003.
        menu("Flow");
        refused(2003);
    }

    @Test
    public void myMp3ListsThePersonalSongsAndARowAsksForItsStream() throws Exception {
        menu("My MP3");
        Fragment mp3 = ServiceScreens.shown(activity, "MyMp3Fragment");
        // Once the header rows are dropped, the list must hold exactly this one row.
        assertEquals(List.of("Coffee and Keys"), rows(mp3, "Coffee and Keys"));
        ServiceScreens.tapRow(mp3, "Coffee and Keys");
        refused(2002);
    }

    @Test
    public void exploreListsAnEditorialsReleasesAndOneOpensItsAlbum() throws Exception {
        menu("Explore");
        // This fragment is found by its class rather than by a tag.
        Fragment releases = SearchScreens.shown(activity, RecommendedAlbumFragment.class);
        // Waiting for Mile Markers makes sure the list has loaded before the other two titles are
        // looked for in the same snapshot.
        assertTrue(rows(releases, "Mile Markers").containsAll(List.of("Early Light", "Corner Table")));
        ServiceScreens.tapRow(releases, "Corner Table");
        rows(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Coffee and Keys");
    }

    @Test
    public void chartsListTheChartArtistsAndOneOpensTheArtistsPage() throws Exception {
        menu("Charts");
        Fragment charts = ServiceScreens.shown(activity, "ChartsFragment");
        // Selecting page 2 of the charts pager brings up ChartArtistsFragment, which the next line
        // waits for.
        AppScreens.findView(charts.getView(), ViewPager.class).setCurrentItem(2);
        Fragment artists = SearchScreens.shown(activity, ChartArtistsFragment.class);
        // subList(0, 2) also checks the order: Dust Road must be first and Ella Marsh second.
        assertEquals(List.of("Dust Road", "Ella Marsh"), rows(artists, "Ella Marsh").subList(0, 2));
        ServiceScreens.tapRow(artists, "Dust Road");
        assertTrue(rows(ServiceScreens.shown(activity, "ArtistContentsFragment"), "Open Highway").contains("Desert Motel"));
    }

    @Test
    public void radioListsTheGenresAndAGenreItsChannels() throws Exception {
        menu("Radio channels");
        Fragment genres = ServiceScreens.shown(activity, "RadioCategoryFragment");
        assertTrue(rows(genres, "Rock").contains("Jazz"));
        ServiceScreens.tapRow(genres, "Jazz");
        Fragment channels = ServiceScreens.shown(activity, "RadioChannelsFragment");
        // Tapping a channel is a play attempt, checked in the same way as a track tap.
        ServiceScreens.tapRow(channels, "Jazz Radio");
        refused(2002);
    }

    @Test
    public void myPlaylistsListThePlaylistsAndOneOpensItsTracks() throws Exception {
        menu("My playlists");
        Fragment playlists = ServiceScreens.shown(activity, "FavoritePlaylistsFragment");
        assertTrue(rows(playlists, "Morning Jazz").contains("Road Trip Mix"));
        ServiceScreens.tapRow(playlists, "Morning Jazz");
        assertTrue(rows(ServiceScreens.shown(activity, "PlaylistContentsFragment"), "Coffee and Keys").contains("Late Tram"));
    }

    @Test
    public void addToPlaylistOnAnArtistsTrackListsMyPlaylists() throws Exception {
        menu("Charts");
        AppScreens.findView(ServiceScreens.shown(activity, "ChartsFragment").getView(), ViewPager.class).setCurrentItem(2);
        Fragment artists = SearchScreens.shown(activity, ChartArtistsFragment.class);
        // Waits until Dust Road is loaded, so the tap finds its row.
        rows(artists, "Dust Road");
        ServiceScreens.tapRow(artists, "Dust Road");
        Fragment artist = ServiceScreens.shown(activity, "ArtistContentsFragment");
        // The track must be listed before its row menu can be opened.
        rows(artist, "Open Highway");
        // the row's menu, its Add to playlist item tapped
        ServiceScreens.openRowMenu(artist, "Open Highway").performIdentifierAction(R.id.addToPlaylist, 0);

        // the account's own playlists listed to choose from
        rows(ServiceScreens.shown(activity, "addToPlaylist"), "Morning Jazz");
    }
}
