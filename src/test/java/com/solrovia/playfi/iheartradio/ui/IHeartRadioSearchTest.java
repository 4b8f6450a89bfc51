/*
 * Drives iHeartRadio's search screens end to end under Robolectric. After pairing a speaker and
 * signing in through the base class helpers, it types a query and checks the predictive results.
 * It then clears the query to reach the search history, runs the query again from there and taps a
 * station. Success is judged two ways: the live-radio now-playing fragment appears, and the audio
 * stream server records a request for that station's live playlist.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.iheartradio.ui.mapping.PredictiveSearchResultFragment;
import com.solrovia.playfi.iheartradio.ui.mapping.SearchHistoryFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.LiveRadioNowPlayingFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** iHeartRadio's search: the predictions for a query, the query kept in the search history, a station played. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioSearchTest extends MusicServiceScreenTest {

    @Test
    public void predictionsListTheMatchesTheHistoryKeepsTheQueryAndATapPlays() throws Exception {
        pairSpeaker("127.0.26.8");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        // The search helpers take an AppCompatActivity, so the inherited activity field is cast
        // once and reused for every call.
        AppCompatActivity screen = (AppCompatActivity) activity;

        SearchScreens.openSearch(screen);
        SearchScreens.type(screen, "jazz", true);
        PredictiveSearchResultFragment results = SearchScreens.shown(screen, PredictiveSearchResultFragment.class);
        List<String> found = SearchScreens.results(results);
        // Both halves are needed: the matching station must be listed and a non-matching one must
        // be filtered out. The whole result list is the failure message.
        assertTrue(found.toString(), found.contains("Smooth Jazz 98") && !found.contains("Harbor Hits 100"));

        // Clearing the box goes back to the history, which lists the query; a tap searches it again.
        SearchScreens.type(screen, "", false);
        ServiceScreens.tapRow(SearchScreens.shown(screen, SearchHistoryFragment.class), "jazz");
        ServiceScreens.tapRow(SearchScreens.shown(screen, PredictiveSearchResultFragment.class), "Smooth Jazz 98");

        // The lambda yields null rather than false until the fragment shows, because waitFor
        // treats a non-null result as done. idle() runs on each poll so queued main-thread work
        // can land within the 15000 ms limit.
        assertTrue(SdkTestSupport.waitFor(() -> {
            idle();
            return shown() instanceof LiveRadioNowPlayingFragment ? true : null;
        }, 15000));
        assertTrue(AudioStreamServer.getRequests().contains("/iheart/live/102.m3u8"));
    }
}
