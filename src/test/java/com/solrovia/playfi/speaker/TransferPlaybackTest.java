package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Transfer playback from the zone card's menu (ZoneModule, SlingDialogHelper, SlingActivity with
 * TransferPlaybackFragment and SlingViewModel): a vTuner station playing in the zone is handed to
 * the speaker itself, and local music, which cannot be transferred, reaches its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferPlaybackTest {

    /**
     * Every playback call and the card lookup use this one zone.
     */
    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D30231", "Kitchen", "127.0.2.31");
        // Lounge is never asserted on; it only puts a second speaker on the network.
        network.addSpeaker("A0B1C2D30232", "Lounge", "127.0.2.32");
        network.start();
        home = HomeTestSupport.startHome();
        // Each test starts with the home routed to Kitchen.
        HomeTestSupport.playTo(home, "Kitchen", kitchen);
    }

    @After
    public void tearDown() {
        // Stops the zone's player while the SDK is still up, and only then stops the SDK and the
        // network.
        PlayerManager.getInstance().stop(ZONE);
        SdkTestSupport.stopSdk();
        network.stop();
        VtunerServer.reset();
        AudioStreamServer.stop();
    }

    @Test
    public void aPlayingStationIsTransferredToTheSpeaker() throws Exception {
        VtunerServer.start();
        VTunerFacade vtuner = VTunerFacade.getInstance();
        // The facade is initialized and its top level is loaded before the search runs.
        vtuner.initialize(RuntimeEnvironment.getApplication(), R.string.Favorites);
        vtuner.loadTopLevelItems();
        // Only the first VtunerStation in the results is played, and other kinds of item are
        // skipped; if the search finds no station, nothing plays and the wait below never sees
        // VTUNER_RADIO.
        for (Object item : vtuner.search("jazz", false)) {
            if (item instanceof VtunerStation) {
                vtuner.playStation((VtunerStation) item, ZONE);
                break;
            }
        }
        // The lambda returns null to mean "not yet"; the menu is used only once both the source
        // kind and a playable song are set.
        SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getSourceKind(ZONE) == MediaSourceType.VTUNER_RADIO
                && PlayerManager.getInstance().getPlayableSong(ZONE) != null ? true : null, 10000);

        // Calls the card's menu handler directly instead of opening its overflow menu.
        zoneCard().onMenuItemSelected(R.id.transfer_playback_menu);
        Intent sling = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SlingActivity.class.getName(), sling.getComponent().getClassName());
        // The menu only records the start of SlingActivity, so the test has to build the activity
        // from that intent for the transfer to run.
        Robolectric.buildActivity(SlingActivity.class, sling).setup();

        // The wait returns the first matching message itself, so the assertions below can print
        // it.
        String sent = SdkTestSupport.waitFor(() -> {
            for (String message : kitchen.getReceived()) {
                if (message.contains("slingPlaybackNegotiation")) {
                    return message;
                }
            }
            return null;
        }, 15000);
        // The message is passed as the failure text.
        assertTrue(sent, sent.contains(MediaSourceType.VTUNER_RADIO.getLabel()));
        assertTrue(sent, sent.contains("Loopback Jazz"));
    }

    @Test
    public void localMusicCannotBeTransferred() throws Exception {
        // The file holds 1024 zero bytes; the test waits only for the source kind, never for
        // audio.
        File track = File.createTempFile("track", ".mp3");
        try (FileOutputStream out = new FileOutputStream(track)) {
            out.write(new byte[1024]);
        }
        PlayerManager.getInstance().playLocalMedia(new SongMetadata(track.getPath(), "Song", "Artist", "Album", null), ZONE);
        SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getSourceKind(ZONE) == MediaSourceType.LOCAL_MEDIA ? true : null, 15000);

        // For local media no activity is started; the refusal shows up as a dialog on the home
        // screen.
        zoneCard().onMenuItemSelected(R.id.transfer_playback_menu);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.get().getString(R.string.Sling_Transfer_Local_Storage), message.getText().toString());
    }

    /**
     * Reads the entry that ModuleRegistry.describeZone gives for ZONE out of the fragment's
     * modules; the cast fails if that entry is not a ZoneModule.
     */
    private ZoneModule zoneCard() {
        ModuleFragment fragment = (ModuleFragment) home.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment");
        return (ZoneModule) fragment.modules.get(ModuleRegistry.describeZone(ZONE));
    }
}
