/*
 * Drives the Google Play Music screens under Robolectric, starting with signIn, which fills the
 * login form with the shadowed account's email and a given password. The tests then wait for the
 * main-menu fragment and follow its rows into the playlists, library or search screens.
 * Robolectric only records a started activity, so each next screen is built by hand from the
 * intent the previous one started. click taps a row and returns that intent, and list waits for a
 * fragment's list to fill. Playback is checked through PlayerManager on zone 0, which setUp pairs
 * with a loopback speaker.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.SearchView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.shadows.ShadowGooglePlayMusicJNI;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Music as a user reaches it: the activity opens to its sign-in form; a refused
 * password keeps the form with the failure message; the stand-in account signs in to the main
 * menu, opens a playlist one level down and plays its first track on the stand-in speaker, which
 * the now-playing screen's play/pause pauses. My Library lists the artists and an artist's
 * albums; a song found by the search plays.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayMusicScreensTest {

    private ActivityController<GooglePlayLoginFragmentActivity> controller;
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        ShadowGooglePlayMusicJNI.reset();
        speaker = LoopbackSpeaker.start("127.0.8.7");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        speaker.stop();
    }

    /**
     * Builds the row's view from the adapter so the click gets a real view, idles the main looper
     * so the handler's startActivity runs, then returns the recorded intent, or null if the row
     * started nothing.
     */
    private static Intent click(ListView list, int position, Activity screen) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Looks at the first fragment of the type that has a view and returns its list only once the
     * adapter holds at least one row; a missing or empty adapter returns null so waitFor retries.
     */
    private static ListView list(FragmentActivity screen, Class<?> type) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    ListView list = fragment.getView().findViewById(android.R.id.list);
                    // A second fragment of the same type is never examined, because the loop
                    // returns on the first match even when its list is still empty.
                    return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
                }
            }
            return null;
        }, 10000);
    }

    private GooglePlayLoginFragmentActivity signIn(String password) {
        controller = Robolectric.buildActivity(GooglePlayLoginFragmentActivity.class).setup();
        GooglePlayLoginFragmentActivity activity = controller.get();
        // The form is visible before any sign-in; the successful path later relies on it turning
        // GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.googlePlayLoginForm).getVisibility());
        ((EditText) activity.findViewById(R.id.googlePlayUsername)).setText(ShadowGooglePlayMusicJNI.getEmail());
        ((EditText) activity.findViewById(R.id.googlePlayPassword)).setText(password);
        // Sign-in finishes after the click returns, so callers poll the looper for its result
        // rather than checking at once.
        activity.findViewById(R.id.googlePlayLoginButton).performClick();
        return activity;
    }

    @Test
    public void aWrongPasswordKeepsTheSignInForm() throws Exception {
        GooglePlayLoginFragmentActivity activity = signIn("not-the-password");

        // A refused sign-in shows as a dialog, so the poll returns true as soon as any dialog
        // exists.
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null ? true : null;
        }, 10000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.Login_Failed_Message), message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.googlePlayLoginForm).getVisibility());
        // No fragment was added under the main menu's tag, so the refused password never got past
        // the form.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GooglePlayMainMenuFragment"));
    }

    @Test
    public void theAccountSignsInBrowsesAPlaylistAndPlaysATrack() throws Exception {
        playFirstTrackOfAPlaylist();
    }

    @Test
    public void playPauseOnNowPlayingPausesTheSpeaker() throws Exception {
        Intent nowPlaying = playFirstTrackOfAPlaylist();
        // The now-playing intent is only recorded, so the test builds that activity from it
        // itself.
        GooglePlayMusicNowPlayingActivity screen = Robolectric.buildActivity(GooglePlayMusicNowPlayingActivity.class, nowPlaying).setup().get();
        PlayerManager player = PlayerManager.getInstance();
        // Waits until zone 0 is playing, so the tap below pauses playback instead of racing its
        // start.
        SdkTestSupport.waitFor(() -> player.isPlaying(ZoneId.ZONE_0) ? true : null, 15000);

        screen.findViewById(R.id.googlePlayPlayPauseButton).performClick();

        assertTrue(SdkTestSupport.waitFor(() -> player.isPaused(ZoneId.ZONE_0) ? true : null, 15000));
    }

    /** Signs in, opens the first playlist and taps its first track; the now-playing screen's intent. */
    private Intent playFirstTrackOfAPlaylist() throws Exception {
        GooglePlayLoginFragmentActivity activity = signIn(ShadowGooglePlayMusicJNI.getPassword());

        // Sign-in adds the main menu under this tag once it completes; idling on each poll lets
        // that result be delivered.
        GooglePlayMainMenuFragment menu = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (GooglePlayMainMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("GooglePlayMainMenuFragment");
        }, 10000);
        assertEquals(View.GONE, activity.findViewById(R.id.googlePlayLoginForm).getVisibility());

        // main menu: My Library, Playlists, Settings
        Intent playlists = click(menu.getListView(), 1, activity);
        assertEquals(GooglePlayPlaylistListFragmentActivity.class.getName(), playlists.getComponent().getClassName());
        // Built from the recorded intent so the playlists screen receives the extras the menu put
        // into it.
        FragmentActivity playlistsScreen = Robolectric.buildActivity(GooglePlayPlaylistListFragmentActivity.class, playlists).setup().get();
        ListView lists = list(playlistsScreen, GooglePlayPlaylistListFragment.class);
        // The shadowed account's first playlist, in adapter order, is Quiet Evening.
        assertEquals("Quiet Evening", ((GooglePlayPlaylist) lists.getAdapter().getItem(0)).getPlaylistName());

        Intent tracks = click(lists, 0, playlistsScreen);
        FragmentActivity tracksScreen = Robolectric.buildActivity(GooglePlayPlaylistTracksListFragmentActivity.class, tracks).setup().get();
        ListView songs = list(tracksScreen, GooglePlayPlaylistTracksFragment.class);
        GooglePlayTrack first = (GooglePlayTrack) songs.getAdapter().getItem(0);
        // Unlike click, this does not read the started intent at once; the poll below idles until
        // the now-playing intent appears.
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);

        Intent nowPlaying = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(tracksScreen).getNextStartedActivity();
        }, 10000);
        assertEquals(GooglePlayMusicNowPlayingActivity.class.getName(), nowPlaying.getComponent().getClassName());
        // the zone paired with the stand-in speaker plays the track
        PlayerManager player = PlayerManager.getInstance();
        assertEquals(MediaSourceType.GOOGLE_PLAY_MEDIA, player.getSourceKind(ZoneId.ZONE_0));
        assertEquals(first.getTrackName(), player.getPlayableSong(ZoneId.ZONE_0).getSongName());
        // Returned so a caller can build the now-playing screen from the same intent.
        return nowPlaying;
    }

    /** Signs in and taps the main menu's row (My Library, Playlists, Settings); the screen it opens. */
    private <T extends FragmentActivity> T openFromTheMenu(int row, Class<T> type) throws Exception {
        GooglePlayLoginFragmentActivity activity = signIn(ShadowGooglePlayMusicJNI.getPassword());
        GooglePlayMainMenuFragment menu = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (GooglePlayMainMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("GooglePlayMainMenuFragment");
        }, 10000);
        // Rows go My Library 0, Playlists 1, Settings 2; the intent must name the expected screen
        // before that screen is built from it.
        Intent screen = click(menu.getListView(), row, activity);
        assertEquals(type.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(type, screen).setup().get();
    }

    @Test
    public void myLibraryListsTheArtistsAndAnArtistOpensTheirAlbums() throws Exception {
        GooglePlayMyLibraryFragmentActivity library = openFromTheMenu(0, GooglePlayMyLibraryFragmentActivity.class);
        ListView artists = list(library, ArtistsListFragment.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < artists.getAdapter().getCount(); i++) {
            names.add(((GooglePlayArtist) artists.getAdapter().getItem(i)).getArtistName());
        }
        assertEquals(List.of("Neon Atlas", "Northern Pier"), names);

        // indexOf gives the row of Northern Pier, here 1 in [Neon Atlas, Northern Pier]; a missing
        // name would give -1.
        Intent artist = click(artists, names.indexOf("Northern Pier"), library);
        FragmentActivity artistScreen = Robolectric.buildActivity(GooglePlayMusicArtistFragmentActivity.class, artist).setup().get();
        ListView albums = list(artistScreen, GooglePlayMusicAlbumListFragment.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            // header rows hold no album
            if (albums.getAdapter().getItem(i) instanceof GooglePlayAlbum) {
                titles.add(((GooglePlayAlbum) albums.getAdapter().getItem(i)).getAlbumTitle());
            }
        }
        // Only rows holding a GooglePlayAlbum are collected, so the result holds the two titles
        // alone.
        assertEquals(List.of("Harbor Lights", "Tidewater"), titles);
    }

    @Test
    public void aSongFoundByTheSearchPlays() throws Exception {
        GooglePlayPlaylistListFragmentActivity playlists = openFromTheMenu(1, GooglePlayPlaylistListFragmentActivity.class);
        // Fires the playlists screen's search action, which starts the search activity whose
        // intent is read next.
        shadowOf(playlists).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(playlists).getNextStartedActivity();
        GooglePlayMusicSearchFragmentActivity screen = Robolectric.buildActivity(GooglePlayMusicSearchFragmentActivity.class, search).setup().get();
        ((SearchView) screen.findViewById(R.id.googlePlaySearchView)).setQuery("tide", true);
        // the Songs tab, once the results show
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = screen.findViewById(R.id.pager);
            // The pager gets an adapter only once results arrive; waitFor returns it when it holds
            // three pages, and the chained setCurrentItem(2) then shows the third.
            return pager.getAdapter() != null && pager.getAdapter().getCount() == 3 ? pager : null;
        }, 10000).setCurrentItem(2);

        // After the page change, list waits for the songs fragment's list to fill.
        ListView songs = list(screen, GooglePlayMusicSongsListFragment.class);
        assertEquals("Low Tide", ((GooglePlayTrack) songs.getAdapter().getItem(0)).getTrackName());
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        // getPlayableSong is null until a track is loaded on zone 0, so the poll returns null
        // until then and the song name afterwards.
        assertEquals("Low Tide", SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0) == null ? null
                    : PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName();
        }, 15000));
    }
}
