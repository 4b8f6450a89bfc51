/*
 * Runs a whole playback path. A WAV song is added to the media store set up by StandInMediaStore,
 * a speaker is added to a StandInNetwork, and then the SDK, web server and player manager are
 * started. A preset naming that speaker is saved and tapped on the start panel. The test passes
 * once the speaker reports received audio bytes and the player manager's song for zone 0 is the
 * stored one. tearDown destroys the host, releases the players, stops the SDK and then stops the
 * network.
 */
package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTestSupport;
import com.solrovia.playfi.stubs.media.StandInMediaStore;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * App presets on the start panel: a saved preset shows on the presets page, and a tap plays it on
 * the preset's speaker (through the preset playback service the home screen starts).
 */
@RunWith(RobolectricTestRunner.class)
public class PresetPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private StandInSpeaker lounge;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        StandInMediaStore store = StandInMediaStore.install();
        File song = new File(app.getFilesDir(), "tide.wav");
        // Writes the WAV file that the store entry below points at.
        PlayerTestSupport.wav(song, 500);
        store.addSong("Tide Pool", "Ada Lark", "Shorelines", "Folk", 1, song.getAbsolutePath());
        network = new StandInNetwork();
        lounge = network.addSpeaker("A0B1C2D30431", "Lounge", "127.0.4.31");
        // The network is started before the SDK, which the test later asks for the Lounge device.
        network.start();
        SdkTestSupport.startSdk();
        WebServerFacade.getInstance().start(app);
        PlayerManager.getInstance().initialize(app, new ArrayList<>());
        // The permission is granted on the application shadow, so the app's permission checks
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        PlayerManager.getInstance().releaseAll();
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void tappedPresetPlaysOnItsSpeaker() throws Exception {
        // The preset stores the group id the SDK reports for this speaker, so the device must be
        // found before the record is built.
        DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Lounge");
        // Source Local_Media with container "songs", volume 40 on the one speaker, override off
        // and repeat off.
        new PresetListViewModel(app).savePreset(new PresetRecord(1000L, "Local_Media", "All songs", "", "songs", "", "",
                "HIGH", "", Arrays.asList(device.getGroupId()), Arrays.asList(40), Arrays.asList(false),
                false, false, false, false, RepeatMode.REPEAT_OFF, 0, 0, false));
        host = AppScreens.tapPreset("All songs");

        // waitFor polls until its lambda returns non-null, here true once the speaker has received
        // audio, for at most 30 seconds.
        SdkTestSupport.waitFor(() -> lounge.getAudioBytes() > 0 ? true : null, 30000);
        // The store holds just one song, so the song for zone 0 must be this one.
        assertEquals("Tide Pool", PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName());
    }
}
