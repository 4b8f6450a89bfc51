/*
 * Exercises saving a vTuner station as a preset and replaying it from the home screen's preset
 * card. setUp starts the vTuner server, grants accounts and phone-state permissions, pairs a
 * loopback speaker to zone 0, and marks the app as running through AppScreens.appRunning. The test
 * plays Loopback Jazz from Genre > Jazz, saves it through the menu and confirms, switches to
 * another station, and then taps the preset card. Success is judged by the current station's name
 * and by which stream path the audio server saw last. tearDown destroys the home host, then the
 * vTuner activity, and stops the speaker and servers.
 */
package com.solrovia.playfi.vtuner.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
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

import java.util.List;

/**
 * A vTuner station saved as a preset from its now-playing screen's menu shows on the presets
 * page; after another station took over, a tap on the preset's card plays the saved station on
 * the speaker again (through the preset playback service the home screen starts).
 */
@RunWith(RobolectricTestRunner.class)
public class VtunerPresetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    private ActivityController<VtunerActivity> controller;
    /**
     * Holds the activity returned by tapPreset; it is set only late in the test, hence tearDown's
     * null check.
     */
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        VtunerServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        speaker = LoopbackSpeaker.start("127.0.52.3");
        speaker.pair(ZoneId.ZONE_0);
        // The user comes from the running app's home screen, where the zone was paired.
        AppScreens.appRunning();
    }

    @After
    public void tearDown() {
        // The host goes first, then the vTuner activity. Each is null-checked because a failure
        // before its creation leaves it unset.
        if (host != null) {
            host.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        speaker.stop();
        VtunerServer.reset();
        AudioStreamServer.stop();
    }

    @Test
    public void aStationSavedAsPresetPlaysAgainFromItsCard() throws Exception {
        controller = Robolectric.buildActivity(VtunerActivity.class).setup();
        ItemListFragment favorites = ServiceScreens.onTop(controller.get(), VTunerCommonListFragment.class);
        // Back goes from the favorites the activity opens on to the main menu.
        controller.get().onBackPressed();
        ItemListFragment menu = (ItemListFragment) ServiceScreens.top(controller.get(), favorites);
        ServiceScreens.click(menu, "Genre");
        ItemListFragment genres = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        ServiceScreens.click(genres, "Jazz");
        ItemListFragment jazz = (ItemListFragment) ServiceScreens.top(controller.get(), genres);
        ServiceScreens.click(jazz, "Loopback Jazz");
        Fragment nowPlaying = ServiceScreens.onTop(controller.get(), RadioNowPlayingFragment.class);
        // Waits up to 15 s for the audio server to be asked for this station's stream, so playback
        // has started before the station is saved.
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/loopback-jazz.wav") ? true : null, 15000);

        // The item comes from the activity's options menu, but the call goes straight to the
        // fragment's handler. The dialog that follows is confirmed with its positive button.
        nowPlaying.onOptionsItemSelected(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.action_save_to_preset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Another station takes over.
        controller.get().onBackPressed();
        // The list under nowPlaying is found again after back. Clicking the second station makes
        // its stream the newest request.
        ServiceScreens.click((ItemListFragment) ServiceScreens.top(controller.get(), nowPlaying), "Blue Note Jazz Lounge");
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/blue-note.wav") ? true : null, 15000);

        // tapPreset returns the host activity it opens, and it is kept for tearDown.
        host = AppScreens.tapPreset("Loopback Jazz");

        // The saved station is current again and its stream is the last one fetched for the speaker.
        SdkTestSupport.waitFor(() -> {
            List<String> requests = AudioStreamServer.getRequests();
            // requests.get(size - 1) is the newest path; the list cannot be empty here, since two
            // streams were already requested.
            return "Loopback Jazz".equals(VTunerFacade.getInstance().getCurrentStation().getName())
                    && "/vtuner/loopback-jazz.wav".equals(requests.get(requests.size() - 1)) ? true : null;
        }, 15000);
    }
}
