/*
 * Walks the Speaker Groups screens under Robolectric, with two StandInNetwork speakers made in
 * setUp. newGroup opens the groups list through its LocalBroadcastManager action, creates a group
 * holding both speakers, and waits for the saved toast and the group's row. The rename and delete
 * tests then use rowMenu on that row. received checks that a speaker got the matching command, and
 * the list is polled until it changes. groupRow reads the list as currently drawn, so callers idle
 * and poll through waitFor.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings › Speaker Groups (PlayFiGroupsFragment, GroupNameFragment,
 * PlayFiGroupSelectDeviceFragment): a group named and given both stand-in speakers is saved and
 * listed; the row's menu renames it and deletes it, and the speakers hear of both.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerGroupsTest {

    /**
     * Rebuilt in setUp for every test; received reads its speakers.
     */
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
        // The SDK is stopped before the network.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void aNewGroupIsSavedAndListed() throws Exception {
        MainActivity activity = newGroup("Downstairs");
        // The row's text1 view holds the group name.
        assertEquals("Downstairs", ((TextView) groupRow(activity, "Downstairs").findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void aRenamedGroupReachesTheSpeakersAndIsListed() throws Exception {
        MainActivity activity = newGroup("Attic");
        // The Rename entry opens a name screen whose EditText takes the new name.
        rowMenu(activity, "Attic", activity.getString(R.string.Rename));
        EditText name = activity.findViewById(R.id.edittext);
        name.setText("Upstairs");
        // The Enter key press submits the name.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // Both the old and the new name must appear in a single groupRename message.
        SdkTestSupport.waitFor(() -> received("groupRename", "Attic", "Upstairs") ? true : null, 15000);
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            // Passes only when the new row shows and the old one is gone, so a list showing both
            // keeps polling.
            return groupRow(activity, "Upstairs") != null && groupRow(activity, "Attic") == null ? true : null;
        }, 15000);
    }

    @Test
    public void aDeletedGroupLeavesTheSpeakersAndTheList() throws Exception {
        MainActivity activity = newGroup("Cellar");
        // The Delete entry asks for confirmation, which the positive button gives.
        rowMenu(activity, "Cellar", activity.getString(R.string.Delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The group's name must appear in a groupDelete message.
        SdkTestSupport.waitFor(() -> received("groupDelete", "Cellar") ? true : null, 15000);
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            // Polls until the row is gone from the list.
            return groupRow(activity, "Cellar") == null ? true : null;
        }, 15000);
    }

    /** A group of that name with both speakers, made as a user does; returns once it is listed. */
    private MainActivity newGroup(String group) throws Exception {
        MainActivity activity = HomeTestSupport.startHome().get();
        // The broadcast action opens the groups list.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.speaker.playfi_groups_fragment"));
        HomeTestSupport.idle();
        // The floating button starts a new group with the name screen.
        activity.findViewById(R.id.float_action_button).performClick();
        HomeTestSupport.idle();
        EditText name = activity.findViewById(R.id.edittext);
        name.setText(group);
        // Enter submits the name and moves on to the speaker list.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        HomeTestSupport.idle();
        ListView speakers = activity.findViewById(android.R.id.list);
        // Positions 1 and 2 are clicked as the two speakers' rows; position 0 is left unclicked.
        speakers.performItemClick(null, 1, 0);
        speakers.performItemClick(null, 2, 0);
        // button1 saves the group.
        activity.findViewById(R.id.button1).performClick();

        String shown = SdkTestSupport.waitFor(ShadowToast::getTextOfLatestToast, 15000);
        // The toast text is the saved format filled with the group's name.
        assertEquals(String.format(activity.getString(R.string.Group_has_been_saved), group), shown);
        // The row may be drawn after the toast, so the lookup is polled.
        SdkTestSupport.waitFor(() -> groupRow(activity, group), 10000);
        return activity;
    }

    /** The groups list's row of that group, or null while the list shows none. */
    private static View groupRow(MainActivity activity, String group) {
        ListView list = activity.findViewById(android.R.id.list);
        // The loop starts at child 1, so the first child is never checked. A null list, when the
        // screen is not showing, also gives null.
        for (int i = 1; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text1);
            // contentEquals compares the CharSequence without converting it to a String.
            if (name != null && group.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the group row's menu and taps the entry of that title. */
    private static void rowMenu(MainActivity activity, String group, String title) {
        // The row's context_menu button opens a popup window.
        groupRow(activity, group).findViewById(R.id.context_menu).performClick();
        HomeTestSupport.idle();
        // The popup's content is a ListView of the menu's entries.
        ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Every entry showing the title is clicked; the loop does not stop at the first match.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppScreens.shows(items.getChildAt(i), title)) {
                items.performItemClick(items.getChildAt(i), i, 0);
            }
        }
        HomeTestSupport.idle();
    }

    /** Whether a speaker received the group command with these texts (the group's first speaker gets it). */
    private boolean received(String method, String... texts) {
        for (StandInSpeaker speaker : network.getSpeakers()) {
            for (String message : speaker.getReceived()) {
                // A message must start with "N ", the method and a space, and contain every text
                // given. For ("groupRename", "Attic", "Upstairs"), a message starting "N
                // groupRename " that contains both names matches.
                if (message.startsWith("N " + method + " ") && Arrays.stream(texts).allMatch(message::contains)) {
                    return true;
                }
            }
        }
        // No speaker has received a matching message yet.
        return false;
    }
}
