package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.nowplaying.LiveRadioNowPlayingFragment;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A live station saved as a preset from its now-playing screen shows on the presets page, and
 * after another station took over, a tap on its card streams the station again to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioPresetTest extends MusicServiceScreenTest {

    private ActivityController<AppCompatActivity> host;

    @After
    public void closePresets() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void aSavedLiveStationPresetPlaysAgainFromItsCard() throws Exception {
        pairSpeaker("127.0.51.2");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        rows("For you");
        rows("Smooth Jazz 98");
        assertTrue(shown() instanceof LiveRadioNowPlayingFragment);

        shadowOf(activity).clickMenuItem(R.id.action_save_to_preset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // another station takes over
        activity.onBackPressed();
        idle();
        rows("Harbor Hits 100");
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/iheart/live/101.m3u8") ? true : null, 15000);
        speaker.resetAudioBytes();

        host = AppScreens.tapPreset("Smooth Jazz 98");

        // the playback service (re-pairing the zone where the preset asks for it) plays the station on the speaker
        SdkTestSupport.waitFor(() -> {
            List<String> requests = AudioStreamServer.getRequests();
            return "/iheart/live/102.m3u8".equals(requests.get(requests.size() - 1))
                    && "Smooth Jazz 98".equals(AppSession.getInstance().getCurrentStation().getName()) ? true : null;
        }, 15000);
        SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000);
    }
}
