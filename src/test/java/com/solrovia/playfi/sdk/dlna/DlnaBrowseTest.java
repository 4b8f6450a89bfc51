/*
 * Tests DlnaFacade discovery and browsing: a speaker SDK and loopback speaker are started, then
 * the facade's SDK, and search polls discovery until the expected number of media servers is
 * listed. Tests then select a server, browse container ids with an offset and a count, and check
 * folders, items, paging totals, the no-audio result and change detection. The two static helpers
 * are shared with DlnaPlayTest, which needs the same startup and discovery.
 */
package com.solrovia.playfi.sdk.dlna;

import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.dlna.LoopbackMediaServer;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a media server and browsing its folders through DlnaFacade, against the loopback media
 * server stand-in (stubs/data/dlna.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaBrowseTest {

    private LoopbackSpeaker speaker;
    private LoopbackMediaServer mediaServer;
    /**
     * A singleton, so tearDown must reset discovery to keep one test's servers out of the next.
     */
    private final DlnaFacade dlna = DlnaFacade.getInstance();

    @Before
    public void setUp() throws Exception {
        speaker = startSpeakerSdk();
        dlna.startSdk(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the speaker SDK with the player as its device listener, as AppSession.reinitializeSDK
     * does, and a stand-in speaker on loopback.
     */
    static LoopbackSpeaker startSpeakerSdk() throws Exception {
        // Sets up the loopback network before the controller initializes, so initialize sees it.
        SdkTestSupport.loopbackWifi();
        PlayFiController.getInstance().initialize(RuntimeEnvironment.getApplication(),
                PlayerManager.getInstance().getManager(), true, 0, 0, 0);
        return LoopbackSpeaker.start();
    }

    @After
    public void tearDown() {
        // Discovery is reset before the server stops; mediaServer is null in tests that never
        // start one or that stop it themselves.
        dlna.resetDiscovery();
        if (mediaServer != null) {
            mediaServer.stop();
        }
        speaker.stop();
    }

    /** Starts discovery and polls the server list as the search screen does (every 500 ms). */
    static List<MediaServer> search(DlnaFacade dlna, int expected) throws InterruptedException {
        assertTrue(dlna.initialize());
        List<MediaServer> servers = new ArrayList<>();
        // At most 40 polls of 250 ms, about 10 s, ending early once at least the expected number
        // is listed; with expected 1 and the server seen on the third poll, the loop ends after
        // about 750 ms.
        for (int i = 0; i < 40 && servers.size() < expected; i++) {
            Thread.sleep(250);
            // Runs the tasks posted to the main looper, which Robolectric otherwise holds until it
            // is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // A null result counts as an empty list; otherwise a copy is taken, so the caller
            // holds its own list.
            List<MediaServer> found = dlna.refreshMediaServers(false);
            servers = found == null ? new ArrayList<MediaServer>() : new ArrayList<>(found);
        }
        // May hold fewer servers than expected after the last poll, so callers assert the size.
        return servers;
    }

    @Test
    public void findsTheServerAndBrowsesItsFolders() throws Exception {
        mediaServer = LoopbackMediaServer.start();

        List<MediaServer> servers = search(dlna, 1);
        assertEquals(1, servers.size());
        assertEquals("Loopback Media Server", servers.get(0).getDeviceName());

        dlna.selectMediaServer(servers.get(0));
        assertEquals(servers.get(0), dlna.getCurrentServer());

        // "0" is the root container id in UPnP browsing; this asks for up to 20 entries from
        // offset 0.
        BrowseContentSuperSet root = dlna.browseContent("0", 0, 20);
        assertEquals(BrowseResultCode.SUCCESS, root.getResponseError());
        BrowseContentId[] folders = root.getBrowseResponse().getContentIds();
        assertEquals(2, folders.length);
        assertEquals("Music", folders[0].getTitleName());
        assertEquals("Photos", folders[1].getTitleName());

        BrowseContentSuperSet albums = dlna.browseContent("albums", 0, 100);
        // The response echoes the id that was browsed.
        assertEquals("albums", albums.getBrowseResponse().getWhichContentId());
        assertEquals(BrowseCategory.ALBUM, albums.getBrowseResponse().getContentIds()[0].getClassType());
        assertEquals("Harbour Lights", albums.getBrowseResponse().getContentIds()[0].getTitleName());

        BrowseContentSuperSet album = dlna.browseContent("al-harbour", 0, 100);
        ItemId[] tracks = album.getBrowseResponse().getItemIds();
        assertEquals(3, tracks.length);
        assertEquals("Low Tide", tracks[0].getTitleName());
        assertEquals("The Quay", tracks[0].getArtist());
        // Each item's stream URL points at the media server's own media path for that track id.
        assertEquals(mediaServer.mediaUrl("tr-1"), tracks[0].getStreamUrl());
        assertEquals(3, album.getBrowseResponse().getTotalMatch());
    }

    @Test
    public void browsesPageByPage() throws Exception {
        mediaServer = LoopbackMediaServer.start();
        dlna.selectMediaServer(search(dlna, 1).get(0));

        // Starting at index 2 and asking for 2 from a three-track album yields only the third
        // track: NumberReturn is 1 while TotalMatch stays 3.
        BrowseContentSuperSet second = dlna.browseContent("al-harbour", 2, 2);

        assertEquals(1, second.getBrowseResponse().getNumberReturn());
        assertEquals(3, second.getBrowseResponse().getTotalMatch());
        assertEquals("Night Ferry", second.getBrowseResponse().getItemIds()[0].getTitleName());
    }

    @Test
    public void folderWithoutAudioReportsNoAudioFound() throws Exception {
        mediaServer = LoopbackMediaServer.start();
        dlna.selectMediaServer(search(dlna, 1).get(0));

        BrowseContentSuperSet photos = dlna.browseContent("photos", 0, 100);

        // A folder holding only non-audio items reports NO_AUDIO_FOUND with an empty item array
        // instead of SUCCESS.
        assertEquals(BrowseResultCode.NO_AUDIO_FOUND, photos.getResponseError());
        assertEquals(0, photos.getBrowseResponse().getItemIds().length);
    }

    @Test
    public void noServerFoundLeavesTheListEmpty() throws Exception {
        // Discovery is pointed at this address, where no server answers, so the size stays 0 and
        // search runs all 40 polls before returning empty.
        System.setProperty("playfi.dlna.ssdp", "127.0.0.1:9");

        List<MediaServer> servers = search(dlna, 1);

        assertTrue(servers.isEmpty());
        // With no server selected, getCurrentServer stays null.
        assertNull(dlna.getCurrentServer());
        // Cleared so later tests use the default discovery target.
        System.clearProperty("playfi.dlna.ssdp");
    }

    @Test
    public void connectionCheckReportsChangedContentAndALostServer() throws Exception {
        mediaServer = LoopbackMediaServer.start();
        dlna.selectMediaServer(search(dlna, 1).get(0));
        assertNotNull(dlna.browseContent("0", 0, 20));
        // The first check after a browse reports no change.
        assertFalse(dlna.isContentModified());

        mediaServer.contentChanged();
        assertTrue(dlna.isContentModified());
        // A change is reported once: the next check returns false, so reading the flag consumes
        // it.
        assertFalse(dlna.isContentModified());

        mediaServer.stop();
        mediaServer = null;
        // A server that has stopped also reads as modified.
        assertTrue(dlna.isContentModified());
    }
}
