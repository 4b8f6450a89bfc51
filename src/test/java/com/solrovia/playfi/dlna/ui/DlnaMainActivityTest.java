package com.solrovia.playfi.dlna.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.dlna.LoopbackMediaServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/**
 * The media-server tile's screen: it finds the loopback media server and browses its folders down
 * to an album's tracks; the queue opened while the album plays shows each track as it starts.
 * (DlnaPresetTest plays a track from there to the speaker.)
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaMainActivityTest {

    private LoopbackSpeaker speaker;
    private LoopbackMediaServer mediaServer;
    private ActivityController<DlnaMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppScreens.appRunning();
        speaker = LoopbackSpeaker.start("127.0.5.30");
        speaker.pair(ZoneId.ZONE_0);
        mediaServer = LoopbackMediaServer.start();
        // The phone is on Wi-Fi, and the app's start (MainActivity) has begun the media server search.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DLNASingleton.getInstance().startBackgroundTask();
        // The list screens bind the app's task service.
        ServiceScreens.device();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PlayerManager.getInstance().releaseAll();
        mediaServer.stop();
        speaker.stop();
    }

    @Test
    public void findsTheServerAndBrowsesToAnAlbum() throws Exception {
        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();
        DlnaMainActivity activity = controller.get();

        // A lone server is taken after 20 polls of half a second.
        ItemListFragment root = shown(activity, "Music", 30000);
        assertEquals(Arrays.asList("Music", "Photos"), ServiceScreens.titles(root));
        ServiceScreens.click(root, "Music");
        ServiceScreens.click(shown(activity, "Albums", 15000), "Albums");
        ServiceScreens.click(shown(activity, "Harbour Lights", 15000), "Harbour Lights");
        ItemListFragment album = shown(activity, "Low Tide", 15000);
        assertEquals(Arrays.asList("Low Tide", "Lantern Row", "Night Ferry"), ServiceScreens.titles(album));
    }

    @Test
    public void theOpenQueueHeaderFollowsTheAlbumAsItPlaysOn() throws Exception {
        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();
        DlnaMainActivity activity = controller.get();
        ServiceScreens.click(shown(activity, "Music", 30000), "Music");
        ServiceScreens.click(shown(activity, "Albums", 15000), "Albums");
        ServiceScreens.click(shown(activity, "Harbour Lights", 15000), "Harbour Lights");
        ServiceScreens.click(shown(activity, "Low Tide", 15000), "Low Tide");
        Fragment nowPlaying = SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0
                ? activity.getSupportFragmentManager().findFragmentByTag("NowPlayingFragment") : null, 15000);
        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_queue));
        ItemListFragment queue = (ItemListFragment) ServiceScreens.shown(activity, "NowPlayingPlayQueueFragment");

        // Each track lasts a second; the queue stays open while the album plays on to its last.
        ListView list = queue.getListView();
        TextView headerTitle = list.getAdapter().getView(0, null, list).findViewById(R.id.text1);
        SdkTestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return "Night Ferry".contentEquals(headerTitle.getText()) ? true : null;
        }, 15000);
    }

    /** The top browse screen once it lists a row with this title. */
    private static ItemListFragment shown(DlnaMainActivity activity, String title, long millis) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            Fragment top = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                top = fragment;
            }
            return top instanceof DlnaContentFragment && top.isResumed() && ServiceScreens.titles((ItemListFragment) top).contains(title)
                    ? (ItemListFragment) top : null;
        }, millis);
    }
}
