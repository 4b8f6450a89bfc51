/*
 * Signs in to TIDAL, plays "Harbor Lights" from "Tide Tables", saves the playing album as a preset
 * and pauses. It then leaves TIDAL and taps the preset's card in a separate host. The preset table
 * is read on a worker thread. The speaker's byte count is reset before the tap, so only the
 * preset's playback can satisfy the final check. That check also requires the last stream request
 * to be the album's first track.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.stubs.services.TidalAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTidalSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A TIDAL album's track saved as a preset on its now-playing screen, paused, then played again by a tap on the preset's card. */
@RunWith(RobolectricTestRunner.class)
public class TidalPresetTest {

    /**
     * Context for the preset database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    private ActivityController<TidalActivity> controller;
    /**
     * Hosts the preset screen opened by tapPreset; it stays null if the test fails before then.
     */
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
        // Only destroyed here, because the test has already paused and stopped this activity.
        controller.destroy();
        // Signed out, as the settings screen does, so the next test starts at the launch screen.
        TidalManager.getInstance().logout();
        speaker.stop();
        TidalAuthServer.stop();
    }

    private List<PresetRecord> storedPresets() throws Exception {
        // Room by default refuses queries on the main thread, so the read runs on a new
        // single-thread executor and is waited on for at most 5 seconds.
        return Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getInstance(app).presetDao().getAllPresets())
                .get(5, TimeUnit.SECONDS);
    }

    @Test
    public void anAlbumSavedAsPresetPlaysAgainFromItsCard() throws Exception {
        ShadowPlayFiTidalSDKJNI.reset();
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        TidalAuthServer.start();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(TidalActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.53.1");
        TidalActivity activity = controller.get();
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.next_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Genres");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenresMainFragment"), "Pop");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenresMainFragment"), "Tide Tables");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Harbor Lights");
        Fragment nowPlaying = ServiceScreens.shown(activity, "NowPlayingFragment");
        // The preset is saved only once audio is playing, so a playing item exists to save.
        SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000);

        // Save as preset: the menu item, then the dialog's OK.
        MenuItem save = SdkTestSupport.waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_to_preset), 15000);
        // Called directly with the real menu item, as a tap on it would be.
        nowPlaying.onOptionsItemSelected(save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for exactly one stored record; the first read tests the count and the second
        // returns that record.
        PresetRecord preset = SdkTestSupport.waitFor(() -> storedPresets().size() == 1 ? storedPresets().get(0) : null, 15000);
        // The preset takes the album's title, not the track's.
        assertEquals("Tide Tables", preset.getPresetName());

        // The user pauses the track and leaves TIDAL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((AbstractNowPlayingFragment) nowPlaying).getControlView(AbstractNowPlayingFragment.PlaybackControl.PLAY_PAUSE).performClick();
        SdkTestSupport.waitFor(() -> {
            long bytes = speaker.audioBytes();
            Thread.sleep(400);
            // Paused once no new bytes arrive within 400 ms, allowing for a write already in
            // flight.
            return bytes == speaker.audioBytes() ? true : null;
        }, 15000);
        // Leaves TIDAL without destroying it; teardown finishes the lifecycle.
        controller.pause().stop();
        // From here on, any audio bytes can only come from the preset's playback.
        speaker.resetAudioBytes();

        host = AppScreens.tapPreset("Tide Tables");

        // The preset plays the album from its first track.
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> streams = ShadowPlayFiTidalSDKJNI.getStreamRequests();
            // The last request, not the first, is checked, because "Harbor Lights" (90002) was
            // requested earlier; 90001 is the album's first track.
            return streams.get(streams.size() - 1).equals("90001:LOSSLESS") && speaker.audioBytes() > 0 ? true : null;
        }, 15000));
    }
}
