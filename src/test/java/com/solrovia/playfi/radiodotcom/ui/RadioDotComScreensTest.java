package com.solrovia.playfi.radiodotcom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solrovia.playfi.radiodotcom.ui.g.StationNowPlayingFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRadioDotComSDKJNI;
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
 * Radio.com as a user reaches it (no sign-in): the location check leads to the main menu, a list
 * opens one level down, and a station plays to the stand-in speaker with its now-playing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioDotComScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<RadioDotComActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiRadioDotComSDKJNI.reset();
        // Android binds the lists' task service (TaskBindingFragment) as the manifest declares it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent bind = new Intent(app, AsyncTaskExecutorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AsyncTaskExecutorService.class),
                Robolectric.buildService(AsyncTaskExecutorService.class, bind).create().get().onBind(bind));
        speaker = LoopbackSpeaker.start("127.0.8.4");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        speaker.stop();
        AudioStreamServer.stop();
    }

    private Fragment top(Fragment after) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            Fragment top = count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            return top == after || (top != null && top.getView() == null) ? null : top;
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

    @Test
    public void mainMenuAllStationsAndAStationPlays() throws Exception {
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        ItemListFragment menu = (ItemListFragment) SdkTestSupport.waitFor(() -> top(null) instanceof RadioMainMenuFragment ? top(null) : null, 10000);
        assertEquals(List.of("Stations", "Local stations", "Browse by genre", "Browse by location", "All stations",
                "Podcasts", "Local podcasts", "Browse by category"), titles(menu));

        click(menu, "All stations");
        ItemListFragment stations = (ItemListFragment) top(menu);
        assertEquals(List.of("WHRB Rock 98", "Harbor News 1040", "Fairview Jazz", "Lakeside Rock"), titles(stations));
        click(stations, "Harbor News 1040");

        assertTrue(SdkTestSupport.waitFor(() -> top(null) instanceof StationNowPlayingFragment ? true : null, 10000));
        // the zone paired with the stand-in speaker plays the station's stream
        PlayerManager player = PlayerManager.getInstance();
        assertEquals(MediaSourceType.RADIODOTCOM_STATION, player.getSourceKind(ZoneId.ZONE_0));
        assertTrue(player.getPlayableSong(ZoneId.ZONE_0).getSongURI().endsWith("/radiodotcom/hn1040.mp3"));
    }
}
