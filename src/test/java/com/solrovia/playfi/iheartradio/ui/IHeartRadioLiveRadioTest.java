/*
 * Walks iHeartRadio's Live radio menu, opened from the source browser's tile, through both of its
 * station lists: a city's stations under Browse by location and a genre's under Music and
 * entertainment. Each list is read with rows(null) and compared. A tap on a station row must then
 * show LiveRadioNowPlayingFragment and request that station's own stream path from
 * AudioStreamServer.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.browse.CityContentsFragment;
import com.solrovia.playfi.iheartradio.ui.browse.GenreContentsFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.LiveRadioNowPlayingFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * iHeartRadio's Live radio menu (stubs/data/iheartradio.json), iHeartRadio opened from the
 * source browser's tile: Browse by location lists the cities by state, a city its stations;
 * Music and entertainment lists the genres, a genre its stations; a station chosen on either list
 * plays.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioLiveRadioTest extends MusicServiceScreenTest {

    @Test
    public void aCitysAndAGenresStationsAreListedAndPlay() throws Exception {
        openFromTile("127.0.36.11", R.string.IHeartRadio, IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        rows("Live radio");
        rows("Browse by location");
        // States come as upper-case heading rows, each followed by its cities.
        assertEquals(Arrays.asList("NEW YORK", "New York", "CALIFORNIA", "Los Angeles"), rows(null));
        rows("Los Angeles");

        assertTrue(shown() instanceof CityContentsFragment);
        assertEquals(Arrays.asList("Coast Talk 790"), rows(null));
        rows("Coast Talk 790");
        assertTrue(shown() instanceof LiveRadioNowPlayingFragment);
        assertTrue(AudioStreamServer.getRequests().contains("/iheart/live/201.m3u8"));

        // Three backs: from now playing to the city's stations, to the cities, to the Live radio
        // menu that lists Music and entertainment.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        rows("Music and entertainment");
        // contains rather than equals, so the genre list may hold more than Jazz.
        assertTrue(rows(null).contains("Jazz"));
        rows("Jazz");

        assertTrue(shown() instanceof GenreContentsFragment);
        assertEquals(Arrays.asList("Smooth Jazz 98"), rows(null));
        rows("Smooth Jazz 98");
        assertTrue(shown() instanceof LiveRadioNowPlayingFragment);
        assertTrue(AudioStreamServer.getRequests().contains("/iheart/live/102.m3u8"));
    }
}
