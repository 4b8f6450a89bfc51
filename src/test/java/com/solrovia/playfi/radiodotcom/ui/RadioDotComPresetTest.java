/*
 * Plays one station and saves it as a preset from the now-playing screen's menu, confirming in the
 * dialog. It then switches to another station and taps the preset's card from the app's home
 * screen. The test waits for the first station's stream URI in zone 0 and for audio bytes at the
 * speaker. Two activity controllers are kept: the Radio.com activity and the host activity
 * returned by tapPreset. tearDown destroys the host first.
 */
package com.solrovia.playfi.radiodotcom.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.radiodotcom.ui.g.StationNowPlayingFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRadioDotComSDKJNI;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * A station saved as a preset from its now-playing screen shows on the presets page, and after
 * another station took over, a tap on its card plays the station again on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioDotComPresetTest {

    private LoopbackSpeaker speaker;
    private ActivityController<RadioDotComActivity> controller;
    /**
     * Set only when the preset is tapped, so it stays null if a test ends before that step.
     */
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiRadioDotComSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceScreens.device();
        // Unlike the other Radio.com tests, zone 0 is paired inside the test, just before
        // appRunning.
        speaker = LoopbackSpeaker.start("127.0.56.3");
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
        speaker.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void aSavedStationPresetPlaysAgainFromItsCard() throws Exception {
        speaker.pair(ZoneId.ZONE_0);
        // The user comes from the running app's home screen, where the zone was paired.
        AppScreens.appRunning();
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        ItemListFragment menu = ServiceScreens.onTop(controller.get(), RadioMainMenuFragment.class);
        ServiceScreens.click(menu, "All stations");
        // top returns the fragment that replaced menu, and it is cast to a list here.
        ItemListFragment stations = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        ServiceScreens.click(stations, "Harbor News 1040");
        ServiceScreens.onTop(controller.get(), StationNowPlayingFragment.class);

        // The menu item is clicked through the activity's shadow, and the dialog it opens is
        // confirmed with the positive button.
        shadowOf(controller.get()).clickMenuItem(R.id.action_save_to_preset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // another station takes over
        controller.get().onBackPressed();
        // Back returns to the station list. onTop with the list's class waits for it to be on top
        // again before WHRB Rock 98 is tapped.
        ServiceScreens.click((ItemListFragment) ServiceScreens.onTop(controller.get(), stations.getClass()), "WHRB Rock 98");
        PlayerManager player = PlayerManager.getInstance();
        // Waits up to 15000 ms for the other station's URI in zone 0, so the preset has a
        // different station to replace.
        SdkTestSupport.waitFor(() -> player.getPlayableSong(ZoneId.ZONE_0) != null
                && player.getPlayableSong(ZoneId.ZONE_0).getSongURI().endsWith("/radiodotcom/whrb-64.aac") ? true : null, 15000);
        // Clearing the byte count here means any bytes counted below come from the preset's
        // playback, not from the earlier station.
        speaker.resetAudioBytes();

        // tapPreset returns the controller for the host activity, which tearDown then destroys.
        host = AppScreens.tapPreset("Harbor News 1040");

        // the playback service (re-pairing the zone where the preset asks for it) plays the station on the speaker
        SdkTestSupport.waitFor(() -> player.getPlayableSong(ZoneId.ZONE_0) != null
                && player.getPlayableSong(ZoneId.ZONE_0).getSongURI().endsWith("/radiodotcom/hn1040.mp3") ? true : null, 15000);
        // A non-zero byte count shows that audio actually reached the speaker, beyond the player
        // reporting the right URI.
        SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000);
    }
}
