/*
 * Runs one scenario in Robolectric. RhapsodyActivity is built, a speaker is paired, and the user
 * signs in and browses to a radio station. The station is saved as a preset through the
 * now-playing menu and its dialog, then a second station is played and the activity is put in the
 * background. AppScreens.tapPreset then taps the preset's card, and the test waits until the
 * player streams the saved station again. storedPresets reads the preset database off the test
 * thread, and playingStation polls the service and player while draining the main looper. tearDown
 * destroys both activities, logs out and stops the speaker, in that order.
 */
package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRhapsodySDKJNI;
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

/** A Napster radio station saved as a preset on its now-playing screen, another station played, then the preset's card tapped plays the saved one again. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyPresetTest {

    /**
     * Robolectric's application context, used only to open the preset database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    /**
     * Built inside the test body, which also pauses and stops it before the preset is tapped.
     */
    private ActivityController<RhapsodyActivity> controller;
    /**
     * Set only once the preset card is tapped, so it stays null if the test ends before that
     * point.
     */
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
        // Only destroy is needed here, because the test body has already paused and stopped this
        // activity.
        controller.destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        RhapsodyService.getInstance().logout();
        speaker.stop();
    }

    /**
     * The DAO call runs on a fresh single-thread executor rather than the test thread. get waits
     * at most five seconds and throws TimeoutException beyond that.
     */
    private List<PresetRecord> storedPresets() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getInstance(app).presetDao().getAllPresets())
                .get(5, TimeUnit.SECONDS);
    }

    /** The station the app's Napster player plays once it streams, as its name. */
    private String playingStation(String name) throws Exception {
        // Polls for up to 15000 ms. The condition yields null until the service's current station
        // has the given name and zone 0 is playing, so a station that is selected but not yet
        // streaming keeps the wait going.
        return SdkTestSupport.waitFor(() -> {
            // Idling the main looper on each pass runs tasks posted to it, which would otherwise
            // stay queued while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            RhapsodyStation station = RhapsodyService.getInstance().getCurrentStation();
            // Returning the name instead of true lets the final assertion compare it directly.
            return station != null && station.getName().equals(name) && PlayerManager.getInstance().isPlaying(ZoneId.ZONE_0) ? name : null;
        }, 15000);
    }

    @Test
    public void aStationSavedAsPresetPlaysAgainFromItsCard() throws Exception {
        // Resets the shadow and marks the account subscribed before the activity exists. Without
        // the flag, sign-in leads to RenewSubscriptionFragment instead of the main menu, as
        // RhapsodyScreensTest shows.
        ShadowPlayFiRhapsodySDKJNI.reset();
        ShadowPlayFiRhapsodySDKJNI.setSubscribed(true);
        ServiceScreens.device();
        controller = Robolectric.buildActivity(RhapsodyActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.53.2");
        RhapsodyActivity activity = controller.get();
        // Each ServiceScreens.shown call names the fragment tag expected at that step, so the
        // navigation runs login, main menu, radio genres, stations, now playing.
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiRhapsodySDKJNI.getUsername(), ShadowPlayFiRhapsodySDKJNI.getPassword());
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Radio");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "RadioFragment"), "Pop");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "BrowseStationsFragment"), "Pop Hits Radio");
        Fragment nowPlaying = ServiceScreens.shown(activity, "NowPlayingRadioFragment");
        // The save menu is used only after this station actually streams; the returned name is not
        // needed.
        playingStation("Pop Hits Radio");

        // Save as preset: the menu item, then the dialog's OK.
        nowPlaying.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_to_preset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the database until it holds exactly one record. Zero records, or two or more, keep
        // the wait going until the timeout.
        PresetRecord preset = SdkTestSupport.waitFor(() -> storedPresets().size() == 1 ? storedPresets().get(0) : null, 15000);
        assertEquals("Pop Hits Radio", preset.getPresetName());

        // The user goes back to the radio genres, plays the Rock station and leaves Napster.
        activity.onBackPressed();
        // Two back presses leave the now-playing and station screens, which is why the next step
        // expects RadioFragment.
        activity.onBackPressed();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "RadioFragment"), "Rock");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "BrowseStationsFragment"), "Rock Roads Radio");
        playingStation("Rock Roads Radio");
        // Pause and stop without destroy put the activity in the background. The Rock station is
        // still the one playing, so the preset has to replace it.
        controller.pause().stop();

        // The preset is found by its saved name. The returned controller is kept so tearDown can
        // shut that activity down.
        host = AppScreens.tapPreset("Pop Hits Radio");

        // This passes only when the service's station is the saved one again and zone 0 reports
        // playing.
        assertEquals("Pop Hits Radio", playingStation("Pop Hits Radio"));
    }
}
