/*
 * Marks Kitchen as an updatable speaker on old firmware, opens the update screen by local
 * broadcast, and answers the storage permission rationale. It grants the permission and hands the
 * result back to the activity by hand, then waits for the update list's row to show progress.
 * Lounge is left at its default firmware, so it is the only other speaker present.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.speaker.ui.update.UpdatePlayFiDeviceSoftwareFragment;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A speaker below the bundled firmware: the update screen (UpdatePlayFiDeviceSoftwareFragment in
 * the home) lists it with the state of its update.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateScreenTest {

    private StandInNetwork network;

    @Before
    public void setUp() throws Exception {
        // No @Before starts the home here; the test calls startHome itself after this setup.
        network = new StandInNetwork();
        StandInSpeaker kitchen = network.addSpeaker("A0B1C2D30271", "Kitchen", "127.0.2.71");
        // Bit 37 marks a speaker whose firmware the app updates.
        kitchen.setCapabilities(1L << 37);
        // The firmware string is set after the capabilities and before start, so the speaker
        // announces both from its first discovery.
        kitchen.setFirmware("103900");
        network.addSpeaker("A0B1C2D30272", "Lounge", "127.0.2.72");
        network.start();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void theUpdateScreenShowsTheOutdatedSpeakersUpdateState() throws Exception {
        ActivityController<MainActivity> home = HomeTestSupport.startHome();
        MainActivity activity = home.get();
        // The action string goes through LocalBroadcastManager, so only receivers registered with
        // it inside this process, such as the home's, can pick it up.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment"));

        // The update writes its files to storage; the user grants that when asked.
        String why = activity.getString(R.string.Runtime_Permission_Update_Requirement);
        // Scans every dialog Robolectric has recorded and keeps only a showing one whose message
        // text equals the update rationale string. Any other dialog yields null and the poll
        // continues.
        Dialog rationale = SdkTestSupport.waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView message = shown.isShowing() ? shown.findViewById(android.R.id.message) : null;
                if (message != null && why.contentEquals(message.getText())) {
                    return shown;
                }
            }
            return null;
        }, 15000);
        // button1 is the dialog's positive button; clicking it is what leads the activity to
        // request the permission.
        rationale.findViewById(android.R.id.button1).performClick();
        HomeTestSupport.idle();
        // Robolectric only records the permission request; it never answers it. So the test grants
        // the permission on the application shadow and then calls onRequestPermissionsResult
        // itself, passing the recorded request code and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The row shows "Please wait" until the speaker's update has started.
        View row = SdkTestSupport.waitFor(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            // Index 1 is taken because the list must have more than one child before a row counts;
            // child 0 is never inspected.
            View first = list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 1 ? list.getChildAt(1) : null;
            // The poll succeeds only once text2 starts with "Update 1 of 1 ", so a row still
            // showing its waiting text keeps the loop going.
            return first != null && ((TextView) first.findViewById(R.id.text2)).getText().toString().startsWith("Update 1 of 1 ") ? first : null;
        }, 15000);
        // Confirms the container holds the update screen, not some other fragment that also has a
        // list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpdatePlayFiDeviceSoftwareFragment);
        assertEquals("Kitchen", ((TextView) row.findViewById(R.id.text1)).getText().toString());
    }
}
