package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings › Speaker Groups (PlayFiGroupsFragment, GroupNameFragment,
 * PlayFiGroupSelectDeviceFragment): a group named and given both stand-in speakers is saved and
 * listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerGroupsTest {

    private StandInNetwork network;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        network.addSpeaker("A0B1C2D30281", "Kitchen", "127.0.2.81");
        network.addSpeaker("A0B1C2D30282", "Lounge", "127.0.2.82");
        network.start();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void aNewGroupIsSavedAndListed() throws Exception {
        MainActivity activity = HomeTestSupport.startHome().get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.speaker.playfi_groups_fragment"));
        HomeTestSupport.idle();
        activity.findViewById(R.id.float_action_button).performClick();
        HomeTestSupport.idle();
        EditText name = activity.findViewById(R.id.edittext);
        name.setText("Downstairs");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        HomeTestSupport.idle();
        ListView speakers = activity.findViewById(android.R.id.list);
        speakers.performItemClick(null, 1, 0);
        speakers.performItemClick(null, 2, 0);
        activity.findViewById(R.id.button1).performClick();

        String shown = SdkTestSupport.waitFor(ShadowToast::getTextOfLatestToast, 15000);
        assertEquals(String.format(activity.getString(R.string.Group_has_been_saved), "Downstairs"), shown);
        ListView groups = SdkTestSupport.waitFor(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            return list != null && list.getChildCount() > 1 ? list : null;
        }, 10000);
        assertEquals("Downstairs", ((TextView) groups.getChildAt(1).findViewById(R.id.text1)).getText().toString());
    }
}
