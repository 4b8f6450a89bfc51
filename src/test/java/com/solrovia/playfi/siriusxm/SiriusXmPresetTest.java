package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.siriusxm.nowplaying.LiveChannelFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A SiriusXM channel saved as a preset from its now-playing screen's menu shows on the presets
 * page; after the user left SiriusXM and stopped the zone, a tap on the preset's card plays the
 * saved channel on the speaker again (through the preset playback service the home screen starts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the live button measures its text
public class SiriusXmPresetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    private ActivityController<SiriusXmActivity> controller;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiSiriusXMSDKJNI.reset();
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A live channel's stream lasts the whole test.
        AudioStreamServer.setSeconds(300);
        speaker = LoopbackSpeaker.start("127.0.52.4");
        speaker.pair(ZoneId.ZONE_0);
        // The user comes from the running app's home screen, where the zone was paired.
        AppScreens.appRunning();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SiriusXmManager.getInstance().resetSession();
        speaker.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void aChannelSavedAsPresetPlaysAgainFromItsCard() throws Exception {
        controller = Robolectric.buildActivity(SiriusXmActivity.class).setup();
        Fragment login = ServiceScreens.top(controller.get(), null);
        ServiceScreens.signIn(login, ShadowPlayFiSiriusXMSDKJNI.getUsername(), ShadowPlayFiSiriusXMSDKJNI.getPassword());
        ItemListFragment menu = (ItemListFragment) ServiceScreens.top(controller.get(), login);
        ServiceScreens.click(menu, "Channels");
        ItemListFragment categories = (ItemListFragment) ServiceScreens.top(controller.get(), menu);
        ServiceScreens.click(categories, "All channels");
        ItemListFragment channels = (ItemListFragment) ServiceScreens.top(controller.get(), categories);
        ServiceScreens.click(channels, "Hits One");
        Fragment nowPlaying = ServiceScreens.onTop(controller.get(), LiveChannelFragment.class);
        PlayerManager player = PlayerManager.getInstance();
        SdkTestSupport.waitFor(() -> "Hits One".equals(player.getPlayableSong(ZoneId.ZONE_0).getSongName()) ? true : null, 15000);

        nowPlaying.onOptionsItemSelected(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.action_save_to_preset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The "saved" card confirms it.
        Fragment saved = ServiceScreens.shown(controller.get(), "siriusxm.SavePresetDialogFragment");
        assertTrue(AppScreens.shows(saved.getView(), "Hits One"));

        // The user leaves SiriusXM and stops the zone on the home screen.
        controller.pause().stop().destroy();
        controller = null;
        player.stop(ZoneId.ZONE_0);
        int served = AudioStreamServer.getRequests().size();

        host = AppScreens.tapPreset("Hits One");

        // The channel's stream is fetched again for the speaker.
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().size() > served ? true : null, 15000);
        assertEquals("Hits One", ((Channel) SiriusXmManager.getInstance().getCurrentContent()).getName());
    }
}
