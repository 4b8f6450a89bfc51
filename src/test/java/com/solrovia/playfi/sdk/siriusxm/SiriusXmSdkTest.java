/*
 * Runs SiriusXmManager, the entry point the screens use, against a Robolectric shadow of the
 * native SiriusXM SDK. It covers sign-in refusals, channel and on-demand browsing, favourites and
 * likes, live and episode playback to a loopback speaker, event reporting while offline, and
 * session reset. Before each test the shadow is reset, the error handler is cleared and the
 * manager is initialized with the application and null; tearDown resets the session. Signing in
 * registers the SDK before logging in, and only a subscribed account gets past login, so most
 * tests use signInPaid. Some failures arrive as a thrown SiriusXMException, others only as the
 * error the handler keeps while the call returns empty data.
 */
package com.solrovia.playfi.sdk.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEvent;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.EventInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SiriusXM SDK path as the screens use it (SiriusXmManager), against the native library's
 * stand-in and its data (stubs/data/siriusxm.json), playing to a paired stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SiriusXmSdkTest {

    /**
     * The single zone used for playChannel, playEpisode and every player query.
     */
    private static final ZoneId ZONE = ZoneId.ZONE_0;

    /**
     * Both are singletons, so session and player state persist across tests except where setUp and
     * tearDown reset them.
     */
    private final SiriusXmManager siriusXm = SiriusXmManager.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() {
        ShadowPlayFiSiriusXMSDKJNI.reset();
        // The handler keeps the last error; without clearing it, an earlier test's error could
        // satisfy the timeout test's checks.
        SiriusXmErrorHandler.getInstance().clearError();
        siriusXm.initialize(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // Runs whether or not the test signed in, so the next test starts signed out.
        siriusXm.resetSession();
        if (speaker != null) {
            player.releaseAll();
            speaker.stop();
        }
        AudioStreamServer.stop();
    }

    /** Signs in as the login screen does: the SDK registered first, then the user. */
    private void signIn(String password) {
        // registerUser must come first; the refusal tests catch their exceptions from this pair of
        // calls.
        siriusXm.registerUser();
        siriusXm.login(ShadowPlayFiSiriusXMSDKJNI.getUsername(), password);
    }

    private void signInPaid() {
        // Must be called before signIn, because without it the shadow's account is treated as a
        // lapsed free trial and login throws.
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        signIn(ShadowPlayFiSiriusXMSDKJNI.getPassword());
    }

    private void pairSpeaker() throws Exception {
        speaker = ServiceScreens.pairedSpeaker("127.0.0.156");
    }

    private String playing() {
        // Returns null when nothing is loaded on the zone, so polling before playback starts does
        // not throw.
        return player.getPlayableSong(ZONE) == null ? null : player.getPlayableSong(ZONE).getSongName();
    }

    private static List<String> names(Category[] categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    /**
     * Each AODShow wraps a show, and the title is read from that inner show.
     */
    private static List<String> titles(AODShow[] shows) {
        List<String> titles = new ArrayList<>();
        for (AODShow show : shows) {
            titles.add(show.getShow().getShowTitle());
        }
        return titles;
    }

    private Channel channel(String categoryKey, String channelId) {
        // Searches only the first subcategory's channels in the given category and matches on
        // channel id.
        for (Channel channel : siriusXm.getCategoryById(categoryKey).getCategories()[0].getChannelInfoDataSet().getChannels()) {
            if (channel.getChannelId().equals(channelId)) {
                return channel;
            }
        }
        // Throwing AssertionError makes a missing channel fail the test with its id, instead of a
        // later NullPointerException.
        throw new AssertionError("no channel " + channelId);
    }

    @Test
    public void theUnpaidAccountsExpiredTrialIsRefusedWithTheSignUpLink() {
        try {
            signIn(ShadowPlayFiSiriusXMSDKJNI.getPassword());
            fail("signed in after the free trial ended");
        } catch (SiriusXMException e) {
            // The refusal carries both the status and a readable message for the login screen.
            assertEquals(SiriusXmStatus.PLAYFI_SIRIUSXM_EXPIRED_FREE_TRAIL, e.getErrorEnum());
            assertEquals("Your free trial has ended.", e.getErrorMessage().getMessage());
        }
        // A refused login leaves the manager signed out.
        assertFalse(siriusXm.isLoggedIn());
        // the sign-up link of the login screen
        assertEquals("https://www.siriusxm.com/freetrial", siriusXm.getFreeTrialUrl());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // Subscribed, so the refusal comes from the password alone.
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        try {
            signIn("not-the-password");
            fail("signed in with a wrong password");
        } catch (SiriusXMException e) {
            assertEquals(SiriusXmStatus.PLAYFI_SIRIUSXM_REQ_ERROR_UNAUTH, e.getErrorEnum());
        }
        assertFalse(siriusXm.isLoggedIn());
    }

    @Test
    public void channelsByCategory() {
        signInPaid();
        assertTrue(siriusXm.isLoggedIn());
        // getRegionCode is expected to return the same string as the shadow's username.
        assertEquals(ShadowPlayFiSiriusXMSDKJNI.getUsername(), siriusXm.getRegionCode());

        List<String> categories = names(siriusXm.getPrimaryCategories().getCategories());

        assertEquals(3, categories.size());
        assertEquals("Pop", categories.get(0));
        assertEquals("Comedy", categories.get(2));
        // The channels sit in the first subcategory of rock; Archive Radio, second here, is the
        // channel the unavailable-channel test tries to play.
        Channel[] rock = siriusXm.getCategoryById("rock").getCategories()[0].getChannelInfoDataSet().getChannels();
        assertEquals("Rock 99", rock[0].getName());
        assertEquals("Archive Radio", rock[1].getName());
        // what the pop channels play now
        assertEquals("Neon Skyline", siriusXm.getChannelsForCategory("pop").getChannelsData()[0].getSongName());
    }

    @Test
    public void onDemandShowsByCategoryGenreAndChannelWithAShowsEpisodes() {
        signInPaid();

        // top categories and their leaf categories that hold available on-demand channels
        assertEquals(List.of("Music", "Talk"), names(siriusXm.getCategoryData().getCategories()));
        // getCategoryUpdates lists the leaf categories that hold on-demand channels, Pop, Rock and
        // Comedy, under the top categories Music and Talk.
        assertEquals(List.of("Pop", "Rock", "Comedy"), names(siriusXm.getCategoryUpdates().getCategories()));
        // pop is passed in the first of the three string filters, with the others left empty.
        ContentDataSet pop = siriusXm.fetchContent(0, 50, "pop", "", "", true);
        assertEquals(List.of("Morning Mix"), titles(pop.getContentsData()[0].getAodShows()));
        // comedy is passed in the second string filter instead.
        ContentDataSet comedy = siriusXm.fetchContent(0, 50, "", "comedy", "", true);
        assertEquals(List.of("Stand-up Tonight"), titles(comedy.getContentsData()[0].getAodShows()));
        // Recommendations for channel hits1 carry related channels as well as on-demand shows.
        RecommendedDataSet withHits = siriusXm.fetchRecommendations("hits1", AssetType.CHANNEL);
        assertEquals("Rock 99", withHits.getRecommendedData()[0].getChannels()[0].getName());
        assertEquals(List.of("Morning Mix"), titles(withHits.getContentData().getAodShows()));

        AODShowDataSet show = siriusXm.getAodShowData("show-morning");

        Episode[] episodes = show.getAodShows()[0].getEpisodes();
        assertEquals(2, episodes.length);
        assertEquals("Morning Mix: Tuesday", episodes[1].getLongTitle());
        // getPlayedState maps an episode's percent consumed to a state; Tuesday's value maps to
        // PARTIALLY_PLAYED.
        assertEquals(PlayedState.PARTIALLY_PLAYED, siriusXm.getPlayedState(episodes[1].getPercentConsumed()));
    }

    @Test
    public void favouriteChannelsAddAndRemove() {
        signInPaid();
        // In the initial data rock99 is a favourite and hits1 is not.
        assertTrue(siriusXm.isFavorite("rock99", AssetType.CHANNEL));
        assertFalse(siriusXm.isFavorite("hits1", AssetType.CHANNEL));

        // addFavorite takes only the channel id, while isFavorite also needs the asset type.
        siriusXm.addFavorite("hits1");

        assertTrue(siriusXm.isFavorite("hits1", AssetType.CHANNEL));
        Channel[] favorites = siriusXm.getFavoriteChannelsDataSet().getChannels();
        assertEquals(2, favorites.length);
        // Rock 99 stays first after the add, so the new favourite is listed after the existing
        // one.
        assertEquals("Rock 99", favorites[0].getName());

        siriusXm.removeFavorite("rock99");

        assertFalse(siriusXm.isFavorite("rock99", AssetType.CHANNEL));
        // Once rock99 is removed, Hits One is the only favourite left.
        assertEquals("Hits One", siriusXm.getFavoriteChannelsDataSet().getChannels()[0].getName());
    }

    @Test
    public void likedShowsAndEpisodesAddAndRemove() {
        signInPaid();
        // The stand-up show starts out liked.
        assertTrue(siriusXm.isFavorite("show-standup", AssetType.SHOW));
        AODShow morning = siriusXm.getAodShowData("show-morning").getAodShows()[0];
        Episode monday = morning.getEpisodes()[0];

        LikeInfo showLike = new LikeInfo();
        showLike.setAssetGUID(morning.getShow().getGuid());
        showLike.setAssetName(morning.getShow().getShowTitle());
        // The like stores the type as its code from AssetType.getValue rather than as the enum.
        showLike.setAssetType(AssetType.SHOW.getValue());
        siriusXm.addLike(showLike);
        LikeInfo episodeLike = new LikeInfo();
        episodeLike.setAssetGUID(monday.getAodEpisodeGuid());
        episodeLike.setAssetName(monday.getLongTitle());
        episodeLike.setAssetType(AssetType.EPISODE.getValue());
        // An episode like also names its show, through getShowGuid, whereas the show like above
        // takes the GUID from getGuid.
        episodeLike.setShowGuid(morning.getShow().getShowGuid());
        siriusXm.addLike(episodeLike);

        // Liked shows are listed with the one already liked first, and liked episodes are returned
        // as a separate array.
        AODShowDataSet liked = siriusXm.getAodShowDataSet();
        assertEquals(List.of("Stand-up Tonight", "Morning Mix"), titles(liked.getAodShows()));
        assertEquals("Morning Mix: Monday", liked.getEpisodes()[0].getLongTitle());

        LikeInfo standup = new LikeInfo();
        standup.setAssetGUID("show-standup");
        // Removal needs only the GUID and the type, not the name.
        standup.setAssetType(AssetType.SHOW.getValue());
        siriusXm.removeLike(standup);

        assertFalse(siriusXm.isFavorite("show-standup", AssetType.SHOW));
        // Removing the show's like leaves the separately added episode like in place.
        assertTrue(siriusXm.isFavorite(monday.getAodEpisodeGuid(), AssetType.EPISODE));
    }

    @Test
    public void aLiveChannelPlaysOnTheSpeaker() throws Exception {
        pairSpeaker();
        signInPaid();
        Channel hits = channel("pop", "hits1");

        // Returns a FileCheckError for the normal outcome, but an unavailable channel throws
        // instead.
        assertEquals(FileCheckError.NO_ERROR, siriusXm.playChannel(hits, ZONE));

        assertEquals(MediaSourceType.SIRIUSXM_RADIO, player.getSourceKind(ZONE));
        assertEquals("Hits One", playing());
        // The manager reports the same source kind as the player.
        assertEquals(MediaSourceType.SIRIUSXM_RADIO, siriusXm.getPlaybackSource());
        // The live channel is fetched as an HLS playlist from the local audio server.
        assertTrue(SdkTestSupport.idleUntil(() -> AudioStreamServer.getRequests().contains("/siriusxm/live/hits1/primary.m3u8"), 15000));
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));
        // the tune-in is reported once the speaker plays
        assertTrue(SdkTestSupport.idleUntil(() -> !ShadowPlayFiSiriusXMSDKJNI.getReportedEvents().isEmpty(), 15000));
    }

    @Test
    public void aReportThatCannotBeSentIsKeptAndSentLater() throws Exception {
        pairSpeaker();
        signInPaid();
        assertEquals(FileCheckError.NO_ERROR, siriusXm.playChannel(channel("pop", "hits1"), ZONE));
        assertTrue(SdkTestSupport.idleUntil(() -> !ShadowPlayFiSiriusXMSDKJNI.getReportedEvents().isEmpty(), 15000));
        // The number of reports after the tune-in; later checks look only at events past this
        // count.
        int sent = ShadowPlayFiSiriusXMSDKJNI.getReportedEvents().size();

        // the pause is reported while the service cannot be reached: it is kept in the database
        ShadowPlayFiSiriusXMSDKJNI.setReachable(false);
        player.pause(ZONE);
        // A fixed one-second wait gives the pause report time to be attempted, and the count must
        // not grow while the service is unreachable.
        Thread.sleep(1000);
        assertEquals(sent, ShadowPlayFiSiriusXMSDKJNI.getReportedEvents().size());

        // the next report also sends the kept one
        ShadowPlayFiSiriusXMSDKJNI.setReachable(true);
        player.resume(ZONE);
        // At least two new events are expected once the service is reachable again: the kept pause
        // plus the resume.
        assertTrue(SdkTestSupport.idleUntil(() -> ShadowPlayFiSiriusXMSDKJNI.getReportedEvents().size() >= sent + 2, 15000));
        List<ConsumeEvent> events = new ArrayList<>();
        // Only the events reported after the baseline are collected.
        for (EventInfo event : ShadowPlayFiSiriusXMSDKJNI.getReportedEvents().subList(sent, ShadowPlayFiSiriusXMSDKJNI.getReportedEvents().size())) {
            events.add(event.getConsumeEvent());
        }
        // Only the presence of each event is checked, not their order.
        assertTrue(events.contains(ConsumeEvent.PAUSE));
        assertTrue(events.contains(ConsumeEvent.RESUME));
    }

    @Test
    public void anUnavailableChannelIsNotPlayed() throws Exception {
        pairSpeaker();
        signInPaid();
        try {
            // An off-air channel throws UNAVAILABLE_CHANNEL rather than returning a
            // FileCheckError.
            siriusXm.playChannel(channel("rock", "archive"), ZONE);
            fail("played a channel that is off the air");
        } catch (SiriusXMException e) {
            assertEquals(SiriusXmStatus.PLAYFI_SIRIUSXM_UNAVAILABLE_CHANNEL, e.getErrorEnum());
        }
        // No audio was sent, checked without polling.
        assertEquals(0, speaker.audioBytes());
    }

    @Test
    public void anEpisodePlaysFromWhereItWasLeftAndTheSessionResumes() throws Exception {
        pairSpeaker();
        signInPaid();
        // Tuesday is the episode at index 1, the partially played one.
        Episode tuesday = siriusXm.getAodShowData("show-morning").getAodShows()[0].getEpisodes()[1];

        assertEquals(FileCheckError.NO_ERROR, siriusXm.playEpisode(tuesday, ZONE));

        assertEquals(MediaSourceType.SIRIUSXM_EPISODE, player.getSourceKind(ZONE));
        assertEquals("Morning Mix", playing());
        // For an episode, the player shows the show title as the song name and the episode's long
        // title as the artist name.
        assertEquals("Morning Mix: Tuesday", player.getPlayableSong(ZONE).getArtistName());
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > 0, 15000));

        // after the inactivity timeout: "continue listening"
        CountDownLatch answered = new CountDownLatch(1);
        // Records which callback fired; the latch releases on either callback, so a failure answer
        // ends the wait and then fails on resumed.
        AtomicBoolean resumed = new AtomicBoolean();
        // The callback must be registered before the await, because it is the only way the test
        // learns the outcome of the continue-listening prompt.
        siriusXm.setContinueListeningCallback(new SXMContinueListeningCallback() {
            @Override
            public void onContinueListeningSuccess() {
                resumed.set(true);
                answered.countDown();
            }

            @Override
            public void onContinueListeningFailure() {
                answered.countDown();
            }
        });
        // Waits at most 10 s; false means neither callback fired.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertTrue(resumed.get());
        // Afterwards the zone is polled until it is back on an episode source.
        assertTrue(SdkTestSupport.idleUntil(() -> player.getSourceKind(ZONE) == MediaSourceType.SIRIUSXM_EPISODE, 15000));
    }

    @Test
    public void aLostConnectionIsReportedAsATimeout() {
        signInPaid();
        ShadowPlayFiSiriusXMSDKJNI.setReachable(false);

        // With the service unreachable this call does not throw; it returns a data set whose
        // categories are null, and the error is left in SiriusXmErrorHandler.
        assertNull(siriusXm.getPrimaryCategories().getCategories());

        assertNotNull(SiriusXmErrorHandler.getInstance().getError());
        // An unreachable service is reported as a libcurl timeout code.
        assertEquals(SiriusXmStatus.LIBCURLE_OPERATION_TIMEDOUT, SiriusXmErrorHandler.getInstance().getError().getErrorEnum());
    }

    @Test
    public void signOutForgetsTheSession() {
        signInPaid();
        // Signing in leaves stored credentials, which resetSession, also run in tearDown, removes
        // along with the logged-in state.
        assertTrue(siriusXm.hasCredentials());

        siriusXm.resetSession();

        assertFalse(siriusXm.hasCredentials());
        assertFalse(siriusXm.isLoggedIn());
    }
}
