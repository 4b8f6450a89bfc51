/*
 * Drives MainActivity from Settings to the surround edit screens for a soundbar with two rear
 * speakers, then picks a new level for the left rear. The network holds a soundbar with capability
 * bit 17, left and right rears and a separate kitchen speaker. A three-speaker surround
 * configuration is stored on the soundbar before start. After the new level is chosen from the
 * popup list, the soundbar's stored surround string is polled until it carries that value. Rows
 * are found by their leading text using RearChannelEditTest.shows, and time is advanced with
 * RearChannelEditTest.run.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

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

/**
 * A surround set-up of a soundbar with two rear speakers (what the app's two-rear set-up writes:
 * front stereo, rear left, rear right) opens for editing from Settings › Surround Sound, and a
 * new level of the left rear reaches the soundbar.
 */
@RunWith(RobolectricTestRunner.class)
public class RearChannelTwoRearEditTest {

    /**
     * The application context, used to resolve the string resources the rows show.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private StandInSpeaker soundbar;
    /**
     * Kept so tearDown can pause, stop and destroy the activity.
     */
    private ActivityController<MainActivity> home;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // Each speaker has its own id and loopback address.
        soundbar = network.addSpeaker("A0B1C2D32321", "Soundbar", "127.0.23.21");
        soundbar.setCapabilities(1L << 17);
        network.addSpeaker("A0B1C2D32322", "Left", "127.0.23.22");
        network.addSpeaker("A0B1C2D32323", "Right", "127.0.23.23");
        // A speaker beside the set, as in RearChannelEditTest.
        network.addSpeaker("A0B1C2D32324", "Kitchen", "127.0.23.24");
        // A speaker count comes first, then id, role and distance for each of the three speakers;
        // both rears start 12 away.
        soundbar.setSurround("3", "A0B1C2D32321", "FRONT_STEREO", "10", "A0B1C2D32322", "REAR_LEFT", "12", "A0B1C2D32323", "REAR_RIGHT", "12");
        network.start();
        // The SDK starts after the network, and the soundbar is found before MainActivity is
        // built.
        SdkTestSupport.startSdk();
        AppScreens.returningUser();
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Soundbar");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
        // setUp ends once the home's ModuleFragment fills the container; the lambda gives null
        // until then.
        SdkTestSupport.waitFor(() -> "ModuleFragment".equals(shown().getTag()) ? true : null, 15000);
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void leftRearLevelReachesTheSoundbar() throws Exception {
        // Settings opens from the options menu; run(500) lets its screen come in.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        RearChannelEditTest.run(500);
        click(context.getString(R.string.Surround_Sound));
        // The surround list can fill in after it appears, so the wait also needs the Soundbar row;
        // position gives -1 until that row exists.
        SdkTestSupport.waitFor(() -> "SurroundSoundListFragment".equals(shown().getTag()) && position("Soundbar") >= 0 ? true : null, 15000);
        click("Soundbar");
        assertEquals("SurroundSoundEditIntroFragment", shown().getTag());

        // The relative level row of a two-rear set-up: "Left: 0" and "Right: 0".
        row(context.getString(R.string.Left) + ": 0").findViewById(R.id.button1).performClick();
        // Advances the main looper 1000 ms so the level screen replaces the intro screen.
        RearChannelEditTest.run(1000);
        assertEquals("SurroundSoundEditLevelFragment", shown().getTag());
        // Levels run from -10: entry 14 is 4.
        row(context.getString(R.string.Left_Surround) + ":").findViewById(R.id.counter_text).performClick();
        ((RearChannelEditFragment) shown()).popupWindow.getListView().performItemClick(null, 14, 14);
        RearChannelEditTest.run(1000);

        // The left rear's entry in the soundbar's surround string must now show level 4, beside
        // its unchanged distance of 12.
        SdkTestSupport.waitFor(() -> soundbar.getSurround().contains("rl:A0B1C2D32322:Left:3:4:12:") ? true : null, 15000);
    }

    /**
     * Clicks the row's view at its position, then runs the main looper for 1000 ms of clock time.
     */
    private void click(String text) {
        ListView list = ((BaseListFragment4) shown()).getListView();
        int position = position(text);
        list.performItemClick(row(text), position, 0);
        RearChannelEditTest.run(1000);
    }

    /**
     * Returns the on-screen child when the row is visible; otherwise asks the adapter for a new
     * view, which can be read but is not attached to the list.
     */
    private View row(String text) {
        ListView list = ((BaseListFragment4) shown()).getListView();
        int position = position(text);
        // Child indexes count from the first visible position: position 5 with position 3 first on
        // screen is child 2.
        int child = position - list.getFirstVisiblePosition();
        return child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : list.getAdapter().getView(position, null, list);
    }

    /** The position of the shown list's row that shows a text starting with this one, or -1. */
    private int position(String text) {
        ListView list = ((BaseListFragment4) shown()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh view is built for every adapter position, so rows scrolled off screen are
            // matched too.
            if (RearChannelEditTest.shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        // -1 lets callers such as the wait in the test poll until the row appears.
        return -1;
    }

    /**
     * The fragment now in the activity's container, whose tag names the screen.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
