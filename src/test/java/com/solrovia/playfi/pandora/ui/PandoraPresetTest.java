package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A playing station saved as a preset from the now-playing screen shows on the presets page, and
 * after another station took over, a tap on its card plays the station again on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraPresetTest extends PandoraScreenTest {

    private ActivityController<AppCompatActivity> host;

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @After
    public void closePresets() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void aSavedStationPresetPlaysAgainFromItsCard() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.51.1");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());
        rows("The Night Owls Radio");
        assertTrue(shown() instanceof NowPlayingFragment);

        shadowOf(activity).clickMenuItem(R.id.action_save_to_preset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // another station takes over
        activity.onBackPressed();
        idle();
        rows("Dusty Roads Radio");
        SdkTestSupport.waitFor(() -> "Dusty Roads Radio".equals(PlaybackManager.getInstance().getQueue().getName()) ? true : null, 15000);
        speaker.resetAudioBytes();

        host = AppScreens.tapPreset("The Night Owls Radio");
        // the playback service (re-pairing the zone where the preset asks for it) plays the station on the speaker
        SdkTestSupport.waitFor(() -> "The Night Owls Radio".equals(PlaybackManager.getInstance().getQueue().getName()) ? true : null, 15000);
        SdkTestSupport.waitFor(() -> speaker.audioBytes() > 0 ? true : null, 15000);
    }
}
