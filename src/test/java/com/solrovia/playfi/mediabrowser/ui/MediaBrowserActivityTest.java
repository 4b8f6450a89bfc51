package com.solrovia.playfi.mediabrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.mediabrowser.ui.tabs.AlbumsFragment;
import com.solrovia.playfi.mediabrowser.ui.tabs.PlaylistsFragment;
import com.solrovia.playfi.mediabrowser.ui.tabs.SongsFragment;
import com.solrovia.playfi.stubs.media.StandInMediaStore;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.speaker.HomeTestSupport;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "Music" tile's local music browser, opened from the home: the tabs list the phone's songs
 * and albums, an album opens its songs, the album's "add to playlist" makes a new playlist holding
 * them, a track deleted in the playlist editor leaves the playlist, and search lists the matching
 * songs. (A tapped song's playback: LocalMusicTabsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {

    /**
     * The screen under test, destroyed in tearDown before closeApp closes the screens beneath it.
     */
    private ActivityController<MediaBrowserActivity> controller;
    private StandInNetwork network;
    private StandInSpeaker porch;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Install the store before the songs are added, so the list screens can find these three
        // entries.
        StandInMediaStore store = StandInMediaStore.install();
        File music = new File(context.getFilesDir(), "Music");
        music.mkdirs();
        // Only the paths matter to the store here: no file is written, because this test never
        // plays a song.
        store.addSong("Tide Pool", "Ada Lark", "Shorelines", "Folk", 1, new File(music, "tide.wav").getPath());
        store.addSong("Salt Road", "Ada Lark", "Shorelines", "Folk", 2, new File(music, "salt.wav").getPath());
        store.addSong("Neon Rain", "Bo Pike", "City Lights", "Electronic", 1, new File(music, "neon.wav").getPath());
        network = new StandInNetwork();
        // The speaker's name, "Porch", is what openMusic picks on the home screen.
        porch = network.addSpeaker("C0D1E2F33501", "Porch", "127.0.35.1");
        network.start();
        // The list screens bind the app's task service.
        Intent bind = new Intent(context, AsyncTaskExecutorService.class);
        // Robolectric starts no real services, so a bind to AsyncTaskExecutorService is answered
        // with the binder of a service built in place; without it the list screens would get no
        // task service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, AsyncTaskExecutorService.class),
                Robolectric.buildService(AsyncTaskExecutorService.class).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        // Null when the test failed before openMusic returned.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs after the browser is gone and before the network stops, so the SDK shuts down while
        // the speaker still answers.
        closeApp();
        network.stop();
    }

    /** The home and source browser that openMusic opened; closeApp closes them. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Home › the speaker › Next, then the source browser's Music tile: the screen it opens. */
    public static ActivityController<MediaBrowserActivity> openMusic(StandInSpeaker speaker) throws Exception {
        // The home controller is recorded at once, so closeApp ends it even if a later step
        // throws.
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);
        opened.add(home);
        HomeTestSupport.playTo(home, speaker.getName(), speaker);
        // openTile is handed the list, so the source browser it opens is recorded for closeApp
        // too; the Intent it returns is the one the Music tile would start.
        Intent music = HomeTestSupport.openTile(home, home.get().getString(R.string.Music), opened);
        return Robolectric.buildActivity(MediaBrowserActivity.class, music).setup();
    }

    /** Closes the screens that openMusic opened, and the SDK, as the process's end does. */
    public static void closeApp() {
        // Every recorded screen goes through pause, stop and destroy, in the order it was opened.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        // Player, web server and controller singletons outlive the activities, so they are
        // released here; otherwise the next test would inherit the last zone's playback.
        PlayerManager.getInstance().releaseAll();
        WebServerFacade.getInstance().stop(RuntimeEnvironment.getApplication());
        PlayFiController.getInstance().shutdown();
    }

    private static void backToTabs(MediaBrowserActivity activity) {
        // Stops once one back-stack entry is left, which is the tabs screen, and gives up after 10
        // presses so a back press that pops nothing cannot loop forever. With three entries, for
        // example, two presses bring it down to one.
        for (int i = 0; i < 10 && activity.getSupportFragmentManager().getBackStackEntryCount() > 1; i++) {
            activity.onBackPressed();
            // Each pop is run on the main looper before the count is read again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anAlbumGoesIntoANewPlaylistATrackDeletedInItsEditorLeavesItAndSearchFindsSongs() throws Exception {
        controller = openMusic(porch);
        MediaBrowserActivity activity = controller.get();

        // The Songs tab is expected in title order, while the album below is expected in
        // track-number order 1 and 2.
        assertEquals(Arrays.asList("Neon Rain", "Salt Road", "Tide Pool"), titles(tab(activity, SongsFragment.class)));
        ItemListFragment albums = tab(activity, AlbumsFragment.class);
        assertEquals(Arrays.asList("City Lights", "Shorelines"), titles(albums));

        click(albums, "Shorelines");
        // The album's songs fragment counts only once it is resumed and has rows; until then the
        // check returns null and waitFor is given up to 15000 ms.
        ItemListFragment album = SdkTestSupport.waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("SongsOfAnAlbumFragment");
            return fragment != null && fragment.isResumed() && ((ItemListFragment) fragment).getItemCount() > 0
                    ? (ItemListFragment) fragment : null;
        }, 15000);
        assertEquals(Arrays.asList("Tide Pool", "Salt Road"), titles(album));

        // Opens the album's list of playlists to add to.
        album.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_to_playlist));
        // Row 0 of the playlist choice makes a new playlist.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(new View(activity), 0, 0);
        // Runs the click's queued work so the name dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog that asks for the new playlist's name.
        AlertDialog name = SdkTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && editText(dialog.getWindow().getDecorView()) != null)
                .map(dialog -> (AlertDialog) dialog).reduce((first, last) -> last).orElse(null), 10000);
        editText(name.getWindow().getDecorView()).setText("Road Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's work, which creates the playlist and shows the toast.
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 is the playlist the test just made, whose name the next line checks.
        Playlist2 playlist = LocalMediaLibrary.getInstance().getPlaylists().get(0);
        assertEquals("Road Trip", playlist.getName());
        // The songs are read after loadPlaylist, so the count reflects what was stored.
        LocalMediaLibrary.getInstance().loadPlaylist(playlist);
        assertEquals(2, playlist.getSongs().size());
        // The toast text is the count, the string resource and the name: "2 " plus tracks_added_to
        // plus " Road Trip".
        assertEquals("2 " + activity.getString(R.string.tracks_added_to) + " Road Trip", ShadowToast.getTextOfLatestToast());

        // Back to the tabs: the playlist's editor deletes a track.
        backToTabs(activity);
        click(tab(activity, PlaylistsFragment.class), "Road Trip");
        // Tapping the playlist opens its songs, and that screen's edit action opens the editor.
        ItemListFragment songs = shown(activity, "SongsOfAPlaylistFragment");
        songs.onOptionsItemSelected(new RoboMenuItem(R.id.playlist_edit));
        ItemListFragment editor = shown(activity, "PlaylistEditFragment");
        ListView rows = editor.getListView();
        // Builds the first track's row from the adapter at the position just past the headers,
        // then taps its delete button, which asks for confirmation.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The delete is written by a background task; the editor's list follows it.
        SdkTestSupport.waitFor(() -> editor.getItemCount() == 1 ? true : null, 15000);
        // Read back from the library, so the check covers what was stored and not just the
        // editor's list.
        LocalMediaLibrary.getInstance().loadPlaylist(playlist);
        assertEquals(1, playlist.getSongs().size());

        // Back to the tabs: search.
        backToTabs(activity);
        // Opens the search field; the idle lets it be shown before the query is set.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) activity.findViewById(R.id.generic_search_query)).setQuery("ada", true);

        // Results sit in a child fragment of SearchFragment, so this takes the first list child
        // that has rows.
        ItemListFragment results = SdkTestSupport.waitFor(() -> {
            Fragment search = activity.getSupportFragmentManager().findFragmentByTag("SearchFragment");
            for (Fragment fragment : search.getChildFragmentManager().getFragments()) {
                if (fragment instanceof ItemListFragment && ((ItemListFragment) fragment).getItemCount() > 0) {
                    return (ItemListFragment) fragment;
                }
            }
            return null;
        }, 15000);
        // Only the two Ada Lark songs match "ada".
        assertEquals(Arrays.asList("Tide Pool", "Salt Road"), titles(results));
    }

    /**
     * Finds a tab by its class among MusicTabsFragment's children, waiting until that tab has rows
     * so that titles and click see a filled list.
     */
    private static ItemListFragment tab(MediaBrowserActivity activity, Class<? extends ItemListFragment> type) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("MusicTabsFragment");
            for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && ((ItemListFragment) fragment).getItemCount() > 0) {
                    return (ItemListFragment) fragment;
                }
            }
            return null;
        }, 15000);
    }

    /**
     * Returns the fragment with this tag once it is resumed and has rows.
     */
    private static ItemListFragment shown(MediaBrowserActivity activity, String tag) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.isResumed() && ((ItemListFragment) fragment).getItemCount() > 0
                    ? (ItemListFragment) fragment : null;
        }, 15000);
    }

    private static List<String> titles(ItemListFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.getItemCount(); i++) {
            // String.valueOf turns a null title into the text "null" rather than throwing.
            titles.add(String.valueOf(fragment.getItem2(i).getTitle()));
        }
        return titles;
    }

    /**
     * Taps the row with the given title as the list would. The position counts the header rows and
     * the id is the item index, so with one header the second title is clicked at position 2 with
     * id 1.
     */
    private static void click(ItemListFragment fragment, String title) {
        ListView list = fragment.getListView();
        int row = titles(fragment).indexOf(title);
        list.performItemClick(new View(list.getContext()), row + list.getHeaderViewsCount(), row);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText in child order, or null
     * when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
