/*
 * Each test builds a Parameter naming a content type, an optional container id and an optional
 * extra value. It passes that to RhapsodySingleton.fetchTrackResults and compares the returned
 * track ids, in order, with the expected ones. setUp resets ShadowPlayFiRhapsodySDKJNI,
 * initializes the service with the SOLROVIA brand and logs in before any fetch. tearDown logs out
 * again.
 */
package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRhapsodySDKJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Napster track lists the screens show (RhapsodySingleton.fetchTrackResults, used by every
 * track list and the presets) ask the service for the content the screen is about, answered by the
 * native library's stand-in from stubs/data/rhapsody.json.
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyTrackSourcesTest {

    /**
     * One shared service object, initialized and logged in anew before each test.
     */
    private final RhapsodyService napster = RhapsodyService.getInstance();

    @Before
    public void setUp() {
        ShadowPlayFiRhapsodySDKJNI.reset();
        napster.initialize(RuntimeEnvironment.getApplication(), Brand.SOLROVIA);
        napster.login(ShadowPlayFiRhapsodySDKJNI.getUsername(), ShadowPlayFiRhapsodySDKJNI.getPassword());
    }

    @After
    public void tearDown() {
        napster.logout();
    }

    /**
     * Fills just the three fields a screen sets for its track list. containerId may be null, as
     * for search, where the query travels in parameter instead.
     */
    private static Parameter source(RhapsodyContentType type, String containerId, Object parameter) {
        Parameter parameter1 = new Parameter();
        parameter1.setTracksProvider(type);
        parameter1.setContainerId(containerId);
        parameter1.setParameter(parameter);
        return parameter1;
    }

    private List<String> trackIds(Parameter source) {
        RhapsodyTrackResultSet result = RhapsodySingleton.fetchTrackResults(napster, 0, 20, source);
        List<String> ids = new ArrayList<>();
        // Ids are collected in the order the result set returns them, so each assertion also
        // checks order.
        for (RhapsodyTrack track : result.getTracks()) {
            ids.add(track.getId());
        }
        return ids;
    }

    @Test
    public void playlistScreenListsThePlaylistsTracks() {
        List<String> expected = new ArrayList<>();
        expected.add("tra.3");
        expected.add("tra.4");
        // A playlist source needs no extra value. mp.1 yields tra.3, then tra.4.
        assertEquals(expected, trackIds(source(RhapsodyContentType.PLAYLIST, "mp.1", null)));
    }

    @Test
    public void albumScreenListsTheAlbumsTracks() {
        // The album source gets a Bundle whose user_library_album flag is false.
        Bundle notInLibrary = new Bundle();
        notInLibrary.putBoolean("com.solrovia.playfi.rhapsody.extra.user_library_album", false);
        List<String> expected = new ArrayList<>();
        expected.add("tra.1");
        expected.add("tra.2");
        assertEquals(expected, trackIds(source(RhapsodyContentType.ALBUM, "alb.1", notInLibrary)));
    }

    @Test
    public void searchListsTheTracksMatchingTheQuery() {
        List<String> expected = new ArrayList<>();
        expected.add("tra.5");
        // Search passes no container id. The query "Paper" is the extra value and matches only
        // tra.5.
        assertEquals(expected, trackIds(source(RhapsodyContentType.SEARCH, null, "Paper")));
    }

    @Test
    public void artistScreenListsTheArtistsTracks() {
        List<String> expected = new ArrayList<>();
        expected.add("tra.5");
        // art.3's track list is just tra.5, the same track the search above finds.
        assertEquals(expected, trackIds(source(RhapsodyContentType.ARTIST, "art.3", null)));
    }
}
