/*
 * Drives SpotifyActivity under Robolectric against two speakers carrying the SPOTIFY_CERTIFIED
 * capability. One test checks the connect screen's store button, its learn-more link and the way
 * on to the group list. The other tests open the activity straight onto the group list, then make,
 * rename, edit or delete a group through its views. Groups a test needs beforehand are made
 * through the controller in makeGroup, and results are read back from the list rows with rows()
 * and from the messages the speakers received. idle() runs main-looper work after each UI step,
 * and waitFor polls for results that arrive later.
 */
package com.solrovia.playfi.spotify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Spotify screens as a user reaches them (SpotifyActivity): the connect screen's store and
 * learn-more links, and the speaker groups made, renamed, edited and deleted on the group screens,
 * against two Spotify-capable stand-in speakers.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyScreensTest {

    /**
     * Set on both speakers before the network starts.
     */
    private static final long SPOTIFY_CERTIFIED = 1L << 30;

    private StandInNetwork network;
    private StandInSpeaker kitchen;
    private StandInSpeaker lounge;
    private PlayFiController controller;
    /**
     * Built per test, either in connectScreenOpensTheStoreAndLearnMore or by openGroups.
     */
    private SpotifyActivity activity;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D30211", "Kitchen", "127.0.2.11");
        lounge = network.addSpeaker("A0B1C2D30212", "Lounge", "127.0.2.12");
        // Capabilities are set before network.start(), the same order setUp keeps for every
        // speaker property.
        kitchen.setCapabilities(SPOTIFY_CERTIFIED);
        lounge.setCapabilities(SPOTIFY_CERTIFIED);
        network.start();
        controller = SdkTestSupport.startSdk();
        // Looks both speakers up in ZONE_0 before any screen opens.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Lounge");
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void connectScreenOpensTheStoreAndLearnMore() {
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // steps posted to the main looper.
        activity = Robolectric.buildActivity(SpotifyActivity.class).setup().get();
        idle();

        // Spotify is not installed: the button offers to get it and opens its store page.
        TextView open = activity.findViewById(R.id.button1);
        assertEquals(activity.getString(R.string.Spotify_Get), open.getText().toString());
        open.performClick();
        // getNextStartedActivity hands back the intent the click started; the data string doubles
        // as the assertion message on failure.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.spotify.music"));

        TextView link = activity.findViewById(R.id.link1);
        // The learn-more text carries a URLSpan, and clicking its first span starts a view intent
        // for that address.
        URLSpan[] spans = ((Spannable) link.getText()).getSpans(0, link.length(), URLSpan.class);
        spans[0].onClick(link);
        assertEquals("http://www.spotify.com/connect", shadowOf(activity).getNextStartedActivity().getDataString());

        // button2 leads on to the group list, which is found by its fragment tag and must be
        // resumed.
        activity.findViewById(R.id.button2).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SpotifyGroupsFragment").isResumed());
    }

    @Test
    public void aGroupMadeOnTheScreensIsListedAndSentToItsSpeakers() throws Exception {
        openGroups();
        // The floating action button starts a new group: a name screen first, then the device
        // list.
        activity.findViewById(R.id.float_action_button).performClick();
        idle();
        enterName("Downstairs");
        ListView devices = activity.findViewById(android.R.id.list);
        // As in rows(), position 0 is not a speaker row, so positions 1 and 2 tick both speakers.
        devices.performItemClick(null, 1, 0);
        devices.performItemClick(null, 2, 0);
        activity.findViewById(R.id.button1).performClick();

        // Creation has finished once the device screen's fragment is gone; the lambda gives null
        // until then.
        SdkTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SpotifyGroupSelectDeviceFragment") == null ? true : null, 20000);
        // Each row reads as the group name, a dash and the member names, in the form rows()
        // builds.
        assertEquals(Arrays.asList("Downstairs — Kitchen, Lounge"), rows());
        assertTrue(received(kitchen, "serviceGroupNegotiationAdd", "Downstairs"));
        assertTrue(received(lounge, "serviceGroupNegotiationAdd", "Downstairs"));
    }

    @Test
    public void renameFromTheRowMenu() throws Exception {
        makeGroup("Downstairs");
        openGroups();
        // The rename screen opens from the row menu, and enterName submits the new name on Enter.
        rowMenu(R.id.playlist_rename);
        enterName("Ground floor");

        // While the rename runs no group list is shown, so polling rows() waits for both the
        // rename and the list's return.
        SdkTestSupport.waitFor(() -> rows().equals(Arrays.asList("Ground floor — Kitchen, Lounge")) ? true : null, 20000);
        assertTrue(received(kitchen, "serviceGroupNegotiationRename", "Ground floor"));
    }

    @Test
    public void editTheMembersOfAGroup() throws Exception {
        makeGroup("Downstairs");
        openGroups();
        ListView groups = activity.findViewById(android.R.id.list);
        // Clicking the group row opens its member screen with both speakers ticked.
        groups.performItemClick(null, 1, 0);
        idle();
        // Both speakers are ticked; untick the lounge, confirm the one-speaker warning.
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        // button1 confirms the new members, which raises the one-speaker warning dialog.
        activity.findViewById(R.id.button1).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SdkTestSupport.waitFor(() -> rows().equals(Arrays.asList("Downstairs — Kitchen")) ? true : null, 20000);
        assertTrue(received(lounge, "serviceGroupNegotiationEdit", "Downstairs"));
    }

    @Test
    public void deleteFromTheRowMenuAfterConfirming() throws Exception {
        makeGroup("Downstairs");
        openGroups();
        // Delete asks for confirmation first, and the latest dialog's positive button gives it.
        rowMenu(R.id.playlist_delete);
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SdkTestSupport.waitFor(() -> rows().isEmpty() ? true : null, 20000);
        assertTrue(received(kitchen, "serviceGroupNegotiationRemove", "Downstairs"));
        // The controller's own Spotify list must be empty too, not just the screen.
        assertTrue(controller.queryMedia(ServiceAccount.ServiceType.SPOTIFY).isEmpty());
    }

    /**
     * Creates the group through the controller rather than the screens, so the rename, edit and
     * delete tests start from a known group.
     */
    private void makeGroup(String name) throws Exception {
        assertTrue(controller.queryMediaWithFilter(ServiceAccount.ServiceType.SPOTIFY, name,
                Arrays.asList(SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen"), SdkTestSupport.findDevice(ZoneId.ZONE_0, "Lounge")), 30));
    }

    private void openGroups() {
        // With this extra, SpotifyActivity opens on the group list instead of the connect screen.
        Intent intent = new Intent().putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", true);
        activity = Robolectric.buildActivity(SpotifyActivity.class, intent).setup().get();
        idle();
    }

    private void enterName(String name) {
        EditText edit = activity.findViewById(R.id.edittext);
        edit.setText(name);
        // Enter on the field submits the name; idle() then runs the work it queued.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Opens the first group row's menu and picks the item. */
    private void rowMenu(int itemId) throws Exception {
        ListView list = activity.findViewById(android.R.id.list);
        // Child 1 is the first group row, after child 0 at the top of the list.
        list.getChildAt(1).findViewById(R.id.context_menu).performClick();
        Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Reads the PopupMenu from the adapter's contextMenu field by reflection, so an item can
        // be picked without touching the popup's own views.
        Field field = adapter.getClass().getDeclaredField("contextMenu");
        field.setAccessible(true);
        PopupMenu menu = (PopupMenu) field.get(adapter);
        menu.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private List<String> rows() {
        // Runs pending main-looper work first, so the rows reflect the latest data.
        idle();
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // While a rename or edit runs, its own screen is shown and no group list.
        for (int i = 1; list != null && i < list.getChildCount(); i++) {
            // Joins the row's two text views with a dash, matching the strings the tests compare
            // against.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText() + " — "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.text2)).getText());
        }
        // Empty when no group list is shown.
        return rows;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same wait as in SpotifyGroupsTest: true on the first message holding both strings, null
     * while none does.
     */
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
