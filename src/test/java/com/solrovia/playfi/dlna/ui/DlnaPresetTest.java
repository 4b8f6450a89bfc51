package com.solrovia.playfi.dlna.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.player.MediaSourceType;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A track of a media server's album plays, now playing's "save to preset" keeps the album as a
 * preset, and once the player is stopped a tap on the preset's card on the presets page plays the
 * album again from the server on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaPresetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    private LoopbackMediaServer mediaServer;
    private ActivityController<DlnaMainActivity> controller;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        AppScreens.appRunning();
        speaker = ServiceScreens.pairedSpeaker("127.0.54.2");
        mediaServer = LoopbackMediaServer.start();
        // The phone is on Wi-Fi, and the app's start (MainActivity) has begun the media server search.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DLNASingleton.getInstance().startBackgroundTask();
        // The list screens bind the app's task service.
        ServiceScreens.device();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
        PlayerManager.getInstance().releaseAll();
        mediaServer.stop();
        speaker.stop();
    }

    @Test
    public void anAlbumSavedFromNowPlayingPlaysAgainFromItsPresetCard() throws Exception {
        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();
        DlnaMainActivity activity = controller.get();
        // A lone server is taken after 20 polls of half a second.
        ServiceScreens.click(shown(activity, "Music", 30000), "Music");
        ServiceScreens.click(shown(activity, "Albums", 15000), "Albums");
        ServiceScreens.click(shown(activity, "Harbour Lights", 15000), "Harbour Lights");
        // The album's last track of a second, so that no next track starts around the stop below.
        ServiceScreens.click(shown(activity, "Low Tide", 15000), "Night Ferry");
        Fragment nowPlaying = SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0
                ? activity.getSupportFragmentManager().findFragmentByTag("NowPlayingFragment") : null, 15000);

        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_preset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The user stops the player and goes to the home screen's presets page.
        PlayerManager.getInstance().stop(ZoneId.ZONE_0);
        controller.pause().stop();
        SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0) != MediaSourceType.DLNA_MEDIA ? true : null, 15000);
        speaker.resetAudioBytes();

        host = AppScreens.tapPreset("Harbour Lights");

        // The album plays from its first track.
        SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 30000);
        assertEquals("Low Tide", PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName());
        assertEquals("Harbour Lights", DlnaFacade.getInstance().getCurrentItemId().getContainerName());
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
