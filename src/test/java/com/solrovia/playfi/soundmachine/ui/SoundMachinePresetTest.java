package com.solrovia.playfi.soundmachine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSoundMachineSDKJNI;
import com.solrovia.playfi.stubs.shadows.ShadowWorkerSleepSystemClock;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A SoundMachine station saved as a preset on its now-playing screen, paused, then played again by a tap on the preset's card. */
@RunWith(RobolectricTestRunner.class)
// The preset playback service polls the zone's pairing once a second on a worker thread.
@Config(shadows = ShadowWorkerSleepSystemClock.class)
public class SoundMachinePresetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    private ActivityController<SoundMachineActivity> controller;
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
        controller.destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        SoundMachineManager.getInstance().reset();
        ErrorDispatcher.getInstance().clearError();
        speaker.stop();
    }

    private List<PresetRecord> storedPresets() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getInstance(app).presetDao().getAllPresets())
                .get(5, TimeUnit.SECONDS);
    }

    /** The station (its id) the app's SoundMachine player plays once it streams. */
    private String playingStation(String id) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return id.equals(SoundMachineManager.getInstance().getCurrentSongName())
                    && PlayerManager.getInstance().isRepeating(ZoneId.ZONE_0) ? id : null;
        }, 15000);
    }

    @Test
    public void aStationSavedAsPresetPlaysAgainFromItsCard() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.reset();
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        ErrorDispatcher.getInstance().clearError();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(SoundMachineActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.53.3");
        SoundMachineActivity activity = controller.get();
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiSoundMachineSDKJNI.getUsername(), ShadowPlayFiSoundMachineSDKJNI.getPassword());
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Stations");
        // Signing in starts the account's autoplay station (Morning Jazz); the user picks another.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AbsBrowseFragment"), "Acoustic Afternoon");
        Fragment nowPlaying = ServiceScreens.shown(activity, "NowPlayingFragment");
        playingStation("pl-2");

        // Save as preset: the menu item, then the dialog's OK.
        nowPlaying.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_to_preset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PresetRecord preset = SdkTestSupport.waitFor(() -> storedPresets().size() == 1 ? storedPresets().get(0) : null, 15000);
        assertEquals("Acoustic Afternoon", preset.getPresetName());

        // The user pauses the station and leaves SoundMachine; paused once the speaker's byte count holds still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((AbstractNowPlayingFragment) nowPlaying).getControlView(PlaybackControl.PLAY_PAUSE).performClick();
        SdkTestSupport.waitFor(() -> {
            long bytes = speaker.audioBytes();
            Thread.sleep(400);
            return PlayerManager.getInstance().isSeekable(ZoneId.ZONE_0) && bytes == speaker.audioBytes() ? true : null;
        }, 15000);
        controller.pause().stop();
        speaker.resetAudioBytes();

        // The home screen (ModuleReceiver) starts the playback service for the presets page's request.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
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
        RecyclerView list = SdkTestSupport.waitFor(() -> {
            RecyclerView found = AppScreens.findView(presets.getView(), RecyclerView.class);
            return found != null && found.getChildCount() > 1 ? found : null;
        }, 15000);
        // Under the header of the speaker: the preset's card.
        list.getChildAt(list.getChildCount() - 1).performClick();

        assertEquals("pl-2", playingStation("pl-2"));
        assertTrue(SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000));
    }
}
