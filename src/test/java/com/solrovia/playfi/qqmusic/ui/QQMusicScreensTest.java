/*
 * Drives QQMusicActivity under Robolectric against a local QQ Music server and a loopback speaker
 * paired to zone 0, and finds each screen's ItemListFragment by polling. setUp starts the server,
 * registers the AsyncTaskExecutorService binder with the shadow application so the lists can bind
 * it, and starts and pairs the speaker. tearDown undoes this in reverse order. Each test builds
 * the activity and then alternates list, which waits for the next non-empty list, with click,
 * which taps a row by its title. It ends by checking PlayerManager's state for zone 0 or the rows
 * on screen.
 */
package com.solrovia.playfi.qqmusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.qqmusic.ui.artists.AlphabeticalFragment;
import com.solrovia.playfi.qqmusic.ui.search.SearchResultFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.QqMusicServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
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

import java.util.ArrayList;
import java.util.List;

/**
 * QQ Music as a user reaches it: the activity opens to its main menu, the music library opens one
 * level down to the singers, and a singer's song plays on the stand-in speaker; a song found by
 * the search plays too; new music lists the new songs, and the letter picker the singers of a letter.
 */
@RunWith(RobolectricTestRunner.class)
public class QQMusicScreensTest {

    private LoopbackSpeaker speaker;
    /**
     * Each test sets this field. tearDown checks it for null, so a test that fails before building
     * the activity still tears down.
     */
    private ActivityController<QQMusicActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server is running before any test builds the activity, so the first requests made
        // during setup() can reach it.
        QqMusicServer.start();
        // Android binds the lists' task service (TaskBindingFragment) as the manifest declares it
        Application app = RuntimeEnvironment.getApplication();
        // The same Intent creates the service and is passed to onBind. The shadow then returns
        // that binder to any bindService call for this component.
        Intent bind = new Intent(app, AsyncTaskExecutorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AsyncTaskExecutorService.class),
                Robolectric.buildService(AsyncTaskExecutorService.class, bind).create().get().onBind(bind));
        // Pairing zone 0 here gives every test a zone for PlayerManager to play into.
        speaker = LoopbackSpeaker.start("127.0.8.6");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is destroyed before the speaker and server stop, which is the reverse
            // of the order in setUp.
            controller.pause().stop().destroy();
        }
        speaker.stop();
        QqMusicServer.stop();
    }

    /** The visible list, in the activity or inside a tab of its top screen. */
    private ItemListFragment list(ItemListFragment after) throws Exception {
        // Polls for up to 10000 ms and idles the main looper on each try, so posted fragment
        // transactions and list results get applied. Returning null from the lambda means "not
        // ready yet".
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            ItemListFragment found = find(controller.get().getSupportFragmentManager());
            // A list counts only when it is a different object from after and has items. Passing
            // the previous screen's list therefore waits for the navigation to finish, while null
            // accepts the first non-empty list, such as the main menu.
            return found == after || found == null || found.getItemCount() == 0 ? null : found;
        }, 10000);
    }

    /** The first tab's list (Popularity) where the top screen is a tab pager. */
    private static ItemListFragment find(FragmentManager fm) {
        // found is overwritten on each pass, so the last visible fragment wins. The child at index
        // 0 is taken if it is a list, otherwise the fragment itself if it is a list, otherwise the
        // earlier value is kept.
        ItemListFragment found = null;
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.isVisible()) {
                List<Fragment> tabs = fragment.getChildFragmentManager().getFragments();
                found = !tabs.isEmpty() && tabs.get(0) instanceof ItemListFragment ? (ItemListFragment) tabs.get(0)
                        : fragment instanceof ItemListFragment ? (ItemListFragment) fragment : found;
            }
        }
        return found;
    }

    /**
     * Titles come out in adapter order through getItem2. String.valueOf turns a null title into
     * the text "null" instead of throwing.
     */
    private static List<String> titles(ItemListFragment list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            titles.add(String.valueOf(list.getItem2(i).getTitle()));
        }
        return titles;
    }

    private static void click(ItemListFragment list, String title) {
        int position = titles(list).indexOf(title);
        ListView view = list.getListView();
        // Adapter positions exclude header rows but ListView positions include them. With one
        // header, the item at index 0 is clicked at ListView position 1. No row view is passed.
        view.performItemClick(null, position + view.getHeaderViewsCount(), position);
    }

    @Test
    public void mainMenuLibraryAndASongPlays() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so its fragments
        // can be looked up right away.
        controller = Robolectric.buildActivity(QQMusicActivity.class).setup();
        ItemListFragment menu = list(null);
        assertEquals(List.of("New music", "Music library"), titles(menu));
        click(menu, "Music library");
        // Passing menu makes list wait until the top list is no longer the main menu.
        ItemListFragment categories = list(menu);
        assertEquals("Chinese male", titles(categories).get(0));
        click(categories, "Chinese male");
        ItemListFragment singers = list(categories);
        assertEquals(List.of("Lin Yue"), titles(singers));
        click(singers, "Lin Yue");
        ItemListFragment songs = list(singers);
        // the list asks for the next page once its end shows: page 2, which is empty, not page 1 again
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Waits until singer_songs has been requested at least twice and no background task is
            // running. The assertion below then sees the final rows, not a page that is still
            // loading.
            return songs.hasBackgroundTask() || QqMusicServer.getRequests().stream().filter(r -> r.contains("singer_songs")).count() < 2 ? null : true;
        }, 10000);
        assertEquals(List.of("Spring Rain", "Night Market"), titles(songs));
        click(songs, "Spring Rain");
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Playback starting is seen through the tagged now-playing fragment before
            // PlayerManager is queried.
            return controller.get().getSupportFragmentManager().findFragmentByTag("qqmusic.NowPlayingFragment") != null ? true : null;
        }, 10000));
        // the zone paired with the stand-in speaker plays the singer's songs
        PlayerManager player = PlayerManager.getInstance();
        assertEquals(MediaSourceType.QQMUSIC_MEDIA, player.getSourceKind(ZoneId.ZONE_0));
        assertEquals("Lin Yue", player.getPlayableSong(ZoneId.ZONE_0).getArtistName());
        // back on the song list, the playing song's row shows the animated playing indicator
        while (songs.getView() == null && controller.get().getSupportFragmentManager().popBackStackImmediate()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            ListView rows = songs.getView() == null ? null : songs.getListView();
            // Waits for a data row below the header rows and returns the first one, which is the
            // Spring Rain row clicked above.
            return rows == null || rows.getChildCount() <= rows.getHeaderViewsCount() ? null : rows.getChildAt(rows.getHeaderViewsCount());
        }, 10000);
        assertEquals(View.VISIBLE, row.findViewById(R.id.playback_indicator).getVisibility());
        // This cast needs the indicator's drawable to be an AnimationDrawable. isRunning checks
        // that the animation was started, not just made visible.
        assertTrue(((AnimationDrawable) ((ImageView) row.findViewById(R.id.animated_playback_indicator_0)).getDrawable()).isRunning());
    }

    @Test
    public void aSongFoundByTheSearchPlays() throws Exception {
        controller = Robolectric.buildActivity(QQMusicActivity.class).setup();
        // Waiting for the main menu first means the search opens on an activity whose first screen
        // has loaded.
        list(null);
        SearchScreens.openSearch(controller.get());
        SearchScreens.type(controller.get(), "Spring", true);
        SearchResultFragment results = SearchScreens.shown(controller.get(), SearchResultFragment.class);
        assertEquals(List.of("Spring Rain"), SearchScreens.results(results));

        ServiceScreens.tapRow(results, "Spring Rain");

        // The now-playing fragment is looked up by the same tag as in the library test.
        assertTrue(SdkTestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("qqmusic.NowPlayingFragment") != null ? true : null, 15000));
        // Polls until zone 0 has a playable song, then returns its name. The null check avoids
        // reading a name before playback starts.
        assertEquals("Spring Rain", SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0) == null ? null
                : PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName(), 10000));
    }

    @Test
    public void newMusicListsTheNewChineseSongsAndOnePlays() throws Exception {
        controller = Robolectric.buildActivity(QQMusicActivity.class).setup();
        ItemListFragment menu = list(null);
        click(menu, "New music");
        ItemListFragment songs = list(menu);
        // New music has three songs, two of which also appear in the singer's list in the first
        // test.
        assertEquals(List.of("Spring Rain", "Night Market", "Paper Boats"), titles(songs));
        // Clicking the second row, not the first, shows that the chosen row is the one that plays.
        click(songs, "Night Market");
        // An earlier test of this class may have left another song playing in the zone.
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0) != null
                    && "Night Market".equals(PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName()) ? true : null;
        }, 10000));
    }

    @Test
    public void theLetterPickerListsTheSingersOfTheLetter() throws Exception {
        controller = Robolectric.buildActivity(QQMusicActivity.class).setup();
        ItemListFragment menu = list(null);
        click(menu, "Music library");
        ItemListFragment categories = list(menu);
        click(categories, "Chinese male");
        // Waits for the singers screen to load so its tab strip exists before the search for it
        // below.
        list(categories);
        // the alphabetical tab, tapped once to show it and again for the letter picker
        SlidingTabLayout tabs = SdkTestSupport.waitFor(() -> {
            // Returns the first SlidingTabLayout found in any visible fragment's view tree.
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                SlidingTabLayout found = fragment.isVisible() ? AppScreens.findView(fragment.getView(), SlidingTabLayout.class) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        }, 10000);
        // The strip's first child holds the tab views, and index 1 is the second tab.
        View alphabetical = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        alphabetical.performClick();
        // Idling between the two clicks lets the first click's tab change finish, so the second
        // click lands on the tab that is already selected.
        shadowOf(Looper.getMainLooper()).idle();
        alphabetical.performClick();
        // The picker is looked up by its fragment name, then the row for L is tapped.
        Fragment picker = ServiceScreens.shown(controller.get(), "AlphabetPickerDialogFragment");
        ServiceScreens.tapRow(picker, "L");

        ItemListFragment singers = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                for (Fragment tab : fragment.isVisible() ? fragment.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    // Searches the child fragments of visible fragments for an
                    // AlphabeticalFragment that has items, which is the list narrowed to the
                    // picked letter.
                    if (tab instanceof AlphabeticalFragment && ((ItemListFragment) tab).getItemCount() > 0) {
                        return (ItemListFragment) tab;
                    }
                }
            }
            return null;
        }, 10000);
        assertEquals(List.of("Lin Yue"), titles(singers));
    }
}
