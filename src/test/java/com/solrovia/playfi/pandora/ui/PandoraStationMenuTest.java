/*
 * Exercises each station's popup menu in the stations list. Rename, then Delete on the renamed
 * station, must change both the server's station names and the rows shown. Add Variety opens the
 * search screen: tapping the artist found adds its seed to the station and shows a confirmation
 * dialog. For QuickMix, the entries it may not use must show disabled. The popup helper finds the
 * row's menu icon by the station's position and reads the adapter's private menu field by
 * reflection. The menu helper then fires one item of that menu.
 */
package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.pandora.ui.search.PandoraCreateStationFragment;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** A station's context menu in the stations list: Rename, then Delete, and Add Variety reach the service; entries the station forbids show disabled. */
@RunWith(RobolectricTestRunner.class)
public class PandoraStationMenuTest extends PandoraScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void renameAndDeleteFromTheStationsContextMenu() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.27.6");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());

        menu("The Night Owls Radio", R.id.rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // findView searches the dialog's view tree for its EditText, which the dialog has no
        // id-based accessor for.
        AppScreens.findView(rename.getWindow().getDecorView(), EditText.class).setText("Owls at Dawn");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The server's names and the shown rows are both checked: the first proves that the rename
        // reached the service, the second that the list was reloaded.
        assertEquals(Arrays.asList("QuickMix", "Owls at Dawn", "Dusty Roads Radio"), PandoraServer.getStationNames());
        assertEquals(Arrays.asList("QuickMix", "Owls at Dawn", "Dusty Roads Radio"), rows(null));

        // The station is found again by its new name because the rename changed its row text.
        menu("Owls at Dawn", R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("QuickMix", "Dusty Roads Radio"), PandoraServer.getStationNames());
        assertEquals(Arrays.asList("QuickMix", "Dusty Roads Radio"), rows(null));
    }

    /** Add Variety: the artist found by the menu's search joins the station's seeds, and the app says so. */
    @Test
    public void addVarietyFromTheStationsContextMenu() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.43.3");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());

        menu("The Night Owls Radio", R.id.addVariety);
        PandoraCreateStationFragment search = showing(PandoraCreateStationFragment.class);
        search.onSearchSubmitted("Redline");
        idle();
        Fragment results = null;
        // The results page is whichever child of the search screen is visible; if several are
        // visible, the last one in the list wins.
        for (Fragment child : search.getChildFragmentManager().getFragments()) {
            if (child.isVisible()) {
                results = child;
            }
        }
        // If no child were visible, results would stay null when passed to tapRow.
        ServiceScreens.tapRow(results, "Redline");

        // The confirmation appears only after the seed request returns, so the test waits for an
        // AlertDialog that is showing. Another dialog type, or a dialog already dismissed, keeps
        // the wait going.
        AlertDialog added = SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null, 15000);
        // st-101 is The Night Owls Radio. R1001 was its existing seed, and R1003 is the artist
        // just tapped.
        assertEquals(Arrays.asList("R1001", "R1003"), PandoraServer.getSeeds("st-101"));
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        showing(StationsListFragment.class);
    }

    /** QuickMix forbids renaming, adding variety and deleting: its open menu shows those entries disabled. */
    @Test
    public void forbiddenActionsAreDisabledInTheOpenMenu() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.27.12");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());

        // QuickMix's flags forbid these actions. The menu is only opened and inspected, so nothing
        // reaches the server.
        Menu menu = popup("QuickMix").getMenu();
        assertFalse(menu.findItem(R.id.rename).isEnabled());
        assertFalse(menu.findItem(R.id.addVariety).isEnabled());
        assertFalse(menu.findItem(R.id.delete).isEnabled());
    }

    /** Taps the row's context-menu icon and the menu's item. */
    private void menu(String station, int item) throws Exception {
        // Passing flag 0 to performIdentifierAction runs the item as a tap would, without the
        // popup having to be shown.
        popup(station).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Taps the row's context-menu icon and returns the open menu. */
    private PopupMenu popup(String station) throws Exception {
        ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
        // The header row takes list position 0. A name that is not found gives indexOf -1, so row
        // 0, the header.
        int row = rows(null).indexOf(station) + 1; // the list's header row comes first
        // getChildAt counts only on-screen children, so the first visible position is subtracted.
        // For example, list position 2 with position 0 on top is child 2.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.context_menu).performClick();
        // the adapter's menu (an appcompat PopupMenu, which Robolectric does not track)
        Field menu = GenericListAdapter.class.getDeclaredField("contextMenu");
        menu.setAccessible(true);
        // The list's adapter is a HeaderViewListAdapter because of the header row, so it is
        // unwrapped to reach the GenericListAdapter that owns contextMenu. The field is read after
        // the click that fills it.
        return (PopupMenu) menu.get(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }
}
