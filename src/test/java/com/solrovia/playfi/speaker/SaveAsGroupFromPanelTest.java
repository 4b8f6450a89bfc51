/*
 * Plays to Kitchen, opens the zone card's add/remove speakers panel and adds the speaker in row 1.
 * It then waits on PlayFiController until zone 0 holds two devices. Next it opens the panel's
 * menu, takes the first menu entry and the dialog's first choice, types the group name and
 * confirms. Success is the formatted saved toast plus, on each of the two speakers, a
 * groupAddDevice message carrying that speaker's own udn and the group name.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "Save as group" from the add/remove speakers panel's menu: the zone's speakers are saved as a
 * named speaker group on the stand-in speakers.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAsGroupFromPanelTest {

    /**
     * The Robolectric application, used for its strings and its latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in the test; tearDown stops it.
     */
    private StandInNetwork network;

    @After
    public void tearDown() {
        // The SDK is stopped before the network.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void theZonesSpeakersAreSavedAsAGroup() throws Exception {
        network = new StandInNetwork();
        StandInSpeaker kitchen = network.addSpeaker("A0B1C2D32805", "Kitchen", "127.0.28.5");
        StandInSpeaker lounge = network.addSpeaker("A0B1C2D32806", "Lounge", "127.0.28.6");
        network.start();
        ActivityController<MainActivity> home = HomeTestSupport.startHome();
        HomeTestSupport.playTo(home, "Kitchen", kitchen);
        // The card's footer opens the add/remove speakers panel.
        HomeTestSupport.card(home.get()).findViewById(R.id.modular_footer).performClick();
        HomeTestSupport.idle();
        ViewGroup rows = home.get().findViewById(R.id.addRemovePanelRecyclerView);
        // Clicking row 1's container adds that row's speaker; the wait below confirms the zone
        // grew.
        rows.getChildAt(1).findViewById(R.id.list_item_container).performClick();
        // The zone now holds both speakers.
        SdkTestSupport.waitFor(() -> PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.CONNECTED_TO_ZONE).size() == 2 ? true : null, 15000);
        // Idling lets the panel reflect the two-speaker zone before its menu button is clicked.
        HomeTestSupport.idle();

        home.get().findViewById(R.id.speakerPanelRightImageView).performClick();
        HomeTestSupport.idle();
        // The menu opens as a popup window whose content is a ListView.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The entry is clicked by index, so the test depends on Save as group being first in the
        // menu.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        HomeTestSupport.idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first choice in the following dialog is taken, also by index.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        HomeTestSupport.idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name dialog holds one EditText, which findView locates in its decor view.
        AppScreens.findView(name.getWindow().getDecorView(), EditText.class).setText("Upstairs");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The saved toast is built from the same format string with the group name.
        String saved = String.format(app.getString(R.string.Group_has_been_saved), "Upstairs");
        assertEquals(saved, SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            // Polls until this exact toast shows, idling each time; any other toast keeps the wait
            // going.
            return saved.equals(ShadowToast.getTextOfLatestToast()) ? saved : null;
        }, 15000));
        // Each speaker is checked separately: Kitchen's message must contain "A0B1C2D32805
        // Upstairs", and Lounge's must contain its own udn followed by " Upstairs".
        for (StandInSpeaker speaker : new StandInSpeaker[]{kitchen, lounge}) {
            SdkTestSupport.waitFor(() -> speaker.getReceived().stream().anyMatch(message -> message.contains("groupAddDevice")
                    && message.contains(speaker.getUdn() + " Upstairs")) ? true : null, 15000);
        }
    }
}
