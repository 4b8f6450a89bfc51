package com.solrovia.playfi.surroundsound.rearchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.BaseListFragment4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A surround set-up (soundbar in front, one rear speaker) edited from Settings › Surround Sound:
 * the new rear level and distance reach the soundbar, a rename is refused (the rename command
 * carries the SDK key placeholder, so no speaker hears of it) and the list shows again, and delete clears the soundbar's
 * surround configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class RearChannelEditTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private StandInSpeaker soundbar;
    private ActivityController<MainActivity> home;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        soundbar = network.addSpeaker("A0B1C2D30901", "Soundbar", "127.0.9.1");
        soundbar.setCapabilities(1L << 17);
        network.addSpeaker("A0B1C2D30902", "Rear", "127.0.9.2");
        // A speaker beside the set: a home whose only listed speaker is a soundbar in a surround
        // set picks it by itself and plays to it in one zone after another, without end.
        network.addSpeaker("A0B1C2D30903", "Kitchen", "127.0.9.3");
        // Set up earlier: the soundbar 10 ft in front, the rear speaker 12 ft behind, both at level 0.
        soundbar.setSurround("2", "A0B1C2D30901", "FRONT_STEREO", "10", "A0B1C2D30902", "REAR_STEREO", "12");
        network.start();
        SdkTestSupport.startSdk();
        AppScreens.returningUser();
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Soundbar");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
        SdkTestSupport.waitFor(() -> "ModuleFragment".equals(shown().getTag()) ? true : null, 15000);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        run(500);
        click(context.getString(R.string.Surround_Sound));
        assertEquals("SurroundSoundListFragment", shown().getTag());
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void newLevelAndDistanceReachTheSoundbar() throws Exception {
        click("Soundbar");
        assertEquals("SurroundSoundEditIntroFragment", shown().getTag());

        row(context.getString(R.string.Rear) + ": 0").findViewById(R.id.button1).performClick();
        run(1000);
        assertEquals("SurroundSoundEditLevelFragment", shown().getTag());
        // Levels run from -10: entry 13 is 3.
        pick(context.getString(R.string.Rear_Speaker) + ":", 13);
        SdkTestSupport.waitFor(() -> soundbar.getSurround().contains("rs:A0B1C2D30902:Rear:3:3:12:") ? true : null, 15000);

        activity.onBackPressed();
        run(500);
        row(context.getString(R.string.Front) + ": 10 ").findViewById(R.id.button1).performClick();
        run(1000);
        assertEquals("SurroundSoundEditDistanceFragment", shown().getTag());
        // Distances run from 2: entry 12 is 14.
        pick(context.getString(R.string.Rear_Speaker) + ":", 12);
        SdkTestSupport.waitFor(() -> soundbar.getSurround().contains("rs:A0B1C2D30902:Rear:3:3:14:") ? true : null, 15000);
    }

    @Test
    public void aTapOnALevelButtonMovesTheLevelOneStep() throws Exception {
        click("Soundbar");
        row(context.getString(R.string.Rear) + ": 0").findViewById(R.id.button1).performClick();
        run(1000);
        assertEquals("SurroundSoundEditLevelFragment", shown().getTag());

        String rear = context.getString(R.string.Rear_Speaker) + ":";
        for (int button : new int[] {R.id.dec_button, R.id.inc_button}) {
            String before = level(rear);
            View view = row(rear).findViewById(button);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            run(200);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 0, 0, 0));
            String after = level(rear);
            run(3000);
            // The release ends the repeat: one step, kept, and sent to the soundbar.
            assertEquals(after, level(rear));
            assertEquals(1, Math.abs(Integer.parseInt(after) - Integer.parseInt(before)));
            SdkTestSupport.waitFor(() -> soundbar.getSurround().contains("rs:A0B1C2D30902:Rear:3:" + after + ":12:") ? true : null, 15000);
        }
    }

    /** The value shown by the counter row with this title. */
    private String level(String title) {
        return ((TextView) row(title).findViewById(R.id.counter_text)).getText().toString();
    }

    @Test
    public void renameIsRefusedAndTheListShowsAgain() throws Exception {
        rowMenu(R.id.playlist_rename);
        assertEquals("SurroundSoundRenameFragment", shown().getTag());

        EditText name = activity.findViewById(R.id.edittext);
        name.setText("Cinema");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The rename runs behind "Please wait" and the list shows again once its command returned.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        SdkTestSupport.waitFor(() -> "SurroundSoundListFragment".equals(shown().getTag()) ? true : null, 15000);
        // The SDK refused the command for its key: no speaker was asked to change its name.
        assertEquals("Soundbar", soundbar.getName());
        for (StandInSpeaker speaker : network.getSpeakers()) {
            assertFalse(speaker.getReceived().stream().anyMatch(m -> m.contains("setDeviceNameNegotiation")));
        }
    }

    @Test
    public void deleteClearsTheSoundbarsSurroundConfiguration() throws Exception {
        rowMenu(R.id.playlist_delete);
        // "Delete Soundbar?" (the home's own dialogs may have opened since).
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message.getText().toString().equals(context.getString(R.string.Delete) + " Soundbar?")) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        run(500);
        assertEquals("SurroundSoundDeleteProgressFragment", shown().getTag());

        SdkTestSupport.waitFor(() -> soundbar.getSurround() == null ? true : null, 40000);
        SdkTestSupport.waitFor(() -> context.getString(R.string.Done).equals(activity.getSupportActionBar().getTitle()) ? true : null, 15000);
        assertNull(soundbar.getSurround());
    }

    /** Taps the value of the row with this title and picks the popup's entry at this position. */
    private void pick(String title, int position) {
        row(title).findViewById(R.id.counter_text).performClick();
        ((RearChannelEditFragment) shown()).popupWindow.getListView().performItemClick(null, position, position);
        run(1000);
    }

    /** Opens the surround list row's menu and picks the item. */
    private void rowMenu(int itemId) throws Exception {
        row("Soundbar").findViewById(R.id.context_menu).performClick();
        ListView list = ((BaseListFragment4) shown()).getListView();
        Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Field field = adapter.getClass().getDeclaredField("contextMenu");
        field.setAccessible(true);
        ((PopupMenu) field.get(adapter)).getMenu().performIdentifierAction(itemId, 0);
        run(1000);
    }

    /** Clicks the shown list's row that shows this text. */
    private void click(String text) {
        ListView list = ((BaseListFragment4) shown()).getListView();
        int position = position(text);
        list.performItemClick(view(list, position), position, 0);
        run(1000);
    }

    private View row(String text) {
        return view(((BaseListFragment4) shown()).getListView(), position(text));
    }

    /** The position of the shown list's row that shows this text (or a text starting with it). */
    private int position(String text) {
        ListView list = ((BaseListFragment4) shown()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (shows(view(list, i), text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View view(ListView list, int position) {
        int child = position - list.getFirstVisiblePosition();
        return child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : list.getAdapter().getView(position, null, list);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
