package com.solrovia.playfi.vtuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * vTuner (Internet Radio) as a user reaches it: the activity opens to its main menu (no sign-in),
 * a directory opens one level down, and a station plays to the stand-in speaker with its
 * now-playing screen; an unreachable vTuner server leaves the main menu with "Load failure".
 */
@RunWith(RobolectricTestRunner.class)
public class VtunerScreensTest {

    private LoopbackSpeaker speaker;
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

    private Fragment top(Fragment after) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            Fragment top = count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            return top == after ? null : top;
        }, 10000);
    }

    private static List<String> titles(ItemListFragment list) throws Exception {
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getItemCount() > 0 ? true : null;
        }, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            titles.add(String.valueOf(list.getItem2(i).getTitle()));
        }
        return titles;
    }

    private static void click(ItemListFragment list, String title) throws Exception {
        int position = titles(list).indexOf(title);
        ListView view = list.getListView();
        view.performItemClick(null, position + view.getHeaderViewsCount(), position);
    }

    /** The saved favorite (stubs/data/vtuner.json) takes the main menu straight on to the favorites. */
    private ItemListFragment openFavorites() throws Exception {
        controller = Robolectric.buildActivity(VtunerActivity.class).setup();
        return SdkTestSupport.waitFor(() -> top(null) instanceof VTunerCommonListFragment ? (ItemListFragment) top(null) : null, 10000);
    }

    @Test
    public void savedFavoritesOpenFirstAndAStationPlaysOnTheSpeaker() throws Exception {
        ItemListFragment favorites = openFavorites();
        assertEquals("Harbour News Radio", titles(favorites).get(1));

        click(favorites, "Harbour News Radio");

        assertTrue(SdkTestSupport.waitFor(() -> top(null) instanceof RadioNowPlayingFragment ? true : null, 10000));
        // the player fetches the station's stream for the speaker
        assertTrue(SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/harbour-news.wav") ? true : null, 10000));
    }

    @Test
    public void backToTheMainMenuAndOneLevelDown() throws Exception {
        ItemListFragment favorites = openFavorites();
        controller.get().onBackPressed();
        ItemListFragment menu = (ItemListFragment) top(favorites);
        assertTrue(menu instanceof MainMenuFragment);
        assertEquals(List.of("Location", "Genre", "Podcasts", "Favorites"), titles(menu));

        click(menu, "Genre");

        ItemListFragment genres = (ItemListFragment) top(menu);
        assertEquals(List.of("Jazz", "News"), titles(genres));
    }

    @Test
    public void anUnreachableServerShowsTheLoadFailure() throws Exception {
        VtunerServer.setDown(true);
        controller = Robolectric.buildActivity(VtunerActivity.class).setup();

        Fragment menu = top(null);
        assertTrue(menu instanceof MainMenuFragment);
        String loadFailure = controller.get().getString(R.string.Load_Failure);
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return loadFailure.equals(ShadowToast.getTextOfLatestToast()) ? true : null;
        }, 10000));
        assertSame(menu, top(null));
    }
}
