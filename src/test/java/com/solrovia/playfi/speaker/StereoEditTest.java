package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereo.StereoChooseNameFragment;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing a stereo pair from Settings › Stereo Pairs (StereoEditFragment): the pair set up as
 * StereoPairSetupTest does is tapped and its left and right switched; both stand-in speakers get
 * the switch. Rename and remove of a pair without Alexa run up to their command, behind "Please
 * wait"; the command carries the developer-key placeholder and the SDK refuses it, so no speaker
 * hears of them.
 */
@RunWith(RobolectricTestRunner.class)
public class StereoEditTest {

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private StandInSpeaker lounge;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D31001", "Kitchen", "127.0.31.1");
        lounge = network.addSpeaker("A0B1C2D31002", "Lounge", "127.0.31.2");
        network.start();
        activity = HomeTestSupport.startHome().get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment"));
        HomeTestSupport.idle();
        activity.findViewById(R.id.float_action_button).performClick();
        HomeTestSupport.idle();
        pick(1);
        pick(2);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        HomeTestSupport.idle();
        pick(1);
        // The pair shows up in the list once the speakers announce it; tapping it opens the editor.
        int row = SdkTestSupport.waitFor(() -> pairRow(), 20000);
        pick(row);
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void switchingLeftAndRightSwitchesBothSpeakers() throws Exception {
        pick(1);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        HomeTestSupport.idle();
        assertTrue(received(kitchen, "multichannelSwitch"));
        assertTrue(received(lounge, "multichannelSwitch"));
    }

    @Test
    public void renameRunsUpToTheRefusedCommand() throws Exception {
        pick(2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StereoChooseNameFragment);
        // The first of the listed room names.
        pick(1);

        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        HomeTestSupport.idle();
        assertEquals("Kitchen", kitchen.getName());
        assertEquals("Lounge", lounge.getName());
        assertFalse(kitchen.getReceived().stream().anyMatch(m -> m.contains("setDeviceNameNegotiation")));
        assertFalse(lounge.getReceived().stream().anyMatch(m -> m.contains("setDeviceNameNegotiation")));
    }

    @Test
    public void removeRunsUpToTheRefusedCommand() throws Exception {
        pick(3);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.This_will_remove_the_stereo_pair), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        HomeTestSupport.idle();

        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        HomeTestSupport.idle();
        assertFalse(kitchen.getReceived().stream().anyMatch(m -> m.contains("multichannelRemove")));
        assertFalse(lounge.getReceived().stream().anyMatch(m -> m.contains("multichannelRemove")));
    }

    /** The list row of the stereo pair, or null while the list has none. */
    private Integer pairRow() {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ListItem2 && ((ListItem2) item).getData() instanceof DeviceGroup) {
                return i;
            }
        }
        HomeTestSupport.idle();
        return null;
    }

    /** Taps the row at this position of the screen's list (0 is its header). */
    private void pick(int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, 0);
        HomeTestSupport.idle();
    }

    private static boolean received(StandInSpeaker speaker, String... texts) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            for (String message : speaker.getReceived()) {
                boolean all = true;
                for (String text : texts) {
                    all &= message.contains(text);
                }
                if (all) {
                    return true;
                }
            }
            return null;
        }, 15000);
    }
}
