/*
 * One scenario drives the search screens through the SearchScreens and ServiceScreens helpers. It
 * opens search, types a query, reads the result titles, clears the box, picks the query from the
 * history, then picks a result and waits for now playing. The activity is cast to
 * AppCompatActivity once and passed to every helper call.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.amazon.ui.search.SearchHistoryFragment;
import com.solrovia.playfi.amazon.ui.search.SearchResultsFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Amazon Music's search: a query's matches, the query kept in the search history, a match played. */
@RunWith(RobolectricTestRunner.class)
public class AmazonSearchTest extends MusicServiceScreenTest {

    @Test
    public void aSearchListsTheMatchesKeepsTheQueryInTheHistoryAndATapPlays() throws Exception {
        pairSpeaker("127.0.26.5");
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);
        AppCompatActivity screen = (AppCompatActivity) activity;

        SearchScreens.openSearch(screen);
        // The third argument is true here and false when the box is cleared below; an empty query
        // returns the screen to the history fragment.
        SearchScreens.type(screen, "harbour", true);
        List<String> found = SearchScreens.results(SearchScreens.shown(screen, SearchResultsFragment.class));
        // The list is also the assertion message, so a failure shows what was found. Late Tram
        // must be absent, which proves the results were narrowed by the query.
        assertTrue(found.toString(), found.containsAll(Arrays.asList("Blue Harbour", "Harbour Lights")) && !found.contains("Late Tram"));

        // Clearing the box goes back to the history, which lists the query; a tap searches it again.
        SearchScreens.type(screen, "", false);
        // The history row is tapped by the query text itself, so the query must have been stored
        // exactly as typed.
        ServiceScreens.tapRow(SearchScreens.shown(screen, SearchHistoryFragment.class), "harbour");
        ServiceScreens.tapRow(SearchScreens.shown(screen, SearchResultsFragment.class), "Harbour Lights");

        // Playback starts some time after the tap, so the test polls with idle() until the
        // now-playing fragment is the one shown.
        assertTrue(SdkTestSupport.waitFor(() -> {
            idle();
            return shown() instanceof NowPlayingFragment ? true : null;
        }, 15000));
        // Harbour Lights is expected to be requested under the stream path ending in t6.
        assertTrue(AudioStreamServer.getRequests().contains("/amazon/stream/t6"));
    }
}
