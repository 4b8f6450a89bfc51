/*
 * Drives the rename screens under Robolectric with two StandInNetwork speakers, made fresh in
 * setUp for each test. Each test starts the home, plays to Kitchen, and opens the rename device
 * list by sending its LocalBroadcastManager action. Rows are then clicked by position, so the
 * tests depend on the lists' order. Outcomes are read from the latest toast, from which fragment
 * the found tag resolves to, from the text field, and from Kitchen's own name on the speaker side.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.speaker.rename.RenameChooseNameFragment;
import com.solrovia.playfi.speaker.rename.RenameCustomNameFragment;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Renaming the zone's speaker from Settings › Rename (RenameSelectDeviceFragment,
 * RenameChooseNameFragment, RenameCustomNameFragment, RenameDeviceLoader): the rename command stays
 * behind its placeholder key, so the speaker keeps its name and the screen reports the failed
 * rename; an empty custom name is refused on the screen. (The Alexa naming screen follows only a
 * rename that succeeded, so it stays behind the same key.)
 */
@RunWith(RobolectricTestRunner.class)
public class RenameSpeakerTest {

    /**
     * Rebuilt in setUp for every test and stopped in tearDown.
     */
    private StandInNetwork network;
    /**
     * Kept so each test can check the speaker's own name after the rename attempt.
     */
    private StandInSpeaker kitchen;

    @Before
    public void setUp() throws Exception {
        // A second speaker, Lounge, is added so the device list holds more than one row.
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D30261", "Kitchen", "127.0.2.61");
        network.addSpeaker("A0B1C2D30262", "Lounge", "127.0.2.62");
        network.start();
    }

    @After
    public void tearDown() {
        // The SDK is stopped before the network it talks to.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void theRefusedRenameLeavesTheNameAndIsReported() throws Exception {
        ActivityController<MainActivity> home = HomeTestSupport.startHome();
        HomeTestSupport.playTo(home, "Kitchen", kitchen);
        MainActivity activity = home.get();
        // The broadcast action opens the rename device list, as the Settings entry would.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment"));
        HomeTestSupport.idle();

        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        // Idling lets the fragment change commit before its tag is looked up.
        HomeTestSupport.idle();
        // The tag check confirms the choose-name screen is showing. The next click, on the same
        // android.R.id.list id, therefore lands on the name list and not on the device list.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RenameChooseNameFragment") instanceof RenameChooseNameFragment);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 0);

        // The loader waits up to about ten seconds for the new name to appear.
        String shown = SdkTestSupport.waitFor(ShadowToast::getTextOfLatestToast, 20000);
        // waitFor returns the first non-null toast text, which must be the failure message.
        assertEquals(activity.getString(R.string.Name_Change_Failed), shown);
        // Kitchen's name is read from the speaker object, so this shows the name never changed on
        // the speaker.
        assertEquals("Kitchen", kitchen.getName());
    }

    @Test
    public void anEmptyCustomNameIsRefusedAndANameReachesTheRefusedRename() throws Exception {
        ActivityController<MainActivity> home = HomeTestSupport.startHome();
        HomeTestSupport.playTo(home, "Kitchen", kitchen);
        MainActivity activity = home.get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment"));
        HomeTestSupport.idle();
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        HomeTestSupport.idle();
        // The last row of the name list is "Custom name".
        ListView names = activity.findViewById(android.R.id.list);
        // Positions count from zero, so with 5 rows the click goes to position 4.
        names.performItemClick(null, names.getCount() - 1, 0);
        HomeTestSupport.idle();
        // The tag check confirms the custom-name screen opened.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RenameCustomNameFragment") instanceof RenameCustomNameFragment);

        EditText name = activity.findViewById(R.id.edittext);
        // An empty name is submitted by dispatching an Enter key press.
        name.setText("");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        HomeTestSupport.idle();
        // The refusal is shown as a toast.
        assertEquals(activity.getString(R.string.Enter_Name), ShadowToast.getTextOfLatestToast());
        // The custom-name fragment is still resumed, so the screen was not left.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RenameCustomNameFragment").isResumed());

        // Clearing the toasts stops the next waitFor from returning the Enter_Name toast at once.
        ShadowToast.reset();
        name.setText("Attic");
        // Enter with a non-empty name passes the screen's check and sends the rename.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The loader waits up to about ten seconds for the new name to appear.
        String shown = SdkTestSupport.waitFor(ShadowToast::getTextOfLatestToast, 20000);
        // The accepted name still ends in the failed-rename toast.
        assertEquals(activity.getString(R.string.Name_Change_Failed), shown);
        // Kitchen's name is unchanged.
        assertEquals("Kitchen", kitchen.getName());
    }

    @Test
    public void aReservedCharacterTypedInsideTheCustomNameIsRemovedAlone() throws Exception {
        ActivityController<MainActivity> home = HomeTestSupport.startHome();
        HomeTestSupport.playTo(home, "Kitchen", kitchen);
        MainActivity activity = home.get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment"));
        HomeTestSupport.idle();
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        HomeTestSupport.idle();
        ListView names = activity.findViewById(android.R.id.list);
        names.performItemClick(null, names.getCount() - 1, 0);
        HomeTestSupport.idle();

        EditText name = activity.findViewById(R.id.edittext);
        name.setText("Att#ic");
        // Idling lets the field's handling of the typed text run before the field is read.
        HomeTestSupport.idle();
        // Only the '#' is removed; the letters on each side stay in order, so "Att#ic" becomes
        // "Attic".
        assertEquals("Attic", name.getText().toString());
    }
}
