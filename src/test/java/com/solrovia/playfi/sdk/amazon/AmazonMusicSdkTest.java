/*
 * Drives AmazonManager directly, with no activity. setUp resets ShadowPlayFiAmazonSDKJNI, signs
 * StandInAccount out, and initializes and then reinitializes the manager. signIn registers the
 * callback and idles the main looper so the result arrives, then requires the last recorded
 * outcome to be "signed in". Tests set the subscription flag when they browse below the main menu,
 * and pair a speaker first when they play. Browsing goes through browseContent paths; the
 * menu-tree test builds each next path from a node's browse path plus the chunk path parsed from
 * its description.
 */
package com.solrovia.playfi.sdk.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.StandInAccount;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Amazon Music SDK path as the screens use it (AmazonManager), with the Login with Amazon
 * stand-in and the native library's stand-in answering from stubs/data/amazon.json.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonMusicSdkTest {

    /**
     * The first ZoneId constant, used as the playback zone in every playing test.
     */
    private static final ZoneId ZONE = ZoneId.values()[0];

    private AmazonManager amazon;
    private LoopbackSpeaker speaker;
    /**
     * Outcomes pile up across registerAuthCallback calls within one test. JUnit gives each test a
     * new instance, so each test starts with an empty list.
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Each callback method appends a fixed word, and the tests compare those words: onSuccess is
     * recorded as "cancelled", onError as "error" and onTokenRefreshed as "signed in".
     */
    private final AmazonAuthCallback callback = new AmazonAuthCallback() {
        @Override
        public void onSuccess(Bundle bundle) {
            outcomes.add("cancelled");
        }

        @Override
        public void onError(AuthError authError) {
            outcomes.add("error");
        }

        @Override
        public void onTokenRefreshed(Bundle bundle) {
            outcomes.add("signed in");
        }
    };

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiAmazonSDKJNI.reset();
        StandInAccount.signOut();
        amazon = AmazonManager.getInstance();
        amazon.initialize(RuntimeEnvironment.getApplication());
        amazon.reinitialize();
    }

    @After
    public void tearDown() throws Exception {
        // speaker is set only by pairSpeaker, so tests that never play skip releasing players.
        if (speaker != null) {
            PlayerManager.getInstance().releaseAll();
            speaker.stop();
        }
    }

    /** Pairs the zone with a stand-in speaker (on this class's own loopback address) and starts the player, as the app does before playing. */
    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.150");
    }

    private void signIn() throws Exception {
        amazon.registerAuthCallback(callback);
        // Idling delivers the sign-in result posted to the main looper before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last outcome counts, so earlier entries do not matter. An empty list throws
        // IndexOutOfBoundsException here.
        assertEquals("signed in", outcomes.get(outcomes.size() - 1));
    }

    private ItemDescription[] items(BrowseSuperSet set) throws Exception {
        // Follows the response down to its item array. A response without a node description, such
        // as a service error, throws NullPointerException here.
        return set.getNodeDescription().getItems().getItemsList();
    }

    @Test
    public void signInWithAmazonOpensTheSession() throws Exception {
        signIn();

        // Right after sign-in the manager reports both a pending refresh and active playback.
        assertTrue(amazon.hasPendingRefresh());
        assertTrue(amazon.isPlaybackActive());
    }

    @Test
    public void aCancelledSignInAndAnErrorReachTheirCallbacks() throws Exception {
        // setNextOutcome picks how the next registration resolves, so the two registrations add
        // one outcome each, in order.
        StandInAccount.setNextOutcome(StandInAccount.CANCEL);
        amazon.registerAuthCallback(callback);
        shadowOf(Looper.getMainLooper()).idle();
        StandInAccount.setNextOutcome(StandInAccount.ERROR);
        amazon.registerAuthCallback(callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[cancelled, error]", outcomes.toString());
        // Neither the cancelled sign-in nor the error leaves a refresh pending.
        assertFalse(amazon.hasPendingRefresh());
    }

    @Test
    public void theAccountWithoutSubscriptionGetsTheServiceErrorBelowTheMainMenu() throws Exception {
        signIn();

        // The root path "" lists "Playlists" first even without a subscription. The refusal only
        // comes one level down.
        assertEquals("Playlists", items(amazon.browseContent("", "", ""))[0].getItemLabel());
        BrowseSuperSet playlists = amazon.browseContent("/playlists", "Playlists", "");

        // An unsubscribed browse returns no node description, only a server error whose text
        // mentions "subscription" and whose first option is "Learn More".
        assertNull(playlists.getNodeDescription());
        assertTrue(playlists.getServerError().getErrorString().contains("subscription"));
        assertEquals("Learn More", playlists.getServerError().getOptions()[0].getLabel());
    }

    @Test
    public void theMenuTreeBrowsesDownToAPlaylistsTracks() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        signIn();

        ItemDescription[] menu = items(amazon.browseContent("", "", ""));
        assertEquals("Playlists", menu[0].getItemLabel());
        NavigationNodeSummary playlists = menu[0].getNavigationNodeSummary();
        AtomicTitle title = new AtomicTitle();
        // parseChunkPath returns the tail appended to the node's browse path and fills
        // title.value. That title is passed along to the next browseContent call.
        String path = playlists.getBrowsePath() + amazon.parseChunkPath(playlists.getDescription(), title.value);

        ItemDescription[] lists = items(amazon.browseContent(path, title.value.get(), ""));
        assertEquals("Morning Jazz", lists[0].getItemLabel());
        NavigationNodeSummary jazz = lists[0].getNavigationNodeSummary();
        // The same AtomicTitle is reused, and each parse overwrites the title left by the previous
        // one.
        String jazzPath = jazz.getBrowsePath() + amazon.parseChunkPath(jazz.getDescription(), title.value);

        ItemDescription[] tracks = items(amazon.browseContent(jazzPath, title.value.get(), ""));
        // Morning Jazz holds three tracks, and index 1, the second, is "Coffee and Keys".
        assertEquals(3, tracks.length);
        assertEquals("Coffee and Keys", tracks[1].getPlayable().getTrackDefinition().getTitle());
    }

    @Test
    public void searchFindsTheTracksOfTheQuery() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        signIn();

        // Search is an ordinary browse path with a keywords query; "marsh" matches two tracks.
        ItemDescription[] found = items(amazon.browseContent("search/?keywords=marsh", "", ""));

        assertEquals(2, found.length);
        assertEquals("Sunrise Walk", found[0].getItemLabel());
        assertEquals("Ella Marsh", found[0].getArtistName());
    }

    @Test
    public void aTrackOfAPlaylistPlaysOnTheZone() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        pairSpeaker();
        signIn();
        // Browses the playlist path directly instead of walking down from the root menu.
        ItemDescription[] tracks = items(amazon.browseContent("/playlists/morning-jazz", "Morning Jazz", ""));

        // Starts the playlist at its second item. ContainerInfo2 carries the playlist's title and
        // path.
        FileCheckError result = amazon.startPlayback(tracks[1].getPlayable(), ZONE, false, new ContainerInfo2("Morning Jazz", "/playlists/morning-jazz", null));

        assertEquals(FileCheckError.NO_ERROR, result);
        assertEquals("Coffee and Keys", amazon.getCurrentTrack().getTrackDefinition().getTitle());
        // Only the stream path for t2 and the presence of a quality query are checked, not the
        // quality value.
        assertTrue(amazon.getCurrentTrack().getTrackDefinition().getAudioUri().contains("/amazon/stream/t2?quality="));
        // The index is zero-based, so 1 is the second track, "Coffee and Keys".
        assertEquals(1, amazon.getCurrentIndex());
    }

    @Test
    public void aThumbsDownOnAStationTrackIsReportedAndSkipsIt() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        pairSpeaker();
        signIn();
        // The first station under /stations is played through playPlayable instead of
        // startPlayback.
        ItemDescription station = items(amazon.browseContent("/stations", "Stations", ""))[0];
        assertEquals(FileCheckError.NO_ERROR, amazon.playPlayable(station.getPlayable(), ZONE, new ContainerInfo2("Smooth Jazz Radio", "", null)));
        TrackInstance first = amazon.getCurrentTrack();
        assertEquals("Coffee and Keys", first.getTrackDefinition().getTitle());

        // The rating request recorded by the shadow ends in /rating/t2, the same t2 that names
        // "Coffee and Keys" in its stream URI.
        TrackRatingResponse response = amazon.rateTrack(TrackRating.THUMBS_DOWN, first);

        assertTrue(response.getShouldSkip());
        assertTrue(ShadowPlayFiAmazonSDKJNI.getRatings().get(0).endsWith("/rating/t2"));
        // After the rating, the current track has moved on to the station's next one.
        assertEquals("Sunrise Walk", amazon.getCurrentTrack().getTrackDefinition().getTitle());
    }

    @Test
    public void theStreamingQualityIsKeptAndHandedToTheService() throws Exception {
        signIn();

        // Needs no subscription and no speaker, only a signed-in manager.
        amazon.setStreamingQuality(StreamingQualityEnum.HD);

        assertEquals(StreamingQualityEnum.HD, amazon.getStreamingQuality());
        // The shadow receives the constant's ordinal, so reordering StreamingQualityEnum changes
        // the value sent.
        assertEquals(StreamingQualityEnum.HD.ordinal(), ShadowPlayFiAmazonSDKJNI.getStreamQuality());
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        signIn();

        // After refreshAccessToken, no refresh is pending and StandInAccount is signed out.
        amazon.refreshAccessToken();

        assertFalse(amazon.hasPendingRefresh());
        assertFalse(StandInAccount.isSignedIn());
    }

    /** Holds the title parsed out of a chunk path. */
    private static class AtomicTitle {
        /**
         * An AtomicReference lets parseChunkPath hand the title back through its argument; the
         * holder itself is never replaced.
         */
        final java.util.concurrent.atomic.AtomicReference<String> value = new java.util.concurrent.atomic.AtomicReference<>();
    }
}
