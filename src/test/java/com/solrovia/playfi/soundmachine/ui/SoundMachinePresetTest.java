package com.solrovia.playfi.soundmachine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSoundMachineSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A SoundMachine station saved as a preset on its now-playing screen; back there lands on the
 * station list the user came from, where another station takes over, and a tap on the preset's
 * card then plays the saved station on the speaker again.
 */
@RunWith(RobolectricTestRunner.class)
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
        SoundMachineManager.getInstance().logout();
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
            return id.equals(SoundMachineManager.getInstance().getStationId())
                    && PlayerManager.getInstance().isPlaying(ZoneId.ZONE_0) ? id : null;
        }, 15000);
    }

    @Test
    public void aStationSavedAsPresetPlaysAgainFromItsCard() throws Exception {
        ShadowPlayFiSoundMachineSDKJNI.reset();
        ShadowPlayFiSoundMachineSDKJNI.setSubscribed(true);
        ErrorDispatcher.getInstance().clearError();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(SoundMachineActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.55.3");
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

        // Back on now playing lands on the list the user came from, where another station takes over.
        activity.onBackPressed();
        Fragment stations = ServiceScreens.shown(activity, "AbsBrowseFragment");
        FragmentManager screens = activity.getSupportFragmentManager();
        assertEquals("AbsBrowseFragment", screens.getBackStackEntryAt(screens.getBackStackEntryCount() - 1).getName());
        ServiceScreens.tapRow(stations, "Morning Jazz");
        playingStation("pl-1");
        // The user leaves SoundMachine for the presets page.
        controller.pause().stop();
        speaker.resetAudioBytes();

        host = AppScreens.tapPreset("Acoustic Afternoon");
        assertEquals("pl-2", playingStation("pl-2"));
        assertTrue(SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000));
    }
}
