package com.solrovia.playfi.dlna.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.dlna.LoopbackMediaServer;
import com.solrovia.playfi.stubs.shadows.ShadowWorkerSleepSystemClock;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The media-server tile's screen: with no media server on the network it says so; with two, the
 * user picks one and browses it; with one, the queue opened from now playing lists the album's
 * tracks, and a tap on one plays it.
 */
@RunWith(RobolectricTestRunner.class)
// The player polls the zone's pairing once a second on a worker thread.
@Config(shadows = ShadowWorkerSleepSystemClock.class)
public class DlnaServerAndQueueTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    private LoopbackMediaServer mediaServer;
    private LoopbackMediaServer office;
    private ActivityController<DlnaMainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PlayerManager.getInstance().releaseAll();
        if (office != null) {
            office.stop();
        }
        if (mediaServer != null) {
            mediaServer.stop();
        }
        speaker.stop();
    }

    @Test
    public void noMediaServerOnTheNetworkIsShown() throws Exception {
        DlnaMainActivity activity = open();

        // The search gives up after 40 polls of half a second.
        Fragment none = SdkTestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("NoMediaServerFoundFragment");
            return fragment != null && fragment.isResumed() ? fragment : null;
        }, 40000);
        assertEquals(context.getString(R.string.No_Media_Servers_Title), String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void withTwoServersTheChosenOneIsBrowsed() throws Exception {
        mediaServer = LoopbackMediaServer.start();
        office = LoopbackMediaServer.start("dlna-office");
        DlnaMainActivity activity = open();

        ItemListFragment servers = (ItemListFragment) ServiceScreens.shown(activity, "ServerSelectioFragment");
        // The list keeps the order in which the servers answered the search.
        List<String> listed = new ArrayList<>(ServiceScreens.titles(servers));
        Collections.sort(listed);
        assertEquals(Arrays.asList("Loopback Media Server", "Office NAS"), listed);
        ServiceScreens.click(servers, "Office NAS");
        assertEquals(Arrays.asList("Recordings"), ServiceScreens.titles(shown(activity, "Recordings", 15000)));
        assertEquals("Office NAS", DlnaFacade.getInstance().getCurrentServer().getDeviceName());
    }

    @Test
    public void reopeningBrowsesTheLastChosenServerWithoutASearch() throws Exception {
        office = LoopbackMediaServer.start("dlna-office");
        // A lone server is taken after 20 polls of half a second.
        shown(open(), "Recordings", 30000);
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();
        List<Fragment> shownNow = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(DlnaContentFragment.class, shownNow.get(shownNow.size() - 1).getClass());
        shown(controller.get(), "Recordings", 15000);
    }

    @Test
    public void theQueueListsTheAlbumAndPlaysATappedTrack() throws Exception {
        mediaServer = LoopbackMediaServer.start();
        DlnaMainActivity activity = open();
        // A lone server is taken after 20 polls of half a second.
        ServiceScreens.click(shown(activity, "Music", 30000), "Music");
        ServiceScreens.click(shown(activity, "Albums", 15000), "Albums");
        ServiceScreens.click(shown(activity, "Harbour Lights", 15000), "Harbour Lights");
        ServiceScreens.click(shown(activity, "Low Tide", 15000), "Lantern Row");
        Fragment nowPlaying = SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0
                ? activity.getSupportFragmentManager().findFragmentByTag("NowPlayingFragment") : null, 15000);

        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_queue));
        ItemListFragment queue = (ItemListFragment) ServiceScreens.shown(activity, "NowPlayingPlayQueueFragment");
        assertEquals(Arrays.asList("Low Tide", "Lantern Row", "Night Ferry"), ServiceScreens.titles(queue));

        ServiceScreens.click(queue, "Night Ferry");
        SdkTestSupport.waitFor(() -> "Night Ferry".equals(PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName()) ? true : null, 15000);
    }

    @Test
    public void cancellingTheLoneServerConnectionOpensTheMainMenuOnce() throws Exception {
        mediaServer = LoopbackMediaServer.start();
        DlnaMainActivity activity = open();
        // A lone server is taken after 20 polls of half a second; the user cancels at once.
        Fragment connecting = ServiceScreens.shown(activity, "ConnectionToServerFragment");
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        connecting.getView().findViewById(android.R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertEquals(Collections.singletonList(MainActivity.class.getName()), started);
    }

    /** The media-server tile's screen, opened for the paired speaker on Wi-Fi. */
    private DlnaMainActivity open() throws Exception {
        AppScreens.appRunning();
        speaker = ServiceScreens.pairedSpeaker("127.0.54.12");
        // The phone is on Wi-Fi, and the app's start (MainActivity) has begun the media server search.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DLNASingleton.getInstance().startBackgroundTask();
        // The list screens bind the app's task service.
        ServiceScreens.device();
        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();
        return controller.get();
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
