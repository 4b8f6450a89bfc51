package com.solrovia.playfi.surroundsound.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Surround set-up's first question (one or two rear speakers): the set-up goes on only when the
 * network has a master surround speaker; without one the user is told that a master is needed
 * and no set-up screen is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerCountSetupFragmentTest {

    private StandInNetwork network;
    /**
     * Set only once the fragment is hosted, so teardown must allow for it still being null.
     */
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // Plain speakers: neither reports rear-channel support.
        network.addSpeaker("A0B1C2D30031", "Lounge", "127.0.0.41");
        // A second plain speaker, so the refusal cannot come from there being too few speakers.
        network.addSpeaker("A0B1C2D30032", "Hall", "127.0.0.42");
        network.start();
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        // Null when the test fails before the fragment is hosted; skipping avoids a second error
        // hiding the first.
        if (host != null) {
            host.pause().stop().destroy();
        }
        // The SDK is stopped before the network it talks to.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void twoRearSetupWithoutMasterSpeakerIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both speakers are found in zone 0 before the fragment exists, so the check sees the
        // whole network rather than an empty one.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Lounge");
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Hall");
        final List<String> opened = new ArrayList<>();
        // Records the action of each broadcast matching the two-rear filter; the fragment would
        // open that screen this way if it accepted the answer.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent.getAction());
            }
        }, new IntentFilter("com.solrovia.playfi.surround_sound.two_rear_setup_fragment"));

        SpeakerCountSetupFragment fragment = new SpeakerCountSetupFragment();
        host = AppScreens.host(fragment, "SurroundSoundSpeakerSetupFragment", R.style.Theme_RearChannel);

        // "I'm setting up two Play-Fi speakers"
        fragment.onFirstClick(null);
        // Runs the main-looper work posted by the click, so the dialog is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.A_Master_Surround_Speaker_Needed_Setup_Rear_Surrounds), message.getText().toString());
        // Nothing reached the receiver, so no set-up screen was requested.
        assertTrue(opened.isEmpty());
    }
}
