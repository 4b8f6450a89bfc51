package com.solrovia.playfi.radiodotcom.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.radiodotcom.ui.g.StationNowPlayingFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRadioDotComSDKJNI;
import com.solrovia.playfi.stubs.shadows.ShadowWorkerSleepSystemClock;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A station saved as a preset from its now-playing screen shows on the presets page, and after
 * another station took over, a tap on its card plays the station again on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
// The playback service polls the zone's pairing once a second on a worker thread.
@Config(shadows = ShadowWorkerSleepSystemClock.class)
public class RadioDotComPresetTest {

    private LoopbackSpeaker speaker;
    private ActivityController<RadioDotComActivity> controller;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiRadioDotComSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceScreens.device();
        speaker = LoopbackSpeaker.start("127.0.51.3");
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
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        // Paired once Radio.com shows: a zone paired before it starts lists no speaker afterwards
        // (getZoneDevicesSorted), and a preset saved then has none.
        speaker.pair(ZoneId.ZONE_0);
        ItemListFragment menu = ServiceScreens.onTop(controller.get(), RadioMainMenuFragment.class);
        ServiceScreens.click(menu, "All stations");
        ItemListFragment stations = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        ServiceScreens.click(stations, "Harbor News 1040");
        ServiceScreens.onTop(controller.get(), StationNowPlayingFragment.class);

        shadowOf(controller.get()).clickMenuItem(R.id.action_save_to_preset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // another station takes over
        controller.get().onBackPressed();
        ServiceScreens.click((ItemListFragment) ServiceScreens.onTop(controller.get(), stations.getClass()), "WHRB Rock 98");
        PlayerManager player = PlayerManager.getInstance();
        SdkTestSupport.waitFor(() -> player.getPlayableSong(ZoneId.ZONE_0) != null
                && player.getPlayableSong(ZoneId.ZONE_0).getSongURI().endsWith("/radiodotcom/whrb-64.aac") ? true : null, 15000);
        speaker.resetAudioBytes();

        // The home screen (ModuleReceiver) starts the playback service for the presets page's request.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent start = new Intent(context, StartPresetPlaybackNotificationService.class).putExtras(intent);
                Robolectric.buildService(StartPresetPlaybackNotificationService.class, start).create().startCommand(0, 1);
            }
        }, new IntentFilter("com.solrovia.playfi.preset.start_preset_playback_service"));
        host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.Theme_Brandable_Presets);
        host.setup();
        PresetFragment presets = new PresetFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, presets, "PresetFragment").commitNow();

        View card = SdkTestSupport.waitFor(() -> {
            RecyclerView list = AppScreens.findView(presets.getView(), RecyclerView.class);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (AppScreens.shows(list.getChildAt(i), "Harbor News 1040")) {
                    return list.getChildAt(i);
                }
            }
            return null;
        }, 15000);
        card.performClick();

        // the playback service (re-pairing the zone where the preset asks for it) plays the station on the speaker
        SdkTestSupport.waitFor(() -> player.getPlayableSong(ZoneId.ZONE_0) != null
                && player.getPlayableSong(ZoneId.ZONE_0).getSongURI().endsWith("/radiodotcom/hn1040.mp3") ? true : null, 15000);
        SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000);
    }
}
