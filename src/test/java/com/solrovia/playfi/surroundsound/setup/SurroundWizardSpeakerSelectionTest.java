package com.solrovia.playfi.surroundsound.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.widget.BaseListFragment4;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The one-rear surround set-up wizard (opened from the speaker-count question): tapping the rear
 * position lists the speakers, picking one opens its distance screen, whose Next puts the speaker and
 * its distance in the rear position, and with the soundbar in front, Done has the soundbar join the
 * rear speaker; with a rear receiver driving
 * two speakers (Settings › Surround Sound › add › a Play-Fi receiver › two wired speakers), picking
 * it first opens the left-speaker sound check, which has the speaker sound
 * its left channel, and whose "No" asks to swap the cables before checking again.
 */
@RunWith(RobolectricTestRunner.class)
public class SurroundWizardSpeakerSelectionTest extends SurroundWizardScreens {

    private StandInNetwork network;
    private StandInSpeaker soundbar;
    private StandInSpeaker rear;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        soundbar = network.addSpeaker("A0B1C2D32911", "Soundbar", "127.0.29.11");
        soundbar.setCapabilities(1L << 17);
        rear = network.addSpeaker("A0B1C2D32912", "Rear", "127.0.29.12");
        network.start();
        SdkTestSupport.startSdk();
        AppScreens.returningUser();
        // Both are found before the home opens: a home that lists a lone speaker presses Next by itself.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Soundbar");
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Rear");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        SdkTestSupport.waitFor(() -> "ModuleFragment".equals(shown().getTag()) ? true : null, 15000);
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    /** The speaker-count screen's answer, then a tap on the rear position and on the Rear speaker. */
    private void pickRearSpeaker(boolean rearReceiver, int rearDeviceCount) throws Exception {
        Intent oneRear = new Intent("com.solrovia.playfi.surround_sound.one_rear_setup_fragment");
        oneRear.putExtra("RearReceiverDevice", rearReceiver).putExtra("RearDeviceCount", rearDeviceCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(oneRear);
        run(1000);
        assertEquals("SurroundSoundRearSetupFragment", shown().getTag());
        click(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
        assertEquals("SurroundSoundSelectSpeakerFragment", shown().getTag());
        click("Rear");
    }

    @Test
    public void pickingTheRearSpeakerOpensItsDistance() throws Exception {
        pickRearSpeaker(false, 1);

        assertEquals("SurroundSoundSelectDistanceFragment", shown().getTag());
        // Next: back on the rear set-up screen, the rear position holds the speaker and its distance.
        button(R.string.Next).performClick();
        run(1000);
        assertEquals("SurroundSoundRearSetupFragment", shown().getTag());
        ListView rows = ((BaseListFragment4) shown()).getListView();
        ListItem2 rearRow = (ListItem2) rows.getAdapter().getItem(row(rows, SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE));
        assertTrue(rearRow.getTitle().toString(), rearRow.getTitle().toString().endsWith(": Rear"));
        assertTrue(rearRow.getLabel(), rearRow.getLabel().contains("3"));

        // The soundbar in front, then Done: the soundbar is asked to join the rear speaker (request 61, rear channel connect).
        click(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        click("Soundbar");
        // OK on the warning that the soundbar is on 2.4 GHz, then Next on its distance and Done.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);
        button(R.string.Next).performClick();
        run(1000);
        button(R.string.Done).performClick();
        String connect = SdkTestSupport.waitFor(() -> {
            for (String line : soundbar.getReceived()) {
                if (line.startsWith("61 ")) {
                    return line;
                }
            }
            return null;
        }, 15000);
        assertTrue(connect, connect.contains(soundbar.getUdn()) && connect.contains(rear.getUdn()));
    }

    @Test
    public void rearReceiverWithTwoSpeakersChecksTheLeftSpeakerFirst() throws Exception {
        // Settings › Surround Sound, the add button, "a Play-Fi receiver", then "two wired speakers".
        openSurroundSetup();
        shown().getView().findViewById(R.id.text2).performClick();
        await("SurroundSoundReceiverSetupFragment");
        shown().getView().findViewById(R.id.button1).performClick();
        await("SurroundSoundRearSetupFragment");
        click(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
        assertEquals("SurroundSoundSelectSpeakerFragment", shown().getTag());
        click("Rear");

        assertEquals("SurroundSoundCheckLeftSpeakerFragment", shown().getTag());
        // "Left speaker": the speaker plays the left channel's cue.
        button(R.string.Left_Speaker).performClick();
        String cue = SdkTestSupport.waitFor(() -> {
            for (String line : rear.getReceived()) {
                if (line.contains("audioCueNegotiation")) {
                    return line;
                }
            }
            return null;
        }, 10000);
        assertTrue(cue, cue.contains("rl"));

        // "No": the screen asks to swap the left and right cables; its Next returns to the check.
        button(R.string.No).performClick();
        run(1000);
        assertEquals("SurroundSoundSwitchLeftRightSpeakerFragment", shown().getTag());
        button(R.string.Next).performClick();
        run(1000);
        assertEquals("SurroundSoundCheckLeftSpeakerFragment", shown().getTag());

        // "Yes", it sounded: on to the left speaker's distance.
        button(R.string.Yes).performClick();
        run(1000);
        assertEquals("SurroundSoundSelectDistanceFragment", shown().getTag());
    }
}
