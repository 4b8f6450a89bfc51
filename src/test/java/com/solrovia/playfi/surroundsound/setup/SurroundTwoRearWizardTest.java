package com.solrovia.playfi.surroundsound.setup;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.widget.BaseListFragment4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The two-rear surround wizard (TwoRearSetupFragment) from Settings › Surround Sound › add ›
 * "Play-Fi speakers" › "two speakers": a speaker on each rear side and the soundbar in front, then
 * Done has the soundbar join both rears; the wizard ends on "Setup Complete", whose Done returns to
 * the surround list, which now lists the soundbar's set.
 */
@RunWith(RobolectricTestRunner.class)
public class SurroundTwoRearWizardTest extends SurroundWizardScreens {

    private StandInNetwork network;
    private StandInSpeaker soundbar;
    private StandInSpeaker left;
    private StandInSpeaker right;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        soundbar = network.addSpeaker("A0B1C2D33111", "Soundbar", "127.0.31.11");
        soundbar.setCapabilities(1L << 17);
        left = network.addSpeaker("A0B1C2D33112", "Left", "127.0.31.12");
        right = network.addSpeaker("A0B1C2D33113", "Right", "127.0.31.13");
        // A speaker beside the set, as in RearChannelEditTest: once the three speakers are one set,
        // a home whose only listed speaker is that set picks it by itself and plays to it in one
        // zone after another, which held up the wizard for minutes.
        network.addSpeaker("A0B1C2D33114", "Kitchen", "127.0.31.14");
        network.start();
        SdkTestSupport.startSdk();
        AppScreens.returningUser();
        // All four listed before the home opens, so that it never lists a lone speaker either.
        for (String name : new String[] {"Soundbar", "Left", "Right", "Kitchen"}) {
            SdkTestSupport.findDevice(ZoneId.ZONE_0, name);
        }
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

    @Test
    public void twoRearSetUpFromSettingsJoinsBothRearSpeakers() throws Exception {
        // Settings › Surround Sound, the add button, "Play-Fi speakers", then "two speakers".
        openSurroundSetup();
        shown().getView().findViewById(R.id.button1).performClick();
        await("SurroundSoundSpeakerSetupFragment");
        shown().getView().findViewById(R.id.button1).performClick();
        await("SurroundSoundRearSetupFragment");

        // Left and right rears, each with its distance, then the soundbar in front and Done: the
        // soundbar is asked to join both rears (request 61, one on each side).
        click(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        click("Left");
        button(R.string.Next).performClick();
        run(1000);
        click(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
        click("Right");
        button(R.string.Next).performClick();
        run(1000);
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
        assertTrue(connect, connect.contains(left.getUdn() + " REAR_LEFT") && connect.contains(right.getUdn() + " REAR_RIGHT"));

        // The wizard's end: "Setup Complete", and its Done returns to the list, which shows the set.
        String complete = context.getString(R.string.You_Can_Now_Listen_To_Your_Surround_Speakers);
        SdkTestSupport.waitFor(() -> {
            run(100);
            return AppScreens.shows(shown().getView(), complete) ? true : null;
        }, 15000);
        button(R.string.Done).performClick();
        await("SurroundSoundListFragment");
        SdkTestSupport.waitFor(() -> {
            run(100);
            ListView sets = ((BaseListFragment4) shown()).getListView();
            for (int i = 0; i < sets.getCount(); i++) {
                if (AppScreens.shows(sets.getAdapter().getView(i, null, sets), "Soundbar")) {
                    return true;
                }
            }
            return null;
        }, 15000);
    }
}
