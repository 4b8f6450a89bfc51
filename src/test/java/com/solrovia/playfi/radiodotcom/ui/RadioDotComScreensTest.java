/*
 * Exercises the Radio.com activity with location permissions granted, the SDK shadow reset, and a
 * loopback speaker paired to zone 0. Each test builds the activity and uses ServiceScreens.onTop
 * to wait for a given fragment class on top. It checks that screen's row titles in order, then
 * clicks a row by title to go one level down. The station test also checks the now-playing screen
 * and zone 0's source kind and stream URI in PlayerManager. The genre and location tests check
 * only the stations listed.
 */
package com.solrovia.playfi.radiodotcom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.radiodotcom.ui.e.LocationsFragment;
import com.solrovia.playfi.radiodotcom.ui.g.StationNowPlayingFragment;
import com.solrovia.playfi.radiodotcom.ui.genres.GenresFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.GenreStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.LocationStationsFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRadioDotComSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Radio.com as a user reaches it (no sign-in): the location check leads to the main menu, a list
 * opens one level down, and a station plays to the stand-in speaker with its now-playing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioDotComScreensTest {

    private LoopbackSpeaker speaker;
    /**
     * Each test sets this field. tearDown skips the activity when it is still null.
     */
    private ActivityController<RadioDotComActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiRadioDotComSDKJNI.reset();
        // Android binds the lists' task service (TaskBindingFragment) as the manifest declares it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // ServiceScreens.device() runs before the speaker starts and pairs, in the same order as
        // the other Radio.com tests here.
        ServiceScreens.device();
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

    @Test
    public void mainMenuAllStationsAndAStationPlays() throws Exception {
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        ItemListFragment menu = ServiceScreens.onTop(controller.get(), RadioMainMenuFragment.class);
        // All eight menu titles are compared as an ordered list, so a missing, extra or reordered
        // entry fails the test.
        assertEquals(List.of("Stations", "Local stations", "Browse by genre", "Browse by location", "All stations",
                "Podcasts", "Local podcasts", "Browse by category"), ServiceScreens.titles(menu));

        ServiceScreens.click(menu, "All stations");
        // top returns whatever replaced menu, and the cast relies on All stations opening a list.
        ItemListFragment stations = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        // This is the full station list. The genre and location tests below check parts of it.
        assertEquals(List.of("WHRB Rock 98", "Harbor News 1040", "Fairview Jazz", "Lakeside Rock"), ServiceScreens.titles(stations));
        ServiceScreens.click(stations, "Harbor News 1040");

        assertTrue(ServiceScreens.onTop(controller.get(), StationNowPlayingFragment.class) != null);
        // the zone paired with the stand-in speaker plays the station's stream
        PlayerManager player = PlayerManager.getInstance();
        // Both values are read without polling, right after the now-playing screen is found on
        // top.
        assertEquals(MediaSourceType.RADIODOTCOM_STATION, player.getSourceKind(ZoneId.ZONE_0));
        assertTrue(player.getPlayableSong(ZoneId.ZONE_0).getSongURI().endsWith("/radiodotcom/hn1040.mp3"));
    }

    @Test
    public void browseByGenreListsTheGenresStations() throws Exception {
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), RadioMainMenuFragment.class), "Browse by genre");
        GenresFragment genres = ServiceScreens.onTop(controller.get(), GenresFragment.class);
        // Genres are listed in alphabetical order.
        assertEquals(List.of("Jazz", "News Talk", "Rock"), ServiceScreens.titles(genres));
        ServiceScreens.click(genres, "Rock");
        // Rock lists two of the four stations from All stations, in the same relative order.
        assertEquals(List.of("WHRB Rock 98", "Lakeside Rock"),
                ServiceScreens.titles(ServiceScreens.onTop(controller.get(), GenreStationsFragment.class)));
    }

    @Test
    public void browseByLocationListsTheMarketsStations() throws Exception {
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        ServiceScreens.click(ServiceScreens.onTop(controller.get(), RadioMainMenuFragment.class), "Browse by location");
        LocationsFragment markets = ServiceScreens.onTop(controller.get(), LocationsFragment.class);
        // Markets are listed in alphabetical order.
        assertEquals(List.of("Fairview", "Harbor City", "Lakeside"), ServiceScreens.titles(markets));
        ServiceScreens.click(markets, "Fairview");
        // Of the four stations, only Fairview Jazz is listed for Fairview.
        assertEquals(List.of("Fairview Jazz"),
                ServiceScreens.titles(ServiceScreens.onTop(controller.get(), LocationStationsFragment.class)));
    }
}
