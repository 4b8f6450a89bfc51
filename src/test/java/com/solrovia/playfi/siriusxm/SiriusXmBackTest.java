package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.nowplaying.LiveChannelFragment;
import com.solrovia.playfi.speaker.HomeTestSupport;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Back on SiriusXM's playing channel, opened from the home (Porch › Next › the source browser's
 * SiriusXM tile) with the subscribed account: with the speaker/volume panel open the first Back
 * closes the panel only; the next one returns to the channel list the channel was played from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiriusXmBackTest {

    /**
     * controller stays null if the test fails before the activity is built, which is why tearDown
     * checks it.
     */
    private StandInNetwork network;
    private ActivityController<SiriusXmActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is wound down first; the session, zone 0 playback, the SDK, the
            // speakers and the stream server are then reset so that none of them carries into the
            // next test.
            controller.pause().stop().destroy();
        }
        SiriusXmManager.getInstance().resetSession();
        PlayerManager.getInstance().stop(ZoneId.ZONE_0);
        SdkTestSupport.stopSdk();
        network.stop();
        AudioStreamServer.stop();
    }

    /**
     * Clicks title in the list and returns what ServiceScreens.top reports given that list, so
     * calls chain: open(open(menu, "Channels"), "Pop") lands on the Pop channel list.
     */
    private Fragment open(Fragment fragment, String title) throws Exception {
        ServiceScreens.click((ItemListFragment) fragment, title);
        return ServiceScreens.top(controller.get(), fragment);
    }

    @Test
    public void backFromAPlayingChannelFirstClosesTheSpeakerPanelThenReturnsToTheChannelList() throws Exception {
        // The shadow is reset and marked subscribed before the activity exists, and the permission
        // is granted up front, so the sign-in below sees this state.
        ShadowPlayFiSiriusXMSDKJNI.reset();
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        network = new StandInNetwork();
        StandInSpeaker porch = network.addSpeaker("C0D1E2F33007", "Porch", "127.0.30.7");
        network.start();
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);
        // Playing to Porch first gives the zone a speaker, and openTile returns the intent the
        // tile started rather than launching it.
        HomeTestSupport.playTo(home, "Porch", porch);
        Intent siriusXm = HomeTestSupport.openTile(home, home.get().getString(R.string.SiriusXm), new ArrayList<>());
        controller = Robolectric.buildActivity(SiriusXmActivity.class, siriusXm).setup();
        // The first screen on top takes the shadow's own username and password.
        Fragment login = ServiceScreens.top(controller.get(), null);
        ServiceScreens.signIn(login, ShadowPlayFiSiriusXMSDKJNI.getUsername(), ShadowPlayFiSiriusXMSDKJNI.getPassword());

        Fragment channels = open(open(ServiceScreens.top(controller.get(), login), "Channels"), "Pop");
        ServiceScreens.click((ItemListFragment) channels, "Hits One"); // Porch plays its Neon Skyline
        LiveChannelFragment live = ServiceScreens.onTop(controller.get(), LiveChannelFragment.class);
        controller.get().findViewById(R.id.masterFooterLeftButton).performClick(); // the speaker/volume panel
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it slides open
        BottomSheetBehavior<View> panel = BottomSheetBehavior.from(controller.get().findViewById(R.id.speaker_config_bottom_sheet));
        // The panel must be fully expanded before Back; otherwise the first Back would not
        // exercise the close-the-panel path.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, panel.getState());

        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one Back the sheet is collapsed and the live channel is still on top, which shows
        // the press went to the panel alone.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, panel.getState());
        assertSame(live, ServiceScreens.top(controller.get(), null));
        controller.get().onBackPressed();
        // The second Back pops the live channel and leaves the exact channel-list instance it was
        // played from.
        assertSame(channels, ServiceScreens.top(controller.get(), live));
        controller.get().onBackPressed(); // leaving the list stops its metadata refresh, which else outlives the test
    }
}
