package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stereo pair set-up from Settings › Stereo Pairs (StereoSetupFragment, StereoSelectDeviceFragment
 * for the left then the right speaker, StereoChooseNameFragment): the two stand-in speakers get
 * the pair with its name, each as its side.
 */
@RunWith(RobolectricTestRunner.class)
public class StereoPairSetupTest {

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private StandInSpeaker lounge;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D30285", "Kitchen", "127.0.2.85");
        lounge = network.addSpeaker("A0B1C2D30286", "Lounge", "127.0.2.86");
        network.start();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void pickingLeftRightAndANameSetsUpThePair() throws Exception {
        MainActivity activity = HomeTestSupport.startHome().get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment"));
        HomeTestSupport.idle();
        activity.findViewById(R.id.float_action_button).performClick();
        HomeTestSupport.idle();

        pick(activity, 1);
        pick(activity, 2);
        // The stand-ins are told apart as different models; the user goes ahead anyway.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        HomeTestSupport.idle();
        pick(activity, 1);

        assertTrue(received(kitchen, "multichannelAdd", "Bathroom$A0B1C2D30285$A0B1C2D30286 l"));
        assertTrue(received(lounge, "multichannelAdd", "Bathroom$A0B1C2D30285$A0B1C2D30286 r"));
    }

    /** Taps the row at this position of the screen's list (0 is its header). */
    private static void pick(MainActivity activity, int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, 0);
        HomeTestSupport.idle();
    }

    private static boolean received(StandInSpeaker speaker, String method, String text) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            for (String message : speaker.getReceived()) {
                if (message.contains(method) && message.contains(text)) {
                    return true;
                }
            }
            return null;
        }, 15000);
    }
}
